/*
 * Holds one product entry read from a JSON object, with the price as a double, pno as an int and
 * name, image, attr and pnumber as strings, each read by key through the inherited JsonParser
 * getters. It has only this JSON constructor and getters, and none of the other classes here
 * create it.
 */
package com.belvonor.app.order.model;

import com.belvonor.app.tool.JsonParser;

import org.json.JSONObject;

public class ModelOrderProduct extends JsonParser {

	private double pprice = 0;
	private String pname = "";
	private String image = "";
	private String attr = "";
	private String pnumber = "";
	private int pno = 0;

	public ModelOrderProduct(JSONObject jsonObject) {
		super(jsonObject);
		this.pprice = getDouble("pprice");
		this.pname = getString("pname");
		this.image = getString("image");
		this.attr = getString("attr");
		this.pnumber = getString("pnumber");
		this.pno = getInt("pno");
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @return the pname
	 */
	public String getPname() {
		return pname;
	}

	/**
	 * @return the pno
	 */
	public int getPno() {
		return pno;
	}

    /**
     * @return the attr
     */
    public String getAttr() {
        return attr;
    }

	/**
	 * @return the pnumber
	 */
	public String getPnumber() {
		return pnumber;
	}

	/**
	 * @return the pprice
	 */
	public double getPprice() {
		return pprice;
	}

}
