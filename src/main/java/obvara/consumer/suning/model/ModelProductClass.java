/*
 * Adds no fields or behaviour. The class list builds one per row and reads it through the parent's
 * getters.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.suning.model.ModelHotClass;

import org.json.JSONObject;

/**
 * A cloud mall product class (findBySNClass rows): the same row as ModelHotClass ("id", "name")
 * under the name the class list uses.
 */
public class ModelProductClass extends ModelHotClass {

    public ModelProductClass(JSONObject jsonObject) {
        super(jsonObject);
    }
}
