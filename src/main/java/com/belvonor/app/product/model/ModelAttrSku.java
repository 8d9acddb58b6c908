/*
 * Describes one purchasable SKU, read from JSON: its value combination, price, stock, image and
 * promotion data. The two-argument constructor fills a missing image from a URL the caller
 * supplies. It also converts the start and end times from milliseconds to seconds. For theme sales
 * it makes the promotion count equal to the stock.
 */
package com.belvonor.app.product.model;

import android.text.TextUtils;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelAttrSku extends JsonWrapper {

	/**
	 * 库存数量
	 */
	private int quantity = 0;
	private int startTime = 0;
	private int endTime = 0;
	/**
	 * 组合的名字 eg:红色 / X
	 */
	private String valueNames = "";
	/**
	 * 组合的id eg:1(红色),2(X) -> 1:2
	 */
	private String valueIds = "";
	/**
	 * SKU的价格
	 */
	private double price = 0;

	/**
	 * SKUID
	 */
	private String skuId = "";
	/**
	 * 与之对应的图片URL
	 */
	private String image = "";

	/**
	 * 特馆促销
	 */
	private boolean isThemeSale = false;
	private double proprice = 0.0;
	private int promotionNum = 0;
	private int promotionType = 0;

	/**
	 * Named promotion type values; nothing in this class compares promotionType against them.
	 */
	public static final int PROMOTION_TYPE_NORMAL = 0;
	public static final int PROMOTION_TYPE_KILL = 1;
	public static final int PROMOTION_TYPE_SPECIAL = 2;

	public ModelAttrSku() {
		super();
	}

	public ModelAttrSku(JSONObject jsonObject) {
		this(jsonObject, "");
	}

	/**
	 * url is used only when the JSON has no usable image.
	 */
	public ModelAttrSku(JSONObject jsonObject, String url) {
		super(jsonObject);

		this.valueNames = getString("valueNames");
		this.valueIds = getString("valueIds");
		this.price = getDouble("price");
		this.skuId = getString("skuId");
		this.image = getString("image");
		// 没有图片时使用传入的默认图片
		if (TextUtils.isEmpty(image) || image.equals("undefined")) {
			try {
				// The fallback is written into the caller's JSON object itself and then read back,
				// so that object's "image" changes too; the text "undefined" counts as no image.
				jsonObject.put("image", url);
				this.image = getString("image");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.quantity = getInt("quantity");
		this.promotionType = getInt("promotionType");

		this.isThemeSale = getBoolean("isThemeSale");
		this.proprice = getDouble("proprice");
		this.promotionNum = getInt("promotionNum");

		// 毫秒转为秒
		long startTimeLong = getLong("startTime");
		long endTimeLong = getLong("endTime");
		// Integer division drops the remainder, e.g. 90500 ms becomes 90 s; the cast to int wraps
		// for second counts above Integer.MAX_VALUE.
		this.startTime = (int) (startTimeLong / 1000);
		this.endTime = (int) (endTimeLong / 1000);

		if (this.isThemeSale) {
			// Relies on quantity having been read above; for theme sales the promotionNum read
			// from JSON is discarded.
			promotionNum = this.quantity;
		}
	}

	public double getPrice() {
		return this.price;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSkuId() {
		return this.skuId;
	}

	public String getImage() {
		return this.image;
	}

	public String getValueNames() {

		return this.valueNames;
	}

	public String getSelection(int num) {

		// Example: valueNames "红色 / X" with num 2 gives "红色 / X / 数量:2"; with empty valueNames the
		// result is just "数量:2".
		String selection = this.valueNames + " / " + "数量:" + num;
		if (TextUtils.isEmpty(this.valueNames)) {
			selection = "数量:" + num;
		}

		return selection;
	}

	public String getValueIds() {

		return this.valueIds;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getPromotionNum() {
		return promotionNum;
	}

	public int getPromotionType() {
		return promotionType;
	}

	public boolean isThemeSale() {
		return isThemeSale;
	}

	public double getProprice() {
		return proprice;
	}

	public int getStartTime() {
		return startTime;
	}
}
