/*
 * Holds three values (spid, spName, spNumber) and persists them together as one JSON string under
 * the preference key "userStore". newInstance rebuilds an instance from that stored string, while
 * init overwrites the fields from a given object and immediately writes them back through save,
 * the only place the key is written.
 */
package obvara.consumer.user.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.PreferenceUtils;

public class UserStore extends JsonWrapper {

    /**
     * These initializers run after super(jsonObject) returns, so the inherited getters see the
     * object handed to the constructor.
     */
    private int spid = getInt("spid");
    private String spName = getString("spName");
    private String spNumber = getString("spNumber");

    public static UserStore newInstance() {
        synchronized (UserStore.class) {
            if (PreferenceUtils.contains("userStore")) {
                try {
                    JSONObject jsonObject = new JSONObject(PreferenceUtils
                            .getString("userStore", "{}"));
                    return new UserStore(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return new UserStore(null);
    }

    private UserStore(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void init(JSONObject jsonObject) throws JSONException {
        // getInt and getString throw when a key is missing; fields assigned before the failure
        // keep their new values and save is skipped.
        spid = jsonObject.getInt("spid");
        spName = jsonObject.getString("spName");
        spNumber = jsonObject.getString("spNumber");
        save();
    }

    public int getSpid() {
        return spid;
    }

    public String getSpName() {
        return spName;
    }

    public String getSpNumber() {
        return spNumber;
    }

    private void save() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("spid", spid);
            jsonObject.put("spName", spName);
            jsonObject.put("spNumber", spNumber);
            PreferenceUtils.putString("userStore", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
