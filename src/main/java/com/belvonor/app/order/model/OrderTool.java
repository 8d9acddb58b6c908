/*
 * Turns numeric or string codes from order data into Chinese display labels. Every method is
 * static and depends only on its arguments. A code a method does not list maps to "", except
 * getMakerOrderName and getPaymentName, which use fixed fallback labels.
 */
package com.belvonor.app.order.model;

public class OrderTool {

    /**
     * Lists codes 1 to 5 and 7: awaiting payment, paid, shipped, received, cancelled and refunded.
     * Code 6 is not listed, so 6 returns "" like any other unlisted code.
     */
    public static String getOrderStateName(int orderState) {
        String stateName;
        switch (orderState) {
            case 1:
                stateName = "待付款";
                break;
            case 2:
                stateName = "已付款";
                break;
            case 3:
                stateName = "已发货";
                break;
            case 4:
                stateName = "已收货";
                break;
            case 5:
                stateName = "已取消";
                break;
            case 7:
                stateName = "已退款";
                break;
            default:
                stateName = "";
                break;
        }
        return stateName;
    }


    /**
     * Only 4 counts as completed; every other value, including 0 and negatives, returns the
     * not-completed label.
     */
    public static String getMakerOrderName(int state) {
        return state == 4 ? "已完成" : "未完成";
    }


    /**
     * Covers the seven stages from 1 (quoting, please wait) to 7 (completed), including 2 for
     * failed underwriting; any other code gives "".
     */
    public static String getCarOrderStateName(int orderState) {
        String stateName;
        switch (orderState) {
            case 1:
                stateName = "报价中,请稍后";
                break;
            case 2:
                stateName = "核保失败";
                break;
            case 3:
                stateName = "报价成功";
                break;
            case 4:
                stateName = "待付款";
                break;
            case 5:
                stateName = "待发货";
                break;
            case 6:
                stateName = "待收货";
                break;
            case 7:
                stateName = "已完成";
                break;
            default:
                stateName = "";
                break;
        }
        return stateName;
    }

    /**
     * Matches the one-argument form except for code 3, which shows the premium instead of "quote
     * succeeded". For example, price "1200" gives "保费：￥1200", and a null price gives "保费：￥null"
     * through string concatenation.
     */
    public static String getCarOrderStateName(int orderState, String price) {
        String stateName;
        switch (orderState) {
            case 1:
                stateName = "报价中,请稍后";
                break;
            case 2:
                stateName = "核保失败";
                break;
            case 3:
                stateName = "保费：￥" + price;
                break;
            case 4:
                stateName = "待付款";
                break;
            case 5:
                stateName = "待发货";
                break;
            case 6:
                stateName = "待收货";
                break;
            case 7:
                stateName = "已完成";
                break;
            default:
                stateName = "";
                break;
        }
        return stateName;
    }

    /**
     * The status check comes first: paymentStatusId 1 returns the unpaid label whatever paymentId
     * is. For example, (1, 3) gives "未支付", while (2, 3) and (2, 11) both give the same label. An
     * unlisted paymentId such as 8 gives "未知".
     */
    public static String getPaymentName(int paymentStatusId, int paymentId) {
        String name;
        if (paymentStatusId == 1) {
            name = "未支付";
        } else {
            switch (paymentId) {
                case 1:
                    name = "现金支付";
                    break;
                case 2:
                    name = "快钱支付";
                    break;
                case 3:
                    name = "微信支付";
                    break;
                case 4:
                    name = "易宝支付";
                    break;
                case 5:
                    name = "分期付";
                    break;
                case 6:
                    name = "钱袋子";
                    break;
                case 7:
                    name = "捷信想花";
                    break;
                case 11:
                    name = "微信支付";
                    break;
                default:
                    name = "未知";
                    break;
            }
        }
        return name;
    }

    /**
     * 1 is store pickup, 2 is merchant delivery and 3 is third-party logistics; any other code
     * gives "".
     */
    public static String getSendTypeName(int sendType) {
        String stateName;
        switch (sendType) {
            case 1:
                stateName = "门店自提";
                break;
            case 2:
                stateName = "商家配送";
                break;
            case 3:
                stateName = "第三方物流";
                break;
            default:
                stateName = "";
                break;
        }
        return stateName;
    }


    /**
     * The String overload maps "1" to logistics delivery rather than the int form's store pickup.
     * Matching is exact, so "01" or " 1" gives "". sendType must be non-null, because equals is
     * called on it.
     */
    public static String getSendTypeName(String sendType) {
        String stateName;
        if (sendType.equals("1")) {
            stateName = "物流配送";
        } else if (sendType.equals("2")) {
            stateName = "商家配送";
        } else {
            stateName = "";
        }
        return stateName;
    }
}
