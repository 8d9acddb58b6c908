/*
 * Shows a pick list for one level of a game choice (the game name, the area or the server) and
 * returns the picked entry to the calling activity. The arguments give the level ("type"), the
 * current value ("selectName") and a JSON array of games ("data"). loadArguments keeps only the
 * games whose field for that level is non-empty and builds the adapter, and findViews then binds
 * it to the list. Tapping a row sends result code 20 with the level and the chosen game's JSON,
 * then finishes the activity.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import obvara.consumer.bianmin.game.model.ModelGame;
import obvara.consumer.base.LoadingFragment;

public class ChargeGameFilterFragment extends LoadingFragment {
    public static final int TYPE_NAME = 1;
    public static final int TYPE_AREA = 2;
    public static final int TYPE_SERVER = 3;

    private ListView listView;

    private GameFilterAdapter adapter;

    private List<ModelGame> games = new ArrayList<>();
    private String selectName = "";
    /**
     * One of TYPE_NAME, TYPE_AREA or TYPE_SERVER; it picks which ModelGame field is filtered on,
     * shown and compared with selectName.
     */
    private int filterType = TYPE_NAME;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_game_filter);
        // loadArguments must run first, because it creates the adapter that initViews, reached
        // through findViews, sets on the list.
        loadArguments();
        findViews();
    }

    private void loadArguments() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                if (arguments.containsKey("type")) {
                    filterType = arguments.getInt("type");
                }
                if (arguments.containsKey("selectName")) {
                    selectName = arguments.getString("selectName");
                }
                // A JSON error is caught below, which leaves games as filled so far; the adapter
                // is still created, so the list shows whatever was kept.
                if (arguments.containsKey("data")) {
                    JSONArray jsonArray = new JSONArray(arguments.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ModelGame modelGame = new ModelGame(jsonArray.optJSONObject(i));
                        // Entries with an empty field for the current level are dropped: with type
                        // 2, a game whose area is empty is skipped even if its name is set. A type
                        // other than 1, 2 or 3 matches no case, so no game is kept.
                        switch (filterType) {
                            case TYPE_NAME:
                                if (!TextUtils.isEmpty(modelGame.getName())) {
                                    games.add(modelGame);
                                }
                                break;
                            case TYPE_AREA:
                                if (!TextUtils.isEmpty(modelGame.getArea())) {
                                    games.add(modelGame);
                                }
                                break;
                            case TYPE_SERVER:
                                if (!TextUtils.isEmpty(modelGame.getServer())) {
                                    games.add(modelGame);
                                }
                                break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new GameFilterAdapter();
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
                intent.putExtra("type", filterType);
                // position indexes games directly, because the adapter maps row n to games.get(n);
                // the game's whole JSON goes back as a string under "model".
                intent.putExtra("model", games.get(position).getJsonObject().toString());
                // The result code 20, the "type" extra and the "model" extra go to the activity
                // that started this one, which then closes.
                getActivity().setResult(20, intent);
                getActivity().finish();
            }
        });
    }

    class GameFilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_game_filter, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each branch sets the text, colour and check mark every time, because convertView may
            // be a recycled row: without the else part, a row reused from the selected entry would
            // stay highlighted. The match with selectName is exact, so "Area 1" does not highlight
            // "area 1".
            switch (filterType) {
                case TYPE_NAME:
                    viewHolder.nameView.setText(games.get(position).getName());
                    if (selectName.equals(games.get(position).getName())) {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_primary));
                        viewHolder.selectedView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.black_80));
                        viewHolder.selectedView.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_AREA:
                    viewHolder.nameView.setText(games.get(position).getArea());
                    if (selectName.equals(games.get(position).getArea())) {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_primary));
                        viewHolder.selectedView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.black_80));
                        viewHolder.selectedView.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_SERVER:
                    viewHolder.nameView.setText(games.get(position).getServer());
                    if (selectName.equals(games.get(position).getServer())) {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_primary));
                        viewHolder.selectedView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.black_80));
                        viewHolder.selectedView.setVisibility(View.GONE);
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Caches the two child views once per inflated row, so recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView nameView;
            private ImageView selectedView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.charge_game_filter_name);
                selectedView = (ImageView) view.findViewById(R.id.charge_game_filter_selection);
            }
        }
    }

}
