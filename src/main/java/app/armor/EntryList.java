/*
 * An initially empty Vector of items, bound to the given ExpressionParser.
 */
package app.armor;

import java.util.Vector;

class EntryList {
	protected Vector items;
	private final ExpressionParser owner;
	protected EntryList(ExpressionParser owner) {
		this.owner = owner;
		items = new Vector();
	}
}
