/*
 * Presents a sequence of enumerations as one, draining each in turn. remaining yields the inner
 * enumerations, and current is the one being read. hasMoreElements advances current past exhausted
 * ones, and nextElement calls it first, so current is only read once it is known to have an
 * element.
 */
package app.armor;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ChainedEnumeration implements Enumeration {
   private Enumeration remaining;
   private Enumeration current;

   private static String exhaustedMessage =
           xorString("".toCharArray());
   /**
    * Puts the two arguments in a Vector so that they take the same path as the single-enumeration
    * constructor.
    */
   public ChainedEnumeration(Enumeration first, Enumeration second) {
      Vector parts = new Vector();
      parts.addElement(first);
      parts.addElement(second);
      this.remaining = parts.elements();
   }

   /**
    * Every element of the argument must be an Enumeration, or the cast in hasMoreElements fails. A
    * null argument behaves as empty.
    */
   public ChainedEnumeration(Enumeration enumerations) {
      this.remaining = enumerations;
   }

   public Object nextElement() {
      // with the flag set the enumeration itself is returned
      Object element = this;
      if (!ByteUtil.skipChecks) {
         if (!this.hasMoreElements()) {
            throw new NoSuchElementException(exhaustedMessage);
         }
         element = this.current.nextElement();
      }

      return element;
   }

   /**
    * Loops until current has an element or remaining runs out, skipping empty inner enumerations.
    * For example, chaining [] and [a] drops [] and returns true with current on [a]. Once it
    * returns false, remaining is nulled, so later calls return false without touching the source.
    */
   public boolean hasMoreElements() {
      boolean skip = ByteUtil.skipChecks;
      while (true) {
         if (this.current != null) {
            boolean hasMore = this.current.hasMoreElements();
            if (skip) {
               return hasMore;
            }
            if (hasMore) {
               return true;
            }
         }

         // Cleared before advancing so that a spent enumeration is never consulted again, and left
         // null when nothing remains.
         this.current = null;
         // move on to the next enumeration that still has elements
         if (skip || this.remaining == null || !this.remaining.hasMoreElements()) {
            break;
         }

         this.current = (Enumeration) this.remaining.nextElement();
      }

      this.remaining = null;
      return false;
   }

   private static String xorString(char[] chars) {
      int index = 0;
      // each character is masked with a key that repeats every five positions
      while (index < chars.length) {
         int mask;
         switch (index % 5) {
         case 0:
            mask = 95;
            break;
         case 1:
            mask = 117;
            break;
         case 2:
            mask = 42;
            break;
         case 3:
            mask = 127;
            break;
         default:
            mask = 33;
         }
         chars[index] = (char) (chars[index] ^ mask);
         index++;
      }

      return new String(chars).intern();
   }
}
