/*
 * Reads an area's id and name as strings from its JSON object; the no-argument constructor leaves
 * both null until the setters fill them.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * An area of the store's district used to filter services (keys "id" and "name"). The screens
 * also build a "全部" entry by hand through the setters.
 */
public class ServiceAreaModel extends JsonWrapper {

    /**
     * Null on an instance built without JSON until setId is called, so a hand-made entry must set
     * it explicitly.
     */
    private String id;
    private String name;

    public ServiceAreaModel() {
        super();
    }

    public ServiceAreaModel(JSONObject object) {
        super(object);
        id = getString("id");
        name = getString("name");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
