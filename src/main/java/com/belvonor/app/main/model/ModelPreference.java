/*
 * Wraps one preference category from JSON: an integer id, a class name, an integer sort value and
 * an addDate read as a long. All are set in the constructor and exposed read-only.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelPreference extends JsonWrapper {
    private int id = 0;
    private String className = "";
    private int sort = 0;
    private long addDate = 0;

    public ModelPreference(JSONObject jsonObject) {
        super(jsonObject);
        id = getInt("id");
        className = getString("className");
        sort = getInt("sort");
        addDate = getLong("addDate");
    }

    public int getId() {
        return id;
    }

    public long getAddDate() {
        return addDate;
    }

    public String getClassName() {
        return className;
    }

    public int getSort() {
        return sort;
    }
}
