/*
 * Dialog built through newInstance, which packs the title, content and id into arguments so they
 * survive re-creation; onCreate reads them back, inflates the layout and wires the two buttons.
 * The listener is not stored in the arguments, so it must be set again whenever the system
 * re-creates the dialog.
 */
package com.belvonor.app.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.yitian.gogo.R;

/**
 * The pop-up system notice the home tab shows once per start (popMessage): its title and content,
 * "关闭" and "查看详情"; the latter hands the message id to the listener, which opens the detail.
 */
public class MessageDialogFragment extends BaseDialog implements View.OnClickListener {

    /**
     * Empty defaults keep the fields non-null when no arguments were set.
     */
    private String title = "";
    private String content = "";
    private String messageId = "";
    private OnMessageClickListener listener;

    /**
     * Use this factory rather than the constructor, because onCreate reads its values only from
     * the arguments.
     */
    public static MessageDialogFragment newInstance(String title, String content, String messageId) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("messageId", messageId);
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title", "");
            content = bundle.getString("content", "");
            messageId = bundle.getString("messageId", "");
        }
        setContentView(inflater.inflate(R.layout.message_dialog, null));
        initViews();
    }

    @Override
    protected void initViews() {
        ((TextView) findView(R.id.message_dialog_title)).setText(title);
        ((TextView) findView(R.id.message_dialog_content)).setText(content);
        findView(R.id.message_dialog_close).setOnClickListener(this);
        findView(R.id.message_dialog_detail).setOnClickListener(this);
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Either button dismisses the dialog first, so the detail opens with the dialog already
        // gone; with no listener set, 查看详情 only closes it.
        dismiss();
        if (v.getId() == R.id.message_dialog_detail && listener != null) {
            listener.onMessageClick(messageId);
        }
    }

    public interface OnMessageClickListener {
        void onMessageClick(String messageId);
    }
}
