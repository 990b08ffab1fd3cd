/*
 * A command that holds child commands in a list. Its id is always COMMAND_GROUP, and its parent id
 * and region come from the parent group passed in.
 */
package com.zalmevik.boardapi.command;

import android.util.Log;

import java.util.ArrayList;

public class CommandGroup extends Command {
	protected ArrayList<Command> mCommandList = new ArrayList<Command>();

	protected CommandGroup(CommandGroup parent) {
		super(CommandConst.COMMAND_GROUP, parent, null,null);
	}

	protected void add(Command command) { 	
	        Log.i("testwm", "CommandGroup command = "+command);
		mCommandList.add(command); 
	
	}

	/**
	 * ArrayList.remove(Object) drops only the first entry equal to command.
	 */
	protected void remove(Command command) {
	        Log.i("testwm", "CommandGroup command = "+command);
		mCommandList.remove(command);
	}

	ArrayList<Command> getCommandList() {
		return mCommandList;
	}


}
