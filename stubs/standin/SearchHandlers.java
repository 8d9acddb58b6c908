/*
 * Stand-in server handlers of the product search (own catalogue): keyword search over the "products" collection.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchHandlers {

    /**
     * searchCommodityByParticiple: products whose name holds the keyword ("name"), in the scope "type" (0 all, 1 易商城,
     * 2 同城购, 3 农特馆: a product's "type"; 全部 takes every product), within startprice..endprice, paged by pagenum/pagesize.
     */
    public static Object searchProducts(StandInServer s, Map<String, String> p) throws JSONException {
        String keyword = p.getOrDefault("name", "").trim();
        if (keyword.isEmpty()) {
            throw new StandInServer.Fail("请输入关键字");
        }
        String type = p.getOrDefault("type", "0");
        double low = number(p.get("startprice"), 0);
        double high = number(p.get("endprice"), Double.MAX_VALUE);
        List<JSONObject> found = new ArrayList<>();
        JSONArray products = s.collection("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String name = product.optString("name", product.optString("commodityName"));
            double price = product.optDouble("price", 0);
            if (name.contains(keyword)
                    && (type.isEmpty() || type.equals("0") || type.equals(product.optString("type")))
                    && price >= low && price <= high) {
                // rows stored under the catalogue's other names ("commodityName") answer with the search row's keys
                found.add(new JSONObject(product.toString()).put("name", name).put("spuId", product.optString("spuId",
                        product.optString("id"))));
            }
        }
        return page(found, p);
    }

    /** The page pagenum (from 1) of pagesize rows (all rows without pagesize). */
    static JSONArray page(List<JSONObject> found, Map<String, String> p) {
        int size = (int) number(p.get("pagesize"), found.size());
        int page = (int) number(p.get("pagenum"), 1);
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < found.size() && i < page * size; i++) {
            result.put(found.get(i));
        }
        return result;
    }

    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
