/*
 * Immutable pair of a label and an icon resource id, set once in the constructor with no setters,
 * so an entry cannot change after it is made.
 */
package com.belvonor.app.localService.model;

/**
 * A fixed entry of the category grid on the local-service home: its label and its icon.
 */
public class LocalCategoryModel {

    private String item;
    private int iconRes;

    public LocalCategoryModel(String item, int iconRes) {
        this.item = item;
        this.iconRes = iconRes;
    }

    public String getItem() {
        return item;
    }

    public int getIconRes() {
        return iconRes;
    }
}
