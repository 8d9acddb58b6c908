/*
 * Lists the member's bound bank cards and lets the user start unbinding one. loadBankCards clears
 * the shared bankCards list and posts the member's cache key and account to the list endpoint. It
 * then fills the list from databody.banklist and refreshes BankCardAdapter, which always appends
 * one extra footer row holding a tip. Tapping a card asks for confirmation, then opens
 * UnbindBankCardFragment for a result with request code 18. A RESULT_UNBOUND reply rebuilds the
 * list and adapter and loads again, while the footer's bandTip view, captured by the view holder,
 * is shown or hidden by the load callback.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.money.model.ModelBankCard;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;
import obvara.consumer.view.RoundRecColorView;

public class BankCardFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshableRecyclerView;
    private List<ModelBankCard> bankCards;
    private BankCardAdapter adapter;

    /**
     * Assigned from the view holders as they are created, so it stays null until the RecyclerView
     * has built a holder; the load callback checks for null before toggling it.
     */
    private FrameLayout bandTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // initData runs before findViews because findViews calls initViews, which attaches the
        // adapter and so needs it to exist.
        initData();
        findViews();
    }

    private void initData() {
        bankCards = new ArrayList<>();
        adapter = new BankCardAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until the view exists, since the request callbacks drive the swipe
        // layout's spinner.
        loadBankCards();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 must match the request code passed to jumpForResult in bindCardItem; any other reply,
        // including backing out of the unbind screen, leaves the list untouched.
        if (requestCode == 18 && resultCode == UnbindBankCardFragment.RESULT_UNBOUND) {
            // A fresh list and adapter are built, then initViews attaches the new adapter; without
            // that step, loadBankCards would notify an adapter the RecyclerView does not show.
            initData();
            initViews();
            loadBankCards();
        }
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Load-more is off; the request carries no paging parameters and the whole list arrives in
        // one response.
        refreshableRecyclerView.setCanLoadMore(false);
        refreshableRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBankCards();
            }
        });
    }

    private void loadBankCards() {
        // Clearing and notifying first leaves only the footer row visible during the load and
        // keeps a refresh from appending onto the previous cards.
        bankCards.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/bank/listbindbankcard");
        // The member is identified by the user's cache key sent as sn and the account sent as
        // memberid.
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("memberid", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // The spinner is turned on here and turned off again in onFinish.
                refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onFail(MissionMessage failMessage) {
                Notify.show("获取绑定的银行卡信息失败！");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        // Only a state of success, in any letter case, is parsed; any other state
                        // shows the server's msg and returns.
                        if (result.optString("state").equalsIgnoreCase("success")) {
                            //银行卡
                            JSONObject databody = result.getJSONObject("databody");
                            if (databody != null) {
                                JSONArray banklist = databody.optJSONArray("banklist");
                                if (banklist != null) {
                                    // Each entry is passed to ModelBankCard as returned by
                                    // optJSONObject, which yields null for entries that are not
                                    // objects.
                                    for (int i = 0; i < banklist.length(); i++) {
                                        bankCards.add(new ModelBankCard(banklist.optJSONObject(i)));
                                    }

                                    // An empty banklist hides the footer tip and replaces the list
                                    // with the empty-state image and message, returning before any
                                    // notify.
                                    if (bankCards.isEmpty()) {

                                        if (bandTip != null){
                                            bandTip.setVisibility(View.GONE);
                                        }

                                        loadingEmpty(R.mipmap.bank_card_none, "没有银行卡信息，" + "需使用新卡提现，提现成功后，银行卡信息自动绑定");
                                        return;
                                    }
                                    // Only a non-empty result redraws the rows and makes the
                                    // footer tip visible.
                                    adapter.notifyDataSetChanged();

                                    if (bandTip != null){
                                        bandTip.setVisibility(View.VISIBLE);
                                    }
                                    return;
                                }
                            }
                            // A success reply whose databody has no banklist returns silently,
                            // leaving just the footer row.
                            return;
                        } else {
                            Notify.show(result.optString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for an empty response body or after a JSONException.
                Notify.show("获取绑定的银行卡信息失败！");
            }

            @Override
            protected void onFinish() {
                refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    /**
     * Rows are the cards at positions 0 to size-1 plus one footer at position size; e.g. two cards
     * give a count of 3, positions 0 and 1 of type 1 and position 2 of type 2. With no cards the
     * footer is the only row.
     */
    class BankCardAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return buildHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindCardItem((BankCardViewHolder) viewHolder, i);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return bankCards.size() + 1;
        }

        public BankCardViewHolder buildHolder(ViewGroup viewGroup, int viewType) {
            // Type 2 inflates the tip layout and every other type the card layout; both use
            // BankCardViewHolder, so a footer holder's card fields come back null from
            // findViewById.
            return (2 == viewType) ? new BankCardViewHolder(layoutInflater.inflate(R.layout.item_band_card_tip, viewGroup, false)) : new BankCardViewHolder(layoutInflater.inflate(R.layout.list_money_bank_card, null));
        }

        public void bindCardItem(final BankCardViewHolder viewHolder, int position) {
            // Only card rows are bound; the footer carries no data.
            if (getItemViewType(position) == 1) {
                final ModelBankCard card = bankCards.get(position);
                // Both listener callbacks return false, so Glide still applies the loaded icon to
                // bankImage itself; the listener only adds the colour sampling.
                ImageLoader.loadImageWithListener(getActivity(), card.getBank().getIcon(), viewHolder.bankImage, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The background colour comes from the icon pixel at the horizontal
                        // centre, four rows above the bottom edge; e.g. a 100x60 bitmap is sampled
                        // at (50, 56). The cast expects the drawable's current frame to be a
                        // GlideBitmapDrawable.
                        Bitmap bitmap = ((GlideBitmapDrawable) resource.getCurrent()).getBitmap();
                        viewHolder.cardBack.setColor(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 4));
                        return false;
                    }
                });
                viewHolder.bankName.setText(card.getBank().getName());
                viewHolder.cardType.setText(card.getCardType());
                // The number is shown through getSecretCardNuber rather than as stored.
                viewHolder.cardNumber.setText(getSecretCardNuber(card.getBanknumber()));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("解绑该银行卡？", "取消", "确定");
                        dialog.setListener(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Bundle bundle = new Bundle();
                                // The card's JSON travels under bankCard, and request code 18
                                // routes the outcome back to onActivityResult.
                                bundle.putString("bankCard", card.getJsonObject().toString());
                                jumpForResult(UnbindBankCardFragment.class.getName(), "解绑银行卡", bundle, 18);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                });
            }
        }

        class BankCardViewHolder extends RecyclerView.ViewHolder {

            private RoundRecColorView cardBack;
            private ImageView bankImage;
            private TextView bankName, cardType, cardNumber;

            public BankCardViewHolder(View itemView) {
                super(itemView);
                cardBack = (RoundRecColorView) itemView.findViewById(R.id.bank_card_back);
                bankImage = (ImageView) itemView.findViewById(R.id.bank_card_bank_image);
                bankName = (TextView) itemView.findViewById(R.id.bank_card_bank);
                cardType = (TextView) itemView.findViewById(R.id.bank_card_type);
                cardNumber = (TextView) itemView.findViewById(R.id.bank_card_number);
                // Every holder overwrites the fragment's bandTip with the band_tip view from its
                // own layout; this is how the load callback reaches the footer tip.
                bandTip = (FrameLayout) itemView.findViewById(R.id.band_tip);
            }
        }

    }
}
