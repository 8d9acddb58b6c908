/*
 * String keys and integer codes shared across the app for search, filter, hot-sale and countdown
 * states, plus a few mutable static fields that act as process-wide state.
 */
package com.belvonor.app.tool;

public class BundleType {

    public static final String SEARCH_TAG_TYPE = "search_type";
    public static final String SEARCH_TAG_NAME = "search_name";
    public static final String MS_TAG_TYPE = "ms_type";
    public static final String MS_TAG_MALL = "ms_mall";
    public static final String NTG_BANNER = "ntg_banner";
    public static final String NTG_STOREID = "ntg_storeid";
    public static final String NTG_PROVINCE = "ntg_province";
    public static final String NTG_NAME = "ntg_name";
    public static final String NTG_DETAILS = "ntg_details";
    public static final int MS_OTW = 1;
    public static final int MS_COMING = 2;
    public static final int MS_END = 3;
    public static final int TYPE_CLASS = 0;
    public static final String FILTER_TYPE = "filter_type";
    public static final String FILTER_CLASSID = "filter_classid";
    public static final String FILTER_MALL = "filter_mall";
    /**
     * Not final, so any code may reassign it, and every reader sees the latest value.
     */
    public static String SEARCH_MALL = "";
    public static final String HOTSALE_TAG_TYPE = "hotsale_type";
    public static final int FILTER_TYPE_ATTR = 0;
    public static final int FILTER_TYPE_BRAND = 1;
    public static final int FILTER_TYPE_SFC = 2;
    public static final int FILTER_TYPE_HEAD = 3;
    public static final int FILTER_TYPE_FOOT = 4;
    public static final int FILTER_TYPE_BODY = 5;
    public static final int HOTSALE_HOMEPAGE = 1;
    public static final int HOTSALE_YIMALL = 2;
    public static final int HOTSALE_YICIRCLE = 3;
    public static final int HOTSALE_STORE = 4;
    /**
     * These two flags and STORE_ID are plain mutable statics shared by all callers in the process,
     * so whichever code writes last decides what the others read.
     */
    public static boolean isNTGPlaceLoading = false;//是否正在切换省份
    public static boolean isNTGChangeLoding = false;//是否正在切换门店
    public static String STORE_ID = "";//当前门店ID
    public static final int SEARCH_TYPE_ALL = 0;
    public static final int SEARCH_TYPE_YIMALL = 1;
    public static final int SEARCH_TYPE_YICIRCLE = 2;
    public static final int SEARCH_TYPE_NONGTEGUAN = 3;
    public static final int SEARCH_TYPE_SUNING = 4;
    /**
     * The filter codes alias the search codes, so a search type compares equal to its matching
     * filter type. FILTER_TYPE_SHOP is 4, the same as SEARCH_TYPE_SUNING. The values 0 to 4 also
     * overlap FILTER_TYPE_ATTR through FILTER_TYPE_FOOT, so the value alone cannot tell the two
     * groups apart.
     */
    public static final int FILTER_TYPE_ALL = SEARCH_TYPE_ALL;
    public static final int FILTER_TYPE_YIMALL = SEARCH_TYPE_YIMALL;
    public static final int FILTER_TYPE_YICIRCLE = SEARCH_TYPE_YICIRCLE;
    public static final int FILTER_TYPE_NONGTEGUAN = SEARCH_TYPE_NONGTEGUAN;
    public static final int FILTER_TYPE_SHOP = SEARCH_TYPE_SUNING;
    public static final int CODE_REQUEST = 21;
}
