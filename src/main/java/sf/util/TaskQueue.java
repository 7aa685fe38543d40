package sf.util;

import java.util.Vector;

/**
 * Runs the tasks added to it, in the order added, on up to the given number of worker threads.
 */
public class TaskQueue {

    private final Vector pending = new Vector();
    private final int threads;
    private int running = 0;

    public TaskQueue(int threads) {
        this.threads = threads;
    }

    public synchronized void add(Task task) {
        pending.addElement(task);
        if (running < threads) {
            running++;
            Thread worker = new Thread(new Worker());
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Drops the tasks not yet run.
     */
    public synchronized void clear() {
        pending.removeAllElements();
    }

    private synchronized Task next() {
        if (pending.isEmpty()) {
            running--;
            return null;
        }
        Task task = (Task) pending.elementAt(0);
        pending.removeElementAt(0);
        return task;
    }

    private class Worker implements Runnable {
        public void run() {
            Task task;
            while ((task = next()) != null) {
                try {
                    task.run(Thread.currentThread());
                } catch (Throwable e) {
                    ErrorReporter.reportException(e);
                }
            }
        }
    }
}
