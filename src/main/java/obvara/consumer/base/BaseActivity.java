/*
 * Base for the app's screens. On creation it inflates a no-network banner whose settings row opens
 * the system Settings screen. It also registers a receiver for connectivity changes that shows or
 * hides that banner, and unregisters it in onDestroy. Helpers launch ContainerActivity or
 * ContainerFullActivity with a fragment class name, a title and an argument bundle, and a login
 * gate detours to the login fragment when no user is logged in. Subclasses fill in the empty
 * initViews, loadData and bindListeners hooks and call them after setting their own content.
 */
package obvara.consumer.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvonor.app.product.ProductDetailFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.KeyboardUtils;
import obvara.consumer.view.Notify;

public class BaseActivity extends FragmentActivity {

    /**
     * Inflated with no parent, so it stays off screen until updateDisconnectView first attaches it
     * with addContentView.
     */
    private View disconnectView;
    private FrameLayout disconnectLayout;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Becomes true once disconnectView has been attached; after that only its visibility changes,
     * so the view is never added twice.
     */
    private boolean disconnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside the subclass's super.onCreate call, before the subclass sets its layout, so
        // the banner and the receiver exist before any content does.
        initDisconnectView();
    }

    // Removes the support fragment state from the saved bundle
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        if (outState != null) {
            outState.remove("Android:support:fragments");
        }
    }

    @Override
    protected void onDestroy() {
        HttpClient.release(this);
        // Pairs with the registration made from onCreate, which is where connectivityReceiver gets
        // its value.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    private void initDisconnectView() {
        disconnectView = LayoutInflater.from(this).inflate(R.layout.view_disconnect, null);
        disconnectLayout = (FrameLayout) disconnectView.findViewById(R.id.disconnect_setting);
        disconnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device's general Settings screen so the user can turn a network on.
                Intent settingsIntent = new Intent(
                        Settings.ACTION_SETTINGS);
                startActivity(settingsIntent);
            }
        });
        registerNetworkReceiver();
    }

    /**
     * Empty by default; the containers override initViews, call it right after setContentView, and
     * from there call loadData and then bindListeners.
     */
    protected void initViews() {
    }

    protected void loadData() {
    }

    protected void bindListeners() {
    }

    protected void startContainer(String fragmentName, String fragmentTitle) {
        startContainer(fragmentName, fragmentTitle, null);
    }

    /**
     * The extras use the keys className, title and arguments that ContainerActivity.parseIntent
     * reads; a null bundle is left out, so the container's arguments field stays null.
     */
    protected void startContainer(String fragmentName, String fragmentTitle, Bundle parameters) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("className", fragmentName);
        intent.putExtra("title", fragmentTitle);
        if (parameters != null) {
            intent.putExtra("arguments", parameters);
        }
        startActivity(intent);
    }

    /**
     * Uses a different key set (fragmentName, fragmentTitle, parameters) matching
     * ContainerFullActivity.parseIntent. A null parameters bundle is still stored under its key,
     * so the container finds the key, reads null and sets no arguments.
     */
    protected void startFullContainer(String fragmentName, String fragmentTitle, Bundle parameters) {
        Intent intent = new Intent(this, ContainerFullActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fragmentName", fragmentName);
        bundle.putString("fragmentTitle", fragmentTitle);
        bundle.putBundle("parameters", parameters);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void startContainerForResult(String fragmentName, String fragmentTitle, int requestCode) {
        startContainerForResult(fragmentName, fragmentTitle, null, requestCode);
    }

    /**
     * Same extras as startContainer, but the result comes back to this activity's onActivityResult
     * under requestCode.
     */
    protected void startContainerForResult(String fragmentName, String fragmentTitle, Bundle parameters, int requestCode) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("className", fragmentName);
        intent.putExtra("title", fragmentTitle);
        if (parameters != null) {
            intent.putExtra("arguments", parameters);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void startContainerWithLogin(String fragmentName, String fragmentTitle) {
        startContainerIfLoggedIn(fragmentName, fragmentTitle, null);
    }

    // Opens the login page first when the user is not logged in
    protected void startContainerIfLoggedIn(String fragmentName, String fragmentTitle, Bundle parameters) {
        if (User.getUser().isLogin()) {
            startContainer(fragmentName, fragmentTitle, parameters);
        } else {
            Notify.show("请先登录");
            // The target's class name, title and arguments go into the login fragment's arguments
            // under the same keys the container reads, with jumpAfterLogin set to true.
            Bundle bundle = new Bundle();
            bundle.putBoolean("jumpAfterLogin", true);
            bundle.putString("className", fragmentName);
            bundle.putString("title", fragmentTitle);
            if (parameters != null) {
                bundle.putBundle("arguments", parameters);
            }
            startContainer(LoginFragment.class.getName(), "会员登录", bundle);
        }
    }

    protected void startProductDetail(String spuId) {
        Bundle bundle = new Bundle();
        bundle.putString("spuId", spuId);
        startContainer(ProductDetailFragment.class.getName(), "商品详情", bundle);
    }

    /**
     * False when the connectivity service is missing or there is no active network; otherwise the
     * active network's isAvailable value.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
            return false;
        }
        return false;
    }

    void registerNetworkReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits the receiver to this action; the check is a second
                // guard.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    updateDisconnectView();
                }
            }
        };
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    // Shows the disconnect view while no network is available
    void updateDisconnectView() {
        // Example: the first offline event adds the banner and sets disconnected; back online sets
        // it GONE; offline again sets it VISIBLE without adding it again. While online before any
        // drop, nothing happens.
        if (isNetworkAvailable()) {
            if (disconnected) {
                disconnectView.setVisibility(View.GONE);
            }
        } else {
            if (disconnected) {
                disconnectView.setVisibility(View.VISIBLE);
            } else {
                addContentView(disconnectView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                disconnected = true;
            }
        }
    }

    public void showNetworkTip() {
        // Only hides the soft keyboard through KeyboardUtils; no tip is shown here.
        KeyboardUtils.hideKeyboardIfActive(this);
    }

}
