/*
 * Keeps an undo stack of commands next to an id-keyed map of the commands now on the board, and
 * draws from that map. Pushing stores a command, or each non-null member of a group, in the map
 * under its id. Popping reverses that by removing an entry or putting back the command held in
 * mCommand. Drawing, hit testing and the screen-wide command builders read the map, not the stack,
 * so the two must be changed together.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;

import com.zalmevik.boardapi.util.GroupedItem;
import com.zalmevik.boardapi.util.GroupedSparseArray;

import java.util.ArrayList;
import java.util.Stack;

public class CommandStack extends Stack<Command> {

	private static final long serialVersionUID = 4809225784691723252L;
	
	/**
	 * Board content keyed by command id; translate, delete, cut and similar commands reuse their
	 * source's id, so they use the same key as it.
	 */
	private GroupedSparseArray<Command> mCommands = new GroupedSparseArray<Command>();
	private GroupedSparseArray mOperatingUnits = new GroupedSparseArray();
	private Command mSelectCommand;
	private boolean mDrawEnable = true;

	@Override
	public void clear() {
		super.clear();
		mCommands.clear();
	}

	public void draw(Canvas canvas) {
		for (GroupedItem command : mCommands) {
			if(command != null)
			{
				Command cd = (Command)command;
				
				if(cd.mElement != null)
				{
					// Each element is deselected before it is drawn, so a full redraw shows
					// nothing highlighted.
					cd.mElement.select(false);
					cd.mElement.draw(canvas, cd.mPaint);
				}
			}
			else
			{
				Log.i("erasertest"," command = null !!!!!!");
			}
			
		}
	}
	
	public void drawEraser(Canvas canvas)
	{
		for (GroupedItem command : mCommands) 
		{
			if(command != null)
			{
				Command cd = (Command)command;
				
				if(cd.mElement != null)
					cd.mElement.select(false);
				// Only elements marked erased are drawn, and the mark is cleared at once, so each
				// erasure is drawn once until it is marked again.
				if(cd.mElement != null && cd.mElement.isErased())
				{
					Log.i("erasertest","erased path ");
					cd.mElement.draw(canvas, cd.mPaint);
					cd.mElement.setErased(false);
				}
			}
		}
	}
	
	public void drawUnSelect(Canvas canvas) {
		for (GroupedItem command : mCommands) {
			if(command != null)
			{
				Command cd = (Command)command;
				
				if(cd.mElement != null && !cd.mElement.getIsSelected())
				{
					cd.mElement.draw(canvas, cd.mPaint);
				}
			}
		}
	}

	public GroupedSparseArray<Command> getCommands() {
		return mCommands;
	}

	public GroupedSparseArray<Command> getDisplayUnits() {
		return mCommands;
	}

	public Command getSelectCommand() {
		return mSelectCommand;
	}

	void moveUnitsFromOperatingToUndo(ArrayList<DisplayUnit> list) {
		if (list != null) {
			for (DisplayUnit unit : list) {
				mOperatingUnits.remove(unit.getId());
			}
		}
	}

	void moveUnitsFromUndoToOperating(ArrayList<DisplayUnit> list) {
		if (list != null) {
			for (DisplayUnit unit : list) {
				mOperatingUnits.putItem(unit.getId(), unit);
			}
		}
	}

	@Override
	public synchronized Command pop() {
		// Stack.pop throws EmptyStackException on an empty stack before the map is touched.
		Command command = super.pop();
		if (command != null) {
			// A null mCommand means the entry is removed; with an mCommand it is put back under
			// that command's id; group members are handled one by one this way, skipping nulls.
			if (command.mCommand == null) {
				if (command instanceof CommandGroup) {
					for (Command cmd : ((CommandGroup) command).getCommandList()) {
						if (cmd == null) continue;
						if (cmd.mCommand != null) {
							mCommands.putItem(cmd.mCommand.mId, cmd.mCommand);
						} else {
							mCommands.remove(cmd.mId);
						}
					}
				} else {
					mCommands.remove(command.mId);
				}
			} else {
				if (command instanceof CommandGroup) {
					for (Command cmd : ((CommandGroup) command).getCommandList()) {
						if (cmd == null) continue;
						if (cmd.mCommand != null) {
							mCommands.putItem(cmd.mCommand.mId, cmd.mCommand);
						} else {
							mCommands.remove(cmd.mId);
						}
					}
				} else {
					mCommands.putItem(command.mCommand.mId, command.mCommand);
				}
			}
		}
		return command;
	}

	@Override
	public Command push(Command object) {
		super.push(object);
		// The group itself never enters the map, only its non-null members, each under its own id.
		if (object instanceof CommandGroup) {
			for (Command cmd : ((CommandGroup) object).getCommandList()) {
				if (cmd != null) {
					mCommands.putItem(cmd.mId, cmd);
				}
			}
		} else {
			mCommands.putItem(object.mId, object);
		}

		return object;
	}

	Command selectCommand(PointF p) {
		mSelectCommand = null;
		// Scans from the last index down and stops at the first hit that is not a delete command,
		// so entries at higher indexes win where regions overlap.
		for (int i = mCommands.size() - 1; i >= 0; i--) {
			Command cmd = mCommands.valueAt(i);
			
			if (cmd.isInRegin(p)) {
				if(!cmd.getIsDelCommand())
				{
					mSelectCommand = cmd;
					break;
				}
			}
		}
		return mSelectCommand;
	}

	public void setDrawEnable(boolean drawEnable) {
		this.mDrawEnable = drawEnable;
	}

	void unSelect() {
		mSelectCommand = null;
	}

}
