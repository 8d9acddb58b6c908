/*
 * Data model of one theme. The JSONObject constructor copies the id, name, imageUrl and htmlUrl
 * keys through JsonWrapper.getString, while the no-argument constructor leaves all four fields
 * null.
 */
package com.belvonor.app.theme.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * 主题街的一个主题: its banner image and the relative address of its web page ("htmlUrl"), which the
 * list opens with the theme id added.
 */
public class ModelThemes extends JsonWrapper {

    private String id;
    private String name;
    private String imageUrl;
    private String htmlUrl;

    public ModelThemes() {
        super();
    }

    public ModelThemes(JSONObject object) {
        super(object);
        id = getString("id");
        name = getString("name");
        imageUrl = getString("imageUrl");
        htmlUrl = getString("htmlUrl");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }
}
