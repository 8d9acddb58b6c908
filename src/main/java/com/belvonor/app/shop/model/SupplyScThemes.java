package com.belvonor.app.shop.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A theme hall of a supplier's page: its banner image and the path of its web page, which the
 * screen opens with "?id=" and the store id appended.
 */
public class SupplyScThemes extends JsonWrapper {

    private String id;
    private String themeName;
    private String img;
    private String url;

    public SupplyScThemes() {
        super();
    }

    public SupplyScThemes(JSONObject object) {
        super(object);
        id = getString("id");
        themeName = getString("themeName");
        img = getString("img");
        url = getString("url");
    }

    public String getId() {
        return id;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
