/*
 * Builds one search result from a JSON object: three text fields (image, name, id) and four
 * prices. Each field keeps its default, an empty string or 0, when its key is absent or holds
 * null, and the fields are read only through getters.
 */
package obvara.consumer.product.model;

import org.json.JSONObject;

public class ModelSearchResult {

    private String img = "";
    private String pname = "";
    private String pid = "";
    private double promtionprice = 0;
    private double saleprice = 0;
    private double pprice = 0;
    private double seckillprice = 0;

    public ModelSearchResult() {
    }

    /**
     * A null object leaves every field at its default. optString turns a JSON null into the text
     * "null", so the equalsIgnoreCase test also skips a literal "NULL" string, while a missing
     * text key yields an empty string.
     */
    public ModelSearchResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (!jsonObject.optString("img").equalsIgnoreCase("null")) {
                img = jsonObject.optString("img");
            }
            if (!jsonObject.optString("pname").equalsIgnoreCase("null")) {
                pname = jsonObject.optString("pname");
            }
            if (!jsonObject.optString("pid").equalsIgnoreCase("null")) {
                pid = jsonObject.optString("pid");
            }
            // Prices also need has(), because optDouble on a missing key would return NaN; a value
            // that is present but not numeric still gives NaN. For example, saleprice "12.5"
            // becomes 12.5 and saleprice null stays 0.
            if (jsonObject.has("promtionprice") && !jsonObject.optString("promtionprice").equalsIgnoreCase("null")) {
                promtionprice = jsonObject.optDouble("promtionprice");
            }
            if (jsonObject.has("saleprice") && !jsonObject.optString("saleprice").equalsIgnoreCase("null")) {
                saleprice = jsonObject.optDouble("saleprice");
            }
            if (jsonObject.has("pprice") && !jsonObject.optString("pprice").equalsIgnoreCase("null")) {
                pprice = jsonObject.optDouble("pprice");
            }
            if (jsonObject.has("seckillprice") && !jsonObject.optString("seckillprice").equalsIgnoreCase("null")) {
                seckillprice = jsonObject.optDouble("seckillprice");
            }
        }
    }

    public String getImg() {
        return img;
    }

    public String getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }

    public double getPprice() {
        return pprice;
    }

    public double getPromtionprice() {
        return promtionprice;
    }

    public double getSaleprice() {
        return saleprice;
    }

    public double getSeckillprice() {
        return seckillprice;
    }

}
