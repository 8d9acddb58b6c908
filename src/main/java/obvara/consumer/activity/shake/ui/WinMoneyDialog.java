/*
 * Shows a full-width popup that cannot be cancelled, announcing a cash win. The amount string
 * arrives through the fragment arguments. onCreate reads it and builds the content view, and
 * onCreateDialog then places that view in a transparent, title-less dialog. The close button
 * finishes the host activity, not just the dialog.
 */
package obvara.consumer.activity.shake.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class WinMoneyDialog extends DialogFragment {

    private TextView moneyView;

    private View contentView;

    private ImageView closeButton;

    private String winMoney = "";

    public static WinMoneyDialog newInstance(String winMoney) {
        Bundle args = new Bundle();
        // Stored in the arguments so that the amount survives the fragment being recreated.
        args.putString("winMoney", winMoney);
        WinMoneyDialog dialog = new WinMoneyDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // Must run before onCreateDialog, which hands contentView to the dialog.
        initViews();
    }

    private void readArguments() {
        // Back presses and outside taps cannot close it, so the close button is the only way out.
        setCancelable(false);
        if (getArguments() != null) {
            if (getArguments().containsKey("winMoney")) {
                winMoney = getArguments().getString("winMoney");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    private void initViews() {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_activity_win, null);
        contentView.setBackgroundResource(android.R.color.transparent);
        moneyView = (TextView) contentView.findViewById(R.id.activity_win_money);
        closeButton = (ImageView) contentView.findViewById(R.id.activity_win_close);
        // The amount is shown exactly as passed in, with the currency sign prepended and no number
        // formatting.
        moneyView.setText("\uffe5" + winMoney);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
