/*
 * Checked exception whose message is either given directly or built with MessageFormat from a
 * pattern and arguments.
 */
package app.armor;

import java.text.MessageFormat;

public class MessageException extends Exception {
   public static boolean verbose = false;

   /**
    * Formats immediately, so {0} in the pattern takes arguments[0] and single quotes follow
    * MessageFormat quoting rules.
    */
   public MessageException(String pattern, Object[] arguments) {
      super(MessageFormat.format(pattern, arguments));
   }

   public MessageException(String message) {
      super(message);
   }

   public MessageException() {
   }
}
