/*
 * Read-only model for one fresh-produce product on the home page, copying name, image, number, id
 * and price out of a JSON object through the JsonParser base's getString and getDouble. Built
 * without JSON, the strings stay empty and the price stays 0.
 */
package obvara.consumer.main.ui.model;

import com.belvonor.app.tool.JsonParser;

import org.json.JSONObject;

/**
 *
 * 首页生鲜区
 */
public class ModelFresh extends JsonParser {

    //商品名称
    private String axxName = "";
    //图片
    private String axxImg = "";
    //商品编号
    private String axxNo = "";
    //商品ID
    private String axxId = "";
    //商品价格
    private double axxPrice = 0;

    public ModelFresh() {
    }

    public ModelFresh(JSONObject jsonObject) {

        super(jsonObject);

        axxName = getString("axxName");
        axxImg = getString("axxImg");
        axxNo = getString("axxNo");
        axxId = getString("axxId");
        // The price is the only numeric field and is read with getDouble, so it stays a double.
        axxPrice = getDouble("axxPrice");
    }

    public String getAxxId() {
        return axxId;
    }

    public String getAxxImg() {
        return axxImg;
    }

    public String getAxxName() {
        return axxName;
    }

    public String getAxxNo() {
        return axxNo;
    }

    public double getAxxPrice() {
        return axxPrice;
    }
}
