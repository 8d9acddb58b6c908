/*
 * Shows the values of one attribute type as grid cells, sorted by integer id, and styles each cell
 * as selected, enabled or disabled. Selection state lives in the shared ModelAttrType, whose
 * selectedId is read on every getView. A click on an unselected cell is only forwarded through
 * OnValueClickListener; in AttrTypeAdapter that callback updates the type and redraws.
 */
package com.belvonor.app.product;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvonor.app.product.model.ModelAttrType;
import com.belvonor.app.product.model.ModelAttrValue;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttrValueAdapter extends BaseAdapter {

    private Context context;

    /**
     * Replaced by the type passed to the constructor, so this initial instance is not used once
     * construction ends.
     */
    private ModelAttrType attrType = new ModelAttrType();

    private List<ModelAttrValue> values = new ArrayList<>();

    public AttrValueAdapter(ModelAttrType type, Context context) {
        this.attrType = type;
        this.context = context;
        // The values are copied from the type's map into a list so they can be sorted; the map's
        // own order is not used.
        for (ModelAttrValue value : type.getAttrValues().values()) {
            values.add(value);
        }
        Collections.sort(values, new Comparator<ModelAttrValue>() {
            @Override
            public int compare(ModelAttrValue o1, ModelAttrValue o2) {
                return compareByIntId(o1, o2);
            }

            // Sorts in ascending getIntId order. Equal ids compare as 1 rather than 0, so the
            // relative order of such values is not fixed.
            public int compareByIntId(ModelAttrValue o1, ModelAttrValue o2) {
                return o1.getIntId() < o2.getIntId() ? -1 : 1;
            }
        });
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
        ValueHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.v300_item_product_attr_value, null);
            holder = new ValueHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ValueHolder) convertView.getTag();
        }
        final ModelAttrValue value = values.get(position);
        holder.nameText.setText(value.getName());
        // The selected check comes first, so a selected value gets the orange style even when it
        // is not enabled.
        if (attrType.getSelectedId().equals(values.get(position).getId())) {
            holder.nameText.setTextColor(Color.WHITE);
            holder.nameText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
        } else if (value.isEnable()) {
            holder.nameText.setTextColor(Color.parseColor("#232323"));
            holder.nameText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
        } else {
            holder.nameText.setTextColor(Color.parseColor("#999999"));
            holder.nameText.setBackgroundResource(R.drawable.v227_shape_rec_round_gray_border_4dp);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the value that is already selected does nothing. isEnable is not
                // checked here, so disabled values still reach the listener.
                if (!attrType.getSelectedId().equals(value.getId())) {
                    listener.onValueClick(value.getId());
                }
            }
        });
        return convertView;
    }


    private class ValueHolder {
        private TextView nameText;

        public ValueHolder(View convertView) {
            nameText = (TextView) convertView
                    .findViewById(R.id.item_attr_value);
        }
    }

    private OnValueClickListener listener;

    public void setOnValueClickListener(OnValueClickListener listener) {
        this.listener = listener;
    }

    public interface OnValueClickListener {
        void onValueClick(String value);
    }
}
