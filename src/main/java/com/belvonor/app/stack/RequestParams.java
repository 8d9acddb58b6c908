/*
 * Holds the settings for one request: url, loading and cache flags, method, and an ordered list of
 * name and value parameters. Some getters are package-private, so only code in this package reads
 * them back.
 */
package com.belvonor.app.stack;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    public static final String METHOD_GET = "GET";
    final static String METHOD_POST = "POST";

    private String url = "";
    private boolean showLoading = false;
    private boolean useCache = false;
    /**
     * POST unless setMethod is called.
     */
    private String method = METHOD_POST;
    private List<RequestParam> params = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    String getMethod() {
        return method;
    }

    /**
     * 指定请求方式
     *
     * @param method 取值为{@link #METHOD_GET}或{@link #METHOD_POST}
     */
    public void setMethod(String method) {
        // Any string is stored as given, with no check against the two constants.
        this.method = method;
    }

    List<RequestParam> getParams() {
        return params;
    }

    /**
     * 添加请求参数
     *
     * @param paramName  参数名
     * @param paramValue 参数值
     */
    public void addParam(String paramName, String paramValue) {
        // Null or empty names are dropped without notice; duplicate names are kept as separate
        // entries in insertion order.
        if (!TextUtils.isEmpty(paramName)) {
            params.add(new RequestParam(paramName, paramValue));
        }
    }

    void setParams(List<RequestParam> params) {
        // Keeps the given list itself, so later addParam calls append to that list.
        this.params = params;
    }

}
