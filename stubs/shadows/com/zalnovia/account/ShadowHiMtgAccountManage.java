/*
 * Stands in for the native part of HiMtgAccountManage (libHiAccount.so, libHiMTGAccountNative.so):
 * the class's loadLibrary block is skipped, and createNativeObject/destroyNative open and close an
 * engine of AccountServerStandIn, registering its handle with the JniMtgAccount as the native code
 * does.
 */
package com.zalnovia.account;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HiMtgAccountManage.class)
public class ShadowHiMtgAccountManage {
    private JniMtgAccount jni;
    private long handle;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean createNativeObject(Object obj, long pushObject) {
        jni = (JniMtgAccount) obj;
        handle = AccountServerStandIn.openEngine();
        jni.registerNativeObject(handle);
        return true;
    }

    @Implementation
    protected boolean destroyNative() {
        if (jni == null) {
            return false;
        }
        jni.deRegisterNativeObject();
        AccountServerStandIn.closeEngine(handle);
        jni = null;
        return true;
    }
}
