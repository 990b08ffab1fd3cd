/*
 * Builds a group holding one delete command for every command stored in the stack's map. It
 * returns null for an empty stack. The last stack entry goes to the group constructor only if it
 * is a group; otherwise null is passed.
 */
package com.zalmevik.boardapi.command;

import com.zalmevik.boardapi.util.BoardLog;
import com.zalmevik.boardapi.util.GroupedSparseArray;

public class ScreenDelCommand extends CommandGroup {

    protected ScreenDelCommand(CommandGroup command) {
        super(command);
    }
    
    public static ScreenDelCommand gen(CommandStack stack) {
    	ScreenDelCommand commonDelCommand = null;
    	
        if (!stack.isEmpty()) {
        	Command command = stack.lastElement();
        	BoardLog.log("testwm", "stack.lastElement() = " + stack.lastElement());
        	if(command == null || !(command instanceof CommandGroup)) {
        		command = null;
        	}
        	
        	BoardLog.log("testwm", "ScreenTranslateCommand command = " + command);
        	commonDelCommand = new ScreenDelCommand((CommandGroup) command);
        	
        	GroupedSparseArray commands = stack.getCommands();
        	
        	BoardLog.log("testwm", "ScreenTranslateCommand commands.size() = " + commands.size());
        	// Every map entry gets a DelCommand, whatever its region.
        	for(int i = 0; i < commands.size(); i++) {
        		
        		commonDelCommand.add(DelCommand.gen(((Command) commands.valueAt(i))));
        	}
        }
        
    	
    	return commonDelCommand;
    }

}
