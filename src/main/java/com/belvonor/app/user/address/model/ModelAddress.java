/*
 * Holds one member address as fields mirrored into the wrapped JSON of JsonWrapper. The JSON
 * constructor fills the fields from the keys. Each setter updates the field and the JSON together,
 * so both views agree after any edit. toJsonObject instead builds a fresh object from the fields
 * alone.
 */
package com.belvonor.app.user.address.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery address of the member (findAddressAll rows): keys "id", "personName", "phone",
 * "areaId", "areaAddress" (the region's name), "detailedAddress" and "isDefault". A new instance
 * is an empty address whose getters return "". The setters also write into the wrapped JSON, so
 * getJsonObject(), which the screens pass on as text, always holds the current values.
 */
public class ModelAddress extends JsonWrapper {

    private String id;
    private String personName;
    private String phone;
    private String areaId;
    private String areaAddress;
    private String detailedAddress;
    private boolean isDefault;

    /**
     * Every text field starts as "" and isDefault as false, so a form can read the getters before
     * anything is set.
     */
    public ModelAddress() {
        super();
        id = "";
        personName = "";
        phone = "";
        areaId = "";
        areaAddress = "";
        detailedAddress = "";
    }

    public ModelAddress(JSONObject object) {
        super(object);
        // id has no setter, so it keeps whatever the JSON held when the object was built.
        id = getString("id");
        personName = getString("personName");
        phone = getString("phone");
        areaId = getString("areaId");
        areaAddress = getString("areaAddress");
        detailedAddress = getString("detailedAddress");
        // The flag may come as a boolean or as 1/0.
        String flag = getString("isDefault");
        // Worked cases: "TRUE" or "true" gives true, "1" gives true, and "0", "false" or "" give
        // false. isDefault has no setter, so this is its only source.
        isDefault = "true".equalsIgnoreCase(flag) || "1".equals(flag);
    }

    public String getId() {
        return id;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
        put("personName", personName);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        put("phone", phone);
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
        put("areaId", areaId);
    }

    public String getAreaAddress() {
        return areaAddress;
    }

    public void setAreaAddress(String areaAddress) {
        this.areaAddress = areaAddress;
        put("areaAddress", areaAddress);
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
        put("detailedAddress", detailedAddress);
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * A copy of the address as JSON with the same keys the constructor reads.
     */
    public JSONObject toJsonObject() {
        // Built from the fields, not from the wrapped jsonObject. isDefault is written as a JSON
        // boolean, which the constructor's "true" test reads back as true.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("personName", personName);
            object.put("phone", phone);
            object.put("areaId", areaId);
            object.put("areaAddress", areaAddress);
            object.put("detailedAddress", detailedAddress);
            object.put("isDefault", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void put(String key, String value) {
        // A JsonWrapper created with no object may have none yet, so the first setter call creates
        // it before writing the key.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
