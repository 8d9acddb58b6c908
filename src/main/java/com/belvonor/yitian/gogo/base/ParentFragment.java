/*
 * Gives every older-screen fragment its shared tools in onCreate: three preference files, a
 * blocking NetUtil, a Volley queue of its own whose urls pass through ServerSetting.rewrite, the
 * image loader set up by ParentActivity, two loading dialogs and the screen size in pixels. The
 * queue lives from onCreate to onDestroy, and onDestroy cancels everything pending before stopping
 * it, so subclasses add requests only in between. onActivityCreated turns the options menu into
 * texts on a ContainerActivity's bar.
 */
package com.belvonor.yitian.gogo.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.belvonor.app.stack.ServerSetting;
import com.belvonor.yitian.gogo.tools.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

import obvara.consumer.base.BaseFragment;
import obvara.consumer.base.ContainerActivity;

/**
 * Base of the older screens' fragments, on top of BaseFragment (pagenum, pagesize, decimalFormat,
 * jump). Ready from onCreate on: the preferences "store_info" (the chosen store), "user_info" (the
 * member, written by Login) and "cache" (replies kept by request url), NetUtil, a Volley queue,
 * the image loader, the loading dialogs and the screen size.
 */
public class ParentFragment extends BaseFragment {

    public SharedPreferences storeInfo, userInfo, cachePreferences;
    public NetUtil netUtil;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    public ImageLoadingListener displayListener;
    public DialogFragment loading, loadingDialogUnCancelable;
    public int screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is set by the time onCreate runs, and every helper below takes this
        // activity as its context.
        Context context = getActivity();
        storeInfo = context.getSharedPreferences("store_info", Context.MODE_PRIVATE);
        userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        cachePreferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        netUtil = new NetUtil(context);
        // Built as Volley.newRequestQueue builds it (that class also links the Apache HttpClient
        // stack, which is not on the class path); the requests follow the server setting like
        // every other request.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                    // Each request's url goes through ServerSetting.rewrite before HurlStack opens
                    // the connection, the same rewrite the image downloader in ObvaraApplication
                    // uses.
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return ServerSetting.rewrite(originalUrl);
                    }
                })));
        // A queue built by hand dispatches nothing until start(); onDestroy stops it again.
        requestQueue.start();
        imageLoader = ParentActivity.getImageLoader(context);
        options = ParentActivity.createOptions();
        displayListener = new ParentActivity.AnimateFirstDisplayListener();
        // The two instances differ only in the true or false argument; showLoading and hideLoading
        // handle only loading, and subclasses show the other one themselves.
        loading = LoadingDialog.newInstance(true);
        loadingDialogUnCancelable = LoadingDialog.newInstance(false);
        // Pixels of the whole display, not of this fragment's view, read once here.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** ContainerActivity's bar has no options menu: the fragment's menu items stand in it as words. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hasOptionsMenu() is true only when the subclass called setHasOptionsMenu(true) before
        // this point, for example in onCreate; in other activities the menu goes the usual way.
        if (hasOptionsMenu() && getActivity() instanceof ContainerActivity) {
            // The PopupMenu is never shown; it only supplies a Menu to inflate into, with
            // getView() as its anchor, so the subclass must have returned a view from
            // onCreateView.
            Menu menu = new PopupMenu(getActivity(), getView()).getMenu();
            onCreateOptionsMenu(menu, getActivity().getMenuInflater());
            // One bar text per item, in menu order; only the title is used, and a click calls the
            // fragment's own onOptionsItemSelected as if the item had been picked from a menu.
            for (int i = 0; i < menu.size(); i++) {
                // Final so the click listener below can hand this item to onOptionsItemSelected.
                final MenuItem item = menu.getItem(i);
                getContainerActivity().addNavigationBarText(item.getTitle().toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(item);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // No reply reaches a screen that is gone.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // Ends the dispatcher threads that start() began in onCreate.
        requestQueue.stop();
        super.onDestroy();
    }

    protected void showLoading() {
        // isAdded() keeps show() away from a fragment that has no fragment manager;
        // !loading.isAdded() makes repeated calls show the dialog only once.
        if (isAdded() && !loading.isAdded()) {
            loading.show(getFragmentManager(), null);
        }
    }

    protected void hideLoading() {
        // Dismisses only a dialog that is shown, so calling this without showLoading does nothing.
        if (loading.isAdded()) {
            loading.dismiss();
        }
    }

    /**
     * The url with the pairs as its query ("url?a=1&b=2"); the url alone when there are none. The
     * result is also the key of the reply in cachePreferences.
     */
    protected String creatUrl(String url, List<NameValuePair> params) {
        // encode gives "" for a null or empty list, which keeps the bare url.
        String query = NetUtil.encode(params);
        if (query.length() == 0) {
            return url;
        }
        // Example: "list" with [page=2, key="a b"] gives "list?page=2&key=a+b"; "list?x=1" already
        // has a "?", so it gets "&" and becomes "list?x=1&page=2&key=a+b".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
