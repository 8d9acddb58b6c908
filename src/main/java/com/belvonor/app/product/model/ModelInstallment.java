/*
 * Carries one installment plan read from JSON: down payment, per-period fee and amount, product
 * code and price, number of stages, total fee and total payable. Values are copied as delivered;
 * nothing here computes one from another or checks that they agree.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelInstallment extends JsonWrapper {

	private double downPayment;
	private double eachFee;
	private double eachPayAmount;
	private String productCode;
	private double productPrice;
	private int stagesCount;
	private double totalFee;
	private double totalPayPrice;

	/**
	 * The only constructor, so every instance comes from JSON; with no setters, the fields cannot
	 * change afterwards.
	 */
	public ModelInstallment(JSONObject jsonObject) {
		super(jsonObject);
		this.downPayment = getDouble("downPayment");
		this.eachFee = getDouble("eachFee");
		this.eachPayAmount = getDouble("eachPayAmount");
		this.productCode = getString("productCode");
		this.productPrice = getDouble("productPrice");
		this.stagesCount = getInt("stagesCount");
		this.totalFee = getDouble("totalFee");
		this.totalPayPrice = getDouble("totalPayPrice");
	}

	public double getDownPayment() {
		return downPayment;
	}

	public double getEachFee() {
		return eachFee;
	}

	public double getEachPayAmount() {
		return eachPayAmount;
	}

	public String getProductCode() {
		return productCode;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public int getStagesCount() {
		return stagesCount;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public double getTotalPayPrice() {
		return totalPayPrice;
	}
}
