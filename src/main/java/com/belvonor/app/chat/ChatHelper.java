/*
 * A chat screen built on BaseChatFragment that registers itself as its own fragment listener, so
 * the base class calls back here to stamp outgoing messages, choose custom rows and forward sent
 * text. checkRobotUser must run before any message is sent, because it sets the robot flag that
 * attachUserInfo later copies onto each message. Results from picker and menu activities come back
 * through onActivityResult and become video or file messages, deletions, clipboard copies or a new
 * conversation. A navigation-bar icon opens a confirm dialog whose confirm button posts a report
 * about the chat partner over HTTP, with loading state shown around the request.
 */
package com.belvonor.app.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.PathUtil;
import com.belvonor.app.chat.domain.RobotUser;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class ChatHelper extends BaseChatFragment implements BaseChatFragment.ChatFragmentListener{

    /**
     * The numeric values are what matter here: onActivityResult switches on the RESULT_ names, so
     * a request started with REQUEST_VIDEO or REQUEST_PICK_FILE matches case RESULT_VIDEO or
     * RESULT_FILE because the two share the values 11 and 12.
     */
    private static final int REQUEST_VIDEO = 11;
    private static final int REQUEST_PICK_FILE = 12;
    private static final int REQUEST_CAMERA = 13;
    private static final int REQUEST_MESSAGE_MENU = 14;
    private static final int RESULT_VIDEO = 11;
    private static final int RESULT_FILE = 12;
    private static final int RESULT_CAMERA = 13;
    private static final int RESULT_MESSAGE_MENU = 14;
    private static final int REQUEST_SELECT_USER = 15;

    /**
     * These are compared against resultCode for the message-menu request, so the menu activity
     * reports the chosen action as its result code; only COPY and DELETE are acted on.
     */
    private static final int ACTION_COPY = 1;
    private static final int ACTION_DELETE = 2;
    private static final int ACTION_REPORT = 3;
    private static final int ACTION_OTHER = 4;

    /**
     * Set once in checkRobotUser and read by attachUserInfo for every outgoing message; it stays
     * false for group chats.
     */
    private boolean isRobotChat;

    /**
     * The three values are bundled under fixed keys, but the container is launched only when
     * userId is non-empty and not the literal text "null", so a null id or the string "null" opens
     * nothing.
     */
    public static void startChat(Activity activity, String userId, String userName, String userHead) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("userName", userName);
        bundle.putString("userHead", userHead);
        if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
            ActivityLauncher.startContainerWithArguments(activity, ChatHelper.class.getName(), userName, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icon's click handler only opens the confirmation dialog; the report itself is sent
        // from the dialog's confirm callback.
        getContainerActivity().addNavigationBarIcon(R.mipmap.icon_more_control, "举报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
    }

    @Override
    protected void checkRobotUser() {
        // Registering the listener here, before the base check runs, routes the base fragment's
        // callbacks such as attachUserInfo and getChatRowProvider to this class.
        setListener(this);
        // Only single chats are checked; the flag stays false when the robot map is null or lacks
        // this user.
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            Map<String, RobotUser> robotUsers = ChatHelper2.getInstance().getRobotList();
            if (robotUsers != null && robotUsers.containsKey(toChatUsername)) {
                isRobotChat = true;
            }
        }

        super.checkRobotUser();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu result is handled before the RESULT_OK switch because the action codes 1 and 2
        // are not RESULT_OK.
        if (requestCode == RESULT_MESSAGE_MENU) {
            switch (resultCode) {
                case ACTION_COPY:
                    // Copy casts the body to a text body, so it relies on selectedMessage being a
                    // text message.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null,
                            ((EMTextMessageBody) selectedMessage.getBody()).getMessage()));
                    break;
                case ACTION_DELETE:
                    // Removal is from the local conversation by id, and the list refresh makes the
                    // row disappear.
                    conversation.removeMessage(selectedMessage.getMsgId());
                    messageList.refresh();
                    break;
                default:
                    break;
            }
        }
        // A result of RESULT_OK for request code 18 closes the hosting activity.
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
        // Runs independently of the branches above, so only results returned with RESULT_OK reach
        // these cases.
        if (resultCode == Activity.RESULT_OK) { 
            switch (requestCode) {
                case RESULT_VIDEO:
                    if (data != null) {
                        // Duration defaults to 0 when the extra is missing.
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        // The thumbnail file name ends with the current time in milliseconds, so
                        // each video send writes a new file in the SDK image directory.
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            // The thumbnail is written as JPEG at quality 100; the video message
                            // is sent only after writing succeeds, and any exception is printed
                            // with nothing sent.
                            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case RESULT_FILE:
                    if (data != null) {
                        // A file message is sent only when the picker returned a non-null URI.
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFile(uri);
                        }
                    }
                    break;
                case REQUEST_SELECT_USER:
                    if (data != null) {
                        // Opens a conversation with the username returned by the selection screen.
                        String username = data.getStringExtra("username");
                        openConversation(username, false);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void attachUserInfo(EMMessage message) {
        // The robot attribute is added only when true, so normal chats carry no such key.
        if(isRobotChat){
            message.setAttribute("em_robot_message", isRobotChat);
        }

        // Avatar is attached only when non-empty; nickname prefers the real name and otherwise
        // falls back to the account, even if that is empty.
        if(!TextUtils.isEmpty(User.getUser().getuImg())){
            message.setAttribute("head", User.getUser().getuImg());
        }

        if(!TextUtils.isEmpty(User.getUser().getRealname())){
            message.setAttribute("nickname", User.getUser().getRealname());
        }else{
            message.setAttribute("nickname", User.getUser().getUseraccount());
        }
    }

    @Override
    public EaseCustomChatRowProvider getChatRowProvider() {
        return new VoiceCallRowProvider();
    }

    @Override
    public void checkGroupExists() {
        if (chatType == EaseConstant.CHATTYPE_GROUP
                && EMClient.getInstance().groupManager().getGroup(toChatUsername) == null) {
        }
    }

    @Override
    public void onTextSent(String content) {

    }

    /**
     * Maps call-record text messages to row types: voice calls give 1 when sent and 2 when
     * received, video calls give 3 and 4, and everything else gives 0; the declared count is 10
     * though only 0 to 4 are returned.
     */
    private final class VoiceCallRowProvider implements EaseCustomChatRowProvider {

        @Override
        public int getCustomChatRowTypeCount() {
            return 10;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            if (message.getType() == EMMessage.Type.TXT) {
                // Voice is tested first, so a message flagged as both voice and video call gets a
                // voice type, for example 2 when received.
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
                } else if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Voice and video call messages share the same ChatRowVoiceCall row; any other message
            // gets null.
            if (message.getType() == EMMessage.Type.TXT && (message.getBooleanAttribute("is_voice_call", false)
                    || message.getBooleanAttribute("is_video_call", false))) {
                return new ChatRowVoiceCall(getActivity(), message, position, adapter);
            }
            return null;
        }

    }

    @Override
    public void sendText(String content) {
        sendTextMessage(content);
    }

    @Override
    public boolean canEditMessage(EMMessage message) {
        return false;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // Each body is cast to a command body and action() is called with its result discarded, so
        // every message passed here must carry a command body; base handling follows.
        for (EMMessage message : messages) {
            ((EMCmdMessageBody) message.getBody()).action();
        }
        super.onCmdMessageReceived(messages);
    }

    @Override
    public void onMessageSent(EMMessage message) {

    }

    /**
     * Below API 19 any openable content type can be picked; from 19 on the picker is limited to
     * external images. The result returns under code 12, which the RESULT_FILE case hands to
     * sendFile.
     */
    protected void pickFile() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    @Override
    public boolean onItemLongClick(int pos, View view) {
        return false;
    }

    private void showReportDialog() {
        // Only the confirm button starts the report; cancel does nothing.
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("是否举报用户", "取消", "确定");
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                reportUser();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void reportUser() {
        // The report names the current user's IM account as reporter and the chat partner's
        // username as respondent.
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/api/auth/userManage/user/addReportInfo");
        params.addParam("hxAccount", User.getUser().getIMAccount());
        params.addParam("respondent", toChatUsername);
        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // Loading is shown here and hidden in onFinish.
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取数据失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // A success response shows a notice and returns early; a failure response shows
                // the server's message, and failures, empty results and unparseable JSON all end
                // at loadingEmpty.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            Notify.show("举报成功");
                            return;
                        }
                        Notify.show(responseResult.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadingEmpty();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
