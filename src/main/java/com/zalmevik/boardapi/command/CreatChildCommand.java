/*
 * Makes a command for a new stroke piece with a fresh id and the given parent id as its group.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Paint;

public class CreatChildCommand extends Command {

	public CreatChildCommand(DisplayElement element,Paint paint,int mParentId) {
		super(CommandManager.generateId(),null,element,paint);
		this.mElement = element;
		this.mParentId = mParentId;
	}

}
