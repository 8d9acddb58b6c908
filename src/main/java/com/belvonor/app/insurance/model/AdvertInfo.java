/*
 * Holds an advert's image and link address, either read from a JSON object through the JsonWrapper
 * helpers or filled by hand through the setters after the empty constructor.
 */
package com.belvonor.app.insurance.model;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class AdvertInfo extends JsonWrapper {

    private String advertUrl;
    private String advertImg;

    public AdvertInfo() {
    }


    public AdvertInfo(JSONObject jsonObject) {
        super(jsonObject);

        // The JSON keys are adverImg and adverUrl, spelled differently from the fields, so these
        // key strings must keep the server's spelling or both fields stay unread.
        this.advertImg = getString("adverImg");
        this.advertUrl = getString("adverUrl");

    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }

    public String getAdvertImg() {
        return advertImg;
    }

    public void setAdvertImg(String advertImg) {
        this.advertImg = advertImg;
    }

}
