/*
 * Lets a stored value report its group id so that GroupedSparseArray can bucket it.
 */
package com.zalmevik.boardapi.util;

public interface GroupedItem {
	int getGroupId();
}
