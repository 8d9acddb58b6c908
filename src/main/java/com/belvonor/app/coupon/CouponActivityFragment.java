/*
 * Shows the details of one coupon passed in as JSON under the "coupon" argument, and lists the
 * activities through which the coupon can be obtained. onCreate parses the argument, sizes the
 * header and creates the empty activity list and adapter. It then binds the widgets and fills them
 * from the coupon, so that parsing must come first. Once the view exists, loadActivities asks the
 * server for activities matching the coupon id and appends them to the activities list that
 * ActivityAdapter reads. Each row works out from server-synced time whether its activity is
 * pending, running or over, and only running rows offer an entry arrow that opens the matching
 * activity screen after a login check.
 */
package com.belvonor.app.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.activity.shake.model.ModelActivity;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.util.DateUtils;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class CouponActivityFragment extends LoadingFragment {

    /**
     * Header views are filled once by initViews; diyongValueView and zhekouValueView are made
     * visible only for coupon type 1 and type 2 respectively.
     */
    private LinearLayout topLayout;
    public TextView diyongValueView;
    private TextView zhekouValueView;
    private TextView valueView;
    private TextView valueTypeView;
    private TextView conditionView;
    private TextView useTypeView;
    private TextView rangeView;
    private TextView dateView;

    private ListView activityList;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Starts as a default ModelCoupon, so the header can still be filled when the argument is
     * missing or its JSON fails to parse.
     */
    private ModelCoupon coupon = new ModelCoupon();
    /**
     * Created in initData before any request can run, filled only by loadActivities, and read
     * directly by ActivityAdapter.
     */
    private List<ModelActivity> activities;
    private ActivityAdapter adapter;
    /**
     * Header width in pixels and the height derived from it; both are zero until initLayoutParams
     * runs.
     */
    private float contentWidth = 0f;
    private float contentHeight = 0f;

    /**
     * Formats the coupon end time with dots between year, month and day; getEndTime is treated as
     * epoch milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViews can look up any widget.
        setContentView(R.layout.v300_fragment_coupon_activity);
        // initData runs before findViews because initViews reads coupon, layoutParams and adapter,
        // all of which initData sets.
        initData();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only once the view exists, since onSuccess looks up the empty-state
        // view.
        loadActivities();
    }

    /**
     * A missing argument leaves the default coupon in place, and so does malformed JSON, which is
     * only logged. The list, adapter and layout params are created either way.
     */
    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("coupon")) {
                try {
                    coupon = new ModelCoupon(new JSONObject(arguments.getString("coupon")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        initLayoutParams();
        activities = new ArrayList<>();
        adapter = new ActivityAdapter();
    }

    private void initLayoutParams() {
        // Example: on a 1080px-wide screen where dpToPx(24) returns 72, contentWidth is 1008 and
        // contentHeight is about 344.6, which is truncated to 344 for the layout params.
        contentWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(24.0F);
        contentHeight = contentWidth * 0.34188035f;
        layoutParams = new LinearLayout.LayoutParams((int) contentWidth, (int) contentHeight);
    }

    @Override
    protected void findViews() {
        topLayout = (LinearLayout) findViewById(R.id.coupon_top_layout);
        diyongValueView = (TextView) findViewById(R.id.coupon_value_diyong);
        zhekouValueView = (TextView) findViewById(R.id.coupon_value_zhekou);
        valueView = (TextView) findViewById(R.id.coupon_value);
        valueTypeView = (TextView) findViewById(R.id.coupon_value_type);
        conditionView = (TextView) findViewById(R.id.coupon_condition);
        useTypeView = (TextView) findViewById(R.id.coupon_use_type);
        rangeView = (TextView) findViewById(R.id.coupon_range);
        dateView = (TextView) findViewById(R.id.coupon_date);
        activityList = (ListView) findViewById(R.id.coupon_activity_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Applies the width-derived size from initLayoutParams to the header.
        topLayout.setLayoutParams(layoutParams);
        // Coupon type 1 shows the diyong value view with its label and type 2 shows the zhekou
        // one. Any other type leaves both value views and the type label as the layout has them.
        if (coupon.getCouponType() == 1) {
            diyongValueView.setVisibility(View.VISIBLE);
            valueTypeView.setText("抵用券");
        } else if (coupon.getCouponType() == 2) {
            zhekouValueView.setVisibility(View.VISIBLE);
            valueTypeView.setText("折扣券");
        }
        valueView.setText(CouponHelper.getValueText(coupon));
        conditionView.setText(CouponHelper.getThresholdText(coupon));
        useTypeView.setText(CouponHelper.getOverlapText(coupon));
        rangeView.setText(CouponHelper.getScopeText(coupon));
        dateView.setText("有效期至：" + dateFormat.format(new Date(coupon.getEndTime())));
        // The adapter is attached while activities is still empty; rows appear only after
        // loadActivities notifies it.
        activityList.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {

    }

    /**
     * Requests the activities tied to this coupon's id. The start, failure and finish callbacks do
     * nothing, so a failed request leaves the list and the empty-state view as they were.
     */
    private void loadActivities() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall-api.example/hapi/member/activityManage/memberActivity/findActivitysByCouponId");
        params.addParam("couponId", coupon.getId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body is ignored, and invalid JSON is only logged.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            // Each entry of the data list becomes a ModelActivity appended to
                            // activities, after whatever the list already holds.
                            for (int i = 0; i < result.getDataList().length(); i++) {
                                activities.add(new ModelActivity(result.getDataList().optJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            // The empty-state view is updated only after a successful response,
                            // and is shown only when no activity was loaded.
                            if(activities.isEmpty()){
                                findViewById(R.id.coupon_activity_empty).setVisibility(View.VISIBLE);
                            }else {
                                findViewById(R.id.coupon_activity_empty).setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {

            }
        });
    }

    /**
     * Reads activities directly, so every change to that list has to be followed by
     * notifyDataSetChanged.
     */
    public class ActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public Object getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ActivityViewHolder viewHolder;
            if (convertView == null) {
                // A row is inflated only when there is no view to reuse; its holder is kept in the
                // view's tag for later binds.
                convertView = layoutInflater.inflate(R.layout.v300_item_coupon_activity, null);
                viewHolder = new ActivityViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ActivityViewHolder) convertView.getTag();
            }
            final ModelActivity activity = activities.get(position);
            // State is recomputed from server time on every bind, so a row changes state only when
            // it is rebound.
            final int state = getActivityState(activity);
            String content = buildDescription(activity, state);
            // Numbering is one-based; position 0 shows "1.".
            viewHolder.indexView.setText(position + 1 + ".");
            // The description contains a font tag, so it is rendered through Html.fromHtml rather
            // than set as plain text.
            viewHolder.contentView.setText(Html.fromHtml(content));
            // Only state 2, a running activity, shows the entry arrow; states 1 and 3 hide it.
            switch (state) {
                case 2:
                    viewHolder.enterView.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.enterView.setVisibility(View.GONE);
                    break;
            }
            // The listener is replaced on every bind, so a reused row acts on its current
            // position.
            viewHolder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to login. Otherwise the activity id goes into the
                    // bundle: type 1 opens ShakeActivity titled with the activity name, type 2
                    // opens GoldenEggFragment, and any other type does nothing.
                    if (!User.getUser().isLogin()) {
                        Notify.show("请先登录");
                        jump(LoginFragment.class.getName(), "会员登录");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", activities.get(position).getId());
                        switch (activities.get(position).getType()) {
                            case 1:
                                jumpFull(obvara.consumer.activity.shake.ui.ShakeActivity.class.getName(), activities.get(position).getActivityName(), bundle);
                                break;
                            case 2:
                                jumpFull(obvara.consumer.activity.dialog.GoldenEggFragment.class.getName(), "砸金蛋", bundle);
                                break;
                        }
                    }
                }
            });
            return convertView;
        }

        private String buildDescription(ModelActivity activity, int state) {
            // The activity name is wrapped in an orange font tag. State 1 appends the start time,
            // state 3 appends a fixed ended note, and state 2 adds nothing.
            String content = "参与<font color=\"#ff5722\">“" + activity.getActivityName() + "”</font>";
            content = content + "获得此优惠券。";
            switch (state) {
                case 1:
                    content = content + "活动开启时间：" + activity.getActivityStartTime();
                    break;
                case 3:
                    content = content + "活动时间已过...";
                    break;
            }
            return content;
        }

        // 1 = not started yet, 2 = running, 3 = already ended
        private int getActivityState(ModelActivity activity) {
            // Both times are parsed from the yyyy-MM-dd HH:mm:ss text into seconds and scaled to
            // milliseconds, so they can be compared with getServerTime.
            long end = DateUtils.parseToSeconds(activity.getActivityEndTime(), "yyyy-MM-dd HH:mm:ss") * 1000L;
            long start = DateUtils.parseToSeconds(activity.getActivityStartTime(), "yyyy-MM-dd HH:mm:ss") * 1000L;
            // The end check runs first, and a server time equal to the start or the end still
            // counts as running. Example: with server time 5000, end 4000 gives 3; start 6000 with
            // end 9000 gives 1; start 3000 with end 9000 gives 2.
            if (TimeSync.getInstance().getServerTime() > end) {
                return 3;
            } else if (start > TimeSync.getInstance().getServerTime()) {
                return 1;
            } else {
                return 2;
            }
        }

        class ActivityViewHolder {
            private TextView indexView;
            private TextView contentView;
            private ImageView enterView;

            public ActivityViewHolder(View view) {
                indexView = (TextView) view.findViewById(R.id.activity_index);
                contentView = (TextView) view.findViewById(R.id.activity_content);
                enterView = (ImageView) view.findViewById(R.id.activity_enter);
            }
        }
    }
}
