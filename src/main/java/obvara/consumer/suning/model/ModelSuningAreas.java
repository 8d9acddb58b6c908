/*
 * Holds the four chosen delivery levels and the consignee fields in memory, read from the wrapped
 * JSON once at construction. load builds an instance from the saved text. Setters change only
 * fields; save rebuilds a JSON object from them, replaces the wrapped object and writes it to the
 * preferences. Changes not followed by save are lost on restart, and the wrapped JSON matches the
 * fields only after a save.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.PreferenceUtils;

/**
 * The cloud mall's delivery settings: the chosen province, city, district and town, and the
 * consignee (name, phone, street address). One shared instance lives in SuningManager; the
 * screens change it and call save(), which keeps it in the preferences. No getter returns null:
 * a level never chosen is an empty area, a missing consignee field is "".
 */
public class ModelSuningAreas extends JsonWrapper {

    static final String PREFERENCE_KEY = "suningAreas";

    private ModelSuningArea province;
    private ModelSuningArea city;
    private ModelSuningArea district;
    private ModelSuningArea town;
    private String consumerName;
    private String consumerPhone;
    private String consumerAddress;

    /**
     * Package-private: instances come from load, and SuningManager keeps the single shared one.
     */
    ModelSuningAreas(JSONObject jsonObject) {
        super(jsonObject);
        // Each level is restored through ModelSuningArea's saved-form constructor, so its type
        // comes back with it.
        province = new ModelSuningArea(getJSONObject("province"));
        city = new ModelSuningArea(getJSONObject("city"));
        district = new ModelSuningArea(getJSONObject("district"));
        town = new ModelSuningArea(getJSONObject("town"));
        consumerName = getString("consumerName");
        consumerPhone = getString("consumerPhone");
        consumerAddress = getString("consumerAddress");
    }

    /**
     * Reads the saved settings, or empty ones when nothing was saved or the text does not parse.
     */
    static ModelSuningAreas load() {
        JSONObject object;
        try {
            // An empty preference yields "{}", which parses to an object with no keys. Only saved
            // text that fails to parse reaches the catch.
            object = new JSONObject(PreferenceUtils.getString(PREFERENCE_KEY, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return new ModelSuningAreas(object);
    }

    public void save() {
        JSONObject object = new JSONObject();
        try {
            object.put("province", province.toJsonObject());
            object.put("city", city.toJsonObject());
            object.put("district", district.toJsonObject());
            object.put("town", town.toJsonObject());
            object.put("consumerName", consumerName);
            object.put("consumerPhone", consumerPhone);
            object.put("consumerAddress", consumerAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replacing the wrapped object keeps getJsonObject in step with the fields just written.
        jsonObject = object;
        // Writes the whole settings object each time, so one save covers every level and consignee
        // field changed since the last one.
        PreferenceUtils.putString2(PREFERENCE_KEY, object.toString());
    }

    public ModelSuningArea getProvince() {
        return province;
    }

    public void setProvince(ModelSuningArea province) {
        // Null becomes a fresh empty area. That way save can call toJsonObject on every level
        // without a null check; the other area setters do the same.
        this.province = orEmpty(province);
    }

    public ModelSuningArea getCity() {
        return city;
    }

    public void setCity(ModelSuningArea city) {
        this.city = orEmpty(city);
    }

    public ModelSuningArea getDistrict() {
        return district;
    }

    public void setDistrict(ModelSuningArea district) {
        this.district = orEmpty(district);
    }

    public ModelSuningArea getTown() {
        return town;
    }

    public void setTown(ModelSuningArea town) {
        this.town = orEmpty(town);
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        // Null is stored as "" so the getter stays non-null; the phone and address setters do the
        // same.
        this.consumerName = consumerName == null ? "" : consumerName;
    }

    public String getConsumerPhone() {
        return consumerPhone;
    }

    public void setConsumerPhone(String consumerPhone) {
        this.consumerPhone = consumerPhone == null ? "" : consumerPhone;
    }

    public String getConsumerAddress() {
        return consumerAddress;
    }

    public void setConsumerAddress(String consumerAddress) {
        this.consumerAddress = consumerAddress == null ? "" : consumerAddress;
    }

    private static ModelSuningArea orEmpty(ModelSuningArea area) {
        return area == null ? new ModelSuningArea() : area;
    }
}
