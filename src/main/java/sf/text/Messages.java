package sf.text;

import java.io.InputStream;
import java.util.Properties;

import sf.util.ErrorReporter;

/**
 * Texts by key, read from a properties file named after the class, beside it, when there is one.
 */
public class Messages {

    private static Messages instance = null;

    private final Properties texts = new Properties();

    protected Messages() {
        try {
            InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".properties");
            if (in != null) {
                texts.load(in);
                in.close();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }
    }

    public static synchronized Messages getInstance() {
        if (instance == null) {
            instance = new Messages();
        }
        return instance;
    }

    /**
     * @return the text for the key, or the key itself when none is known
     */
    public String getString(String key) {
        return texts.getProperty(key, key);
    }
}
