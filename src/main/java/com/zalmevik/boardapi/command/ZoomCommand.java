package com.zalmevik.boardapi.command;

import android.graphics.PointF;

public class ZoomCommand extends Command {

    protected ZoomCommand(float scale, Command command, PointF pivot) {
        super(command.mId,command, command.mElement.clone(), command.mPaint);
        CommandMatrix matrix = new CommandMatrix();
        matrix.postScale(scale, scale, pivot.x, pivot.y);
        command.mElement.transform(mElement, matrix);
        mRegin = mElement.getRegin();
        mPaint.setStrokeWidth(mPaint.getStrokeWidth() * scale);
    }

    /**
     * Returns null for a zero or negative scale. The element is scaled about pivot, and stroke
     * width follows the scale, so width 4 at 1.5 becomes 6.
     */
    public static ZoomCommand gen(float scale, Command command, PointF pivot) {
        return  scale > 0 ? new ZoomCommand(scale, command, pivot) : null;
    }
}
