/*
 * Holds a value, a label and a hex flag (false at first) for an ExpressionParser.
 */
package app.armor;

class Settings {
	protected boolean hex;
	protected String value;
	protected String label;
	private final ExpressionParser owner;
	protected Settings(ExpressionParser owner) {
		this.owner = owner;
		hex = false;
	}
}
