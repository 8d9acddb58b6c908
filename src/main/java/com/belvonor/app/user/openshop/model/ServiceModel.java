/*
 * Holds the id, name and address of a service centre or shop. It accepts either of two key
 * spellings per field, so area results and user-built entries parse the same way. Values that are
 * absent or null become "", and so does every field when the JSON itself is null.
 */
package com.belvonor.app.user.openshop.model;

import org.json.JSONObject;

/**
 * A service centre or shop of the open-shop form: its id, name and address. Read from the service centres of an
 * area (findServiceCenterbyarea: id, servicename, serviceaddress) or built by ServiceListFragment from the shops
 * the user entered (id, name, address).
 */
public class ServiceModel {

    private String serviceId = "";
    private String serviceName = "";
    private String serviceAddress = "";

    public ServiceModel() {
    }

    public ServiceModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            serviceId = text(jsonObject, "id", "id");
            serviceName = text(jsonObject, "servicename", "name");
            serviceAddress = text(jsonObject, "serviceaddress", "address");
        }
    }

    /** The first of the two keys that holds a value other than JSON null, else "". */
    private static String text(JSONObject jsonObject, String key, String other) {
        // For id both keys are the same, so the same key is simply checked twice. Example:
        // {"servicename": null, "name": "A"} skips the null and gives "A".
        for (String name : new String[]{key, other}) {
            if (jsonObject.has(name) && !jsonObject.isNull(name)) {
                // optString turns a number into text, so an id of 12 becomes "12".
                return jsonObject.optString(name);
            }
        }
        return "";
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }
}
