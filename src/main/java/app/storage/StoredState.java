package app.storage;

import java.io.Serializable;

/**
 * State a storage backend loads back.
 */
public interface StoredState extends Serializable
{
}
