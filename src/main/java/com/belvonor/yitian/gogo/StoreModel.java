package com.belvonor.yitian.gogo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store entry parsed from the server's store list. Missing fields keep their defaults: empty
 * strings and 0 for coordinates.
 */
public class StoreModel {

	private String storeId = "";
	private String storeNo = "";
	private String storeName = "";
	private String storeBoss = "";
	private String storeAddress = "";
	private String storePhone = "";
	private double storeLongitude = 0;
	private double storeLatitude = 0;
	/**
	 * The full source JSON, saved as "mall" in storeInfo. Its presence there marks that a store
	 * has been chosen.
	 */
	private String storeJsonString = "";

	public StoreModel(JSONObject object) throws JSONException {

		// The null check covers only the raw copy. The has() calls below still dereference object,
		// so a null argument cannot get through.
		if (object != null) {
			storeJsonString = object.toString();
		}

		// Each field is skipped when the key is absent or its string form is the text "null",
		// which is how JSON null reads through getString. The default value then stays.
		if (object.has("id") && !object.getString("id").equals("null")) {
			setStoreId(object.getString("id"));
		}
		if (object.has("no") && !object.getString("no").equals("null")) {
			setStoreNo(object.getString("no"));
		}
		if (object.has("servicename") && !object.getString("servicename").equals("null")) {
			setStoreName(object.getString("servicename"));
		}
		if (object.has("contacts") && !object.getString("contacts").equals("null")) {
			setStoreBoss(object.getString("contacts"));
		}
		if (object.has("serviceaddress") && !object.getString("serviceaddress").equals("null")) {
			setStoreAddress(object.getString("serviceaddress"));
		}
		if (object.has("contactphone") && !object.getString("contactphone").equals("null")) {
			setStorePhone(object.getString("contactphone"));
		}
		// Coordinates accept numbers or numeric strings through getDouble. A non-numeric value
		// throws JSONException, and the caller treats that as a failed lookup.
		if (object.has("longitude") && !object.getString("longitude").equals("null")) {
			setStoreLongitude(object.getDouble("longitude"));
		}
		if (object.has("latitude") && !object.getString("latitude").equals("null")) {
			setStoreLatitude(object.getDouble("latitude"));
		}

	}

	/**
	 * @param storeAddress
	 *            the storeAddress to set
	 */
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	/**
	 * @param storeBoss
	 *            the storeBoss to set
	 */
	public void setStoreBoss(String storeBoss) {
		this.storeBoss = storeBoss;
	}

	/**
	 * @param storeId
	 *            the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	/**
	 * @param storeLatitude
	 *            the storeLatitude to set
	 */
	public void setStoreLatitude(double storeLatitude) {
		this.storeLatitude = storeLatitude;
	}

	/**
	 * @param storeLongitude
	 *            the storeLongitude to set
	 */
	public void setStoreLongitude(double storeLongitude) {
		this.storeLongitude = storeLongitude;
	}

	/**
	 * @param storeName
	 *            the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * @param storeNo
	 *            the storeNo to set
	 */
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	/**
	 * @param storePhone
	 *            the storePhone to set
	 */
	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	/**
	 * @return the storeAddress
	 */
	public String getStoreAddress() {
		return storeAddress;
	}

	/**
	 * @return the storeBoss
	 */
	public String getStoreBoss() {
		return storeBoss;
	}

	/**
	 * @return the storeId
	 */
	public String getStoreId() {
		return storeId;
	}

	/**
	 * @return the storeLatitude
	 */
	public double getStoreLatitude() {
		return storeLatitude;
	}

	/**
	 * @return the storeLongitude
	 */
	public double getStoreLongitude() {
		return storeLongitude;
	}

	/**
	 * @return the storeName
	 */
	public String getStoreName() {
		return storeName;
	}

	/**
	 * @return the storeNo
	 */
	public String getStoreNo() {
		return storeNo;
	}

	/**
	 * @return the storePhone
	 */
	public String getStorePhone() {
		return storePhone;
	}

	public String getStoreJsonString() {
		return storeJsonString;
	}

}
