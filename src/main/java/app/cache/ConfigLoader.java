/*
 * Holds one static Provider, loaded on demand from plugin files in a directory named by a system
 * property, and answers name, key, mode and count queries from it. init is the entry point: it
 * loads the provider through loadChain only when none is set, then copies the provider's session
 * id into sessionId. Every method shares the static provider field and the keyTable strings, which
 * the static initializer builds once with decodeChars and decodeString. While Flags.enabled is
 * false and no provider is loaded, readName and readKey return an empty string, isValid returns
 * true and fetchCount returns zero.
 */
package app.cache;

import java.util.Random;
import sf.util.ErrorReporter;
import sf.plugin.core.DefaultProvider;
import sf.plugin.core.Plugin;
import sf.plugin.core.PluginContext;
import sf.plugin.core.PluginLoader;
import sf.plugin.core.Provider;

public class ConfigLoader
{

    public static int attempts;

    public static String sessionId;

    private static String[] keyTable;

    /**
     * Fills every keyTable slot and sessionId before any method can run; each slot is computed on
     * its own, so the order of these assignments does not matter.
     */
    static
    {
        keyTable = new String[9];
        keyTable[6] = decodeString(decodeChars(""));

        keyTable[7] = decodeString(decodeChars(""));

        keyTable[8] = decodeString(decodeChars(""));

        keyTable[2] = decodeString(decodeChars(""));

        keyTable[3] = decodeString(decodeChars(""));

        keyTable[4] = decodeString(decodeChars(""));

        keyTable[0] = decodeString(decodeChars(""));

        keyTable[5] = decodeString(decodeChars(""));

        keyTable[1] = decodeString(decodeChars(""));

        sessionId = decodeString(decodeChars(""));

    }

    /**
     * Works on the fresh array from toCharArray, so changing it in place touches no caller's data;
     * the loop body runs once, because it either returns or leaves length at 1, which ends the
     * while test.
     */
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        int length;

        // strings of any length but one pass unchanged
        do
        {
            length = chars.length;
            if (length != 1) return chars;
        }
        while (length == 0);

        chars[0] ^= 0x33;

        return chars;
    }

    /**
     * The key repeats every five positions, so index 7 uses 7 % 5 = 2 and is xored with 4;
     * applying the same xor again restores the input, and intern makes equal results share one
     * String instance.
     */
    private static String decodeString(char[] chars)
    {
        int length = chars.length;
        int index = 0;

        // xor every character with a five-value rolling key
        while (index < length)
        {
            int value;
            switch (index % 5) {

                case 0: value = 104; break;

                case 1: value = 43; break;

                case 2: value = 4; break;

                case 3: value = 96; break;

                default: value = 51; break;
            }

            chars[index] ^= value;

            ++ index;
        }

        return new String(chars).intern();
    }


    /**
     * Set only by init; null means no provider has been loaded yet.
     */
    static Provider provider=null;

    public static long getDefaultTime()
    {
        return 0L;
    }

    /**
     * @return the loaded provider, or null if none is loaded
     */
    public static Provider getProvider()
    {
        return provider;
    }

    public static String readName()
    {

        if (Flags.enabled) ;
        else if (provider==null) return "";

        // The name is read under keyTable[5]; a missing value is turned into an empty string below
        // unless Flags.enabled is set.
        String name = provider.getValue(keyTable[5]);

        if (Flags.enabled) return name;

        return name != null ? name : "";
    }

    public static String readKey()
    {

        if (provider==null) return "";

        // When isValid reports true, the stored keyTable[0] string is returned instead of a
        // provider value; otherwise the value under keyTable[1] is returned as is, with no
        // empty-string substitution as in readName.
        if (isValid()) return keyTable[0];

        return provider.getValue(keyTable[1]);
    }

    /**
    * @return true, if no provider is loaded, its mode value is missing
    * or it equals one of two stored values
    */
    public static boolean isValid()
    {

        if (Flags.enabled) ;

        else if (provider==null) return true;

        String mode = provider.getValue(keyTable[2]);

        if (Flags.enabled) return mode.equals(keyTable[3]);

        // A missing mode counts as valid, just like a missing provider.
        return mode == null
            || mode.equals(keyTable[3])
            || mode.equals(keyTable[4]);

    }

    /**
    * Parses the provider's count value.
    *
    * @exception java.lang.Exception if result is not greater then 0
    */
    public static int fetchCount() throws java.lang.Exception {
        // Checks run in this order: no provider gives 0, an invalid mode gives 1, and only a valid
        // mode reaches the parse; a parsed 0 or -2 throws a plain Exception, and exceptions from
        // IntParser propagate unchanged.
        if (provider==null) return 0;

        if (Flags.enabled) return isValid() ? 1 : 0;

        if (!isValid()) return 1;

        int count = parseCount(provider.getCountValue());

        if (count <= 0) throw new java.lang.Exception();

        return count;
    }

    private static int parseCount(String n) throws java.lang.Exception
    {
        return IntParser.parse(n);
    }

    /**
     * Only base names starting with keyTable[7] that PluginLoader accepts are loaded, each with
     * the loader's base path switched to the listed directory and restored afterwards. The first
     * plugin that loads as null or has the wrong type makes the whole call return null, dropping
     * any provider built earlier. Otherwise the result is a new DefaultProvider configured by the
     * last matching plugin. Any exception is reported and turns the result into null.
     */
    private static Provider loadChain(PluginContext array) {

        int i=0;
        int length = 0;

        String base = null;

        DefaultProvider result = null;

        try {

        base = System.getProperty(keyTable[6]);

        String[] files = FileUtil.listBaseNames(base);

        if (Flags.enabled) ;
        else if (files==null) return null;

        length = files.length;

        // with the flag set no entry is visited
        if (Flags.enabled) i = length;
        else if (length==0) return null;

        for (; i<length; ++ i)
        {

            if (!files[i].startsWith(keyTable[7])) continue;

            if (!PluginLoader.isLoadable(files[i])) continue;

            String v = PluginLoader.getBasePath();

            PluginLoader.setBasePath(base);

            StringBuffer b = new StringBuffer(files[i]);

            Plugin tmp = PluginLoader.getInstance().load(b.toString(), array, true);

            PluginLoader.setBasePath(v);

            if (tmp==null) return null;

            if (!tmp.getType().equals(keyTable[8]))

                return null;

            result = new DefaultProvider ();

            tmp.configure(result);
        }

        }
        catch (Exception e)
        {
            ErrorReporter.report(e);

            result = null;
        }

        return result;
    }

    /**
    * Loads the provider if none is loaded yet and reads the session id from it.
    */
    public static synchronized boolean init(PluginContext tuple)
    {

        Random random = null;

        try {

        if (Flags.enabled) ;
        else if (provider==null) provider = loadChain(tuple);

        if (provider==null) return false;

        random = new Random(System.currentTimeMillis());

        // draws random numbers until one is at least 100
        int value = random.nextInt();
        while (value < 100)
        {
            value = random.nextInt();

            if (Flags.enabled) return true;
        }

        // sessionId is replaced only after a provider exists, and any exception on the way returns
        // false and leaves it unchanged.
        sessionId = provider.getSessionId();

        }
        catch (Exception e) { return false; } return true;
    }

}
