/*
 * Turns a command into its erased form. It keeps the id and paint, uses the source element's
 * delete() result as its element and region, and is flagged as a delete; gen returns null for
 * null.
 */
package com.zalmevik.boardapi.command;

public class EraserCommand extends Command {

    protected EraserCommand(Command command) {
        super(command.mId, command, command.mElement, command.mPaint);
        mElement = command.mElement.delete();
        mRegin = mElement.getRegin();
    }
    
    public static EraserCommand gen(Command command) {
        EraserCommand eraserCommand = null;
        if (command != null) {
            eraserCommand = new EraserCommand(command);
            eraserCommand.setIsDelCommand(true);
        }
        return eraserCommand;
    }

}
