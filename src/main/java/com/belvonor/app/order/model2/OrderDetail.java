/*
 * Parses one local-service order and its ticket list out of a single JSON object. Every scalar
 * field is read once in the constructor, and the "services" array becomes a list of nested
 * ServiceTicket objects in the order the server sent them. There are no setters, so a screen that
 * needs fresh data builds a new OrderDetail from a new reply. The validity span and the supplier
 * position come straight from the reply and are not checked here.
 */
package com.belvonor.app.order.model2;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A local-service order with its tickets (findOrderInfo dataMap). A null object gives an empty
 * order, which the detail screen holds until the first load. The order states are those of
 * OrderListItem; a ticket's state 2 is unused, 3 used, 4 refunded.
 */
public class OrderDetail extends JsonWrapper {

    private String orderNumber;
    /**
     * Uses the same numeric states as OrderListItem.
     */
    private int orderState;
    private double payMoney;
    /** Payment time in milliseconds, 0 while unpaid. */
    private long payTime;
    private double totalMoney;
    /** How many refunds the member has made; more than three costs a fee. */
    private int refundTotal;
    private String serviceId;
    private String serviceName;
    private int serviceNum;
    private String firstImage;
    private double ytPrice;
    private String supplierName;
    private String supplierAddress;
    private String supplierPhone;
    /**
     * Longitude and latitude are kept as strings exactly as received, not converted to numbers.
     */
    private String lng;
    private String lat;
    private long beginTime;
    private long endTime;
    private boolean evaluated;
    /**
     * Starts empty, so getServices never returns null; the constructor only appends to it.
     */
    private List<ServiceTicket> services = new ArrayList<>();

    public OrderDetail(JSONObject object) {
        super(object);
        orderNumber = getString("orderNumber");
        orderState = getInt("orderState");
        payMoney = getDouble("payMoney");
        payTime = getLong("payTime");
        totalMoney = getDouble("totalMoney");
        refundTotal = getInt("refundTotal");
        serviceId = getString("serviceId");
        serviceName = getString("serviceName");
        serviceNum = getInt("serviceNum");
        firstImage = getString("firstImage");
        ytPrice = getDouble("ytPrice");
        supplierName = getString("supplierName");
        supplierAddress = getString("supplierAddress");
        supplierPhone = getString("supplierPhone");
        lng = getString("lng");
        lat = getString("lat");
        beginTime = getLong("beginTime");
        endTime = getLong("endTime");
        evaluated = getBoolean("evaluated");
        // One ServiceTicket is added per array entry, in array order. optJSONObject yields null
        // for any entry that is not an object, and that null is passed on to ServiceTicket
        // unchanged.
        JSONArray array = getJSONArray("services");
        for (int i = 0, length = array.length(); i < length; i++) {
            services.add(new ServiceTicket(array.optJSONObject(i)));
        }
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getOrderState() {
        return orderState;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public long getPayTime() {
        return payTime;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public int getRefundTotal() {
        return refundTotal;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceNum() {
        return serviceNum;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public double getYtPrice() {
        return ytPrice;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getSupplierAddress() {
        return supplierAddress;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    /**
     * The supplier's position as {longitude, latitude}, the order the map page takes.
     */
    public String[] getDistance() {
        return new String[]{lng, lat};
    }

    /** Start of the tickets' validity, in milliseconds. */
    public long getBeginTime() {
        return beginTime;
    }

    /** End of the tickets' validity, in milliseconds. */
    public long getEndTime() {
        return endTime;
    }

    public boolean isEvaluated() {
        return evaluated;
    }

    /**
     * Returns the live list rather than a copy, so anything a caller changes in it changes this
     * order.
     */
    public List<ServiceTicket> getServices() {
        return services;
    }

    /** One ticket (券码) of the order. */
    public static class ServiceTicket extends JsonWrapper {

        private String verificationCode;
        /**
         * Holds one of the ticket states 2, 3 or 4 described above.
         */
        private int orderItemState;

        public ServiceTicket(JSONObject object) {
            super(object);
            verificationCode = getString("verificationCode");
            orderItemState = getInt("orderItemState");
        }

        public String getVerificationCode() {
            return verificationCode;
        }

        public int getOrderItemState() {
            return orderItemState;
        }
    }
}
