/*
 * Tests SortedStack, a stack kept ordered by item key that is either bounded or growable, and
 * SyncList. Each Item carries a key for ordering and an id for lookup. The helpers insert keys and
 * read ids back from bottom to top through toVector, so every assertion compares id lists.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class CollectionsTest {

    /**
     * key sets the position in the stack, and id is what contains and removeById look for. fill
     * gives both the same number.
     */
    static class Item implements RankedItem {
        final long key;
        final int id;

        Item(long key, int id) {
            this.key = key;
            this.id = id;
        }

        public long getKey() {
            return key;
        }

        public int getId() {
            return id;
        }
    }

    /** Inserts items whose id equals their key; returns the ids from bottom to top. */
    private static List<Integer> fill(SortedStack s, int... keys) {
        for (int k : keys) {
            s.insert(new Item(k, k));
        }
        return ids(s);
    }

    private static List<Integer> ids(SortedStack s) {
        List<Integer> ids = new Vector<Integer>();
        Vector v = s.toVector();
        // The null check makes a null vector read as an empty id list.
        for (int i = 0; v != null && i < v.size(); i++) {
            ids.add(((RankedItem) v.elementAt(i)).getId());
        }
        return ids;
    }

    @Test
    public void sortedStackKeepsItsOrder() {
        SortedStack up = new SortedStack(10);
        assertNull(up.pop());
        // The ascending stack places keys 5, 1, 8, 3 as 1, 3, 5, 8 with the largest on top, so
        // peek and pop both give 8 and three items stay.
        assertEquals(Arrays.asList(1, 3, 5, 8), fill(up, 5, 1, 8, 3));
        assertEquals(8, up.peek().getId());
        assertEquals(8, up.pop().getId());
        assertEquals(3, up.getSize());

        SortedStack down = new SortedStack(10, true);
        // The descending flag reverses the order, so the top, and the first pop, is the smallest
        // key, 1.
        assertEquals(Arrays.asList(8, 5, 3, 1), fill(down, 5, 1, 8, 3));
        assertEquals(1, down.pop().getId());
        down.remove(new Item(5, 5));
        assertEquals(Arrays.asList(8, 3), ids(down));
    }

    @Test
    public void fullStackDropsItsBottomAndGrowableGrows() {
        SortedStack fixed = new SortedStack(3);
        // With capacity 3, inserting key 4 drops key 1 from the bottom. Inserting 0 into [2, 3, 4]
        // gives [0, 3, 4]: the old bottom, 2, goes and the smaller new key still enters.
        assertEquals(Arrays.asList(2, 3, 4), fill(fixed, 1, 2, 3, 4));
        assertEquals(Arrays.asList(0, 3, 4), fill(fixed, 0));

        // A capacity of -1 lets the stack grow. 25 keys inserted from 24 down to 0 all stay and
        // read back as 0 to 24.
        SortedStack growable = new SortedStack(-1);
        int[] keys = new int[25];
        List<Integer> expected = new Vector<Integer>();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keys.length - 1 - i;
            expected.add(i);
        }
        assertEquals(expected, fill(growable, keys));
    }

    @Test
    public void removeAndContains() {
        SortedStack s = new SortedStack(10);
        fill(s, 1, 2, 3, 4);
        // Key 3 is now held twice, by ids 3 and 30. removeById takes out only id 30.
        s.insert(new Item(3, 30));
        assertTrue(s.contains(30));
        s.removeById(30);
        assertFalse(s.contains(30));
        // An item with key 2 but id 99 still removes the stored key 2 (id 2), so remove matches on
        // key. Key 7 and id 99 are absent and change nothing.
        s.remove(new Item(2, 99));
        s.remove(new Item(7, 7));
        s.removeById(99);
        assertEquals(Arrays.asList(1, 3, 4), ids(s));
        assertFalse(s.isEmpty());
    }

    @Test
    public void syncListCopiesAndDrains() {
        SyncList list = new SyncList();
        list.add("a");
        list.addAll(Arrays.asList("b", "c"));
        // copy hands back a separate Vector: adding "d" to it leaves the list at three items.
        // drain then returns the items in the order they were added and empties the list.
        Vector copy = list.copy();
        copy.add("d");
        assertEquals(3, list.size());
        assertEquals(Arrays.asList("a", "b", "c"), list.drain());
        assertEquals(0, list.size());
    }
}
