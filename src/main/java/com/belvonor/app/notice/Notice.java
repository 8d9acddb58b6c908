/*
 * Holds one notice parsed from a JSON object through JsonWrapper's typed getters, exposing its
 * title, content, id, start time and read flag.
 */
package com.belvonor.app.notice;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class Notice extends JsonWrapper {

    private String title;

    private String content;

    private String id;

    private long startTime;

    private boolean readed;

    /**
     * Leaves every field at its default: null strings, zero time and unread.
     */
    public Notice() {

    }

    public Notice(JSONObject object) {
        super(object);
        title = getString("informationTitle");
        content = getString("informContent");
        id = getString("id");
        startTime = getLong("putStartTime");
        // Any nonzero "readed" value counts as read; for example 2 is read and 0 is unread.
        readed = getInt("readed") != 0;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isReaded() {
        return readed;
    }
}
