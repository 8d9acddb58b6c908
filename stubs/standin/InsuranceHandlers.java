/*
 * Car-insurance handlers of the stand-in server (stands in for the mall's insurance service): the car lookup by
 * plate and ID number, quote requests (add order), the member's policies and their state changes. Cars live in
 * "cars", policies in "insuranceOrders" (each with its cover lines in "items").
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InsuranceHandlers {

    static final String[] BASE_KEYS = {"id", "ownerName", "identityId", "consignee", "frameNumber", "engineNumber",
            "carLicenseNumber", "consigneeTelephone", "address", "orderNumber", "brand", "deliveryNumber", "telephone"};

    /** getCarInfomationApi(ownerName, identityId, carLicenseNumber): the registered car of this plate and owner. */
    public static Object carInformation(StandInServer s, Map<String, String> p) throws JSONException {
        String plate = p.getOrDefault("carLicenseNumber", "").trim().toUpperCase(Locale.US);
        String identity = p.getOrDefault("identityId", "").trim().toUpperCase(Locale.US);
        JSONArray cars = s.collection("cars");
        for (int i = 0; i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            if (car.optString("carLicenseNumber").equalsIgnoreCase(plate)
                    && car.optString("identityId").equalsIgnoreCase(identity)) {
                return car;
            }
        }
        throw new StandInServer.Fail("未查询到车辆信息");
    }

    static JSONObject findOrder(StandInServer s, String orderNumber, String member) throws JSONException {
        JSONArray orders = s.collection("insuranceOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.optString("orderNumber").equals(orderNumber)
                    && (member == null || order.optString("customerAccount").equals(member))) {
                return order;
            }
        }
        throw new StandInServer.Fail("订单不存在");
    }

    /** The order's fields the list and detail read (all present, "" when unknown), without its cover lines. */
    static JSONObject base(JSONObject order) throws JSONException {
        JSONObject base = new JSONObject(order.toString());
        base.remove("items");
        for (String key : BASE_KEYS) {
            if (!base.has(key)) {
                base.put(key, "");
            }
        }
        if (!base.has("orderStatusId")) {
            base.put("orderStatusId", 1);
        }
        return base;
    }

    /** findOrderList(customerAccount, pagenum, pagesize): the member's policies, newest first, with a cover summary. */
    public static Object findOrderList(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        List<JSONObject> found = new ArrayList<>();
        JSONArray orders = s.collection("insuranceOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (!order.optString("customerAccount").equals(member)) {
                continue;
            }
            JSONObject brief = base(order);
            StringBuilder cover = new StringBuilder();
            JSONArray items = order.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                cover.append(j > 0 ? "、" : "").append(items.getJSONObject(j).optString("insuranceInfo"));
            }
            brief.put("insuranceInfo", cover.toString());
            found.add(brief);
        }
        Collections.reverse(found);
        return OrdersHandlers.page(found, p);
    }

    /** findOrderItemList(orderNumber, customerAccount): {baseInfo, insuranceInfo (the cover lines)} in dataMap. */
    public static Object findOrderItems(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject order = findOrder(s, p.get("orderNumber"), s.member(p));
        JSONArray items = order.optJSONArray("items");
        return new JSONObject().put("baseInfo", base(order)).put("insuranceInfo", items == null ? new JSONArray() : items);
    }

    /**
     * updateOrderState(orderNumber, orderStatusId): the member accepts a quote (3 to 4, 待付款) or confirms the
     * policy papers arrived (6 to 7); other moves are the insurer's and are refused here.
     */
    public static Object updateOrderState(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject order = findOrder(s, p.get("orderNumber"), null);
        int current = order.optInt("orderStatusId");
        int next = OrdersHandlers.number(p, new String[]{"orderStatusId"}, -1);
        if (!(current == 3 && next == 4) && !(current == 6 && next == 7)) {
            throw new StandInServer.Fail("订单状态不允许此操作");
        }
        order.put("orderStatusId", next);
        return order;
    }

    /**
     * addOrder(customerAccount, phone, customerName, machineCode, orders): a quote request. The car comes from
     * orders.carInfo, the chosen cover lines from orders.orderItems; the policy waits for the insurer's price
     * (state 1, 报价中).
     */
    public static Object addOrder(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        if (member.isEmpty()) {
            throw new StandInServer.Fail("请先登录");
        }
        JSONObject request = new JSONObject(p.getOrDefault("orders", "{}"));
        JSONArray lines = request.optJSONArray("orderItems");
        if (lines == null || lines.length() == 0) {
            throw new StandInServer.Fail("您没有选择任何险种");
        }
        String carText = request.optString("carInfo", "{}");
        JSONObject car = carText.trim().startsWith("{") ? new JSONObject(carText) : new JSONObject();
        String id = s.newId();
        JSONObject order = new JSONObject();
        order.put("id", "i" + id);
        order.put("orderNumber", "I" + id);
        order.put("customerAccount", member);
        order.put("customerName", p.getOrDefault("customerName", ""));
        order.put("telephone", p.getOrDefault("phone", ""));
        order.put("orderStatusId", 1);
        order.put("createTime", System.currentTimeMillis());
        for (String key : new String[]{"carLicenseNumber", "ownerName", "identityId", "brand", "frameNumber",
                "engineNumber", "carRegisterTime"}) {
            if (car.has(key)) {
                order.put(key, car.get(key));
            }
        }
        for (String key : new String[]{"businessStartTime", "compulsoryStartTime", "applicantName",
                "applicantIdentityId", "recognizeeName", "recognizeeIdentityId"}) {
            if (request.has(key)) {
                order.put(key, request.get(key));
            }
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            Object line = lines.get(i);
            JSONObject chosen = line instanceof JSONObject ? (JSONObject) line : new JSONObject(String.valueOf(line));
            String company = chosen.optString("insuranceCompany");
            int companyId = chosen.optInt("insuranceCompany", company.contains("人保") ? 1 : company.contains("人寿") ? 2 : 0);
            items.put(new JSONObject().put("insuranceCompany", companyId)
                    .put("insuranceInfo", chosen.optString("insuranceName"))
                    .put("deductionInfo", chosen.optString("compensateMoney"))
                    .put("ifNotDeduction", chosen.optBoolean("ifNotDeduction")));
        }
        order.put("items", items);
        s.collection("insuranceOrders").put(order);
        return order;
    }
}
