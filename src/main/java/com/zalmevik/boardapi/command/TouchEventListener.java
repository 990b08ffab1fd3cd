/*
 * Callback that takes one TouchPoint and returns a boolean.
 */
package com.zalmevik.boardapi.command;

import com.zalmevik.boardapi.paint.TouchPoint;

public interface TouchEventListener {
	public boolean touchEvent(TouchPoint point);
}
