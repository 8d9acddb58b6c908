/*
 * Holds a freight result read from JSON: a service id, the "ConfigurationFile" flag, an amount and
 * a prompt text. The no-arg constructor keeps the defaults of empty strings, false and 0.0.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelFreight extends JsonWrapper {

	private String serviceId = "";
	private boolean ConfigurationFile = false;
	private double money = 0.0;
	private String prompt = "";

	public ModelFreight() {
		super();
	}

	public ModelFreight(JSONObject jsonObject) {
		super(jsonObject);
		this.serviceId = getString("serviceId");
		this.ConfigurationFile = getBoolean("ConfigurationFile");
		this.money = getDouble("money");
		this.prompt = getString("prompt");
	}

	public boolean isConfigurationFile() {
		return ConfigurationFile;
	}

	public double getMoney() {
		return money;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getServiceId() {
		return serviceId;
	}
}
