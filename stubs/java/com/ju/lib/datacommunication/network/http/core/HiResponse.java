// Stand-in for the vendor HTTP library (com.ju.lib, not served): one reply, status and body.
package com.ju.lib.datacommunication.network.http.core;

import java.nio.charset.StandardCharsets;

public class HiResponse {
    private final int code;
    private final Body body;

    public HiResponse(int code, byte[] data) {
        this.code = code;
        this.body = new Body(data);
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private final byte[] data;

        Body(byte[] data) {
            this.data = data;
        }

        public String string() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }
}
