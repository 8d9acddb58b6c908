/*
 * Holds one classification record read from a JSON object, copying ten string properties into
 * fields at construction and exposing them through plain getters and setters. Only the JSON
 * constructor fills the fields; the no-argument constructor leaves every one null until a setter
 * is called. Setters change only the Java field, never the JSON object handed to the superclass.
 */
package com.belvonor.app.nongtechan.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelClassifyNTG extends JsonWrapper {

    private String classCategory;
    private String id;
    private String ctId;
    private String sortDate;
    private String showYN;
    private String name;
    private String img;
    private String classType;

    public ModelClassifyNTG() {
        super();

    }

    /**
     * Each field is read under the key that matches its own name, including the two underscore
     * keys. Values are copied once here, so later edits to the JSON object are not seen by the
     * getters.
     */
    public ModelClassifyNTG(JSONObject jsonObject) {
        super(jsonObject);
        classCategory = getString("classCategory");
        id = getString("id");
        ctId = getString("ctId");
        sortDate = getString("sortDate");
        showYN = getString("showYN");
        name = getString("name");
        img = getString("img");
        classType = getString("classType");
        classType_id=getString("classType_id");
        classValue_id = getString("classValue_id");
    }
    /**
     * These two fields are declared below the constructor but are still assigned by it. They have
     * no initializers, so their place in the class does not change the values the constructor
     * stores.
     */
    private String classType_id;
    private String classValue_id;

    public String getClassCategory() {
        return classCategory;
    }

    public void setClassCategory(String classCategory) {
        this.classCategory = classCategory;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCtId() {
        return ctId;
    }

    public void setCtId(String ctId) {
        this.ctId = ctId;
    }

    public String getSortDate() {
        return sortDate;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public String getShowYN() {
        return showYN;
    }

    public void setShowYN(String showYN) {
        this.showYN = showYN;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getClassType_id() {
        return classType_id;
    }

    public void setClassType_id(String classType_id) {
        this.classType_id = classType_id;
    }

    public String getClassValue_id() {
        return classValue_id;
    }

    public void setClassValue_id(String classValue_id) {
        this.classValue_id = classValue_id;
    }
}
