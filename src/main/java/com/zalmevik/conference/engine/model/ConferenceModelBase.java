/*
 * Base for observable models. Fields tagged with ChangeId are collected by reflection at
 * construction. setDataOnThread writes one of them by its id, compares the old and new values, and
 * tells every registered ChangeCallback about a change. Writes are only allowed on the thread of
 * the construction Looper. With autoReset, or with no monitor and the delivery flag set, the field
 * gets its old value back after notification, so the new value is visible only during the
 * callbacks.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Conference Model Base
 */

public class ConferenceModelBase {
    private final static String TAG = "ConferenceModelBase";

    @NonNull
    private final Looper changeLooper;
    @Nullable
    private final List<ChangeCallback> changeCallbacks = new ArrayList<>();
    private final List<Field> properties = new ArrayList<>();
    private final boolean autoReset;

    public ConferenceModelBase(@NonNull final Looper changeLooper, final boolean autoReset) {
        this.changeLooper = changeLooper;
        this.autoReset = autoReset;
        registerPropertyChangeId();
    }

    public ConferenceModelBase(@NonNull final Looper changeLooper) {
        this(changeLooper, false);
    }

    private void registerPropertyChangeId() {
        // getClass() gives the runtime subclass, but getDeclaredFields covers only that class's
        // own fields, not those declared in intermediate superclasses.
        for (Field field : getClass().getDeclaredFields()) {
            ChangeId changeIdAnnotation = field.getAnnotation(ChangeId.class);
            if (changeIdAnnotation != null) {
                properties.add(field);
            }
        }
    }

    public void registerMonitor(ChangeCallback callback) {
        synchronized (this) {
            // Inserted at the front, so the newest monitor is notified first.
            changeCallbacks.add(0, callback);
        }
    }

    public void unregisterMonitor(ChangeCallback callback) {
        synchronized (this) {
            changeCallbacks.remove(callback);
        }
    }

    public void unregisterAllMonitors() {
        synchronized (this) {
            changeCallbacks.clear();
        }
    }

    protected boolean changeAllowed() {
        // Compares Looper identity; every subclass setter relies on this check.
        return changeLooper == Looper.myLooper();
    }

    protected void setDataOnThread(final int id, Object value) {
        setDataOnThread(id, value, false);
    }

    protected void setDataOnThread(final int id, Object value, final boolean deliverChangeIfNoMonitor) {

        if (changeAllowed()) {
            LogUtil.d(TAG, "changeId:" + id + " to value:" + value);
            int changeId;
            boolean change = false;
            Object original = null;

            // Only the first field tagged with the id is written; an unknown id writes nothing and
            // notifies no one.
            for (Field field : properties) {
                changeId = field.getAnnotation(ChangeId.class).value();
                if (id == changeId) {
                    try {
                        field.setAccessible(true);
                        original = field.get(this);
                        field.set(this, value);
                        LogUtil.d(TAG, "original:", original, ",value:", value);
                        // Change is decided by equals in both directions; two nulls, or two equal
                        // objects, count as no change.
                        if ((value != null && !value.equals(original)) || (original != null && !original.equals(value))) {
                            change = true;
                        }
                    } catch (IllegalAccessException e) {
                        LogUtil.d(TAG, "IllegalAccessException:" + e);
                    }
                    break;
                }
            }

            if (change) {
                // with no monitor registered, the flag asks for the value to be restored
                boolean resetWithoutMonitor;
                synchronized (this) {
                    for (ChangeCallback callback : changeCallbacks) {
                        // Callbacks run inside the lock with the new value already in the field.
                        callback.onChanged(this, id);
                    }

                    resetWithoutMonitor = changeCallbacks.isEmpty() && deliverChangeIfNoMonitor;
                }
                LogUtil.d(TAG, "changed");
                // E.g. with autoReset set, a field holding A and a value of B: the callbacks see
                // B, then the field goes back to A.
                if (autoReset || resetWithoutMonitor) {
                    for (Field field : properties) {
                        changeId = field.getAnnotation(ChangeId.class).value();
                        if (id == changeId) {
                            try {
                                field.setAccessible(true);
                                // Puts back the value read before the write, which may be null.
                                field.set(this, original);
                                LogUtil.d(TAG, "auto reset");
                            } catch (IllegalAccessException e) {
                                LogUtil.d(TAG, "IllegalAccessException:" + e);

                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
