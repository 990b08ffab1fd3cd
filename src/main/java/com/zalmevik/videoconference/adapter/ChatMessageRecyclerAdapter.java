/*
 * Shows a chat list in a RecyclerView, where each entry is a map with a layout type under
 * VIEW_TYPE and a ChatMessage under MESSAGE. getItemViewType returns the stored type,
 * onCreateViewHolder inflates the center, right or left layout into a matching holder, and
 * onBindViewHolder passes the position to the holder's onBind, which reads chatList from the outer
 * adapter. Center rows show system text after a nickname-shortening pass with spaces removed; side
 * rows show sender, "to", receiver, content, private tag and time. No update method exists here,
 * so a caller that changes the list it passed in must call one of the adapter's notify methods for
 * the change to show.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.ChatMessage;

import java.util.HashMap;
import java.util.List;

public class ChatMessageRecyclerAdapter extends RecyclerView.Adapter<MessageHolder> {
    /**
     * Read by the inner holders in onBind; entries must hold an Integer under VIEW_TYPE and a
     * ChatMessage under MESSAGE.
     */
    private List<HashMap<Integer, Object>> chatList;
    private Context mContext;

    private static final String TAG = ChatMessageRecyclerAdapter.class.getSimpleName();

    /**
     * Map keys; the negative constants are the type values stored under VIEW_TYPE.
     */
    private final int VIEW_TYPE = 0x0b01;
    private final int VIEW_TYPE_LEFT = -10;
    private final int VIEW_TYPE_RIGHT = -11;
    private final int VIEW_TYPE_CENTER = -12;
    private final int MESSAGE = 0x0b02;

    public ChatMessageRecyclerAdapter(Context context, List<HashMap<Integer, Object>> list) {
        this.chatList = list;
        this.mContext = context;
    }


    /**
     * Only the three type constants produce a holder; any other value falls through to the final
     * return null.
     */
    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = null;
        switch (viewType) {
            case VIEW_TYPE_CENTER:
                // Inflating with the parent and false gives the row the parent's layout params
                // without attaching it, since RecyclerView attaches rows itself.
                contentView = LayoutInflater.from(mContext).inflate(R.layout.base_center_usr, parent,false);
                return new ChatMessageRecyclerAdapter.CenterHolder(contentView);
            case VIEW_TYPE_RIGHT:
                contentView = LayoutInflater.from(mContext).inflate(R.layout.base_right_usr, parent,false);
                return  new ChatMessageRecyclerAdapter.RightHolder(contentView);
            case VIEW_TYPE_LEFT:
                contentView = LayoutInflater.from(mContext).inflate(R.layout.base_left_usr, parent,false);
                 return new ChatMessageRecyclerAdapter.LeftHolder(contentView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {


        // Delegated so each holder type fills only the views its own layout has.
        holder.onBind(position);


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no positions are requested from it.
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Unboxes the stored type; an entry without VIEW_TYPE throws here.
        int type = (int) chatList.get(position).get(VIEW_TYPE);
        return type;
    }

    /**
     * Same shortening rule as the ListView chat adapter: with an ellipsized last line and exactly
     * two whitespace parts, "abcdefgh joined" with 3 elided becomes "abcde...joined"; a null
     * layout or any other part count leaves the text as is.
     */
    private void adjustNicknameAndSystemMessage(TextView tv_system,String originMessage) {
        Layout layout = tv_system.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            LogUtil.d(TAG, "lines = " + lines);
            if (lines > 0) {
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    String nickName = "";
                    String afterContent = "";
                    int ellipsis = layout.getEllipsisCount(lines - 1);
                    LogUtil.d(TAG, "" + ellipsis);
                    String[] realContent = originMessage.split("\\s+");
                    if (realContent.length == 2) {
                        nickName = realContent[0];
                        afterContent = realContent[1];
                    }
                    LogUtil.d(TAG, "nickName:", nickName);
                    LogUtil.d(TAG, "afterContent:", afterContent);
                    // Nickname characters left after removing the elided count; a negative value
                    // skips the rewrite.
                    int nickLength = nickName.length() - ellipsis;
                    LogUtil.d(TAG, "nickLength:", nickLength);
                    if (nickLength >= 0) {
                        String ellipsizeNick = nickName.substring(0, nickLength);
                        LogUtil.d(TAG, "ellipsizeNick1:", ellipsizeNick);
                        String resetContent = ellipsizeNick + "..." + afterContent;
                        tv_system.setText(resetContent);
                        LogUtil.d(TAG, "realContent", resetContent);
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "Layout is null");
        }

    }

    /**
     * Holder for centered system rows; only system messages are written, so a non-system entry
     * here keeps whatever text the view held before.
     */
    class CenterHolder extends MessageHolder {

        public TextView tv_system;

        public CenterHolder(@NonNull View itemView) {
            super(itemView);
            tv_system = (TextView) itemView.findViewById(R.id.tv_system);
        }

        @Override
        void onBind(int position) {
            ChatMessage msg = (ChatMessage) (chatList.get(position).get(MESSAGE));
            if (msg.isSystem()) {
                tv_system.setText(msg.getConent());
                // Runs after setText so the layout check sees this message; then every space is
                // stripped, e.g. "nick joined" becomes "nickjoined".
                adjustNicknameAndSystemMessage(tv_system, msg.getConent());
                String text = tv_system.getText().toString();
                text = text.replace(" ", "");
                tv_system.setText(text);
            }
        }
    }

    /**
     * Holder for the left layout; the same ids as the ListView left row.
     */
    class LeftHolder extends MessageHolder {

        public TextView tv_sender;
        public TextView tv_receiver;
        public TextView tv_content;
        public TextView tv_chatTime;

        public TextView tv_private;
        public TextView tv_say;

        public LeftHolder(@NonNull View itemView) {
            super(itemView);

            tv_sender = (TextView) itemView.findViewById(R.id.tv_sender);
            tv_receiver = (TextView) itemView.findViewById(R.id.tv_receiver);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_private = (TextView) itemView.findViewById(R.id.tv_private);
            tv_chatTime = (TextView) itemView.findViewById(R.id.tv_chat_time);
            tv_say = (TextView) itemView.findViewById(R.id.tv_say);

        }

        @Override
        void onBind(int position) {

            ChatMessage msg = (ChatMessage) (chatList.get(position).get(MESSAGE));

            tv_sender.setText(msg.getSender());
            // Appends the "to" string after the sender so the row reads sender, to, receiver.
            tv_sender.append(mContext.getResources().getString(R.string.to));
            tv_receiver.setText(msg.getReceiver());
            tv_content.setText(msg.getConent());
            if (msg.isPrivate()) {
                tv_private.setVisibility(View.VISIBLE);
                tv_private.setText(mContext.getResources().getString(R.string.chat_private));
            } else {
                tv_private.setVisibility(View.GONE);
            }
            // Formats the stored timestamp for display.
            tv_chatTime.setText(TimeUtil.stampToTime(msg.getTimeStamp()));


        }
    }

    /**
     * Holder for the right layout, reading the tv_me_ ids and binding exactly like LeftHolder.
     */
    class RightHolder extends MessageHolder {
        public TextView tv_sender;
        public TextView tv_receiver;
        public TextView tv_content;
        public TextView tv_chatTime;

        public TextView tv_private;
        public TextView tv_say;

        public RightHolder(@NonNull View itemView) {
            super(itemView);
            tv_sender = (TextView) itemView.findViewById(R.id.tv_me_sender);
            tv_receiver = (TextView) itemView.findViewById(R.id.tv_me_receiver);
            tv_content = (TextView) itemView.findViewById(R.id.tv_me_content);
            tv_private = (TextView) itemView.findViewById(R.id.tv_me_private);
            tv_chatTime = (TextView) itemView.findViewById(R.id.tv_me_chat_time);
            tv_say = (TextView) itemView.findViewById(R.id.tv_me_say);
        }

        @Override
        void onBind(int position) {
             ChatMessage msg = (ChatMessage) (chatList.get(position).get(MESSAGE));
            tv_sender.setText(msg.getSender());
            tv_sender.append(mContext.getResources().getString(R.string.to));
            tv_receiver.setText(msg.getReceiver());
            tv_content.setText(msg.getConent());
            if (msg.isPrivate()) {
                tv_private.setVisibility(View.VISIBLE);
                tv_private.setText(mContext.getResources().getString(R.string.chat_private));
            } else {
                tv_private.setVisibility(View.GONE);
            }
            tv_chatTime.setText(TimeUtil.stampToTime(msg.getTimeStamp()));
        }
    }
}
