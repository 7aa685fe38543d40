package app.storage;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * Properties kept by a storage backend; tells its listeners of changes.
 */
public interface PropertyHolder extends Serializable
{
   /**
    * Sends a message to the listeners.
    */
   public void send(String nMessage);

   /**
    * Adds a property change listener.
    */
   public void addListener(PropertyChangeListener nListener);
}
