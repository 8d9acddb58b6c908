/*
 * Cart and checkout handlers of the stand-in server (stands in for the mall's commodity, freight, coupon, member and
 * order services): a SKU's price and stock, specifications, freight per store, delivery support, the coupons an order
 * may use and their amount, guests found or added by phone, and addOrder, which splits the order per store, computes
 * its amounts from the stored prices and freight rules and stores it in "orders".
 * Commodities live in "products" (one record per SPU with its "specs" and "skus"), freight rules in
 * "freightTemplates" (serviceId, money, freeAbove, ConfigurationFile), delivery areas in "deliveryAreas"
 * (spuId, areaId), coupons in "coupons" and the members' claims in "memberCoupons" (memberId, couponId, isUsed).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CartHandlers {

    static JSONObject find(StandInServer s, String coll, String field, String value) throws JSONException {
        JSONArray list = s.collection(coll);
        for (int i = 0; value != null && !value.isEmpty() && i < list.length(); i++) {
            JSONObject record = list.getJSONObject(i);
            if (value.equals(record.optString(field))) {
                return record;
            }
        }
        return null;
    }

    static JSONObject product(StandInServer s, String spuId) throws JSONException {
        JSONObject spu = find(s, "products", "spuId", spuId);
        if (spu == null) {
            throw new StandInServer.Fail("商品不存在");
        }
        return spu;
    }

    /** The SPU and SKU of a skuId, or null. */
    static JSONObject[] sku(StandInServer s, String skuId) throws JSONException {
        JSONArray products = s.collection("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject spu = products.getJSONObject(i);
            JSONArray skus = spu.optJSONArray("skus");
            for (int j = 0; skus != null && j < skus.length(); j++) {
                if (skus.getJSONObject(j).optString("skuId").equals(skuId)) {
                    return new JSONObject[]{spu, skus.getJSONObject(j)};
                }
            }
        }
        return null;
    }

    static Set<String> ids(String text) {
        Set<String> set = new HashSet<>();
        for (String one : text == null ? new String[0] : text.split("[,_]")) {
            if (!one.trim().isEmpty()) {
                set.add(one.trim());
            }
        }
        return set;
    }

    static double money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** The price and stock a SKU sells at now: a running promotion's, else the regular ones. */
    static boolean promoted(JSONObject sku) {
        int type = sku.optInt("promotionType");
        return type == 2 || type == 1 && sku.optLong("endTime") > System.currentTimeMillis() / 1000;
    }

    static double[] priceStock(JSONObject sku) {
        if (promoted(sku)) {
            return new double[]{sku.optDouble("proprice", 0), sku.optInt("promotionNum")};
        }
        return new double[]{sku.optDouble("price", 0), sku.optInt("quantity")};
    }

    /** findPriceAndQuantity(spuId, sfcValue): the SKU whose spec values are the chosen ones (in any order). */
    public static Object priceAndQuantity(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject spu = product(s, p.get("spuId"));
        Set<String> chosen = ids(p.get("sfcValue"));
        JSONArray skus = spu.optJSONArray("skus");
        for (int i = 0; skus != null && i < skus.length(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            if (ids(sku.optString("valueIds")).equals(chosen)) {
                return sku;
            }
        }
        throw new StandInServer.Fail("该规格暂无商品");
    }

    /** findCommodityPriceAndNumber(skuId=a,b,..): price and stock of each known SKU. */
    public static Object priceAndNumber(StandInServer s, Map<String, String> p) throws JSONException {
        JSONArray result = new JSONArray();
        for (String skuId : String.valueOf(p.get("skuId")).split(",")) {
            JSONObject[] found = sku(s, skuId.trim());
            if (found != null) {
                JSONObject sku = found[1];
                JSONObject one = new JSONObject().put("skuId", sku.optString("skuId"))
                        .put("price", sku.optDouble("price", 0)).put("stock", sku.optInt("quantity"))
                        .put("promotionType", sku.optInt("promotionType"));
                if (promoted(sku)) {
                    // the app takes proprice and promotionNum whenever they are present
                    one.put("proprice", sku.optDouble("proprice", 0)).put("promotionNum", sku.optInt("promotionNum"));
                }
                result.put(one);
            }
        }
        return result;
    }

    /** findCommoditySpecificationsNew(spuId): the spec types with their values. */
    public static Object specifications(StandInServer s, Map<String, String> p) throws JSONException {
        JSONArray specs = product(s, p.get("spuId")).optJSONArray("specs");
        return specs != null ? specs : new JSONArray();
    }

    /** findAgencyInfoByCommodity(id=spuId): the selling store's contact. */
    public static Object agencyInfo(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject spu = product(s, p.get("id"));
        return new JSONObject().put("spuId", spu.optString("spuId")).put("agencyId", spu.optString("agencyId"))
                .put("agencyName", spu.optString("agencyName")).put("HXAccount", spu.optString("HXAccount"))
                .put("phone", spu.optString("phone"));
    }

    /** findCommodityCommission(spuId): a maker's commission for the SPU, null where it pays none. */
    public static Object commission(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject spu = product(s, p.get("spuId"));
        return spu.has("commission") ? spu.get("commission") : JSONObject.NULL;
    }

    /** supportDistribution(reId, spuId=a,b): per SPU whether it is delivered to the area. */
    public static Object supportDistribution(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray areas = s.collection("deliveryAreas");
        for (String spuId : ids(p.get("spuId"))) {
            boolean served = false;
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                served |= area.optString("spuId").equals(spuId) && area.optString("areaId").equals(p.get("reId"));
            }
            result.put(spuId, served);
        }
        return result;
    }

    /** The freight of one store for goods worth this much: its rule's money, nothing from freeAbove on. */
    static JSONObject freightOf(StandInServer s, String storeId, double goods) throws JSONException {
        JSONObject rule = find(s, "freightTemplates", "serviceId", storeId);
        JSONObject freight = new JSONObject().put("serviceId", storeId);
        if (rule == null) {
            return freight.put("money", 0).put("prompt", "").put("ConfigurationFile", false);
        }
        double free = rule.optDouble("freeAbove", 0);
        boolean waived = free > 0 && goods >= free;
        return freight.put("money", waived ? 0 : rule.optDouble("money", 0))
                .put("prompt", free > 0 ? "满" + new BigDecimal(String.valueOf(free)).stripTrailingZeros().toPlainString() + "元包邮" : "")
                .put("ConfigurationFile", rule.optBoolean("ConfigurationFile"));
    }

    /** calculationOfFreight(spid, areaid, productNumber=spuId_count_price,..): the store's freight. */
    public static Object freight(StandInServer s, Map<String, String> p) throws JSONException {
        double goods = 0;
        for (String item : String.valueOf(p.get("productNumber")).split(",")) {
            String[] parts = item.split("_");
            if (parts.length == 3) {
                try {
                    goods += Integer.parseInt(parts[1]) * Double.parseDouble(parts[2]);
                } catch (NumberFormatException e) {
                    throw new StandInServer.Fail("商品数量或价格有误");
                }
            }
        }
        return new JSONArray().put(freightOf(s, p.get("spid"), goods));
    }

    /** The member of a member id, account or phone, or null. */
    static JSONObject member(StandInServer s, String key) throws JSONException {
        JSONObject member = find(s, "members", "id", key);
        if (member == null) {
            member = find(s, "members", "useraccount", key);
        }
        return member != null ? member : find(s, "members", "phone", key);
    }

    /** The member's unused, unexpired claims as coupons (couponIdeal = the claim id), in claim order. */
    static JSONArray claimedCoupons(StandInServer s, String memberId) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray claims = s.collection("memberCoupons");
        for (int i = 0; i < claims.length(); i++) {
            JSONObject claim = claims.getJSONObject(i);
            JSONObject coupon = find(s, "coupons", "id", claim.optString("couponId"));
            if (claim.optString("memberId").equals(memberId) && !claim.optBoolean("isUsed")
                    && claim.optInt("state", 1) != 2) {
                JSONObject view = new JSONObject((coupon != null ? coupon : claim).toString());
                view.put("id", claim.optString("couponId")).put("couponIdeal", claim.optString("id"));
                if (view.optLong("endTime", Long.MAX_VALUE) >= System.currentTimeMillis()) {
                    result.put(view);
                }
            }
        }
        return result;
    }

    /** The goods a coupon applies to: its store's, or the whole order's for a platform coupon (no spId). */
    static double base(JSONObject coupon, Map<String, Double> totals) {
        if (coupon.optString("spId").isEmpty()) {
            double sum = 0;
            for (double one : totals.values()) {
                sum += one;
            }
            return sum;
        }
        Double total = totals.get(coupon.optString("spId"));
        return total == null ? -1 : total;
    }

    /** A coupon's discount on goods worth base: couponType 2 is a rate (price 95 = 9.5折), else price off. */
    static double discountOf(JSONObject coupon, double base) {
        if (base <= 0 || base < coupon.optDouble("availableMoney", 0)) {
            return 0;
        }
        if (coupon.optInt("couponType") == 2) {
            return money(base * (100 - coupon.optDouble("price", 100)) / 100);
        }
        return Math.min(coupon.optDouble("price", 0), base);
    }

    static Map<String, Double> attributeTotals(JSONArray attributes) throws JSONException {
        Map<String, Double> totals = new LinkedHashMap<>();
        for (int i = 0; i < attributes.length(); i++) {
            Object one = attributes.get(i);
            if (one instanceof JSONObject) {
                totals.put(((JSONObject) one).optString("spId"), ((JSONObject) one).optDouble("totalMoney", 0));
            } else {
                String[] parts = String.valueOf(one).split("_");
                totals.put(parts[0], parts.length > 1 ? Double.parseDouble(parts[1]) : 0);
            }
        }
        return totals;
    }

    /**
     * findAllcoupon(memberId, attribute=["storeId_total_skuIds_type",..]): the member's coupons for the order's
     * stores (and the platform's), isUse 1 where the goods reach the coupon's threshold.
     */
    public static Object orderCoupons(StandInServer s, Map<String, String> p) throws JSONException {
        Map<String, Double> totals = attributeTotals(new JSONArray(p.getOrDefault("attribute", "[]")));
        JSONArray result = new JSONArray();
        JSONArray coupons = claimedCoupons(s, p.get("memberId"));
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            double base = base(coupon, totals);
            if (base >= 0) {
                result.put(coupon.put("isUse", discountOf(coupon, base) > 0 ? 1 : 0));
            }
        }
        return result;
    }

    /**
     * findAvailablecoupon(providerIds, memberId): per store the coupons it offers, each with the stock left in
     * "numbers" and isHas 1 when the member has claimed it, else 2.
     */
    public static Object storeCoupons(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray coupons = s.collection("coupons");
        String member = p.getOrDefault("memberId", "");
        for (String storeId : ids(p.get("providerIds"))) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject coupon = coupons.getJSONObject(i);
                if (coupon.optString("spId").equals(storeId)) {
                    list.put(new JSONObject(coupon.toString()).put("numbers", coupon.optInt("issueNumber")).put("isHas",
                            !member.isEmpty() && CouponHandlers.claimed(s, member, coupon.optString("id")) != null ? 1 : 2));
                }
            }
            result.put(storeId, list);
        }
        return result;
    }

    /** The discount per store of coupons (ids joined by "_"); a platform coupon is shared by the goods' worth. */
    static Map<String, Double> discounts(StandInServer s, String couponIds, Map<String, Double> totals)
            throws JSONException {
        Map<String, Double> result = new LinkedHashMap<>();
        for (String store : totals.keySet()) {
            result.put(store, 0.0);
        }
        for (String id : ids(couponIds)) {
            JSONObject coupon = find(s, "coupons", "id", id);
            if (coupon == null) {
                continue;
            }
            double base = base(coupon, totals);
            double discount = discountOf(coupon, base);
            if (discount <= 0) {
                continue;
            }
            if (!coupon.optString("spId").isEmpty()) {
                result.put(coupon.optString("spId"), result.get(coupon.optString("spId")) + discount);
                continue;
            }
            double left = discount;
            String[] stores = totals.keySet().toArray(new String[0]);
            for (int i = 0; i < stores.length; i++) {
                double share = i == stores.length - 1 ? left : money(discount * totals.get(stores[i]) / base);
                left = money(left - share);
                result.put(stores[i], result.get(stores[i]) + share);
            }
        }
        for (Map.Entry<String, Double> entry : result.entrySet()) {
            entry.setValue(money(Math.min(entry.getValue(), totals.get(entry.getKey()))));
        }
        return result;
    }

    /** countAmountByCoupon(attribute=[{spId,totalMoney,product}], couponId): the discount, in "message". */
    public static Object couponAmount(StandInServer s, Map<String, String> p) throws JSONException {
        double sum = 0;
        for (double one : discounts(s, p.get("couponId"), attributeTotals(new JSONArray(p.getOrDefault("attribute", "[]")))).values()) {
            sum += one;
        }
        return String.valueOf(money(sum));
    }

    /** findMemberByPhone(phone): the member with that phone. */
    public static Object memberByPhone(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject member = find(s, "members", "phone", p.get("phone"));
        if (member == null) {
            throw new StandInServer.Fail("用户不存在");
        }
        JSONObject copy = new JSONObject(member.toString());
        copy.remove("password");
        return copy;
    }

    /** findOrAddMember(phone, realname, address, machine): the member with that phone, added when new. */
    public static Object findOrAddMember(StandInServer s, Map<String, String> p) throws JSONException {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StandInServer.Fail("手机号码有误");
        }
        JSONObject member = find(s, "members", "phone", phone);
        if (member == null) {
            member = new JSONObject().put("id", s.newId()).put("useraccount", phone).put("phone", phone)
                    .put("realname", p.getOrDefault("realname", "")).put("nickname", p.getOrDefault("realname", ""))
                    .put("address", p.getOrDefault("address", "")).put("spid", p.getOrDefault("machine", ""))
                    .put("grade", new JSONObject().put("gradeName", "普通会员"));
            s.collection("members").put(member);
        }
        JSONObject copy = new JSONObject(member.toString());
        copy.remove("password");
        return copy;
    }

    /**
     * addOrder(customerAccount, customerName, phone, discountIds, orders=[{serviceId, serviceName, salesId,
     * addressId, address, paymentType, deliveryType, remarks, orderItem[{spuId, skuId, commedityQuantity, ..}]}]):
     * one order per store, priced from the stored SKUs and freight rules (no freight for self pick-up, delivery
     * type 1), less the claimed coupons of discountIds on their store; the stock is taken and the claims are used.
     * Answers dataList [{orderType, orderNumber, payAmount}].
     */
    public static Object addOrder(StandInServer s, Map<String, String> p) throws JSONException {
        if (SuningHandlers.isCloudOrder(p)) {
            return SuningHandlers.addOrder(s, p); // cloud-mall goods
        }
        String account = p.get("customerAccount");
        if (account == null || account.isEmpty() || member(s, account) == null) {
            throw new StandInServer.Fail("用户不存在，下单失败");
        }
        JSONArray orders = new JSONArray(p.getOrDefault("orders", "[]"));
        if (orders.length() == 0) {
            throw new StandInServer.Fail("订单为空");
        }
        // check every item first, so that a refused order changes nothing
        Map<String, Double> goods = new LinkedHashMap<>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            JSONArray items = order.optJSONArray("orderItem");
            if (items == null || items.length() == 0) {
                throw new StandInServer.Fail("订单为空");
            }
            double total = 0;
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                JSONObject[] found = sku(s, item.optString("skuId"));
                int count = item.optInt("commedityQuantity");
                if (found == null || !found[0].optString("agencyId").equals(order.optString("serviceId"))) {
                    throw new StandInServer.Fail("商品不存在");
                }
                double[] priceStock = priceStock(found[1]);
                if (count <= 0 || count > priceStock[1]) {
                    throw new StandInServer.Fail("商品“" + found[0].optString("commodityName") + "”库存不足");
                }
                total += priceStock[0] * count;
            }
            goods.put(order.optString("serviceId"), money(total));
        }
        // claims (couponIdeal) of this member named by discountIds
        Set<String> claimIds = ids(p.get("discountIds"));
        JSONObject buyer = member(s, account);
        StringBuilder couponIds = new StringBuilder();
        JSONArray claims = s.collection("memberCoupons");
        for (int i = 0; i < claims.length(); i++) {
            JSONObject claim = claims.getJSONObject(i);
            if (claimIds.contains(claim.optString("id")) && claim.optString("memberId").equals(buyer.optString("id"))
                    && !claim.optBoolean("isUsed")) {
                couponIds.append(claim.optString("couponId")).append('_');
            }
        }
        Map<String, Double> discounts = discounts(s, couponIds.toString(), goods);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONArray result = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            String storeId = order.optString("serviceId");
            double total = goods.get(storeId);
            double freight = order.optInt("deliveryType") == 1 ? 0 : freightOf(s, storeId, total).optDouble("money");
            double discount = discounts.get(storeId);
            JSONArray items = order.getJSONArray("orderItem");
            int orderType = items.getJSONObject(0).optInt("cityType", 1);
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                JSONObject sku = sku(s, item.optString("skuId"))[1];
                item.put("salesPrice", priceStock(sku)[0]);
                String field = promoted(sku) ? "promotionNum" : "quantity";
                sku.put(field, String.valueOf(sku.optInt(field) - item.optInt("commedityQuantity")));
            }
            String number = "C" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + s.newId();
            JSONObject stored = new JSONObject(order.toString())
                    .put("id", number).put("orderNumber", number).put("orderType", orderType).put("orderStatusId", 1)
                    .put("customerAccount", account).put("customerName", p.getOrDefault("customerName", ""))
                    .put("mobile", p.getOrDefault("phone", "")).put("machineCode", p.getOrDefault("machineCode", ""))
                    .put("discountIds", p.getOrDefault("discountIds", "")).put("createTime", time)
                    .put("freight", money(freight)).put("totalAmount", money(total + freight))
                    .put("discountAmount", discount).put("payAmount", money(total + freight - discount));
            s.collection("orders").put(stored);
            result.put(new JSONObject().put("orderType", orderType).put("orderNumber", number)
                    .put("payAmount", stored.getDouble("payAmount")));
        }
        for (int i = 0; i < claims.length(); i++) {
            JSONObject claim = claims.getJSONObject(i);
            if (claimIds.contains(claim.optString("id")) && claim.optString("memberId").equals(buyer.optString("id"))) {
                claim.put("isUsed", true).put("state", 2);
            }
        }
        return result;
    }
}
