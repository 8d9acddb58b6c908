/*
 * Wraps one JSON region row and reads its plain fields from the JSON on every call. The nested
 * areaType is the exception: it is wrapped once in the constructor and handed back as the same
 * object each time.
 */
package obvara.consumer.store.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * An entry of the region list (findArea): id, valuename, brevitycode (pinyin initials) and its
 * level in areaType.id.
 */
public class ModelArea extends JsonWrapper {

    private AreaType areaType;

    public ModelArea(JSONObject jsonObject) {
        super(jsonObject);
        // Built eagerly, so getAreaType always returns this one wrapper instead of a new one per
        // call.
        areaType = new AreaType(getJSONObject("areaType"));
    }

    public String getId() {
        return getString("id");
    }

    public String getValuename() {
        return getString("valuename");
    }

    public String getBrevitycode() {
        return getString("brevitycode");
    }

    public AreaType getAreaType() {
        return areaType;
    }

    public static class AreaType extends JsonWrapper {

        public AreaType(JSONObject jsonObject) {
            super(jsonObject);
        }

        public int getId() {
            // The region's level as a number, read from the nested object.
            return getInt("id");
        }
    }
}
