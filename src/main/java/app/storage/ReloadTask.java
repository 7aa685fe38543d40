/*
 * Task that loads state from the controller's backend and, when load returns non-null, makes it
 * the controller's holder.
 */
package app.storage;

import sf.util.Task;

class ReloadTask implements Task
{
   private final StorageController controller;

   ReloadTask(StorageController nController)
   {
      this.controller = nController;
   }

   public void run(Thread t)
   {
      StoredState state = controller.backend.load(false);

      if (state != null)
         controller.listener = (PropertyHolder)state;
   }
}
