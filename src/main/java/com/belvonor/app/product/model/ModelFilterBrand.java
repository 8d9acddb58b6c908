/*
 * Holds one brand entry for filtering, copied from the JSON object given to the constructor: id,
 * name, short code, sort field, logo image and category id set.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelFilterBrand extends JsonWrapper {

	// 品牌ID
	private String id;
	// 品牌名称
	private String brandName;
	// 品牌简码
	private String brevityCode;
	// 排序字段
	private String sortDate;
	// logo图片
	private String logImg;
	// 产品分类ID集合
	private String classValueSet;

	/**
	 * Leaves every field null, since the fields have no initial values.
	 */
	public ModelFilterBrand() {
		super();
	}

	public ModelFilterBrand(JSONObject jsonObject) {
		super(jsonObject);
		this.id = getString("id");
		// The name comes from the JSON key "name", not "brandName", so renaming the field or
		// getter does not change what is read.
		this.brandName = getString("name");
		this.brevityCode = getString("brevityCode");
		this.sortDate = getString("sortDate");
		this.logImg = getString("logImg");
		// Kept as the single string delivered; nothing here splits it into ids.
		this.classValueSet = getString("classValueSet");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrevityCode() {
		return brevityCode;
	}

	public void setBrevityCode(String brevityCode) {
		this.brevityCode = brevityCode;
	}

	public String getSortDate() {
		return sortDate;
	}

	public void setSortDate(String sortDate) {
		this.sortDate = sortDate;
	}

	public String getLogImg() {
		return logImg;
	}

	public void setLogImg(String logImg) {
		this.logImg = logImg;
	}

	public String getClassValueSet() {
		return classValueSet;
	}

	public void setClassValueSet(String classValueSet) {
		this.classValueSet = classValueSet;
	}

}
