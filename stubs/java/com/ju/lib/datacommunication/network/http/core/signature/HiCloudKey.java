// Stand-in for the vendor HTTP library's request signing (com.ju.lib, not served). The vendor's
// hidden RSA key is not recreated: the public key comes from the setting hicloud.rsa.publicKey
// (system property, Base64 X.509), and there is none when it is unset.
package com.ju.lib.datacommunication.network.http.core.signature;

import android.util.Base64;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class HiCloudKey {
    public static final String PUBLIC_KEY_SETTING = "hicloud.rsa.publicKey";
    private static final String TAG = "HiCloudKey";

    public static Object getPublicKey() {
        String encoded = System.getProperty(PUBLIC_KEY_SETTING);
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        try {
            byte[] der = Base64.decode(encoded, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            HttpLog.e(TAG, "bad public key: " + e);
            return null;
        }
    }

    /**
     * Puts under field the RSA encryption (Base64) of the MD5 of the other parameters; the map is
     * returned. Without a key no field is added.
     */
    public static Map<String, String> encyptMapRSA(Map<String, String> params, Object publicKey, String field) {
        if (!(publicKey instanceof PublicKey)) {
            HttpLog.e(TAG, "no public key, request left unsigned");
            return params;
        }
        params.remove(field);
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, (PublicKey) publicKey);
            byte[] sign = cipher.doFinal(encyptMapMD5(params).getBytes(StandardCharsets.UTF_8));
            params.put(field, Base64.encodeToString(sign, Base64.NO_WRAP));
        } catch (Exception e) {
            HttpLog.e(TAG, "sign failed: " + e);
        }
        return params;
    }

    /** MD5 (lower-case hex) of "k1=v1&k2=v2..." with the keys in sorted order. */
    public static String encyptMapMD5(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return encyptStringMD5(sb.toString());
    }

    public static String encyptStringMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
