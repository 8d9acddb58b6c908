/*
 * Maps integer codes to fixed Chinese display labels for delivery type, payment type and order
 * state; each method returns an empty string for any code outside its cases.
 */
package com.belvonor.app.order.data;

public class OrderTool {

	public static String getSendTypeName(int deliveryType) {
		switch (deliveryType) {
			case 1:
				return "门店自提";

			case 2:
				return "商家配送";

			case 3:
				return "第三方物流";
		}
		// Reached for any code but 1, 2 or 3, e.g. 0.
		return "";
	}

	public static String getPaymentName(int type) {
		switch (type) {

			case 1:
				return "现金支付";
			case 2:
				return "快钱支付";
			case 3:
				return "微信支付";
			case 4:
				return "易宝支付";
			case 5:
				return "分期付";
			case 6:
				return "钱袋子";
		}
		return "";
	}

	public static String getOrderStateName(int state) {
		switch (state) {

			case 1:
				return "待付款";
			case 2:
				return "已付款";
			case 3:
				return "已发货";
			case 4:
				return "已收货";
			case 5:
				return "已取消";
		}
		return "";
	}

}
