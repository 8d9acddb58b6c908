/*
 * Thin instance wrapper over static token handling. getToken reads the shared signature, and
 * isTokenOutOfDate delegates the reply check. getNewToken requests a fresh signature and stores it
 * before notifying the listener, so a caller retries only after the stored token has changed.
 */
package com.belvonor.app.suning.model;

import android.content.Context;

import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;

import obvara.consumer.suning.model.SuningManager;

/**
 * The cloud mall's access token as the newer screens use it, each holding its own instance: the
 * same token SuningManager keeps, so a token one screen fetched serves all of them.
 */
public class TokenTool {

    public String getToken() {
        return SuningManager.getSignature().getToken();
    }

    /**
     * Whether a gateway reply turned the token down.
     */
    public boolean isTokenOutOfDate(String response) {
        return SuningManager.isSignatureOutOfDate(response);
    }

    /**
     * Fetches and stores a new token, then tells the listener, which sends its request again.
     * The listener is not called when no token could be had.
     */
    public void getNewToken(Context context, final OnTokenUpdateListener listener) {
        SuningManager.getNewSignature(context, new RequestCallback() {
            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // initSignature runs first and its result gates the callback, so a reply that
                // could not be stored triggers no retry; with a null listener the token is still
                // stored.
                if (SuningManager.initSignature(requestMessage) && listener != null) {
                    listener.onTokenUpdated();
                }
            }
        });
    }

    public interface OnTokenUpdateListener {
        void onTokenUpdated();
    }
}
