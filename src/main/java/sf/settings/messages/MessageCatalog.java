package sf.settings.messages;

import java.io.InputStream;
import java.util.Properties;

import sf.util.ErrorReporter;

/**
 * Texts by key, read from MessageCatalog.properties beside this class when there is one.
 */
public class MessageCatalog {

    private static MessageCatalog instance = null;

    private final Properties texts = new Properties();

    private MessageCatalog() {
        try {
            InputStream in = MessageCatalog.class.getResourceAsStream("MessageCatalog.properties");
            if (in != null) {
                texts.load(in);
                in.close();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }
    }

    public static synchronized MessageCatalog getInstance() {
        if (instance == null) {
            instance = new MessageCatalog();
        }
        return instance;
    }

    /**
     * @return the text for the key, or the key itself when none is known
     */
    public String get(String key) {
        return texts.getProperty(key, key);
    }
}
