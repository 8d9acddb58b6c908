package com.belvonor.app.shoppingmall.widget.model;

import java.io.Serializable;

/**
 * A brand of the horizontal brand strip. Serializable so that it can be passed in an Intent
 * extra, as the brand view activity reads it under the key "brand".
 */
public class HorizontalAdapterEntity implements Serializable {
    private String brandName;
    private String brandLogo;

    public String getBrandName() {
        return brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }
}
