/*
 * Shows a list of game cards passed in as a JSON array string and marks the one whose id matches
 * the passed selection. Arguments are parsed in onCreate before the views are bound, and the
 * adapter reads the resulting cards list and selection field. Tapping a row returns only that
 * row's position with result code 20 and closes the activity.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.game.model.ModelGameCard;

public class ChargeTypeFragment extends LoadingFragment {

    private List<ModelGameCard> cards = new ArrayList<>();
    /**
     * Card id to highlight; stays empty when no selection argument is given, so only a card whose
     * id equals the empty string would match.
     */
    private String selection = "";

    private ListView listView;
    private GameCardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_game_filter);
        loadArguments();
        findViews();
    }

    private void loadArguments() {
        // If parsing throws, cards keeps whatever was added before the failure and the adapter
        // below is still created, so the list may be empty but never unbound.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("selection")) {
                    selection = bundle.getString("selection");
                }
                if (bundle.containsKey("data")) {
                    // The data argument is a JSON array in string form; optJSONObject yields null
                    // for non-object entries, which are still passed to ModelGameCard.
                    JSONArray jsonArray = new JSONArray(bundle.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ModelGameCard card = new ModelGameCard(jsonArray.optJSONObject(i));
                        cards.add(card);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Created after cards is filled so getCount reflects the parsed list.
        adapter = new GameCardAdapter();
    }

    @Override
    protected void findViews() {
        listView = (ListView) contentView.findViewById(R.id.charge_game_filter_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Only the row index is returned, so it refers to the order of the data array
                // given to this fragment.
                intent.putExtra("position", position);
                getActivity().setResult(20, intent);
                getActivity().finish();
            }
        });
    }

    class GameCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GameCardViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GameCardViewHolder();
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_game_filter, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.charge_game_filter_name);
                viewHolder.selectionIcon = (ImageView) convertView.findViewById(R.id.charge_game_filter_selection);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GameCardViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(cards.get(position).getCardname());
            // Matching is by card id against selection; the matching row gets the primary colour
            // and a visible check icon, all others the grey colour with the icon hidden.
            if (selection.equals(cards.get(position).getCardid())) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_primary));
                viewHolder.selectionIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black_80));
                viewHolder.selectionIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        class GameCardViewHolder {
            private TextView nameView;
            private ImageView selectionIcon;
        }
    }

}
