// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    String get(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        for (KeyValuePair pair : optional) {
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        return null;
    }
}
