/*
 * Task that asks the controller's backend, read when it runs rather than when queued, to remove
 * the captured object.
 */
package app.storage;

import sf.util.Task;

class RemoveObjectTask implements Task
{
   private final StorageController controller;

   private final Object object;

   RemoveObjectTask(StorageController nController, Object nObject)
   {
      this.controller = nController;
      this.object = nObject;
   }

   public void run(Thread t)
   {
      controller.backend.removeObject(object);
   }
}
