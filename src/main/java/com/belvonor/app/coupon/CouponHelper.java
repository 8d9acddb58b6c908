/*
 * Static helpers that turn a ModelCoupon into the text of a coupon row and into the screen a tap
 * should open. The text helpers each format one field: the value, the spending threshold, the
 * stacking limits and the usable scope. openCouponTarget follows the same sptype and availableMall
 * branches as getScopeText, so it opens the place the scope text names. Most targets go through
 * startContainerActivity, which hosts a named fragment class inside ContainerActivity.
 */
package com.belvonor.app.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.main.MainActivity;
import com.belvonor.app.nongtechan.NongTeGuanHomeFragment;
import com.belvonor.app.nongtechan.NtgProductFragment;
import com.belvonor.app.product.ProductListFragment;
import com.belvonor.app.shop.SupplyShopFragment;
import com.belvonor.app.shop.home.ShopHomeFragment;

import java.text.DecimalFormat;

import obvara.consumer.base.ContainerActivity;

public class CouponHelper {

    /**
     * sptype 2 to 6 shows the service name. Any other sptype falls back to availableMall: 0 is
     * platform-wide, 1 is the mall with an optional class name, and 3 is 农特馆 or a class name.
     * Other mall values leave the empty string. Malls 1 and 3 read getAvailableClass, which must
     * not be null.
     */
    public static String getScopeText(ModelCoupon model) {
        String scopeText = "";
        switch (model.getSptype()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                scopeText = model.getServicename();
                break;
            default:
                switch (model.getAvailableMall()) {
                    case 1:
                        switch (model.getAvailableClass().getId()) {
                            case 0:
                                scopeText = "易商城";
                                break;
                            default:
                                scopeText = "易商城 " + model
                                        .getAvailableClass().getTypeName()
                                        + "分类";
                                break;
                        }
                        break;
                    case 3:
                        switch (model.getAvailableClass().getId()) {
                            case 0:
                                scopeText = "农特馆";
                                break;
                            default:
                                scopeText = model.getAvailableClass()
                                        .getTypeName();
                                break;
                        }
                        break;
                    case 0:
                        scopeText = "全平台通用";
                        break;
                }
                break;
        }
        return scopeText;
    }

    public static String getThresholdText(ModelCoupon model) {
        String text;
        // Whole amounts drop the decimals: 100.0 gives 满100使用 and 99.5 gives 满99.5使用. Zero or
        // below means no threshold.
        if (model.getAvailableMoney() > 0) {
            if ((int) model.getAvailableMoney() == model.getAvailableMoney()) {
                text = "满" + (int) model.getAvailableMoney() + "使用";
            } else {
                text = "满" + model.getAvailableMoney() + "使用";
            }

        } else {
            text = "无门槛使用";
        }
        return text;
    }

    public static String getOverlapText(ModelCoupon model) {
        String text = "";
        // Each restriction adds one clause, and a comma joins them when both apply. When both
        // flags are 1 the text is empty.
        if (model.getIsOverlap() != 1) {
            text += "不可叠加使用";
        }
        if (model.getIsSales() != 1) {
            if (!TextUtils.isEmpty(text)) {
                text += "，";
            }
            text += "促销商品不可用";
        }
        return text;
    }

    /**
     * couponType 1 is an amount, shown whole when it is whole (20.0 gives 20) and otherwise to one
     * decimal (12.5 gives 12.5). couponType 2 is the price divided by 10 to one decimal, so 85
     * gives 8.5 and 90 gives 9.0. Other types give an empty string.
     */
    public static String getValueText(ModelCoupon model) {
        String text = "";
        switch (model.getCouponType()) {
            case 1:
                if ((int) model.getPrice() == model.getPrice()) {
                    text = String.valueOf((int) model.getPrice());
                } else {
                    DecimalFormat df = new DecimalFormat("0.0");
                    text = df.format(model.getPrice());
                }
                break;
            case 2:
                DecimalFormat df = new DecimalFormat("0.0");
                text = df.format(model.getPrice() / 10.0);
                break;
        }
        return text;
    }

    /**
     * The store id comes from spId, or from addspId when spId is empty. sptype 2 and 3 open the
     * shop home, 4 opens the supply shop, and 5 and 6 do nothing. Other sptypes branch on
     * availableMall: 0 opens the home page of MainActivity; 1 opens its mall page, or a product
     * list for the class; 3 opens the 农特馆 home, or its product screen keyed by class id.
     */
    public static void openCouponTarget(Context context, ModelCoupon coupon) {
        String storeId = coupon.getSpId();
        if (TextUtils.isEmpty(storeId)) {
            storeId = coupon.getAddspId();
        }
        switch (coupon.getSptype()) {
            case 2:
            case 3:
                ShopHomeFragment.start(context, storeId);
                break;
            case 4:
                final Bundle supplyShopDataBundle = new Bundle();
                supplyShopDataBundle.putString("storeId", storeId);
                startContainerActivity(context, SupplyShopFragment.class.getName(), "店铺首页", supplyShopDataBundle);
                break;
            case 5:
            case 6:
                break;
            default:
                switch (coupon.getAvailableMall()) {
                    case 0:
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("page", "home");
                        context.startActivity(intent);
                        break;
                    case 1:
                        switch (coupon.getAvailableClass().getId()) {
                            case 0:
                                Intent ymcIntent = new Intent(context, MainActivity.class);
                                ymcIntent.putExtra("page", "yiMall");
                                context.startActivity(ymcIntent);
                                break;
                            default:
                                // The class name becomes the title and the class id the filter,
                                // with type 0 and mall 1.
                                startProductList(context, coupon.getAvailableClass().getTypeName(), String.valueOf(coupon.getAvailableClass().getId()), 0, 1);
                                break;
                        }
                        break;
                    case 3:
                        switch (coupon.getAvailableClass().getId()) {
                            case 0:
                                startContainerActivity(context, NongTeGuanHomeFragment.class.getName(), "农特馆", null);
                                break;
                            default:
                                final Bundle ntg_data = new Bundle();
                                ntg_data.putString("ntg_storeid", String.valueOf(coupon.getAvailableClass().getId()));
                                startContainerActivity(context, NtgProductFragment.class.getName(), "", ntg_data);
                                break;
                        }
                        break;
                }
                break;
        }
    }

    public static void startProductList(Context context, String title, String classId, int type, int mall) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_classid", classId);
        bundle.putInt("filter_type", type);
        bundle.putInt("filter_mall", mall);
        startContainerActivity(context, ProductListFragment.class.getName(), title, bundle);
    }

    /**
     * The fragment class name and title travel as extras. The arguments bundle is added only when
     * one is given, so callers pass null for none.
     */
    public static void startContainerActivity(Context context, String className, String title, Bundle bundle) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (bundle != null) {
            intent.putExtra("arguments", bundle);
        }
        context.startActivity(intent);
    }
}
