/*
 * Loads the current store's activities from a server, shows each as a card with a cover image, a
 * title and a type label, and opens a type-specific screen when a logged-in user taps a card.
 * onCreate inflates the layout and builds the empty list and adapter, then findViews attaches the
 * adapter and the pull-to-refresh listener. onViewCreated and every swipe call refreshData, which
 * empties the list and starts requestActivities, whose callback appends the parsed entries. The
 * adapter and its holders read activityList directly, so that list is the state shared between the
 * network callback and rendering.
 */
package obvara.consumer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.RecycleViewDivider;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.activity.dialog.GoldenEggFragment;
import obvara.consumer.activity.shake.model.ModelActivity;
import obvara.consumer.activity.shake.ui.ShakeActivity;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class ActivityListFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshView;

    /**
     * Filled only by the request callback and cleared at the start of every refresh; adapter
     * positions index straight into it.
     */
    private List<ModelActivity> activityList;

    private ActivityAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // initFields must run first because findViews hands the adapter to the recycler view,
        // which would otherwise receive null.
        initFields();
        findViews();
    }

    private void initFields() {
        activityList = new ArrayList<>();
        adapter = new ActivityAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshData();
    }

    @Override
    protected void findViews() {
        refreshView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        // The divider is 8dp thick and uses an alpha of zero, so it adds empty spacing between
        // cards without drawing a visible line.
        refreshView.getRecyclerView().addItemDecoration(
                new RecycleViewDivider(getActivity(), 0, DensityUtils.dpToPx(8.0F), Color.parseColor("#00ffffff")));
        // The whole list arrives in one response, so paging by scrolling to the end is switched
        // off.
        refreshView.setCanLoadMore(false);
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void refreshData() {
        // The list is cleared and the adapter notified before the request, so the recycler never
        // binds old positions against the emptied list.
        activityList.clear();
        adapter.notifyDataSetChanged();
        resetLoading();
        requestActivities();
    }

    private void requestActivities() {
        RequestParams params = new RequestParams();
        params.addParam("agencyId", Store.getStore().getStoreId());
        params.setUrl("http://api.example/hapi/member/activityManage/memberActivity/findAllActivity");
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Shows the swipe spinner even when the load was triggered by onViewCreated rather
                // than a pull.
                refreshView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        // optString returns an empty string rather than null for a missing key, so
                        // this comparison cannot throw; only a state of SUCCESS, in any letter
                        // case, is parsed.
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("dataList");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Entries are appended to the list cleared in refreshData, so
                                    // a refresh replaces the previous results instead of
                                    // duplicating them.
                                    activityList.add(new ModelActivity(jsonArray.optJSONObject(i)));
                                }
                                // An empty dataList shows the placeholder icon and text; otherwise
                                // the adapter is notified once after every entry has been added.
                                if (activityList.isEmpty()) {
                                    loadingEmpty(R.mipmap.v227_icon_activity_none, "暂无活动");
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Ends both the loading overlay and the swipe spinner that onStart turned on.
                hideLoading();
                refreshView.complete();
            }
        });
    }

    class ActivityAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder only ever builds ActivityViewHolder, so this
            // adapter has one view type.
            bindItemHolder((ActivityViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ActivityViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout_ attributes on the item's root view are not
            // applied.
            return new ActivityViewHolder(layoutInflater.inflate(R.layout.v227_fragment_activity_list_item, null));
        }

        public void bindItemHolder(ActivityViewHolder holder, int position) {
            // The position comes from getItemCount, which reads the same list, so changes to the
            // list must be followed by a notify call.
            holder.bind(activityList.get(position));
        }

        @Override
        public int getItemCount() {
            return activityList.size();
        }

        class ActivityViewHolder extends RecyclerView.ViewHolder {

            private TextView typeText;

            private ImageView coverImage;

            private TextView titleText;

            public ActivityViewHolder(View itemView) {
                super(itemView);
                typeText = (TextView) itemView.findViewById(R.id.activity_type);
                coverImage = (ImageView) itemView.findViewById(R.id.activity_image);
                titleText = (TextView) itemView.findViewById(R.id.activity_title);
                // Cover image spans the screen width at a 3:1 ratio
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenWidth() / 3);
                // Worked example: on a 1080 px wide screen the cover is 1080 by 360 px, with a
                // 10dp gap above it.
                layoutParams.setMargins(0, DensityUtils.dpToPx(10.0F), 0, 0);
                coverImage.setLayoutParams(layoutParams);
            }

            public void bind(final ModelActivity activity) {
                ImageLoader.loadImage(getActivity(), activity.getTitleImg(), coverImage);
                titleText.setText(activity.getActivityName());
                // Only types 1 and 2 set a label text.
                switch (activity.getType()) {
                    case 1:
                        typeText.setText("摇一摇");
                        break;
                    case 2:
                        typeText.setText("砸金蛋");
                        break;
                }
                // The listener is set again on each bind so that it captures the activity now
                // shown by this recycled holder.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both target screens require a logged-in user; otherwise a notice is
                        // shown and the login screen opens instead.
                        if (User.getUser().isLogin()) {
                            Bundle bundle = new Bundle();
                            // Both target screens receive the activity id under the same
                            // activityId key.
                            bundle.putString("activityId", activity.getId());
                            switch (activity.getType()) {
                                case 1:
                                    // The shake screen is titled with the activity's own name,
                                    // while the type 2 screen gets a fixed title.
                                    jumpFull(ShakeActivity.class.getName(), activity.getActivityName(), bundle);
                                    break;
                                case 2:
                                    jumpFull(GoldenEggFragment.class.getName(), "砸金蛋", bundle);
                                    break;
                            }
                        } else {
                            Notify.show("请先登录");
                            jump(LoginFragment.class.getName(), "会员登录");
                        }
                    }
                });
            }
        }
    }
}
