/*
 * Declares a checked exception for this package, optionally carrying a reason message.
 */
package app.cache;

public class CacheException extends Exception

    {
      public CacheException() {
        super();
      }

      public CacheException(String reason) {
        super(reason);
      }
    }
