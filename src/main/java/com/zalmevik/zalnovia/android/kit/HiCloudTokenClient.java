/*
 * Wraps the BRS proxy to fetch a room token on its own handler thread and reports the result
 * through a TokenCallback. init stores the area, room and DNS settings and restarts proxy
 * initialisation only on the first call or when any setting changed. startGetRoomToken sets
 * getState and asks the proxy for a token, with this object as listener. onGetRoomToken hops back
 * to the token thread and forwards the result only while getState is still set, so
 * stopGetRoomToken silences late answers. dispose queues the thread's shutdown behind work already
 * posted.
 */
package com.zalmevik.zalnovia.android.kit;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.zalmevik.brsproxy.BRSLister;

import java.io.UnsupportedEncodingException;

public class HiCloudTokenClient implements BRSLister {

	private final String TAG = "HiCloudTokenClient";

	public interface TokenCallback {
		void onToken(String token, String ip, int port, boolean isTLS, String path, String tokenId, String signature);

		void onTokenError(Exception e);

	}

	private @NonNull
	TokenCallback tokenCallback;

	private @NonNull
	final HiCloudThreadHelper tokenThread;

	private com.zalmevik.brsproxyutils.Utils brsproxy = com.zalmevik.brsproxyutils.Utils.getmInstance();

	private boolean initialized = false;

	private boolean isInternet = true;
	private String areaCode = "";
	private String areaServerIp = "";
	private String roomServerIp = "";
	private String dnsIp = "";

	private boolean secureAreaService = false;
	private boolean secureRoomService = false;

	/**
	 * Read and written only inside runnables on tokenThread, so start, stop and result delivery
	 * see it in posting order.
	 */
	private boolean getState = false;

	HiCloudTokenClient(TokenCallback tokenCallback) {
		this.tokenCallback = tokenCallback;
		tokenThread = new HiCloudThreadHelper(TAG);
	}

	public void init(boolean isInternet, String areaCode, String areaServerIp, String roomServerIp, String dnsIp, boolean secureAreaService, boolean secureRoomService) {
		HiCloudLog.d(TAG, "is internet=" + isInternet + ", area ip=" + areaServerIp
				+ ", room ip=" + roomServerIp + ",dns:"+dnsIp+",secureArea:"+secureAreaService+",secureRoom:"+secureRoomService);

		// All string settings start empty and initialized starts false, so the first call always
		// initialises; a repeated call with identical settings does nothing.
		if (!initialized
				|| this.isInternet != isInternet
				|| !this.areaCode.equals(areaCode)
				|| !this.areaServerIp.equals(areaServerIp)
				|| !this.roomServerIp.equals(roomServerIp)
				|| !this.dnsIp.equals(dnsIp)
				|| this.secureAreaService != secureAreaService
				|| this.secureRoomService != secureRoomService) {
			this.isInternet = isInternet;
			this.areaCode = areaCode;
			this.areaServerIp = areaServerIp;
			this.roomServerIp = roomServerIp;
			this.dnsIp = dnsIp;
			this.secureAreaService = secureAreaService;
			this.secureRoomService = secureRoomService;
			initService();
		}
	}

	private void initService() {

		// Set before the posted initialisation runs, so a second init with the same settings does
		// not start another attempt, even while the first is still retrying.
		initialized = true;
		tokenThread.postRunnable(() -> {
			// A non-zero result from brsproxy.init counts as a failure. There are four attempts in
			// all: after the fourth failure retries reaches 4, onTokenError is called and the loop
			// ends, after about four seconds of sleeping.
			int retries = 0;
			while (brsproxy.init(isInternet, areaCode, areaServerIp, roomServerIp,dnsIp,secureAreaService,secureRoomService) != 0) {
				try {
					// The sleep blocks the token thread, so token requests posted meanwhile wait
					// until initialisation finishes or gives up.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (++retries > 3) {
					if (tokenCallback != null) {
						tokenCallback.onTokenError(new Exception("init failed"));
					}
					break;
				}
			}
		});
	}

	/**
	 * Runs directly on the calling thread, not on tokenThread.
	 */
	public int networkChange() {
		return brsproxy.networkChange();
	}

	@Override
	public void onGetRoomToken(String token, int resultCode, String errorMessage, String ip, int port, boolean isTLS, String path, String tokenId, String signature) {
		// The getState check is posted so that it runs on the token thread in order with
		// startGetRoomToken and stopGetRoomToken.
		tokenThread.postRunnable(() -> {
			if (this.getState) {
				// resultCode 0 is success; any other code is reported as an exception carrying
				// errorMessage.
				if (resultCode == 0) {
					tokenCallback.onToken(token, ip, port, isTLS, path, tokenId, signature);
				} else {
					tokenCallback.onTokenError(new Exception(errorMessage));
				}
			}
		});
	}

	public void startGetRoomToken(String cmdId, String roomId, String pass,
								  String userId, String userPass, String roomName) {
		HiCloudLog.d(TAG, "startGetRoomToken userId:" + userId + ",roomName:" + roomName);
		tokenThread.postRunnable(() -> {
			// The flag is set on the token thread just before the request, so a stop posted after
			// this start clears it before a later result is forwarded.
			this.getState = true;
			brsproxy.getRoomToken(cmdId, roomId, pass,
					userId, userPass, roomName, this);
		});
	}

	public void stopGetRoomToken() {
		HiCloudLog.d(TAG, "stopGetRoomToken");
		tokenThread.postRunnable(() -> {
			this.getState = false;
		});
	}

	/**
	 * The shutdown runs as a queued task, so runnables posted earlier still run before the thread
	 * quits.
	 */
	public void dispose() {
		tokenThread.postRunnable(() -> {
			tokenThread.quitRunnableThread();
		});
	}

	/**
	 * Base64-decodes the token with the DEFAULT flags and reads the bytes as UTF-8, returning null
	 * if that charset is reported unsupported.
	 */
	private final String decodeToken(String token) {
		String decodeTokenStr = null;
		//解码：Base64
		byte[] bytes = Base64.decode(token.getBytes(), Base64.DEFAULT);
		try {
			//作为字符串对象
			decodeTokenStr = new String(bytes, "UTF-8");
			HiCloudLog.d(TAG, "token decoded");
		} catch (UnsupportedEncodingException e) {
			HiCloudLog.d(TAG, "Failed to decode token: " + e.getMessage());
			return null;
		}
		return decodeTokenStr;
	}

}
