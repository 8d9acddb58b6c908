/*
 * Describes one filterable attribute and its candidate values, parsed from JSON; the "vlist" array
 * becomes a list of ModelAttr objects. The no-arg constructor gives empty strings, false flags and
 * an empty list, so callers can read every field without null checks.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelFilterAttr extends JsonWrapper {

	private String id;
	private String cmdtId;
	private String attributeName;
	private String attributeType;
	private boolean isSearch;
	private boolean isNull;
	private List<ModelAttr> vlist;

	public ModelFilterAttr() {
		super();
		this.id = "";
		this.cmdtId = "";
		this.attributeName = "";
		this.attributeType = "";
		this.isSearch = false;
		this.isNull = false;
		this.vlist = new ArrayList<ModelAttr>();
	}

	/**
	 * Throws JSONException as soon as a vlist entry is not a JSON object, because
	 * JSONArray.getJSONObject does not skip such entries; no instance is returned then.
	 */
	public ModelFilterAttr(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = getString("id");
		this.cmdtId = getString("cmdtId");
		this.attributeName = getString("attributeName");
		this.attributeType = getString("attributeType");
		this.isSearch = getBoolean("isSearch");
		this.isNull = getBoolean("isNull");
		this.vlist = new ArrayList<ModelAttr>();
		JSONArray vlistArr = getJSONArray("vlist");

		/**
		 * 对象数组
		 */
		int s = vlistArr.length();
		for (int m = 0; m < s; m++) {
			this.vlist.add(new ModelAttr(vlistArr.getJSONObject(m)));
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

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setIsNull(boolean isNull) {
		this.isNull = isNull;
	}

	/**
	 * Returns the live list, so adding to it changes this object.
	 */
	public List<ModelAttr> getVlist() {
		return vlist;
	}

	/**
	 * Replaces the list reference; the passed list is not copied.
	 */
	public void setVlist(List<ModelAttr> vlist) {
		this.vlist = vlist;
	}

}
