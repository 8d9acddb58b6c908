/*
 * Holds one region's code, name and level in fields. toJsonObject writes them back as JSON;
 * ModelSuningAreas uses it to save each chosen level. The package-private JSON constructor
 * restores such a saved level, level included.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A region of the cloud mall's (Suning) delivery area tree: its Suning "code", its "name" and its
 * level as "type" (0 country, 1 province, 2 city, 3 district, 4 town). The area lists of the
 * Suning gateway carry code and name; the level is the list it came from. A new instance is "not
 * chosen": empty code and name.
 */
public class ModelSuningArea extends JsonWrapper {

    private String code = "";
    private String name = "";
    private int type;

    public ModelSuningArea() {
        super();
    }

    /**
     * The root of the tree (level 0).
     */
    public ModelSuningArea(String code, String name) {
        super();
        this.code = code;
        this.name = name;
    }

    public ModelSuningArea(JSONObject jsonObject, int type) {
        super(jsonObject);
        code = getString("code");
        name = getString("name");
        this.type = type;
    }

    /**
     * Restores an area written by toJsonObject(), level included.
     */
    ModelSuningArea(JSONObject jsonObject) {
        // Reuses the list-row constructor for code and name, then replaces the level with the
        // saved type, because a saved row carries it.
        this(jsonObject, 0);
        type = getInt("type");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("name", name);
            // The level is written out so the restoring constructor can read it back. Without it,
            // a restored area would lose its level.
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
