/*
 * Walks an array in index order as a legacy Enumeration, stopping at a count given by the caller
 * rather than at the array length. The shared ByteUtil.skipChecks flag switches both methods to a
 * mode in which neither count nor the array is consulted.
 */
package app.armor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ArrayEnumeration implements Enumeration {
   private int count;
   private int position;
   private Object[] items;

   private static String exhaustedMessage =
           xorString("".toCharArray());
   /**
    * count must not exceed items.length; it is not checked, and passing a smaller value exposes
    * only that prefix of the array.
    */
   public ArrayEnumeration(Object[] items, int count) {
      this.items = items;
      this.count = count;
      this.position = 0;
   }

   public ArrayEnumeration(Object[] items) {
      this.items = items;
      this.count = items.length;
      this.position = 0;
   }

   /**
    * Synchronized so that concurrent callers each take a distinct slot through position++. The
    * method throws NoSuchElementException once position reaches count, for example on the fourth
    * call with count 3.
    */
   public synchronized Object nextElement() {
      // with the flag set the enumeration itself is returned
      Object element = this;
      if (!ByteUtil.skipChecks) {
         if (this.position >= this.count) {
            throw new NoSuchElementException(exhaustedMessage);
         }
         element = this.items[this.position++];
      }

      return element;
   }

   /**
    * Returns true while position < count. With skipChecks set it reports the low bit of position
    * instead, so position 3 gives true and position 4 gives false.
    */
   public boolean hasMoreElements() {
      int state = this.position;
      if (!ByteUtil.skipChecks) {
         if (state >= this.count) {
            return false;
         }
         state = 1;
      }
      return (state & 1) != 0;
   }

   /**
    * Overwrites the argument array in place, then interns the resulting string so equal messages
    * share one instance.
    */
   private static String xorString(char[] chars) {
      int index = 0;
      // each character is masked with a key that repeats every five positions
      while (index < chars.length) {
         int mask;
         switch (index % 5) {
         case 0:
            mask = 41;
            break;
         case 1:
            mask = 88;
            break;
         case 2:
            mask = 79;
            break;
         case 3:
            mask = 17;
            break;
         default:
            mask = 93;
         }
         chars[index] = (char) (chars[index] ^ mask);
         index++;
      }

      return new String(chars).intern();
   }
}
