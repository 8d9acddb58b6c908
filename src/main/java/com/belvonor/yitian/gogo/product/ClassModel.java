/*
 * Holds one category's id, name and image address, read from a JSON object; each field stays an
 * empty string when its key is missing or its text is "null".
 */
package com.belvonor.yitian.gogo.product;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassModel {

    private String classId = "";
    private String className = "";
    private String classImage = "";

    /**
     * Each key is checked with has() first, so an absent key is not an error. If getString throws
     * partway through, the fields already set are kept and the rest keep their empty defaults.
     */
    public ClassModel(JSONObject jsonObject) {
        try {
            if (jsonObject.has("id") && !jsonObject.getString("id").equals("null")) {
                setClassId(jsonObject.getString("id"));
            }
            if (jsonObject.has("name") && !jsonObject.getString("name").equals("null")) {
                setClassName(jsonObject.getString("name"));
            }
            if (jsonObject.has("img") && !jsonObject.getString("img").equals("null")) {
                setClassImage(jsonObject.getString("img"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getClassId() {
        return classId;
    }

    public String getClassImage() {
        return classImage;
    }

    public String getClassName() {
        return className;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassImage(String classImage) {
        this.classImage = classImage;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
