/*
 * Checks that both SealedBox constructors throw IOException. It also checks that the static clear
 * helpers empty arrays, Vectors and Hashtables in place, and that the byte-array and Vector
 * helpers accept null without throwing.
 */
package app.armor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class SealedBoxTest {

    /** Its digest and cipher names are hidden strings. */
    @Test
    public void sealingFails() {
        assertThrows(IOException.class, () -> new SealedBox("secret", new byte[20]));
        assertThrows(IOException.class, () -> new SealedBox("secret"));
    }

    @Test
    public void clearHelpersWipeWhatTheyAreGiven() {
        byte[] b = {1, 2, 3};
        SealedBox.clearBytes(b);
        // The array passed in is the one checked, so clearing must work in place and not on a
        // copy.
        assertArrayEquals(new byte[3], b);
        int[] i = {4, 5};
        SealedBox.clearInts(i);
        assertArrayEquals(new int[2], i);
        Object[] o = {"a", new int[1]};
        SealedBox.clearObjects(o);
        // Every slot of the object array must end up null, including the slot that held a nested
        // array.
        assertArrayEquals(new Object[2], o);
        Vector v = new Vector();
        v.addElement("a");
        v.addElement("b");
        SealedBox.clearVector(v);
        assertEquals(0, v.size());
        Hashtable h = new Hashtable();
        h.put("k", "v");
        h.put("l", "w");
        SealedBox.clearHashtable(h);
        assertTrue(h.isEmpty());
        // Only these two helpers are called with null; a null argument must return quietly.
        SealedBox.clearBytes(null);
        SealedBox.clearVector(null);
    }
}
