/*
 * Replaces a command's element with a cut-out piece but keeps its id and paint; gen returns null
 * when the command is null.
 */
package com.zalmevik.boardapi.command;

//抠图命令
public class CutCommand extends Command {

    public CutCommand(Command command,DisplayElement element) {
        super(command.mId, command, element, command.mPaint);
        
    }
    
    public static CutCommand gen(Command command,DisplayElement element) {
        return command != null ? new CutCommand(command,element) : null;
    }
}
