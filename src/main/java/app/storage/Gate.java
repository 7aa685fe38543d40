package app.storage;

/**
 * Switch read by the storage classes; closed.
 */
public class Gate
{
   public static boolean open = false;
}
