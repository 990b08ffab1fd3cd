package com.zalmevik.boardapi.command;

import android.graphics.PointF;

public class ZoomCommand extends Command {

    protected ZoomCommand(float scale, Command command, PointF pivot) {
        super(command.mId,command, command.mElement, command.mPaint);
        mRegin = mElement.getRegin();
        mPaint.setStrokeWidth(mPaint.getStrokeWidth() * scale);
    }

    /**
     * Returns null for a zero or negative scale. Stroke width follows the scale, so width 4 at 1.5
     * becomes 6.
     */
    public static ZoomCommand gen(float scale, Command command, PointF pivot) {
        return  scale > 0 ? new ZoomCommand(scale, command, pivot) : null;
    }
}
