/*
 * Turns one product class object and everything nested under it into a tree. The constructor reads
 * the id and name, then builds a ModelClass for each object in "subClasses" with the same
 * constructor, so the tree is as deep as the JSON.
 */
package obvara.consumer.home.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product class of findAllYSQClassValue: "id", "name" and, for a middle class, its own classes
 * under "subClasses" (never null, empty when the key is missing).
 */
public class ModelClass extends JsonWrapper {

    private String id;
    private String name;
    /**
     * The list is created with the object, so getSubClasses never returns null even for a leaf
     * class.
     */
    private List<ModelClass> subClasses = new ArrayList<>();

    public ModelClass(JSONObject object) {
        super(object);
        id = getString("id");
        name = getString("name");
        JSONArray array = getJSONArray("subClasses");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject child = array.optJSONObject(i);
                // Array entries that are not JSON objects are skipped rather than stored as null.
                if (child != null) {
                    subClasses.add(new ModelClass(child));
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list this object holds, not a copy, so a caller that changes it changes the
     * model.
     */
    public List<ModelClass> getSubClasses() {
        return subClasses;
    }
}
