/*
 * One specification or parameter value with its own id, the id of its specification and a display
 * name, read from JSON; ModelFilterSFC collects these from its "vlist" array.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelSFC extends JsonWrapper {

	// 规格或参数id
	private String id;
	// 产品规格ID
	private String sfcId;
	// 所属产品属性规格名
	private String valueName;

	/**
	 * Leaves all fields null.
	 */
	public ModelSFC() {
		super();
	}

	public ModelSFC(JSONObject jsonObject) {
		super(jsonObject);
		this.id = getString("id");
		this.sfcId = getString("sfcId");
		this.valueName = getString("valueName");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSfcId() {
		return sfcId;
	}

	public void setSfcId(String sfcId) {
		this.sfcId = sfcId;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

}
