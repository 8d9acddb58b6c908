/*
 * A general RecyclerView holder that looks up child views by id once and then serves them from a
 * per-holder SparseArray. The typed helpers are simple casts on top of findView.
 */
package com.belvonor.app.viewholder;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public final class SparseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();


    public SparseViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(@IdRes int id) {
        View view = views.get(id);
        // Only non-null results are actually reused. An id not found in itemView is stored as
        // null, so it is searched again on each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView findTextView(@IdRes int id) {
        // A direct cast, so asking for the wrong widget type with this id throws
        // ClassCastException.
        return (TextView) findView(id);
    }

    public ImageView findImageView(@IdRes int id) {
        return (ImageView) findView(id);
    }

    public EditText findEditText(@IdRes int id) {
        return (EditText) findView(id);
    }
}
