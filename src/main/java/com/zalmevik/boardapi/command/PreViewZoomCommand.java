/*
 * Builds a group that scales every stored command by one factor about the origin (0, 0). It
 * returns null unless the scale is positive and the stack holds at least one command. The last
 * stack entry goes to the group constructor only when it is a group.
 */
package com.zalmevik.boardapi.command;

import android.graphics.PointF;

import com.zalmevik.boardapi.util.BoardLog;
import com.zalmevik.boardapi.util.GroupedSparseArray;

public class PreViewZoomCommand extends CommandGroup {

	protected PreViewZoomCommand(CommandGroup command) {
		super(command);
	}

	public static PreViewZoomCommand gen(float scale, CommandStack stack) {
		PreViewZoomCommand commonZoomCommand = null;

		if (scale > 0 && stack.size() > 0) {
			Command command = stack.lastElement();
			BoardLog.log("testwm", "stack.lastElement() = " + stack.lastElement());
			if (command == null || !(command instanceof CommandGroup)) {
				command = null;
			}

			BoardLog.log("testwm", "ScreenTranslateCommand command = " + command);
			commonZoomCommand = new PreViewZoomCommand((CommandGroup) command);

			GroupedSparseArray commands = stack.getCommands();

			BoardLog.log("testwm", "ScreenTranslateCommand commands.size() = " + commands.size());
			for (int i = 0; i < commands.size(); i++) {
				// The scale is already positive here, so ZoomCommand.gen never returns null in
				// this loop.
				commonZoomCommand.add(ZoomCommand.gen(scale, ((Command) commands.valueAt(i)), new PointF(0, 0)));
			}
		}
		return commonZoomCommand;
	}
}
