/*
 * Contract for items that expose a text label and an integer id.
 */
package app.cache;

public interface LabeledItem {
	public String getLabel();
	public int getId();
}
