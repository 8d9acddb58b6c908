/*
 * Supplies a fixed ascending list of 16 price steps, as strings from "0" to "4000", filled once in
 * the constructor.
 */
package com.belvonor.yitian.gogo.product;

import java.util.ArrayList;
import java.util.List;

public class Price {

    List<String> prices;

    public Price() {
        prices = new ArrayList<>();
        prices.add("0");
        prices.add("50");
        prices.add("100");
        prices.add("150");
        prices.add("200");
        prices.add("300");
        prices.add("500");
        prices.add("700");
        prices.add("1000");
        prices.add("1300");
        prices.add("1500");
        prices.add("2000");
        prices.add("2500");
        prices.add("3000");
        prices.add("3500");
        prices.add("4000");
    }

    /**
     * Returns the list itself, so a caller's changes show in later calls on the same instance.
     */
    public List<String> getPrices() {
        return prices;
    }
}
