package sf.util;

/**
 * A task run by a TaskQueue on one of its worker threads.
 */
public interface Task {

    /**
     * @param t the worker thread running the task
     */
    void run(Thread t);
}
