/*
 * Shows the member's notices in a list. onResume fetches the first page each time the screen
 * becomes visible, and the callback parses every element of the reply's data list into a Notice,
 * replacing the contents of the shared notices list, which NoticeAdapter draws from. A row tap
 * passes that notice's id to MessageDetailFragment. formatTime is package-visible so the detail
 * screen formats its time the same way.
 */
package com.belvonor.app.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.notice.Notice;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;

/**
 * 系统通知: the logged-in member's notices (/hapi/message/managerment/list), newest first as the
 * server sends them, unread ones marked; a tap opens MessageDetailFragment, which reads it.
 */
public class MessageTypeFragment extends LoadingFragment {

    /**
     * Shared by the callback, the adapter and the click handler; it is only changed in place with
     * clear and add, so the adapter keeps pointing at the same list.
     */
    private List<Notice> notices = new ArrayList<>();
    private NoticeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_fragment);
        findViews();
    }

    @Override
    protected void findViews() {
        ListView listView = (ListView) contentView.findViewById(R.id.message_list);
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row position indexes notices directly, which holds as long as the list has
                // no header views.
                bundle.putString("id", notices.get(position).getId());
                jump(MessageDetailFragment.class.getName(), "系统通知", bundle);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloaded on every return, so a notice read in the detail loses its mark
        loadMessages();
    }

    private void loadMessages() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/message/managerment/list");
        params.addParam("userAccount", User.getUser().getUseraccount());
        params.addParam("cilentType", "android");
        // Always page 1, so only the first page of notices is shown, with pagesize setting how
        // many it holds.
        params.addParam("pagenum", "1");
        params.addParam("pagesize", String.valueOf(pagesize));
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (TextUtils.isEmpty(requestMessage.getResult())) {
                    return;
                }
                try {
                    ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                    if (!result.isSuccess()) {
                        loadingEmpty(result.getMessage());
                        return;
                    }
                    // Cleared only after a successful reply, so a failed reload leaves the
                    // previous notices in place.
                    notices.clear();
                    JSONArray array = result.getDataList();
                    // The null check lets a reply without a data list count as empty rather than
                    // throw.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        notices.add(new Notice(array.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    // An empty result still calls notifyDataSetChanged first, so the old rows
                    // disappear before the empty message shows.
                    if (notices.isEmpty()) {
                        loadingEmpty("暂无消息");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    static String formatTime(long time) {
        // Zero or negative times give an empty string instead of a date at the epoch; the pattern
        // stops at minutes, and the device's default time zone sets the wall time.
        return time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)) : "";
    }

    class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the row id, so ids shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no row is being recycled; the views below are overwritten on
            // every call.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.message_list_item, parent, false);
            }
            Notice notice = notices.get(position);
            ((TextView) convertView.findViewById(R.id.message_item_title)).setText(notice.getTitle());
            ((TextView) convertView.findViewById(R.id.message_item_time)).setText(formatTime(notice.getStartTime()));
            // Unread rows show the mark; the visibility is set both ways because a recycled row
            // may still carry the previous notice's state.
            convertView.findViewById(R.id.message_item_new).setVisibility(notice.isReaded() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
