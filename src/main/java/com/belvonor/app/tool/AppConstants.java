/*
 * Shared constants kept in an interface, so each field is implicitly public, static and final. The
 * String values are Bundle argument keys that a launcher and its destination screen must both use:
 * ActivityLauncher.startProductList writes the three filter keys, startServiceDetail writes
 * serviceIdKey, and AdvertiseRouter writes ntgStoreIdKey. The int groups are plain codes whose
 * numbers repeat across groups, so a value only has meaning together with the key or screen it is
 * used with.
 */
package com.belvonor.app.tool;

public interface AppConstants {

    int modeZero = 0;
    int modeTwo = 2;

    /**
     * Changing a key string changes it for every writer and reader that refers to the constant,
     * but code that spells the same key as a literal would stop matching.
     */
    String hotsaleTypeKey = "hotsale_type";
    String msTypeKey = "ms_type";
    String msMallKey = "ms_mall";

    String searchTypeKey = "search_type";
    String searchNameKey = "search_name";

    String ntgProvinceKey = "ntg_province";
    String ntgStoreIdKey = "ntg_storeid";
    String ntgBannerKey = "ntg_banner";
    String ntgDetailsKey = "ntg_details";
    String ntgNameKey = "ntg_name";

    String filterTypeKey = "filter_type";
    String filterClassIdKey = "filter_classid";
    String filterMallKey = "filter_mall";

    String shopStateTagKey = "shop_state_tag";//店铺入口状态
    String shopTypeTagKey = "shop_type_tag";//店铺入口类型
    String shopSortTagKey = "shop_sort_tag";//店铺排序类型
    String shopNameTagKey = "shop_name_tag";//店铺名称
    String shopStoreTagKey = "shop_store_tag";//当前店铺的StoreId

    String servicePrimaryIdTagKey = "service_primyid_tag";//服务一级分类id
    String servicePrimaryNameTagKey = "service_primyname_tag";//服务一级分类名称
    String serviceSubIdTagKey = "service_subid_tag";//服务二级分类id
    String serviceSubNameTagKey = "service_subname_tag";//服务二级分类名称
    String serviceIdKey = "serviceId";//服务id
    String serviceOrderIdKey = "service_order_id";//orderid

    //服务商铺类型Tag
    int typeOne = 1;
    int typeTwo = 2;
    int typeThree = 3;
    int typeFour = 4;

    //排序类型
    int sortOne = 1;
    int sortTwo = 2;
    int sortThree = 3;

    //订单状态
    int stateZero = 0;
    int stateOne = 1;
    int stateTwo = 2;
    int stateThree = 3;
    int stateFour = 4;
    int stateFive = 5;

    //当前页面
    int pageZero = 0;
    int pageOne = 1;
    int pageTwo = 2;
    int pageThree = 3;
    int pageFour = 4;

    //优惠券级别
    int levelZero = 0;
    int levelOne = 1;
    int levelTwo = 2;
    int levelThree = 3;
    int levelFour = 4;
    int levelFive = 5;

    //弹窗按钮
    int codeZero = 0;
    int codeOne = 1;

    //技术和销售岗位
    String skillAndSalesKey = "is_skill_and sales";

    //车险查询tag
    String carCxNameTagKey = "car_cx_name_tag";
    String carCxIdcardTagKey = "car_cx_idcard_tag";
    String carCxNumberTagKey = "car_cx_number_tag";

    //RequestCode
    int carRequestCodeA = 101;
    int carRequestCodeB = 101;
    int carRequestCodeC = 101;

}
