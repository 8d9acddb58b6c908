package com.belvonor.app.shop.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A goods class of a shop (keys "id" and "name"). The name-only constructor makes the fixed
 * entries the screen puts first ("全部商品", "本地商品", "农特产品"), whose id is 0.
 */
public class ShopGoodsClassifyModel extends JsonWrapper {

    private int id;
    private String name;

    public ShopGoodsClassifyModel(String name) {
        super();
        this.name = name;
    }

    public ShopGoodsClassifyModel(JSONObject object) {
        super(object);
        id = getInt("id");
        name = getString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
