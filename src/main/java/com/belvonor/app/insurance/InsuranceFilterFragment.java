/*
 * Shows a list of insurance companies to choose from; tapping a row returns that name under
 * "companyproperty" with RESULT_OK and finishes the host activity. The current choice, passed in
 * as "companyproperty", is drawn in the main color with a check icon. For four exact usertype
 * values, the list shows only its first entry.
 */
package com.belvonor.app.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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

/**
 * 保险筛选页
 */
public class InsuranceFilterFragment extends LoadingFragment {
    private RefreshableRecyclerView listView;

    private String companyProperty;
    private String userType;

    /**
     * Order matters: when onlyOneItem is set, only index 0 is listed.
     */
    private String[] insuranceTypes = {"人保车险","人寿车险"};
    // 仅人保的使用性质只显示第一项
    private boolean onlyOneItem=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v30_fragment_list);
        readArguments();
	}

	private void readArguments(){
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("companyproperty")) {
                companyProperty = b.getString("companyproperty");
            }
            if (b.containsKey("usertype")) {
                userType = b.getString("usertype");
            }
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
		// Exact string matches only; any other usertype, or none, lists every entry.
		if("不区分营业非营业(仅人保)".equals(userType)||"出租租赁(仅人保)".equals(userType)||"营业货车(仅人保)".equals(userType)||"非营业货车(仅人保)".equals(userType)){
		    onlyOneItem=true;
        }
		listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		listView.getRecyclerView().setAdapter(new FilterAdapter());
	}

	@Override
	protected void registerViews() {
		super.registerViews();
	}

	private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
		@Override
		public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(FilterViewHolder holder, int position) {
			bindHolder(holder, position);
		}

		public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
			// Inflated without a parent, so the layout params are replaced in the holder.
			FilterViewHolder holder = new FilterViewHolder(layoutInflater.inflate(R.layout.v227_item_charge_game_filter, null));
			return holder;
		}

		public void bindHolder(FilterViewHolder holder, final int position) {
			String name= insuranceTypes[position];
			holder.nameView.setText(name);
			// A null companyProperty matches nothing, so no row is highlighted.
			if (name.equals(companyProperty)) {
				holder.nameView.setTextColor(getResources().getColor(R.color.common_main));
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setTextColor(getResources().getColor(R.color.common_title));
				holder.selectedIcon.setVisibility(View.GONE);
			}
			holder.itemView.setBackgroundResource(R.color.white);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// Uses the position captured at bind time to choose the name that is returned.
					intent.putExtra("companyproperty", insuranceTypes[position]);
					getActivity().setResult(getActivity().RESULT_OK, intent);
					getActivity().finish();
				}
			});
		}

		@Override
		public int getItemCount() {
			// Limits the rows to one so bindHolder only ever reads index 0 in that case.
			return onlyOneItem?1:insuranceTypes.length;
		}
	}

	class FilterViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		ImageView selectedIcon;

		public FilterViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.charge_game_filter_name);
			selectedIcon = (ImageView) itemView.findViewById(R.id.charge_game_filter_selection);
			// Full width and a fixed 48dp height, set here because the row was inflated without a
			// parent.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48.0F)));
		}
	}

}
