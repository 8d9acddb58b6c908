/*
 * Handlers of the stand-in server for the older "gogo" screens (stands in for the old shop server): the area tree,
 * stores by area, the product list with its filters, a class's brand and attribute filters, a product with its
 * attributes, the price of a chosen attribute set, and placing an order. Collections: gogoAreas {id, valuename, aid
 * (parent id, "" at the top)}, gogoStores {id, no, servicename, ..., cityId, areaId, townId}, gogoProducts {id,
 * productName, price, brandId, classValueId, jmdId, attrs [attribute ids], ...}, gogoAttributes {id, attributeName,
 * sort, attributeValueSet [{id, attName, sort, price}]}, gogoBrands {brandId, brandName, brevityCode}, gogoOrders
 * (what addOrader stores).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GogoHandlers {

    /** findArea(aid): the areas under aid; without aid the top level (provinces). */
    public static Object findArea(StandInServer s, Map<String, String> p) throws JSONException {
        String parent = p.containsKey("aid") ? p.get("aid") : "";
        JSONArray found = new JSONArray();
        JSONArray areas = s.collection("gogoAreas");
        for (int i = 0; i < areas.length(); i++) {
            if (areas.getJSONObject(i).optString("aid").equals(parent)) {
                found.put(areas.getJSONObject(i));
            }
        }
        return found;
    }

    /** findAllClass / findBySuperiorClassId(superiorClassId): the classes under that class; without one the top level. */
    public static Object classes(StandInServer s, Map<String, String> p) throws JSONException {
        String parent = p.containsKey("superiorClassId") ? p.get("superiorClassId") : "";
        JSONArray found = new JSONArray();
        JSONArray classes = s.collection("gogoClasses");
        for (int i = 0; i < classes.length(); i++) {
            if (classes.getJSONObject(i).optString("superiorClassId").equals(parent)) {
                found.put(classes.getJSONObject(i));
            }
        }
        return found;
    }

    /** findStoreByArea / findByArea(areaId): the stores of that city, district or town. */
    public static Object storesByArea(StandInServer s, Map<String, String> p) throws JSONException {
        String area = p.get("areaId");
        JSONArray found = new JSONArray();
        JSONArray stores = s.collection("gogoStores");
        for (int i = 0; area != null && !area.isEmpty() && i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (area.equals(store.optString("cityId")) || area.equals(store.optString("areaId"))
                    || area.equals(store.optString("townId"))) {
                found.put(store);
            }
        }
        return found;
    }

    /**
     * findByProductItem: a page (pagenum, pagesize) of the products matching productName (part of the name),
     * brandId, classValueId, startPrice..closePrice and, with bdspState "1", only the store jmdId's own; pricePaixu
     * "0" sorts by price up, "1" down.
     */
    public static Object products(StandInServer s, Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray products = s.collection("gogoProducts");
        String name = p.get("productName");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            double price = product.optDouble("price", 0);
            if (name != null && !name.isEmpty() && !product.optString("productName").contains(name.trim())) {
                continue;
            }
            if (!matches(p, "brandId", product) || !matches(p, "classValueId", product)) {
                continue;
            }
            if ("1".equals(p.get("bdspState")) && !product.optString("jmdId").equals(p.get("jmdId"))) {
                continue;
            }
            if (number(p.get("startPrice")) != null && price < number(p.get("startPrice"))) {
                continue;
            }
            if (number(p.get("closePrice")) != null && price > number(p.get("closePrice"))) {
                continue;
            }
            found.add(product);
        }
        if ("0".equals(p.get("pricePaixu"))) {
            found.sort((a, b) -> Double.compare(a.optDouble("price", 0), b.optDouble("price", 0)));
        } else if ("1".equals(p.get("pricePaixu"))) {
            found.sort((a, b) -> Double.compare(b.optDouble("price", 0), a.optDouble("price", 0)));
        }
        Double page = number(p.get("pagenum"));
        Double size = number(p.get("pagesize"));
        int from = page == null || size == null ? 0 : (int) ((page - 1) * size);
        int to = size == null ? found.size() : Math.min(found.size(), from + size.intValue());
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, from); i < to; i++) {
            result.put(found.get(i));
        }
        return result;
    }

    /**
     * findByMinClassId(minClassId): dataMap {brandList, attributeList, attributeExtendList} from the products of that
     * class: their brands {id, brandName, brevityCode} and attributes, once each; no extended attributes are kept.
     */
    public static Object classFilters(StandInServer s, Map<String, String> p) throws JSONException {
        JSONArray brands = new JSONArray();
        JSONArray attributes = new JSONArray();
        Set<String> brandIds = new HashSet<>();
        Set<String> attributeIds = new HashSet<>();
        JSONArray products = s.collection("gogoProducts");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (!product.optString("classValueId").equals(p.get("minClassId"))) {
                continue;
            }
            JSONObject brand = find(s.collection("gogoBrands"), "brandId", product.optString("brandId"));
            if (brand != null && brandIds.add(brand.getString("brandId"))) {
                brands.put(new JSONObject().put("id", brand.getString("brandId")).put("brandName", brand.optString("brandName"))
                        .put("brevityCode", brand.optString("brevityCode")));
            }
            JSONArray ids = product.optJSONArray("attrs");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                JSONObject attribute = find(s.collection("gogoAttributes"), "id", ids.getString(j));
                if (attribute != null && attributeIds.add(attribute.getString("id"))) {
                    attributes.put(attribute);
                }
            }
        }
        return new JSONObject().put("brandList", brands).put("attributeList", attributes)
                .put("attributeExtendList", new JSONArray());
    }

    /** findByPhoneProductId(productId): dataMap {bean, listatt, yuanjia, pmname, date} ("null" off promotion). */
    public static Object productDetail(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject product = product(s, p.get("productId"));
        JSONObject bean = new JSONObject(product.toString());
        JSONObject brand = find(s.collection("gogoBrands"), "brandId", product.optString("brandId"));
        bean.put("brandBean", new JSONObject().put("id", product.optString("brandId"))
                .put("brandName", brand == null ? "" : brand.optString("brandName"))
                .put("brevityCode", brand == null ? "" : brand.optString("brevityCode"))
                .put("classValueSet", new JSONArray()));
        JSONArray listatt = new JSONArray();
        JSONArray ids = product.optJSONArray("attrs");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject attribute = find(s.collection("gogoAttributes"), "id", ids.getString(i));
            if (attribute != null) {
                listatt.put(attribute);
            }
        }
        // a product on promotion (gogoPromos) shows its original price and the promotion's name and "start~end"
        JSONObject promo = null;
        JSONArray promos = s.collection("gogoPromos");
        for (int i = 0; i < promos.length(); i++) {
            JSONObject one = promos.getJSONObject(i).optJSONObject("product");
            if (one != null && one.optString("id").equals(product.getString("id"))) {
                promo = promos.getJSONObject(i);
            }
        }
        JSONObject map = new JSONObject().put("bean", bean).put("listatt", listatt);
        if (promo == null) {
            return map.put("yuanjia", JSONObject.NULL).put("pmname", JSONObject.NULL).put("date", JSONObject.NULL);
        }
        return map.put("yuanjia", product.optString("yuanjia", product.optString("price")))
                .put("pmname", promo.optString("promotionname"))
                .put("date", promo.optString("starttime") + "~" + promo.optString("endtime"));
    }

    /**
     * findPhoneSelectedAttPro(productId, attributeIds): the product's price plus the extra price of each chosen
     * attribute value, with its name, state and stock.
     */
    public static Object selectedPrice(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject product = product(s, p.get("productId"));
        double price = product.optDouble("price", 0);
        for (String id : p.getOrDefault("attributeIds", "").split(",")) {
            JSONObject value = attributeValue(s, id.trim());
            if (value != null) {
                price += value.optDouble("price", 0);
            }
        }
        return new JSONObject().put("pname", product.optString("productName")).put("price", String.format(Locale.US, "%.2f", price))
                .put("sata", product.optString("state")).put("num", product.optString("productNum"));
    }

    /**
     * addOrader(userNumber, customerName, phone, shippingaddress, totalMoney, sex, age, data, address, jmdId): stores
     * the order with its products (data: [{productIds, attributeValueIds "a-b", shopNum, price}]) as the order list
     * reads them, and a new order number.
     */
    public static Object addOrder(StandInServer s, Map<String, String> p) throws JSONException {
        String member = p.get("userNumber");
        if (member == null || member.isEmpty() || member.equals("null")) {
            throw new StandInServer.Fail("请先登录");
        }
        JSONArray data = new JSONArray(p.getOrDefault("data", "[]").isEmpty() ? "[]" : p.get("data"));
        if (data.length() == 0) {
            throw new StandInServer.Fail("您还未选择商品");
        }
        JSONArray products = new JSONArray();
        double total = 0;
        for (int i = 0; i < data.length(); i++) {
            JSONObject line = data.getJSONObject(i);
            JSONObject product = product(s, line.getString("productIds"));
            JSONArray values = new JSONArray();
            for (String id : line.optString("attributeValueIds").split("-")) {
                JSONObject value = attributeValue(s, id.trim());
                if (value != null) {
                    values.put(new JSONObject().put("id", value.getString("id")).put("attName", value.optString("attName"))
                            .put("attriuteBeanMap", new JSONObject().put("name", value.optString("attributeName"))));
                }
            }
            int count = Integer.parseInt(line.optString("shopNum", "1"));
            double price = line.optDouble("price", product.optDouble("price", 0));
            total += price * count;
            products.put(new JSONObject().put("productId", product.getString("id"))
                    .put("productName", product.optString("productName")).put("img", product.optString("img"))
                    .put("salesPrice", price).put("productQuantity", String.valueOf(count))
                    .put("productUnit", product.optString("unit")).put("iattributeValueSet", values));
        }
        String id = s.newId();
        JSONObject order = new JSONObject().put("id", id)
                .put("orderNumber", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + id)
                .put("userNumber", member).put("customerName", p.get("customerName")).put("phone", p.get("phone"))
                .put("shippingaddress", p.get("shippingaddress")).put("address", p.get("address"))
                .put("sex", p.get("sex")).put("age", p.get("age")).put("jmdId", p.get("jmdId"))
                .put("totalMoney", String.format(Locale.US, "%.2f", total))
                .put("sellTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("orderStatusBean", new JSONObject().put("orderStatusName", "待处理"))
                .put("productInfoSet", products);
        s.collection("gogoOrders").put(order);
        return order;
    }

    private static boolean matches(Map<String, String> p, String name, JSONObject record) {
        String value = p.get(name);
        return value == null || value.isEmpty() || value.equals(record.optString(name));
    }

    private static Double number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject product(StandInServer s, String id) throws JSONException {
        JSONObject product = find(s.collection("gogoProducts"), "id", id);
        if (product == null) {
            throw new StandInServer.Fail("商品不存在");
        }
        return product;
    }

    /** The attribute value of this id, with its attribute's name as "attributeName". */
    private static JSONObject attributeValue(StandInServer s, String id) throws JSONException {
        JSONArray attributes = s.collection("gogoAttributes");
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject value = find(attributes.getJSONObject(i).optJSONArray("attributeValueSet"), "id", id);
            if (value != null) {
                return new JSONObject(value.toString()).put("attributeName", attributes.getJSONObject(i).optString("attributeName"));
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; list != null && value != null && i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
