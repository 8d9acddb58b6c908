/*
 * Lists a product's attribute types, one row each, with a nested grid of values drawn by
 * AttrValueAdapter, and tracks the chosen value in every row. The constructor parses the attribute
 * response and the preselected SKU. After that, selectedIds mirrors each type's selected id by
 * position. A click in an inner grid goes to selectValue, which updates the type, rebuilds
 * selectedIds, reports the joined ids once every row has a choice, and redraws.
 */
package com.belvonor.app.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.product.model.ModelAttrType;
import com.belvonor.app.product.model.ModelAttrValue;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.view.InnerGridView;

public class AttrTypeAdapter extends BaseAdapter {

    private Context context;

    private List<ModelAttrType> attrTypes = new ArrayList<>();
    /**
     * After refreshSelectedIds this holds one entry per attribute type: the selected value's id,
     * or an empty string when that row has no selection.
     */
    private List<String> selectedIds = new ArrayList<>();

    public AttrTypeAdapter(Context context, String json, String selectedSkuString, String selectedLabel) {
        this.context = context;
        try {
            ResponseResult result = new ResponseResult(new JSONObject(json));
            if (result.isSuccess()) {
                ModelAttrSku selectedSku = null;
                if (!TextUtils.isEmpty(selectedSkuString))
                    selectedSku = new ModelAttrSku(new JSONObject(selectedSkuString));
                if (selectedSku != null) {
                    // The SKU's value ids are comma-separated and matched by position, so the i-th
                    // id belongs to the i-th attribute type.
                    String[] selectedIdsArray = selectedSku.getValueIds().split(",");
                    for (int i = 0; i < selectedIdsArray.length; i++) {
                        selectedIds.add(selectedIdsArray[i]);
                    }
                }
                JSONArray array = result.getDataList();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        attrTypes.add(new ModelAttrType(array.optJSONObject(i)));
                    }
                }
            }
            if (selectedIds.isEmpty() || attrTypes.isEmpty()) {
                return;
            }
            // Each selected id goes to the type at the same index; with the label "未选" those types
            // are cleared instead of preselected.
            for (int i = 0; i < selectedIds.size(); i++) {
                if ("未选".equals(selectedLabel))
                    attrTypes.get(i).setSelectedId("");
                else
                    attrTypes.get(i).setSelectedId(selectedIds.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilds selectedIds from the types themselves. This is reached only when the early
        // return above is not taken, or after a JSONException.
        refreshSelectedIds();
    }

    @Override
    public int getCount() {
        return attrTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return attrTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AttrTypeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.v300_item_product_attr, null);
            holder = new AttrTypeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AttrTypeHolder) convertView.getTag();
        }
        holder.nameText.setText(attrTypes.get(position).getName());
        // A fresh value adapter is built on every getView, so the grid always reads the type's
        // current selectedId; the captured position ties clicks back to this row.
        AttrValueAdapter adapter = new AttrValueAdapter(attrTypes.get(position), context);
        adapter.setOnValueClickListener(new AttrValueAdapter.OnValueClickListener() {
            @Override
            public void onValueClick(String id) {
                selectValue(position, id);
            }
        });
        holder.valuesGrid.setAdapter(adapter);
        return convertView;
    }

    private class AttrTypeHolder {
        private TextView nameText;
        private InnerGridView valuesGrid;

        public AttrTypeHolder(View convertView) {
            nameText = (TextView) convertView
                    .findViewById(R.id.item_attr_name);
            valuesGrid = (InnerGridView) convertView
                    .findViewById(R.id.item_attr_values);
        }
    }

    /**
     * Order matters: the type's selection changes first, refreshSelectedIds rebuilds the list that
     * notifySelected reads, and notifyDataSetChanged then redraws so the highlight moves.
     */
    private void selectValue(int position, String id) {
        attrTypes.get(position).setSelectedId(id);
        refreshSelectedIds();
        notifySelected();
        notifyDataSetChanged();
    }

    /**
     * Writes one entry per type, looking each selected id up in the type's value map; with no
     * types, the list is left as it was.
     */
    private void refreshSelectedIds() {
        if (!attrTypes.isEmpty()) {
            selectedIds.clear();
            for (int i = 0; i < attrTypes.size(); i++) {
                String selectedId = attrTypes.get(i).getSelectedId();
                if (!TextUtils.isEmpty(selectedId)) {
                    ModelAttrValue value = attrTypes.get(i).getAttrValues()
                            .get(selectedId);
                    selectedIds.add(value.getId());
                } else {
                    selectedIds.add("");
                }
            }
        }
    }

    /**
     * Joins the ids with commas, so ["12","7"] gives "12,7". The listener is called only when
     * every entry is non-empty; the first empty entry returns early, so partial selections are
     * never reported. An empty list reports an empty string.
     */
    public void notifySelected() {
        if (listener != null) {
            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < selectedIds.size(); i++) {
                if (TextUtils.isEmpty(selectedIds.get(i))) {
                    return;
                } else {
                    if (i > 0) {
                        idsBuilder.append(",");
                    }
                    idsBuilder.append(selectedIds.get(i));
                }
            }
            listener.onAttrSelected(idsBuilder.toString());
        }
    }

    private OnAttrSelectedListener listener;

    public void setOnAttrSelectedListener(OnAttrSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAttrSelectedListener {
        void onAttrSelected(String idsString);
    }
}
