/*
 * Represents one product read from JSON: seller and dealer details, name, state, type, images and
 * a default SKU. The constructor first reads the flat fields and the "commodityImg" array. It then
 * copies the SKU-related top-level keys into a new JSON object and hands it to ModelAttrSku with
 * the first image URL. The no-arg constructor keeps the field defaults and a blank SKU.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSpu extends JsonWrapper {

	/**
	 * 商品类型 一商城
	 */
	public static final int SPU_TYPE_YI_MALL = 1;

	/**
	 * 商品类型 专区
	 */
	public static final int SPU_TYPE_YI_CIRCLE = 2;

	/**
	 * 商品类型 特馆
	 */
	public static final int SPU_TYPE_SPECIAL = 3;

	/**
	 * 商品类型 掌上云商
	 */
	public static final int SPU_TYPE_CLOUD = 4;

	// 销售方账号
	private String agencyNo = "";
	// 经销商ID
	private String agencyId = "";
	// 经销商地址
	private String agencyAddress = "";
	// 经销商名称
	private String agencyName = "";
	// 经销商LOGO
	private String agencyImg = "";
	// 经销商电话
	private String agencyPhone = "";
	// 联系方式
	private String phone = "";
	// 特殊公告
	private String agencyNotice = "";
	// 商品类型
	private int commodityType = 0;
	// 商品状态
	private int commodityState = 0;
	// 商品名
	private String commodityName = "";
	// 副标题
	private String subtitle = "";
	// 商品货号
	private String commodityNumber = "";
	// 类目
	private String classId = "";
	/**
	 * SPUID
	 */
	private String spuId = "";

	/**
	 * 环信账号
	 */
	private String HXAccount;

	/**
	 * Starts as an empty SKU so getSku returns an object even for the no-arg constructor; the JSON
	 * constructor replaces it.
	 */
	private ModelAttrSku sku = new ModelAttrSku();

	// 产品图片
	private List<ModelProductImage> productImages = new ArrayList<>();

	/**
	 * Has no initializer, so it stays false until set; HXAccount likewise stays null in the no-arg
	 * constructor.
	 */
	private boolean isRemove;

	public ModelSpu() {
		super();
	}

	public ModelSpu(JSONObject jsonObject) {
		super(jsonObject);
		this.agencyNo = getString("agencyNo");// 销售方账号
		this.agencyId = getString("agencyId");// 经销商id
		this.agencyAddress = getString("agencyAddress");// 经销商地址
		this.agencyName = getString("agencyName");// 经销商名称
		this.agencyImg = getString("agencyImg");// 经销商Logo
		this.agencyPhone = getString("agencyPhone");// 经销商电话
		this.phone = getString("phone");// 联系方式
		this.agencyNotice = getString("agencyNotice");// 特殊公告
		this.commodityType = getInt("commodityType");// 商品类型
		this.commodityState = getInt("commodityState");// 商品状态
		this.commodityName = getString("commodityName");// 商品名
		this.subtitle = getString("subtitle");// 副标题
		this.commodityNumber = getString("commodityNumber");// 商品货号
		this.classId = getString("classId");
		this.spuId = getString("spuId");
		this.HXAccount = getString("HXAccount");
		this.isRemove = getBoolean("isRemove");

		// 商品图片
		JSONArray images = getJSONArray("commodityImg");
		// Array order is kept, so index 0 is the image whose URL becomes the SKU fallback below.
		for (int i = 0; i < images.length(); i++) {
			ModelProductImage image = new ModelProductImage(images.optJSONObject(i));
			productImages.add(image);
		}

		// 组装默认SKU
		JSONObject skuDsonObject = new JSONObject();
		// Keys are renamed where the two formats differ: "images" becomes "image" and
		// "commodityNum" becomes "quantity"; the others keep their names.
		try {
			skuDsonObject.put("skuId", getString("skuId"));
			skuDsonObject.put("valueIds", getString("valueIds"));
			skuDsonObject.put("valueNames", getString("valueNames"));
			// Price, quantity, promotion and time values are copied as strings; ModelAttrSku then
			// reads them with its numeric getters and turns the millisecond times into seconds.
			skuDsonObject.put("price", getString("price"));
			skuDsonObject.put("image", getString("images"));// 取images赋值给image
			skuDsonObject.put("quantity", getString("commodityNum"));
			skuDsonObject.put("promotionType", getString("promotionType"));// 促销类型
			skuDsonObject.put("promotionNum", getString("promotionNum"));// 秒杀总数
			skuDsonObject.put("startTime", getString("startTime"));// 开始时间
			skuDsonObject.put("endTime", getString("endTime"));// 结束时间
			skuDsonObject.put("proprice", getString("proprice"));
			// Only this value is copied as a boolean; in ModelAttrSku a true value makes
			// promotionNum equal to the quantity.
			skuDsonObject.put("isThemeSale", getBoolean("isThemeSale"));// 是否是大型促销
		} catch (JSONException e) {
			// After a failed put the later keys are missing, yet the SKU is still built from the
			// partial object.
			e.printStackTrace();
		}
		// Stays empty when there are no images, so a SKU without its own image then gets an empty
		// fallback.
		String firstImageUrl = "";

		if (!productImages.isEmpty()) {
			ModelProductImage image = productImages.get(0);
			firstImageUrl = image.getUrl();
		}

		sku = new ModelAttrSku(skuDsonObject, firstImageUrl);

	}

	public String getAgencyAddress() {
		return agencyAddress;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public String getAgencyImg() {
		return agencyImg;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public String getAgencyNo() {
		return agencyNo;
	}

	public String getAgencyPhone() {
		return agencyPhone;
	}

	public String getPhone() {
		return phone;
	}

	public String getAgencyNotice() {
		return agencyNotice;
	}

	public String getClassId() {
		return classId;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getCommodityNumber() {
		return commodityNumber;
	}

	public int getCommodityType() {
		return commodityType;
	}

	public String getHXAccount() {
		return HXAccount;
	}

	public int getCommodityState() {
		return commodityState;
	}

	public List<ModelProductImage> getProductImages() {
		return productImages;
	}

	public ModelAttrSku getSku() {
		return sku;
	}

	/**
	 * Replaces the SKU built by the constructor; no other field is updated with it.
	 */
	public void setSku(ModelAttrSku sku) {
		this.sku = sku;
	}

	public String getSpuId() {
		return spuId;
	}

	public boolean isRemove() {
		return isRemove;
	}

	public void setRemove(boolean remove) {
		isRemove = remove;
	}
}
