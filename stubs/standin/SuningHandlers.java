/*
 * Stand-in server handlers of the cloud mall (云商城): the Suning gateway's lookups, which take their arguments as
 * one JSON text in the form field "data" (areas, product detail, images, price per city, stock per district), the
 * mall server's cloud-mall catalogue (findSnProductByPage by keyword or class) and its access token. The gateway
 * ignores the token (its "out of date" marker is unknown), so no reply ever turns it down.
 * Collections: "snAreas" {code, name, level 1..4, parent}, "snProducts" {sku, name, image, model, introduction,
 * classId, images[]}, "snPrices" {skuId, cityId, price}, "snStock" {sku, countyId, stock}.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuningHandlers {

    static JSONObject data(Map<String, String> p) throws JSONException {
        String text = p.getOrDefault("data", "");
        if (text.isEmpty()) {
            throw new StandInServer.Fail("缺少参数data");
        }
        return new JSONObject(text);
    }

    static JSONArray areas(StandInServer s, int level, String parent) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = s.collection("snAreas");
        for (int i = 0; i < all.length(); i++) {
            JSONObject area = all.getJSONObject(i);
            if (area.optInt("level") == level && (parent == null || parent.equals(area.optString("parent")))) {
                found.put(new JSONObject().put("code", area.optString("code")).put("name", area.optString("name")));
            }
        }
        return found;
    }

    /** getProvinceInfo: every province ("province"). */
    public static Object provinces(StandInServer s, Map<String, String> p) throws JSONException {
        data(p);
        return areas(s, 1, null);
    }

    /** getCityInfo(provinceId): its cities ("city"). */
    public static Object cities(StandInServer s, Map<String, String> p) throws JSONException {
        return areas(s, 2, data(p).optString("provinceId"));
    }

    /** getDistrictInfo(cityId): its districts ("district"). */
    public static Object districts(StandInServer s, Map<String, String> p) throws JSONException {
        return areas(s, 3, data(p).optString("cityId"));
    }

    /** getTownInfo(cityId, countyId): the district's towns ("town"). */
    public static Object towns(StandInServer s, Map<String, String> p) throws JSONException {
        return areas(s, 4, data(p).optString("countyId"));
    }

    static JSONObject product(StandInServer s, String sku) throws JSONException {
        JSONArray all = s.collection("snProducts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("sku").equals(sku)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** getProductDetail(sku): the product's fields at the top of the reply, beside isSuccess (env raw). */
    public static Object productDetail(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject product = product(s, data(p).optString("sku"));
        if (product == null) {
            return new JSONObject().put("isSuccess", false).put("returnMsg", "商品不存在");
        }
        JSONObject reply = new JSONObject().put("isSuccess", true).put("returnMsg", "");
        for (String key : new String[]{"sku", "name", "model", "image", "introduction"}) {
            reply.put(key, product.optString(key));
        }
        return reply;
    }

    /** getProductImage(sku): result [{skuId, urls: [{path}]}]. */
    public static Object productImages(StandInServer s, Map<String, String> p) throws JSONException {
        String sku = data(p).optString("sku");
        JSONObject product = product(s, sku);
        if (product == null) {
            throw new StandInServer.Fail("商品不存在");
        }
        JSONArray urls = new JSONArray();
        JSONArray images = product.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            urls.put(new JSONObject().put("path", images.getString(i)));
        }
        return new JSONArray().put(new JSONObject().put("skuId", sku).put("urls", urls));
    }

    /** getProductSNPrice(cityId, sku: one sku or an array): result [{skuId, price}] for the skus priced in that city. */
    public static Object prices(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject data = data(p);
        String city = data.optString("cityId");
        List<String> skus = new ArrayList<>();
        JSONArray array = data.optJSONArray("sku");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                skus.add(array.optString(i));
            }
        } else {
            skus.add(data.optString("sku"));
        }
        JSONArray result = new JSONArray();
        JSONArray prices = s.collection("snPrices");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            if (skus.contains(price.optString("skuId")) && city.equals(price.optString("cityId"))) {
                result.put(new JSONObject().put("skuId", price.optString("skuId")).put("price", price.optDouble("price")));
            }
        }
        return result;
    }

    /** getProductInventory(cityId, countyId, sku, num): "state" 00 when the district has num in stock, else 01. */
    public static Object inventory(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject data = data(p);
        String sku = data.optString("sku");
        String county = data.optString("countyId");
        int wanted = Math.max(1, data.optInt("num", 1));
        if (product(s, sku) == null) {
            throw new StandInServer.Fail("商品不存在");
        }
        JSONObject stock = stock(s, sku, county);
        return stock != null && stock.optInt("stock") >= wanted ? "00" : "01";
    }

    /** findSnProductByPage(name, classId, pagenum, pagesize): cloud-mall products by keyword and/or class. */
    public static Object productPage(StandInServer s, Map<String, String> p) throws JSONException {
        String keyword = p.getOrDefault("name", "").trim();
        String classId = p.getOrDefault("classId", "");
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = s.collection("snProducts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject product = all.getJSONObject(i);
            if (product.optString("name").contains(keyword)
                    && (classId.isEmpty() || classId.equals(product.optString("classId")))) {
                found.add(product);
            }
        }
        return SearchHandlers.page(found, p);
    }

    /** queryAccessToken: a new gateway token (dataMap.accessToken). */
    public static Object accessToken(StandInServer s, Map<String, String> p) {
        return "sn-" + s.newId();
    }

    /** Whether an addOrder request carries cloud-mall goods (items of cityType 4, keyed by the gateway sku in spuId). */
    static boolean isCloudOrder(Map<String, String> p) {
        try {
            JSONArray orders = new JSONArray(p.getOrDefault("orders", "[]"));
            JSONArray items = orders.length() == 0 ? null : orders.getJSONObject(0).optJSONArray("orderItem");
            return items != null && items.length() > 0 && items.getJSONObject(0).optInt("cityType") == 4;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * addOrder of cloud-mall goods: each item priced for the order's city and checked against the stock of its
     * district (addressIds "province_city_district_town"); stores the order (orderType 4) in "orders", takes the
     * stock, and answers [{orderType, orderNumber, payAmount}]. Goods under 69 yuan pay 5 yuan freight.
     */
    static Object addOrder(StandInServer s, Map<String, String> p) throws JSONException {
        String account = p.getOrDefault("customerAccount", "");
        if (account.isEmpty() || CartHandlers.member(s, account) == null) {
            throw new StandInServer.Fail("用户不存在，下单失败");
        }
        JSONArray orders = new JSONArray(p.getOrDefault("orders", "[]"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            String[] area = order.optString("addressIds").split("_");
            if (area.length < 3) {
                throw new StandInServer.Fail("请设置收货区域");
            }
            JSONArray items = order.optJSONArray("orderItem");
            double total = 0;
            List<JSONObject> stocks = new ArrayList<>();
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                String sku = item.optString("spuId");
                int count = item.optInt("commedityQuantity");
                JSONObject product = product(s, sku);
                Double price = price(s, sku, area[1]);
                JSONObject stock = stock(s, sku, area[2]);
                if (product == null || price == null) {
                    throw new StandInServer.Fail("商品不存在");
                }
                if (count <= 0 || stock == null || stock.optInt("stock") < count) {
                    throw new StandInServer.Fail("商品“" + product.optString("name") + "”库存不足");
                }
                item.put("salesPrice", price);
                total += price * count;
                stocks.add(stock.put("taken", count));
            }
            if (stocks.isEmpty()) {
                throw new StandInServer.Fail("订单为空");
            }
            for (JSONObject stock : stocks) {
                stock.put("stock", stock.optInt("stock") - stock.optInt("taken"));
                stock.remove("taken");
            }
            double freight = total < 69 ? 5 : 0;
            String number = "SN" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + s.newId();
            JSONObject stored = new JSONObject(order.toString()).put("id", number).put("orderNumber", number)
                    .put("orderType", 4).put("orderStatusId", 1).put("customerAccount", account)
                    .put("customerName", p.getOrDefault("customerName", "")).put("mobile", p.getOrDefault("phone", ""))
                    .put("freight", freight).put("totalAmount", total + freight).put("payAmount", total + freight);
            s.collection("orders").put(stored);
            result.put(new JSONObject().put("orderType", 4).put("orderNumber", number).put("payAmount", total + freight));
        }
        return result;
    }

    static Double price(StandInServer s, String sku, String city) throws JSONException {
        JSONArray prices = s.collection("snPrices");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            if (price.optString("skuId").equals(sku) && price.optString("cityId").equals(city)) {
                return price.optDouble("price");
            }
        }
        return null;
    }

    static JSONObject stock(StandInServer s, String sku, String county) throws JSONException {
        JSONArray stock = s.collection("snStock");
        for (int i = 0; i < stock.length(); i++) {
            JSONObject one = stock.getJSONObject(i);
            if (one.optString("sku").equals(sku) && one.optString("countyId").equals(county)) {
                return one;
            }
        }
        return null;
    }

    /**
     * applyReturn of a cloud-mall order line (type 4, from SuningRefundFragment): orderNumber/tradeNo the member's
     * cloud-mall order, paid or shipped but not received (orderStatusId 2 or 3), produNo the line's sku (spuId);
     * stores the application in "returns" and marks the line as being returned (returnState 1).
     */
    static Object applyReturn(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        JSONObject order = OrdersHandlers.findOrderOrFail(s, p.getOrDefault("tradeNo", p.get("orderNumber")));
        if (!OrdersHandlers.owner(order).equals(member) || order.optInt("orderType") != 4) {
            throw new StandInServer.Fail("订单不存在");
        }
        int status = order.optInt("orderStatusId");
        if (status != 2 && status != 3) {
            throw new StandInServer.Fail("订单当前状态不能申请退货");
        }
        if (p.getOrDefault("reason", "").isEmpty()) {
            throw new StandInServer.Fail("请选择退货原因");
        }
        JSONObject line = null;
        JSONArray items = order.optJSONArray("orderItem");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optString("spuId").equals(p.get("produNo"))) {
                line = items.getJSONObject(i);
            }
        }
        if (line == null) {
            throw new StandInServer.Fail("商品不存在");
        }
        if (line.optInt("returnState") == 1 || line.optInt("returnState") == 2) {
            throw new StandInServer.Fail("该商品已申请退货");
        }
        int count = (int) SearchHandlers.number(p.get("returnNum"), 0);
        if (count < 1 || count > line.optInt("commedityQuantity")) {
            throw new StandInServer.Fail("退货数量不正确");
        }
        JSONObject application = new JSONObject().put("id", s.newId()).put("memberAccount", member).put("type", 4);
        for (String key : new String[]{"orderNumber", "tradeNo", "produNo", "productName", "returnMoney", "reason",
                "description"}) {
            application.put(key, p.getOrDefault(key, ""));
        }
        application.put("returnNum", count).put("returnState", 1).put("createTime", OrdersHandlers.now());
        s.collection("returns").put(application);
        line.put("returnState", 1);
        return application;
    }
}
