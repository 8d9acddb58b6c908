/*
 * Read-only model for one timed flash-sale promotion class on the home page, copying its name, id
 * and two image addresses out of a JSON object with the JsonParser base's getString. Without JSON,
 * all four stay empty strings.
 */
package obvara.consumer.main.ui.model;

import com.belvonor.app.tool.JsonParser;

import org.json.JSONObject;

/**
 * 首页整点秒杀
 */
public class ModelSaleTime extends JsonParser {

    private String promotionclassName = "";
    private String promotionclassId = "";
    /**
     * Field, getter and JSON key are all spelled prmotionclassTerImg without the second "o";
     * changing the key alone would stop this image being read.
     */
    private String prmotionclassTerImg = "";
    private String promotionclassMobImg = "";

    public ModelSaleTime() {
    }

    public ModelSaleTime(JSONObject jsonObject) {

        super(jsonObject);

        promotionclassName = getString("promotionclassName");
        promotionclassId = getString("promotionclassId");
        prmotionclassTerImg = getString("prmotionclassTerImg");
        promotionclassMobImg = getString("promotionclassMobImg");
    }

    public String getPrmotionclassTerImg() {
        return prmotionclassTerImg;
    }

    public String getPromotionclassId() {
        return promotionclassId;
    }

    public String getPromotionclassMobImg() {
        return promotionclassMobImg;
    }

    public String getPromotionclassName() {
        return promotionclassName;
    }
}
