/*
 * Shows a finance landing screen with a banner and a pay button. Tapping the button requests a
 * payment URL from the server. On a success reply, it opens LklPayActivity with the URL string.
 * Otherwise it shows the server message or a generic load-failure notice.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.money.model.JsonResponse;
import com.belvonor.app.money.model.RxmUtils;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;
import com.umeng.socialize.utils.DeviceConfig;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class LklFinanceFragment extends LoadingFragment implements View.OnClickListener {
    private ImageView bannerImage;
    private TextView payButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lklfina);
        findViews();
    }

    @Override
    protected void findViews() {
        bannerImage = (ImageView) findViewById(R.id.lkl_fin_banner_image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        params.width = DensityUtils.getScreenWidth();
        // Keeps a 6:5 width-to-height ratio at full screen width, so on a 1080 px wide screen the
        // banner is 1080 by 900.
        params.height = (int) (DensityUtils.getScreenWidth() * 5.0 / 6.0);
        bannerImage.setLayoutParams(params);

        payButton = (TextView) findViewById(R.id.lkl_fin_pay_btn);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is registered with this listener, so the one case covers every
        // click.
        switch (v.getId()) {
            case R.id.lkl_fin_pay_btn:
                pay();
                break;
        }

    }

    private void pay() {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/member/lakala/getURL");
        params.setShowLoading(true);
        // The request is made with DeviceConfig.context rather than the fragment's activity, while
        // the result handling still uses getActivity().
        HttpClient.request(DeviceConfig.context, params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                RxmUtils.loadFailed();
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // The overlay is hidden at the start of each outcome callback, because onFinish is
                // left empty.
                hideLoading();
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The anonymous subclass returns the data field as a raw string, which is
                        // the URL handed to the pay page.
                        JsonResponse<String> jsonResponse = new JsonResponse<String>(new JSONObject(result)) {
                            @Override
                            public String getData(String jsonData) throws JSONException {
                                return jsonData;
                            }
                        };
                        if (jsonResponse.isSuccess()) {
                            LklPayActivity.startPageFromActivity(getActivity(), jsonResponse.getData());
                            return;
                        } else {
                            // A non-success reply only shows the server message and returns, so
                            // loadFailed() below is not called for it.
                            Notify.show(jsonResponse.getMsg());
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only for an empty body or JSON that fails to parse.
                RxmUtils.loadFailed();
            }

            @Override
            protected void onFinish() {

            }
        });
    }
}
