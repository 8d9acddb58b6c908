/*
 * One selectable attribute value with a numeric id, a name and an image, read from JSON; enable is
 * never read from JSON and starts true.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelAttrValue extends JsonWrapper {

	private int id = -1;
	private String name = "";
	private String img = "";
	private boolean enable = true;

	public ModelAttrValue() {
		super();
	}

	public ModelAttrValue(JSONObject jsonObject) {
		super(jsonObject);
		this.id = getInt("id");
		this.name = getString("name");
		this.img = getString("img");
	}

	public int getIntId() {
		return id;
	}

	/**
	 * String form of id: 7 gives "7" and an unset id gives "-1"; ModelAttrType uses this as its
	 * map key.
	 */
	public String getId() {
		return id + "";
	}

	public String getImg() {
		return img;
	}

	public String getName() {

		return name;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
