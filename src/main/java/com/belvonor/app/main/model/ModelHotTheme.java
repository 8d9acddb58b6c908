/*
 * Holds one hot-theme entry. The JSON constructor reads eleven keys through JsonWrapper's getters:
 * ten strings and the integer keyType. Each key has a matching field, and a getter returns it
 * unchanged; theme fields and product-class fields sit side by side in the same record.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * 热门专题模型
 *
 *
 */
public class ModelHotTheme extends JsonWrapper {

    private String imgUrl = "";
    private String id = "";
    private String productClassImg = "";
    private int keyType = 0;
    private String module = "";
    private String themeId = "";
    private String themeUrl = "";
    private String productClassName = "";
    private String themeName = "";
    private String place = "";
    private String productClassId = "";

    /**
     * With no arguments, every String field keeps its "" initializer and keyType stays 0, because
     * nothing is read from JSON.
     */
    public ModelHotTheme() {
        super();
    }

    /**
     * Keys are matched by exact spelling. The "" and 0 initializers run first and are then
     * overwritten by whatever getString and getInt return, so they act as a fallback for a missing
     * key only if JsonWrapper itself returns those values.
     */
    public ModelHotTheme(JSONObject jsonObject) {
        super(jsonObject);
        imgUrl = getString("imgUrl");
        id = getString("id");
        productClassImg = getString("productClassImg");
        keyType = getInt("keyType");
        module = getString("module");
        themeId = getString("themeId");
        themeUrl = getString("themeUrl");
        productClassName = getString("productClassName");
        themeName = getString("themeName");
        place = getString("place");
        productClassId = getString("productClassId");
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getId() {
        return id;
    }

    public int getKeyType() {
        return keyType;
    }

    public String getModule() {
        return module;
    }

    public String getPlace() {
        return place;
    }

    public String getProductClassId() {
        return productClassId;
    }

    public String getProductClassImg() {
        return productClassImg;
    }

    public String getProductClassName() {
        return productClassName;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

}
