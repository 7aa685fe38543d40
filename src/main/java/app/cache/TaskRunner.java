package app.cache;

public class TaskRunner {

	/**
	 * Runs the task on a thread of its own.
	 */
	public static void execute(Runnable task) {
		new Thread(task).start();
	}
}
