package app.armor;

/**
 * Thrown when a factory cannot make or set up an object.
 */
public class FactoryException extends RuntimeException {

    public FactoryException(Throwable cause) {
        super(cause);
    }

    public FactoryException(String message) {
        super(message);
    }

    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
