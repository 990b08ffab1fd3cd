/*
 * Contract for the drawing presenter. It binds and switches PageModel pages; sets pen width, pen
 * color and the paint and board modes; clears the screen and undoes or redoes edits; accepts
 * gesture points; reports the current pen state and the background color and type; and takes a
 * MainPresenter callback.
 */
package com.zalmevik.boardapi.presenter;

import com.zalmevik.boardapi.config.GestureConfig;
import com.zalmevik.boardapi.paint.PageModel;

import java.util.ArrayList;

public interface IDrawPresenter {
    
    public void initPageData(PageModel page);

    public void setPenWidth(int width);

    public int getBackGroudColor();

    public void setPenColor(int color);

    public void setMode(int mode);

    public void clearScreen();

    public void setPaintMode(int paintMode);

    public void reDo();

    public void unDo();

    public boolean getCanReDo();

    public boolean getCanUndo();

    public GestureConfig getPaintData();

    public int getMode();

    public void onGesture(int x, int y, ArrayList<Integer> points);

    public boolean isEarseArea();

    public boolean isContentView();

    public DrawViewPresenter.PenSate getCurrentOperate();

    public void changePage(PageModel page);

    public int getBackgroundType();

    public void changeToPenMode();

    public void setDrawPresenterCallback(MainPresenter.DrawPresenterCallback drawPresenterCallback);

    public void setWhiteboardEnable(boolean flag);

    public void changeToPenModeImmediate();
}
