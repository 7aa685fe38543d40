/*
 * Guards a Vector with this object's lock so several threads can add while a consumer takes the
 * contents. drain swaps in a new Vector and returns the old one whole, so later adds go to the new
 * one. copy leaves the contents in place.
 */
package app.cache;

import java.util.Collection;
import java.util.Vector;

public class SyncList {

	private Vector items = null;

	public SyncList() {
		super();
		items = new Vector();
	}
	/**
	 * Uses the caller's Vector itself, not a copy.
	 */
	public SyncList(Vector existingVector) {
		super();
		items = existingVector;
	}

	public SyncList(int initialSize) {
		super();
		items = new Vector(initialSize);

	}

	public synchronized void add(Object obj) {
		items.add(obj);
	}
	public synchronized void addAll(Collection coll) {
		items.addAll(coll);
	}

	public synchronized Vector copy() {
		return new Vector(items);
	}

	public synchronized Vector drain() {
		Vector drained = items;
		items = new Vector();
		return drained;
	}
	
	public synchronized int size() {
		return items.size();
	}
	
	public synchronized void clear() {
		items.clear();
	}
	
}
