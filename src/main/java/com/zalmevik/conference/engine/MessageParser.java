/*
 * Converts chat messages to and from the wire format, which is a JSON object with timestamp,
 * sender, recipient, type and text, Base64-encoded as UTF-8. packChatMessage builds the JSON from
 * a ConferenceChatMessage. parseChatMessage rebuilds a message owned by the calling thread's
 * Looper, so its setters only work on that thread.
 */
package com.zalmevik.conference.engine;

import android.os.Looper;

import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message Parser
 */

public class MessageParser {
    private static final String TAG = "MessageParser";

    /**
     * Values of the "type" key, used only as a holder for int constants.
     */
    private @interface ChatType {
        int PRIVATE = 1;
        int PUBLIC = 2;
    }

    private @interface Key {
        String TIMESTAMP = "timestamp";
        String FROM = "from";
        String TO = "to";
        String TYPE = "type";
        String MESSAGE = "message";
    }

    /**
     * Input is Base64 of UTF-8 JSON with all five keys present. Bad Base64, a missing key or bad
     * JSON is logged and null is returned.
     */
    public static ConferenceChatMessage parseChatMessage(final String encoded) {
        ConferenceChatMessage conferenceChatMessage = null;
        try {
            String jsonMessage = Base64Util.base64Decode(encoded, "UTF-8");
            final JSONObject jsonObject = new JSONObject(jsonMessage);
            final String message = jsonObject.getString(Key.MESSAGE);
            final String from = jsonObject.getString(Key.FROM);
            final String to = jsonObject.getString(Key.TO);
            final long timestamp = jsonObject.getLong(Key.TIMESTAMP);
            final int type = jsonObject.getInt(Key.TYPE);
            // The message is bound to the current thread's Looper, so later changes to it must
            // come from this same thread.
            conferenceChatMessage = new ConferenceChatMessage(Looper.myLooper());
            conferenceChatMessage.setFromUserId(from);
            conferenceChatMessage.setToUserId(to);
            conferenceChatMessage.setTimestamp(timestamp);
            // Only type 1 counts as private; 2 or any other number is treated as public.
            conferenceChatMessage.setPrivate(type == ChatType.PRIVATE);
            conferenceChatMessage.setMessage(message);
            // Marked new so that ConferenceMessage.getNewMessageSize counts it.
            conferenceChatMessage.setNew(true);
        } catch (JSONException | IllegalArgumentException e) {
            LogUtil.e(TAG, "parseChatMessage, msg:", encoded, ", e:", e);
        }
        return conferenceChatMessage;
    }

    public static String packChatMessage(final ConferenceChatMessage conferenceChatMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Key.TIMESTAMP, conferenceChatMessage.getTimestamp());
            jsonObject.put(Key.FROM, conferenceChatMessage.getFromUserId());
            if (conferenceChatMessage.getPrivate()) {
                jsonObject.put(Key.TO, conferenceChatMessage.getToUserId());
                jsonObject.put(Key.TYPE, ChatType.PRIVATE);
            } else {
                // Public messages always carry an empty recipient and type 2, whatever toUserId
                // holds.
                jsonObject.put(Key.TO, "");
                jsonObject.put(Key.TYPE, ChatType.PUBLIC);
            }
            // putOpt leaves the key out when the text is null; parseChatMessage then fails on that
            // payload and returns null.
            jsonObject.putOpt(Key.MESSAGE, conferenceChatMessage.getMessage());
            // The regex removes whitespace and '*' characters from the encoded text, so the output
            // is a single line.
            return Base64Util.base64Encode(jsonObject.toString(), "UTF-8").replaceAll("[\\s*\t\n\r]", "");
        } catch (JSONException e) {
            LogUtil.e(TAG, "packChatMessage, msg:", conferenceChatMessage, ", e:", e);
        }
        return null;
    }
}
