/*
 * Implements PaintOperation with no-op commands and neutral answers (null, 0, false,
 * EraserStatus.NONE), so subclasses override only what they use. Callers must cope with a null
 * region, path, image or last point from any operation that keeps these defaults.
 */
package com.zalmevik.boardapi.operation;

import android.graphics.Region;

import com.zalmevik.boardapi.command.CustomPath;
import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.SerializablePointF;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.Constant;

public class EmptyOperation implements PaintOperation {
    @Override
    public Constant.OpertationType getType() {
        // Each operation class here replaces PATH with its own type.
        return Constant.OpertationType.PATH;
    }

    @Override
    public void finish(TouchPoint event) {

    }

    @Override
    public void setStatus(Constant.EraserStatus status) {

    }

    @Override
    public CustomPath getCustomPath() {
        return null;
    }

    @Override
    public Region getRegion() {
        return null;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public SerializablePointF getLastPoint() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isEraser() {
        return false;
    }

    @Override
    public boolean update(TouchPoint event) {
        return false;
    }

    @Override
    public PaintElement getImage() {
        return null;
    }

    @Override
    public boolean isReady() {
        // None of the operations here override isReady, so each of them reports false.
        return false;
    }

    @Override
    public Constant.EraserStatus getStatus() {
        return Constant.EraserStatus.NONE;
    }
}
