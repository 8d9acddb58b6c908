/*
 * Runs a product search for the keyword in the launching intent and lets the user narrow it from a
 * filter fragment in a drawer. init builds the first parameter list and hands a Selector fragment
 * to initSelector. Applying or clearing filters, or changing the sort, makes the fragment rebuild
 * the screen's selections list in place, pass it to setSelection and close the drawers. The
 * activity and fragment share bdspState, keyWord and selections, so the fragment only works while
 * attached to a ProductByName.
 */
package com.belvonor.yitian.gogo.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProductByName extends ProductActivity {

    /**
     * "1" while the store-only box is checked and "0" otherwise; the fragment rewrites it on every
     * apply.
     */
    String bdspState = "0";
    String keyWord = "";

    /**
     * Request parameters for the current search. useSelections clears and refills this same list
     * object rather than replacing it, so any holder of the reference sees the new filters.
     */
    List<NameValuePair> selections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The search keyword arrives as the intent's "key" extra and is sent as productName on
        // every request.
        keyWord = getIntent().getStringExtra("key");
        setMineTitle("搜索“" + keyWord + "”");
        selections = new ArrayList<>();
        // These starting parameters equal what useSelections builds with everything cleared: store
        // filter off, the keyword, no price bounds, default sort.
        selections.add(new BasicNameValuePair("bdspState", "0"));
        selections.add(new BasicNameValuePair("productName", keyWord));
        // The filter fragment is handed to initSelector, which ProductActivity provides.
        initSelector(new Selector(this));
    }

    /**
     * Static fragment: it reads and writes the screen's fields through getActivity().
     */
    static class ProductAllSelector extends Fragment {
        LinearLayout storeSelector;
        CheckBox storeSelection;
        EditText priceStart;
        EditText priceEnd;
        Spinner sortSelector;
        Button selectionUse;
        Button selectionClear;
        /**
         * Spinner labels. useSelections maps positions to sort values, so the order here matters:
         * 0 sends no sort, 1 sends pricePaixu "0", 2 sends pricePaixu "1".
         */
        String[] priceSelections = new String[]{"默认排序", "价格由低到高", "价格由高到低"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent; the fragment manager attaches the returned view.
            View view = inflater.inflate(R.layout.selector_product_all, null);
            findViews(view);
            return view;
        }

        private void findViews(View view) {
            storeSelector = (LinearLayout) view.findViewById(R.id.product_store_only);
            storeSelection = (CheckBox) view.findViewById(R.id.product_store_selection);
            priceStart = (EditText) view.findViewById(R.id.product_price_start);
            priceEnd = (EditText) view.findViewById(R.id.product_price_end);
            sortSelector = (Spinner) view.findViewById(R.id.product_sort);
            selectionUse = (Button) view.findViewById(R.id.product_use_selection);
            selectionClear = (Button) view.findViewById(R.id.product_clear_selection);
            // Listeners can only be wired once every view field has been looked up.
            initViews();
        }

        private void initViews() {
            selectionUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    useSelections();
                }
            });
            selectionClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelections();
                }
            });
            // Picking any sort entry re-applies all filters at once, not only the sort.
            sortSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    useSelections();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            sortSelector.setAdapter(new SimpleSelectionAdapter());
        }

        /**
         * Resets the store box and both price fields, but not the sort position, so the chosen
         * sort survives a clear; the reset state is then applied immediately.
         */
        private void clearSelections() {
            storeSelection.setChecked(false);
            priceStart.setText("");
            priceEnd.setText("");
            useSelections();
        }

        /**
         * Builds the parameter list from scratch on each call. Example: box checked, start price
         * "10", end empty, sort position 2 gives bdspState=1, productName=keyword, startPrice=10,
         * pricePaixu=1.
         */
        private void useSelections() {
            // Precondition: the host activity must be a ProductByName, or the cast throws
            // ClassCastException.
            final ProductByName screen = (ProductByName) getActivity();
            final List<NameValuePair> selections = screen.selections;
            selections.clear();
            if (storeSelection.isChecked()) {
                screen.bdspState = "1";
            } else {
                screen.bdspState = "0";
            }
            selections.add(new BasicNameValuePair("bdspState", screen.bdspState));
            selections.add(new BasicNameValuePair("productName", screen.keyWord));
            // length() counts untrimmed text, so a field of only spaces still adds the parameter,
            // with an empty value after trim.
            if (priceStart.length() > 0) {
                selections.add(new BasicNameValuePair("startPrice", priceStart.getText().toString().trim()));
            }
            if (priceEnd.length() > 0) {
                selections.add(new BasicNameValuePair("closePrice", priceEnd.getText().toString().trim()));
            }
            // Position 0, and any unexpected position, adds no sort parameter.
            switch (sortSelector.getSelectedItemPosition()) {
                case 0:
                    break;
                case 1:
                    selections.add(new BasicNameValuePair("pricePaixu", "0"));
                    break;
                case 2:
                    selections.add(new BasicNameValuePair("pricePaixu", "1"));
                    break;
                default:
                    break;
            }
            // Hands over the refilled list, which is the screen's own selections object, then
            // closes the filter drawer.
            screen.setSelection(selections);
            screen.menuLayout.closeDrawers();
        }

        /**
         * Supplies the three sort labels to the spinner; item ids equal positions.
         */
        class SimpleSelectionAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return priceSelections.length;
            }

            @Override
            public Object getItem(int position) {
                return priceSelections[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    // New rows are inflated with the host activity's inflater field, another use
                    // of the ProductByName cast.
                    convertView = ((ProductByName) getActivity()).inflater.inflate(R.layout.adapter_simple_text, null);
                    viewHolder.text = (TextView) convertView
                            .findViewById(R.id.adapter_simple_text_text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.text.setText(priceSelections[position]);
                return convertView;
            }

            class ViewHolder {
                TextView text;
            }
        }
    }

    /** What the fragment manager adds: a public static class, which ProductAllSelector is not. */
    public static class Selector extends ProductAllSelector {
        /**
         * The fragment manager re-creates fragments through a public no-argument constructor, so
         * this one must stay.
         */
        public Selector() {
        }

        public Selector(ProductByName screen) {
            super();
        }
    }
}
