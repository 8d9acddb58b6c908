/*
 * Plain value holder for one order tab, built from constants rather than JSON. Neither constructor
 * validates its arguments.
 */
package com.belvonor.app.order.model;

/**
 * An order category tab of the order list: its id is the "orderType" the list request sends
 * (0 = all, sent as no filter) and its name the tab label. A new instance is the "全部" tab.
 */
public class ModelOrderType {

    private int id;
    private String name = "全部";

    /**
     * Keeps id 0 and the "全部" label, which together make the all-orders tab.
     */
    public ModelOrderType() {
    }

    public ModelOrderType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
