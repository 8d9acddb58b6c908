/*
 * Holds endpoint and page addresses as string constants on an interface, so code can read them as
 * ServiceUrls.name or, by implementing the interface, by bare name. Five base addresses come
 * first, and nearly every other entry joins one base to a literal path. A few entries are whole
 * literals that ignore the bases. Each value is a compile-time constant, so the compiler copies
 * its text into every class that reads it: after changing a base or a path, recompile those
 * classes as well, or they keep the old text.
 */
package obvara.consumer.util;

/**
 * Fields declared in an interface are implicitly public, static and final, and this one declares
 * no methods. Implementing it therefore adds only these constant names to a class, with no
 * behaviour and no instance state.
 */
public interface ServiceUrls {

    // base urls
    String mainBaseUrl = "https://shop.example";
    /**
     * The bases must stay above every constant that uses them, because Java rejects a field
     * initializer that names a later field by its simple name. This base carries an explicit port,
     * and fileServerIndexUrl is the only entry built on it.
     */
    String fileServerBaseUrl = "http://203.0.113.10:81";
    /**
     * The province, city, district and town lookups, the logistics status lookup and the four
     * product lookups are built on this base. Each of their paths begins with "/esbadapter/", so
     * moving that service means changing only this one string.
     */
    String gcBaseUrl = "http://gcapi.suning.com";
    /**
     * Paths joined to this base begin with several different top segments, such as "/api/",
     * "/member/" and "/weixin/". That is why the entries repeat full paths instead of sharing a
     * longer prefix constant.
     */
    String payBaseUrl = "https://payment.example";
    /**
     * No base ends in a slash and every path starts with one, so each join gives exactly one
     * separator. For example, zbBaseUrl plus "/hapi/localservice/client/hot" gives the host
     * followed by that path. Appending a slash to a base would double it in every derived entry.
     */
    String zbBaseUrl = "https://services.shop.example";

    // auth server
    String findPlatformCustomerUrl = mainBaseUrl + "/api/auth/userManage/user/findPlatformCustomer";
    /**
     * The path segment here is "captchImg", not the field's spelling. Field names do not track
     * path text, so copy paths character for character rather than rebuilding them from a
     * constant's name.
     */
    String captchaImgUrl = mainBaseUrl + "/api/auth/captchImg";

