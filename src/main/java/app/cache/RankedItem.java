/*
 * Contract for items ordered by a long key and identified by id.
 */
package app.cache;

public interface RankedItem {
	public long getKey();
	public int getId();
}
