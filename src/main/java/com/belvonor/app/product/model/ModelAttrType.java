/*
 * Groups the selectable values of one attribute, parsed from a "value" JSON array. Each value is
 * kept twice: in a map keyed by its string id for lookup, and in a list that preserves the JSON
 * order. The first value becomes the default selection.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelAttrType extends JsonWrapper {

	// 属性ID
	private String id = "";
	// 属性名称
	private String name = "";
	// 属性值集合
	private HashMap<String, ModelAttrValue> attrValues;

	// 属性值集合
	private List<ModelAttrValue> attrValueList;

	// 默认选中的属性
	private String selectedId = "";

	public ModelAttrType() {
		super();
		attrValues = new HashMap<String, ModelAttrValue>();
		attrValueList = new ArrayList<ModelAttrValue>();
	}

	public ModelAttrType(JSONObject jsonObject) {
		super(jsonObject);

		attrValues = new HashMap<String, ModelAttrValue>();
		attrValueList = new ArrayList<ModelAttrValue>();
		this.id = getString("id");
		this.name = getString("name");

		JSONArray values = getJSONArray("value");
		for (int i = 0; i < values.length(); i++) {
			ModelAttrValue value = new ModelAttrValue(values.optJSONObject(i));
			if (i == 0) {
				// Only the first element sets selectedId; with an empty array it stays "".
				this.selectedId = value.getId();
			}
			// A repeated id replaces the earlier map entry while the list keeps both, so the two
			// collections can differ in size.
			attrValues.put(value.getId(), value);
			attrValueList.add(value);
		}

	}

	public HashMap<String, ModelAttrValue> getAttrValues() {
		return attrValues;
	}

	public List<ModelAttrValue> getAttrValueList() {
		return attrValueList;
	}

	public String getId() {
		return id;
	}

	public String getName() {

		return name;
	}

	public String getSelectedId() {
		return selectedId;
	}

	/**
	 * No check is made that the id exists in attrValues.
	 */
	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

}
