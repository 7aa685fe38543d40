package sf.util;

/**
 * Reports errors and messages as plain lines: errors on System.err, messages on System.out.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Object message) {
        if (message instanceof Throwable) {
            reportException((Throwable) message);
        } else {
            System.err.println(message);
        }
    }

    public static void reportException(Throwable e) {
        System.err.println(e);
    }

    public static void log(Object message) {
        System.err.println(message);
    }

    public static void print(Object message) {
        System.out.println(message);
    }
}
