// Stand-in for the cloud servers the cloud SDK (com.bradalor.cloud.sdk) and the hicloud services
// (com.zalmevik.hitv.hicloud) call: a small HTTP server on 127.0.0.1 that answers the upgrade, VIP,
// voice, live TV, blog and upload endpoints from its own data, in the formats the callers read.
// start() publishes its address as the setting hicloud.domain and its RSA public key as
// hicloud.rsa.publicKey, and checks each upgrade request's "sign" with the private key.
package localserver.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class LocalCloudServer {
    public static final String DOMAIN_SETTING = "hicloud.domain";
    public static final String PUBLIC_KEY_SETTING = "hicloud.rsa.publicKey";

    /** A published version: code, name, and the lowest code that may stay installed. */
    private static class Version {
        final int code;
        final String name;
        final int minCode;
        final byte[] apk;

        Version(int code, String name, int minCode) {
            this.code = code;
            this.name = name;
            this.minCode = minCode;
            this.apk = (name + " build " + code).getBytes(StandardCharsets.UTF_8);
        }
    }

    private HttpServer server;
    private KeyPair keyPair;
    private volatile int failStatus;

    private final Map<String, Version> versions = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, JSONObject>> favorites = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JSONObject>> histories = new HashMap<>();
    private final Map<String, String> voiceCodes = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();

    private final String[][] provinces = {{"1", "Shandong"}, {"2", "Guangdong"}};
    private final String[][] cities = {{"11", "1", "Qingdao"}, {"12", "1", "Jinan"}, {"21", "2", "Shenzhen"}};
    private final String[][] providers = {{"101", "11", "Qingdao Cable"}, {"102", "11", "Qingdao IPTV"}, {"201", "21", "Shenzhen Cable"}};
    private final String[][] channels = {{"1001", "101", "News", "0"}, {"1002", "101", "Sport 5", "1"}, {"2001", "201", "Sport 2", "1"}};
    private final String[][] epg = {{"1001", "08:00", "Morning news"}, {"1001", "12:00", "Noon news"}, {"1002", "20:00", "Football"}};

    public LocalCloudServer() {
        versions.put("com.zalmevik.videoconference", new Version(120, "1.2.0", 100));
        versions.put("com.zalmevik.board", new Version(35, "3.5", 1));
        versions.put("phone-x1", new Version(9, "V9", 7));
    }

    public String start() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keyPair = gen.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String domain = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(DOMAIN_SETTING, domain);
        System.setProperty(PUBLIC_KEY_SETTING, Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        return domain;
    }

    public void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        server = null;
        System.clearProperty(DOMAIN_SETTING);
        System.clearProperty(PUBLIC_KEY_SETTING);
    }

    /** From now on every request gets this HTTP status and no body; 0 answers normally again. */
    public void failWith(int status) {
        failStatus = status;
    }

    public synchronized List<Map<String, String>> upgradeEvents() {
        return new ArrayList<>(events);
    }

    public synchronized byte[] storedFile(String fileId) {
        return files.get(fileId);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (failStatus != 0) {
                ex.sendResponseHeaders(failStatus, -1);
                return;
            }
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = decode(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(decode(new String(body, StandardCharsets.UTF_8)));
            }
            String reply;
            String contentType = "application/json; charset=utf-8";
            synchronized (this) {
                if (path.startsWith("upgrade/")) {
                    reply = upgrade(path.substring(8), params);
                    contentType = "text/xml; charset=utf-8";
                } else if (path.startsWith("vipcloud/")) {
                    reply = vip(path.substring(9), params, new String(body, StandardCharsets.UTF_8),
                            ex.getRequestHeaders().getFirst("X-Sign-For"));
                } else if (path.startsWith("voice/")) {
                    reply = voice(path.substring(6), params);
                } else if (path.startsWith("livetv/")) {
                    reply = liveTv(path.substring(7), params);
                } else if (path.startsWith("sns/")) {
                    reply = sns(path.substring(4), params, body);
                } else {
                    reply = null;
                }
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // ---- upgrade: signed form posts, XML replies ----

    private String upgrade(String call, Map<String, String> params) throws Exception {
        if (!signOk(params)) {
            return xmlError("sign", "bad sign");
        }
        switch (call) {
            case "check_version":
            case "detect_version":
                return xml(versionFields(params.get("deviceType"), params.get("versionCode"), false));
            case "check_app_version":
                return xml(versionFields(params.get("packageName"), params.get("versionCode"), true));
            case "check_app_diff_version": {
                Map<String, String> f = versionFields(params.get("packageName"), params.get("versionCode"), true);
                if (!"0".equals(f.get("upgradeFlag"))) {
                    Version v = versions.get(params.get("packageName"));
                    String from = params.get("versionCode");
                    byte[] patch = ("patch " + from + "->" + v.code).getBytes(StandardCharsets.UTF_8);
                    f.put("patchUrl", fileUrl("patch-" + params.get("packageName") + "-" + from + "-" + v.code));
                    f.put("patchSize", String.valueOf(patch.length));
                    f.put("patchMd5", md5(patch));
                }
                return xml(f);
            }
            case "check_silent_app_upgrade":
            case "check_app_upgrade_list": {
                StringBuilder list = new StringBuilder("<appList>");
                String packages = params.get("packageList");
                for (String item : packages == null ? new String[0] : packages.split(",")) {
                    String[] pv = item.split(":");
                    Map<String, String> f = versionFields(pv[0], pv.length > 1 ? pv[1] : "0", true);
                    if (!"0".equals(f.get("upgradeFlag"))) {
                        f.remove("resultCode");
                        list.append("<app>").append(fields(f)).append("</app>");
                    }
                }
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>0</resultCode>"
                        + list + "</appList></response>";
            }
            case "report_upgrade_event":
            case "report_phone_upgrade_event":
            case "report_silent_app_upgrade_event": {
                Map<String, String> event = new TreeMap<>(params);
                event.remove("sign");
                event.put("call", call);
                events.add(event);
                Map<String, String> f = new LinkedHashMap<>();
                f.put("resultCode", "0");
                return xml(f);
            }
            default:
                return null;
        }
    }

    private Map<String, String> versionFields(String name, String installed, boolean app) throws Exception {
        Version v = versions.get(name);
        if (v == null) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("resultCode", "1");
            f.put("errorCode", "404");
            f.put("errorDesc", "unknown " + name);
            return f;
        }
        int code = Integer.parseInt(installed == null ? "0" : installed);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("resultCode", "0");
        if (app) {
            f.put("packageName", name);
        }
        f.put("upgradeFlag", code >= v.code ? "0" : code < v.minCode ? "2" : "1");
        f.put("versionCode", String.valueOf(v.code));
        f.put("versionName", v.name);
        if (code < v.code) {
            String id = "apk-" + name + "-" + v.code;
            files.put(id, v.apk);
            f.put("downloadUrl", fileUrl(id));
            f.put("fileSize", String.valueOf(v.apk.length));
            f.put("md5", md5(v.apk));
            f.put("description", "Version " + v.name);
        }
        return f;
    }

    private boolean signOk(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            String digest = new String(cipher.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8);
            Map<String, String> rest = new TreeMap<>(params);
            rest.remove("sign");
            return digest.equals(md5(canonical(rest).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return false;
        }
    }

    private static String xml(Map<String, String> f) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response>" + fields(f) + "</response>";
    }

    private static String xmlError(String code, String desc) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("resultCode", "1");
        f.put("errorCode", code);
        f.put("errorDesc", desc);
        return xml(f);
    }

    private static String fields(Map<String, String> f) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            sb.append('<').append(e.getKey()).append('>')
                    .append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(e.getKey()).append('>');
        }
        return sb.toString();
    }

    // ---- VIP: favorites and play history per customer, JSON ----

    private String vip(String call, Map<String, String> params, String body, String signHeader) throws JSONException {
        boolean bodyCall = call.endsWith("upload") || call.endsWith("delete");
        String expected = bodyCall ? md5(body.getBytes(StandardCharsets.UTF_8))
                : md5(canonical(new TreeMap<>(params)).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(signHeader)) {
            return error("sign", "bad X-Sign-For");
        }
        JSONObject in = bodyCall ? new JSONObject(body) : new JSONObject(params);
        String customer = in.optString("customerId");
        if (customer.isEmpty()) {
            return error("customerId", "no customerId");
        }
        LinkedHashMap<String, JSONObject> fav = favorites.computeIfAbsent(customer, k -> new LinkedHashMap<>());
        LinkedHashMap<String, JSONObject> hist = histories.computeIfAbsent(customer, k -> new LinkedHashMap<>());
        JSONObject out = new JSONObject().put("resultCode", 0);
        switch (call) {
            case "favorite/upload":
            case "playhistory/upload": {
                LinkedHashMap<String, JSONObject> target = call.startsWith("favorite") ? fav : hist;
                JSONArray items = in.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    target.remove(item.getString("mediaId"));
                    target.put(item.getString("mediaId"), item);
                }
                return out.put("count", target.size()).toString();
            }
            case "internal/favorite_download":
            case "favorite/download":
                return out.put("items", new JSONArray(fav.values())).toString();
            case "playhistory/download":
                return out.put("items", new JSONArray(hist.values())).toString();
            case "favorite/query":
                return out.put("favorite", fav.containsKey(in.optString("mediaId"))).toString();
            case "favorite/delete": {
                JSONArray ids = in.getJSONArray("mediaIds");
                for (int i = 0; i < ids.length(); i++) {
                    fav.remove(ids.getString(i));
                }
                return out.put("count", fav.size()).toString();
            }
            default:
                return null;
        }
    }

    // ---- voice: a device gets a user code on the portal, then the code is checked ----

    private String voice(String call, Map<String, String> params) throws JSONException {
        String deviceId = params.get("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return error("deviceId", "no deviceId");
        }
        if ("device/portal".equals(call)) {
            String code = voiceCodes.get(deviceId);
            if (code == null) {
                code = md5(deviceId.getBytes(StandardCharsets.UTF_8)).substring(0, 6).toUpperCase();
                voiceCodes.put(deviceId, code);
            }
            return new JSONObject().put("resultCode", 0).put("userCode", code).toString();
        }
        if ("code/auth".equals(call)) {
            boolean ok = params.get("userCode") != null && params.get("userCode").equals(voiceCodes.get(deviceId));
            return new JSONObject().put("resultCode", ok ? 0 : 1).put("authorized", ok).toString();
        }
        return null;
    }

    // ---- live TV: areas, providers, channels and programme guide; reports are kept ----

    private String liveTv(String call, Map<String, String> params) throws JSONException {
        if (params.get("accessToken") == null || params.get("accessToken").isEmpty()) {
            return error("accessToken", "no accessToken");
        }
        JSONArray data = new JSONArray();
        switch (call) {
            case "control/provinces":
                for (String[] p : provinces) {
                    data.put(new JSONObject().put("provinceId", Long.parseLong(p[0])).put("name", p[1]));
                }
                break;
            case "control/citys":
                for (String[] c : cities) {
                    if (c[1].equals(params.get("provinceId"))) {
                        data.put(new JSONObject().put("cityId", Long.parseLong(c[0])).put("name", c[2]));
                    }
                }
                break;
            case "control/serviceProviders":
                for (String[] s : providers) {
                    if (s[1].equals(params.get("cityId"))) {
                        data.put(new JSONObject().put("subSpId", Long.parseLong(s[0])).put("name", s[2]));
                    }
                }
                break;
            case "control/spChannels":
            case "channel/sportChannelList":
                for (String[] ch : channels) {
                    boolean match = call.startsWith("channel") ? "1".equals(ch[3]) : ch[1].equals(params.get("subSpId"));
                    if (match) {
                        data.put(new JSONObject().put("channelId", Long.parseLong(ch[0])).put("name", ch[2]));
                    }
                }
                break;
            case "event/epgList":
                for (String[] e : epg) {
                    if (e[0].equals(params.get("channelId"))) {
                        data.put(new JSONObject().put("startTime", e[1]).put("title", e[2]));
                    }
                }
                break;
            case "control/getDefaultArea":
                data.put(new JSONObject().put("provinceId", 1).put("cityId", 11).put("subSpId", 101));
                break;
            case "control/reportFeedback":
            case "control/reportLog":
            case "control/reportConfig": {
                Map<String, String> report = new TreeMap<>(params);
                report.put("call", call);
                reports.add(report);
                break;
            }
            default:
                if (!call.startsWith("control/") && !call.startsWith("event/")) {
                    return null;
                }
        }
        return new JSONObject().put("resultCode", 0).put("data", data).toString();
    }

    // ---- sns: bound blogs, uploads and stored files ----

    private String sns(String call, Map<String, String> params, byte[] body) throws JSONException {
        if (call.startsWith("file/")) {
            byte[] data = files.get(call.substring(5));
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        }
        if (params.get("accessToken") == null || params.get("accessToken").isEmpty()) {
            return new JSONObject().put("resultCode", 1).put("errorCode", "accessToken")
                    .put("errorName", "no accessToken").toString();
        }
        if ("blog/bindStatus".equals(call)) {
            JSONArray blogs = new JSONArray()
                    .put(new JSONObject().put("blogId", "1").put("fileTypes", new JSONArray().put("jpg").put("png")))
                    .put(new JSONObject().put("blogId", "2").put("fileTypes", new JSONArray().put("mp4")));
            return new JSONObject().put("resultCode", 0).put("blogList", blogs).toString();
        }
        if ("upload".equals(call)) {
            if (body.length == 0) {
                return new JSONObject().put("resultCode", 1).put("errorCode", "empty")
                        .put("errorName", "empty file").toString();
            }
            String id = "up" + (files.size() + 1) + "-" + params.get("fileName");
            files.put(id, body);
            return new JSONObject().put("resultCode", 0).put("fileId", id).put("fileUrl", fileUrl(id))
                    .put("fileSize", body.length).toString();
        }
        return null;
    }

    // ---- helpers ----

    private String fileUrl(String id) {
        return "http://" + System.getProperty(DOMAIN_SETTING) + "/sns/file/" + id;
    }

    private static String error(String code, String desc) throws JSONException {
        return new JSONObject().put("resultCode", 1).put("errorCode", code).put("errorDesc", desc).toString();
    }

    private static String canonical(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> decode(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(k, v);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
