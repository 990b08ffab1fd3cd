/*
 * Keeps the set of attached UIs for a presenter and gives each one a callback from
 * createUiCallback. It runs onUiAttached and populateUi for a UI once the presenter is
 * initialized, either at attach time or later in onInited.
 */
package com.zalmevik.boardapi.presenter;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseUiPresenter<U extends BaseUiPresenter.Ui<UC>, UC>
        extends BasePresenter {

    public interface Ui<UC> {
        int getID();

        void setCallback(UC callback);
    }

    /**
     * Copy-on-write set: loops see a snapshot, and adding a UI already present leaves the set
     * unchanged, though attachUi still resets its callback and reruns the hooks.
     */
    private final Set<U> mUis = new CopyOnWriteArraySet<U>();
    /**
     * Read-only view returned by getUis that reflects later attaches and detaches.
     */
    private final Set<U> mUnmodifiableUis = Collections.unmodifiableSet(mUis);

    public final synchronized void attachUi(U ui) {
        if (ui == null) {
            return;
        }
        mUis.add(ui);
        ui.setCallback(createUiCallback(ui));
        if (isInited()) {
            onUiAttached(ui);
            populateUi(ui);
        }
    }

    protected abstract UC createUiCallback(U ui);

    public final synchronized void detachUi(U ui) {
        if (ui == null) {
            return;
        }
        // The hook runs while the UI still holds its callback and is still in the set.
        onUiDetached(ui);
        ui.setCallback(null);
        mUis.remove(ui);
    }

    protected synchronized U findUi(int id) {
        for (U ui : mUis) {
            if (ui.getID() == id) {
                return ui;
            }
        }
        return null;
    }

    protected final Set<U> getUis() {
        return mUnmodifiableUis;
    }

    @Override
    protected void onInited() {
        if (!mUis.isEmpty()) {
            for (U ui : mUis) {
                onUiAttached(ui);
                populateUi(ui);
            }
        }
    }

    protected void onUiAttached(U ui) {

    }

    protected void onUiDetached(U ui) {

    }

    /**
     * Populates only the first UI that has the given id.
     */
    protected final synchronized void popuateUi(int id) {
        U ui;
        for (Iterator<U> it = mUis.iterator(); it.hasNext();) {
            ui = it.next();
            if (ui.getID() == id) {
                populateUi(ui);
                break;
            }
        }
    }

    protected void populateUi(U ui) {

    }

    protected final synchronized void populateUis() {
        for (U ui : mUis) {
            populateUi(ui);
        }
    }

}
