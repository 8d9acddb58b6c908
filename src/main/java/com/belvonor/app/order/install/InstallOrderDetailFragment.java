/*
 * Shows the installation record of one order in three sections: assignment, installation and
 * customer confirmation. It is opened through open, which puts the order number in the arguments.
 * onCreate reads that number, binds all views and starts a single request whose response becomes
 * an AssignInfo passed to bindDetail. Each section shows yes with its details, or no with its
 * detail rows hidden. Failures and server errors are reported through Notify and leave the form
 * unfilled.
 */
package com.belvonor.app.order.install;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.product.ProductBigImageFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FixedGridRecyclerView;
import com.belvonor.library.ui.widget.FormTextView;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class InstallOrderDetailFragment extends LoadingFragment {

    /**
     * The title passed to the container means view installation.
     */
    public static void open(Context context, String orderNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("orderNumber", orderNumber);
        ActivityLauncher.startContainerWithArguments(context, InstallOrderDetailFragment.class.getName(), "查看安装", bundle);
    }

    private String orderNumber;

    private FormTextView installTypeView, setStateView, manNameView, manPhoneView, estimateTimeView, setTimeView,
            stateView, installTimeView, confirmStateView, confirmTypeView, confirmTimeView;

    private TextView remarkView;

    private FixedGridRecyclerView imageGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be started through open or by
        // another caller that sets the same key.
        orderNumber = getArguments().getString("orderNumber");
        setContentView(R.layout.fragment_delivery_store_install_order_detail);

        installTypeView = (FormTextView) findViewById(R.id.install_set_type);
        setStateView = (FormTextView) findViewById(R.id.install_set_state);
        manNameView = (FormTextView) findViewById(R.id.install_man_name);
        manPhoneView = (FormTextView) findViewById(R.id.install_man_phone);
        estimateTimeView = (FormTextView) findViewById(R.id.install_estimate_time);
        setTimeView = (FormTextView) findViewById(R.id.install_set_time);

        stateView = (FormTextView) findViewById(R.id.install_state);
        installTimeView = (FormTextView) findViewById(R.id.install_time);
        remarkView = (TextView) findViewById(R.id.install_remark);

        confirmStateView = (FormTextView) findViewById(R.id.install_confirm_state);
        confirmTypeView = (FormTextView) findViewById(R.id.install_confirm_type);
        confirmTimeView = (FormTextView) findViewById(R.id.install_confirm_time);

        imageGrid = (FixedGridRecyclerView) findViewById(R.id.install_images);

        loadDetail();
    }

    private void loadDetail() {
        RequestParams params = new RequestParams();
        // Only the order number is sent; the reply is read as a ResponseResult whose object holds
        // the assignment record.
        params.setUrl("http://api.shop.example/api/order/orderManage/installation/findInstallInfo");
        params.addParam("orderNumber", orderNumber);
        // The loading overlay is shown in onStart and hidden again in onFinish.
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("查询安装信息失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        // On a server-side failure, the server's own message is shown instead of
                        // binding anything.
                        if (responseResult.isSuccess()) {
                            AssignInfo assignInfo = new AssignInfo(responseResult.getObject());
                            bindDetail(assignInfo);
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                        // Returning here skips the generic failure notice below, which is reached
                        // only for an empty body or JSON that fails to parse.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("查询安装信息失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void bindDetail(final AssignInfo info) {
        // The assignment type is shown in both branches; only the installer's name, phone and the
        // two times depend on an assignment existing.
        if (info.isAssign()) {
            setStateView.setValue("是");
            installTypeView.setValue(AssignInfo.getAssignTypeName(info.getAssignType()));
            manNameView.setValue(info.getInstallationMan());
            manPhoneView.setValue(info.getInstallationPhone());
            estimateTimeView.setValue(info.getPreSpecifiedTime());
            setTimeView.setValue(info.getAssignTime());
        } else {
            setStateView.setValue("否");
            installTypeView.setValue(AssignInfo.getAssignTypeName(info.getAssignType()));
            // Rows are only ever hidden in this method and never shown again. That works because
            // the detail is loaded once per fragment creation.
            manNameView.setVisibility(View.GONE);
            manPhoneView.setVisibility(View.GONE);
            estimateTimeView.setVisibility(View.GONE);
            setTimeView.setVisibility(View.GONE);
        }

        if (info.isInstall()) {
            stateView.setValue("是");
            installTimeView.setValue(info.getInstallationTime());
            remarkView.setText(info.getInstallRemarks());
            // The adapter reads info.getInstallImages() afresh for the count, for each URL and for
            // each tap.
            imageGrid.setAdapter(new ImageGridAdapter(getActivity()) {
                @Override
                public String getImageUrl(int position) {
                    return info.getInstallImages()[position];
                }

                @Override
                public void onImageClick(int position) {
                    // A tap opens the full image viewer at the tapped index within the whole image
                    // list.
                    ProductBigImageFragment.show(getActivity(), info.getInstallImages(), position);
                }

                @Override
                public int getItemCount() {
                    return info.getInstallImages().length;
                }
            });
        } else {
            stateView.setValue("否");
            // When there is no installation, its time, remark and photo grid are all hidden.
            installTimeView.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.GONE);
        }

        // Confirmation type and time are filled only for a confirmed order and are hidden
        // otherwise.
        if (info.isSure()) {
            confirmStateView.setValue("是");
            confirmTypeView.setValue(AssignInfo.getSureTypeName(info.getSureType()));
            confirmTimeView.setValue(info.getSureTime());
        } else {
            confirmStateView.setValue("否");
            confirmTypeView.setVisibility(View.GONE);
            confirmTimeView.setVisibility(View.GONE);
        }
    }
}
