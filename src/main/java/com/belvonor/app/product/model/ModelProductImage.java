/*
 * One product image entry (id, url and spu) read from JSON; ModelSpu passes the url of the first
 * entry to its default SKU as the fallback image.
 */
package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelProductImage extends JsonWrapper {

	private String id = "";
	private String url = "";
	private String spu = "";

	public ModelProductImage(JSONObject jsonObject) {
		super(jsonObject);
		this.id = getString("id");
		this.url = getString("url");
		this.spu = getString("spu");
	}

	public String getId() {
		return id;
	}

	public String getSpu() {
		return spu;
	}

	public String getUrl() {
		return url;
	}
}
