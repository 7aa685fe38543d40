package sf.text;

/**
 * Detail texts by key, read from DetailMessages.properties beside this class when there is one.
 */
public class DetailMessages extends Messages {

    private static DetailMessages instance = null;

    private DetailMessages() {
    }

    public static synchronized DetailMessages getInstance() {
        if (instance == null) {
            instance = new DetailMessages();
        }
        return instance;
    }
}
