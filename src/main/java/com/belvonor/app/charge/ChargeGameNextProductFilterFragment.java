/*
 * Shows the game cards passed in as a JSON array and returns the index of the tapped one to the
 * calling activity with result code 20. init parses the "data" array into gameCards in order and
 * reads the current card id from "selection". Because of that order, row positions match the
 * caller's own card list, which is built from the same array. The adapter marks the row whose card
 * id equals selection, and every row is accepted without any further check.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.bianmin.game.model.ModelGameCard;

public class ChargeGameNextProductFilterFragment extends BaseNotifyFragment {

    private ListView listView;

    /**
     * Kept in the same order as the incoming array, because the caller uses the returned position
     * to index its own list.
     */
    private List<ModelGameCard> gameCards = new ArrayList<>();

    private GameCardAdapter gameCardAdapter;
    /**
     * An empty default matches no row unless a card id is itself empty; init replaces it when a
     * "selection" argument is present.
     */
    private String selection = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_game_filter);
        // init has to run first so the adapter already exists when initViews attaches it.
        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens an analytics page span named after this class, which onPause closes.
        MobclickAgent.onPageStart(ChargeGameNextProductFilterFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChargeGameNextProductFilterFragment.class.getName());
    }

    private void init() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("selection")) {
                    selection = bundle.getString("selection");
                }
                if (bundle.containsKey("data")) {
                    // A JSON error jumps to the catch and keeps only the cards added before it, so
                    // the list may show fewer rows or none.
                    JSONArray jsonArray = new JSONArray(bundle.getString("data"));
                    ModelGameCard gameCard;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        gameCard = new ModelGameCard(jsonArray.optJSONObject(i));
                        gameCards.add(gameCard);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Created after the try, so the list always gets an adapter, even an empty one.
        gameCardAdapter = new GameCardAdapter();
    }

    @Override
    protected void findViews() {
        listView = (ListView) contentView.findViewById(R.id.charge_game_filter_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        listView.setAdapter(gameCardAdapter);
    }

    @Override
    protected void registerViews() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                // Result code 20 marks this as a card pick in the caller's onActivityResult; only
                // the row index travels back.
                getActivity().setResult(20, intent);
                getActivity().finish();
            }
        });
    }

    class GameCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gameCards.size();
        }

        @Override
        public Object getItem(int position) {
            return gameCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent, with the holder stored as the tag so recycled rows
                // reuse their looked-up views.
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_game_filter, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameTextView.setText(gameCards.get(position).getCardname());
            // The selection string is compared by value with each card id; both branches set the
            // colour and image visibility because recycled rows keep their previous state.
            if (selection.equals(gameCards.get(position).getCardid())) {
                viewHolder.nameTextView.setTextColor(getResources().getColor(R.color.color_primary));
                viewHolder.selectionImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameTextView.setTextColor(getResources().getColor(R.color.black_80));
                viewHolder.selectionImageView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {

            private TextView nameTextView;

            private ImageView selectionImageView;

            public ViewHolder(View itemView) {
                nameTextView = (TextView) itemView.findViewById(R.id.charge_game_filter_name);
                selectionImageView = (ImageView) itemView.findViewById(R.id.charge_game_filter_selection);
            }
        }

    }

}
