package sf.settings.messages;

import sf.text.Messages;

/**
 * Texts by key, read from MessageCatalog.properties beside this class when there is one.
 */
public class MessageCatalog extends Messages {

    private static MessageCatalog instance = null;

    private MessageCatalog() {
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
        return getString(key);
    }
}
