/*
 * Fragment layout with overlays: a content frame, an empty-state panel and a loading panel, all
 * stacked inside a shared base layout. A subclass supplies its own content view with
 * setContentView, and showContentView places that view into the frame. The loading and empty
 * methods switch the overlays on and off over the content. getRealNameByHXAccount uses the loading
 * overlay while it fetches a customer record, then opens a chat with that customer.
 */
package obvara.consumer.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.chat.ChatHelper;
import com.belvonor.app.chat.model.CustomerInfo;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.LoadingImageView;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.view.Notify;

public class LoadingFragment extends BaseFragment {

    /**
     * The subclass's own view. It must be set before findViewById or showContentView can use it.
     */
    protected View contentView;

    private FrameLayout contentLayout;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout loadingLayout;
    private LoadingImageView loadingImageView;
    private TextView loadingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the base layout and binds its overlays. Any content set earlier, for example in
        // onCreate, is attached at once.
        View view = inflater.inflate(R.layout.fragment_base, null);
        findView(view);
        return view;
    }

    private void findView(View view) {
        contentLayout = (FrameLayout) view
                .findViewById(R.id.base_fragment_content);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
        loadingImageView = (LoadingImageView) view.findViewById(R.id.loading_image);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        // Attaches contentView only if it was already set at this point. Content set later needs
        // another call to showContentView.
        showContentView();
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    protected void findViews() {
    }

    protected void registerViews() {
    }

    protected void initViews() {
    }

    /**
     * Clears the frame first, so calling this again replaces the content view instead of stacking
     * a second copy.
     */
    protected void showContentView() {
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        if (contentView != null) {
            contentLayout.addView(contentView);
        }
    }

    protected void setContentView(View view) {
        contentView = view;
        contentView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Needs the inflater created in BaseFragment.onCreate, so it must not be called before
     * onCreate.
     */
    protected void setContentView(@LayoutRes int layoutResID) {
        setContentView(layoutInflater.inflate(layoutResID, null));
    }

    /**
     * Searches only the content view, not the overlays, and throws NullPointerException if no
     * content view has been set.
     */
    protected View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    protected View getContentView() {
        return contentView;
    }

    /**
     * Shows the loading overlay with a transparent background and the default waiting text. It
     * hides the empty panel first, so the two panels never show together.
     */
    protected void showLoading() {
        loadingLayout.setBackgroundResource(android.R.color.transparent);
        loadingText.setText("请稍候");
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImageView.start();
    }

    protected void showLoading(String text) {
        loadingLayout.setBackgroundResource(android.R.color.transparent);
        loadingText.setText(text);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImageView.start();
    }

    /**
     * Stops the loading animation as well as hiding the overlay.
     */
    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingImageView.stop();
    }

    /**
     * Same as showLoading, but the opaque theme background hides the content underneath.
     */
    protected void showLoadingWithBackground() {
        loadingLayout.setBackgroundResource(R.color.theme_background);
        loadingText.setText("请稍候");
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImageView.start();
    }

    /**
     * Shows the empty panel with no image and the default text. The loading panel is left as it
     * is.
     */
    protected void loadingEmpty() {
        emptyImage.setVisibility(View.GONE);
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);
    }

    protected void loadingEmpty(String emptyString) {
        emptyImage.setVisibility(View.GONE);
        emptyText.setText(emptyString);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as loadingEmpty with text, but also shows the given image resource.
     */
    protected void loadingEmpty(int resid, String emptyString) {
        emptyImage.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(resid);
        emptyText.setText(emptyString);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both overlays; the loading animation is not stopped here.
     */
    protected void resetLoading() {
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void showToast(String content) {
        Notify.show(content);
    }

    /**
     * Looks up the customer service info for the given chat account and opens a chat with it.
     */
    public void getRealNameByHXAccount(final String hxAccount) {
        // An empty or null account shows a notice and sends no request.
        if (TextUtils.isEmpty(hxAccount)) {
            Notify.show("该商家没有在线客服");
        } else {
            RequestParams params = new RequestParams();
            params.setUrl("http://shop.example/api/auth/userManage/user/findCustomerInfo");
            params.addParam("hxAccount", hxAccount);
            // The loading overlay is shown when the request starts and hidden on failure and on
            // finish.
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onFail(MissionMessage mission) {
                    hideLoading();
                }

                @Override
                protected void onSuccess(RequestMessage message) {
                    // An empty response body is ignored.
                    if (!TextUtils.isEmpty(message.getResult())) {
                        try {
                            ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                            if (result.isSuccess()) {
                                JSONArray array = result.getDataList();
                                // Uses only the first entry of the data list. An empty list makes
                                // getJSONObject throw JSONException, which is caught below, so no
                                // chat opens.
                                CustomerInfo customerInfo = new CustomerInfo(array.getJSONObject(0));
                                if (customerInfo != null) {
                                    ChatHelper.startChat(getActivity(), hxAccount, customerInfo.getRealName(), customerInfo.getAvatar());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        }
    }
}
