/*
 * Reads a picked store's id, name and address straight from its JSON row on each call.
 * Store.updateStore saves that same row as the current store.
 */
package obvara.consumer.store.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A store (service centre) of the store list of an area, as the user picks it.
 */
public class ModelStoreSelected extends JsonWrapper {

    public ModelStoreSelected(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getId() {
        return getString("id");
    }

    public String getServicename() {
        return getString("servicename");
    }

    public String getServiceaddress() {
        return getString("serviceaddress");
    }
}
