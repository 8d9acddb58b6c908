/*
 * Builds the filters for one product class. On start it posts the class id and loads brands,
 * attributes and extended attributes into shared lists and maps. A drawer fragment lets the user
 * pick values through dialogs, which write into three ContentValues keyed by field and group row.
 * useSelections turns those picks, along with store-only, price range and sort, into name/value
 * pairs for setSelection. Group rows are positions in HashMap iteration order, so adapters, click
 * handlers and id loops agree only while the maps are not changed between calls. The static
 * restoring field lets fragments re-created during super.onCreate bind to this screen.
 */
package com.belvonor.yitian.gogo.product;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据类型获取商品
 */
public class ProductByClass extends ProductActivity {

    /**
     * Current picks: brandSelection holds "name" and "id", while attrSelection and extendSelection
     * hold "name"+row and "id"+row, where row is the group's position in attrDatas or
     * extendAttrDatas. A row with no key means nothing picked and is shown as "所有".
     */
    ContentValues brandSelection, attrSelection, extendSelection;
    /**
     * Brand choices from the server, each with "id", "name" and "code"; the brand dialog lists
     * these.
     */
    List<ContentValues> brandDatas;
    /**
     * Group name mapped to its values, each with "id" and "name"; filled by GetAttributes, and a
     * repeated group name keeps only the last list put.
     */
    HashMap<String, List<ContentValues>> attrDatas, extendAttrDatas;
    AttrAdapter attrAdapter;
    ExtendAttrAdapter extendAttrAdapter;

    /**
     * Request parameters last built; init seeds the same two pairs that useSelections writes when
     * nothing is picked, and useSelections rebuilds the list in full on every call.
     */
    List<NameValuePair> selections;

    /**
     * "1" when the store checkbox is ticked at apply time, else "0"; sent as bdspState.
     */
    String bdspState = "0";
    String classId = "";
    String className = "";

