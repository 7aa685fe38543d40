package app.armor;

class Settings {
	protected boolean active;
	protected String name;
	protected String label;
	private final ExpressionParser owner;
	protected Settings(ExpressionParser o) {
		owner = o;
		active = false;
	}
}
