/*
 * Ordered list of conference models with change callbacks. Adds, removes and clear run only on the
 * thread of the Looper given at construction, and each reports its change to every registered
 * MemberChangeCallback. Reads and callback registration work from any thread under the object's
 * own lock, which subclasses also take when they walk the list.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference List Base
 */

public class ConferenceListBase {
    protected final String TAG = this.getClass().getSimpleName();

    @NonNull
    private final Looper changeLooper;
    @Nullable
    private final List<MemberChangeCallback> changeCallbacks = new ArrayList<>();
    @Nullable
    private final List<ConferenceModelBase> models = new ArrayList<>();

    public ConferenceListBase(@NonNull final Looper changeLooper) {
        this.changeLooper = changeLooper;
    }

    public void registerMonitor(MemberChangeCallback callback) {
        synchronized (this) {
            changeCallbacks.add(callback);
        }
    }

    public void unregisterMonitor(MemberChangeCallback callback) {
        synchronized (this) {
            changeCallbacks.remove(callback);
        }
    }

    public void unregisterAllMonitors() {
        synchronized (this) {
            changeCallbacks.clear();
        }
    }

    public int getSize() {
        synchronized (this) {
            return models.size();
        }
    }

    /**
     * The visitor runs while the lock is held, so it sees a stable list but blocks calls from
     * other threads until it returns.
     */
    public void getModels(@Nullable Visitor visitor) {
        if (visitor != null) {
            synchronized (this) {
                for (ConferenceModelBase model : models) {
                    visitor.onVisit(model);
                }
            }
        }
    }

    /**
     * An out-of-range index calls nothing.
     */
    public void getModelAt(@Nullable Visitor visitor, int index) {
        if (visitor != null) {
            synchronized (this) {
                if (index >= 0 && index < models.size()) {
                    visitor.onVisit(models.get(index));
                }
            }
        }
    }

    public ConferenceModelBase getModelAt(int index) {
        synchronized (this) {
            if (index >= 0 && index < models.size()) {
                return models.get(index);
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; callers must hold this object's lock while iterating it.
     */
    protected List<ConferenceModelBase> getModels() {
        synchronized (this) {
            return models;
        }
    }

    protected boolean addMemberOnThread(final ConferenceModelBase modelBase) {
        boolean result = false;
        if (modelBase != null) {
            // Off the owning thread the add is refused and false is returned.
            result = changeLooper == Looper.myLooper();
            Log.d(TAG, "result:" + result);
            if (result) {
                synchronized (this) {
                    models.add(modelBase);

                    for (MemberChangeCallback callback : changeCallbacks) {
                        // Callbacks run in registration order inside the lock, after the model is
                        // already in the list.
                        callback.onChanged(this, modelBase, true);
                    }

                    result = true;
                }
            }
        }
        return result;
    }

    protected boolean removeMemberOnThread(final ConferenceModelBase modelBase) {
        boolean result = false;
        if ((modelBase != null) && changeLooper == Looper.myLooper()) {
            synchronized (this) {
                // Removes the first equal element; callbacks fire only when something was removed.
                result = models.remove(modelBase);
                if (result) {
                    for (MemberChangeCallback callback : changeCallbacks) {
                        callback.onChanged(this, modelBase, false);
                    }
                }
            }
        }
        return result;
    }

    public void clear() {
        if (changeLooper == Looper.myLooper()) {
            synchronized (this) {
                boolean change = models.size() > 0;
                models.clear();
                if (change) {
                    for (MemberChangeCallback callback : changeCallbacks) {
                        // Sends one notification for the whole list, with a null model, and only
                        // when the list was non-empty before.
                        callback.onChanged(this, null, false);
                    }
                }
            }
        }
    }

    //清除监听与数据
    public void reset(){
        // Unlike clear, this works from any thread and drops the monitors first, so the data
        // removal is reported to no one.
        unregisterAllMonitors();
        synchronized (this){
            models.clear();
        }
    }
}
