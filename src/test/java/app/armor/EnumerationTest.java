/*
 * Tests ArrayEnumeration over a whole array and over a counted prefix, and ChainedEnumeration over
 * two enumerations or over a Vector of them. One helper checks the order of the elements, the end
 * of the enumeration and the exception thrown after the end.
 */
package app.armor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.Test;

public class EnumerationTest {

    /**
     * Reads the expected elements in order, then requires hasMoreElements to be false and one more
     * nextElement to throw NoSuchElementException. Too few or too many elements fail at one of
     * these steps.
     */
    private static void assertElements(Enumeration e, Object... expected) {
        for (Object o : expected) {
            assertEquals(o, e.nextElement());
        }
        assertFalse(e.hasMoreElements());
        try {
            e.nextElement();
            fail();
        } catch (NoSuchElementException expectedException) {
        }
    }

    @Test
    public void arrayEnumerationGivesItsCountInOrder() {
        assertElements(new ArrayEnumeration(new Object[] {"a", "b", "c"}), "a", "b", "c");
        // A count of 2 stops before "c" even though the array holds three elements.
        assertElements(new ArrayEnumeration(new Object[] {"a", "b", "c"}, 2), "a", "b");
    }

    @Test
    public void chainedEnumerationSkipsEmptyParts() {
        assertElements(new ChainedEnumeration(new ArrayEnumeration(new Object[] {"a"}),
                new ArrayEnumeration(new Object[] {"b", "c"})), "a", "b", "c");
        Vector parts = new Vector();
        // Empty parts come first, in the middle and last, so the chain must pass over an empty
        // part without ending early.
        parts.add(new ArrayEnumeration(new Object[0]));
        parts.add(new ArrayEnumeration(new Object[] {"x"}));
        parts.add(new ArrayEnumeration(new Object[0]));
        parts.add(new ArrayEnumeration(new Object[] {"y"}));
        assertElements(new ChainedEnumeration(parts.elements()), "x", "y");
    }
}
