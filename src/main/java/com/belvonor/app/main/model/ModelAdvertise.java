/*
 * Holds one advertisement record read from a JSON object. The single constructor hands the object
 * to JsonWrapper, then copies fifteen keys by name into typed fields through the inherited getInt,
 * getLong and getString readers. The getters only return those copies, and nothing is written
 * back, so the fields reflect the JSON as it was at construction.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * 广告Model
 *
 */

public class ModelAdvertise extends JsonWrapper {
    /**
     * The -1 values here and on contentType and adverPosition never survive construction. Java
     * runs field initializers right after super(jsonObject) and before the constructor body, and
     * the only constructor then assigns every field.
     */
    private int state = -1;
    private int contentType = -1;
    private long endTime = 0l;
    private String url = "";
    private String keyWord = "";
    private int adverPosition = -1;
    private String adverUrl = "";
    private String id = "";
    private long onTime = 0l;
    private String adverType = "";
    private String name = "";
    private String adverName = "";
    private long addTime = 0;
    private int clientType = 0;
    /**
     * Unlike the other String fields this has no initializer, so its value is exactly what
     * getString returns for the "image" key.
     */
    private String image;

    public ModelAdvertise(JSONObject jsonObject) {
        super(jsonObject);
        state = getInt("state");
        contentType = getInt("contentType");
        endTime = getLong("endTime");
        url = getString("url");
        image = getString("image");
        keyWord = getString("keyWord");
        adverPosition = getInt("adverPosition");
        adverUrl = getString("adverUrl");
        id = getString("id");
        onTime = getLong("onTime");
        adverType = getString("adverType");
        name = getString("name");
        adverName = getString("adverName");
        addTime = getLong("addTime");
        clientType = getInt("clientType");
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAdverName() {
        return adverName;
    }

    public int getAdverPosition() {
        return adverPosition;
    }

    public String getAdverType() {
        return adverType;
    }

    public String getAdverUrl() {
        return adverUrl;
    }

    public int getClientType() {
        return clientType;
    }

    public int getContentType() {
        return contentType;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getName() {
        return name;
    }

    public long getOnTime() {
        return onTime;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
