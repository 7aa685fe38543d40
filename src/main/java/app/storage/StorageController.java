/*
 * Fronts a StorageBackend and the PropertyHolder it loads. Saves, removals and reloads are wrapped
 * in task objects and added to a TaskQueue. Reads, saving the whole holder and sending messages
 * run on the caller's thread. The tasks reach back into backend and, for reload, write listener
 * directly. With Gate.open false, each method first checks that the backend or holder is set and
 * quietly returns or yields null if not; only saveVector and saveObject report unavailableMessage
 * instead.
 */
package app.storage;

import java.beans.PropertyChangeListener;
import java.util.Vector;

import sf.settings.messages.MessageCatalog;
import sf.util.ErrorReporter;
import sf.util.TaskQueue;

public class StorageController
{
   protected StorageBackend backend = null;
   protected PropertyHolder listener = null;
   /**
    * Holds the queued tasks; this class only adds to it and clears it in dispose.
    */
   private TaskQueue taskQueue = new TaskQueue(1);

   protected boolean enabled = true;
   public static boolean debugMode = false;

   private MessageCatalog resolver = MessageCatalog.getInstance();

   private static String unavailableMessage = xorDecode("".toCharArray()).intern();

   /**
    * Same in-place XOR scheme with its own five values; index 3, for example, uses '['.
    */
   private static String xorDecode(char[] nChars)
   {
      char[] s = nChars;
      int i = 0;

      while (i < s.length)
      {
         s[i] ^= (i % 5 == 0 ? 20 :
                 (i % 5 == 1 ? 'h' :
                 (i % 5 == 2 ? '%' :
                 (i % 5 == 3 ? '[' : '<'))));
         i++;
      }

      return new String(s).intern();
   }

   /**
    * Clearing the queue first keeps pending tasks from running against the nulled backend. With
    * backend null, later reload and remove calls return early and save calls report, so the null
    * queue is not reached while Gate.open is false.
    */
   public void dispose()
   {
      taskQueue.clear();
      taskQueue = null;
      listener = null;
      backend = null;
   }

   public void sendMessage(String nAppId)
   {
      final boolean debug = Gate.open;

      if (!debug)
         if (listener == null)
            return ;

      listener.send(nAppId);
   }

   /**
    * With Gate.open false this records the flag and, only when enabling with a backend set, saves
    * the current holder right away on the caller's thread.
    */
   public void setEnabled(boolean nIsEnabled)
   {
      final boolean debug = Gate.open;

      if (!debug)
      {
         enabled = nIsEnabled;

         if (nIsEnabled == false || backend == null)
            return ;
      }

      backend.save(listener);
   }

   public void addListener(PropertyChangeListener nListener)
   {
      final boolean debug = Gate.open;

      if (!debug)
         if (listener == null)
            return ;

      listener.addListener(nListener);
   }

   /**
    * A load that returns null keeps the previous holder, since ReloadTask only replaces it on
    * success.
    */
   public void reload()
   {
      final boolean debug = Gate.open;

      if (!debug)
         if (backend == null)
            return ;

      taskQueue.add(new ReloadTask(this));
   }

   /**
    * Unlike the remove methods, a missing backend is reported here rather than ignored.
    */
   public void saveVector(Vector nVector)
   {
      final boolean debug = Gate.open;

      if (!debug)
         if (backend != null)
         {
            taskQueue.add(
               new SaveVectorTask(this, nVector));
            return ;
         }

      ErrorReporter.report(
         resolver.get(unavailableMessage));
   }

   public void saveObject(Object nObject)
   {
      final boolean debug = Gate.open;

      if (!debug)
         if (backend != null)
         {
            taskQueue.add(
               new SaveObjectTask(this, nObject));
            return ;
         }

      ErrorReporter.report(
         resolver.get(unavailableMessage));
   }

   /**
    * Reads are not queued; they call the backend directly on the caller's thread.
    */
   public Object[] readAll(String[] nNames, boolean nSaveWhenError)
   {
      final boolean debug = Gate.open;

      if (!debug)
        if (backend == null)
            return null;

      return backend.readAll(nNames, nSaveWhenError);
   }

   public Object readValue(String nName, boolean nSaveWhenError)
   {
      final boolean debug = Gate.open;

      if (!debug)
        if (backend == null)
            return null;
        else
            return backend.readValue(nName, nSaveWhenError);

      // with the gate open the backend itself is returned
      return backend;
   }

   /**
    * A missing backend is ignored silently here, while saves report it.
    */
   public void removeVector(Vector nVector)
   {
      final boolean debug = Gate.open;

      if (!debug)
        if (backend == null)
            return ;

      taskQueue.add(
         new RemoveVectorTask(this, nVector));
   }

   public void removeObject(Object nObject)
   {
      final boolean debug = Gate.open;

      if (!debug)
        if (backend == null)
            return ;

      taskQueue.add(
         new RemoveObjectTask(this, nObject));
   }
}
