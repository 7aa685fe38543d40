package app.actions;

/**
 * Notified when a value changes.
 */
public interface ValueListener
{
    /**
     * @param nName name
     * @param nNewValue newValue
     */
    void valueChanged(String nName, Object nNewValue);
}
