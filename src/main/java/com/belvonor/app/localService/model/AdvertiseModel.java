/*
 * Wraps one advertisement JSON object. The JSONObject constructor reads seven keys into fields
 * through the inherited JsonWrapper getters, and the getters return them unchanged. The
 * no-argument constructor leaves every field at its Java default, which is null strings and zero
 * ints, and there are no setters to fill them later.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class AdvertiseModel extends JsonWrapper {

    private String target;
    private int state;
    private String id;
    /**
     * 广告图
     */
    private String image;
    private String adverName;
    /**
     * 广告点击类型
     */
    private int contentType;
    /**
     * 点击跳转地址
     */
    private String path;

    public AdvertiseModel() {
        super();
    }

    /**
     * Each field takes the key of the same name, so renaming a field does not change which key it
     * reads.
     */
    public AdvertiseModel(JSONObject object) {
        super(object);
        target = getString("target");
        state = getInt("state");
        id = getString("id");
        image = getString("image");
        adverName = getString("adverName");
        contentType = getInt("contentType");
        path = getString("path");
    }

    public String getTarget() {
        return target;
    }

    public int getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }


    public String getAdverName() {
        return adverName;
    }

    public int getContentType() {
        return contentType;
    }

    public String getPath() {
        return path;
    }
}
