/*
 * Task that asks the controller's backend, read when it runs rather than when queued, to remove
 * the captured vector.
 */
package app.storage;

import java.util.Vector;

import sf.util.Task;

class RemoveVectorTask implements Task
{
   private final StorageController controller;

   private final Vector vector;

   RemoveVectorTask(StorageController nController, Vector nVector)
   {
      this.controller = nController;
      this.vector = nVector;
   }

   public void run(Thread t)
   {
      controller.backend.removeVector(vector);
   }
}
