/*
 * Default extractor that returns an empty string or 0 for any model. Override its methods to feed
 * real values to ProductAdapter.
 */
package com.belvonor.app.ui.adapter;

/**
 * 产品字段获取
 */
public class ValueGetter<T> {

    public String getImage(T t) {
        return "";
    }

    public String getName(T t) {
        return "";
    }

    public double getPrice(T t) {
        return 0;
    }

}
