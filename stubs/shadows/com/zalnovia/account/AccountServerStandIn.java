/*
 * Stands in for the account server that the native account libraries (libHiAccount.so,
 * libHiMTGAccountNative.so) talk to. Sign-in is not rebuilt: a plain in-process server answering
 * each call from its input and its own state - accounts registered by phone and SMS code (a code
 * it sends is written to the log, tag "AccountServer"), the tokens it issues and checks, user
 * info, and the latest app release with its file - in the reply shapes AccountService parses.
 * Each engine (one per native object) answers on its own thread, after a short network delay, once
 * it has returned a request id > 0.
 */
package com.zalnovia.account;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class AccountServerStandIn {
    static final String TAG = "AccountServer";

    // Refusals, with the codes the app maps (account.bean.ErrorInfo).
    static final String PHONE_REGISTERED = "201058";
    static final String USER_PWD_ERROR = "202012";
    static final String CODE_TOO_OFTEN = "201076";
    static final String NO_CODE = "201077";
    static final String WRONG_CODE = "201079";
    static final String PHONE_UNREGISTERED = "100040";
    // Not mapped by the app, which then shows the description.
    static final String TOKEN_INVALID = "202101";

    static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;
    static final long CODE_INTERVAL_MS = 60 * 1000L;
    static final long NETWORK_DELAY_MS = 20;
    private static final int ACCOUNT = 0, ANONYMOUS = 1;
    private static final int CHUNK = 64 * 1024;

    private static final Object lock = new Object();
    /**
     * Every account, SMS code and refresh token is kept only in these static maps. All engines in
     * the running JVM share them, and they are lost when the JVM ends, whereas a real account
     * server keeps accounts between runs.
     */
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, Account> refreshTokens = new HashMap<>();
    private static final Map<Long, Engine> engines = new HashMap<>();
    private static final List<String> upgradeEvents = new ArrayList<>();
    private static final Random random = new Random();
    private static Release release;
    private static long nextId = 1;
    private static long nextHandle = 1;
    private static int nextCustomer = 10001;

    private AccountServerStandIn() {
    }

    private static final class Account {
        final String customerId;
        final String subscriberId;
        String phone;
        String password;
        String nickName;

        Account(String phone, String password) {
            int n = nextCustomer++;
            customerId = String.valueOf(n);
            subscriberId = String.valueOf(n + 500000);
            this.phone = phone;
            this.password = password;
            nickName = phone == null ? "" : phone;
        }
    }

    private static final class Code {
        final String value;
        final long sentAt;
        boolean used;

        Code(String value, long sentAt) {
            this.value = value;
            this.sentAt = sentAt;
        }
    }

    private static final class Release {
        int versionCode;
        String versionName;
        String desc;
        int updateFlag;
        byte[] file;
        String md5;
    }

    /** The release the server offers from now on; the app downloads {@code file}. */
    public static void publishRelease(int versionCode, String versionName, String desc, int updateFlag, byte[] file) {
        Release r = new Release();
        r.versionCode = versionCode;
        r.versionName = versionName;
        r.desc = desc;
        r.updateFlag = updateFlag;
        r.file = file.clone();
        r.md5 = md5(new java.io.ByteArrayInputStream(r.file));
        synchronized (lock) {
            release = r;
        }
    }

    /** Upgrade events reported so far, each as "reportCode:state". */
    public static List<String> reportedUpgradeEvents() {
        synchronized (lock) {
            return new ArrayList<>(upgradeEvents);
        }
    }

    static long openEngine() {
        synchronized (lock) {
            long handle = nextHandle++;
            engines.put(handle, new Engine(handle));
            return handle;
        }
    }

    static void closeEngine(long handle) {
        Engine engine;
        synchronized (lock) {
            engine = engines.remove(handle);
        }
        if (engine != null) {
            engine.thread.quit();
        }
    }

    static Engine engine(long handle) {
        synchronized (lock) {
            return engines.get(handle);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("resultCode", 0);
    }

    private static JSONObject error(String code, String desc) throws JSONException {
        return new JSONObject().put("resultCode", 1).put("errorCode", code).put("errorDesc", desc);
    }

    private static JSONObject response(JSONObject body) throws JSONException {
        return new JSONObject().put("response", body);
    }

    /** Null when the code is the unused one last sent to the phone, else the refusal code. */
    private static String checkCode(String phone, String code) {
        Code sent = codes.get(phone);
        if (sent == null || sent.used) {
            return NO_CODE;
        }
        if (!sent.value.equals(code)) {
            return WRONG_CODE;
        }
        sent.used = true;
        return null;
    }

    private static String md5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[CHUNK];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            return Arrays.toString(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private interface Answer {
        JSONObject get() throws JSONException;
    }

    private static final class Session {
        int state;
        Account account;
        String token;
        long tokenCreateTime;
        String refreshToken;
        HiMtgAccAsynResult refreshEvent;
        Runnable refresher;
    }

    /** The engine of one native object: its sessions (signed in, anonymous) and its thread. */
    static final class Engine {
        final HandlerThread thread;
        final Handler handler;
        final Session[] sessions = {new Session(), new Session()};
        final Map<Long, Runnable> pending = new HashMap<>();

        Engine(long handle) {
            thread = new HandlerThread("AccountServerStandIn-" + handle);
            thread.start();
            handler = new Handler(thread.getLooper());
            for (int i = 0; i < sessions.length; i++) {
                final int which = i;
                sessions[i].refresher = () -> refresh(which);
            }
        }

        /** Answers on the engine thread, computing the reply when the request is served. */
        private long post(HiMtgAccAsynResult cb, Answer answer) {
            final long id;
            synchronized (lock) {
                id = nextId++;
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    String body;
                    networkDelay();
                    synchronized (lock) {
                        if (pending.remove(id) == null) {
                            return;
                        }
                        try {
                            body = answer.get().toString();
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    cb.onAsynResult(200, body);
                }
            };
            synchronized (lock) {
                pending.put(id, task);
            }
            handler.post(task);
            return id;
        }

        /** The round trip to the server, in real time (the app's clock is Robolectric's). */
        private void networkDelay() {
            try {
                Thread.sleep(NETWORK_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        boolean cancel(long id) {
            Runnable task;
            synchronized (lock) {
                task = pending.remove(id);
                if (task == null) {
                    return false;
                }
                for (Session s : sessions) {
                    if (s.state == 2) {
                        s.state = s.token == null ? 0 : 1;
                    }
                }
            }
            handler.removeCallbacks(task);
            return true;
        }

        /** Marks a session as signing in; the answer ends it signed in or as it was. */
        private long signingIn(int which, HiMtgAccAsynResult cb, Answer answer) {
            synchronized (lock) {
                sessions[which].state = 2;
            }
            return post(cb, () -> {
                JSONObject reply = answer.get();
                Session s = sessions[which];
                if (s.state == 2) {
                    s.state = s.token == null ? 0 : 1;
                }
                return reply;
            });
        }

        private JSONObject signedIn(int which, Account account, String keepRefreshToken) throws JSONException {
            Session s = sessions[which];
            if (s.refreshToken != null && !s.refreshToken.equals(keepRefreshToken)) {
                refreshTokens.remove(s.refreshToken);
            }
            s.account = account;
            s.token = UUID.randomUUID().toString();
            s.tokenCreateTime = System.currentTimeMillis();
            s.refreshToken = which == ANONYMOUS ? null
                    : keepRefreshToken != null ? keepRefreshToken : UUID.randomUUID().toString();
            if (s.refreshToken != null) {
                refreshTokens.put(s.refreshToken, account);
            }
            s.state = 1;
            handler.removeCallbacks(s.refresher);
            handler.postDelayed(s.refresher, TOKEN_LIFETIME_MS);

            JSONObject reply = ok()
                    .put("token", s.token)
                    .put("tokenCreateTime", s.tokenCreateTime)
                    .put("tokenExpiredTime", s.tokenCreateTime + TOKEN_LIFETIME_MS);
            if (s.refreshToken != null) {
                reply.put("refreshToken", s.refreshToken)
                        .put("refreshTokenExpiredTime", s.tokenCreateTime + 30 * 24 * TOKEN_LIFETIME_MS);
            }
            return reply.put("subscriberId", account.subscriberId).put("customerId", account.customerId);
        }

        /**
         * When the token runs out: an anonymous session (no refresh token) ends; a signed-in one gets
         * new tokens, and the registered callback is told once.
         */
        private void refresh(int which) {
            HiMtgAccAsynResult event;
            String body;
            synchronized (lock) {
                Session s = sessions[which];
                if (s.state != 1) {
                    return;
                }
                if (which == ANONYMOUS) {
                    s.state = 0;
                    s.account = null;
                    s.token = null;
                    return;
                }
                try {
                    signedIn(which, s.account, null);
                    body = ok().put("nickName", s.account.nickName).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                event = s.refreshEvent;
                s.refreshEvent = null;
            }
            if (event != null) {
                event.onAsynResult(200, body);
            }
        }

        private Account signedInAccount() {
            Session s = sessions[ACCOUNT];
            return s.state == 1 ? s.account : null;
        }

        long signIn(String loginName, String pswd, HiMtgAccAsynResult cb) {
            return signingIn(ACCOUNT, cb, () -> {
                Account account = accounts.get(loginName);
                if (account == null || account.password == null || !account.password.equals(pswd)) {
                    return error(USER_PWD_ERROR, "Wrong login name or password");
                }
                return signedIn(ACCOUNT, account, null);
            });
        }

        long signInWithAnonymous(HiMtgAccAsynResult cb) {
            return signingIn(ANONYMOUS, cb, () -> signedIn(ANONYMOUS, new Account(null, null), null));
        }

        long signInWithToken(String refreshToken, HiMtgAccAsynResult cb) {
            return signingIn(ACCOUNT, cb, () -> {
                Account account = refreshTokens.get(refreshToken);
                if (account == null) {
                    return error(TOKEN_INVALID, "Token invalid");
                }
                return signedIn(ACCOUNT, account, refreshToken);
            });
        }

        long acquireAuthCode(int type, String phone, HiMtgAccAsynResult cb) {
            return post(cb, () -> {
                if (type == Constants.AuthCodeType.PinAuthCode && !accounts.containsKey(phone)) {
                    return response(error(PHONE_UNREGISTERED, "Phone number not registered"));
                }
                Code last = codes.get(phone);
                long now = SystemClock.elapsedRealtime();
                if (last != null && now - last.sentAt < CODE_INTERVAL_MS) {
                    return response(error(CODE_TOO_OFTEN, "Codes requested too often"));
                }
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                codes.put(phone, new Code(code, now));
                Log.i(TAG, "SMS to " + phone + ": verification code " + code);
                return response(ok());
            });
        }

        /** Registers the phone, or signs it in when it is registered and no password is given. */
        long register(String phone, String pswd, String authCode, HiMtgAccAsynResult cb) {
            return signingIn(ACCOUNT, cb, () -> {
                Account account = accounts.get(phone);
                if (account != null && pswd != null) {
                    return response(error(PHONE_REGISTERED, "Phone number already registered"));
                }
                String refused = checkCode(phone, authCode);
                if (refused != null) {
                    return response(error(refused, "Verification code wrong"));
                }
                if (account == null) {
                    account = new Account(phone, pswd);
                    accounts.put(phone, account);
                }
                return response(signedIn(ACCOUNT, account, null));
            });
        }

        long getUserInfo(HiMtgAccAsynResult cb) {
            return post(cb, () -> {
                Account account = signedInAccount();
                if (account == null) {
                    return response(error(TOKEN_INVALID, "Not signed in"));
                }
                JSONObject customerInfo = new JSONObject()
                        .put("name", account.phone)
                        .put("loginName", account.phone)
                        .put("customerId", account.customerId)
                        .put("customerPicUrl", "")
                        .put("nickName", account.nickName)
                        .put("mobilePhone", account.phone)
                        .put("mobilePhoneChecked", 1);
                JSONObject subscriber = new JSONObject().put("subscriberId", account.subscriberId);
                return response(ok().put("customerInfo", customerInfo)
                        .put("subscriberList", new JSONObject().put("subscriberSimpleInfo", subscriber)));
            });
        }

        long modifyUserInfo(String nickName, HiMtgAccAsynResult cb) {
            return post(cb, () -> {
                Account account = signedInAccount();
                if (account == null) {
                    return error(TOKEN_INVALID, "Not signed in");
                }
                if (nickName != null) {
                    account.nickName = nickName;
                }
                return ok();
            });
        }

        long modifyPhoneNumberByAuthCode(String phone, String authCode, HiMtgAccAsynResult cb) {
            return post(cb, () -> {
                Account account = signedInAccount();
                if (account == null) {
                    return response(error(TOKEN_INVALID, "Not signed in"));
                }
                Account owner = accounts.get(phone);
                if (owner != null && owner != account) {
                    return response(error(PHONE_REGISTERED, "Phone number already registered"));
                }
                String refused = checkCode(phone, authCode);
                if (refused != null) {
                    return response(error(refused, "Verification code wrong"));
                }
                accounts.remove(account.phone);
                account.phone = phone;
                accounts.put(phone, account);
                return response(ok());
            });
        }

        long modifyPswdByAuthCode(String loginName, String authCode, String newPswd, HiMtgAccAsynResult cb) {
            return post(cb, () -> {
                Account account = accounts.get(loginName);
                if (account == null) {
                    return response(error(PHONE_UNREGISTERED, "Phone number not registered"));
                }
                String refused = checkCode(loginName, authCode);
                if (refused != null) {
                    return response(error(refused, "Verification code wrong"));
                }
                account.password = newPswd;
                return response(ok());
            });
        }

        boolean setRefreshTokenEvent(HiMtgAccAsynResult cb, boolean anonymous) {
            synchronized (lock) {
                sessions[anonymous ? ANONYMOUS : ACCOUNT].refreshEvent = cb;
            }
            return true;
        }

        /** type is Constants.TokenType: 1 the refresh token, else the access token. */
        String getSessionToken(int type, boolean anonymous) {
            synchronized (lock) {
                Session s = sessions[anonymous ? ANONYMOUS : ACCOUNT];
                if (s.state != 1) {
                    return null;
                }
                return type == Constants.TokenType.RefreshToken ? s.refreshToken : s.token;
            }
        }

        int getSessionState(boolean anonymous) {
            synchronized (lock) {
                return sessions[anonymous ? ANONYMOUS : ACCOUNT].state;
            }
        }

        /** Ends both sessions; a total exit (signing out) also revokes the refresh token. */
        boolean exit(boolean total) {
            synchronized (lock) {
                for (Session s : sessions) {
                    if (total && s.refreshToken != null) {
                        refreshTokens.remove(s.refreshToken);
                    }
                    handler.removeCallbacks(s.refresher);
                    s.state = 0;
                    s.account = null;
                    s.token = null;
                    s.refreshToken = null;
                    s.refreshEvent = null;
                }
            }
            return true;
        }

        long checkUpgradeVersion(String appName, String currentVersion, HiMtgAccAsynResult cb) {
            return post(cb, () -> {
                if (sessions[ACCOUNT].state != 1 && sessions[ANONYMOUS].state != 1) {
                    return response(error(TOKEN_INVALID, "Not signed in"));
                }
                Release r = release;
                int current;
                try {
                    current = Integer.parseInt(currentVersion);
                } catch (NumberFormatException e) {
                    current = 0;
                }
                // The downloadUrl is only a relative path built from the app name and version
                // code, and nothing serves it. downLoadUpgradeFile writes the in-memory release
                // whatever URL the app holds, whereas a real server hands out a link that the file
                // is fetched from.
                return response(ok()
                        .put("updateFlag", r == null ? 0 : r.updateFlag)
                        .put("latestVersionName", r == null ? "" : r.versionName)
                        .put("versionDesc", r == null ? "" : r.desc)
                        .put("latestVersion", r == null ? current : r.versionCode)
                        .put("downloadUrl", r == null ? "" : "upgrade/" + appName + "/" + r.versionCode + ".apk")
                        .put("fileSize", r == null ? 0 : r.file.length));
            });
        }

        /** Writes the released file to localPath, reporting progress and events 0, 1 and 2. */
        boolean downLoadUpgradeFile(HiMtgAccUpgrade upgrade, String localPath) {
            final Release r;
            synchronized (lock) {
                r = release;
            }
            if (r == null || localPath == null) {
                return false;
            }
            // The download is a copy from memory on the engine thread after one fixed real-time
            // delay, so progress climbs to the full length in 64 KiB steps and no network failure
            // can occur. Only an IOException while writing to localPath gives event 1 with state
            // 1.
            handler.post(() -> {
                networkDelay();
                upgrade.onEvent(0, 0);
                File file = new File(localPath);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int pos = 0; pos < r.file.length; ) {
                        int n = Math.min(CHUNK, r.file.length - pos);
                        out.write(r.file, pos, n);
                        pos += n;
                        upgrade.onDownloadProgress(pos, r.file.length);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "download to " + localPath + " failed", e);
                    upgrade.onEvent(1, 1);
                    return;
                }
                upgrade.onEvent(1, 0);
                String md5;
                try {
                    md5 = md5(new FileInputStream(file));
                } catch (IOException e) {
                    md5 = "";
                }
                upgrade.onEvent(2, r.md5.equals(md5) ? 0 : 1);
            });
            return true;
        }

        long reportUpgradeEvents(String appName, String reportCode, String state, HiMtgAccAsynResult cb) {
            return post(cb, () -> {
                upgradeEvents.add(reportCode + ":" + state);
                Log.i(TAG, "upgrade event " + reportCode + " (" + state + ") from " + appName);
                return response(ok());
            });
        }
    }
}
