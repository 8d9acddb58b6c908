/*
 * Shows a fixed list of vehicle-use names and marks the one passed in under "useproperty". Tapping
 * a row returns that name under the same key through setResult. onCreate reads the argument, then
 * findViews binds the refreshable list and chains into initViews, which attaches the adapter and a
 * divider. The adapter, FilterAdapter, reads filterNames and selectedName directly from the
 * enclosing fragment.
 */
package com.belvonor.app.insurance;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.widget.DividerItemDecoration;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DensityUtils;

public class UseFilterFragment extends LoadingFragment {

    private RefreshableRecyclerView listView;
    /**
     * Row order and text are fixed. A row is chosen by its exact string, so a caller's saved value
     * must match one of these entries exactly to be shown as selected.
     */
    private String[] filterNames = {"家庭自用车", "党政机关、事业团体", "非营业企业客车", "不区分营业非营业(仅人保)",
            "出租租赁(仅人保)", "营业货车(仅人保)", "非营业货车(仅人保)"};
    /**
     * Stays null when no argument is given. Then no row matches in onBindViewHolder and nothing is
     * highlighted.
     */
    private String selectedName;

    public UseFilterFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        initArguments();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("useproperty")) {
            selectedName = bundle.getString("useproperty");
        }
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        listView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter has no data of its own and reads the outer fragment's array and selection.
        listView.getRecyclerView().setAdapter(new FilterAdapter());
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    }

    @Override
    protected void registerViews() {
        super.registerViews();
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(layoutInflater.inflate(R.layout.v227_item_charge_game_filter, null));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            String name = filterNames[position];
            holder.nameText.setText(name);
            // Compared on the name rather than the position, so the highlight follows the caller's
            // stored text. Both branches set the colour and icon because recycled rows keep the
            // previous row's state.
            if (name.equals(selectedName)) {
                holder.nameText.setTextColor(getResources().getColor(R.color.common_main));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.common_title));
                holder.checkIcon.setVisibility(View.GONE);
            }
            // Set on each bind, so every row is white whatever layout a recycled view came from.
            holder.itemView.setBackgroundResource(R.color.white);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Uses the same key the argument is read from, so the caller can pass the
                    // returned bundle back in to reopen the list with this row marked.
                    bundle.putString("useproperty", filterNames[position]);
                    setResult(bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterNames.length;
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView checkIcon;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.charge_game_filter_name);
            checkIcon = (ImageView) itemView.findViewById(R.id.charge_game_filter_selection);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48f)));
        }
    }
}