    /**
     * This entry sits on the main host under "/hapi/", while its neighbours use "/api/". The
     * prefix is chosen per endpoint, so new entries cannot assume the prefix of the group they are
     * placed in.
     */
    String getSystemTimeUrl = mainBaseUrl + "/hapi/agency/mechanismManage/mechanism/getSystemTime";
    /**
     * In the recharge group, lookups sit directly under "/api/facilitate/recharge/", while order
     * creation for phone, fixed line and game adds an "/addOrder/" segment.
     */
    String findPhoneInfoUrl = mainBaseUrl + "/api/facilitate/recharge/findPhoneInfo";
    String addPhoneOrderUrl = mainBaseUrl + "/api/facilitate/recharge/addOrder/addPhoneOrder";
    String fixtelQueryUrl = mainBaseUrl + "/api/facilitate/recharge/fixtelquery";
    String addFixtelOrderUrl = mainBaseUrl + "/api/facilitate/recharge/addOrder/addFixtelOrder";
    /**
     * The traffic-fines lookups share the "/recharge/trafficFines/" parent. Each differs only in
     * its last segment: province list, city list, vehicle type and violation query.
     */
    String getTrafficFinesProvinceListUrl = mainBaseUrl + "/api/facilitate/recharge/trafficFines/getProvinceList";
    String getTrafficFinesCityListUrl = mainBaseUrl + "/api/facilitate/recharge/trafficFines/getCityList";
    String getVehicleTypeUrl = mainBaseUrl + "/api/facilitate/recharge/trafficFines/getVehicleType";
    String queryViolationInfoUrl = mainBaseUrl + "/api/facilitate/recharge/trafficFines/queryViolationInfo";
    String addGameOrderUrl = mainBaseUrl + "/api/facilitate/recharge/addOrder/addGameOrder";
    String findCoinInfoUrl = mainBaseUrl + "/api/facilitate/recharge/findCoinInfo";
    String queryCardInfoUrl = mainBaseUrl + "/api/facilitate/recharge/querycardinfo";
    String findRechargeOrdersByMemberUrl = mainBaseUrl + "/api/facilitate/recharge/rechargeOrder/findOrderByMember";
    String deleteRechargeOrderUrl = mainBaseUrl + "/api/facilitate/recharge/rechargeOrder/deleteOrder";
    /**
     * The address-management paths start with "/member/" and have no "/api" segment, unlike the
     * member login and registration entries further down on the same host.
     */
    String findAllMemberAddressUrl = mainBaseUrl + "/member/addressManage/MemberAddress/findAddressAll";
    String addMemberAddressUrl = mainBaseUrl + "/member/addressManage/MemberAddress/addAddress";
    String deleteMemberAddressUrl = mainBaseUrl + "/member/addressManage/MemberAddress/deleteAddress";
    String setDefaultMemberAddressUrl = mainBaseUrl + "/member/addressManage/MemberAddress/setDefaultAddress";
    String updateMemberAddressUrl = mainBaseUrl + "/member/addressManage/MemberAddress/updateAddress";
    /**
     * This and the next entry differ only in "regional" versus "sys_regional". They are separate
     * endpoints, so swapping one for the other compiles without error but sends requests
     * elsewhere.
     */
    String findRegionalAreaUrl = mainBaseUrl + "/api/agency/mechanismManage/regional/findArea";
    String findSysRegionalAreaUrl = mainBaseUrl + "/api/agency/mechanismManage/sys_regional/findArea";
    String findStoreByAreaUrl = mainBaseUrl + "/api/agency/mechanismManage/mechanism/findStoreByArea";
    String findStoreAllOnRegionalUrl = mainBaseUrl + "/api/agency/mechanismManage/mechanism/findStoreAllOnRegional";
    /**
     * Login, registration, verification-code and password entries share the prefix
     * "/api/member/memberManage/member/".
     */
    String loginMemberUrl = mainBaseUrl + "/api/member/memberManage/member/loginMember";
    String addMemberUrl = mainBaseUrl + "/api/member/memberManage/member/addMember";
    String bindWeChatUrl = mainBaseUrl + "/api/member/memberManage/member/bindWeChat";
    String weChatLoginUrl = mainBaseUrl + "/api/member/memberManage/member/weChatLogin";
    String getSmsCodeUrl = mainBaseUrl + "/api/member/memberManage/member/getSmsCode";
    String getVoiceCodeUrl = mainBaseUrl + "/api/member/memberManage/member/getVoiceCode";
    String getPasswordUrl = mainBaseUrl + "/api/member/memberManage/member/getPassword";
    String getSmsCodesUrl = mainBaseUrl + "/api/member/memberManage/member/getSmsCodes";
    /**
     * From here to updateMemberPasswordUrl the "/api" segment is dropped, giving
     * "/member/memberManage/member/...", a different prefix from the entries above.
     */
    String getMemberUrl = mainBaseUrl + "/member/memberManage/member/getMember";
    String updateMemberUrl = mainBaseUrl + "/member/memberManage/member/updateMember";
    String updateMemberPasswordUrl = mainBaseUrl + "/member/memberManage/member/updateMemberPassword";
    String addMemberLocationUrl = mainBaseUrl + "/member/locationManage/MemberLocation/addMemberLocation";
    /**
     * This is a full literal on its own host and uses no base, so editing any base above leaves it
     * unchanged.
     */
    String baiduNearbySearchUrl = "http://api.map.baidu.com/geosearch/v3/nearby";
    String getProvinceInfoUrl = gcBaseUrl + "/esbadapter/GEBaseInfoMgmt_GCMS/getProvinceInfo";
    String getCityInfoUrl = gcBaseUrl + "/esbadapter/GEBaseInfoMgmt_GCMS/getCityInfo";
    String getDistrictInfoUrl = gcBaseUrl + "/esbadapter/GEBaseInfoMgmt_GCMS/getDistrictInfo";
    String getTownInfoUrl = gcBaseUrl + "/esbadapter/GEBaseInfoMgmt_GCMS/getTownInfo";
    String getOrderLogisticsStatusUrl = gcBaseUrl + "/esbadapter/GEOrderBaseMgmt_GCMS/getOrderLogisticsStatus";
    String queryAccessTokenUrl = mainBaseUrl + "/api/order/cloudMallOrder/CloudMallAction/queryAccessToken";
    /**
     * The last path segment is spelled differently from the field name; when editing, keep the
     * path text exactly as written.
     */
    String createSuningOrderUrl = mainBaseUrl + "/api/order/cloudMallOrder/CloudMallAction/CreatSuNingOrder";
    String updateCloudOrderCompleteUrl = mainBaseUrl + "/api/order/cloudMallOrder/CloudMallAction/updateOrderComplete";
    /**
     * This login lives on the payment base and is a separate endpoint from loginMemberUrl on the
     * main base.
     */
    String payLoginUrl = payBaseUrl + "/api/member/login";
    String cashDetailListUrl = payBaseUrl + "/member/cash/listdetail";
    /**
     * This entry and validatePayPasswordApiUrl are distinct endpoints, not aliases. One is under
     * "/member/account/" ending "valipaypwd", the other under "/api/member/account/" ending
     * "validatepaypwd".
     */
    String validatePayPasswordUrl = payBaseUrl + "/member/account/valipaypwd";
    String setPayPasswordUrl = payBaseUrl + "/member/account/setpaypwd";
    String modifyPayPasswordUrl = payBaseUrl + "/member/account/modpaypwd";
    String retrievePayPasswordUrl = payBaseUrl + "/member/account/retrievepaypwd";
    String validatePayPasswordApiUrl = payBaseUrl + "/api/member/account/validatepaypwd";
    String listBankUrl = payBaseUrl + "/member/bank/listbank";
    /**
     * This entry and the next one share the "/member/bank/" parent. Their last segments differ in
     * letter case as well as wording, so copy them exactly rather than deriving one from the
     * other.
     */
    String bindBankCardValidateUrl = payBaseUrl + "/member/bank/bindBankcardValiTTS";
    String bindBankCardUrl = payBaseUrl + "/member/bank/bindbankcardTTS";
    String listBoundBankCardUrl = payBaseUrl + "/member/bank/listbindbankcard";
    String unbindBankCardUrl = payBaseUrl + "/member/bank/unbindbankcard";
    String depositUrl = payBaseUrl + "/member/account/deposit";
    String findWithdrawAmountUrl = payBaseUrl + "/member/account/findWithdrawAmountByMember";
    String depositListUrl = payBaseUrl + "/member/account/depositlist";
    String rechargeListUrl = payBaseUrl + "/member/account/rechargelist";
    String sendSmsUrl = payBaseUrl + "/member/account/sendsms";
    String getPayProUrl = payBaseUrl + "/member/bank/getpaypro";
    String findDeliveryRecordsUrl = mainBaseUrl + "/api/mobilePhone/deliveryRecord/logisticsManage/findDeliveryRecords";
    String getLogisticsInfoUrl = mainBaseUrl + "/api/terminal/deliveryRecord/logisticsManage/getLogisticsInfo";
    String applyReturnUrl = mainBaseUrl + "/member/order/returnManage/applyReturn";
    String getReturnResultUrl = mainBaseUrl + "/member/order/returnManage/getResult";
    String updateLocalOrderUrl = mainBaseUrl + "/api/localService/orderManage/localOrder/updateLocalOrder";
    String updateRetailOrderStateUrl = mainBaseUrl + "/api/localEBusiness/retail/orderManager/updateRetailOMState";
    String updateYiShopOrderStateUrl = mainBaseUrl + "/api/order/unified/orderManage/updateYiShopOrOCOOrderState";
    String findAllActivityUrl = mainBaseUrl + "/hapi/member/activityManage/memberActivity/findAllActivity";
    String getIsJoinUrl = mainBaseUrl + "/member/activityManage/memberActivity/getIsJoin";
    String isInputUrl = mainBaseUrl + "/member/activityManage/memberActivity/isInput";
    String memberWinUrl = mainBaseUrl + "/hapi/activity/memberWin";
    String findActivityByIdUrl = mainBaseUrl + "/member/activityManage/memberActivity/findById";
    String whetherWinningUrl = mainBaseUrl + "/api/member/activityManage/memberActivity/whetherWinning";
    String findAllWinRecordUrl = mainBaseUrl + "/member/activityManage/winRecord/findAllRecord";
    /**
     * These settlement and pay entries each name a distinct provider path on the payment base.
     * Because they share no common segment after "/api/", each must be edited on its own.
     */
    String getKuaiqianAuthCodeUrl = payBaseUrl + "/api/settlement/kuaiqian/getAuthCodeApi";
    String kuaiqianPayDataFirstUrl = payBaseUrl + "/api/settlement/kuaiqian/payDataFirstApi";
    String payMemberAccountUrl = payBaseUrl + "/api/settlement/member/payMemberAccount";
    String yeePayOnKeyPayUrl = payBaseUrl + "/member/yeePay/pay/onKeyPay";
    String yeePayApplyUrl = payBaseUrl + "/api/yeePay/hcc/getApplyURL";
    String allinpayQuickPaymentUrl = payBaseUrl + "/api/pay/allinpay/quickPayment";
    /**
     * The path uses "SN" where the field uses "Sn", and its parent segment is spelled
     * "CloudMallOrderSerachApi". That segment must be copied as written; renaming the field alters
     * neither.
     */
    String findBySnClassUrl = mainBaseUrl + "/api/order/cloudMallOrder/CloudMallOrderSerachApi/findBySNClass";
    String findSnProductByPageUrl = mainBaseUrl + "/api/order/cloudMallOrder/CloudMallOrderSerachApi/findSnProductByPage";
    /**
     * The detail, image, inventory and price lookups share "/esbadapter/GEProductMgmt_GCMS/" on
     * gcBaseUrl and differ only in the final method segment.
     */
    String getProductDetailUrl = gcBaseUrl + "/esbadapter/GEProductMgmt_GCMS/getProductDetail";
    String getProductImageUrl = gcBaseUrl + "/esbadapter/GEProductMgmt_GCMS/getProductImage";
    String getProductInventoryUrl = gcBaseUrl + "/esbadapter/GEProductMgmt_GCMS/getProductInventory";
    String getProductSnPriceUrl = gcBaseUrl + "/esbadapter/GEProductMgmt_GCMS/getProductSNPrice";
    String agriculturalMuseumListUrl = mainBaseUrl + "/hapi/product/productManage/agriculturalMuseum/agriculturalMuseumList";
    String agriculturalMuseumIndexUrl = mainBaseUrl + "/hapi/product/productManage/agriculturalMuseum/index";
    String findAppHomePageUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findAppHomePage";
    String findCommodityByPageUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findCommodityByPage";
    String findYiMallHomePageUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findYiMallHomePage";
    String findBestSellersUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findBestSellersCommodity";
    String findAllClassValueUrl = mainBaseUrl + "/hapi/product/productManage/commodityClass/findAllYSQClassValue";
    String findCommodityDetailsUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findCommodityDetails";
    /**
     * Entries ending in ".html" address documents rather than action paths. On the main host they
     * sit under "/clientview/", alongside the share, register and mark pages declared later.
     */
    String commodityDescriptionHtmlUrl = mainBaseUrl + "/clientview/commodityDetail/description.html";
    String findCommodityCommissionUrl = mainBaseUrl + "/hapi/product/productManage/product/findCommodityCommission";
    String findMakerProfitUrl = mainBaseUrl + "/hapi/order/orderManage/findMakerProfit";
    String findCouponListUrl = mainBaseUrl + "/hapi/promotion/couponManage/coupon/findCouponList";
    String getCouponUrl = mainBaseUrl + "/hapi/promotion/couponManage/coupon/getCoupon";
    String findMyCouponUrl = mainBaseUrl + "/hapi/promotion/couponManage/coupon/findMyCoupon";
    /**
     * The path segment reads "findActivitysByCouponId", while the field reads
     * "findActivitiesByCouponIdUrl". The field's spelling has no effect on the request.
     */
    String findActivitiesByCouponIdUrl = mainBaseUrl + "/hapi/member/activityManage/memberActivity/findActivitysByCouponId";
    String queryBigClassTypeUrl = mainBaseUrl + "/hapi/localEBusiness/retail/productClassType/queryRPBigClassType";
    String findAllCouponUrl = mainBaseUrl + "/hapi/promotion/couponManage/coupon/findAllcoupon";
    String findCommoditySpecificationsUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findCommoditySpecifications";
    String calculateFreightUrl = mainBaseUrl + "/hapi/order/orderManage/freightTemplate/calculationOfFreight";
    String countAmountByCouponUrl = mainBaseUrl + "/hapi/promotion/couponManage/coupon/countAmountByCoupon";
    /**
     * The order action entries share "/hapi/order/orderManage/action/". Maker profit and maker
     * order entries drop the "/action" segment.
     */
    String findOrderByStateAndTypeUrl = mainBaseUrl + "/hapi/order/orderManage/action/findOrderBystateAndType";
    String findMakerOrderUrl = mainBaseUrl + "/hapi/order/orderManage/findMakerOrder";
    String findCommodityPriceAndNumberUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findCommodityPriceAndNumber";
    String findAvailableCouponUrl = mainBaseUrl + "/hapi/promotion/couponManage/coupon/findAvailablecoupon";
    String addOrderUrl = mainBaseUrl + "/hapi/order/orderManage/action/addOrder";
    String findOrdersByIdUrl = mainBaseUrl + "/hapi/order/orderManage/action/findOrdersById";
    String getPayCityUrl = payBaseUrl + "/member/bank/getpaycity";
    String wxUnifiedOrderUrl = payBaseUrl + "/api/member/wxPay/unifiedorder";
    String h5UnifiedOrderUrl = payBaseUrl + "/api/H5/unifiedOrder";
    String payInfoHtmlUrl = payBaseUrl + "/weixin/payInfo.html";
    String checkPayH5StateUrl = payBaseUrl + "/api/H5/checkPayH5State";
    String yeePayQueryOrderUrl = payBaseUrl + "/api/member/yeePay/terminal/query/queryOrder";
    String findStagesMessageUrl = payBaseUrl + "/api/hccStagesNumber/findStagesMessage";
    String yeePayAvailableLimitUrl = payBaseUrl + "/api/yeePay/wwb/availableLimit";
    String yeePayWwbApplyUrl = payBaseUrl + "/api/yeePay/wwb/getApplyURL";
    String checkInterestUrl = payBaseUrl + "/member/wwb/interest/checkInterest";
    String wwbToApplyUrl = payBaseUrl + "/api/wwb/toApply";
    String increaseAuthUrl = payBaseUrl + "/api/yeePay/wwb/increaseAuth";
    String increaseLimitUrl = payBaseUrl + "/api/yeePay/wwb/getIncreaseLimitURL";
    String lakalaUrl = payBaseUrl + "/member/lakala/getURL";
    String createTransactionUrl = payBaseUrl + "/api/yeePay/wwb/getCreateTransactionURL";
    /**
     * This entry and the next two share "/api/product/findSalesRankings/CloudMallOrderSerachApi/"
     * and differ only in their last segment.
     */
    String findByOrderNumberUrl = mainBaseUrl + "/api/product/findSalesRankings/CloudMallOrderSerachApi/findByOrderNumber";
    String salesRankingsUrl = mainBaseUrl + "/api/product/findSalesRankings/CloudMallOrderSerachApi/salesRankings";
    String cloudMallHotClassUrl = mainBaseUrl + "/api/product/findSalesRankings/CloudMallOrderSerachApi/cloudMallHotClass";
    String findIsByPhoneUrl = mainBaseUrl + "/api/member/memberManage/member/findIsByPhone";
    String localEBusinessIndexUrl = mainBaseUrl + "/hapi/product/productManage/LocalEBusiness/index";
    String surroundingGoodShopUrl = mainBaseUrl + "/hapi/product/productManage/LocalEBusiness/surroundingGoodShop";
    String findNewLocalEbusinessUrl = mainBaseUrl + "/hapi/product/productManage/LocalEBusiness/findNewLocalEbusiness";
    String shopDetailUrl = mainBaseUrl + "/hapi/product/productManage/LocalEBusiness/shopDetail";
    String lovefreshListUrl = mainBaseUrl + "/hapi/product/productManage/LocalEBusiness/lovefreshList";
    String findSalePromotAppListUrl = mainBaseUrl + "/hapi/promotion/salepromoManage/salepromo/findSalePromotAppList";
    String findThemeByItemUrl = mainBaseUrl + "/hapi/promotion/promotionManage/theme/findByItem";
    /**
     * This is the first entry on zbBaseUrl. Every zbBaseUrl path begins with "/hapi/", but sibling
     * segments differ in case: the client lookups use "localservice", while evaluation, class and
     * service lookups use "localService".
     */
    String addPreferentialPayOrderUrl = zbBaseUrl + "/hapi/serviceOrder/order/preferentialpay/addPreferentialPayOrder";
    String findServiceOrderUrl = zbBaseUrl + "/hapi/serviceOrder/order/localServiceOrder/findServiceOrder";
    String findServiceOrderInfoUrl = zbBaseUrl + "/hapi/serviceOrder/order/localServiceOrder/findOrderInfo";
    String localServiceIndexUrl = zbBaseUrl + "/hapi/localservice/client/index";
    String localServiceNewServerUrl = zbBaseUrl + "/hapi/localservice/client/newserver";
    String localServiceHotUrl = zbBaseUrl + "/hapi/localservice/client/hot";
    String localServiceSeckillUrl = zbBaseUrl + "/hapi/localservice/client/seckill";
    String localServiceSalesUrl = zbBaseUrl + "/hapi/localservice/client/sales";
    /**
     * The capital "S" in "localService" here is unlike the lowercase "localservice" in the index,
     * hot and areas entries. Copy the segment from the neighbour that shares the full parent.
     */
    String findServiceEvaluateInfoUrl = zbBaseUrl + "/hapi/localService/order/orderEvaluate/findServiceEvaluateInfo";
    String addOrderEvaluateUrl = zbBaseUrl + "/hapi/localService/order/orderEvaluate/addOrderEvaluate";
    String findSupplierHomePageUrl = zbBaseUrl + "/hapi/serviceOrder/order/localServiceOrder/findSupplierHomePage";
    String findServiceClassUrl = zbBaseUrl + "/hapi/localService/serviceClass/findServiceClass";
    String findServicesUrl = zbBaseUrl + "/hapi/localService/service/findServices";
    String localServiceAreasUrl = zbBaseUrl + "/hapi/localservice/client/areas";
    String findServiceInfoUrl = zbBaseUrl + "/hapi/localService/service/findServiceInfo";
    String refundServiceOrderUrl = zbBaseUrl + "/hapi/serviceOrder/order/localServiceOrder/refundOrder";
    String findCommodityInstallmentUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findCommodityInstallment";
    String messageListUrl = mainBaseUrl + "/hapi/message/managerment/list";
    String findCustomerInfoUrl = mainBaseUrl + "/api/auth/userManage/user/findCustomerInfo";
    String addReportInfoUrl = mainBaseUrl + "/api/auth/userManage/user/addReportInfo";
    String messageDetailsUrl = mainBaseUrl + "/hapi/message/managerment/details";
    String noReadCountUrl = mainBaseUrl + "/hapi/message/managerment/noreadcount";
    String popMessageUrl = mainBaseUrl + "/hapi/message/managerment/popMessage";
    String getCarInfomationUrl = mainBaseUrl + "/hapi/insurance/carinsurance/getCarInfomationApi";
    String addInsuranceOrderUrl = mainBaseUrl + "/hapi/insurance/insuranceOrder/action/addOrder";
    String findInsuranceOrderListUrl = mainBaseUrl + "/hapi/insurance/insuranceOrder/action/findOrderList";
    /**
     * Three different entries end in "updateOrderState" or close to it: this one under
     * "/order/orderManage/action/", one under "/insurance/insuranceOrder/action/", and
     * updateOrderIsDeleteUrl under "/order/unified/orderManage/". The parent path is what tells
     * them apart.
     */
    String updateOrderStateUrl = mainBaseUrl + "/hapi/order/orderManage/action/updateOrderState";
    String updateOrderIsDeleteUrl = mainBaseUrl + "/hapi/order/unified/orderManage/updateOrderIsDelete";
    String supportDistributionUrl = mainBaseUrl + "/hapi/product/productManage/product/supportDistribution";
    String agriculturalCommodityListUrl = mainBaseUrl + "/hapi/product/productManage/agriculturalMuseum/agriculturalcommoditysList";
    String agriculturalFindByIdUrl = mainBaseUrl + "/hapi/product/productManage/agriculturalMuseum/findById";
    String findRecommListUrl = mainBaseUrl + "/hapi/promotion/recomproductManage/recomproduct/findRecommList";
    String searchCommodityByParticipleUrl = mainBaseUrl + "/hapi/product/productManage/commodity/searchCommodityByParticiple";
    String findAttrAndSfcByClassIdUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findAttrAndSfcByClassId";
    String searchCommodityByClassInfoUrl = mainBaseUrl + "/hapi/product/productManage/commodity/searchCommodityByClassInfo";
    String findLocalEbusinessCommodityUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findLocalEbusinessCommodity";
    String addAdverClickCountUrl = mainBaseUrl + "/hapi/advertiesment/adverManage/adver/addAdverClickCount";
    String shareWeChatHtmlUrl = mainBaseUrl + "/clientview/share/shareWeChat.html";
    String addMerchantsForServicestationUrl = mainBaseUrl + "/hapi/agency/mechanismManage/service/addMerchantsForServicestation";
    String isServicestationUrl = mainBaseUrl + "/hapi/agency/mechanismManage/service/isServicestation";
    String findServiceCenterByAreaUrl = mainBaseUrl + "/api/agency/mechanismManage/service/findServiceCenterbyarea";
    String findAdverBannerAndCenterUrl = mainBaseUrl + "/hapi/advertiesment/adverManage/adver/findAdverBannerAndCenter";
    String findMemberByPhoneUrl = mainBaseUrl + "/api/member/memberManage/member/findMemberByPhone";
    String findOrAddMemberUrl = mainBaseUrl + "/api/member/memberManage/member/findOrAddMember";
    String searchAgencyCommodityUrl = mainBaseUrl + "/hapi/product/productManage/product/searchAgencyCommodity";
    String findAllLabelByAppUrl = mainBaseUrl + "/api/product/productManage/commodityLabel/findAllLabelByApp";
    String supplierStoreHomePageUrl = mainBaseUrl + "/hapi/product/productManage/product/supplierStoreHomePage";
    String findShopSaleListUrl = mainBaseUrl + "/hapi/promotion/salepromoManage/salepromo/findShopSaleList";
    String findShoopRecommendListUrl = mainBaseUrl + "/hapi/promotion/recomproductManage/recomproduct/findShoopRecommendList";
    String memberRegisterHtmlUrl = mainBaseUrl + "/clientview/updatePhone/memberRegister.html";
    /**
     * This is a whole literal on a host other than any base, so moving mainBaseUrl does not move
     * this page.
     */
    String shopDetailHtmlUrl = "http://mobile.example/templates/shop-detail/shop-detail.html";
    /**
     * Service-order creation lives on zbBaseUrl, unlike addOrderUrl and the insurance addOrder
     * entry, which are both on the main host.
     */
    String addServiceOrderUrl = zbBaseUrl + "/hapi/serviceOrder/order/localServiceOrder/addServiceOrder";
    String findInsuranceOrderItemListUrl = mainBaseUrl + "/hapi/insurance/insuranceOrder/action/findOrderItemList";
    String updateInsuranceOrderStateUrl = mainBaseUrl + "/hapi/insurance/insuranceOrder/action/updateOrderState";
    String updateInsuranceOrderPaymentUrl = mainBaseUrl + "/hapi/insurance/insuranceOrder/action/updateOrderPaymentInfo";
    String getInsuranceOrderPaymentUrl = mainBaseUrl + "/hapi/insurance/insuranceOrder/action/getOrderPaymentInfo";
    String findAdvertisementUrl = mainBaseUrl + "/hapi/insurance/advertisement/findAdvertisement";
    String findInstallOrderUrl = mainBaseUrl + "/api/order/orderManage/installation/findInstallOrder";
    String updateInstallSureUrl = mainBaseUrl + "/api/order/orderManage/installation/updateInstallSure";
    String findInstallInfoUrl = mainBaseUrl + "/api/order/orderManage/installation/findInstallInfo";
    String applyMakerUrl = mainBaseUrl + "/api/member/memberManage/member/applyMaker";
    String markHtmlUrl = mainBaseUrl + "/clientview/mark/mark.html";
    String findCustomerServiceBulletinUrl = mainBaseUrl + "/api/auth/userManage/customerService/findCustomerServiceBulletinApp";
    String findAllPreferredClassUrl = mainBaseUrl + "/hapi/preferred/findallclass";
    String findPreferredCommodityUrl = mainBaseUrl + "/hapi/preferred/findpreferredcommodity";
    /**
     * This entry coexists with findCommoditySpecificationsUrl. The two differ only by the trailing
     * "New" in the last segment, so each names its own endpoint.
     */
    String findCommoditySpecificationsNewUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findCommoditySpecificationsNew";
    String findPriceAndQuantityUrl = mainBaseUrl + "/hapi/product/productManage/commodity/findPriceAndQuantity";
    String findAgencyInfoByCommodityUrl = mainBaseUrl + "/hapi/product/productManage/product/findAgencyInfoByCommodity";

    /**
     * This is the only entry built on fileServerBaseUrl, so it inherits that base's scheme and
     * explicit port.
     */
    String fileServerIndexUrl = fileServerBaseUrl + "/index.html";

    /**
     * These game lookups share "/api/facilitate/recharge/" with the recharge block near the top.
     * Where they are declared matters only for the rule that a base must come before its users.
     */
    String findAllGameNamesUrl = mainBaseUrl + "/api/facilitate/recharge/findAllGameNames";
    String findAllAreasUrl = mainBaseUrl + "/api/facilitate/recharge/findAllAreas";
    String findAllServersUrl = mainBaseUrl + "/api/facilitate/recharge/findAllServers";


}
