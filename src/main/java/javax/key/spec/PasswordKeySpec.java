package javax.key.spec;

/**
 * Key creation with password.
 * <p/>
 */
public class PasswordKeySpec implements java.security.spec.KeySpec {
    char[] password;

    public char[] getPassword() {
        return password;
    }

    /**
     * Creates instance with a specified password
     *
     * @param password The password corresponding to the key.
     */
    public PasswordKeySpec(char[] password) {
        this.password = password;
    }
}
