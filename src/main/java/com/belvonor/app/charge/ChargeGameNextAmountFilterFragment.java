/*
 * Shows the list of purchasable quantities for one game card and returns the chosen row to the
 * calling activity. The card arrives as JSON text under "data", and the quantity currently chosen
 * arrives under "amount". onCreate runs init before findViews, so the adapter exists before
 * initViews attaches it to the list. Tapping a row whose quantity is above the card's remaining
 * stock shows a notice and keeps the screen open. Any other tap finishes the activity with result
 * code 21 and the row index under "position". The row equal to the passed quantity is drawn in the
 * primary colour with its check image visible.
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

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.bianmin.game.model.ModelGameCard;
import obvara.consumer.view.Notify;

public class ChargeGameNextAmountFilterFragment extends BaseNotifyFragment {

    private ListView listView;

    /**
     * Non-null default that stays in place when no "data" argument is given or its JSON fails to
     * parse; the adapter and the stock check both read from this field.
     */
    private ModelGameCard gameCard = new ModelGameCard();

    private GameAmountAdapter gameAmountAdapter;

    /**
     * Holds -1 until an "amount" argument replaces it, so no row is highlighted unless the amounts
     * list itself contains -1.
     */
    private int amount = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_game_filter);
        // Must come before findViews, because initViews hands the list the adapter that init
        // creates.
        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens an analytics page span named after this class; onPause closes the same span, so
        // the two calls stay paired.
        MobclickAgent.onPageStart(ChargeGameNextAmountFilterFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChargeGameNextAmountFilterFragment.class.getName());
    }

    private void init() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("amount")) {
                    amount = bundle.getInt("amount");
                }
                if (bundle.containsKey("data")) {
                    // A parse error jumps to the catch and leaves the default card, but any
                    // "amount" already read above is kept.
                    gameCard = new ModelGameCard(new JSONObject(bundle.getString("data")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Created after the try, so the adapter exists even when the JSON could not be parsed.
        gameAmountAdapter = new GameAmountAdapter();
    }

    @Override
    protected void findViews() {
        listView = (ListView) contentView.findViewById(R.id.charge_game_filter_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        listView.setAdapter(gameAmountAdapter);
    }

    @Override
    protected void registerViews() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // refuse amounts larger than the remaining stock
                if (gameCard.getAmounts().get(position) > gameCard.getInnum()) {
                    Notify.show("商品仅剩" + gameCard.getInnum() + "件");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    // Only the row index is returned; the caller maps it back through the amounts
                    // list of the same card it passed in, so the list order here must not change.
                    getActivity().setResult(21, intent);
                    getActivity().finish();
                }
            }
        });
    }

    class GameAmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gameCard.getAmounts().size();
        }

        @Override
        public Object getItem(int position) {
            return gameCard.getAmounts().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated without a parent, and the holder is stored as the tag so a
                // recycled row skips the view lookups.
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_game_filter, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameTextView.setText(String.valueOf(gameCard.getAmounts().get(position)));
            // Compares the passed quantity with this row's value; the highlight is set or cleared
            // in both branches because a recycled row keeps the colour and visibility from its
            // last use.
            if (amount == gameCard.getAmounts().get(position)) {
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
