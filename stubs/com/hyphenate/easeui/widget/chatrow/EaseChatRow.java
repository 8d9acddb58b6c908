// Stand-in for com.hyphenate.easeui.widget.chatrow.EaseChatRow (EaseUI, the Easemob chat UI kit): the
// base of one message row in the chat message list.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

/**
 * A message row. The constructor lets the subclass build its views ({@link #onInflateView()}, usually
 * inflating a layout into this row, then {@link #onFindViewById()}); {@link #setUpView} binds a
 * message, also when the list reuses the row for another one.
 */
public abstract class EaseChatRow extends LinearLayout {

    protected final LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        onInflateView();
        onFindViewById();
    }

    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        // Only the subclass hook runs here; EaseUI's row also fills in shared parts such as the
        // timestamp, avatar and nickname before calling it.
        onSetUpView();
    }

    public EMMessage getMessage() {
        return message;
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    /**
     * Shows {@link #message} in the row's views.
     */
    protected abstract void onSetUpView();
}
