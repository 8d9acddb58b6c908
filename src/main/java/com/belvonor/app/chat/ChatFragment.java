/*
 * Shows the user's chat conversations in a pull-to-refresh list, most recent activity first, and
 * fills each row with customer profile data fetched over HTTP. Swipe, resume, unhide, conversation
 * updates and deletion all go through refresh(), which posts REFRESH_MESSAGE to the handler only
 * when none is already queued, so a burst of triggers becomes one reload. The handler clears both
 * lists, loadConversations reads, filters and sorts the SDK conversations, and fetchCustomerInfo
 * builds one ConversationItem per conversation and then requests profiles for every id in a single
 * comma-joined call, matching them back by account. The adapter reads items directly, so items
 * must be rebuilt before each notifyDataSetChanged. A connection listener is added in onCreate and
 * removed in onDestroy; it sets the conflict flag, which is saved in state and stops refreshes on
 * unhide.
 */
package com.belvonor.app.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.belvonor.app.chat.adapter.ConversationAdapter;
import com.belvonor.app.chat.adapter.DividerDecoration;
import com.belvonor.app.chat.model.ConversationItem;
import com.belvonor.app.chat.model.CustomerInfo;
import com.belvonor.app.chat.storage.ConversationStore;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class ChatFragment extends LoadingFragment {

    /**
     * The what-code the handler reloads on; refresh() also checks for a pending message with this
     * code so it never queues a second one.
     */
    private static final int REFRESH_MESSAGE = 2;

    private RefreshableRecyclerView refreshableRecyclerView;

    private ConversationAdapter adapter;

    /**
     * hidden mirrors onHiddenChanged so onResume skips reloading while hidden; conflict is set by
     * connectionListener for certain disconnect codes, then blocks refresh on unhide and is
     * written into saved state.
     */
    protected boolean hidden;
    protected boolean conflict;
    /**
     * conversations holds the sorted SDK conversations; items holds the rows the adapter shows, in
     * the same order, each pairing a conversation with its customer info once the response
     * arrives.
     */
    protected List<EMConversation> conversations = new ArrayList<EMConversation>();
    protected List<ConversationItem> items = new ArrayList<>();
    /**
     * Index into items chosen when the delete dialog opens and read by deleteConversation after
     * the user confirms.
     */
    public int deletePosition = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A state saved while the conflict flag was set makes this return right after the base
        // setup runs.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        super.onActivityCreated(savedInstanceState);
    }

    private void createAdapter() {
        // Every override reads the items field, so the adapter shows whatever items holds at the
        // next notify.
        adapter = new ConversationAdapter(getActivity()) {

            @Override
            public ConversationItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public void onItemClick(int position) {
                // The conversation id serves as the peer user name; a toast is shown instead when
                // it matches the signed-in user.
                String username = items.get(position).getConversation().conversationId();
                // 进入聊天页面
                if (username.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {
                    // start chat acitivity
                    CustomerInfo info = items.get(position).getCustomerInfo();
                    // Nickname and avatar come from the fetched CustomerInfo; if it has not
                    // arrived yet, the id is used as the title with no avatar.
                    ChatHelper.startChat(getActivity(),
                            username,
                            info != null ? info.getNickname() : username,
                            info != null ? info.getAvatar() : null);
                }
            }

            @Override
            public void showDeleteDialog(int position){
                // The dialog confirms later, so the position is kept in a field for
                // deleteConversation to read.
                deletePosition = position;
                // onCancel is empty, so cancelling leaves both the list and deletePosition as they
                // are.
                DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("\u786e\u5b9a\u5220\u9664\u804a\u5929\u5bf9\u8bdd\u6846?", "\u53d6\u6d88", "\u786e\u5b9a");
                dialog.setListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteConversation();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getFragmentManager(), null);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the adapter must exist before initViews attaches it, the content view
        // must be set before initViews looks up views, and registerConnectionListener queues the
        // first load.
        createAdapter();
        setContentView(com.belvonor.yitian.gogo.R.layout.v30_fragment_list);
        initViews();
        registerConnectionListener();
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshableRecyclerView = (RefreshableRecyclerView) findViewById(com.belvonor.yitian.gogo.R.id.refreshable_recyclerview);
        refreshableRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Divider drawn between rows with a zero dp inset.
        refreshableRecyclerView.getRecyclerView().addItemDecoration(new DividerDecoration(getActivity(), 1, com.belvonor.yitian.gogo.R.drawable.divider_shape, DensityUtils.dpToPx(0.0F), false));
        refreshableRecyclerView.getRecyclerView().setAdapter(adapter);
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * 注册连接监听
     */
    private void registerConnectionListener() {
        // Queues the initial load before the listener is attached.
        refresh();
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    public void refresh() {
        // Two triggers before the handler runs, such as onResume followed by onHiddenChanged,
        // produce only one reload.
        if (!handler.hasMessages(REFRESH_MESSAGE)) {
            handler.sendEmptyMessage(REFRESH_MESSAGE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden && !conflict) {
            refresh();
        }
    }

    protected List<EMConversation> loadConversations() {
        // get all conversations
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();

        // keep only conversations that have messages, keyed by last message time
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations with no loaded messages are skipped because getLastMessage
                // supplies the sort key.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        try {
            // A sort failure is logged and the list stays in map iteration order.
            sortConversations(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }

        // When nothing is left, the empty state is shown and the adapter redraws with the items
        // the handler has already cleared.
        if (list != null && list.size() > 0) {
            fetchCustomerInfo(list);
        } else {
            loadingEmpty();
            adapter.notifyDataSetChanged();
        }

        return list;
    }

    /**
     * sort conversations according time stamp of last message
     *
     * @param conversationList
     */
    private void sortConversations(List<Pair<Long, EMConversation>> conversationList) {
        // Descending by time: for times 100 and 200, compare(100, 200) returns 1, so 200 sorts
        // first; equal times return 0 and keep their relative order because the sort is stable.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {

                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Turns SDK conversation updates into the same single queued reload.
     */
    protected EMConversationListener conversationListener = new EMConversationListener() {

        @Override
        public void onCoversationUpdate() {
            refresh();
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * reloads run one after another on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_MESSAGE:
                    // Both lists are cleared first because fetchCustomerInfo appends to items;
                    // without this, each refresh would repeat every row.
                    conversations.clear();
                    items.clear();
                    conversations.addAll(loadConversations());
                    break;
                default:
                    break;
            }
        }
    };

    protected EMConnectionListener connectionListener = new EMConnectionListener() {

        @Override
        public void onDisconnected(final int error) {
            // The listed codes only set conflict; any other code posts what-code 0 and onConnected
            // posts 1, and handleMessage acts only on REFRESH_MESSAGE.
            if (error == 207 || error == 206 || error == 305 || error == 216 || error == 217) {
                conflict = true;
            } else {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onConnected() {
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key is read back in onActivityCreated.
        if (conflict) {
            outState.putBoolean("isConflict", true);
        }
    }

    private void fetchCustomerInfo(List<EMConversation> list) {
        if (list.size() == 0) {
            loadingEmpty();
        } else {
            // Ids are joined without a trailing comma: for ids a, b and c the parameter becomes
            // "a,b,c".
            String conversationIds = "";
            for (int i = 0; i < list.size(); i++) {
                ConversationItem item = new ConversationItem();
                item.setConversation(list.get(i));
                items.add(item);
                if (i == list.size() - 1) {
                    conversationIds += list.get(i).conversationId();
                } else {
                    conversationIds += list.get(i).conversationId() + ",";
                }
            }
            // Rows are drawn once with ids only, so the list appears before the network call
            // returns.
            adapter.notifyDataSetChanged();
            RequestParams params = new RequestParams();
            params.setUrl("http://service.example/api/auth/userManage/user/findCustomerInfo");
            params.addParam("hxAccount", conversationIds);
            HttpClient.request(getActivity(), params, new RequestCallback() {

                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    // An empty body is ignored and the rows stay as they are.
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                            if (result.isSuccess()) {
                                JSONArray jsonArray = result.getDataArray();
                                List<CustomerInfo> infoList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    infoList.add(new CustomerInfo(jsonArray.getJSONObject(i)));
                                }
                                // Each item takes the info whose hxAccount equals its conversation
                                // id; if several entries match, the last one wins, and items with
                                // no match keep null info and use the fallback in onItemClick.
                                for (int i = 0; i < items.size(); i++) {
                                    for (CustomerInfo info : infoList) {
                                        ConversationItem conversationItem = items.get(i);
                                        if (conversationItem.getConversation().conversationId().equals(info.getHxAccount())) {
                                            conversationItem.setCustomerInfo(info);
                                        }
                                    }
                                }
                                // The list is redrawn with customer info only for a successful,
                                // parseable response.
                                // Parse errors are just logged.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    // On failure a notice is shown and the rows keep their id-only display.
                    Notify.show("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                }

                @Override
                protected void onFinish() {
                    // Runs after either outcome; it hides the loading view and ends the swipe
                    // spinner only when the reload came from a pull gesture.
                    hideLoading();
                    if (refreshableRecyclerView.getSwipeRefreshLayout().isRefreshing()) {
                        refreshableRecyclerView.complete();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only while the fragment is visible.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addConnectionListener call in registerConnectionListener.
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    private void deleteConversation() {
        // 删除此会话
        EMConversation conversation = items.get(deletePosition).getConversation();
        if (conversation == null) {
            return;
        }

        // Group conversations are also removed from the at-me group tracking.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            EaseAtMessageHelper.get().removeAtMeGroup(conversation.conversationId());
        }
        try {
            // The conversation is deleted in the SDK and then in the local ConversationStore; any
            // exception is logged, and refresh still runs, so the list is reloaded from the SDK
            // either way.
            EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
            ConversationStore store = new ConversationStore(getActivity());
            store.remove(conversation.conversationId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        refresh();
    }
}
