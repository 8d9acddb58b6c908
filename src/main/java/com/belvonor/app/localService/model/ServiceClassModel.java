/*
 * Builds a class tree recursively from JSON: each constructor call reads its own id, name and
 * image, then turns every object element of its "subClasses" array into a child through the same
 * constructor, to any depth the reply has.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A local-service class (keys "id", "name", "img"). A class of the full tree carries its children
 * under "subClasses"; the list is never null, and the screens pad it with blank entries.
 */
public class ServiceClassModel extends JsonWrapper {

    private int id;
    private String name;
    private String img;
    /**
     * Created at declaration, so even a hand-built instance has an empty, modifiable list;
     * getSubClasses hands out this same list, so a caller's additions change the model itself.
     */
    private List<ServiceClassModel> subClasses = new ArrayList<>();

    public ServiceClassModel() {
        super();
    }

    public ServiceClassModel(JSONObject object) {
        super(object);
        id = getInt("id");
        name = getString("name");
        img = getString("img");
        JSONArray array = getJSONArray("subClasses");
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject child = array.optJSONObject(i);
            // Elements that are not JSON objects are skipped, so the child list can be shorter
            // than the array.
            if (child != null) {
                subClasses.add(new ServiceClassModel(child));
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public List<ServiceClassModel> getSubClasses() {
        return subClasses;
    }
}
