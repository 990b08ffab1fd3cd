/*
 * Builds a group that scales every stored command by the given factor about the fixed point (960,
 * 540), with one ZoomCommand per entry, and marks it as a RoamCommand.
 */
package com.zalmevik.boardapi.command;

import android.graphics.PointF;

import com.zalmevik.boardapi.util.BoardLog;
import com.zalmevik.boardapi.util.GroupedSparseArray;

//通用缩放命令组
public class ScreenRotateCommand extends CommandGroup implements RoamCommand {

	protected ScreenRotateCommand(CommandGroup command) {
		super(command);
	}

	public static ScreenRotateCommand gen(float scale, CommandStack stack) {
		ScreenRotateCommand commonZoomCommand = null;

		if (scale > 0) {
			// There is no emptiness check: lastElement throws NoSuchElementException on an empty
			// stack, so the stack must hold a command first.
			Command command = stack.lastElement();
			BoardLog.log("testwm", "stack.lastElement() = " + stack.lastElement());
			if (command == null || !(command instanceof CommandGroup)) {
				command = null;
			}

			BoardLog.log("testwm", "ScreenTranslateCommand command = " + command);
			commonZoomCommand = new ScreenRotateCommand((CommandGroup) command);

			GroupedSparseArray commands = stack.getCommands();

			BoardLog.log("testwm", "ScreenTranslateCommand commands.size() = " + commands.size());
			for (int i = 0; i < commands.size(); i++) {
				commonZoomCommand.add(ZoomCommand.gen(scale, ((Command) commands.valueAt(i)), new PointF(960, 540)));
			}
		}
		return commonZoomCommand;
	}
}
