/*
 * Lists the member's bound bank cards plus a trailing entry for using a new card, and starts a
 * withdrawal of the amount passed in the arguments. Cards are fetched when the view is created and
 * on each pull-to-refresh, into a shared list that the adapter reads. Tapping a card whose branch
 * info is empty opens the completion screen with that card's fields; otherwise the password dialog
 * appears and the deposit request is sent from here. Tapping the trailing entry opens the new-card
 * screen with the same arguments. A child screen returning 19, or a successful deposit here,
 * finishes the host activity with 19.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.PayPasswordDialog;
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

public class TakeOutBankListFragment extends LoadingFragment implements View.OnClickListener {

    private RefreshableRecyclerView refreshableListView;
    private BankCardAdapter cardAdapter;
    /**
     * The request callback fills this list and the adapter reads it. The adapter always shows one
     * more row than the list holds.
     */
    private List<ModelBankCard> bankCards;

    private String amount;
    private int numOfDays;
    /**
     * This is set on a tap before the dialog or the completion screen opens. withdraw reads it, so
     * it must already be set when the password callback fires.
     */
    private ModelBankCard selectedCard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        initData();
        findViews();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An absent key gives a null amount and a numOfDays of 0, which is the Bundle default.
            amount = bundle.getString("amount");
            numOfDays = bundle.getInt("numOfDays");
        }
        // The list and adapter are created before findViews, because initViews attaches the
        // adapter.
        bankCards = new ArrayList<>();
        cardAdapter = new BankCardAdapter();
    }

    @Override
    protected void findViews() {
        refreshableListView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Loading more is turned off, since the whole list comes back in one request.
        refreshableListView.setCanLoadMore(false);
        refreshableListView.getRecyclerView().setAdapter(cardAdapter);
    }

    @Override
    protected void registerViews() {
        refreshableListView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBankCards();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position written in bindCardViewHolder. A position equal to the
        // list size is the trailing new-card row. For example, with 2 cards, positions 0 and 1 are
        // cards and 2 is the new-card entry.
        int position = (int) v.getTag();
        if (position == bankCards.size()) {
            jumpToNewCardWithdraw();
        } else {
            selectedCard = bankCards.get(position);
            // An empty branch value routes the user to complete the card's details first. That
            // screen then sends the withdrawal itself.
            if (TextUtils.isEmpty(selectedCard.getBandnameadds())) {
                jumpToCompleteInfo();
            } else {
                showPasswordDialog();
            }
        }
    }

    private void jumpToCompleteInfo() {
        Bundle bundle = new Bundle();
        // These keys must match the ones TakeOutBankInfoFragment reads. The card number goes in
        // under two keys, one for display and one for the request.
        bundle.putString("cardIcon", selectedCard.getBank().getIcon());
        bundle.putString("cardName", selectedCard.getBank().getName());
        bundle.putString("cardBandnameadds", selectedCard.getBandnameadds());
        bundle.putString("cardBanknumber", selectedCard.getBanknumber());
        bundle.putString("amount", amount);
        bundle.putString("bankcardid", selectedCard.getId());
        bundle.putString("bankid", selectedCard.getBank().getId());
        bundle.putString("bankType", selectedCard.getCardType());
        bundle.putString("bankcardnum", selectedCard.getBanknumber());
        bundle.putString("cardname", selectedCard.getCradname());
        bundle.putString("idcard", selectedCard.getIdCard());
        bundle.putInt("numOfDays", numOfDays);
        jumpForResult(TakeOutBankInfoFragment.class.getName(), "完善银行卡信息", bundle, 18);
    }

    private void showPasswordDialog() {
        PayPasswordDialog dialog = PayPasswordDialog.newInstance("输入密码", "提现" + amount + "元", false);
        dialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String input) {
                // 提现
                withdraw(input);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBankCards();
    }

    private void jumpToNewCardWithdraw() {
        // This fragment's own arguments are passed on unchanged, so the new-card screen receives
        // the same amount and numOfDays.
        jumpForResult(NewCardFragment.class.getName(), "使用新卡提现", getArguments(), 18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both child screens are opened with request code 18. Only result 19 is acted on, by
        // passing it up and closing, so any other result leaves this list open.
        if (requestCode == 18) {
            switch (resultCode) {
                case 19:
                    getActivity().setResult(19);
                    getActivity().finish();
                    break;
            }
        }
    }

    private void loadBankCards() {
        // Clearing and notifying first keeps the adapter in step with the empty list while the
        // request runs, so only the new-card row is visible. Each load starts from an empty list,
        // so cards from an earlier load are not kept.
        bankCards.clear();
        cardAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.shop.example/member/bank/listbindbankcard");
        // The session key from the cached user is sent as sn, and the user's account as memberid.
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("memberid", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                refreshableListView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty((result.getResult()))) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // getJSONObject throws when databody is missing, and the catch below
                            // shows the failure message. A missing banklist simply leaves the list
                            // empty.
                            JSONObject dataBody = jsonObject.getJSONObject("databody");
                            if (dataBody != null) {
                                JSONArray jsonArray = dataBody.optJSONArray("banklist");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        bankCards.add(new ModelBankCard(jsonArray.optJSONObject(i)));
                                    }
                                    cardAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("获取绑定的银行卡信息失败！");
                    }
                } else {
                    Notify.show("获取绑定的银行卡信息失败！");
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取绑定的银行卡信息失败！");
            }

            @Override
            protected void onFinish() {
                // The refresh indicator is cleared on finish, whether the request succeeded or
                // failed.
                refreshableListView.getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    /**
     * This is the same deposit request the completion screen sends, but every card field comes
     * from selectedCard, including the branch and the province-city area. An empty password sends
     * nothing.
     */
    private void withdraw(String passwod) {
        if (!TextUtils.isEmpty(passwod)) {
            RequestParams params = new RequestParams();
            params.setUrl("https://pay.shop.example/member/account/deposit");
            params.setShowLoading(true);
            params.addParam("amount", amount);
            params.addParam("bankcardid", selectedCard.getId());
            params.addParam("bankid", selectedCard.getBank().getId());
            params.addParam("bankType", selectedCard.getCardType());
            params.addParam("bankcardnum", selectedCard.getBanknumber());
            params.addParam("cardname", selectedCard.getCradname());
            params.addParam("idcard", selectedCard.getIdCard());
            params.addParam("banknameadds", selectedCard.getBandnameadds());
            params.addParam("paypassword", passwod);
            params.addParam("area", selectedCard.getProvinceName() + "-" + selectedCard.getCityName());
            params.addParam("addressName", "");
            params.addParam("desc", "");
            params.addParam("numOfDays", numOfDays + "");
            HttpClient.execute(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onSuccess(RequestMessage result) {
                    if (!TextUtils.isEmpty((result.getResult()))) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getResult());
                            if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                                JSONObject data = jsonObject.optJSONObject("databody");
                                // Only a databody with deposit true finishes the activity with 19.
                                // Any other reply shows either the fixed password retry message or
                                // the server msg, and unparsable JSON shows nothing.
                                if (data != null && data.optBoolean("deposit")) {
                                    getActivity().setResult(19);
                                    getActivity().finish();
                                } else {
                                    if (jsonObject.optString("msg").contains("支付密码")) {
                                        Notify.show("支付密码错误，请重试");
                                    } else {
                                        Notify.show(jsonObject.optString("msg"));
                                    }
                                }
                            } else {
                                if (jsonObject.optString("msg").contains("支付密码")) {
                                    Notify.show("支付密码错误，请重试");
                                } else {
                                    Notify.show(jsonObject.optString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    Notify.show("提现失败，请重试");
                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Rows are drawn from the shared bankCards list, with one extra row appended after the cards.
     * Every row routes its clicks to the fragment's onClick, using its position as the tag.
     */
    class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.BankCardViewHolder> {

        @Override
        public BankCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BankCardViewHolder holder, int position) {
            bindCardViewHolder(holder, position);
        }

        // the last item is the "new card" entry
        @Override
        public int getItemViewType(int position) {
            // The last position is type 2, the new-card row. With an empty list, the only row is
            // position 0, and it is type 2.
            if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }

        public BankCardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            if (2 == viewType) {
                return new BankCardViewHolder(layoutInflater.inflate(R.layout.item_money_bank_card_new, parent, false));
            } else {
                // Card rows are inflated with a null parent, so the inflater applies no parent
                // layout params to the item root; the new-card row is inflated against the parent.
                return new BankCardViewHolder(layoutInflater.inflate(R.layout.list_money_bank_card, null));
            }
        }

        public void bindCardViewHolder(final BankCardViewHolder holder, int position) {
            // The tag and listener are reset on every bind, because holders are reused across
            // positions.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(TakeOutBankListFragment.this);
            // Only card rows are filled in. The new-card row gets just its tag and click listener.
            if (getItemViewType(position) == 1) {
                ModelBankCard bankCard = bankCards.get(position);
                ImageLoader.loadImageWithListener(getActivity(), bankCard.getBank().getIcon(), holder.bankImageView, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // tint the card background with a color sampled near the bottom of the bank icon
                        Bitmap bitmap = ((GlideBitmapDrawable) resource.getCurrent()).getBitmap();
                        // The pixel sampled sits at the horizontal centre, four pixels above the
                        // bottom edge; a 120x80 icon gives (60, 76). Returning false lets Glide
                        // still put the drawable into the image view.
                        holder.cardBackView.setColor(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 4));
                        return false;
                    }
                });
                holder.bankNameView.setText(bankCard.getBank().getName());
                holder.cardTypeView.setText(bankCard.getCardType());
                holder.cardNumberView.setText(getSecretCardNuber(bankCard.getBanknumber()));
            }
        }

        @Override
        public int getItemCount() {
            // The extra one is the trailing new-card row, so this count is never zero.
            return bankCards.size() + 1;
        }

        /**
         * One holder type serves both layouts. Its fields are read only when binding card rows, so
         * views missing from the new-card layout are never touched.
         */
        class BankCardViewHolder extends RecyclerView.ViewHolder {
            private RoundRecColorView cardBackView;
            private ImageView bankImageView;
            private TextView bankNameView;
            private TextView cardTypeView;
            private TextView cardNumberView;

            public BankCardViewHolder(View itemView) {
                super(itemView);
                cardBackView = (RoundRecColorView) itemView.findViewById(R.id.bank_card_back);
                bankImageView = (ImageView) itemView.findViewById(R.id.bank_card_bank_image);
                bankNameView = (TextView) itemView.findViewById(R.id.bank_card_bank);
                cardTypeView = (TextView) itemView.findViewById(R.id.bank_card_type);
                cardNumberView = (TextView) itemView.findViewById(R.id.bank_card_number);
            }
        }
    }

}
