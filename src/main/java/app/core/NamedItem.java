package app.core;

class NamedItem {
	protected boolean active;
	protected String name;
	protected String label;
	private final ExpressionParser owner;
	protected NamedItem(ExpressionParser o) {
		owner = o;
		active = false;
	}
}
