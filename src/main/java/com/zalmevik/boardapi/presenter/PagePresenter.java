/*
 * Keeps the board's page list and current index, which local and remote turns share. pageInit must
 * run first: until it creates page 1 the index stays -1 and every turn is refused. Each successful
 * turn hands the new current page to the DrawViewPresenter, if one is set. Only local turns then
 * send the command through the message client.
 */
package com.zalmevik.boardapi.presenter;

import com.zalmevik.boardapi.paint.PageModel;
import com.zalmevik.boardapi.util.StorageManager;
import com.zalmevik.whiteboardsdk.HsMessageClient;
import com.zalmevik.whiteboardsdk.model.MotionEventModel;

import java.util.ArrayList;

/**
 * Keeps the board's pages (at most 20) and turns them. A turn on the last page appends a page.
 * Local turns are published; remote turns are applied without being sent back and reported
 * through the PageChangeCallBack.
 */
public class PagePresenter extends BasePresenter {
    /**
     * The cap is checked only when a turn past the last page would append one, so from page 20 of
     * 20 a next turn is refused.
     */
    private static final int MAX_PAGES = 20;

    public interface PageChangeCallBack {
        void onNextPageCallBack();

        void onPrePageCallBack();
    }

    private final ArrayList<PageModel> mPages = new ArrayList<PageModel>();
    /**
     * This is -1 until pageInit creates the first page. After that it stays within 0..size-1,
     * because pages are only appended and turns never step outside the list.
     */
    private int mCurrentIndex = -1;
    private PageChangeCallBack mPageChangeCallBack;
    private HsMessageClient mClient;
    private DrawViewPresenter mDrawPresenter;
    private MainPresenter.MainUi mMainUi;

    public void setPageChangeCallBack(PageChangeCallBack callBack) {
        mPageChangeCallBack = callBack;
    }

    public void setHSMessageClient(HsMessageClient client) {
        mClient = client;
    }

    public void setDrawPresenter(DrawViewPresenter drawPresenter) {
        mDrawPresenter = drawPresenter;
        if (drawPresenter != null) {
            // Sets a back-reference so the draw presenter can reach this presenter.
            drawPresenter.mPagePresenter = this;
        }
    }

    public void setMainUi(MainPresenter.MainUi mainUi) {
        mMainUi = mainUi;
    }

    public void onUiDetached() {
        // Only the callback is dropped. The client, draw presenter and pages stay, so later turns
        // still draw and publish but report to nobody.
        mPageChangeCallBack = null;
    }

    public void tryCreateMeetingFileName() {
        StorageManager.createMeetingFolderName();
    }

    /**
     * Creates page 1 on first use and shows the current page.
     */
    public void pageInit() {
        if (mPages.isEmpty()) {
            // Runs only with the creation of page 1, on a call made while the list is empty. Later
            // calls just show the current page again.
            PageModel.resetInstanceCount();
            mPages.add(new PageModel(1, 1));
            mCurrentIndex = 0;
        }
        if (mDrawPresenter != null) {
            // pageInit shows the page through initPageData, while turns use changePage in
            // showCurrent.
            mDrawPresenter.initPageData(mPages.get(mCurrentIndex));
        }
    }

    public void nextPage() {
        // The command is published only when the turn happened. A refused turn (before pageInit,
        // or at the 20-page cap) sends nothing.
        if (turnNext()) {
            send(MotionEventModel.COMMAND_NEXTPAGE);
        }
    }

    public void prePage() {
        // Nothing is sent from the first page, where turnPrevious refuses.
        if (turnPrevious()) {
            send(MotionEventModel.COMMAND_PREPAGE);
        }
    }

    /**
     * A page turn received from another participant.
     */
    void onRemotePageTurn(boolean next) {
        if (next) {
            // Nothing is sent here, so a remote turn is not echoed back. The callback fires only
            // if the turn succeeded.
            if (turnNext() && mPageChangeCallBack != null) {
                mPageChangeCallBack.onNextPageCallBack();
            }
        } else if (turnPrevious() && mPageChangeCallBack != null) {
            mPageChangeCallBack.onPrePageCallBack();
        }
    }

    private boolean turnNext() {
        if (mCurrentIndex < 0) {
            return false;
        }
        // On the last page a new page is appended before moving. For example, with five pages and
        // index 4, a page is built with 6 as its first argument and the index becomes 5.
        if (mCurrentIndex == mPages.size() - 1) {
            if (mPages.size() >= MAX_PAGES) {
                return false;
            }
            mPages.add(new PageModel(mPages.size() + 1, 1));
        }
        mCurrentIndex++;
        showCurrent();
        return true;
    }

    private boolean turnPrevious() {
        if (mCurrentIndex <= 0) {
            return false;
        }
        mCurrentIndex--;
        showCurrent();
        return true;
    }

    private void showCurrent() {
        if (mDrawPresenter != null) {
            mDrawPresenter.changePage(mPages.get(mCurrentIndex));
        }
    }

    private void send(int command) {
        if (mClient != null) {
            // Page turns carry no payload, so every argument apart from the command is null, false
            // or 0.
            mClient.sendHsMessage(command, null, false, 0, 0);
        }
    }
}
