/*
 * Lets the user pick a phone number and one of five fixed top-up amounts, asks the server for the
 * matching price and area, and then submits an order and starts payment. Typing or clearing the
 * number, or changing the amount, runs refreshPrice, which stores the number in phoneNumber and,
 * when it is valid, calls queryPhoneInfo to replace chargeInfo. The confirm button reads that
 * shared phoneNumber, selectedAmount and chargeInfo. The number is entered through an overlay that
 * offers contact picking and a list of past numbers kept by ChargeHistoryManager. A successful
 * order adds the number to that history and hands the order to payMoney.
 */
package com.belvonor.app.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.charge.tool.ChargeHistoryManager;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.ModelChargeInfo;
import obvara.consumer.bianmin.PayOrder;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.Notify;

public class ChargeMobileFragment extends LoadingFragment {

    /**
     * Face values offered in the grid; the grid position is the index into this array.
     */
    private int[] amounts = {10, 20, 30, 50, 100};
    /**
     * Starts at 0, which no entry in amounts equals, so the first selectAmount call always counts
     * as a change and triggers a price query.
     */
    private int selectedAmount = 0;
    /**
     * Copy of numberText taken by refreshPrice; onConfirm and both requests read this field rather
     * than the view.
     */
    private String phoneNumber = "";
    /**
     * Result of the latest successful price query; onConfirm only submits while its sell price is
     * above zero.
     */
    private ModelChargeInfo chargeInfo = new ModelChargeInfo();

    private TextView numberText;
    private TextView areaText;
    private ImageView contactButton;
    private GridView amountGrid;
    private TextView totalText;
    private TextView confirmButton;

    private LinearLayout popLayout;
    private EditText popInput;
    private ImageView popClear;
    private TextView popCancel;
    private ListView popList;

    private AmountAdapter amountAdapter;
    private ChargeHistoryManager chargeHistory;
    private ChargeHistoryAdapter historyAdapter;

