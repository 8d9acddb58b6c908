/*
 * Wraps one product entry from JSON. It combines its class (classId, className), the commodity it
 * refers to (commodityId, number, name), a supplier, a preferred image, a sort value and an add
 * date. The constructor reads all ten keys through JsonWrapper's typed getters, and the getters
 * return the stored copies.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * 产品Model
 *
 *
 */

public class ModelProduct extends JsonWrapper {

    /**
     * id, classId and commodityId are ints here, while several other models in this package keep
     * their ids as Strings. Comparing ids across those models therefore needs a conversion first.
     */
    private int id = 0;
    private int classId = 0;
    private String className = "";
    private int commodityId = 0;
    private String commodityNumber = "";
    private String commodityName = "";
    private String supplier = "";
    private String preferredImage = "";
    private int sort = 0;
    private long addDate = 0;

    public ModelProduct(JSONObject jsonObject) {
        super(jsonObject);
        id = getInt("id");
        classId = getInt("classId");
        className = getString("className");
        commodityId = getInt("commodityId");
        commodityNumber = getString("commodityNumber");
        commodityName = getString("commodityName");
        supplier = getString("supplier");
        preferredImage = getString("preferredImage");
        sort = getInt("sort");
        addDate = getLong("addDate");
    }

    public int getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public String getCommodityNumber() {
        return commodityNumber;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getPreferredImage() {
        return preferredImage;
    }

    public int getSort() {
        return sort;
    }

    public long getAddDate() {
        return addDate;
    }
}
