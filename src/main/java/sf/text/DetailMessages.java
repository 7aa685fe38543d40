package sf.text;

import java.io.InputStream;
import java.util.Properties;

import sf.util.ErrorReporter;

/**
 * Texts by key, read from DetailMessages.properties beside this class when there is one.
 */
public class DetailMessages {

    private static DetailMessages instance = null;

    private final Properties texts = new Properties();

    private DetailMessages() {
        try {
            InputStream in = DetailMessages.class.getResourceAsStream("DetailMessages.properties");
            if (in != null) {
                texts.load(in);
                in.close();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }
    }

    public static synchronized DetailMessages getInstance() {
        if (instance == null) {
            instance = new DetailMessages();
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
