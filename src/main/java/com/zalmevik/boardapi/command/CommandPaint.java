/*
 * A Paint copy that can write a matrix-scaled stroke width into another CommandPaint.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Matrix;
import android.graphics.Paint;

public class CommandPaint extends Paint {
	CommandPaint(Paint p) {
		super(p);
	}

	boolean transform(CommandPaint cp , Matrix matrix) {
		// mapRadius scales the width, so a uniform scale of 2 turns 3 into 6. The method always
		// returns true.
		cp.setStrokeWidth(matrix.mapRadius(getStrokeWidth()));
		return true;
	}
}
