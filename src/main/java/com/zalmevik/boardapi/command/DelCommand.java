/*
 * Marks a command as deleted by keeping its id, element and paint and setting the delete flag,
 * which selectCommand skips; gen returns null for null.
 */
package com.zalmevik.boardapi.command;

public class DelCommand extends Command {

    protected DelCommand(Command command) {
        super(command.mId, command, command.mElement, command.mPaint);
    }
    
    public static DelCommand gen(Command command) {
        DelCommand cmd = null;
        if (command != null) {
            cmd = new DelCommand(command);
            cmd.setIsDelCommand(true);
        }
        return cmd;
    }
}
