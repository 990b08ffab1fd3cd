/*
 * Wraps a command for a rotation gesture, reusing its id, element, paint and region.
 */
package com.zalmevik.boardapi.command;

import android.graphics.PointF;

public class RotateCommand extends  Command {
    protected RotateCommand(float angle, Command command, PointF pivot) {
        super(command.mId,command, command.mElement, command.mPaint);
        mRegin = mElement.getRegin();
    }

    public static RotateCommand gen(float angle, Command command, PointF pivot) {
        // Math.abs(NaN) > 0 is false, so a NaN angle returns null just as 0 does.
        return  Math.abs(angle) > 0 ? new RotateCommand(angle, command, pivot) : null;
    }

}
