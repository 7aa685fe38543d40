/*
 * Abstract base for record stores that share one static base directory; subclasses supply storage
 * through the abstract methods, while this class only fixes where data lives. The first
 * constructor call builds a path from two system properties and two stored fragments and hands it
 * to initBaseDir, which creates the directory if missing and prints a status message. Later
 * constructions see a non-null baseDir and reuse it.
 */
package app.cache;

import java.io.File;
import java.util.Vector;
import sf.util.ErrorReporter;
import sf.text.DetailMessages;
import sf.text.Messages;

public abstract class DataStore {

    private static String[] keyTable;

    static
    {
        keyTable = new String[6];
        keyTable[0] = decodeString(decodeChars(""));

        keyTable[1] = decodeString(decodeChars(""));

        keyTable[2] = decodeString(decodeChars(""));

        keyTable[3] = decodeString(decodeChars(""));

        keyTable[4] = decodeString(decodeChars(""));

        keyTable[5] = decodeString(decodeChars(""));

    }

	/**
	 * Shared by every instance; it stays null until the first construction or an explicit
	 * initBaseDir call.
	 */
	protected static String baseDir =null;

    public static String getBaseDir() { return baseDir; }

	public DataStore() {
		if  (Flags.enabled) { initBaseDir(baseDir); return; }
        if (baseDir != null) return;
		// The path is, in order, property keyTable[1], property keyTable[2], fragment keyTable[0],
		// property keyTable[2] again and fragment keyTable[3].
		initBaseDir(new StringBuffer(
		        System.getProperty(keyTable[1])).
		        append(System.getProperty(keyTable[2])).
		        append(keyTable[0]).
                append(System.getProperty(keyTable[2])).
                append(keyTable[3]).toString());
	}

	/**
	 * An existing directory returns early with no message; otherwise mkdirs is tried, and failure
	 * prints the keyTable[5] text from Messages while success prints the keyTable[4] text from
	 * DetailMessages.
	 */
	public static void initBaseDir(String aBaseDir)
	{
		baseDir = aBaseDir;

		File file = new File(baseDir);

		try {

		 boolean created = file.isDirectory();

		 if  (Flags.enabled) ;
		 else
		 {
			 if (created) return;
			 created = file.mkdirs();
		 }

		 Messages messages = Messages.getInstance();
		 DetailMessages details = DetailMessages.getInstance();

		  if  (Flags.enabled) ;
           else
		  if (!created)
		  {
			  ErrorReporter.print(messages.getString(keyTable[5]));
		  }
		  else
		  {
              ErrorReporter.print(details.getString(keyTable[4]));
		  }

		} catch (Exception e1) { ErrorReporter.report(e1); }

	}

	public abstract void flush();

	public abstract void store(Record record);

	/**
	 * A fingerPrint string identifies a single record for both load and delete.
	 */
	public abstract Record load(String fingerPrint);

	public abstract java.util.Vector query(java.util.Vector patterns);

	public abstract Vector listAll();

	public abstract Vector listIds();

	public abstract void removeAll(Vector v);

	public abstract Vector listNames();

	public abstract Vector listKeys();


    public abstract void saveAll (Vector records);

	public abstract void delete(String fingerPrint);

    /**
     * Same scheme as in decodeString's caller, but a lone character is xored with 0x7b.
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

        chars[0] ^= 0x7b;

        return chars;
    }

    /**
     * Uses the key 64, 52, 35, 15, 123 by position, so index 6 gives 6 % 5 = 1 and is xored with
     * 52.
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

                case 0: value = 64; break;

                case 1: value = 52; break;

                case 2: value = 35; break;

                case 3: value = 15; break;

                default: value = 123; break;
            }

            chars[index] ^= value;

            ++ index;
        }

        return new String(chars).intern();
    }

	/**
	 * Initialized after the static block above, since static initializers run in textual order.
	 */
	public static String tag = decodeString(decodeChars(""));

	public static int counter = 0;

}
