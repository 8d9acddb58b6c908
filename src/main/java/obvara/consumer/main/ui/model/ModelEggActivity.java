/*
 * Read-only model for one home-page member activity entry, copying its name, id, image and store
 * id out of a JSON object with the JsonParser base's getString; the no-argument constructor leaves
 * all four as empty strings.
 */
package obvara.consumer.main.ui.model;

import com.belvonor.app.tool.JsonParser;

import org.json.JSONObject;

/**
 * 首页鸡蛋活动（区分地区）
 */
public class ModelEggActivity extends JsonParser {

    //活动名称
    private String memberactivityName = "";
    //活动ID
    private String memberActivityId = "";
    //图片
    private String memberActivityImg = "";
    //店铺ID
    private String storeId = "";

    public ModelEggActivity() {
    }

    public ModelEggActivity(JSONObject jsonObject) {

        super(jsonObject);

        // The key is read exactly as memberactivityName, with a lowercase "a", matching the field
        // and getter spelling, so renaming it would stop the value being picked up.
        memberactivityName = getString("memberactivityName");
        memberActivityId = getString("memberActivityId");
        memberActivityImg = getString("memberActivityImg");
        storeId = getString("storeId");

    }

    public String getMemberActivityId() {
        return memberActivityId;
    }

    public String getMemberActivityImg() {
        return memberActivityImg;
    }

    public String getMemberactivityName() {
        return memberactivityName;
    }

    public String getStoreId() {
        return storeId;
    }
}
