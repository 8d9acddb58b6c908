/*
 * A two-option picker dialog. Tapping the confirm row or the cancel row records selection 1 or 2,
 * swaps the check icons, and enables the confirm button, which starts disabled. The confirm button
 * then dismisses and reports the selection as a string through ChoiceListener.onSelect. The cancel
 * button dismisses and calls onCancel without reading the selection. Only the title comes from the
 * arguments.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class InstallDialog extends BaseDialog {

    private TextView titleView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View installConfirmLayout;
    private View installCancelLayout;
    private ImageView confirmImage;
    private ImageView cancelImage;

    private ChoiceListener listener;

    private String title = "";
    private String cancelText = "";
    private String confirmText = "";

    /**
     * The value starts at 0, and the row taps set it to 1 or 2. Because the confirm button stays
     * disabled until then, a click can report only "1" or "2".
     */
    private int selected = 0;//0-null,1-confirm,2-cancel

    public static InstallDialog newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        InstallDialog dialog = new InstallDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.v227_dialog_install_title, null));
        initFields();
        initViews();
    }

    /**
     * Only the title key is read; the button labels keep their empty defaults, so initData leaves
     * the layout's wording.
     */
    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
        }
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.dialog_title);
        confirmButton = findView(R.id.dialog_button_confirm);
        cancelButton = findView(R.id.dialog_button_cancel);
        installConfirmLayout = findView(R.id.install_confirm_layout);
        installCancelLayout = findView(R.id.install_cancel_layout);
        confirmImage = findView(R.id.install_confirm_image);
        cancelImage = findView(R.id.install_cancel_image);
        // Disabled up front so onSelect cannot be reached before either row has been tapped.
        confirmButton.setEnabled(false);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The selection is passed as text; for example, picking the cancel row and
                    // then confirming delivers "2".
                    listener.onSelect(String.valueOf(selected));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button ignores selected entirely, so choosing a row and then cancelling
                // reports only onCancel.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        installConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row marks its own icon as checked and the other as unchecked, so exactly
                // one shows as checked. Tapping the same row again changes nothing.
                selected = 1;
                confirmImage.setImageResource(R.mipmap.icon_check_true);
                confirmButton.setEnabled(true);
                cancelImage.setImageResource(R.mipmap.icon_check_false);
            }
        });
        installCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 2;
                cancelImage.setImageResource(R.mipmap.icon_check_true);
                confirmButton.setEnabled(true);
                confirmImage.setImageResource(R.mipmap.icon_check_false);
            }
        });
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }
}
