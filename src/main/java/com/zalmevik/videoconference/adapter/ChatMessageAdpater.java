/*
 * Feeds a chat ListView where each item is a map holding a layout type under VIEW_TYPE and a
 * ChatMessage under MESSAGE. getItemViewType reads the stored type; getView inflates a centered
 * system layout, a right-side layout or a left-side layout when no view is recycled, then fills it
 * from the message. System messages go through a nickname-shortening pass and have their spaces
 * removed, while other messages get sender, "to", receiver, content, private tag and time. update
 * either replaces the whole list or appends one map, and both variants call notifyDataSetChanged.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.ChatMessage;

import java.util.HashMap;
import java.util.List;

public class ChatMessageAdpater extends BaseAdapter {
    /**
     * Every map must carry an Integer under VIEW_TYPE and a ChatMessage under MESSAGE; a missing
     * type makes the unboxing cast in getItemViewType throw.
     */
    List<HashMap<Integer, Object>> chatList = null;
    private Context mContext;

    private static final String TAG= ChatMessageAdpater.class.getSimpleName();

    /**
     * Map keys, kept apart from the type values stored under VIEW_TYPE.
     */
    private final int VIEW_TYPE = 0x0b01;
    /**
     * Type values stored per item: left, right and centered system rows.
     */
    private final int VIEW_TYPE_LEFT = -10;
    private final int VIEW_TYPE_RIGHT = -11;
    private final int VIEW_TYPE_CENTER = -12;
    private final int MESSAGE = 0x0b02;

    public ChatMessageAdpater(List<HashMap<Integer, Object>> list, Context context) {
        super();
        this.chatList = list;
        this.mContext = context;
    }

    public void update(List<HashMap<Integer, Object>> list) {
        chatList = list;
        notifyDataSetChanged();
    }

    public void update(HashMap<Integer, Object> msg) {
        // Appends into the list object the adapter holds, which is the caller's own list, so the
        // caller sees the new entry too.
        chatList.add(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ChatMessage, not the map, so getView can read message fields directly.
        return (ChatMessage) chatList.get(position).get(MESSAGE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int pos) {
        int type = (int) chatList.get(pos).get(VIEW_TYPE);
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A holder is built only on inflate; the center holder fills just tv_system and the side
        // holders fill every field except tv_system.
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_CENTER:
                    convertView = View.inflate(mContext, R.layout.base_center_usr, null);
                    ChatMessageHolder centerViewHolder = new ChatMessageHolder();
                    centerViewHolder.tv_system = (TextView) convertView.findViewById(R.id.tv_system);
                    convertView.setTag(centerViewHolder);
                    break;
                case VIEW_TYPE_RIGHT:
                    convertView = View.inflate(mContext, R.layout.base_right_usr, null);
                    ChatMessageHolder viewHolder = new ChatMessageHolder();
                    viewHolder.tv_sender = (TextView) convertView.findViewById(R.id.tv_me_sender);
                    viewHolder.tv_receiver = (TextView) convertView.findViewById(R.id.tv_me_receiver);
                    viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_me_content);
                    viewHolder.tv_private = (TextView) convertView.findViewById(R.id.tv_me_private);
                    viewHolder.tv_chatTime = (TextView) convertView.findViewById(R.id.tv_me_chat_time);
                    viewHolder.tv_say = (TextView) convertView.findViewById(R.id.tv_me_say);
                    convertView.setTag(viewHolder);
                    break;
                case VIEW_TYPE_LEFT:
                    convertView = View.inflate(mContext, R.layout.base_left_usr, null);
                    ChatMessageHolder leftViewHolder = new ChatMessageHolder();
                    leftViewHolder.tv_sender = (TextView) convertView.findViewById(R.id.tv_sender);
                    leftViewHolder.tv_receiver = (TextView) convertView.findViewById(R.id.tv_receiver);
                    leftViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    leftViewHolder.tv_private = (TextView) convertView.findViewById(R.id.tv_private);
                    leftViewHolder.tv_chatTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
                    leftViewHolder.tv_say = (TextView) convertView.findViewById(R.id.tv_say);
                    convertView.setTag(leftViewHolder);
                    break;
            }
        }

        ChatMessageHolder holder = (ChatMessageHolder) convertView.getTag();
        ChatMessage msg = (ChatMessage) getItem(position);
        // The branch follows msg.isSystem(), not the view type, so system messages must be stored
        // with the center type and others with left or right to match the fields their holder
        // filled.
        if (msg.isSystem()) {
            holder.tv_system.setText(msg.getConent());
            // Text is set first so the TextView holds it before the ellipsis check reads its
            // layout.
            adjustNicknameAndSystemMessage(holder, msg.getConent());
            String text = holder.tv_system.getText().toString();
            // Strips every space after the adjustment, e.g. "nick joined" becomes "nickjoined".
            text = text.replace(" ", "");
            holder.tv_system.setText(text);
        } else {
            holder.tv_sender.setText(msg.getSender());
            // The "to" string goes after the sender so the row reads sender, to, receiver.
            holder.tv_sender.append(mContext.getResources().getString(R.string.to));
            holder.tv_receiver.setText(msg.getReceiver());
            holder.tv_content.setText(msg.getConent());
            if (msg.isPrivate()) {
                holder.tv_private.setVisibility(View.VISIBLE);
                holder.tv_private.setText(mContext.getResources().getString(R.string.chat_private));
            } else {
                holder.tv_private.setVisibility(View.GONE);
            }
            // The stored timestamp is formatted by TimeUtil for display.
            holder.tv_chatTime.setText(TimeUtil.stampToTime(msg.getTimeStamp()));
        }
        return convertView;
    }

    /**
     * If the last visible line is ellipsized and the message splits on whitespace into exactly two
     * parts, drops as many trailing characters from the first part as the layout elided and sets
     * first part + "..." + second part. Example: "abcdefgh joined" with 3 elided gives
     * "abcde...joined". With any other part count the nickname stays empty, so nickLength is
     * negative and the text is left unchanged.
     */
    private void adjustNicknameAndSystemMessage(ChatMessageHolder holder, String originMessage) {
        // getLayout returns null until the TextView has been laid out, so nothing is adjusted on
        // such a pass.
        Layout layout = holder.tv_system.getLayout();
        if(layout != null){
            int lines = layout.getLineCount();
            LogUtil.d(TAG, "lines = " + lines);
            if(lines > 0){
                if(layout.getEllipsisCount(lines-1) > 0){
                    String nickName = "";
                    String afterContent = "";
                    int ellipsis = layout.getEllipsisCount(lines-1);
                    LogUtil.d(TAG,""+ellipsis);
                    String[] realContent = originMessage.split("\\s+");
                    if(realContent.length == 2){
                        nickName = realContent[0];
                        afterContent = realContent[1];
                    }
                    LogUtil.d(TAG, "nickName:",nickName);
                    LogUtil.d(TAG, "afterContent:",afterContent);
                    // Characters of the nickname that remain once the elided count is removed.
                    int nickLength = nickName.length() - ellipsis;
                    LogUtil.d(TAG, "nickLength:",nickLength);
                    if(nickLength>=0) {
                        String ellipsizeNick = nickName.substring(0, nickLength);
                        LogUtil.d(TAG, "ellipsizeNick1:", ellipsizeNick);
                        String resetContent = ellipsizeNick + "..." + afterContent;
                        holder.tv_system.setText(resetContent);
                        LogUtil.d(TAG, "realContent", resetContent);
                    }
                }
            }
        }
        else{
            LogUtil.d(TAG, "Layout is null");
        }

    }
}
