/*
 * Holds one product line of an order detail, filled from a JSON object by its only constructor.
 * That constructor reads displayReturnButton, returnState and pnum as ints, pprice as a double and
 * the rest as strings. With no no-arg constructor, every instance comes from JSON;
 * ModelOrderDetail creates one per element of its "product" array.
 */
package com.belvonor.app.order.model;

import com.belvonor.app.tool.JsonParser;

import org.json.JSONObject;

public class ModelOrderDetailProduct extends JsonParser {

	private int displayReturnButton = 0;
	private int returnState = 0;
	private String pattr = "";
	/**
	 * pnum and pprice are stored separately and never multiplied here, so a line total, e.g. 3 ×
	 * 12.5 = 37.5, has to be computed by the caller.
	 */
	private int pnum = 0;
	private double pprice = 0;
	private String pimage = "";
	private String productInfo = "";
	private String pname = "";
	private String pnumber = "";

	public ModelOrderDetailProduct(JSONObject jsonObject) {
		super(jsonObject);
		this.displayReturnButton = getInt("displayReturnButton");
		this.returnState = getInt("returnState");
		this.pattr = getString("pattr");
		this.pnum = getInt("pnum");
		this.pprice = getDouble("pprice");
		this.pimage = getString("pimage");
		this.productInfo = getString("productInfo");
		this.pname = getString("pname");
		this.pnumber = getString("pnumber");
	}

	/**
	 * @return the displayReturnButton
	 */
	public int getDisplayReturnButton() {
		return displayReturnButton;
	}

	/**
	 * @return the returnState
	 */
	public int getReturnState() {
		return returnState;
	}

	/**
	 * @return the pattr
	 */
	public String getPattr() {
		return pattr;
	}

	/**
	 * @return the pnum
	 */
	public int getPnum() {
		return pnum;
	}

	/**
	 * @return the pprice
	 */
	public double getPprice() {
		return pprice;
	}

	/**
	 * @return the pimage
	 */
	public String getPimage() {
		return pimage;
	}

	/**
	 * @return the productInfo
	 */
	public String getProductInfo() {
		return productInfo;
	}

	/**
	 * @return the pname
	 */
	public String getPname() {
		return pname;
	}

	/**
	 * @return the pnumber
	 */
	public String getPnumber() {
		return pnumber;
	}

}
