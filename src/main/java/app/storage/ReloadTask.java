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
      controller.backend.save(controller.listener);
   }
}
