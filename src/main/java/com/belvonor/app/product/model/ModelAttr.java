/*
 * Holds one attribute entry (an id, an attribute name id and a value) read from a JSON object;
 * ModelFilterAttr builds a list of these from its "vlist" array.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelAttr extends JsonWrapper {

	private String id;
	// 属性ID
	private String attNameId;
	// 属性值
	private String attValue;

	/**
	 * Leaves all three fields null.
	 */
	public ModelAttr() {
		super();
	}

	public ModelAttr(JSONObject jsonObject) {
		super(jsonObject);
		this.id = getString("id");
		this.attNameId = getString("attNameId");
		this.attValue = getString("attValue");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttNameId() {
		return attNameId;
	}

	public void setAttNameId(String attNameId) {
		this.attNameId = attNameId;
	}

	public String getAttValue() {
		return attValue;
	}

	public void setAttValue(String attValue) {
		this.attValue = attValue;
	}

}
