/*
 * Wraps one supplier JSON object. Five scalar keys go into fields, and the "services" and "pays"
 * arrays are turned, element by element, into TuanModel and FullCountModel lists. Both lists start
 * empty and the constructor only appends, so a missing, "null", "undefined" or non-array value
 * leaves the matching list empty. The setters can replace any field or list afterwards, and the
 * getters return the live lists.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierServiceModel extends JsonWrapper {

    /**
     * Initialized here so the getters return an empty list rather than null when nothing was
     * parsed or the no-argument constructor was used.
     */
    private List<TuanModel> dataList = new ArrayList<>();
    private List<FullCountModel> fullCountModelList = new ArrayList<>();
    private String area;
    private String supplierName;
    private String supplierImg;
    private double supplierScore;
    private String supplier;

    public SupplierServiceModel() {
        super();
    }

    /**
     * A JSONException escapes if an array element is not a JSON object, because getJSONObject is
     * called on each one.
     */
    public SupplierServiceModel(JSONObject object) throws JSONException {
        super(object);
        area = getString("area");
        supplierName = getString("supplierName");
        supplierImg = getString("supplierImg");
        supplierScore = getDouble("supplierScore");
        supplier = getString("supplier");
        if(object.has("services")){
            // The value is skipped when its string form equals "null" or "undefined" in any letter
            // case, for example "NULL".
            if (!getString("services").equalsIgnoreCase("null")&&!getString("services").equalsIgnoreCase("undefined")) {
                // optJSONArray returns null if "services" is not an array, which is then treated
                // as an empty list.
                JSONArray data = object.optJSONArray("services");
                // Example: "services":[{...},{...}] gives length 2 and two TuanModel entries,
                // added in array order.
                for (int i = 0, length = data == null ? 0 : data.length(); i < length; i++) {
                    dataList.add(new TuanModel(data.getJSONObject(i)));
                }
            }
        }
        if(object.has("pays")){
            // This guard tests the "pays" value itself, independent of the services value.
            if (!getString("pays").equalsIgnoreCase("null")&&!getString("pays").equalsIgnoreCase("undefined")) {
                JSONArray pays = object.optJSONArray("pays");
                // The pays != null test in the loop condition does the same job as the length
                // guard above: a non-array value gives zero iterations.
                for (int i = 0; pays != null && i < pays.length(); i++) {
                    JSONObject title = pays.getJSONObject(i);
                    fullCountModelList.add(new FullCountModel(title));
                }
            }
        }
    }

    public List<TuanModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<TuanModel> dataList) {
        this.dataList = dataList;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSupplierName()
    {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierImg() {
        return supplierImg;
    }

    public void setSupplierImg(String supplierImg) {
        this.supplierImg = supplierImg;
    }

    public double getSupplierScore() {
        return supplierScore;
    }

    public void setSupplierScore(double supplierScore) {
        this.supplierScore = supplierScore;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public List<FullCountModel> getFullCountModelList() {
        return fullCountModelList;
    }

    public void setFullCountModelList(List<FullCountModel> fullCountModelList) {
        this.fullCountModelList = fullCountModelList;
    }
}
