/*
 * Each conversation's entry sits under its id in a private preferences file. remove deletes that
 * key through apply, which writes to disk in the background, and an unknown id changes nothing.
 */
package com.belvonor.app.chat.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps on the device about each chat conversation, keyed by the conversation id
 * (the peer's chat account), in its own preferences file. A deleted conversation drops its entry.
 */
public class ConversationStore {

    private static final String NAME = "chat_conversations";

    private final SharedPreferences preferences;

    public ConversationStore(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void remove(String conversationId) {
        preferences.edit().remove(conversationId).apply();
    }
}
