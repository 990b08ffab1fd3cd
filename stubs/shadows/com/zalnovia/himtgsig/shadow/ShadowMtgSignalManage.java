/* Shadow of MtgSignalManage standing in for its native libraries (HiMeetingApi, HiSignaling,
 * HiMTGSignalNative): no library is loaded, and creating the native object connects the wrapper to the
 * in-process MeetingServer, which registers the native handle on it as the native side does. */
package com.zalnovia.himtgsig.shadow;

import com.zalnovia.himtgsig.JniMtgSignal;
import com.zalnovia.himtgsig.MtgSignalManage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MtgSignalManage.class)
public class ShadowMtgSignalManage {
    private JniMtgSignal jni;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean createNatvieObject(Object javaMtgSignal) {
        jni = (JniMtgSignal) javaMtgSignal;
        MeetingServer.get().connect(jni);
        return true;
    }

    @Implementation
    protected boolean destroyNative() {
        if (jni == null) {
            return false;
        }
        MeetingServer.get().disconnect(jni);
        jni = null;
        return true;
    }
}
