package app.security.pki;

import java.util.Arrays;

/** A key of the certificate store: equal when its bytes are. */
public class StoreKey {
  private final byte[] value;

  public StoreKey(final byte[] value) {
    this.value = value.clone();
  }

  public boolean equals(final Object o) {
    return o instanceof StoreKey && Arrays.equals(this.value, ((StoreKey) o).value);
  }

  public int hashCode() {
    return Arrays.hashCode(this.value);
  }
}
