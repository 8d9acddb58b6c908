/*
 * Lets the member look up traffic violations in three steps. Each picker click fetches its list
 * from the server and shows it in a dialog, and the chosen row is kept as an Option. The query
 * button checks those choices and the typed plate, engine and frame numbers, then sends them with
 * the member's account. The rows it gets back fill the violations list, which the summary line and
 * ViolationAdapter both read. A city can only be chosen after a province, and picking a new
 * province drops the city.
 */
package obvara.consumer.bianmin.traffic.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 违章查询 (wallet grid "违章罚款"): pick the province and city where the car is registered and the
 * vehicle type, enter plate, engine number and frame number, and get the open traffic violations
 * with their points and fines.
 * <p>
 * Province, city and vehicle type lists are rows {"id", "name"} in dataList; a violation row has
 * "date", "area", "act", "fen" (points) and "money" (fine in yuan).
 */
public class TrafficViolationFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * These views are looked up once in findViews. The click handlers and request callbacks use
     * them afterwards.
     */
    private TextView provinceText;
    private TextView cityText;
    private TextView vehicleTypeText;
    private EditText plateInput;
    private EditText engineInput;
    private EditText vinInput;
    private TextView queryButton;
    private TextView summaryText;
    private ListView violationList;

    /**
     * Each choice is null until the member picks a row in its dialog. query refuses to send
     * anything while any of the three is still null.
     */
    private Option province;
    private Option city;
    private Option vehicleType;

    /**
     * The list is shared with ViolationAdapter. Every successful query clears it and fills it
     * again, and notifyDataSetChanged follows each change.
     */
    private List<JSONObject> violations = new ArrayList<>();
    private ViolationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_traffic_violation);
        // The adapter must exist before findViews runs, because findViews ends in initViews, which
        // hands the adapter to the list.
        adapter = new ViolationAdapter();
        findViews();
    }

    @Override
    protected void findViews() {
        provinceText = (TextView) findViewById(R.id.traffic_violation_province);
        cityText = (TextView) findViewById(R.id.traffic_violation_city);
        vehicleTypeText = (TextView) findViewById(R.id.traffic_violation_vehicle_type);
        plateInput = (EditText) findViewById(R.id.traffic_violation_plate);
        engineInput = (EditText) findViewById(R.id.traffic_violation_engine);
        vinInput = (EditText) findViewById(R.id.traffic_violation_vin);
        queryButton = (TextView) findViewById(R.id.traffic_violation_query);
        summaryText = (TextView) findViewById(R.id.traffic_violation_summary);
        violationList = (ListView) findViewById(R.id.traffic_violation_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        violationList.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        vehicleTypeText.setOnClickListener(this);
        queryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.traffic_violation_province:
                // The province and vehicle-type lists take no parameter. Only the city list is
                // filtered, by the chosen province's id.
                loadOptions("https://shop.example/api/facilitate/recharge/trafficFines/getProvinceList", null, null, 0);
                break;
            case R.id.traffic_violation_city:
                // Cities belong to a province, so the city picker stays closed until a province
                // has been chosen.
                if (province == null) {
                    Notify.show("请先选择省份");
                } else {
                    loadOptions("https://shop.example/api/facilitate/recharge/trafficFines/getCityList", "provinceId", province.id, 1);
                }
                break;
            case R.id.traffic_violation_vehicle_type:
                loadOptions("https://shop.example/api/facilitate/recharge/trafficFines/getVehicleType", null, null, 2);
                break;
            case R.id.traffic_violation_query:
                query();
                break;
        }
    }

    /**
     * Loads one of the three pick lists and shows it; kind 0 is the province, 1 the city, 2 the
     * vehicle type.
     */
    private void loadOptions(String url, String paramName, String paramValue, final int kind) {
        RequestParams params = new RequestParams();
        params.setUrl(url);
        if (paramName != null) {
            params.addParam(paramName, paramValue);
        }
        // Cache use is turned on for the three pick lists only. The violation query never sets it.
        params.setUseCache(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取数据失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // With an empty answer or a JSON parse error, no dialog and no message appear.
                // onFinish still hides the loading view.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            List<Option> options = new ArrayList<>();
                            JSONArray array = result.getDataList();
                            // A missing dataList leaves options empty, and showOptions then
                            // reports that there is no data.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) {
                                    // optString yields an empty string when a row lacks "id" or
                                    // "name", so such a row still appears, with a blank label.
                                    options.add(new Option(item.optString("id"), item.optString("name")));
                                }
                            }
                            showOptions(options, kind);
                        } else {
                            Notify.show(result.getMessage());
                        }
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

    private void showOptions(final List<Option> options, final int kind) {
        if (options.isEmpty()) {
            Notify.show("暂无数据");
            return;
        }
        // The names array keeps the order of options, so the dialog's which index picks the
        // matching Option.
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).name;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Option option = options.get(which);
                        switch (kind) {
                            case 0:
                                // A new province clears the city, which belongs to the old one.
                                province = option;
                                provinceText.setText(option.name);
                                city = null;
                                cityText.setText("");
                                break;
                            case 1:
                                // A city is stored without checking its province. The picker can
                                // only open once a province has been chosen, and a later province
                                // change clears it.
                                city = option;
                                cityText.setText(option.name);
                                break;
                            default:
                                vehicleType = option;
                                vehicleTypeText.setText(option.name);
                                break;
                        }
                    }
                })
                .show();
    }

    private void query() {
        // Inputs are trimmed and upper-cased before the checks and before sending. For example, "
        // ab12345 " becomes "AB12345".
        String plate = plateInput.getText().toString().trim().toUpperCase();
        String engine = engineInput.getText().toString().trim().toUpperCase();
        String vin = vinInput.getText().toString().trim().toUpperCase();
        // The checks run in this order, and the first one that fails shows its message and sends
        // nothing.
        if (province == null || city == null) {
            Notify.show("请选择车辆登记的省份和城市");
            return;
        }
        if (vehicleType == null) {
            Notify.show("请选择车辆类型");
            return;
        }
        // Only the length is checked here: "粤B1234" has 6 characters and is refused, while
        // "粤B12345" has 7 and passes. There is no upper limit and no pattern check.
        if (plate.length() < 7) {
            Notify.show("请输入正确的车牌号码");
            return;
        }
        if (TextUtils.isEmpty(engine) || TextUtils.isEmpty(vin)) {
            Notify.show("请输入发动机号和车架号");
            return;
        }
        RequestParams params = new RequestParams();
        params.setUrl("https://shop.example/api/facilitate/recharge/trafficFines/queryViolationInfo");
        params.addParam("provinceId", province.id);
        params.addParam("cityId", city.id);
        params.addParam("carType", vehicleType.id);
        params.addParam("carNumber", plate);
        params.addParam("engineNumber", engine);
        params.addParam("classNumber", vin);
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("查询失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // The old rows are dropped on every successful answer, so results of two queries
                // never mix. When the request fails, onFail leaves the previous list and summary
                // as they were.
                violations.clear();
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            JSONArray array = result.getDataList();
                            for (int i = 0; array != null && i < array.length(); i++) {
                                // Entries of the array that are not JSON objects are skipped, so
                                // the counts in the summary cover object rows only.
                                if (array.optJSONObject(i) != null) {
                                    violations.add(array.optJSONObject(i));
                                }
                            }
                        } else {
                            // On a refused query the list is emptied and the summary blanked. The
                            // return skips showSummary, so no "no violations" text appears for a
                            // failed lookup.
                            Notify.show(result.getMessage());
                            summaryText.setText("");
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showSummary();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Sums the points and fines of all rows. For example, rows with fen 3 and 6 and money 200 and
     * 50 give "共2条违章，扣9分，罚款￥" followed by 250 as decimalFormat renders it.
     */
    private void showSummary() {
        if (violations.isEmpty()) {
            summaryText.setText("恭喜，暂无违章记录");
            return;
        }
        int points = 0;
        double fines = 0;
        for (JSONObject violation : violations) {
            // optInt gives 0 when "fen" is missing or not a number, and optDouble falls back to
            // the given 0, so a bad row adds nothing to the totals.
            points += violation.optInt("fen");
            fines += violation.optDouble("money", 0);
        }
        summaryText.setText("共" + violations.size() + "条违章，扣" + points + "分，罚款￥" + decimalFormat.format(fines));
    }

    /**
     * One row of a pick list. id is what the requests send, name is what the dialog and the text
     * views show.
     */
    private static class Option {
        final String id;
        final String name;

        Option(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Reads the outer violations list directly, so it only shows changes after
     * notifyDataSetChanged.
     */
    class ViolationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return violations.size();
        }

        @Override
        public Object getItem(int position) {
            return violations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id because the rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as it is. Every text view is set again below, so no
            // text from an earlier row can remain.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_traffic_violation, null);
            }
            JSONObject violation = violations.get(position);
            ((TextView) convertView.findViewById(R.id.item_traffic_violation_act)).setText(violation.optString("act"));
            ((TextView) convertView.findViewById(R.id.item_traffic_violation_place))
                    .setText(violation.optString("date") + "  " + violation.optString("area"));
            ((TextView) convertView.findViewById(R.id.item_traffic_violation_penalty))
                    .setText("扣" + violation.optInt("fen") + "分  罚款￥" + decimalFormat.format(violation.optDouble("money", 0)));
            return convertView;
        }
    }
}
