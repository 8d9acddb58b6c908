/*
 * A failure dialog built from a single enableTime argument, offering three actions: view a result,
 * retry, or close. onCreate reads the argument, parses it with the "yyyy-MM-dd HH:mm:ss" pattern
 * into epoch millis, and then wires the views. Each click dismisses the dialog and reports to the
 * optional ActiveListener. The exception is retry, which is refused while enableTimeMillis is
 * still later than the time returned by TimeSync's getServerTime.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.service.TimeSync;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DateUtils;
import obvara.consumer.view.Notify;

public class ActiveFailedDialog extends BaseDialog implements View.OnClickListener {

    private TextView resultView;
    private TextView retryView;

    private ActiveListener listener;

    private String enableTime;
    /**
     * Parsed once in onCreate from enableTime, then compared with server time on every retry
     * click.
     */
    private long enableTimeMillis;

    /**
     * enableTime must follow the pattern onCreate parses with, since it reaches onCreate only
     * through this arguments Bundle.
     */
    public static ActiveFailedDialog newInstance(String enableTime) {
        Bundle bundle = new Bundle();
        bundle.putString("enableTime", enableTime);
        ActiveFailedDialog dialog = new ActiveFailedDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.dialog_rxm_active_failed, null));
        enableTime = getArguments().getString("enableTime");
        // The pattern here must match the text passed to newInstance; the result is millis
        // comparable with getServerTime.
        enableTimeMillis = DateUtils.parseDate(enableTime, "yyyy-MM-dd HH:mm:ss").getTime();
        initViews();
    }

    @Override
    protected void initViews() {
        resultView = findView(R.id.dialog_rxm_result);
        retryView = findView(R.id.dialog_rxm_retry);
        // The retry label is underlined through HTML markup rather than through layout styling.
        retryView.setText(Html.fromHtml("<u>重新申请</u>"));
        resultView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        findView(R.id.dialog_rxm_close).setOnClickListener(this);
    }

    public void setListener(ActiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rxm_result:
                dismiss();
                if (listener != null) {
                    listener.onResultClick();
                }
                break;
            case R.id.dialog_rxm_retry:
                // The comparison is strict, so retry is allowed from the moment server time equals
                // enableTimeMillis. For example, a click 500 ms early passes a message containing
                // enableTime to Notify.show and leaves the dialog open.
                if (enableTimeMillis > TimeSync.getInstance().getServerTime()) {
                    Notify.show("请在" + enableTime + "后重试");
                } else {
                    dismiss();
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
                break;
            case R.id.dialog_rxm_close:
                dismiss();
                break;
        }
    }

    public interface ActiveListener {

        void onResultClick();

        void onRetry();
    }
}
