/*
 * Reads the picture's path once in the constructor and returns that copy on each call. The rest of
 * the row stays in the wrapped JSON.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * One picture of a cloud mall product (getProductImage result[0].urls rows): its URL as "path".
 */
public class ModelProductImage extends JsonWrapper {

    private String path;

    public ModelProductImage(JSONObject jsonObject) {
        super(jsonObject);
        path = getString("path");
    }

    public String getPath() {
        return path;
    }
}
