/*
 * Describes one specification or parameter group of a product with its values, parsed from JSON;
 * the "vlist" array becomes a list of ModelSFC. The no-arg constructor sets empty strings, false
 * and an empty list, so every field is non-null for instances built that way.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelFilterSFC extends JsonWrapper {

	private String id;
	// 产品ID
	private String cmdtId;
	// 规格或参数名称
	private String specificationsName;
	// 排序
	private String sortDate;
	// 判定参数是否带有图片
	private boolean isImage;

	// 规格或参数名称集合
	private List<ModelSFC> vlist;

	public ModelFilterSFC() {
		super();
		this.vlist = new ArrayList<ModelSFC>();
		this.id = "";
		this.cmdtId = "";
		this.specificationsName = "";
		this.sortDate = "";
		this.isImage = false;
	}

	/**
	 * Throws JSONException as soon as a vlist element is not a JSON object, since getJSONObject is
	 * used rather than an optional lookup.
	 */
	public ModelFilterSFC(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = getString("id");
		this.cmdtId = getString("cmdtId");
		this.specificationsName = getString("specificationsName");
		this.sortDate = getString("sortDate");
		this.isImage = getBoolean("isImage");
		JSONArray vlistArr = getJSONArray("vlist");

		/**
		 * 对象数组
		 */
		int s = vlistArr.length();
		// The list is created before the loop, so an empty vlist array yields an empty list, not
		// null.
		this.vlist = new ArrayList<ModelSFC>();
		for (int m = 0; m < s; m++) {
			this.vlist.add(new ModelSFC(vlistArr.getJSONObject(m)));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCmdtId() {
		return cmdtId;
	}

	public void setCmdtId(String cmdtId) {
		this.cmdtId = cmdtId;
	}

	public String getSpecificationsName() {
		return specificationsName;
	}

	public void setSpecificationsName(String specificationsName) {
		this.specificationsName = specificationsName;
	}

	public String getSortDate() {
		return sortDate;
	}

	public void setSortDate(String sortDate) {
		this.sortDate = sortDate;
	}

	public boolean getIsImage() {
		return isImage;
	}

	public void setIsImage(boolean isImage) {
		this.isImage = isImage;
	}

	/**
	 * Returns the live list; setVlist swaps the reference without copying.
	 */
	public List<ModelSFC> getVlist() {
		return vlist;
	}

	public void setVlist(List<ModelSFC> vlist) {
		this.vlist = vlist;
	}

}
