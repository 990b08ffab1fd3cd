/*
 * Builds a group that shifts every stored command by the same offset, one TranslateCommand per
 * entry, and marks it as a RoamCommand. The last stack entry goes to the group constructor only if
 * it is a group.
 */
package com.zalmevik.boardapi.command;

import com.zalmevik.boardapi.util.BoardLog;
import com.zalmevik.boardapi.util.GroupedSparseArray;

public class ScreenTranslateCommand extends CommandGroup implements RoamCommand {

    protected ScreenTranslateCommand(CommandGroup command) {
        super(command);
    }

    public static ScreenTranslateCommand gen(float dx, float dy, CommandStack stack) {
        ScreenTranslateCommand commonTranslateCommand = null;
        
        // Offsets of 10 or less on both axes return null: dx 12, dy 0 builds the group, while dx
        // 5, dy -8 does not. The stack must not be empty, as lastElement throws on it.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
        	Command command = stack.lastElement();
        	BoardLog.log("testwm", "stack.lastElement() = " + stack.lastElement());
        	if(command == null || !(command instanceof CommandGroup)) {
        		command = null;
        	}
        	
        	BoardLog.log("testwm", "ScreenTranslateCommand command = " + command);
        	commonTranslateCommand = new ScreenTranslateCommand((CommandGroup) command);
        	
        	GroupedSparseArray commands = stack.getCommands();
        	
        	BoardLog.log("testwm", "ScreenTranslateCommand commands.size() = " + commands.size());
        	for(int i = 0; i < commands.size(); i++) {
        		commonTranslateCommand.add(TranslateCommand.gen(dx, dy, ((Command) commands.valueAt(i))));
        	}
        }
        
    	
    	return commonTranslateCommand;
    }

}
