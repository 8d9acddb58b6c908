/*
 * Read-only model for one local product on the home page, copying price, image address, name, id
 * and number out of a JSON object through the JsonParser base's getDouble and getString. Built
 * with the no-argument constructor, the strings stay empty and the price stays 0.
 */
package obvara.consumer.main.ui.model;

import com.belvonor.app.tool.JsonParser;

import org.json.JSONObject;

/**
 *
 * 首页当地土货
 */
public class ModelLocalProduct extends JsonParser {

    //当地商品价格
    private double localProductPrice = 0;
    //当地产品图片地址
    private String localProductImg = "";
    //当地商品名称
    private String localProductName = "";
    //当地商品ID
    private String localProductId = "";
    //当地商品编号
    private String localProductNo = "";

    public ModelLocalProduct() {
    }

    public ModelLocalProduct(JSONObject jsonObject) {

        super(jsonObject);

        // Price is read as a double; all other fields are plain strings, and the JSON keys match
        // the field names one for one.
        localProductPrice = getDouble("localProductPrice");
        localProductImg = getString("localProductImg");
        localProductName = getString("localProductName");
        localProductId = getString("localProductId");
        localProductNo = getString("localProductNo");
    }

    public String getLocalProductId() {
        return localProductId;
    }

    public String getLocalProductImg() {
        return localProductImg;
    }

    public String getLocalProductName() {
        return localProductName;
    }

    public String getLocalProductNo() {
        return localProductNo;
    }

    public double getLocalProductPrice() {
        return localProductPrice;
    }
}
