/*
 * Loads the whole category list in one request when the fragment is created and shows each name in
 * a grid. Tapping a cell opens SuningProductListFragment, passing the category name and a bundle
 * with its id under "classId". The response handler appends to productClasses, and the adapter and
 * click listener both read that list by position. init must run before findViews, because
 * initViews attaches the adapter that init creates.
 */
package obvara.consumer.suning.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belvonor.app.suning.SuningProductListFragment;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.suning.model.ModelProductClass;
import obvara.consumer.view.Notify;

/**
 * 苏宁分类
 */
public class SuningClassFragment extends BaseNotifyFragment {

    List<ModelProductClass> productClasses;
    ClassAdapter adapter;

    GridView gridview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_suning_class);
        init();
        findViews();
        // The request is made once per fragment instance in onCreate, with no paging or refresh,
        // so the list is filled only once.
        getAllClass();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SuningClassFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SuningClassFragment.class.getName());
    }

    protected void init() {
        productClasses = new ArrayList<ModelProductClass>();
        adapter = new ClassAdapter();
    }

    @Override
    protected void findViews() {
        super.findViews();
        gridview = (GridView) contentView.findViewById(R.id.home_suning_class_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        gridview.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes productClasses directly, the same list the adapter draws from,
                // so the tapped cell and the category passed on always match.
                bundle.putString("classId", productClasses.get(position).getId());
                jump(SuningProductListFragment.class.getName(), productClasses.get(position).getName(), bundle);
            }
        });

    }

    private void getAllClass() {
        Request request = new Request();
        request.setUrl("http://api.mall.example/api/order/cloudMallOrder/CloudMallOrderSerachApi/findBySNClass");
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonobject = new JSONObject(requestMessage.getResult());
                        // The state check ignores case; any other state shows the server's
                        // "message" text as a notification and leaves the grid empty.
                        if (jsonobject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray array = jsonobject.optJSONArray("dataList");
                            // If "dataList" is missing or not an array, nothing is added and no
                            // empty state is shown.
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.optJSONObject(i);
                                    productClasses.add(new ModelProductClass(jsonObject));
                                }
                                // An empty array shows the empty state; otherwise the grid is
                                // redrawn with the appended categories.
                                if (productClasses.isEmpty()) {
                                    loadingEmpty();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                           Notify.show(jsonobject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // On a failed request the empty state shows a fixed message saying the category
                // data could not be loaded.
                loadingEmpty("获取分类数据失败");
            }
        });
    }

    class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return productClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, because the categories have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; its holder is stored as
            // the tag, so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.suning_class, null);
                holder.className = (TextView) convertView.findViewById(R.id.suning_class_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ModelProductClass modelProductClass = productClasses.get(position);
            holder.className.setText(modelProductClass.getName());
            return convertView;
        }

        class ViewHolder {
            TextView className;
        }
    }

}
