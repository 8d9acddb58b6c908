/*
 * Holds one region level, either parsed from JSON or built from its three values. It copies id,
 * name and type into fields at construction, so later reads never go back to the JSON.
 */
package obvara.consumer.store.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * One level of a store's region (province, city, district ...): id, name and the level as type,
 * the keys the area pickers write and read back. pyCode is the pinyin initials used to index the
 * picker lists; it is set by the picker, not read from the JSON.
 */
public class ModelStoreArea extends JsonWrapper {

    private String id;
    private String name;
    private int type;
    /**
     * Starts as "" under every constructor until setPyCode replaces it.
     */
    private String pyCode = "";

    public ModelStoreArea() {
        // The empty area: blank id and name, type 0. This path wraps no JSON object.
        this("", "", 0);
    }

    public ModelStoreArea(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        name = getString("name");
        type = getInt("type");
    }

    public ModelStoreArea(String id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getPyCode() {
        return pyCode;
    }

    public void setPyCode(String pyCode) {
        this.pyCode = pyCode;
    }
}
