/*
 * Holds a descending flag for subclasses; it stays false unless the constructor sets it.
 */
package app.cache;

public class BaseCollection {

	protected boolean descending = false;

	public BaseCollection() {
	}

	public BaseCollection(boolean descending) {
		this.descending = descending;
	}
}
