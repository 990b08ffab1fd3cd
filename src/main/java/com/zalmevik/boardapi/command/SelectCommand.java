/*
 * Records a change in selection. It keeps the source id and paint, takes the element returned by
 * select(isSelect), and sets the select flag to that value; gen returns null for null.
 */
package com.zalmevik.boardapi.command;

public class SelectCommand extends Command {

    protected SelectCommand(Command command, boolean isSelect) {
        super(command.mId, command, command.mElement, command.mPaint);
        
        mElement = command.mElement.select(isSelect);
    }
    
    public static SelectCommand gen(Command command, boolean isSelect) {
        SelectCommand cmd = null;
        if (command != null) {
            cmd = new SelectCommand(command, isSelect);
            cmd.setIsSelectCommand(isSelect);
        }
        return cmd;
    }
}
