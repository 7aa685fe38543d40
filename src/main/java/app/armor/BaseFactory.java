package app.armor;

import java.util.Hashtable;

/**
 * A registry of classes keyed by a root class and a key; a lookup gives a new
 * instance of the class registered there, made by the subclass.
 */
public abstract class BaseFactory {

    // stands for the null root, which Hashtable cannot hold as a key
    private static final Object NULL_ROOT = new Object();

    private final Hashtable roots = new Hashtable();

    /**
     * Registers type under root and key. A null type (a class that could not
     * be loaded) is ignored.
     */
    protected void bindTo(Class root, Object key, Class type) {
        if (type == null)
            return;
        Object r = root == null ? NULL_ROOT : root;
        Hashtable table = (Hashtable) roots.get(r);
        if (table == null) {
            table = new Hashtable();
            roots.put(r, table);
        }
        table.put(key, type);
    }

    /**
     * Returns a new instance of the class registered under root and key.
     * The flag is handed on by the subclasses; no caller sets it.
     *
     * @throws InstantiationException when nothing is registered there
     */
    protected Object bindFlag(Class root, Object key, boolean flag) throws InstantiationException {
        Hashtable table = (Hashtable) roots.get(root == null ? NULL_ROOT : root);
        Class type = table == null ? null : (Class) table.get(key);
        if (type == null)
            throw new InstantiationException(String.valueOf(key));
        return instantiate(type);
    }

    /** Makes a new instance of a registered class. */
    protected abstract Object instantiate(Class type);
}
