/*
 * Wraps one theme entry from JSON, copying six keys into read-only fields in the JSONObject
 * constructor; the no-argument constructor leaves them at their defaults.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class LocalServiceThemeModel extends JsonWrapper {

    /**
     * contentType is read from "themeType" and imageUrl from "imgUrl"; the other four fields use
     * keys that match their names.
     */
    public LocalServiceThemeModel(JSONObject object) {
        super(object);
        themeId = getString("themeId");
        state = getInt("state");
        contentType = getInt("themeType");
        imageUrl = getString("imgUrl");
        themeUrl = getString("themeUrl");
        themeName = getString("themeName");

    }

    public String getThemeName() {
        return themeName;
    }

    private String themeName;
    public String getThemeUrl() {
        return themeUrl;
    }

    private String themeUrl;


    public String getThemeId() {
        return themeId;
    }

    private String themeId;
    private String imageUrl;
    private int state;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getState() {
        return state;
    }

    public int getContentType() {
        return contentType;
    }

    private int contentType;
    public LocalServiceThemeModel() {
        super();
    }


}
