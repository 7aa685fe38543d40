package app.core;

import java.util.Vector;

class ItemList {
	protected Vector items;
	private final ExpressionParser owner;
	protected ItemList(ExpressionParser o) {
		owner = o;
		items = new Vector();
	}
}
