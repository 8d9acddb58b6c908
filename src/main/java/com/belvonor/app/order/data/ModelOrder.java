/*
 * Holds one order read from a JSON object. The JSON constructor copies each top-level key into a
 * typed field through the inherited JsonParser getters. It then builds one ModelOrderItem per
 * element of the "orderItem" array and one ModelOrderState from the "orderState" object. Both
 * nested types read their own keys the same way from the object handed to them. There are no
 * setters, so the only way to change an order after construction is through the list that
 * getOrderItems returns.
 */
package com.belvonor.app.order.data;

import com.belvonor.app.tool.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelOrder extends JsonParser {

	/**
	 * The initial values here ("" and 0) are what the getters return for an order built with the
	 * no-arg constructor; the JSON constructor overwrites every one of these scalar fields.
	 */
	private String id = "";
	private String tradeNO = "";
	private String orderNumber = "";
	private int orderType = 0;
	private int orderStatusId = 0;
	private String customerName = "";
	private String customerAccount = "";
	private String mobile = "";
	private String serviceCityId = "";
	private String serviceCountyId = "";
	private String oparetionCenterId = "";
	private String salesId = "";
	private String posName = "";
	private String serviceId = "";
	private String serviceName = "";
	private String adressIds = "";
	private String address = "";
	private String createTime = "";
	private int paymentThis = 0;
	private String invoiceState = "";
	/**
	 * discountAmount, freight, totalAmount and payAmount are read as doubles and nothing here
	 * computes one from the others, so any relation between them is whatever the JSON carried.
	 */
	private double discountAmount = 0d;
	private String discountIds = "";
	private double freight = 0d;
	private double totalAmount = 0d;
	private double payAmount = 0d;
	private String machineCode = "";
	private String sectionOperate = "";
	private String isBilling = "";
	/**
	 * Kept as an int, the type OrderTool.getSendTypeName takes; ModelOrderDetail keeps its
	 * deliveryType as a String instead.
	 */
	private int deliveryType = 0;
	/**
	 * Never null after either constructor, since both create an empty list first.
	 */
	private List<ModelOrderItem> orderItems;
	/**
	 * A blank state under the no-arg constructor; the JSON constructor replaces it with one built
	 * from the "orderState" object.
	 */
	private ModelOrderState orderState;

	/**
	 * Gives the order an empty item list and an empty state, so getOrderItems and getOrderState
	 * never return null here.
	 */
	public ModelOrder() {
		orderItems = new ArrayList<>();
		orderState = new ModelOrderState();
	}

	/**
	 * Keys are looked up by exact name, e.g. "oparetionCenterId" and "adressIds" as written, and
	 * the items come from "orderItem" rather than a plural key.
	 */
	public ModelOrder(JSONObject jsonObject) {
		super(jsonObject);
		// The list must exist before the loop below adds to it; the state created here is replaced
		// at the end.
		orderItems = new ArrayList<>();
		orderState = new ModelOrderState();

		this.id = getString("id");
		this.tradeNO = getString("tradeNO");
		this.orderNumber = getString("orderNumber");
		this.orderType = getInt("orderType");
		this.orderStatusId = getInt("orderStatusId");
		this.customerName = getString("customerName");
		this.customerAccount = getString("customerAccount");
		this.mobile = getString("mobile");
		this.serviceCityId = getString("serviceCityId");
		this.serviceCountyId = getString("serviceCountyId");
		this.oparetionCenterId = getString("oparetionCenterId");
		this.salesId = getString("salesId");
		this.posName = getString("posName");
		this.serviceId = getString("serviceId");
		this.serviceName = getString("serviceName");
		this.adressIds = getString("adressIds");
		this.address = getString("address");
		this.createTime = getString("createTime");
		this.paymentThis = getInt("paymentThis");
		this.invoiceState = getString("invoiceState");
		this.discountAmount = getDouble("discountAmount");
		this.discountIds = getString("discountIds");
		this.freight = getDouble("freight");
		this.totalAmount = getDouble("totalAmount");
		this.payAmount = getDouble("payAmount");
		this.machineCode = getString("machineCode");
		this.sectionOperate = getString("sectionOperate");
		this.isBilling = getString("isBilling");
		this.deliveryType = getInt("deliveryType");

		// length() is called on the result directly, so this needs a non-null array; an empty
		// array leaves orderItems empty.
		JSONArray orderItemArray = getJSONArray("orderItem");
		for (int i = 0; i < orderItemArray.length(); i++) {
			// optJSONObject yields null for an element that is not a JSON object, and that null is
			// passed to the item constructor as is. Items keep array order, so element 2 becomes
			// orderItems.get(2).
			orderItems.add(new ModelOrderItem(orderItemArray.optJSONObject(i)));
		}

		// Reads only the nested object, so its orderNumber is not checked against this order's
		// own.
		this.orderState = new ModelOrderState(getJSONObject("orderState"));

	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the tradeNO
	 */
	public String getTradeNO() {
		return tradeNO;
	}

	/**
	 * @return the orderNumber
	 */
	public String getOrderNumber() {
		return orderNumber;
	}

	/**
	 * @return the orderType
	 */
	public int getOrderType() {
		return orderType;
	}

	/**
	 * @return the orderStatusId
	 */
	public int getOrderStatusId() {
		return orderStatusId;
	}

	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * @return the customerAccount
	 */
	public String getCustomerAccount() {
		return customerAccount;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @return the serviceCityId
	 */
	public String getServiceCityId() {
		return serviceCityId;
	}

	/**
	 * @return the serviceCountyId
	 */
	public String getServiceCountyId() {
		return serviceCountyId;
	}

	/**
	 * @return the oparetionCenterId
	 */
	public String getOparetionCenterId() {
		return oparetionCenterId;
	}

	/**
	 * @return the salesId
	 */
	public String getSalesId() {
		return salesId;
	}

	/**
	 * @return the posName
	 */
	public String getPosName() {
		return posName;
	}

	/**
	 * @return the serviceId
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return the adressIds
	 */
	public String getAdressIds() {
		return adressIds;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @return the paymentThis
	 */
	public int getPaymentThis() {
		return paymentThis;
	}

	/**
	 * @return the invoiceState
	 */
	public String getInvoiceState() {
		return invoiceState;
	}

	/**
	 * @return the discountAmount
	 */
	public double getDiscountAmount() {
		return discountAmount;
	}

	/**
	 * @return the discountIds
	 */
	public String getDiscountIds() {
		return discountIds;
	}

	/**
	 * @return the freight
	 */
	public double getFreight() {
		return freight;
	}

	/**
	 * @return the totalAmount
	 */
	public double getTotalAmount() {
		return totalAmount;
	}

	/**
	 * @return the payAmount
	 */
	public double getPayAmount() {
		return payAmount;
	}

	/**
	 * @return the machineCode
	 */
	public String getMachineCode() {
		return machineCode;
	}

	/**
	 * @return the sectionOperate
	 */
	public String getSectionOperate() {
		return sectionOperate;
	}

	/**
	 * @return the isBilling
	 */
	public String getIsBilling() {
		return isBilling;
	}

	/**
	 * @return the deliveryType
	 */
	public int getDeliveryType() {
		return deliveryType;
	}

	/**
	 * @return the orderItems
	 */
	public List<ModelOrderItem> getOrderItems() {
		// Returns the list itself rather than a copy, so a caller that adds or removes items
		// changes this order.
		return orderItems;
	}

	/**
	 * @return the orderState
	 */
	public ModelOrderState getOrderState() {
		return orderState;
	}

	/**
	 * A non-static inner class, so each instance belongs to a ModelOrder and outside code must
	 * create one as order.new ModelOrderState(json).
	 */
	public class ModelOrderState extends JsonParser {

		private String id = "";
		private String orderNumber = "";
		private String providerId = "";
		private String name = "";
		private String stateName = "";
		private String time = "";
		private String comment = "";

		/**
		 * Leaves all seven fields as empty strings; this serves as the placeholder state of an
		 * order built without JSON.
		 */
		public ModelOrderState() {
		}

		public ModelOrderState(JSONObject jsonObject) {
			super(jsonObject);
			this.id = getString("id");
			this.orderNumber = getString("orderNumber");
			this.providerId = getString("providerId");
			this.name = getString("name");
			this.stateName = getString("stateName");
			this.time = getString("time");
			this.comment = getString("comment");
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @return the orderNumber
		 */
		public String getOrderNumber() {
			return orderNumber;
		}

		/**
		 * @return the providerId
		 */
		public String getProviderId() {
			return providerId;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the stateName
		 */
		public String getStateName() {
			return stateName;
		}

		/**
		 * @return the time
		 */
		public String getTime() {
			return time;
		}

		/**
		 * @return the comment
		 */
		public String getComment() {
			return comment;
		}

	}

	/**
	 * Also a non-static inner class tied to its ModelOrder; the JSON constructor creates one per
	 * element of "orderItem".
	 */
	public class ModelOrderItem extends JsonParser {

		private String id = "";
		private String orderId = "";
		private String spuId = "";
		private String skuId = "";
		private String img = "";
		private String name = "";
		private String attr = "";
		private String cityType = "";
		private int promotionType = 0;
		private String classValueId = "";
		private String brandId = "";
		private String returnState = "";
		/**
		 * Kept as a String, unlike pnum in ModelOrderDetailProduct, so it must be parsed before
		 * arithmetic such as multiplying by salesPrice.
		 */
		private String commedityQuantity = "";
		private double salesPrice = 0d;

		public ModelOrderItem() {

		}

		/**
		 * promotionType is read as an int and salesPrice as a double; every other key is read as a
		 * string.
		 */
		public ModelOrderItem(JSONObject jsonObject) {
			super(jsonObject);
			this.id = getString("id");
			this.orderId = getString("orderId");
			this.spuId = getString("spuId");
			this.skuId = getString("skuId");
			this.img = getString("img");
			this.name = getString("name");
			this.attr = getString("attr");
			this.cityType = getString("cityType");
			this.promotionType = getInt("promotionType");
			this.classValueId = getString("classValueId");
			this.brandId = getString("brandId");
			this.returnState = getString("returnState");
			this.commedityQuantity = getString("commedityQuantity");
			this.salesPrice = getDouble("salesPrice");
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @return the orderId
		 */
		public String getOrderId() {
			return orderId;
		}

		/**
		 * @return the spuId
		 */
		public String getSpuId() {
			return spuId;
		}

		/**
		 * @return the skuId
		 */
		public String getSkuId() {
			return skuId;
		}

		/**
		 * @return the img
		 */
		public String getImg() {
			return img;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the attr
		 */
		public String getAttr() {
			return attr;
		}

		/**
		 * @return the cityType
		 */
		public String getCityType() {
			return cityType;
		}

		/**
		 * @return the promotionType
		 */
		public int getPromotionType() {
			return promotionType;
		}

		/**
		 * @return the classValueId
		 */
		public String getClassValueId() {
			return classValueId;
		}

		/**
		 * @return the brandId
		 */
		public String getBrandId() {
			return brandId;
		}

		/**
		 * @return the returnState
		 */
		public String getReturnState() {
			return returnState;
		}

		/**
		 * @return the commedityQuantity
		 */
		public String getCommedityQuantity() {
			return commedityQuantity;
		}

		/**
		 * @return the salesPrice
		 */
		public double getSalesPrice() {
			return salesPrice;
		}

	}

}
