/*
 * Turns a coupon into display text (where it applies, its spending threshold, its face value) and
 * opens the screen where it can be spent. getUseRange and onCLick branch the same way: first on
 * the coupon's available mall, then on its sub type or its available class id. Navigation either
 * starts an activity directly or goes through jump, which packs a fragment class name, a title and
 * an optional parameter bundle into an intent for ContainerActivity; jumpProductList builds one
 * such parameter bundle.
 */
package com.belvonor.app.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.localbusiness.LocalShopHomePageActivity;
import com.belvonor.app.nongtechan.LocalHomeFragment;
import com.belvonor.app.nongtechan.NongTeChanHomeFragment;
import com.belvonor.app.product.ProductListFilterFragment;

import java.text.DecimalFormat;

import obvara.consumer.base.ContainerActivity;
import com.belvonor.app.main.MainActivity;

public class CouponTool {

    /**
     * Returns an empty string when the mall is not 0, 1 or 3, or when mall 0 has a sub type
     * outside 0 to 6. Sub types 0 and 1 share one fixed label; 2 to 6 show the coupon's service
     * name.
     */
    public static String getUseRange(ModelCoupon coupon) {
        String useRange = "";
        switch (coupon.getAvailableMall()) {
            case 0:
                switch (coupon.getSptype()) {
                    case 0:
                        useRange = "全平台通用";
                        break;
                    case 1:
                        useRange = "全平台通用";
                        break;
                    case 2:
                        useRange = coupon.getServicename();
                        break;
                    case 3:
                        useRange = coupon.getServicename();
                        break;
                    case 4:
                        useRange = coupon.getServicename();
                        break;
                    case 5:
                        useRange = coupon.getServicename();
                        break;
                    case 6:
                        useRange = coupon.getServicename();
                        break;
                }
                break;
            case 1:
                // For malls 1 and 3, getAvailableClass() must be non-null. A class id of 0 gives a
                // fixed label; any other id uses the class type name.
                switch (coupon.getAvailableClass().getId()) {
                    case 0:
                        useRange = "易商城";
                        break;
                    default:
                        useRange = "易商城 " + coupon.getAvailableClass().getTypeName() + "分类";
                        break;
                }
                break;
            case 3:
                switch (coupon.getAvailableClass().getId()) {
                    case 0:
                        useRange = "农特馆";
                        break;
                    default:
                        useRange = coupon.getAvailableClass().getTypeName();
                        break;
                }
                break;
        }
        return useRange;
    }

    /**
     * A positive threshold is printed without decimals when it is whole: 100.0 gives "满100使用",
     * while 99.5 gives "满99.5使用". Zero or a negative value selects the no-threshold label.
     */
    public static String getUseCondition(ModelCoupon coupon) {
        return coupon.getAvailableMoney() > 0 ? (int) coupon
                .getAvailableMoney() == coupon.getAvailableMoney() ? "满"
                + (int) coupon.getAvailableMoney() + "使用" : "满"
                + coupon.getAvailableMoney() + "使用" : "无门槛使用";
    }

    /**
     * Returns an empty string for coupon types other than 1 and 2.
     */
    public static String getValue(ModelCoupon coupon) {
        String value = "";
        switch (coupon.getCouponType()) {
            case 1:
                // Whole amounts drop the decimal point: 20.0 gives "20". Other amounts keep one
                // decimal place: 12.5 gives "12.5".
                value = (int) coupon.getPrice() == coupon.getPrice() ? String.valueOf((int) coupon.getPrice()) : new DecimalFormat("0.0").format(coupon.getPrice());
                break;
            case 2:
                // The price is divided by 10 and always keeps one decimal place: 85.0 gives "8.5"
                // and 90.0 gives "9.0".
                value = new DecimalFormat("0.0").format(coupon.getPrice() / 10);
                break;
        }
        return value;
    }

    /**
     * Follows the same branching as getUseRange. Nothing opens when the mall is not 0, 1 or 3, or
     * when mall 0 has a sub type outside 0 to 3.
     */
    public static void onCLick(Context context, ModelCoupon coupon) {
        switch (coupon.getAvailableMall()) {
            case 0:
                switch (coupon.getSptype()) {
                    case 0:
                        Intent homeIntent = new Intent(context, MainActivity.class);
                        homeIntent.putExtra("page", "home");
                        context.startActivity(homeIntent);
                        break;
                    case 1:
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("page", "home");
                        context.startActivity(intent);
                        break;
                    case 2:
                        // Sub types 2 and 3 both open the shop page. The store id goes inside a
                        // nested bundle under "shophomepage", not as a top-level extra.
                        Bundle bundle = new Bundle();
                        bundle.putString("storeId", coupon.getSpId());
                        Intent intenst = new Intent();
                        intenst.putExtra("shophomepage", bundle);
                        intenst.setClass(context, LocalShopHomePageActivity.class);
                        context.startActivity(intenst);
                        break;
                    case 3:
                        Bundle bundles = new Bundle();
                        bundles.putString("storeId", coupon.getSpId());
                        Intent intents = new Intent();
                        intents.putExtra("shophomepage", bundles);
                        intents.setClass(context, LocalShopHomePageActivity.class);
                        context.startActivity(intents);
                        break;
                }
                break;
            case 1:
                switch (coupon.getAvailableClass().getId()) {
                    case 0:
                        Intent home = new Intent(context, MainActivity.class);
                        home.putExtra("page", "yiMall");
                        context.startActivity(home);
                        break;
                    default:
                        // Any nonzero class id opens the filtered product list, with the class
                        // name as its title, filter type 0 and mall 1.
                        jumpProductList(context, coupon.getAvailableClass().getTypeName(), String.valueOf(coupon.getAvailableClass().getId()), 0, 1);
                        break;
                }
                break;
            case 3:
                switch (coupon.getAvailableClass().getId()) {
                    case 0:
                        // No parameters are passed here, so jump stores a null "parameters"
                        // bundle.
                        jump(context, NongTeChanHomeFragment.class.getName(), "农特馆", null);
                        break;
                    default:
                        Bundle ntgBundle = new Bundle();
                        // The class id, converted to a string, is used as the store id for the
                        // local home fragment. The title is left empty.
                        ntgBundle.putString("ntg_storeid", String.valueOf(coupon.getAvailableClass().getId()));
                        jump(context, LocalHomeFragment.class.getName(), "", ntgBundle);
                        break;
                }
                break;
        }
    }

    /**
     * Supplies the class id, filter type and mall as the parameters for ProductListFilterFragment,
     * then hands off to jump.
     */
    public static void jumpProductList(Context context, String fragmentTitle, String classId, int type, int mall) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_classid", classId);
        bundle.putInt("filter_type", type);
        bundle.putInt("filter_mall", mall);
        jump(context, ProductListFilterFragment.class.getName(), fragmentTitle, bundle);
    }

    /**
     * ContainerActivity receives the fragment's class name, its title and its parameters as extras
     * under fixed keys. The parameters may be null.
     */
    public static void jump(Context context, String fragmentName, String fragmentTitle, Bundle parameters) {
        Intent intent = new Intent(context, ContainerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fragmentName", fragmentName);
        bundle.putString("fragmentTitle", fragmentTitle);
        bundle.putBundle("parameters", parameters);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
