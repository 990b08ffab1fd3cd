/*
 * Builds a user id by MD5-hashing deviceId, deviceType and customerId into lowercase hex. Finds
 * customer info by recomputing that id for each candidate and comparing. It also turns a role into
 * a localized label and reads one string field from JSON text.
 */
package com.zalmevik.conference.rtc;

import android.content.res.Resources;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conferencebase.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RtcUserUtil {

    public static String getRtcUserId(String deviceId, int deviceType, int customerId) {
        // The parts are joined with no separator, so "ab", 1, 23 gives "ab123", and a null
        // deviceId becomes "null".
        String id = deviceId + deviceType + customerId;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(id.getBytes());
            return bytes2HexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when MD5 is unavailable, and then the plain joined text is returned
        // unhashed.
        return id;
    }

    public static String bytes2HexString(byte[] b) {
        StringBuilder result = new StringBuilder();
        String tmp;

        for (int i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0 to 255, so -1 becomes "ff" and not "ffffffff".
            tmp = Integer.toHexString(b[i] & 0xFF);
            // Padding makes 10 into "0a", so each byte gives two characters, and a 16-byte MD5
            // digest gives 32.
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            result.append(tmp);
        }

        return result.toString().toLowerCase();
    }

    /**
     * 查找rtcUserId对应的用户信息。rtcUserId由deviceId+deviceType+customerId计算MD5获得，这里假设：
     * rtcUserId是唯一的，所以已知一个rtcUserId只能对应一个用户信息。
     */
    public static Parameter.ComCustomerInfo getUserInfoFromRtcUserId(String rtcUserId, List<Parameter.ComCustomerInfo> userInfos) {
        // A null id returns null without reading the list. Otherwise the list must be non-null.
        // Each entry is hashed in turn and the first match is returned.
        if (rtcUserId != null) {
            Iterator<Parameter.ComCustomerInfo> iterator = userInfos.iterator();
            while (iterator.hasNext()) {
                Parameter.ComCustomerInfo comCustomerInfo = iterator.next();
                String expectId = RtcUserUtil.getRtcUserId(comCustomerInfo.deviceId, comCustomerInfo.deviceType, comCustomerInfo.customerId);

                if (rtcUserId.equals(expectId)) {
                    return comCustomerInfo;
                }
            }
        }
        return null;
    }

    public static String getRoleString(Customer customer) {
        // A null customer becomes -1 and gets the participant label, the same as any role other
        // than 1 or 2. BaseUtil.sApp must already be set.
        int role = customer == null ? -1 : customer.getRole();
        Resources resources = BaseUtil.sApp.getResources();
        if (role == 1) {
            return resources.getString(R.string.conference_host);
        }
        else if (role == 2) {
            return resources.getString(R.string.manager);
        }
        else {
            return resources.getString(R.string.participant);
        }
    }

    /**
     * Any failure, such as malformed JSON, null input or a missing key, returns "".
     */
    public static String resolveParam(String param, String k) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String value = jsonObject.getString(k);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