    /** Screen whose saved fragments are being re-created during super.onCreate. */
    private static ProductByClass restoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the no-arg Selector and Selections constructors read
        // it while saved fragments are re-created there; the finally clears it even if
        // super.onCreate throws, so the static does not keep holding this screen.
        restoring = this;
        try {
            super.onCreate(savedInstanceState);
        } finally {
            restoring = null;
        }
        // Runs after super.onCreate, so any restored fragments already exist when init creates a
        // new selector and starts the fetch.
        init();
    }

    private void init() {
        // The class id is used both as minClassId for the attribute fetch and as classValueId in
        // every parameter list.
        Bundle bundle = getIntent().getExtras();
        classId = bundle.getString("class_id");
        className = bundle.getString("class_name");
        selections = new ArrayList<NameValuePair>();
        selections.add(new BasicNameValuePair("bdspState", "0"));
        selections.add(new BasicNameValuePair("classValueId", classId));
        setMineTitle(className);
        brandSelection = new ContentValues();
        attrSelection = new ContentValues();
        extendSelection = new ContentValues();
        brandDatas = new ArrayList<ContentValues>();
        attrDatas = new HashMap<String, List<ContentValues>>();
        extendAttrDatas = new HashMap<String, List<ContentValues>>();
        // The adapters are created before the selector because its initViews attaches them to the
        // two attribute lists.
        attrAdapter = new AttrAdapter();
        extendAttrAdapter = new ExtendAttrAdapter();
        initSelector(new Selector(this));
        // The fetch runs asynchronously; until onPostExecute fills the maps and notifies, both
        // attribute lists show no rows.
        new GetAttributes().execute();
    }

    /**
     * One row per attribute group: the label is the group name and the value is the picked value's
     * name for that row, or "所有".
     */
    class AttrAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attrDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return attrDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder keeps the looked-up TextViews in the row's tag, so findViewById runs only
            // when a row is first inflated, not when a row is reused.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_selection, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.product_selection_name);
                holder.value = (TextView) convertView.findViewById(R.id.product_selection_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The name comes from the key at this position in keySet iteration order, which must
            // match the click handler and the id loop in useSelections. For example, with keys
            // iterated as [颜色, 尺寸], row 1 shows 尺寸 and its pick is read from "name1".
            holder.name.setText((String) attrDatas.keySet().toArray()[position]);
            if (attrSelection.containsKey("name" + position)) {
                holder.value.setText(attrSelection.getAsString("name" + position));
            } else {
                holder.value.setText("所有");
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView value;
        }

    }

    /**
     * Lists the entries of one group (or the brands) inside a pick dialog, showing each entry's
     * "name"; the list it is given is used as is.
     */
    class AttrValueAdapter extends BaseAdapter {

        List<ContentValues> values;

        public AttrValueAdapter(List<ContentValues> values) {
            this.values = values;
        }


        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_attr, null);
                holder.attrName = (TextView) convertView.findViewById(R.id.list_attr_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.attrName.setText(values.get(position).getAsString("name"));
            return convertView;
        }

        class ViewHolder {
            TextView attrName;
        }

    }

    /**
     * Same row layout as AttrAdapter, but over extendAttrDatas and reading picks from
     * extendSelection.
     */
    class ExtendAttrAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return extendAttrDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return extendAttrDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_selection, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.product_selection_name);
                holder.value = (TextView) convertView.findViewById(R.id.product_selection_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Same ordering rule as AttrAdapter: row index equals the key's position in
            // extendAttrDatas iteration order and the suffix of its "name"/"id" pick keys.
            holder.name.setText((String) extendAttrDatas.keySet().toArray()[position]);
            if (extendSelection.containsKey("name" + position)) {
                holder.value.setText(extendSelection.getAsString("name" + position));
            } else {
                holder.value.setText("所有");
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView value;
        }

    }

    /**
     * Posts the class id, then parses the reply into brandDatas, extendAttrDatas and attrDatas on
     * the UI thread.
     */
    class GetAttributes extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("minClassId", classId));
            // Runs on a background thread; the returned string goes to onPostExecute.
            return netUtil.post("https://api.example/api/phoneAppStoreApi/classValueApi/findByMinClassId", parameters);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject attr = new JSONObject(result);
                // Only a state of "SUCCESS", compared ignoring case, loads data; any other state
                // leaves everything empty, but the adapters are still notified below.
                if (attr.getString("state").equalsIgnoreCase("SUCCESS")) {
                    JSONObject dataMap = attr.getJSONObject("dataMap");
                    JSONArray brandList = dataMap.getJSONArray("brandList");
                    JSONArray attributeExtendList = dataMap.getJSONArray("attributeExtendList");
                    JSONArray attributeList = dataMap.getJSONArray("attributeList");
                    // Brands are appended, not replaced, and each entry needs id, brandName and
                    // brevityCode or a JSONException ends the parse.
                    for (int i = 0; i < brandList.length(); i++) {
                        ContentValues brand = new ContentValues();
                        brand.put("id", brandList.getJSONObject(i).getString("id"));
                        brand.put("name", brandList.getJSONObject(i).getString("brandName"));
                        brand.put("code", brandList.getJSONObject(i).getString("brevityCode"));
                        brandDatas.add(brand);
                    }
                    for (int i = 0; i < attributeExtendList.length(); i++) {
                        List<ContentValues> extend_attr = new ArrayList<ContentValues>();
                        // Each extended group's values come from its attributeValueExtendSet,
                        // storing attExtendName as "name".
                        JSONArray ExtendSetList = attributeExtendList.getJSONObject(i).getJSONArray("attributeValueExtendSet");
                        for (int j = 0; j < ExtendSetList.length(); j++) {
                            ContentValues extend_set = new ContentValues();
                            extend_set.put("id", ExtendSetList.getJSONObject(j).getString("id"));
                            extend_set.put("name", ExtendSetList.getJSONObject(j).getString("attExtendName"));
                            extend_attr.add(extend_set);
                        }
                        // Keyed by attributeExtendName; the HashMap decides the order in which the
                        // groups appear as rows.
                        extendAttrDatas.put(attributeExtendList.getJSONObject(i).getString("attributeExtendName"), extend_attr);
                    }
                    for (int i = 0; i < attributeList.length(); i++) {
                        List<ContentValues> Attr = new ArrayList<ContentValues>();
                        // Same shape as the extended groups, but reading attributeValueSet and
                        // attName.
                        JSONArray attrSetList = attributeList.getJSONObject(i).getJSONArray("attributeValueSet");
                        for (int j = 0; j < attrSetList.length(); j++) {
                            ContentValues attr_set = new ContentValues();
                            attr_set.put("id", attrSetList.getJSONObject(j).getString("id"));
                            attr_set.put("name", attrSetList.getJSONObject(j).getString("attName"));
                            Attr.add(attr_set);
                        }
                        attrDatas.put(attributeList.getJSONObject(i).getString("attributeName"), Attr);
                        System.out.println(Attr.toString());
                    }

                }
            } catch (JSONException e) {
                // A JSONException stops parsing where it happens; entries already added stay, and
                // the notify calls below still run.
                e.printStackTrace();
            }
            // Notifying makes the lists re-read the map sizes and redraw their rows.
            attrAdapter.notifyDataSetChanged();
            extendAttrAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drawer panel fragment holding the filter controls; as an inner class it reads and writes the
     * screen's selection fields and adapters directly.
     */
    class ProductByClassSelector extends Fragment {

        LinearLayout storeSelector;
        CheckBox storeSelection;
        EditText priceStart, priceEnd;
        Button selectionUse, selectionClear;
        Spinner sortSelector;
        RelativeLayout brandSelector;
        TextView brandNameText;
        MyListView extendAttrList, attrList;
        /**
         * Order matters: position 0, 1 and 2 map to the sort cases in useSelections.
         */
        String[] priceSelections = {"默认排序", "价格由低到高",
                "价格由高到低"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.selector_product_class, null);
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
            attrList = (MyListView) view.findViewById(R.id.product_attrs);
            extendAttrList = (MyListView) view.findViewById(R.id.product_attrs_extend);
            brandSelector = (RelativeLayout) view.findViewById(R.id.product_brand_selector);
            brandNameText = (TextView) view.findViewById(R.id.product_brand_value);
            // initViews runs only after every view is found, since the listeners and adapters it
            // sets need all of them.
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
            brandSelector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type 0 marks the brand dialog; the row argument is 0 because brand picks
                    // have no row suffix.
                    new Selections(ProductByClassSelector.this, "品牌", brandDatas, 0, 0).show(getSupportFragmentManager(), null);
                }
            });
            attrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The title and the value list come from keySet and values at the same index,
                    // which pair up because both walk the HashMap in the same order. For example,
                    // position 1 gives the second group, and the dialog stores the pick under
                    // "name1" and "id1".
                    String title = (String) attrDatas.keySet().toArray()[position];
                    List<ContentValues> values = (List<ContentValues>) attrDatas.values().toArray()[position];
                    new Selections(ProductByClassSelector.this, title, values, 1, position).show(getSupportFragmentManager(), null);
                }
            });
            extendAttrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String title = (String) extendAttrDatas.keySet().toArray()[position];
                    List<ContentValues> values = (List<ContentValues>) extendAttrDatas.values().toArray()[position];
                    // Type 2 makes the dialog write into extendSelection under this row's suffix.
                    new Selections(ProductByClassSelector.this, title, values, 2, position).show(getSupportFragmentManager(), null);
                }
            });
            sortSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    // Changing the sort applies all current filters at once, not only the sort.
                    useSelections();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            sortSelector.setAdapter(new SimpleSelectionAdapter());
            attrList.setAdapter(attrAdapter);
            extendAttrList.setAdapter(extendAttrAdapter);
        }

        /**
         * Resets every control and all three pick maps, then applies, so the parameters become
         * only bdspState "0" and classValueId.
         */
        private void clearSelections() {
            storeSelection.setChecked(false);
            priceStart.setText("");
            priceEnd.setText("");
            sortSelector.setSelection(0);
            brandSelection.clear();
            attrSelection.clear();
            extendSelection.clear();
            useSelections();
        }

        /**
         * Refreshes the brand label and both attribute lists, rebuilds selections from the current
         * controls and picks, passes them to setSelection and closes the drawer.
         */
        private void useSelections() {//获取筛选结果
            if (brandSelection.containsKey("name")) {
                brandNameText.setText(brandSelection.getAsString("name"));
            } else {
                brandNameText.setText("所有");
            }
            attrAdapter.notifyDataSetChanged();
            extendAttrAdapter.notifyDataSetChanged();
            // Cleared first so each call sends only what is currently chosen, never leftovers from
            // an earlier apply.
            selections.clear();
            if (storeSelection.isChecked()) {
                bdspState = "1";
            } else {
                bdspState = "0";
            }
            selections.add(new BasicNameValuePair("bdspState", bdspState));
            selections.add(new BasicNameValuePair("classValueId", classId));
            // Tests the field's text length; the value sent as startPrice is trimmed.
            if (priceStart.length() > 0) {
                selections.add(new BasicNameValuePair("startPrice", priceStart.getText().toString().trim()));
            }
            if (priceEnd.length() > 0) {
                selections.add(new BasicNameValuePair("closePrice", priceEnd.getText().toString().trim()));
            }
            // Position 0 adds no sort pair; 1 ("价格由低到高") sends pricePaixu "0" and 2 ("价格由高到低")
            // sends "1".
            switch (sortSelector.getSelectedItemPosition()) {
                case 0:
                    break;
                case 1:
                    selections.add(new BasicNameValuePair("pricePaixu", "0"));
                    break;
                case 2:
                    selections.add(new BasicNameValuePair("pricePaixu", "1"));
                    break;
            }
            if (brandSelection.containsKey("id")) {
                selections.add(new BasicNameValuePair("brandId", brandSelection.getAsString("id")));
            }
            String attrIds = "";
            // Walks rows 0 to size-1 and joins the picked ids with commas in row order, skipping
            // rows without a pick. For example, id0="12" and id2="30" with no id1 give avId
            // "12,30".
            for (int i = 0; i < attrDatas.size(); i++) {
                if (attrSelection.containsKey("id" + i)) {
                    if (attrIds.length() == 0) {
                        attrIds = attrSelection.getAsString("id" + i);
                    } else {
                        attrIds += ("," + attrSelection.getAsString("id" + i));
                    }
                }
            }
            if (attrIds.length() != 0) {
                selections.add(new BasicNameValuePair("avId", attrIds.trim()));
            }
            String extendAttrIds = "";
            // Same joining over extendSelection; for example, only id1="7" picked gives aveIds
            // "7".
            for (int i = 0; i < extendAttrDatas.size(); i++) {
                if (extendSelection.containsKey("id" + i)) {
                    if (extendAttrIds.length() == 0) {
                        extendAttrIds = extendSelection.getAsString("id" + i);
                    } else {
                        extendAttrIds += ("," + extendSelection.getAsString("id" + i));
                    }
                }
            }
            if (extendAttrIds.length() != 0) {
                selections.add(new BasicNameValuePair("aveIds", extendAttrIds.trim()));
            }
            setSelection(selections);
            menuLayout.closeDrawers();
        }

        /**
         * Feeds the three sort labels to the spinner, one text row per entry.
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
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.adapter_simple_text, null);
                    holder.text = (TextView) convertView.findViewById(R.id.adapter_simple_text_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.text.setText(priceSelections[position]);
                return convertView;
            }


            class ViewHolder {
                TextView text;
            }

        }

        /**
         * Pick dialog for one group: tapping an entry stores it as the brand, attribute or
         * extended pick according to type, then closes. Its own selections field is the value list
         * and hides the screen's parameter list inside this class.
         */
        class AttrSelections extends DialogFragment {

            String title;
            List<ContentValues> selections;
            AttrValueAdapter adapter;
            ListView valueList;
            Button cancelButton;
            /**
             * Type 0 means brand, 1 attribute, 2 extended attribute; position is the group row
             * used as the key suffix.
             */
            int type;
            int position;

            public AttrSelections(String title, List<ContentValues> selections, int type, int position) {
                this.title = title;
                this.selections = selections;
                this.type = type;
                this.position = position;
                // The adapter wraps the same list the dialog reads from when an entry is tapped.
                adapter = new AttrValueAdapter(selections);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.fragment_attr_value, null);
                findViews(view);
                return view;
            }

            private void findViews(View view) {
                valueList = (ListView) view.findViewById(R.id.attr_value_list);
                cancelButton = (Button) view.findViewById(R.id.attr_value_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                valueList.setAdapter(adapter);
                valueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Here position is the tapped entry's index, while the row suffix is taken
                        // from AttrSelections.this.position. For example, tapping the third value
                        // in group row 1 stores that value under "name1" and "id1", replacing any
                        // earlier pick for that row.
                        switch (type) {
                            case 0:
                                // A brand pick replaces the previous one and updates the drawer's
                                // label right away.
                                brandSelection.put("name", selections.get(position).getAsString("name"));
                                brandSelection.put("id", selections.get(position).getAsString("id"));
                                if (brandSelection.containsKey("name")) {
                                    brandNameText.setText(brandSelection.getAsString("name"));
                                } else {
                                    brandNameText.setText("所有");
                                }
                                break;
                            case 1:
                                attrSelection.put("name" + AttrSelections.this.position, selections.get(position).getAsString("name"));
                                attrSelection.put("id" + AttrSelections.this.position, selections.get(position).getAsString("id"));
                                // Only the row label is refreshed here; the parameters change only
                                // when the user applies.
                                attrAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                extendSelection.put("name" + AttrSelections.this.position, selections.get(position).getAsString("name"));
                                extendSelection.put("id" + AttrSelections.this.position, selections.get(position).getAsString("id"));
                                extendAttrAdapter.notifyDataSetChanged();
                                break;
                        }
                        dismiss();
                    }
                });
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // The dialog comes from DialogFragment, with the group name set as its title.
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                dialog.setTitle(title);
                return dialog;
            }
        }

    }

    /** What the fragment manager adds: a public static class, which ProductByClassSelector is not. */
    public static class Selector extends ProductByClassSelector {
        /**
         * Used for re-creation; binds to whatever screen is held in restoring, which is set only
         * during ProductByClass.onCreate's call to super.onCreate.
         */
        public Selector() {
            this(restoring);
        }

        public Selector(ProductByClass screen) {
            // The qualified superclass constructor call makes screen the enclosing instance, so
            // the panel reads and writes that screen's fields.
            screen.super();
        }
    }

    /** What the fragment manager adds: a public static class, which AttrSelections is not. */
    public static class Selections extends ProductByClassSelector.AttrSelections {
        public Selections(ProductByClassSelector selector, String title, List<ContentValues> selections, int type, int position) {
            // The selector becomes the enclosing instance, so picks made here update that
            // selector's screen fields and brand label.
            selector.super(title, selections, type, position);
        }

        /** What the fragment manager re-creates the dialog with; its values were the old screen's, so it closes. */
        public Selections() {
            // Starts with an empty list, type 0 and row 0, under a new Selector bound to the
            // screen in restoring.
            this(new Selector(restoring), "", new ArrayList<ContentValues>(), 0, 0);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // savedInstanceState is non-null only when the dialog is re-created;
            // dismissAllowingStateLoss lets it close even after the state has been saved.
            if (savedInstanceState != null) {
                dismissAllowingStateLoss();
            }
        }
    }

}
