/*
 * Converts chat messages to and from the wire format, a Base64-encoded JSON object with timestamp,
 * from, to, type and message keys. packChatMessage builds and encodes one object from a
 * ConferenceChatMessage. parseChatMessage decodes one object and splits long text into several
 * ConferenceChatMessage entries that share the sender, recipient, timestamp and type.
 */
package com.zalmevik.conference.rtc.model;

import android.text.TextUtils;

import com.zalmevik.conference.util.Base64Util;
import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    //chat message
    public static final int MESSAGE_MAX_LENGTH = 300;
    private static final String TAG = "MessageParser";

    /**
     * 解析 json格式的聊天内容
     *
     * @param msg 从设备上收到的 Base64 编码的 json 字符串
     * @return 多条{@link ConferenceChatMessage}
     */
    public static List<ConferenceChatMessage> parseChatMessage(String msg) {
        String decoded = Base64Util.base64Decode(msg, "UTF-8");
        List<ConferenceChatMessage> messages = new ArrayList<>();

        // A missing key or malformed JSON throws before the split loop, so the caller gets an
        // empty list rather than an exception.
        try {
            JSONObject jsonObject = new JSONObject(decoded);
            String text = jsonObject.getString(Key.MESSAGE);
            String from = jsonObject.getString(Key.FROM);
            String to = jsonObject.getString(Key.TO);
            long timestamp = jsonObject.getLong(Key.TIMESTAMP);
            int type = jsonObject.getInt(Key.TYPE);
            LogUtil.i(TAG, text);
            if (!TextUtils.isEmpty(text)) {
                int numChar = 0;
                int beginIndex = 0;
                // Cuts a chunk once the budget is exceeded or at the last char. With 400 plain
                // chars, numChar reaches 301 at i=300, giving a first chunk of 301 chars and a
                // last chunk of 99. Sixteen line breaks cost 320, so a cut falls after the 16th.
                for (int i = 0; i < text.length(); i++) {
                    if ("\n".equals(text.substring(i, i + 1))) {
                        numChar = numChar + 20;
                    } else {
                        numChar++;
                    }

                    if (numChar > MESSAGE_MAX_LENGTH || i == text.length() - 1) {
                        String tmpStr = text.substring(beginIndex, i + 1);
                        beginIndex = i + 1;
                        numChar = 0;
                        ConferenceChatMessage conferenceChatMessage = new ConferenceChatMessage();
                        conferenceChatMessage.setFromUserId(from);
                        conferenceChatMessage.setToUserId(to);
                        conferenceChatMessage.setTimestamp(timestamp);
                        // Any type other than PRIVATE, including PUBLIC, is marked as a public
                        // message.
                        conferenceChatMessage.setPrivate(type == ChatType.PRIVATE);
                        conferenceChatMessage.setMessage(tmpStr);
                        conferenceChatMessage.setNew(true);
                        messages.add(conferenceChatMessage);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseChatMessage, msg:", msg, ", e:", e);
        }

        return messages;
    }

    /**
     * @param message 自己输入的文字聊天内容
     * @return Base64 编码后的 json 字符串，失败时为 null
     */
    public static String packChatMessage(ConferenceChatMessage message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Key.TIMESTAMP, message.getTimestamp());
            jsonObject.put(Key.FROM, message.getFromUserId());
            // Public messages carry an empty recipient so the key is still present;
            // parseChatMessage reads the to key with getString and fails without it.
            if (message.getPrivate()) {
                jsonObject.put(Key.TO, message.getToUserId());
                jsonObject.put(Key.TYPE, ChatType.PRIVATE);
            } else {
                jsonObject.put(Key.TO, "");
                jsonObject.put(Key.TYPE, ChatType.PUBLIC);
            }
            // putOpt leaves the key out when the text is null; parseChatMessage then fails on the
            // missing key and returns an empty list.
            jsonObject.putOpt(Key.MESSAGE, message.getMessage());
            String msgEncode = jsonObject.toString();
            msgEncode = Base64Util.base64Encode(msgEncode, "UTF-8");
            // Removes whitespace so the encoded payload is a single line.
            msgEncode = msgEncode.replaceAll("[\\s*\t\n\r]", "");//去除换行
            return msgEncode;
        } catch (JSONException e) {
            LogUtil.e(TAG, "packChatMessage, msg:", message, ", e:", e);
        }
        return null;
    }

    /**
     * Type codes shared by packing and parsing; a received value other than 1 is read as public.
     */
    private @interface ChatType {
        int PRIVATE = 1;
        int PUBLIC = 2;
    }

    /**
     * JSON key names used by both methods, so packed messages parse back with the same keys.
     */
    private @interface Key {
        String TIMESTAMP = "timestamp";
        String FROM = "from";
        String TO = "to";
        String MESSAGE = "message";
        String TYPE = "type";
    }
}
