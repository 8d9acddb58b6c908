/*
 * Binds conversation rows for a RecyclerView whose subclass supplies the items, the item count,
 * and what a tap or long press does. Each bind reads the item's conversation and optional customer
 * info, then fills the name, avatar, preview, time and unread badge. It also attaches listeners
 * that report the holder's position at the moment of the event.
 */
package com.belvonor.app.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.chat.model.ConversationItem;
import com.belvonor.app.chat.model.CustomerInfo;
import com.belvonor.yitian.gogo.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import obvara.consumer.util.ImageLoader;

/**
 * Rows of the conversation list (ChatFragment): the peer's name and avatar (from its customer
 * info, else the chat account), the last message, its time and the unread count. The owner says
 * which item sits at a position and what a tap or a long press does.
 */
public abstract class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationHolder> {

    private final Context context;

    public ConversationAdapter(Context context) {
        this.context = context;
    }

    public abstract ConversationItem getItem(int position);

    public abstract void onItemClick(int position);

    public abstract void showDeleteDialog(int position);

    @Override
    public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ConversationHolder holder, int position) {
        ConversationItem item = getItem(position);
        EMConversation conversation = item.getConversation();
        CustomerInfo info = item.getCustomerInfo();
        // Name fallback: nickname, else real name, else the conversation id. For example, an empty
        // nickname with a real name shows the real name, and a row without customer info shows the
        // id.
        String name = conversation.conversationId();
        String avatar = "";
        if (info != null) {
            name = !TextUtils.isEmpty(info.getNickname()) ? info.getNickname()
                    : !TextUtils.isEmpty(info.getRealName()) ? info.getRealName() : name;
            avatar = info.getAvatar();
        }
        holder.nameView.setText(name);
        ImageLoader.loadCircleImage(context, avatar, R.drawable.v227_user_pre3x, R.drawable.v227_user_pre3x, holder.avatarView);
        EMMessage last = conversation.getLastMessage();
        // A conversation with no last message shows an empty preview and an empty time.
        holder.messageView.setText(last != null ? describe(last) : "");
        holder.timeView.setText(last != null ? formatTime(last.getMsgTime()) : "");
        int unread = conversation.getUnreadMsgCount();
        // The badge hides at zero and caps its text at "99+": 150 unread shows "99+", 7 shows "7".
        holder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so a row
                // that has moved reports where it is now. During layout changes it can be
                // RecyclerView.NO_POSITION.
                onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(holder.getAdapterPosition());
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    /** The text of a text message, else a label for its kind. */
    private static String describe(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                // Text messages are cast straight to a text body and show their text.
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VIDEO:
                return "[视频]";
            case VOICE:
                return "[语音]";
            case FILE:
                return "[文件]";
            // Any other type, such as location or command messages, shows an empty preview.
            default:
                return "";
        }
    }

    /** HH:mm for today, MM-dd before. */
    private static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Today means the same year and day of year in the device's time zone. A message from
        // yesterday at 23:50 shows month and day, not 23:50.
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        // The fixed locale keeps the digits and format the same whatever the device's language.
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Looks each row view up once per holder, and later binds reuse these references.
     */
    public static class ConversationHolder extends RecyclerView.ViewHolder {

        final ImageView avatarView;
        final TextView nameView;
        final TextView messageView;
        final TextView timeView;
        final TextView unreadView;

        ConversationHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.chat_conversation_avatar);
            nameView = (TextView) itemView.findViewById(R.id.chat_conversation_name);
            messageView = (TextView) itemView.findViewById(R.id.chat_conversation_message);
            timeView = (TextView) itemView.findViewById(R.id.chat_conversation_time);
            unreadView = (TextView) itemView.findViewById(R.id.chat_conversation_unread);
        }
    }
}
