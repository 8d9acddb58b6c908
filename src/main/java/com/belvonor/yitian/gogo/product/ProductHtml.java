/*
 * Builds the WebFragment's HTML-mode arguments in the constructor from the static
 * ProductDetail.product_datas.
 */
package com.belvonor.yitian.gogo.product;

import android.os.Bundle;

import obvara.consumer.product.ui.WebFragment;

/**
 * 商品详情: the HTML description ("details") of the product open in ProductDetail, shown by
 * WebFragment. ProductDetail opens it without arguments, so they are made here from
 * ProductDetail.product_datas.
 */
public class ProductHtml extends WebFragment {

    public ProductHtml() {
        // Read when the fragment is constructed, so it shows the product loaded at that moment; no
        // product or no "details" gives an empty page instead of a null argument.
        String details = ProductDetail.product_datas == null ? null : ProductDetail.product_datas.getAsString("details");
        Bundle bundle = new Bundle();
        bundle.putInt("type", WebFragment.TYPE_HTML);
        bundle.putString("html", details == null ? "" : details);
        setArguments(bundle);
    }
}
