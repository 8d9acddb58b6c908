/*
 * Holds a selection row's name text and check mark image. It gives the row full-width,
 * content-height LinearLayout params because the adapter inflates the row without a parent.
 */
package com.belvonor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class SelectionViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public ImageView selectedView;

    public SelectionViewHolder(View view) {
        super(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        nameView = view.findViewById(R.id.selection_name);
        selectedView = view.findViewById(R.id.selection_selected);
    }
}
