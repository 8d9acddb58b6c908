/*
 * Supplies the shared base for the app's dialog fragments: it builds a borderless, untitled dialog
 * around a content view that a subclass supplies, and offers helpers that launch container
 * activities by fragment class name. onCreate prepares the inflater and number format first, so a
 * subclass calls super.onCreate before inflating, then passes the result to setContentView before
 * onCreateDialog runs. The initViews, initData and initListeners hooks are empty here and run only
 * when a subclass calls them.
 */
package com.belvonor.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvonor.app.product.ProductDetailFragment;
import com.belvonor.app.product.ProductListFragment;

import java.text.DecimalFormat;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.ContainerFullActivity;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class BaseDialog extends DialogFragment {

    protected LayoutInflater inflater;
    protected View contentView;
    protected DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code in onCreate, so inflater is ready when a subclass inflates
        // its layout right after super.onCreate.
        initFields();
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is narrower than the screen by DensityUtils.dpToPx(100.0F) pixels, and its
        // height follows the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                DensityUtils.getScreenWidth() - DensityUtils.dpToPx(100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, params);
        return dialog;
    }

    private void initFields() {
        // Always shows two decimals, so 3.5 formats as "3.50" and 2 as "2.00".
        decimalFormat = new DecimalFormat("0.00");
        inflater = LayoutInflater.from(getActivity());
    }

    protected void initViews() {

    }

    protected void initData() {

    }

    protected void initListeners() {

    }

    public void setContentView(View view) {
        contentView = view;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used, not here. contentView must already be set.
        return (T) contentView.findViewById(resId);
    }

    protected void startContainer(String className, String title) {
        startContainer(className, title, null);
    }

    protected void startContainer(String className, String title, Bundle arguments) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        // ContainerActivity reads the fragment class name, title and optional "arguments" bundle
        // under these keys. A null bundle is left out rather than stored.
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (arguments != null) {
            intent.putExtra("arguments", arguments);
        }
        startActivity(intent);
    }

    /**
     * Uses a different key set from startContainer ("fragmentName", "fragmentTitle",
     * "parameters"), packed into one extras bundle. A null parameters value is stored as is.
     */
    protected void startFullContainer(String fragmentName, String fragmentTitle, Bundle parameters) {
        Intent intent = new Intent(getActivity(), ContainerFullActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fragmentName", fragmentName);
        bundle.putString("fragmentTitle", fragmentTitle);
        bundle.putBundle("parameters", parameters);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void startContainerForResult(String className, String title, int requestCode) {
        startContainerForResult(className, title, null, requestCode);
    }

    protected void startContainerForResult(String className, String title, Bundle arguments,
                                           int requestCode) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (arguments != null) {
            intent.putExtra("arguments", arguments);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void startContainerWithLogin(String className, String title) {
        startContainerWithLogin(className, title, null);
    }

    protected void startContainerWithLogin(String className, String title, Bundle arguments) {
        if (User.getUser().isLogin()) {
            startContainer(className, title, arguments);
        } else {
            // When not logged in, a toast asks the user to log in first. The login fragment then
            // opens in the container, and the original target is not opened.
            Notify.show("请先登录");
            Bundle bundle = new Bundle();
            // The jumpAfterLogin flag and the original class name, title and arguments travel
            // inside the login screen's own arguments bundle.
            bundle.putBoolean("jumpAfterLogin", true);
            bundle.putString("className", className);
            bundle.putString("title", title);
            if (arguments != null) {
                bundle.putBundle("arguments", arguments);
            }
            startContainer(LoginFragment.class.getName(), "会员登录", bundle);
        }
    }

    protected void startProductList(String title, String classid, int type, int mall) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_classid", classid);
        bundle.putInt("filter_type", type);
        bundle.putInt("filter_mall", mall);
        startContainer(ProductListFragment.class.getName(), title, bundle);
    }


    protected void startProductDetail(String spuId) {
        Bundle bundle = new Bundle();
        bundle.putString("spuId", spuId);
        startContainer(ProductDetailFragment.class.getName(), "商品详情", bundle);
    }

    protected String fixImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("images.")) {
                // Every "images." is rewritten and "@!350" is appended, so "images.host/a.jpg"
                // becomes "imageprocess.host/a.jpg@!350". URLs without that text are returned
                // unchanged.
                url = url.replace("images.", "imageprocess.") + "@!350";
            }
        } else {
            // A null or empty URL comes back as an empty string, so callers never receive null.
            url = "";
        }
        return url;
    }

}
