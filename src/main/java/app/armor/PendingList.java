/*
 * Holds a protected Vector, created empty, for an ExpressionParser.
 */
package app.armor;

import java.util.Vector;

class PendingList {
   protected Vector items;
   private final ExpressionParser owner;

   protected PendingList(ExpressionParser owner) {
      this.owner = owner;
      this.items = new Vector();
   }
}
