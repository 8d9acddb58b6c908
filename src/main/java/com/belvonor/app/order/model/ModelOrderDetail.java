/*
 * Holds an order detail read from one JSON object. The constructor copies each top-level key into
 * a field through the inherited JsonParser getters and turns each element of the "product" array
 * into a ModelOrderDetailProduct. Unlike ModelOrder, the type and payment codes are kept as
 * strings and sellTime is read as a long. The product list is created at its declaration, so it
 * exists before any constructor body runs. Only getters follow, and the list they return is the
 * live one.
 */
package com.belvonor.app.order.model;

import com.belvonor.app.tool.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelOrderDetail extends JsonParser {

	private String onumber = "";
	private String customerName = "";
	private String phone = "";
	private String supplierId = "";
	/**
	 * deliveryType and paymentType are Strings here, so they must be parsed to int before they can
	 * go to OrderTool.getSendTypeName or getPaymentName.
	 */
	private String deliveryType = "";
	private String saleId = "";
	private String paymentType = "";
	private String posPhone = "";
	private String posZuoJi = "";
	/**
	 * Initialised at declaration, so both constructors leave it non-null and the no-arg one leaves
	 * it empty.
	 */
	private List<ModelOrderDetailProduct> products = new ArrayList<>();
	private String posNumber = "";
	private String address = "";
	private String oid = "";
	private double freight = 0;
	private double orderPrice = 0;
	private String zqAddress = "";
	private String posName = "";
	/**
	 * Read with getLong and not converted here, so its unit is whatever the JSON sends.
	 */
	private long sellTime = 0;
	private String posId = "";
	private String otype = "";

	public ModelOrderDetail() {

	}

	public ModelOrderDetail(JSONObject jsonObject) {
		super(jsonObject);
		this.onumber = getString("onumber");
		this.customerName = getString("customerName");
		this.phone = getString("phone");
		this.supplierId = getString("supplierId");
		this.deliveryType = getString("deliveryType");
		this.saleId = getString("saleId");
		this.paymentType = getString("paymentType");
		this.posPhone = getString("posPhone");
		this.posZuoJi = getString("posZuoJi");
		// length() is called directly, so a non-null array is needed. optJSONObject yields null
		// for a non-object element, and products keep the array order.
		JSONArray productArray = getJSONArray("product");
		for (int i = 0; i < productArray.length(); i++) {
			products.add(new ModelOrderDetailProduct(productArray.optJSONObject(i)));
		}
		this.posNumber = getString("posNumber");
		this.address = getString("address");
		this.oid = getString("oid");
		this.freight = getDouble("freight");
		this.orderPrice = getDouble("orderPrice");
		this.zqAddress = getString("zqAddress");
		this.posName = getString("posName");
		this.sellTime = getLong("sellTime");
		this.posId = getString("posId");
		this.otype = getString("otype");
	}

	/**
	 * @return the posPhone
	 */
	public String getPosPhone() {
		return posPhone;
	}

	/**
	 * @return the posZuoJi
	 */
	public String getPosZuoJi() {
		return posZuoJi;
	}

	/**
	 * @return the onumber
	 */
	public String getOnumber() {
		return onumber;
	}

	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @return the supplierId
	 */
	public String getSupplierId() {
		return supplierId;
	}

	/**
	 * @return the deliveryType
	 */
	public String getDeliveryType() {
		return deliveryType;
	}

	/**
	 * @return the saleId
	 */
	public String getSaleId() {
		return saleId;
	}

	/**
	 * @return the paymentType
	 */
	public String getPaymentType() {
		return paymentType;
	}

	/**
	 * @return the products
	 */
	public List<ModelOrderDetailProduct> getProducts() {
		// Returns the list itself, so a caller's changes show up in this detail.
		return products;
	}

	/**
	 * @return the posNumber
	 */
	public String getPosNumber() {
		return posNumber;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the oid
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * @return the freight
	 */
	public double getFreight() {
		return freight;
	}

	/**
	 * @return the orderPrice
	 */
	public double getOrderPrice() {
		return orderPrice;
	}

	/**
	 * @return the zqAddress
	 */
	public String getZqAddress() {
		return zqAddress;
	}

	/**
	 * @return the posName
	 */
	public String getPosName() {
		return posName;
	}

	/**
	 * @return the sellTime
	 */
	public long getSellTime() {
		return sellTime;
	}

	/**
	 * @return the posId
	 */
	public String getPosId() {
		return posId;
	}

	/**
	 * @return the otype
	 */
	public String getOtype() {
		return otype;
	}

}
