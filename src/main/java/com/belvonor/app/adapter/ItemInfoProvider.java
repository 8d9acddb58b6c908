/*
 * Per-item lookup of image URL, name, price and selection; the defaults are empty, zero and false
 * until overridden.
 */
package com.belvonor.app.adapter;

public class ItemInfoProvider<T> {

    public String getImageUrl(T item) {
        return "";
    }

    public String getName(T item) {
        return "";
    }

    public double getPrice(T item) {
        return 0;
    }

    public boolean isSelected(T item) {
        return false;
    }
}
