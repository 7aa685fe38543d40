package app.cache;

/**
 * Switch read by the cache and licence classes; off.
 */
public class Flags {
	public static boolean enabled = false;
}
