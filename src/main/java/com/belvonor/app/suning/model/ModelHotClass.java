/*
 * Holds one hot-category entry read from a JSON object: its id, a count string and a name, plus a
 * drawable resource chosen in code. The no-argument constructor keeps the default name and
 * placeholder image, and imgResId is never read from JSON, only set through setImgResId.
 */
package com.belvonor.app.suning.model;

import com.belvonor.app.tool.JsonWrapper;
import com.belvonor.yitian.gogo.R;

import org.json.JSONObject;

public class ModelHotClass extends JsonWrapper {

    private String id = "";
    private String nums = "";
    private String name = "更多";
    private int imgResId = R.drawable.loading_default;

    public ModelHotClass() {

    }

    public ModelHotClass(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        nums = getString("nums");
        name = getString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNums() {
        return nums;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }
}
