/*
 * Order handlers of the stand-in server (stands in for the mall's order, logistics, installation and after-sales
 * services). Orders live in the collection "orders" (seed rows and what checkout's add order stored), installation
 * records in "installs" (one per order, joined to its order when listed), delivery records in "deliveryRecords",
 * carrier traces in "logistics" and return applications in "returns".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrdersHandlers {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
    }

    /** The account an order belongs to (checkout may store it under either name). */
    static String owner(JSONObject order) {
        String account = order.optString("customerAccount");
        return account.isEmpty() ? order.optString("memberAccount") : account;
    }

    static JSONObject findOrder(StandInServer s, String orderNumber) throws JSONException {
        JSONArray orders = s.collection("orders");
        for (int i = 0; orderNumber != null && !orderNumber.isEmpty() && i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (orderNumber.equals(order.optString("orderNumber"))) {
                return order;
            }
        }
        return null;
    }

    static JSONObject findOrderOrFail(StandInServer s, String orderNumber) throws JSONException {
        JSONObject order = findOrder(s, orderNumber);
        if (order == null) {
            throw new StandInServer.Fail("订单不存在");
        }
        return order;
    }

    static JSONArray page(List<JSONObject> found, Map<String, String> p) {
        int size = number(p, new String[]{"pageSize", "pagesize"}, found.size());
        int page = number(p, new String[]{"pageNum", "pagenum"}, 1);
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < found.size() && i < page * size; i++) {
            result.put(found.get(i));
        }
        return result;
    }

    static int number(Map<String, String> p, String[] names, int fallback) {
        for (String name : names) {
            try {
                return Integer.parseInt(p.get(name));
            } catch (NumberFormatException | NullPointerException ignored) {
                // try the next name
            }
        }
        return fallback;
    }

    /**
     * findOrderBystateAndType(customerAccount, orderStatusId?, orderType?, pageNum, pageSize): the member's orders
     * that are not deleted, newest first, in the state and of the type asked for (all when absent).
     */
    public static Object findOrders(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        String state = p.get("orderStatusId");
        String type = p.get("orderType");
        List<JSONObject> found = new ArrayList<>();
        JSONArray orders = s.collection("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (!owner(order).equals(member) || order.optString("isDelete").equals("1")) {
                continue;
            }
            if (state != null && !state.isEmpty() && !state.equals(order.optString("orderStatusId"))) {
                continue;
            }
            if (type != null && !type.isEmpty() && !type.equals(order.optString("orderType"))) {
                continue;
            }
            found.add(order);
        }
        Collections.reverse(found);
        return page(found, p);
    }

    /**
     * updateOrderState(orderNumber, orderStatusId, isInstall): confirming receipt (state 4) is allowed for a shipped
     * order only; it stamps the receive time, and with isInstall "1" opens an installation record waiting for a
     * fitter. The mall's own state changes (paid, shipped, cancelled) come through the same path.
     */
    public static Object updateOrderState(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject order = findOrderOrFail(s, p.get("orderNumber"));
        String state = p.get("orderStatusId");
        if (state == null || state.isEmpty()) {
            throw new StandInServer.Fail("缺少订单状态");
        }
        if (state.equals("4")) {
            if (order.optInt("orderStatusId") != 3) {
                throw new StandInServer.Fail("订单未发货，不能确认收货");
            }
            order.put("receiveTime", now());
            String install = p.get("isInstall");
            if (install != null) {
                order.put("isInstall", install);
            }
            if ("1".equals(install)) {
                JSONObject record = new JSONObject();
                record.put("id", s.newId());
                record.put("orderNumber", order.optString("orderNumber"));
                record.put("userAccount", owner(order));
                record.put("storeId", order.optString("serviceId"));
                record.put("storeName", order.optString("serviceName"));
                record.put("consignee", order.optString("customerName"));
                record.put("consigneePhone", order.optString("mobile"));
                record.put("consigneeAddress", order.optString("address"));
                record.put("installState", 1);
                s.collection("installs").put(record);
            }
        }
        order.put("orderStatusId", Integer.parseInt(state));
        return order;
    }

    /** updateOrderIsDelete(orderNumber): finished or cancelled orders only; the order stays stored, flagged. */
    public static Object deleteOrder(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject order = findOrderOrFail(s, p.get("orderNumber"));
        int state = order.optInt("orderStatusId");
        if (state != 4 && state != 5) {
            throw new StandInServer.Fail("该订单不能删除");
        }
        order.put("isDelete", "1");
        return order;
    }

    /**
     * findDeliveryRecords(orderNumber): the order's delivery records; an order without one but with a waybill
     * number gets one derived from it.
     */
    public static Object deliveryRecords(StandInServer s, Map<String, String> p) throws JSONException {
        String orderNumber = p.get("orderNumber");
        JSONArray result = new JSONArray();
        JSONArray records = s.collection("deliveryRecords");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).optString("orderNumber").equals(orderNumber)) {
                result.put(records.getJSONObject(i));
            }
        }
        JSONObject order = findOrder(s, orderNumber);
        if (result.length() == 0 && order != null && !order.optString("deliveryNumber").isEmpty()) {
            result.put(new JSONObject().put("orderNumber", orderNumber)
                    .put("wayBill", order.optString("deliveryNumber"))
                    .put("companyName", order.optString("logisticsCompany"))
                    .put("state", order.optString("orderStatusId")));
        }
        return result;
    }

    /** getLogisticsInfo(number): the carrier's traces for a waybill (raw: {state, dataMap:{number,type,...}}). */
    public static Object logisticsInfo(StandInServer s, Map<String, String> p) throws JSONException {
        String number = p.get("number");
        JSONArray traces = s.collection("logistics");
        for (int i = 0; i < traces.length(); i++) {
            JSONObject info = traces.getJSONObject(i);
            if (info.optString("number").equals(number)) {
                return new JSONObject().put("state", "SUCCESS").put("message", "").put("dataMap", info);
            }
        }
        return new JSONObject().put("state", "FAIL").put("message", "暂无物流信息");
    }

    /** findInstallOrder(userAccount, state, pagenum, pagesize): the member's installations in a state, each with its order. */
    public static Object findInstallOrders(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        String state = p.get("state");
        List<JSONObject> found = new ArrayList<>();
        JSONArray installs = s.collection("installs");
        for (int i = 0; i < installs.length(); i++) {
            JSONObject install = installs.getJSONObject(i);
            if (!install.optString("userAccount").equals(member)) {
                continue;
            }
            if (state != null && !state.isEmpty() && !state.equals(install.optString("installState"))) {
                continue;
            }
            JSONObject order = findOrder(s, install.optString("orderNumber"));
            JSONObject row = new JSONObject(install.toString());
            row.put("orders", order == null ? new JSONObject() : order);
            found.add(row);
        }
        Collections.reverse(found);
        return page(found, p);
    }

    static JSONObject findInstall(StandInServer s, String orderNumber) throws JSONException {
        JSONArray installs = s.collection("installs");
        for (int i = 0; i < installs.length(); i++) {
            if (installs.getJSONObject(i).optString("orderNumber").equals(orderNumber)) {
                return installs.getJSONObject(i);
            }
        }
        throw new StandInServer.Fail("没有安装信息");
    }

    /** findInstallInfo(orderNumber): the installation record of an order. */
    public static Object installInfo(StandInServer s, Map<String, String> p) throws JSONException {
        return findInstall(s, p.get("orderNumber"));
    }

    /** updateInstallSure(orderNumber): the member confirms a finished installation (state 3 to 4, sure). */
    public static Object confirmInstall(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject install = findInstall(s, p.get("orderNumber"));
        if (install.optInt("installState") != 3) {
            throw new StandInServer.Fail("安装尚未完成，不能确认");
        }
        install.put("installState", 4);
        install.put("sure", true);
        install.put("sureType", 1);
        install.put("sureTime", now());
        return install;
    }

    /**
     * applyReturn(memberAccount, orderNumber, productInfo (the order line's id), returnNum, returnMoney, reason,
     * description ...): stores the application and marks the order line as being returned (returnState 1).
     */
    public static Object applyReturn(StandInServer s, Map<String, String> p) throws JSONException {
        if ("4".equals(p.get("type"))) {
            return SuningHandlers.applyReturn(s, p); // a cloud-mall order line
        }
        String member = s.member(p);
        JSONObject order = findOrderOrFail(s, p.get("orderNumber"));
        if (!owner(order).equals(member)) {
            throw new StandInServer.Fail("订单不存在");
        }
        if (order.optInt("orderStatusId") != 4) {
            throw new StandInServer.Fail("订单未收货，不能退货");
        }
        if (p.get("reason") == null || p.get("reason").isEmpty()) {
            throw new StandInServer.Fail("请选择退货原因");
        }
        JSONObject line = null;
        JSONArray items = order.optJSONArray("orderItem");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optString("id").equals(p.get("productInfo"))) {
                line = items.getJSONObject(i);
            }
        }
        if (line == null) {
            throw new StandInServer.Fail("商品不存在");
        }
        int state = line.optInt("returnState");
        if (state != 0 && state != 3) {
            throw new StandInServer.Fail("该商品已申请退货");
        }
        int count = number(p, new String[]{"returnNum"}, 0);
        if (count < 1 || count > line.optInt("commedityQuantity")) {
            throw new StandInServer.Fail("退货数量不正确");
        }
        JSONObject application = new JSONObject();
        application.put("id", s.newId());
        application.put("memberAccount", member);
        for (String key : new String[]{"orderNumber", "productInfo", "productName", "saleId", "supplierId",
                "returnMoney", "reason", "description"}) {
            application.put(key, p.containsKey(key) ? p.get(key) : "");
        }
        application.put("returnNum", count);
        application.put("returnState", 1);
        application.put("createTime", now());
        s.collection("returns").put(application);
        line.put("returnState", 1);
        return application;
    }

    /** getResult(memberAccount, orderNumber?): the member's return applications, newest first. */
    public static Object returnResults(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        String orderNumber = p.get("orderNumber");
        List<JSONObject> found = new ArrayList<>();
        JSONArray returns = s.collection("returns");
        for (int i = 0; i < returns.length(); i++) {
            JSONObject application = returns.getJSONObject(i);
            if (!application.optString("memberAccount").equals(member)) {
                continue;
            }
            if (orderNumber != null && !orderNumber.isEmpty() && !orderNumber.equals(application.optString("orderNumber"))) {
                continue;
            }
            found.add(application);
        }
        Collections.reverse(found);
        return page(found, p);
    }
}
