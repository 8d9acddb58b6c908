/*
 * Parses one promotion class from a JSONObject into three strings read from keys "id", "pcname"
 * and "moblieImg". Each field starts empty and is only overwritten when its key exists and the
 * value is not the text "null". The getters then never return null.
 */
package com.belvonor.yitian.gogo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promotion class from findAllPromoclass (keys id, pcname, moblieImg, as ProductSaleClasses
 * reads them). A field that is absent or the text "null" stays empty.
 */
public class SaleClassModel {

    /**
     * Empty strings are the defaults, kept for absent keys, "null" values and parse failures.
     */
    private String saleClassId = "";
    private String saleClassName = "";
    private String saleClassImage = "";

    public SaleClassModel(JSONObject jsonObject) {
        try {
            // getString of a JSON null gives "null", so this check also skips JSON nulls as well
            // as the literal text.
            if (jsonObject.has("id") && !jsonObject.getString("id").equals("null")) {
                saleClassId = jsonObject.getString("id");
            }
            if (jsonObject.has("pcname") && !jsonObject.getString("pcname").equals("null")) {
                saleClassName = jsonObject.getString("pcname");
            }
            if (jsonObject.has("moblieImg") && !jsonObject.getString("moblieImg").equals("null")) {
                saleClassImage = jsonObject.getString("moblieImg");
            }
        } catch (JSONException e) {
            // Fields assigned before the exception keep their values, and the rest stay empty.
            e.printStackTrace();
        }
    }

    public String getSaleClassId() {
        return saleClassId;
    }

    public String getSaleClassName() {
        return saleClassName;
    }

    public String getSaleClassImage() {
        return saleClassImage;
    }
}