    // Set when text is typed into the popup input while the popup is visible
    private boolean userTyping = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_mobile);
        // Adapters must exist before findViews, because initViews attaches them to the grid and
        // list.
        initAdapters();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads stored numbers on every resume so the overlay list reflects additions made by
        // submitOrder or deletions made elsewhere.
        chargeHistory.init();
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views are bound; with selectedAmount at 0 this selects the first value,
        // 10, and fires the first price query for it.
        selectAmount(0);
    }

    @Override
    public void onActivityResult(int requestCode, int returnCode, Intent data) {
        switch (requestCode) {
            // Contact picker result started by pickContact: the chosen contact's number goes into
            // the overlay input, so the usual popInput watcher handles it.
            case 1:
                if (returnCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor cursor = getActivity().managedQuery(uri, null, null, null,
                                null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String number = readContactPhone(cursor);
                            popInput.setText(number);
                        }
                    }
                }
                break;
            case 18:
                // Finishes the host activity only when the result code is 19 and the intent
                // carries paySuccess set to true; any other result leaves the screen open.
                if (returnCode == 19 && data.getBooleanExtra("paySuccess", false)) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    private void initAdapters() {
        amountAdapter = new AmountAdapter();
        chargeHistory = new ChargeHistoryManager();
        historyAdapter = new ChargeHistoryAdapter();
    }

    @Override
    protected void findViews() {
        // contentView is inflated by the LoadingFragment base from the layout passed to
        // setContentView in onCreate.
        numberText = (TextView) contentView.findViewById(R.id.charge_mobile_number);
        areaText = (TextView) contentView.findViewById(R.id.charge_mobile_area);
        contactButton = (ImageView) contentView.findViewById(R.id.charge_mobile_contact);
        amountGrid = (GridView) contentView.findViewById(R.id.charge_mobile_amount);
        totalText = (TextView) contentView.findViewById(R.id.charge_mobile_total_money);
        confirmButton = (TextView) contentView.findViewById(R.id.charge_mobile_confirm);

        popLayout = (LinearLayout) contentView.findViewById(R.id.charge_mobile_pop);
        popInput = (EditText) contentView.findViewById(R.id.charge_mobile_pop_number);
        popClear = (ImageView) contentView.findViewById(R.id.charge_mobile_pop_clear);
        popCancel = (TextView) contentView.findViewById(R.id.charge_mobile_pop_cancel);
        popList = (ListView) contentView.findViewById(R.id.charge_mobile_pop_list);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        amountGrid.setAdapter(amountAdapter);
        popList.setAdapter(historyAdapter);
    }

    @Override
    protected void registerViews() {
        // Attached before numberText receives the user's phone below, so that first setText
        // already runs refreshPrice.
        numberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPrice();
                if (s.length() > 0) {
                    // Larger font once a number is present, smaller for the empty hint.
                    numberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                } else {
                    numberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
            }
        });

        popInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count greater than 0 means characters were inserted; this also holds for setText
                // from the contact picker or history list, not only key presses, as long as the
                // overlay is shown.
                userTyping = count > 0 & popLayout.getVisibility() == View.VISIBLE;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the caret at the end after programmatic setText calls.
                popInput.setSelection(popInput.length());
                if (s.length() > 0) {
                    popInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                } else {
                    popInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                // Exactly 11 inserted characters while the overlay is open closes it and copies
                // the value into numberText, which in turn triggers refreshPrice; for example,
                // tapping an 11-character history entry closes the overlay at once.
                if (userTyping && (s.length() == 11)) {
                    popLayout.setVisibility(View.GONE);
                    numberText.setText(popInput.getText().toString());
                    popInput.clearFocus();
                }
            }
        });

        numberText.setText(User.getUser().getPhone());
        numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the overlay with the current number so editing starts from it.
                popInput.setText(numberText.getText().toString());
                popLayout.setVisibility(View.VISIBLE);
                popInput.requestFocus();
            }
        });

        popInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                // The keyboard call is delayed 100 ms and skipped if the fragment has been
                // detached by then, since getActivity would return null.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (hasFocus) {
                                // Toggle is used to show the keyboard on gaining focus; losing
                                // focus hides it for this field's window.
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            } else {
                                imm.hideSoftInputFromWindow(popInput.getWindowToken(), 0);
                            }
                        }
                    }
                }, 100);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAmount(position);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the overlay always commits whatever is in the input, even an incomplete
                // number, and refreshPrice then clears the total if it is not a valid phone
                // number.
                popLayout.setVisibility(View.GONE);
                numberText.setText(popInput.getText().toString());
                popInput.clearFocus();
            }
        });

        popClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popInput.setText("");
            }
        });

        popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the input with the tapped stored number; the popInput watcher decides
                // whether the overlay closes.
                popInput.setText(chargeHistory.getNumbers().get(position));
            }
        });
    }

    /**
     * Lists numbers from chargeHistory; every call reads getNumbers afresh, so the list only
     * changes after init reloads it.
     */
    class ChargeHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chargeHistory.getNumbers().size();
        }

        @Override
        public Object getItem(int position) {
            return chargeHistory.getNumbers().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChargeHistoryViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ChargeHistoryViewHolder();
                // layoutInflater is provided by the LoadingFragment base.
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_history, null);
                viewHolder.numberText = (TextView) convertView.findViewById(R.id.charge_history_number);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.charge_history_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChargeHistoryViewHolder) convertView.getTag();
            }
            viewHolder.numberText.setText(chargeHistory.getNumbers().get(position));
            // The listener is rebound on each bind so the captured position matches the row
            // currently shown in a recycled view.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by list position, then reloads the stored list before redrawing so
                    // positions shift consistently.
                    chargeHistory.deleteNumber(position);
                    chargeHistory.init();
                    historyAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ChargeHistoryViewHolder {

            private TextView numberText;
            private ImageView deleteButton;

        }

    }

    /**
     * Renders the amounts grid, highlighting the cell whose value equals selectedAmount.
     */
    class AmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AmountViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new AmountViewHolder();
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_amount, null);
                viewHolder.valueText = (TextView) convertView.findViewById(R.id.charge_amount_value);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AmountViewHolder) convertView.getTag();
            }
            // Comparison is by value, not position, so selectedAmount must always hold an entry of
            // amounts for one cell to be highlighted.
            if (selectedAmount == amounts[position]) {
                viewHolder.valueText.setTextColor(getResources().getColor(R.color.white));
                viewHolder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                viewHolder.valueText.setTextColor(getResources().getColor(R.color.black_c0));
                viewHolder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
            // Label is the face value followed by a currency suffix, for example 50 becomes the
            // text 50元.
            viewHolder.valueText.setText(amounts[position] + "元");
            return convertView;
        }

        class AmountViewHolder {
            private TextView valueText;
        }
    }

    /**
     * Ignores a tap on the already selected value, avoiding a redundant redraw and price query;
     * tapping 20 twice queries once.
     */
    private void selectAmount(int position) {
        if (amounts[position] != selectedAmount) {
            selectedAmount = amounts[position];
            amountAdapter.notifyDataSetChanged();
            refreshPrice();
        }
    }

    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 routes the result to the first case of onActivityResult.
        startActivityForResult(intent, 1);
    }

    @SuppressWarnings("deprecation")
    private String readContactPhone(Cursor cursor) {
        int phoneCount = cursor.getInt(cursor.getColumnIndex(
                ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String number = "";
        if (phoneCount > 0) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Queries all phone rows of that contact by its id.
            Cursor phones = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + "=" + contactId, null, null);

            if (phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    int index = phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    // Each row overwrites number, so the last phone row wins; for example
                    // 138-0000-0000 becomes 13800000000 after hyphens are removed.
                    number = phones.getString(index);
                    number = number.replaceAll("-", "");
                    phones.moveToNext();
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        return number;
    }

    /**
     * Invalid or empty numbers clear the shown total instead of querying; isPhoneNumber comes from
     * the base class.
     */
    private void refreshPrice() {
        phoneNumber = numberText.getText().toString();
        if (isPhoneNumber(phoneNumber)) {
            queryPhoneInfo();
        } else {
            totalText.setText("");
        }
    }

    /**
     * Logged-out users are sent to LoginFragment; logged-in users submit only a valid number with
     * a positive quoted price, otherwise nothing happens when the price is missing.
     */
    private void onConfirm() {
        if (!User.getUser().isLogin()) {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        } else {
            if (isPhoneNumber(phoneNumber)) {
                if (chargeInfo.getSellprice() > 0) {
                    submitOrder();
                }
            } else {
                Notify.show("请输入正确的手机号");
            }
        }
    }

    /**
     * Sends the current phoneNumber and selectedAmount; showLoading and hideLoading bracket the
     * request through onStart and onFinish.
     */
    private void queryPhoneInfo() {
        RequestParams params = new RequestParams();
        params.setUrl("https://api.example/api/facilitate/recharge/findPhoneInfo");
        params.addParam("phoneno", phoneNumber);
        params.addParam("pervalue", String.valueOf(selectedAmount));
        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(message.getResult());
                        if (resultObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONObject object = resultObject.optJSONObject("object");
                            // chargeInfo is replaced even when the price is zero, which then
                            // blocks onConfirm from submitting.
                            chargeInfo = new ModelChargeInfo(object);
                            if (chargeInfo.getSellprice() > 0) {
                                areaText.setText(chargeInfo.getArea());
                                totalText.setText("￥" + decimalFormat.format(chargeInfo.getSellprice()));
                                // Returning skips the clearing and error notice below, which run
                                // for any non-SUCCESS state or non-positive price.
                                return;
                            }
                        }
                        totalText.setText("");
                        Notify.show(resultObject.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

        });
    }

    /**
     * memberAccount is sent only for a logged-in user.
     */
    private void submitOrder() {
        RequestParams params = new RequestParams();
        params.setUrl("https://api.example/api/facilitate/recharge/addOrder/addPhoneOrder");
        params.addParam("phoneno", phoneNumber);
        params.addParam("pervalue", String.valueOf(selectedAmount));
        if (User.getUser().isLogin()) {
            params.addParam("memberAccount", User.getUser().getUseraccount());
        }
        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(message.getResult());
                        if (resultObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONObject dataMapObject = resultObject.optJSONObject("dataMap");
                            PayOrder payOrder = new PayOrder(dataMapObject);
                            if (payOrder != null && payOrder.getAmount() > 0) {
                                // The number is stored in history once the order is created,
                                // before payment is attempted.
                                chargeHistory.addNumber(phoneNumber);
                                // Hands order number and amount to the inherited payMoney; its
                                // payment result comes back through the request 18 case of
                                // onActivityResult.
                                payMoney(6, "支付订单 " + payOrder.getOrderNumber(), payOrder.getOrderNumber(), payOrder.getAmount());
                                return;
                            }
                        }
                        Notify.show(resultObject.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

        });
    }

}
