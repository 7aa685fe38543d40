/*
 * Keeps RankedItem objects in an array sorted by key, with the top at the highest index, so pop
 * and peek return the item that sorts last. In ascending mode that is the largest key. With the
 * inherited descending flag it is the smallest. A size of -1 gives a growable array. Any other
 * size sets a fixed capacity, and inserting into a full stack drops the bottom item first.
 */
package app.cache;

import java.util.Vector;

public class SortedStack extends BaseCollection {

	/**
	 * Only slots 0 to size-1 are read; popped slots keep their old reference.
	 */
	protected RankedItem items[];
	private int size;
	boolean growable = false;

	/**
	 * A size of -1 starts at capacity 10 and grows on demand.
	 */
	public SortedStack(int size) {
		if (size == -1) {
			items = new RankedItem[10];
			growable = true;
		} else
			items = new RankedItem[size];
		this.size = 0;
	}

	public SortedStack(int size, boolean descending) {
		super(descending);
		if (size == -1) {
			items = new RankedItem[10];
			growable = true;
		} else
			items = new RankedItem[size];
		this.size = 0;
	}

	/**
	 * Shifts items one slot up from the top until the new key's place is found, so a new item
	 * lands above any equal keys and pops before them.
	 */
	public void insert(RankedItem item) {
		long key = item.getKey();
		if (size == 0) {
			items[size++] = item;
			return;
		}
		// when full, either grow the array or drop the bottom item
		if (size >= items.length) {
			if (growable) {
				// Grows by half: 10 becomes 15, then 22.
				RankedItem newitems[] = new RankedItem[(int) (items.length * 1.5)];
				for (int i = 0; i < size; i++) {
					newitems[i] = items[i];
					items[i] = null;
				}
				items = newitems;
			} else {
				// The bottom is dropped before placement, so the new item is always kept. Capacity
				// 3 ascending with keys 1,2,3 plus key 0 gives 0,2,3.
				for (int i = 0; i <= size - 2; i++) {
					items[i] = items[i + 1];
				}
				size--;
			}
		}
		if (descending) {
			for (int i = size - 1; i >= 0; i--) {
				if (key > items[i].getKey()) {
					items[i + 1] = items[i];
				} else {
					items[i + 1] = item;
					size++;
					return;
				}
			}
			// Reached only when the new key is larger than every stored key, so it becomes the
			// bottom.
			items[0] = item;
		} else {
			int i;
			for (i = size - 1; i >= 0; i--) {
				if (key < items[i].getKey()) {
					items[i + 1] = items[i];
				} else
					break;
			}
			items[i + 1] = item;
		}
		size++;
	}

	public int getSize() {
		return size;
	}

	public RankedItem pop() {
		if (size == 0) {
			return null;
		}
		return items[--size];
	}

	public RankedItem peek() {
		if (size == 0) {
			return null;
		}
		return items[size - 1];
	}

	public boolean isEmpty() {
		return (size == 0);
	}

	/**
	 * Matches on key alone, taking the first equal key met while scanning down from the top, then
	 * shifts higher items down over the gap.
	 */
	public void remove(RankedItem item) {
		long key = item.getKey();
		if (size == 0) {
			return;
		}
		boolean gotit = false;
		int i;
		for (i = size - 1; i >= 0; i--) {
			long k = items[i].getKey();
			if (key < k) {
				continue;
			}
			if (key == k) { // found it
				gotit = true;
				break;
			}
		}
		if (!gotit) {
			return;
		}
		for (; i <= size - 2; i++) {
			items[i] = items[i + 1];
		}
		size--;
	}

	/**
	 * Same as remove, but matches on id with a plain scan from the top.
	 */
	public void removeById(int id) {
		if (size == 0) {
			return;
		}
		boolean gotit = false;
		int i;
		for (i = size - 1; i >= 0; i--) {
			int k = items[i].getId();
			if (id == k) { // found it
				gotit = true;
				break;
			}
		}
		if (!gotit) {
			return;
		}
		for (; i <= size - 2; i++) {
			items[i] = items[i + 1];
		}
		size--;
	}

	/**
	 * Returns null rather than an empty Vector when nothing is stored.
	 */
	public Vector toVector() {
		if (size == 0) {
			return null;
		}
		Vector v = new Vector(size);
		for (int i = 0; i < size; i++) {
			v.add(items[i]);
		}
		return v;
	}

	/**
	 * Appends each item's index followed by its id, bottom to top, with no separator.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Vector v = toVector();

		sb.append("");
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				sb
						.append(i + ""
								+ ((RankedItem) v.elementAt(i)).getId() + "");
			}
		}
		sb.append("");
		return sb.toString();
	}

	public boolean contains(int id) {
		int ii = 0;

		boolean gotit = false;
		while (ii < size) {
			if (items[ii].getId() == id) {
				gotit = true;
				break;
			}
			ii++;
		}

		return gotit;
	}
}
