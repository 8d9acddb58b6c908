/*
 * Keeps one process-wide current store backed by the preferences. getStore tries the cached
 * instance first, then the saved JSON, then a store built from the member's binding. updateStore
 * writes the new row, raises the selection flag and replaces the cache. The cache is filled only
 * once a saved entry exists, so until then every call rebuilds from the member binding and picks
 * up a later login.
 */
package obvara.consumer.store.model;

import android.text.TextUtils;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.user.model.UserStore;
import obvara.consumer.util.PreferenceUtils;

/**
 * The store (station) the app shops at: the one the user picked last, saved under CACHE_KEY_STORE
 * so that it survives a restart. Until the user picks one, it is the store the logged-in member is
 * bound to (UserStore), or an empty store. getStore() never returns null and its getters never
 * return null.
 */
public class Store extends JsonWrapper {

    public static final String CACHE_KEY_STORE = "CACHE_KEY_STORE";
    /**
     * Set when the user picks a store; MainActivity reads and clears it to go back to the home tab.
     */
    public static final String KEY_STATION_SELECT = "STATION_SELECT";

    /**
     * The cached current store; it is set only after something was saved under CACHE_KEY_STORE.
     */
    private static Store store;

    private Store(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static Store getStore() {
        Store current = store;
        if (current == null) {
            current = load();
            if (current.hasSelection()) {
                store = current;
            }
        }
        return current;
    }

    private static Store load() {
        String json = PreferenceUtils.getString(CACHE_KEY_STORE, "");
        // A saved row that does not parse falls through to the member binding instead of failing.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Store(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fromUserStore();
    }

    /**
     * The member's bound store in the same form; empty when nobody is logged in.
     */
    private static Store fromUserStore() {
        JSONObject object = new JSONObject();
        UserStore userStore = UserStore.newInstance();
        // An spid of 0 or less means no binding. The object then stays empty, so every key read
        // returns the empty value.
        if (userStore.getSpid() > 0) {
            try {
                object.put("id", String.valueOf(userStore.getSpid()));
                object.put("servicename", userStore.getSpName());
                object.put("no", userStore.getSpNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new Store(object);
    }

    private boolean hasSelection() {
        // Checks that the key is present, not what it holds. A saved row that fails to parse still
        // counts, so the store built from the member binding gets cached.
        return PreferenceUtils.contains(CACHE_KEY_STORE);
    }

    /**
     * Makes the picked store the current one and saves it.
     */
    public void updateStore(ModelStoreSelected selected) {
        // A row without a JSON object is saved as "{}", which gives an empty store rather than
        // null.
        JSONObject object = selected.getJsonObject() != null ? selected.getJsonObject() : new JSONObject();
        PreferenceUtils.putString2(CACHE_KEY_STORE, object.toString());
        PreferenceUtils.putBoolean2(KEY_STATION_SELECT, true);
        // Replaces the shared cache right away, so the next getStore returns this row without
        // reading the preferences again.
        store = new Store(object);
    }

    public String getStoreId() {
        return getString("id");
    }

    public String getStoreName() {
        return getString("servicename");
    }

    public String getStoreNumber() {
        return getString("no");
    }

    /**
     * The province the store lies in.
     */
    public String getStoreArea() {
        return getString("province");
    }
}
