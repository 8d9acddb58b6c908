/*
 * A bottom-anchored payment-password dialog with its own numeric keyboard. onCreate reads the
 * title, description, addition and setPayPassword flag, inflates the layout and binds the views.
 * onCreateDialog builds a transparent, untitled window that is the screen width wide and the
 * screen width plus 48 dp tall, and puts contentView into it. PayKeyboard turns key taps into
 * digit or delete calls on PayPasswordInputView. When that view reports complete input, the text
 * goes through PasswordTool.encode to the PasswordListener and the dialog dismisses. A forget link
 * opens FindPayPasswordFragment through startContainer.
 */
package com.belvonor.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belvonor.app.money.FindPayPasswordFragment;
import com.belvonor.app.tool.PasswordTool;
import com.belvonor.library.ui.widget.PayPasswordInputView;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

public class PayPasswordDialog extends BaseDialog implements View.OnClickListener {

    private PasswordListener listener;
    /**
     * This default survives only when the arguments lack a "title" key. Every newInstance stores
     * one, so an empty or null title instead leaves the layout text.
     */
    private String title = "请输入支付密码";
    private String description = "";
    private String addition = "";
    /**
     * When false, the forget link is made visible in initData; when true, its inflated visibility
     * is left as is.
     */
    private boolean isSetPayPassword = false;

    private View forgetView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView additionView;
    private PayPasswordInputView inputView;
    private PayKeyboard keyboard;

    /**
     * The shorter factories delegate to the four-argument one, filling the missing texts with
     * empty strings, which initData treats as "keep the layout text".
     */
    public static PayPasswordDialog newInstance(String title, boolean isSetPayPassword) {
        return newInstance(title, "", "", isSetPayPassword);
    }

    public static PayPasswordDialog newInstance(String title, String description, boolean isSetPayPassword) {
        return newInstance(title, description, "", isSetPayPassword);
    }

    public static PayPasswordDialog newInstance(String title, String description, String addition, boolean isSetPayPassword) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("addition", addition);
        bundle.putBoolean("setPayPassword", isSetPayPassword);
        PayPasswordDialog dialog = new PayPasswordDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are filled before initViews, because initData reads title, description,
        // addition and the flag.
        initFields();
        setContentView(inflater.inflate(R.layout.v228_dialog_pay_password, null));
        initViews();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses contentView, which must already exist; DialogFragment calls onCreate, where the
        // layout is inflated, before onCreateDialog.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Android requires window features to be requested before content is added, so this call
        // precedes setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The height is the screen width plus 48 dp. For example, a 1080 px wide screen at density
        // 3 gives 1080 by 1080 + 144 = 1224 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenWidth() + DensityUtils.dpToPx(48.0F));
        dialog.setContentView(contentView, params);
        return dialog;
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("description")) {
                description = bundle.getString("description");
            }
            if (bundle.containsKey("addition")) {
                addition = bundle.getString("addition");
            }
            if (bundle.containsKey("setPayPassword")) {
                isSetPayPassword = bundle.getBoolean("setPayPassword");
            }
        }
    }

    @Override
    protected void initViews() {
        forgetView = findView(R.id.pay_password_forget);
        titleView = findView(R.id.password_title_title);
        descriptionView = findView(R.id.pay_password_description);
        additionView = findView(R.id.pay_password_addition);
        inputView = findView(R.id.pay_password_input);
        // PayKeyboard only attaches click handlers to the keys inside the keyboard view; its
        // listener is supplied later in initListeners.
        keyboard = new PayKeyboard(findView(R.id.pay_password_keyboard));
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
        if (!TextUtils.isEmpty(addition)) {
            additionView.setText(addition);
        }
        if (!isSetPayPassword) {
            forgetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        findView(R.id.password_title_back).setOnClickListener(this);
        forgetView.setOnClickListener(this);
        // The listener is set immediately after construction, before any key tap can arrive,
        // because PayKeyboard.onClick calls it without a null check.
        keyboard.setListener(new PayKeyboard.KeyListener() {
            @Override
            public void onKeyInput(String key) {
                inputView.input(key);
            }

            @Override
            public void delete() {
                inputView.delete();
            }
        });
        inputView.setOnInputCompleteListener(new PayPasswordInputView.OnInputCompleteListener() {
            @Override
            public void OnInputComplete(String s) {
                // An empty completion, or no listener, does nothing and leaves the dialog open.
                // Only the encoded form is handed out, never the raw digits.
                if (!TextUtils.isEmpty(s) && listener != null) {
                    listener.onPasswordInput(PasswordTool.encode(s));
                    // Dismiss follows the callback, so the listener receives the password while
                    // the dialog is still showing.
                    dismiss();
                }
            }
        });
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_password_forget:
                // startContainer is called before dismiss, while this fragment is still attached.
                startContainer(FindPayPasswordFragment.class.getName(), "找回支付密码");
                dismiss();
                break;
            case R.id.password_title_back:
                dismiss();
                break;
        }
    }

    /**
     * Binds the eleven key views listed in keyIds, ten digits plus delete, and maps each click to
     * onKeyInput with that digit or to delete.
     */
    private static final class PayKeyboard implements View.OnClickListener {

        private int[] keyIds = {
                R.id.password_keyboard_0, R.id.password_keyboard_1, R.id.password_keyboard_2, R.id.password_keyboard_3,
                R.id.password_keyboard_4, R.id.password_keyboard_5, R.id.password_keyboard_6, R.id.password_keyboard_7,
                R.id.password_keyboard_8, R.id.password_keyboard_9, R.id.password_keyboard_delete
        };
        private KeyListener listener;

        public PayKeyboard(View parent) {
            // Every id in keyIds must exist under parent, otherwise findViewById returns null and
            // setting the click listener throws.
            for (int id : keyIds) {
                parent.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Each digit key sends its own single-character string; for example, tapping
            // password_keyboard_7 calls onKeyInput("7").
            switch (v.getId()) {
                case R.id.password_keyboard_0:
                    listener.onKeyInput("0");
                    break;
                case R.id.password_keyboard_1:
                    listener.onKeyInput("1");
                    break;
                case R.id.password_keyboard_2:
                    listener.onKeyInput("2");
                    break;
                case R.id.password_keyboard_3:
                    listener.onKeyInput("3");
                    break;
                case R.id.password_keyboard_4:
                    listener.onKeyInput("4");
                    break;
                case R.id.password_keyboard_5:
                    listener.onKeyInput("5");
                    break;
                case R.id.password_keyboard_6:
                    listener.onKeyInput("6");
                    break;
                case R.id.password_keyboard_7:
                    listener.onKeyInput("7");
                    break;
                case R.id.password_keyboard_8:
                    listener.onKeyInput("8");
                    break;
                case R.id.password_keyboard_9:
                    listener.onKeyInput("9");
                    break;
                case R.id.password_keyboard_delete:
                    listener.delete();
                    break;
            }
        }

        public void setListener(KeyListener listener) {
            this.listener = listener;
        }

        public interface KeyListener {

            void onKeyInput(String key);

            void delete();
        }
    }
}
