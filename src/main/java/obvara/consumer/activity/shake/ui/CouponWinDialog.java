/*
 * Shows a popup that cannot be cancelled, announcing a won coupon whose label arrives through the
 * fragment arguments. onCreate reads the label, then inflates and sizes the content view. Later,
 * onCreateDialog wraps that ready-made view in a title-less, transparent dialog at 60% of the
 * screen width. The header image and the button are scaled from that same width so they keep fixed
 * proportions. The button is the only exit, and it finishes the host activity rather than just
 * dismissing the dialog.
 */
package obvara.consumer.activity.shake.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

public class CouponWinDialog extends DialogFragment {

    private View contentView;

    private ImageView headImage;

    private TextView messageView;

    private ImageView buttonView;

    private String prize = "";

    /**
     * The label travels in the arguments bundle under "value", so it survives the fragment being
     * recreated.
     */
    public static CouponWinDialog newInstance(String prize) {
        Bundle args = new Bundle();
        args.putString("value", prize);
        CouponWinDialog fragment = new CouponWinDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // Must run here, before onCreateDialog, because that method hands contentView to the
        // dialog.
        initViews();
    }

    private void readArguments() {
        // Back presses and outside taps cannot dismiss it, which leaves the button as the only way
        // out.
        setCancelable(false);
        if (getArguments() != null) {
            if (getArguments().containsKey("value")) {
                prize = getArguments().getString("value");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        double width = DensityUtils.getScreenWidth() * 0.6;
        dialog.setContentView(contentView, new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    private void initViews() {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shake_win_coupon, null);
        headImage = (ImageView) contentView.findViewById(R.id.win_coupon_head);
        messageView = (TextView) contentView.findViewById(R.id.win_coupon_message);
        buttonView = (ImageView) contentView.findViewById(R.id.win_coupon_button);

        double width = DensityUtils.getScreenWidth() * 0.6;
        // Height keeps the image's 729:444 ratio; on a 1080-pixel-wide screen the width is 648 and
        // the height 394.
        LinearLayout.LayoutParams headImageParams = new LinearLayout.LayoutParams((int) width, (int) (width * 444.0 / 729.0));
        headImage.setLayoutParams(headImageParams);
        headImage.setImageResource(R.mipmap.shake_coupon_head);

        // The button spans 549/729 of the width; with a width of 648 that is 488 by 128 pixels.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (width * 549.0 / 729.0), (int) (width * 144.0 / 729.0));
        buttonView.setLayoutParams(buttonParams);
        buttonView.setImageResource(R.mipmap.shake_coupon_button);

        // The font tag colours only the coupon-list wording. The prize label is inserted as is, so
        // any markup inside it is parsed too.
        String message = prize + " 已放入您的账户中，可在 <font color=\"#ff5722\">我的优惠券</font> 中查看";
        messageView.setText(Html.fromHtml(message));

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
