/*
 * Keeps application state in a single file fixed at construction. save serializes a PropertyHolder
 * into that file and load deserializes a StoredState from it. Each failure is reported through
 * ErrorReporter, using a text looked up in MessageCatalog under one of the messages keys. A failed
 * load returns null.
 */
package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import sf.settings.messages.MessageCatalog;
import sf.util.ErrorReporter;

public class FileStorage implements StorageBackend
{
   MessageCatalog resolver = MessageCatalog.getInstance();
   private File file = null;

   /**
    * Catalog keys by role: 0 save failure, 1 missing file, 2 read I/O error, 3 unknown class while
    * reading.
    */
   private static String[] messages =
   {
      xorDecode("".toCharArray()).intern(),
      xorDecode("".toCharArray()).intern(),
      xorDecode("".toCharArray()).intern(),
      xorDecode("".toCharArray()).intern(),
   };

   private static String xorDecode(char[] nChars)
   {
      char[] s = nChars;
      int i = 0;

      while (i < s.length)
      {
         // Same in-place scheme as the other XOR helpers, with its own five values cycled by
         // index; index 6, for example, gives 6 % 5 = 1 and uses 24.
         s[i] ^= (i % 5 == 0 ? 117 :
                 (i % 5 == 1 ? 24 :
                 (i % 5 == 2 ? 29 :
                 (i % 5 == 3 ? 123 : 114))));
         i++;
      }

      return new String(s).intern();
   }

   public FileStorage(File nFile)
   {
      this.file = nFile;
   }

   /**
    * @see StorageBackend#saveVector(Vector)
    */
   public void saveVector(Vector nVector)
   {
   }

   /**
    * @see StorageBackend#saveObject(Object)
    */
   public void saveObject(Object nObject)
   {
   }

   /**
    * @see StorageBackend#removeVector(Vector)
    */
   public void removeVector(Vector nVector)
   {
   }

   /**
    * @see StorageBackend#removeObject(Object)
    */
   public void removeObject(Object nObject)
   {
   }

   /**
    * @see StorageBackend#readAll(String[], boolean)
    */
   public Object[] readAll(String[] nNames, boolean nSaveWhenError)
   {
      return null;
   }

   /**
    * @see StorageBackend#readValue(String, boolean)
    */
   public Object readValue(String nName, boolean nSaveWhenError)
   {
      return null;
   }

   public StoredState load(boolean nSaveWhenError)
   {
      StoredState state = null;
      ObjectInputStream oin = null;
      FileInputStream fin = null;
      File lFile = file;

      try
      {
         // Opening the file can throw FileNotFoundException, and building the object stream reads
         // the stream header, so either step can fail before oin exists.
         fin = new FileInputStream(lFile);
         oin = new ObjectInputStream(fin);
         // readObject throws ClassNotFoundException when a stored class is not on the class path.
         state = (StoredState)oin.readObject();
      }
      catch (FileNotFoundException e)
      {
         state = null;
         // FileNotFoundException is a subclass of IOException, so it has to be caught first to get
         // its own message.
         ErrorReporter.report(resolver.get(messages[1]) + lFile);
      }
      catch (IOException e)
      {
         state = null;
         ErrorReporter.report(
            MessageCatalog.getInstance().get(messages[2]) + e.getMessage());
      }
      catch (ClassNotFoundException e)
      {
         state = null;
         ErrorReporter.report(
            MessageCatalog.getInstance().get(messages[3]) + e.getMessage());
      }
      finally
      {
         try
         {
         final boolean open = Gate.open;

         // Closing the object stream also closes the file stream it wraps; the file stream is
         // closed directly only when the object stream was never built, and close errors are
         // dropped so they don't replace the result.
         if (open || oin != null)
            oin.close();
         else if (fin != null)
            fin.close();
         }
         catch (Exception e) { }
      }

      return state;
   }

   public void save(PropertyHolder dictionary)
   {
      // Holding the holder's lock keeps other code that locks the same object from changing it
      // while it is written.
      synchronized (dictionary)
      {
         ObjectOutputStream oout = null;
         FileOutputStream fout = null;

         try
         {
            // FileOutputStream creates the file or truncates an existing one, so a failed write
            // can leave it empty or partial.
            fout = new FileOutputStream(file);
            oout = new ObjectOutputStream(fout);
            // Anything in the holder that is not Serializable raises NotSerializableException, an
            // IOException caught below.
            oout.writeObject(dictionary);
            oout.flush();
            oout.close();
         }
         catch (IOException e)
         {
            try
            {
               final boolean open = Gate.open;

               if (open || oout != null)
               {
                  // closed even when the flush fails
                  try
                  {
                     if (!open)
                        oout.flush();
                  }
                  finally
                  {
                     oout.close();
                  }
               }
               else if (fout != null)
                  fout.close();
            }
            catch (Exception e1) { }

            ErrorReporter.report(
               MessageCatalog.getInstance().get(messages[0]) + e.getMessage());

            // The catalog text goes out first, and then the full exception.
            ErrorReporter.reportException(e);
         }
      }
   }
}
