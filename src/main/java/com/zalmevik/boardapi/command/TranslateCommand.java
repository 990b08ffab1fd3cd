/*
 * Moves a command by an offset, using the source element's copy shifted by dx and dy as its
 * element and region.
 */
package com.zalmevik.boardapi.command;

public class TranslateCommand extends Command {

    protected TranslateCommand(float dx, float dy, Command command) {
        super(command.mId,command, command.mElement.copy(dx, dy), command.mPaint);
        mRegin = mElement.getRegin();
    }
    
    public static TranslateCommand gen(float dx, float dy, Command command) {
        return  (Math.abs(dx) > 10 || Math.abs(dy) > 10) ? new TranslateCommand(dx, dy, command) : null;
    }
}
