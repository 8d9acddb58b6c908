/*
 * Stand-in server handlers of the home tab and browsing: the home and Yi-Mall pages assembled from the
 * collections, product pages by brand and by class with the list screen's filters and sorts, the class tree,
 * promotions classified by time, advert clicks, system messages and the agricultural halls.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HomeHandlers {

    /** findAppHomePage: adverts of the home page, seckills, shops, hot themes, specials and recommendations. */
    public static Object homePage(StandInServer s, Map<String, String> p) throws JSONException {
        return new JSONObject()
                .put("advertise", limit(adverts(s, "home"), p.get("advertiseSize")))
                .put("seckill", limit(promotions(s, "1", "1", "1"), p.get("seckillSize")))
                .put("store", limit(rows(s, "homeShops"), p.get("shopSize")))
                .put("theme", new JSONArray(rows(s, "hotThemes")))
                .put("sale", limit(promotions(s, "2", "1", "1"), p.get("saleSize")))
                .put("recommend", limit(recommends(s, "1"), p.get("recommendSize")))
                .put("installment", limit(promotions(s, "3", "1", "1"), p.get("installmentSize")));
    }

    /** findYiMallHomePage: the Yi-Mall page's adverts and recommendations ("recomendSize" as the app spells it). */
    public static Object yiMallPage(StandInServer s, Map<String, String> p) throws JSONException {
        return new JSONObject()
                .put("advertise", limit(adverts(s, "yiMall"), p.get("advertiseSize")))
                .put("recommend", limit(recommends(s, "1"), p.get("recomendSize")));
    }

    /** findCommodityByPage: the catalogue (of one brand when brandId is given), newest first, paged. */
    public static Object productsByPage(StandInServer s, Map<String, String> p) throws JSONException {
        String brand = p.getOrDefault("brandId", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : rows(s, "products")) {
            if (brand.isEmpty() || brand.equals(product.optString("brandId"))) {
                found.add(productRow(product));
            }
        }
        found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("addTime")).reversed());
        return SearchHandlers.page(found, p);
    }

    /** findBestSellersCommodity: the catalogue by sales, paged. */
    public static Object bestSellers(StandInServer s, Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : rows(s, "products")) {
            found.add(productRow(product));
        }
        found.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("saleCount")).reversed());
        return SearchHandlers.page(found, p);
    }

    /**
     * searchCommodityByClassInfo: the products of class classId, narrowed by discount ("1" seckill, "2" special, "0"
     * either), brands, attributes and specifications (comma-separated ids, any of them), startprice..endprice; sort "1"
     * newest, "2" sales, "3" popularity, "4" price high to low, "5" price low to high; paged.
     */
    public static Object productsByClass(StandInServer s, Map<String, String> p) throws JSONException {
        String classId = p.getOrDefault("classId", "");
        String discount = p.getOrDefault("discount", "");
        List<String> brands = ids(p.get("brands"));
        List<String> attributes = ids(p.get("attributes"));
        List<String> specifications = ids(p.get("specifications"));
        double low = SearchHandlers.number(p.get("startprice"), 0);
        double high = SearchHandlers.number(p.get("endprice"), Double.MAX_VALUE);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : rows(s, "products")) {
            double price = product.optDouble("price", 0);
            boolean match = (classId.isEmpty() || classId.equals(product.optString("classId")))
                    && (discount.isEmpty() || (discount.equals("0") ? !product.optString("discount").isEmpty()
                    : discount.equals(product.optString("discount"))))
                    && (brands.isEmpty() || brands.contains(product.optString("brandId")))
                    && (attributes.isEmpty() || anyOf(product.optJSONArray("attributes"), attributes))
                    && (specifications.isEmpty() || anyOf(product.optJSONArray("specifications"), specifications))
                    && price >= low && price <= high;
            if (match) {
                found.add(productRow(product));
            }
        }
        Comparator<JSONObject> order;
        switch (p.getOrDefault("sort", "1")) {
            case "2":
                order = Comparator.comparingInt((JSONObject o) -> o.optInt("saleCount")).reversed();
                break;
            case "3":
                order = Comparator.comparingInt((JSONObject o) -> o.optInt("hot")).reversed();
                break;
            case "4":
                order = Comparator.comparingDouble((JSONObject o) -> o.optDouble("price", 0)).reversed();
                break;
            case "5":
                order = Comparator.comparingDouble((JSONObject o) -> o.optDouble("price", 0));
                break;
            default:
                order = Comparator.comparingLong((JSONObject o) -> o.optLong("addTime")).reversed();
                break;
        }
        found.sort(order);
        return SearchHandlers.page(found, p);
    }

    /**
     * findAllYSQClassValue: without classId the main classes; with it, the classes under it, each carrying its own
     * classes as "subClasses".
     */
    public static Object classes(StandInServer s, Map<String, String> p) throws JSONException {
        String parent = p.getOrDefault("classId", "");
        JSONArray result = new JSONArray();
        for (JSONObject item : children(s, parent)) {
            JSONObject row = new JSONObject(item.toString());
            if (!parent.isEmpty()) {
                row.put("subClasses", new JSONArray(children(s, item.optString("id"))));
            }
            result.put(row);
        }
        return result;
    }

    /** findAttrAndSfcByClassId: the brands of the class's products and the class's attribute and spec groups. */
    public static Object filters(StandInServer s, Map<String, String> p) throws JSONException {
        String classId = p.getOrDefault("classId", "");
        List<String> brandIds = new ArrayList<>();
        for (JSONObject product : rows(s, "products")) {
            if (classId.equals(product.optString("classId")) && !brandIds.contains(product.optString("brandId"))) {
                brandIds.add(product.optString("brandId"));
            }
        }
        JSONArray brands = new JSONArray();
        for (JSONObject brand : rows(s, "brands")) {
            if (brandIds.contains(brand.optString("id"))) {
                brands.put(brand);
            }
        }
        return new JSONObject().put("brand", brands)
                .put("attr", new JSONArray(of(s, "filterAttrs", "classId", classId)))
                .put("sfc", new JSONArray(of(s, "filterSfcs", "classId", classId)));
    }

    /**
     * findSalePromotAppList: the promotions of promotionType ("1" seckill, "2" special) for the mall "type"; for
     * seckills sekillType picks by the time now: "1" running (started, not ended, stock left), "2" not started yet,
     * "3" ended or sold out. Paged.
     */
    public static Object promotions(StandInServer s, Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : promotions(s, p.get("promotionType"), p.get("type"), p.get("sekillType"))) {
            found.add(row);
        }
        return SearchHandlers.page(found, p);
    }

    /** addAdverClickCount: counts the click on the advert and records who clicked (memberId, empty for a guest). */
    public static Object advertClick(StandInServer s, Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("adverId", "");
        for (JSONObject advert : rows(s, "homeAdverts")) {
            if (advert.optString("id").equals(id)) {
                advert.put("clickCount", advert.optInt("clickCount") + 1);
                s.collection("advertClicks").put(new JSONObject().put("adverId", id)
                        .put("memberId", p.getOrDefault("memberId", "")).put("time", System.currentTimeMillis()));
                return advert;
            }
        }
        throw new StandInServer.Fail("广告不存在");
    }

    /** noreadcount: the member's (userAccount) unread messages. */
    public static Object unreadCount(StandInServer s, Map<String, String> p) throws JSONException {
        int count = 0;
        for (JSONObject message : messagesOf(s, p)) {
            if (message.optInt("readed") == 0) {
                count++;
            }
        }
        return count;
    }

    /** popMessage: the member's newest unread message marked to pop up, or an empty object. */
    public static Object popMessage(StandInServer s, Map<String, String> p) throws JSONException {
        for (JSONObject message : messagesOf(s, p)) {
            if (message.optInt("readed") == 0 && message.optInt("pop") == 1) {
                return message;
            }
        }
        return new JSONObject();
    }

    /** list: the member's messages, newest first, paged. */
    public static Object messages(StandInServer s, Map<String, String> p) throws JSONException {
        if (s.member(p).isEmpty()) {
            throw new StandInServer.Fail("请先登录");
        }
        return SearchHandlers.page(messagesOf(s, p), p);
    }

    /** details: one of the member's messages by id, read from now on. */
    public static Object messageDetail(StandInServer s, Map<String, String> p) throws JSONException {
        for (JSONObject message : messagesOf(s, p)) {
            if (message.optString("id").equals(p.get("id"))) {
                message.put("readed", 1);
                return message;
            }
        }
        throw new StandInServer.Fail("消息不存在");
    }

    /**
     * agriculturalMuseum/index: the hall classes, the first page of hall products, the recommended farm goods (type
     * "3"), the first surroundingpageSize halls and the province they lie in ("nowaddress").
     */
    public static Object ntgHome(StandInServer s, Map<String, String> p) throws JSONException {
        List<JSONObject> halls = rows(s, "ntgHalls");
        JSONArray surrounding = limit(halls, p.get("surroundingpageSize"));
        List<JSONObject> products = rows(s, "ntgProducts");
        return new JSONObject()
                .put("class", new JSONArray(rows(s, "ntgClasses")))
                .put("commoditys", new JSONArray(products.subList(0, Math.min(20, products.size()))))
                .put("recommend", new JSONArray(recommends(s, "3")))
                .put("surrounding", surrounding)
                .put("nowaddress", halls.isEmpty() ? "" : halls.get(0).optString("provincename"));
    }

    /** agriculturalMuseum/findById: the hall (dataMap) and a page of its products (dataList). */
    public static Object ntgHall(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject hall = null;
        for (JSONObject row : rows(s, "ntgHalls")) {
            if (row.optString("id").equals(p.get("id"))) {
                hall = row;
            }
        }
        if (hall == null) {
            return new JSONObject().put("state", "FAIL").put("message", "特色馆不存在").toString();
        }
        List<JSONObject> products = of(s, "ntgProducts", "hallId", hall.optString("id"));
        Map<String, String> page = new java.util.HashMap<>();
        page.put("pagenum", p.getOrDefault("pageNo", "1"));
        if (p.containsKey("pageSize")) {
            page.put("pagesize", p.get("pageSize"));
        }
        return new JSONObject().put("state", "SUCCESS").put("message", "").put("dataMap", hall)
                .put("dataList", SearchHandlers.page(products, page)).put("totalCount", products.size()).toString();
    }

    /**
     * clientview/detection/productTesting.html (userid, memberAccount): the quality-inspection page, one line per
     * report, newest first, each linking to its PDF (which QualityCheckFragment hands to a viewer).
     */
    public static Object qualityPage(StandInServer s, Map<String, String> p) throws JSONException {
        List<JSONObject> reports = rows(s, "qualityReports");
        reports.sort(Comparator.comparing((JSONObject o) -> o.optString("testDate")).reversed());
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>农产品质检</title></head><body>")
                .append("<p>").append(html(s.member(p))).append("</p><ul>");
        for (JSONObject report : reports) {
            html.append("<li><a href=\"").append(html(report.optString("reportUrl"))).append("\">")
                    .append(html(report.optString("commodityName"))).append(" ").append(html(report.optString("testDate")))
                    .append(" ").append(html(report.optString("result"))).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers

    static List<JSONObject> rows(StandInServer s, String collection) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray list = s.collection(collection);
        for (int i = 0; i < list.length(); i++) {
            rows.add(list.getJSONObject(i));
        }
        return rows;
    }

    private static List<JSONObject> of(StandInServer s, String collection, String field, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(s, collection)) {
            if (row.optString(field).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static List<JSONObject> children(StandInServer s, String parent) throws JSONException {
        return of(s, "ysqClasses", "parentId", parent);
    }

    private static List<JSONObject> adverts(StandInServer s, String page) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject advert : of(s, "homeAdverts", "page", page)) {
            if (advert.optInt("state", 1) == 1) {
                found.add(advert);
            }
        }
        return found;
    }

    private static List<JSONObject> recommends(StandInServer s, String type) throws JSONException {
        return of(s, "recommends", "type", type);
    }

    private static List<JSONObject> promotions(StandInServer s, String promotionType, String type, String state)
            throws JSONException {
        long now = System.currentTimeMillis();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(s, "promotions")) {
            if (!empty(promotionType) && !promotionType.equals(row.optString("promotionType"))
                    || !empty(type) && !type.equals(row.optString("type"))) {
                continue;
            }
            long start = row.optLong("startTime");
            long end = row.optLong("endTime");
            String current = now < start ? "2" : now < end && row.optInt("saleCount") > 0 ? "1" : "3";
            if (empty(state) || state.equals(current)) {
                found.add(row);
            }
        }
        return found;
    }

    /** A catalogue row with the keys the list screens read, whichever of the catalogue's names it is stored under. */
    private static JSONObject productRow(JSONObject product) throws JSONException {
        String name = product.optString("commodityName", product.optString("name"));
        String spuId = product.optString("spuId", product.optString("id"));
        return new JSONObject(product.toString()).put("commodityName", name).put("name", name).put("spuId", spuId);
    }

    private static JSONArray limit(List<JSONObject> rows, String size) {
        int n = (int) SearchHandlers.number(size, rows.size());
        return new JSONArray(rows.subList(0, Math.max(0, Math.min(n, rows.size()))));
    }

    private static List<String> ids(String text) {
        return empty(text) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
    }

    private static boolean anyOf(JSONArray values, List<String> wanted) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (wanted.contains(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static List<JSONObject> messagesOf(StandInServer s, Map<String, String> p) throws JSONException {
        List<JSONObject> found = of(s, "messages", "userAccount", s.member(p));
        found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("putStartTime")).reversed());
        return found;
    }
}
