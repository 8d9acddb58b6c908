/*
 * Local-service (易团) handlers of the stand-in server (stands in for the local-service and service-order hosts):
 * the home page, the class tree, the areas of a store, services grouped by supplier with filter and sort, a
 * service's detail, a supplier's home page, reviews, and the voucher orders (place, detail, refund, review).
 * Collections: lsClasses (parentId 0 = primary), lsAreas, lsSuppliers, lsServices, lsAdverts, lsThemes, lsOrders
 * (orderType 1 voucher order, 2 discount bill, as the service order list reads it; orderState 1 unpaid, 2 unused,
 * 3 used, 4 refunded; each voucher in "services" with orderItemState alike),
 * lsEvaluations.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LocalHandlers {

    static List<JSONObject> all(StandInServer s, String collection) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = s.collection(collection);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static JSONObject byField(StandInServer s, String collection, String field, String value) throws JSONException {
        for (JSONObject record : all(s, collection)) {
            if (value != null && !value.isEmpty() && value.equals(record.optString(field))) {
                return record;
            }
        }
        return null;
    }

    static JSONArray page(List<JSONObject> list, Map<String, String> p) {
        int page = number(p.get("pagenum"), 1);
        int size = number(p.get("pagesize"), list.size());
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < list.size() && i < page * size; i++) {
            result.put(list.get(i));
        }
        return result;
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Great-circle distance in km from the point a request sends (lat, lon) to a supplier's lat/lng; 0 when the
     * request sends no point, the farthest when the supplier has none.
     */
    static double distance(Map<String, String> p, JSONObject supplier) {
        double lat1, lon1, lat2, lon2;
        try {
            lat1 = Math.toRadians(Double.parseDouble(p.get("lat")));
            lon1 = Math.toRadians(Double.parseDouble(p.get("lon")));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
        try {
            lat2 = Math.toRadians(Double.parseDouble(supplier.optString("lat")));
            lon2 = Math.toRadians(Double.parseDouble(supplier.optString("lng")));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The price a voucher is bought at: the sale price while the service is on sale. */
    static double buyPrice(JSONObject service) {
        JSONObject sale = service.optJSONObject("sale");
        return sale != null ? sale.optDouble("saleprice", service.optDouble("price")) : service.optDouble("price");
    }

    /** A service as the home lists read it (LocalServiceListModel). */
    static JSONObject tile(JSONObject service) throws JSONException {
        JSONObject sale = service.optJSONObject("sale");
        JSONObject tile = new JSONObject()
                .put("id", service.getString("id"))
                .put("serviceid", service.getString("id"))
                .put("title", service.optString("serviceName"))
                .put("price", service.optDouble("price"))
                .put("storePrice", service.optDouble("storePrice"))
                .put("saleprice", buyPrice(service))
                .put("saleCount", service.optInt("saleCount"))
                .put("count", service.optInt("saleCount"))
                .put("serviceImages", service.optString("imageUrl"))
                .put("img", service.optString("imageUrl"));
        if (sale != null) {
            tile.put("startTime", sale.optString("starttime")).put("endTime", sale.optString("endtime"));
        }
        return tile;
    }

    /** A service as a supplier's list reads it (TuanModel): price is the shop price, salePrice the voucher's. */
    static JSONObject tuan(JSONObject service) throws JSONException {
        return new JSONObject()
                .put("id", service.getString("id"))
                .put("name", service.optString("serviceName"))
                .put("img", service.optString("imageUrl"))
                .put("count", service.optInt("saleCount"))
                .put("price", service.optDouble("storePrice"))
                .put("salePrice", buyPrice(service));
    }

    /** A supplier's offers as FullCountModel: the offer itself travels as JSON text in "details". */
    static JSONArray offers(JSONObject supplier) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray preferential = supplier.optJSONArray("preferential");
        for (int i = 0; preferential != null && i < preferential.length(); i++) {
            JSONObject offer = preferential.getJSONObject(i);
            result.put(new JSONObject().put("name", offer.optString("name")).put("type", offer.optInt("type"))
                    .put("date", offer.optString("date")).put("details", offer.toString()));
        }
        return result;
    }

    static List<JSONObject> primaryClasses(StandInServer s) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject one : all(s, "lsClasses")) {
            if (one.optInt("parentId") == 0) {
                result.add(one);
            }
        }
        return result;
    }

    static List<JSONObject> subClasses(StandInServer s, String parentId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject one : all(s, "lsClasses")) {
            if (one.optString("parentId").equals(parentId)) {
                result.add(one);
            }
        }
        return result;
    }

    /** index(spid): banner, the primary classes, themes and the newest services. */
    public static Object index(StandInServer s, Map<String, String> p) throws JSONException {
        JSONArray newest = new JSONArray();
        List<JSONObject> services = all(s, "lsServices");
        for (int i = services.size() - 1; i >= 0; i--) {
            if (services.get(i).optInt("state", 1) == 1) {
                newest.put(tile(services.get(i)));
            }
        }
        return new JSONObject()
                .put("banner", new JSONArray(all(s, "lsAdverts")))
                .put("cls", new JSONArray(primaryClasses(s)))
                .put("theme", new JSONArray(all(s, "lsThemes")))
                .put("newserver", newest);
    }

    /** hot: the services marked hot, best sellers first. */
    public static Object hot(StandInServer s, Map<String, String> p) throws JSONException {
        return tiles(s, p, "hot");
    }

    /** sales: the services on sale at a special price (限时特惠), best sellers first. */
    public static Object sales(StandInServer s, Map<String, String> p) throws JSONException {
        return tiles(s, p, "sales");
    }

    /** seckill: the services in a timed sale (精品秒杀). */
    public static Object seckill(StandInServer s, Map<String, String> p) throws JSONException {
        return tiles(s, p, "seckill");
    }

    static JSONArray tiles(StandInServer s, Map<String, String> p, String kind) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject service : all(s, "lsServices")) {
            boolean sale = service.optJSONObject("sale") != null;
            boolean take = kind.equals("hot") ? service.optInt("hot") == 1 : sale;
            if (take && service.optInt("state", 1) == 1) {
                found.add(service);
            }
        }
        found.sort(Comparator.comparingInt((JSONObject one) -> one.optInt("saleCount")).reversed());
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject service : found) {
            result.add(tile(service));
        }
        return page(result, p);
    }

    /**
     * findServiceClass: Type=1 gives the primary classes, onClassId the children of one class, neither the whole
     * tree (each primary class with its "subClasses").
     */
    public static Object classes(StandInServer s, Map<String, String> p) throws JSONException {
        String parent = p.get("onClassId");
        if (parent != null && !parent.isEmpty()) {
            return new JSONArray(subClasses(s, parent));
        }
        JSONArray result = new JSONArray();
        for (JSONObject primary : primaryClasses(s)) {
            JSONObject copy = new JSONObject(primary.toString());
            if (!"1".equals(p.get("Type"))) {
                copy.put("subClasses", new JSONArray(subClasses(s, primary.optString("id"))));
            }
            result.put(copy);
        }
        return result;
    }

    /** areas(spid): the store's own area (areaId, areaName) and the areas inside it. */
    public static Object areas(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject home = byField(s, "lsAreas", "spid", p.get("spid"));
        if (home == null) {
            throw new StandInServer.Fail("该服务站未开通本地服务");
        }
        JSONArray inside = new JSONArray();
        for (JSONObject area : all(s, "lsAreas")) {
            if (area.optString("parentId").equals(home.getString("id"))) {
                inside.put(new JSONObject().put("id", area.getString("id")).put("name", area.optString("name")));
            }
        }
        return new JSONObject().put("areaId", home.getString("id")).put("areaName", home.optString("name"))
                .put("areas", inside);
    }

    static boolean inArea(StandInServer s, JSONObject supplier, String areaId) throws JSONException {
        if (areaId == null || areaId.isEmpty() || areaId.equals(supplier.optString("areaId"))) {
            return true;
        }
        JSONObject area = byField(s, "lsAreas", "id", supplier.optString("areaId"));
        return area != null && areaId.equals(area.optString("parentId"));
    }

    static boolean inClass(StandInServer s, JSONObject service, String classId) throws JSONException {
        if (classId == null || classId.isEmpty() || classId.equals(service.optString("classId"))) {
            return true;
        }
        JSONObject own = byField(s, "lsClasses", "id", service.optString("classId"));
        return own != null && classId.equals(own.optString("parentId"));
    }

    /**
     * findServices: the services on sale matching class (a primary class takes in its children), price range,
     * area and keyword, grouped by supplier; sortBy orders the suppliers.
     */
    public static Object services(StandInServer s, Map<String, String> p) throws JSONException {
        double min = parse(p.get("minPrice"));
        double max = parse(p.get("maxPrice"));
        String keyword = p.get("keyword");
        List<JSONObject> groups = new ArrayList<>();
        for (JSONObject supplier : all(s, "lsSuppliers")) {
            if (!inArea(s, supplier, p.get("areaId"))) {
                continue;
            }
            JSONArray services = new JSONArray();
            int sold = 0;
            int newest = -1;
            List<JSONObject> stored = all(s, "lsServices");
            for (JSONObject service : stored) {
                double price = buyPrice(service);
                if (!supplier.getString("supplier").equals(service.optString("supplier"))
                        || service.optInt("state", 1) != 1
                        || !inClass(s, service, p.get("serviceClass"))
                        || (min >= 0 && price < min) || (max > 0 && price > max)
                        || (keyword != null && !keyword.isEmpty() && !service.optString("serviceName").contains(keyword)
                        && !supplier.optString("supplierName").contains(keyword))) {
                    continue;
                }
                services.put(tuan(service));
                sold += service.optInt("saleCount");
                newest = stored.indexOf(service); // the store keeps services in the order they were added
            }
            if (services.length() > 0) {
                groups.add(new JSONObject().put("supplier", supplier.getString("supplier"))
                        .put("supplierName", supplier.optString("supplierName"))
                        .put("supplierImg", supplier.optString("supplierImg"))
                        .put("supplierScore", supplier.optDouble("supplierScore", 0))
                        .put("area", supplier.optString("area"))
                        .put("services", services).put("pays", offers(supplier)).put("sold", sold)
                        .put("newest", newest).put("distance", distance(p, supplier)));
            }
        }
        String sortBy = p.get("sortBy"); // 1 newest, 2 best sellers, 3 nearest, 4 best rated
        if (sortBy != null && !sortBy.isEmpty()) {
            if (sortBy.equals("2")) {
                groups.sort(Comparator.comparingInt((JSONObject one) -> one.optInt("sold")).reversed());
            } else if (sortBy.equals("1")) {
                groups.sort(Comparator.comparingInt((JSONObject one) -> one.optInt("newest")).reversed());
            } else if (sortBy.equals("3")) {
                groups.sort(Comparator.comparingDouble((JSONObject one) -> one.optDouble("distance")));
            } else if (sortBy.equals("4")) {
                groups.sort(Comparator.comparingDouble((JSONObject one) -> one.optDouble("supplierScore")).reversed());
            }
        }
        return page(groups, p);
    }

    /** findServiceInfo(serviceId): the service with its supplier's name, address and phone and its rating. */
    public static Object serviceInfo(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject service = byField(s, "lsServices", "id", p.get("serviceId"));
        if (service == null) {
            throw new StandInServer.Fail("服务不存在");
        }
        JSONObject info = new JSONObject(service.toString());
        JSONObject supplier = byField(s, "lsSuppliers", "supplier", service.optString("supplier"));
        if (supplier != null) {
            info.put("shopName", supplier.optString("supplierName")).put("storeId", supplier.getString("supplier"))
                    .put("address", supplier.optString("address")).put("phone", supplier.optString("phone"))
                    .put("lat", supplier.optString("lat")).put("lon", supplier.optString("lng"));
        }
        JSONObject rating = rating(s, service.getString("id"));
        info.put("rate", rating.getDouble("rate")).put("evaluateNum", rating.getInt("evaluateNum"));
        return info;
    }

    /** findSupplierHomePage(supplierId, pagesize): the shop, its offers and its services. */
    public static Object supplierHome(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject supplier = byField(s, "lsSuppliers", "supplier", p.get("supplierId"));
        if (supplier == null) {
            throw new StandInServer.Fail("店铺不存在");
        }
        List<JSONObject> services = new ArrayList<>();
        for (JSONObject service : all(s, "lsServices")) {
            if (supplier.getString("supplier").equals(service.optString("supplier")) && service.optInt("state", 1) == 1) {
                services.add(tuan(service));
            }
        }
        return new JSONObject().put("supplierName", supplier.optString("supplierName"))
                .put("address", supplier.optString("address")).put("headImg", supplier.optString("headImg"))
                .put("phone", supplier.optString("phone")).put("lat", supplier.optString("lat"))
                .put("lng", supplier.optString("lng")).put("preferential", offers(supplier))
                .put("service", page(services, p));
    }

    static JSONObject rating(StandInServer s, String serviceId) throws JSONException {
        int[] stars = new int[6];
        int count = 0;
        double sum = 0;
        for (JSONObject one : all(s, "lsEvaluations")) {
            if (serviceId.equals(one.optString("serviceId"))) {
                int score = Math.max(0, Math.min(5, one.optInt("userScore")));
                stars[score]++;
                sum += score;
                count++;
            }
        }
        return new JSONObject().put("rate", count == 0 ? 0 : Math.round(sum * 10 / count) / 10.0)
                .put("evaluateNum", count).put("oneStart", stars[1]).put("twoStart", stars[2])
                .put("threeStarNum", stars[3]).put("fourStarNum", stars[4]).put("fiveStarNum", stars[5]);
    }

    /** findServiceEvaluateInfo(serviceId): the rating summary and a page of reviews, newest first. */
    public static Object evaluations(StandInServer s, Map<String, String> p) throws JSONException {
        String serviceId = p.get("serviceId");
        if (serviceId == null || serviceId.isEmpty()) {
            throw new StandInServer.Fail("缺少服务");
        }
        List<JSONObject> reviews = new ArrayList<>();
        for (JSONObject one : all(s, "lsEvaluations")) {
            if (serviceId.equals(one.optString("serviceId"))) {
                reviews.add(0, one);
            }
        }
        return rating(s, serviceId).put("userEvaluate", new JSONObject().put("data", page(reviews, p)));
    }

    /**
     * addServiceOrder(memberAccount, serviceId, num, price, totalMoney): an unpaid voucher order at the service's
     * own price; refused when the client's price is not the current one. Answers what the cashier needs.
     */
    public static Object addServiceOrder(StandInServer s, Map<String, String> p) throws JSONException {
        String member = p.get("memberAccount");
        if (member == null || member.isEmpty()) {
            throw new StandInServer.Fail("请先登录");
        }
        JSONObject service = byField(s, "lsServices", "id", p.get("serviceId"));
        if (service == null || service.optInt("state", 1) != 1) {
            throw new StandInServer.Fail("该服务已下架");
        }
        int num = number(p.get("num"), 0);
        if (num < 1) {
            throw new StandInServer.Fail("购买数量有误");
        }
        JSONObject sale = service.optJSONObject("sale");
        if (sale != null && sale.optInt("limitCount") > 0 && num > sale.optInt("limitCount")) {
            throw new StandInServer.Fail("超过限购数量");
        }
        double price = buyPrice(service);
        if (Math.abs(parse(p.get("price")) - price) > 0.001) {
            throw new StandInServer.Fail("价格已变动，请重新下单");
        }
        double total = Math.round(price * num * 100) / 100.0;
        JSONObject supplier = byField(s, "lsSuppliers", "supplier", service.optString("supplier"));
        String id = "ls-o" + s.newId();
        String number = "LS" + System.currentTimeMillis() + id.substring(4);
        JSONArray tickets = new JSONArray();
        for (int i = 0; i < num; i++) {
            tickets.put(new JSONObject().put("verificationCode", "88" + id.substring(4) + (10 + i)).put("orderItemState", 1));
        }
        JSONObject order = new JSONObject().put("id", id).put("orderId", id).put("orderNumber", number)
                .put("memberAccount", member).put("serviceId", service.getString("id"))
                .put("serviceName", service.optString("serviceName")).put("supplier", service.optString("supplier"))
                .put("supplierName", supplier == null ? "" : supplier.optString("supplierName"))
                .put("orderType", 1).put("orderState", 1).put("evaluated", false)
                .put("price", price).put("ytPrice", price).put("serviceNum", num).put("totalMoney", total)
                .put("payMoney", total).put("addDate", System.currentTimeMillis())
                .put("firstImage", service.optString("imageUrl")).put("services", tickets)
                .put("consumerName", p.getOrDefault("ConsumerName", "")).put("consumerPhone", p.getOrDefault("ConsumerPhone", ""));
        s.collection("lsOrders").put(order);
        return new JSONObject().put("orderId", id).put("orderNumber", number).put("payMoney", total);
    }

    /** findServiceOrder(memberAccount, orderState, pagenum, pagesize): the member's orders, newest first; state 0 = all. */
    public static Object orders(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        int state = number(p.get("orderState"), 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : all(s, "lsOrders")) {
            if (!member.isEmpty() && member.equals(order.optString("memberAccount"))
                    && (state == 0 || state == order.optInt("orderState"))) {
                found.add(order);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject one) -> one.optLong("addDate")).reversed());
        return page(found, p);
    }

    /** findOrderInfo(orderId): the order with its supplier's address and position. */
    public static Object orderInfo(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject order = byField(s, "lsOrders", "id", p.get("orderId"));
        if (order == null) {
            throw new StandInServer.Fail("订单不存在");
        }
        JSONObject info = new JSONObject(order.toString());
        JSONObject supplier = byField(s, "lsSuppliers", "supplier", order.optString("supplier"));
        if (supplier != null) {
            info.put("supplierAddress", supplier.optString("address")).put("supplierPhone", supplier.optString("phone"))
                    .put("lat", supplier.optString("lat")).put("lng", supplier.optString("lng"));
        }
        return info;
    }

    /**
     * refundOrder(code): refunds the unused vouchers with these codes (comma separated); an order whose vouchers
     * are all refunded becomes refunded.
     */
    public static Object refundOrder(StandInServer s, Map<String, String> p) throws JSONException {
        String codes = p.get("code");
        if (codes == null || codes.trim().isEmpty()) {
            throw new StandInServer.Fail("请选择要退款的券码");
        }
        List<JSONObject> tickets = new ArrayList<>();
        List<JSONObject> orders = new ArrayList<>();
        for (String code : codes.split(",")) {
            JSONObject found = null;
            for (JSONObject order : all(s, "lsOrders")) {
                JSONArray services = order.optJSONArray("services");
                for (int i = 0; services != null && i < services.length(); i++) {
                    if (code.trim().equals(services.getJSONObject(i).optString("verificationCode"))) {
                        found = services.getJSONObject(i);
                        if (!orders.contains(order)) {
                            orders.add(order);
                        }
                    }
                }
            }
            if (found == null || found.optInt("orderItemState") != 2) {
                throw new StandInServer.Fail("券码" + code.trim() + "不可退款");
            }
            tickets.add(found);
        }
        for (JSONObject ticket : tickets) {
            ticket.put("orderItemState", 4);
        }
        for (JSONObject order : orders) {
            JSONArray services = order.getJSONArray("services");
            int refunded = 0;
            for (int i = 0; i < services.length(); i++) {
                refunded += services.getJSONObject(i).optInt("orderItemState") == 4 ? 1 : 0;
            }
            order.put("refundTotal", refunded);
            if (refunded == services.length()) {
                order.put("orderState", 4);
            }
        }
        return new JSONObject().put("count", tickets.size());
    }

    /**
     * addOrderEvaluate(orderId, grade, memberAccount, contentEvaluation, evaluationImg): the member's review of a
     * used, not yet reviewed order; it then shows among the service's reviews.
     */
    public static Object addOrderEvaluate(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject order = byField(s, "lsOrders", "id", p.get("orderId"));
        String member = p.get("memberAccount");
        if (order == null || member == null || !member.equals(order.optString("memberAccount"))) {
            throw new StandInServer.Fail("订单不存在");
        }
        if (order.optInt("orderState") != 3 || order.optBoolean("evaluated")) {
            throw new StandInServer.Fail("该订单不能评价");
        }
        int grade = (int) Math.round(parse(p.get("grade")));
        if (grade < 1 || grade > 5) {
            throw new StandInServer.Fail("您还没有对本次服务打分");
        }
        JSONObject review = new JSONObject().put("serviceId", order.optString("serviceId"))
                .put("orderId", order.getString("id")).put("userAccount", member).put("useAvatar", "")
                .put("userScore", grade).put("scoreContent", p.getOrDefault("contentEvaluation", ""))
                .put("imageList", p.getOrDefault("evaluationImg", ""))
                .put("scoreTime", String.valueOf(System.currentTimeMillis()));
        s.collection("lsEvaluations").put(review);
        order.put("evaluated", true);
        return review;
    }

    // ---- local shopping (同城购) and shops: lbAdverts, lbShops, lbGoods; shopAgencies, shopGoods, shopLabels ----

    /** LocalEBusiness/index(spid): the local adverts and the nearby good shops (lbShops, agencies) with their goods. */
    public static Object localHome(StandInServer s, Map<String, String> p) throws JSONException {
        String spid = p.get("spid");
        JSONArray shops = new JSONArray();
        for (JSONObject shop : all(s, "lbShops")) {
            if (spid != null && !spid.isEmpty() && !spid.equals(shop.optString("spid"))) {
                continue;
            }
            JSONArray goods = new JSONArray();
            for (JSONObject good : all(s, "shopGoods")) {
                if (shop.getString("id").equals(good.optString("spId"))) {
                    goods.put(new JSONObject().put("id", good.getString("id")).put("commodityName", good.optString("commodityName"))
                            .put("commodityImg", good.optString("commodityImg")).put("minprice", good.optDouble("price")));
                }
            }
            shops.put(new JSONObject(shop.toString()).put("ccount", goods.length()).put("commditylist", goods));
        }
        return new JSONObject().put("adverList", new JSONArray(all(s, "lbAdverts"))).put("goodshop", shops);
    }

    /** searchAgencyCommodity(spId, type, labelId, searchName, sort, pagenum, pagesize): a shop's own goods. */
    public static Object shopGoods(StandInServer s, Map<String, String> p) throws JSONException {
        String shop = p.get("spId");
        if (shop == null || shop.isEmpty()) {
            throw new StandInServer.Fail("缺少店铺");
        }
        String type = p.get("type");
        String label = p.get("labelId");
        String name = p.get("searchName");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject good : all(s, "shopGoods")) {
            if (shop.equals(good.optString("spId"))
                    && (type == null || type.isEmpty() || "0".equals(type) || type.equals(good.optString("type")))
                    && (label == null || label.isEmpty() || "0".equals(label) || label.equals(good.optString("labelId")))
                    && (name == null || name.trim().isEmpty() || good.optString("commodityName").contains(name.trim()))) {
                found.add(good);
            }
        }
        switch (p.getOrDefault("sort", "1")) {
            case "2":
                found.sort(Comparator.comparingInt((JSONObject one) -> one.optInt("saleCount")).reversed());
                break;
            case "3":
                found.sort(Comparator.comparingInt((JSONObject one) -> one.optInt("popularity")).reversed());
                break;
            case "4":
                found.sort(Comparator.comparingDouble((JSONObject one) -> one.optDouble("price")).reversed());
                break;
            case "5":
                found.sort(Comparator.comparingDouble((JSONObject one) -> one.optDouble("price")));
                break;
            default:
                found.sort(Comparator.comparingLong((JSONObject one) -> one.optLong("addTime")).reversed());
        }
        return page(found, p);
    }

    /**
     * supplierStoreHomePage(spId, couponSize, seckillSize, saleSize, recomSize): the shop (agency, with its counts of
     * local and farm goods), its coupons (those of "coupons" with its spId), its seckill and sale items (shopSales by
     * promotionType 1/2), its recommendations and its chat account. The supplier page reads it from dataMap, the
     * agency home tab from databody.
     */
    public static Object shopHome(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject agency = byField(s, "shopAgencies", "agencyId", p.get("spId"));
        if (agency == null) {
            throw new StandInServer.Fail("店铺不存在");
        }
        String id = agency.getString("agencyId");
        int local = 0;
        int special = 0;
        for (JSONObject good : all(s, "shopGoods")) {
            if (id.equals(good.optString("spId"))) {
                local += good.optInt("type") == 1 ? 1 : 0;
                special += good.optInt("type") == 2 ? 1 : 0;
            }
        }
        JSONArray seckill = new JSONArray();
        JSONArray sale = new JSONArray();
        for (JSONObject item : all(s, "shopSales")) {
            if (!id.equals(item.optString("spId"))) {
                continue;
            }
            JSONArray into = "1".equals(item.optString("promotionType")) ? seckill : sale;
            if (into.length() < number(p.get(into == seckill ? "seckillSize" : "saleSize"), 6)) {
                into.put(item);
            }
        }
        JSONArray recommend = new JSONArray();
        for (JSONObject item : all(s, "shopRecommends")) {
            if (id.equals(item.optString("spId")) && recommend.length() < number(p.get("recomSize"), 6)) {
                recommend.put(item);
            }
        }
        JSONArray coupon = new JSONArray();
        for (JSONObject item : all(s, "coupons")) {
            if (id.equals(item.optString("spId")) && coupon.length() < number(p.get("couponSize"), 10)) {
                coupon.put(item);
            }
        }
        JSONObject shop = new JSONObject(agency.toString()).put("localtotal", String.valueOf(local))
                .put("agriculturaltotal", String.valueOf(special));
        return new JSONObject().put("agency", new JSONArray().put(shop)).put("sale", sale).put("seckill", seckill)
                .put("recommend", recommend).put("coupon", coupon).put("theme", new JSONArray())
                .put("HXAccount", agency.optString("HXAccount"));
    }

    /**
     * queryRPBigClassType: the primary local classes, or the children of productTypeValueID, each as an
     * [id, name] pair.
     */
    public static Object localClasses(StandInServer s, Map<String, String> p) throws JSONException {
        String parent = p.get("productTypeValueID");
        if (parent == null || parent.isEmpty()) {
            parent = "0";
        }
        JSONArray result = new JSONArray();
        for (JSONObject one : all(s, "lbClasses")) {
            if (parent.equals(one.optString("parentId"))) {
                result.put(new JSONArray().put(one.getString("id")).put(one.optString("name")));
            }
        }
        return result;
    }
}
