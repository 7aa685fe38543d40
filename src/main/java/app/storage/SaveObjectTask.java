/*
 * Task that asks the controller's backend, read when it runs rather than when queued, to save the
 * captured object.
 */
package app.storage;

import sf.util.Task;

class SaveObjectTask implements Task
{
   private final StorageController controller;

   private final Object object;

   SaveObjectTask(StorageController nController, Object nObject)
   {
      this.controller = nController;
      this.object = nObject;
   }

   public void run(Thread t)
   {
      controller.backend.saveObject(object);
   }
}
