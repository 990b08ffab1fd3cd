package com.zalmevik.boardapi.util;

import android.util.SparseArray;

import java.util.Iterator;

/**
 * A SparseArray derivative that also keeps its values grouped by group id.
 * Stored values must implement the GroupedItem interface.
 */
public final class GroupedSparseArray<E extends GroupedItem> extends SparseArray<E> implements
		Iterable<GroupedItem> {

	/**
	 * Group id to (key to item); every stored item lives both here and in the base array.
	 */
	private SparseArray<SparseArray<GroupedItem>> groups = new SparseArray<SparseArray<GroupedItem>>();

	/**
	 * Store an item as well as adding it to the appropriate group
	 */
	public final void putItem(int key, GroupedItem item) {
		SparseArray<GroupedItem> items = groups.get(item.getGroupId());
		if (items == null) {
			items = new SparseArray<GroupedItem>();
			groups.put(item.getGroupId(), items);
		}
		items.put(key, item);
		super.put(key, (E) item);
	}

	@Override
	public final void put(int key, E item) {
		// A value that is not a GroupedItem throws ClassCastException.
		putItem(key, (GroupedItem) item);
	}

	/**
	 * Obtain an iterator over the grouped items
	 * 
	 * @see #putItem(int, GroupedItem)
	 */
	@Override
	public final Iterator<GroupedItem> iterator() {
		// Yields groups in ascending group id, and items by ascending key within each group.
		return new GroupIterator();
	}

	@Override
	public final void remove(int key) {
		GroupedItem item = (GroupedItem) get(key);
		if (item != null) {
			SparseArray<GroupedItem> items = groups.get(item.getGroupId());
			if (items != null) {
				items.remove(key);
				// Drops an emptied bucket, since hasNext stops at the first empty group it meets.
				if (items.size() == 0)
					groups.remove(item.getGroupId());
			}
		}
		super.remove(key);
	}

	@Override
	public final void removeAt(int index) {
		GroupedItem item = (GroupedItem) valueAt(index);
		if (item != null) {
			int key = keyAt(index);
			SparseArray<GroupedItem> items = groups.get(item.getGroupId());
			items.remove(key);
			if (items.size() == 0)
				groups.remove(item.getGroupId());
		}
		super.removeAt(index);
	}

	@Override
	public final void clear() {
		// clear the group cache as well as the array itself
		groups.clear();
		super.clear();
	}

	/**
	 * g indexes the group bucket and i the item within it.
	 */
	final class GroupIterator implements Iterator {
		int g;
		int i;

		private GroupIterator() {
			this.g = 0;
			this.i = 0;
		}

		@Override
		public final boolean hasNext() {
			// use the group cache rather than just passing the request down to
			// the SparseArray
			if (groups != null) {
				boolean hasNext = false;
				try{
					hasNext = ( g < groups.size() );
					if( hasNext ){
						SparseArray<GroupedItem> items = groups.valueAt(g);
						hasNext = ( i < items.size() );
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return hasNext;
			}
			return false;
		}

		@Override
		public final Object next() {
			SparseArray<GroupedItem> items = groups.valueAt(g);
			GroupedItem obj = items.valueAt(i++);
			// After a bucket's last item, move to the next bucket; so i == 0 with g > 0 means the
			// last item returned ended the previous bucket.
			if (i >= items.size()) {
				i = 0;
				g++;
			}
			return obj;
		}

		@Override
		public final void remove() {
			// Removes the last returned item from its group bucket and the base array. After returning index 2,
			// i is 3; removing index 2 sets i to 2, which now holds the next item.
			if (i != 0) {
				SparseArray<GroupedItem> items = groups.valueAt(g);
				GroupedSparseArray.super.remove(items.keyAt(i - 1));
				items.removeAt(--i);
			} else if (g > 0) {
				SparseArray<GroupedItem> items = groups.valueAt(g - 1);
				GroupedSparseArray.super.remove(items.keyAt(items.size() - 1));
				items.removeAt(items.size() - 1);
				if (items.size() == 0)
					groups.removeAt(--g);
			}
		}
	}
}
