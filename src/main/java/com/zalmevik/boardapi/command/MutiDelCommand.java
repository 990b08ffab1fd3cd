/*
 * Builds a group of delete commands for each stored command whose region overlaps the bounds of a
 * drawn path. It returns null for an empty stack. The last stack entry goes to the group
 * constructor only if it is a group; otherwise null is passed.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zalmevik.boardapi.paint.HSPath;
import com.zalmevik.boardapi.util.BoardLog;
import com.zalmevik.boardapi.util.GroupedSparseArray;

//手势选笔工具
public class MutiDelCommand extends CommandGroup {

    protected MutiDelCommand(CommandGroup command) {
        super(command);
    }
    
    public static MutiDelCommand gen(CommandStack stack,HSPath path,Canvas canvas) {
    	MutiDelCommand commonMuiltDelCmd = null;
    	
        if (!stack.isEmpty()) {
        	Command command = stack.lastElement();
        	BoardLog.log("testwm", "stack.lastElement() = " + stack.lastElement());
        	if(command == null || !(command instanceof CommandGroup)) {
        		command = null;
        	}
        	
        	BoardLog.log("testwm", "MutiDelCommand command = " + command);
        	commonMuiltDelCmd = new MutiDelCommand((CommandGroup) command);
        	
        	GroupedSparseArray commands = stack.getCommands();
        	
        	BoardLog.log("testwm", "MutiDelCommand commands.size() = " + commands.size());
        	
        	// Only rectangles are compared, so an entry is caught whenever its mRegin overlaps the
        	// path bounds, even if the drawn lines never cross.
        	for(int i = 0; i < commands.size(); i++) {
        		Command cmd = (Command)commands.valueAt(i);
        		RectF path_rect = new RectF();
        		path.computeBounds(path_rect, true);
        		// RectF.intersects counts only true overlap, so a region that just touches the
        		// path bounds is not deleted.
        		if(RectF.intersects(path_rect, cmd.mRegin)) {
        			commonMuiltDelCmd.add(DelCommand.gen(((Command)commands.valueAt(i))));
        			BoardLog.log("testwm", "intersects ");
        		} else {
        			BoardLog.log("testwm", "! intersects ");
        		}
        		
        		
        	}
        }
        
    	
    	return commonMuiltDelCmd;
    }

}
