/*
 * Serializable holder for a string-to-string page order map and two save flags.
 * notifyPageOrderChanged sets both flags back to false, so any flag set after a save is cleared
 * again on each change. Only the two setters can set the flags to true.
 */
package com.zalmevik.boardapi.page;

import java.io.Serializable;
import java.util.HashMap;

public class PageModelCacheOrder implements Serializable {
    private static final long serialVersionUID = 9062595239340441996L;

    /**
     * The getter returns this map itself, so entries can be added through it. removeKey does
     * nothing when the key is missing.
     */
    private HashMap<String, String> mPageModelOrderMap = new HashMap<String, String>();
    private boolean mPageModelOrderSaved = false;
    private boolean mPageModelOrdertrySaved = false;

    public PageModelCacheOrder() {
        super();
    }

    public HashMap<String, String> getPageModelOrderMap() {
        return mPageModelOrderMap;
    }

    public boolean isPageModelOrderSaved() {
        return mPageModelOrderSaved;
    }

    public boolean isPageModelOrdertrySaved() {
        return mPageModelOrdertrySaved;
    }

    public void notifyPageOrderChanged() {
        mPageModelOrderSaved = false;
        mPageModelOrdertrySaved = false;
    }

    public void removeKey(String key) {
        mPageModelOrderMap.remove(key);
    }

    public void setPageModelOrderMap(HashMap<String, String> mPageModelOrderMap) {
        this.mPageModelOrderMap = mPageModelOrderMap;
    }

    public void setPageModelOrderSaved(boolean mPageModelOrderSaved) {
        this.mPageModelOrderSaved = mPageModelOrderSaved;
    }

    public void setPageModelOrdertrySaved(boolean mPageModelOrdertrySaved) {
        this.mPageModelOrdertrySaved = mPageModelOrdertrySaved;
    }

}
