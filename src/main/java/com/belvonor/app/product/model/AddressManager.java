/*
 * Keeps a store area name, store area id and address that outlive the process, stored together as
 * one JSON text in preferences. The constructor loads that text and the setters change only the
 * in-memory copy. Nothing is written back until save() runs, so changes made without it are lost.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;
import com.belvonor.app.user.address.model.ModelAddress;
import obvara.consumer.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManager extends JsonWrapper {

	private String storeAreaName = "";

	private String storeAreaId = "";

	private ModelAddress address = new ModelAddress();

	public AddressManager() {
		// "{}" is the fallback when nothing has been saved under this key yet.
		String s = PreferenceUtils.getString("AddressManager", "{}");
		try {
			// If the stored text is not valid JSON this throws before any field is assigned, so
			// every field keeps its initial default.
			jsonObject = new JSONObject(s);
			storeAreaName = getString("storeAreaName");
			storeAreaId = getString("storeAreaId");
			address = new ModelAddress(getJSONObject("address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ModelAddress getAddress() {
		return address;
	}

	public String getStoreAreaId() {
		return storeAreaId;
	}

	public String getStoreAreaName() {
		return storeAreaName;
	}

	public void setAddress(ModelAddress address) {
		this.address = address;
	}

	public void setStoreAreaId(String storeAreaId) {
		this.storeAreaId = storeAreaId;
	}

	public void setStoreAreaName(String storeAreaName) {
		this.storeAreaName = storeAreaName;
	}

	public void save() {
		JSONObject object = new JSONObject();
		try {
			object.put("storeAreaName", storeAreaName);
			object.put("storeAreaId", storeAreaId);
			object.put("address", address.getJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Written under the same key the constructor reads, so a later new AddressManager gets
		// these values back.
		PreferenceUtils.putString2("AddressManager", object.toString());
	}

}
