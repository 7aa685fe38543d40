package app.reflect;

import java.lang.reflect.Method;

/**
 * Finds methods by name.
 */
public final class MethodLookup {

    private MethodLookup() {
    }

    /** The public method of the class with this name and these parameter types. */
    public static Method find(Class cls, String name, Class[] parameterTypes) throws NoSuchMethodException {
        return cls.getMethod(name, parameterTypes);
    }
}
