/*
 * Creates the command for a newly drawn element with a fresh id, no source command, and a parent
 * id equal to its own id.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Paint;

public class CreateCommand extends Command {

    public CreateCommand(DisplayElement element, Paint paint) {
        super(CommandManager.generateId(), null, element, paint);
        this.mElement = element;
        this.mParentId = mId;
    }

    public DisplayElement getElement() {
    	return mElement;
    }
}
