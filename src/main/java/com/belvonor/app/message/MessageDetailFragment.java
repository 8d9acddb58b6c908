/*
 * Loads and shows one notice. The id is taken from the fragment arguments before the request is
 * built, the request also carries the current user's account, and a successful reply is parsed
 * through ResponseResult into a Notice whose title, time and content fill three text views.
 */
package com.belvonor.app.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.belvonor.app.notice.Notice;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;

/**
 * One system notice, by the "id" argument (/hapi/message/managerment/details); the server counts it
 * as read from then on.
 */
public class MessageDetailFragment extends LoadingFragment {

    /**
     * Defaults to empty, so a fragment opened without arguments still sends an id parameter rather
     * than null.
     */
    private String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read before loadDetail() is called, because the request takes the id when it is
            // built.
            id = getArguments().getString("id", "");
        }
        setContentView(R.layout.message_detail_fragment);
        loadDetail();
    }

    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/message/managerment/details");
        params.addParam("id", id);
        params.addParam("userAccount", User.getUser().getUseraccount());
        params.addParam("cilentType", "android");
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
                    // A server-side failure shows the reply's message in the empty state instead
                    // of the detail views.
                    if (!result.isSuccess()) {
                        loadingEmpty(result.getMessage());
                        return;
                    }
                    Notice notice = new Notice(result.getObject());
                    ((TextView) contentView.findViewById(R.id.message_detail_title)).setText(notice.getTitle());
                    ((TextView) contentView.findViewById(R.id.message_detail_time)).setText(MessageTypeFragment.formatTime(notice.getStartTime()));
                    ((TextView) contentView.findViewById(R.id.message_detail_content)).setText(notice.getContent());
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the views keep whatever they showed
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
