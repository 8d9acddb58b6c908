/*
 * Lists the quantities on offer for one card, which arrives as JSON in the data argument, and
 * highlights the current amount. Tapping a row returns its position with result code 21, which
 * GameChargeNextFragment maps back to an amount. A quantity larger than the card's stock count is
 * refused with a message and not returned.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.game.model.ModelGameCard;
import obvara.consumer.view.Notify;

/**
 * 过滤器页面
 */
public class GameFilterFragment extends LoadingFragment {

    private ListView filterList;

    private ModelGameCard card = new ModelGameCard();
    /**
     * The amount to highlight, which stays -1 when the argument is missing.
     */
    private int amount = -1;
    private FilterAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_game_filter);
        // Arguments are parsed before findViews, because initViews attaches the adapter that reads
        // card.
        loadArguments();
        findViews();
    }

    private void loadArguments() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                if (arguments.containsKey("amount")) {
                    amount = arguments.getInt("amount");
                }
                if (arguments.containsKey("data")) {
                    // If the JSON is bad, the empty card is kept. The adapter is still created
                    // after the catch.
                    card = new ModelGameCard(new JSONObject(arguments.getString("data")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new FilterAdapter();
    }

    @Override
    protected void findViews() {
        filterList = (ListView) contentView.findViewById(R.id.charge_game_filter_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        filterList.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stock check: for example, choosing 10 when getInnum is 6 shows the remaining
                // count and keeps the screen open.
                if (card.getAmounts().get(position) > card.getInnum()) {
                    Notify.show("商品仅剩"+card.getInnum()+"件");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("position", position);
                // Result 21 is the code GameChargeNextFragment reads as a quantity pick. The row
                // position is returned, not the amount itself.
                getActivity().setResult(21, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Rows match card's amounts one to one, so a row position is also an index into that list.
     */
    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return card.getAmounts().size();
        }

        @Override
        public Object getItem(int i) {
            return card.getAmounts().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterViewHolder viewHolder;
            // A recycled row reuses the holder kept in its tag, so only new rows are inflated and
            // looked up.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.v227_item_charge_game_filter, null);
                viewHolder = new FilterViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (FilterViewHolder) view.getTag();
            }
            viewHolder.nameText.setText(String.valueOf(card.getAmounts().get(i)));
            // Both branches set the text color and the icon, because a recycled row may still show
            // the highlight from its previous position.
            if (amount == card.getAmounts().get(i)) {
                viewHolder.nameText.setTextColor(getResources().getColor(R.color.color_primary));
                viewHolder.selectionIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameText.setTextColor(getResources().getColor(R.color.black_80));
                viewHolder.selectionIcon.setVisibility(View.GONE);
            }
            return view;
        }

        class FilterViewHolder {

            private TextView nameText;
            private ImageView selectionIcon;

            public FilterViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.charge_game_filter_name);
                selectionIcon = (ImageView) view.findViewById(R.id.charge_game_filter_selection);
            }
        }
    }
}
