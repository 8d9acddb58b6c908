/*
 * Opens the approved-shop state of OpenShopStateFragment when the caller gives no state. It writes
 * 0 under "shop_state_tag" into the arguments, creating them if absent, before the parent's
 * onCreate runs. A state the caller already put there is kept.
 */
package com.belvonor.app.user.openshop;

import android.os.Bundle;

/**
 * 开通成功: the page of a shop that is open, which is the approved state (0) of OpenShopStateFragment (the merchant
 * app download and the way back home). Its callers open it without arguments, so the state is set here.
 */
public class ShopOpenedFragment extends OpenShopStateFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        if (!arguments.containsKey("shop_state_tag")) {
            arguments.putInt("shop_state_tag", 0);
        }
        // Called last, so the state key is already in the arguments when OpenShopStateFragment's
        // onCreate reads them.
        super.onCreate(savedInstanceState);
    }
}
