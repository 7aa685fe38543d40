package app.storage;

import java.util.Vector;

public interface StorageBackend
{
   /**
    * Save vector.
    */
   public void saveVector(Vector nVector);

   /**
    * Save object.
    */
   public void saveObject(Object nObject);

   /**
    * Remove vector.
    */
   public void removeVector(Vector nVector);

   /**
    * Remove object.
    */
   public void removeObject(Object nObject);

   /**
    * Read all.
    */
   public Object[] readAll(String[] nNames, boolean nSaveWhenError);

   /**
    * Read value.
    */
   public Object readValue(String nName, boolean nSaveWhenError);

   /**
    * Tries to load stored state.
    *
    * @return <code>null</code> if failed
    */
   public StoredState load(boolean nSaveWhenError);

   /**
    * Saves state to persistent storage
    *
    * @param nDictionary dictionary to save
    */
   public void save(PropertyHolder nDictionary);
}
