/*
 * Static helpers that open screens by sending an Intent to one of two host activities, naming the
 * fragment class to show and a title. ContainerActivity receives flat extras "className", "title"
 * and an optional "arguments", while ContainerFullActivity receives one extras bundle with
 * "fragmentName", "fragmentTitle" and "parameters", so the key names must match what each host
 * reads. The login gate packs the intended target into the login screen's arguments. The payment
 * path runs from startPayment through startCashier to startCashierWithResult, which starts the
 * cashier for a result sent back to the calling fragment. Other installed apps can also be checked
 * for and launched by package name.
 */
package com.belvonor.app.tool;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvonor.app.localService.ServiceDetailsFragment;
import com.belvonor.app.pay.MoneyPayFragment;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.product.ProductDetailFragment;
import com.belvonor.app.product.ProductListFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.ContainerFullActivity;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.Notify;

public class ActivityLauncher {

    public static void startContainer(Context context, String className, String title) {
        startContainerWithArguments(context, className, title, null);
    }

    /**
     * Extras go directly on the Intent, and "arguments" is added only when a bundle is given, so
     * the container sees the key absent rather than holding a null bundle.
     */
    public static void startContainerWithArguments(Context context, String className, String title,
                                                   Bundle bundle) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (bundle != null) {
            intent.putExtra("arguments", bundle);
        }
        // No new-task flag is added, so context is expected to be an Activity.
        context.startActivity(intent);
    }

    /**
     * Uses a different key set than ContainerActivity, all inside one extras bundle; "parameters"
     * is stored even when it is null.
     */
    public static void startFullContainer(Context context, String fragmentName,
                                          String fragmentTitle, Bundle parameters) {
        Intent intent = new Intent(context, ContainerFullActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fragmentName", fragmentName);
        bundle.putString("fragmentTitle", fragmentTitle);
        bundle.putBundle("parameters", parameters);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startContainerForResult(Fragment fragment, String className, String title,
                                               int requestCode) {
        startContainerForResultWithArguments(fragment, className, title, null, requestCode);
    }

    /**
     * The fragment must be attached, because its activity builds the Intent; starting through the
     * fragment sends the result to that fragment's onActivityResult under requestCode.
     */
    public static void startContainerForResultWithArguments(Fragment fragment, String className,
                                                            String title, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (bundle != null) {
            intent.putExtra("arguments", bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void promptLogin(Context context) {
        Notify.show("请先登录");
        startContainer(context, LoginFragment.class.getName(), "会员登录");
    }

    public static void startContainerRequireLogin(Context context, String className,
                                                  String title) {
        startContainerIfLoggedIn(context, className, title, null);
    }

    public static void startContainerIfLoggedIn(Context context, String className, String title,
                                                Bundle bundle) {
        // Login is checked at the moment of the call, not when the target screen opens.
        if (User.getUser().isLogin()) {
            startContainerWithArguments(context, className, title, bundle);
        } else {
            Notify.show("请先登录");
            // 跳转登录，登录后再跳转
            Bundle bundleLogin = new Bundle();
            // The target is re-packed under the same names the container uses, with jumpAfterLogin
            // set, so it travels to the login screen as that screen's arguments.
            bundleLogin.putBoolean("jumpAfterLogin", true);
            bundleLogin.putString("className", className);
            bundleLogin.putString("title", title);
            if (bundle != null) {
                bundleLogin.putBundle("arguments", bundle);
            }
            startContainerWithArguments(context, LoginFragment.class.getName(), "会员登录", bundleLogin);
        }
    }

    /**
     * className is used as the screen title here; the fragment is always ProductListFragment, and
     * the filters go under AppConstants keys.
     */
    public static void startProductList(Context context, String className, String classId, int filterType, int filterMall) {
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.filterClassIdKey, classId);
        bundle.putInt(AppConstants.filterTypeKey, filterType);
        bundle.putInt(AppConstants.filterMallKey, filterMall);
        startContainerWithArguments(context, ProductListFragment.class.getName(), className, bundle);
    }


    public static void startProductDetail(Context context, String spuId) {
        Bundle bundle = new Bundle();
        bundle.putString("spuId", spuId);
        startContainerWithArguments(context, ProductDetailFragment.class.getName(), "商品详情", bundle);
    }

    /**
     * 开始服务详情
     *
     * @param context
     * @param serviceId
     */
    public static void startServiceDetail(Context context, String serviceId) {
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.serviceIdKey, serviceId);
        ActivityLauncher.startContainerWithArguments(context, ServiceDetailsFragment.class.getName(), "服务详情", bundle);
    }

    /**
     * 检查某个应用程序是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; that is logged
            // and leaves installed false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * 通过包名启动app
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        // The list is empty when the package is missing or has no launcher activity; only the
        // first match is started.
        if (!resolveInfoList.isEmpty()) {
            ResolveInfo resolveInfo = resolveInfoList.iterator().next();
            if (resolveInfo != null) {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets a non-Activity context start the app, and together with
                // RESET_TASK_IF_NEEDED it matches how a home-screen launch starts an app.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launchIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                try {
                    context.startActivity(launchIntent);
                    // Returns true only after startActivity returned without
                    // ActivityNotFoundException; every other path returns false.
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 开始支付
     */
    public static void startPayment(Fragment fragment, int orderType, String orderName, String orderNumber, double orderMoney) {
        try {
            ModelPayData payData = new ModelPayData();
            payData.setPayDetail(orderName);
            //支付总金额
            payData.setTotalMoney(orderMoney);
            JSONObject orderJsonObject = new JSONObject();
            // The order number is keyed by the type as text, e.g. orderType 2 and orderNumber "A1"
            // give {"2":"A1"}; if a JSONException occurs, no cashier opens.
            orderJsonObject.put(String.valueOf(orderType), orderNumber);
            payData.setOrderNumberAndTypes(orderJsonObject.toString());
            //启动
            ActivityLauncher.startCashier(fragment, payData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动支付界面
     *
     * @param data
     */
    public static void startCashier(Fragment fragment, ModelPayData data) {
        startCashierWithResult(fragment, data, false);
    }

    /**
     * needResult travels as "showSuccess", and the pay data goes as a JSON string under "data";
     * the cashier opens for a result with request code 18 on the fragment.
     */
    public static void startCashierWithResult(Fragment fragment, ModelPayData data, boolean needResult) {
        //订单数据
        Bundle bundle = new Bundle();
        bundle.putString("data", data.toJsonObject().toString());
        bundle.putBoolean("showSuccess", needResult);
        startContainerForResultWithArguments(fragment, MoneyPayFragment.class.getName(), "星河收银台", bundle, 18);
    }

}
