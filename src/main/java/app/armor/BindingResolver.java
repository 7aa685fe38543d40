/*
 * Resolves a name to an ObjectIdentifier through the static ExpressionParser.factories table. A
 * missing entry becomes a MessageException whose pattern receives the name as argument {0}.
 */
package app.armor;

import app.asn1.ObjectIdentifier;

class BindingResolver {
   private static String notFoundMessage =
           xorString("".toCharArray());
   private final ExpressionParser owner;

   /**
    * With ByteUtil.skipChecks set, a missing name returns null instead of throwing. A table entry
    * that is not an ObjectIdentifier fails the cast with ClassCastException.
    */
   protected ObjectIdentifier findBinding(String name) throws MessageException {
      ObjectIdentifier binding = (ObjectIdentifier) ExpressionParser.factories.get(name);
      if (!ByteUtil.skipChecks) {
         if (binding == null) {
            Object[] arguments = new Object[]{name};
            throw new MessageException(notFoundMessage, arguments);
         }
      }

      return binding;
   }

   protected BindingResolver(ExpressionParser owner) {
      this.owner = owner;
   }

   /**
    * Masks characters in place with its own five-entry key and returns the interned result.
    */
   private static String xorString(char[] chars) {
      int index = 0;
      // each character is masked with a key that repeats every five positions
      while (index < chars.length) {
         int mask;
         switch (index % 5) {
         case 0:
            mask = 31;
            break;
         case 1:
            mask = 116;
            break;
         case 2:
            mask = 63;
            break;
         case 3:
            mask = 68;
            break;
         default:
            mask = 80;
         }
         chars[index] = (char) (chars[index] ^ mask);
         index++;
      }

      return new String(chars).intern();
   }
}
