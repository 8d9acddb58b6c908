/*
 * Parses a card product, including its allowed purchase quantities, which the server may send in
 * two shapes. Everything is read once in the constructor, and the getters expose the stored
 * values.
 */
package obvara.consumer.bianmin.game.model;

import android.text.TextUtils;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game card product (querycardinfo rows): "cardid", "cardname", unit "sellprice", "innum" (the
 * stock) and "amounts", the quantities that can be bought, given as a JSON array or as text
 * separated by commas.
 */
public class ModelGameCard extends JsonWrapper {

    private String cardid = "";
    private String cardname = "";
    private double sellprice;
    private int innum;
    /**
     * Stays empty when the key is missing, so callers always get a list, never null.
     */
    private List<Integer> amounts = new ArrayList<>();

    public ModelGameCard() {
        super();
    }

    public ModelGameCard(JSONObject jsonObject) {
        super(jsonObject);
        cardid = getString("cardid");
        cardname = getString("cardname");
        sellprice = getDouble("sellprice");
        innum = getInt("innum");
        // This is the constructor argument, so a null object is checked before any array is looked
        // up.
        JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray("amounts");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optInt turns non-numeric entries into 0, and the positive filter then drops
                // them: [10, "x", 0, 50] gives 10 and 50.
                int amount = array.optInt(i);
                if (amount > 0) {
                    amounts.add(amount);
                }
            }
        } else {
            // This path runs when amounts is not a JSON array, such as text like "10, 50".
            String text = getString("amounts");
            if (!TextUtils.isEmpty(text)) {
                for (String part : text.split(",")) {
                    try {
                        // Each part is trimmed and parsed. A part that is not a number is skipped
                        // with a stack trace, and unlike the array path, zero or negative numbers
                        // are kept.
                        amounts.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getCardid() {
        return cardid;
    }

    public String getCardname() {
        return cardname;
    }

    public double getSellprice() {
        return sellprice;
    }

    public int getInnum() {
        return innum;
    }

    /**
     * Returns the list itself, so a caller's changes to it show in the card.
     */
    public List<Integer> getAmounts() {
        return amounts;
    }
}
