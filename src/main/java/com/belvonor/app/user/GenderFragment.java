/*
 * Shows the two sex options as a single-choice list and, when the user taps the option that is not
 * marked, posts a full profile update with only the sex value changed. The list items come from a
 * fixed local list. Each row is marked by comparing its item with User.getUser().getSex(). A
 * successful update sets RESULT_CODE_UPDATED on the host activity and finishes it, which
 * UserInfoFragment answers by fetching the profile again.
 */
package com.belvonor.app.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.SelectionAdapter;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class GenderFragment extends LoadingFragment {

    private RecyclerView genderList;

    private SelectionAdapter<String> adapter;
    /**
     * Holds the labels in adapter order, so a click position from the adapter indexes straight
     * into this list in registerViews.
     */
    private List<String> genders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before findViews(), because initViews() attaches it to the
        // RecyclerView; the other order would attach a null adapter.
        setupAdapter();
        setContentView(R.layout.v301_fragment_recycler_view);
        findViews();
    }

    private void setupAdapter() {
        genders = new ArrayList<>();
        genders.add("男");
        genders.add("女");
        adapter = new SelectionAdapter<>(getActivity(), genders);
        adapter.setInfoProvider(new ItemInfoProvider<String>() {

            @Override
            public String getName(String item) {
                return getFormattedName(item);
            }

            @Override
            public boolean isSelected(String item) {
                return matchesSex(item);
            }

            public String getFormattedName(String item) {
                return item;
            }

            public boolean matchesSex(String item) {
                // A row is marked only when its item equals the current user's sex exactly, so a
                // stored value other than the two labels leaves both rows unmarked.
                return User.getUser().getSex().equals(item);
            }
        });
    }

    @Override
    protected void findViews() {
        genderList = (RecyclerView) findViewById(R.id.recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        genderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        genderList.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Tapping the row that is already marked sends nothing; only a change of value
                // starts a request.
                if (!adapter.isItemSelected(position)) {
                    updateSex(genders.get(position));
                }
            }
        });
    }

    private void updateSex(final String newSex) {
        // Every other profile field is resent from the current User next to the new sex, so the
        // rest of the profile goes back unchanged.
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/member/memberManage/member/updateMember");
        params.addParam("useraccount", User.getUser().getUseraccount());
        params.addParam("uImg", User.getUser().getuImg());
        params.addParam("idcard", User.getUser().getIdcard());
        params.addParam("address", User.getUser().getAddress());
        params.addParam("sex", newSex);
        params.addParam("age", User.getUser().getAge());
        params.addParam("idcard", User.getUser().getIdcard());
        params.addParam("realname", User.getUser().getRealname());
        params.addParam("email", User.getUser().getEmail());
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("修改失败");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                // An empty body counts as a failure, the same as a failed request in onFail.
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        // optString yields an empty string when state is absent, so a missing
                        // state takes the else branch and shows the server message, which is also
                        // empty if message is absent.
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            Notify.show("修改成功");
                            // UserInfoFragment.onActivityResult reloads only for
                            // RESULT_CODE_UPDATED with REQUEST_CODE_EDIT, so this result has to be
                            // set before finish().
                            getActivity().setResult(UserInfoFragment.RESULT_CODE_UPDATED);
                            getActivity().finish();
                        } else {
                            Notify.show(jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("修改失败");
                    }
                }else{
                    Notify.show("修改失败");
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

}
