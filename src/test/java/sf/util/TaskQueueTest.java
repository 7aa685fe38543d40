/*
 * Tests TaskQueue and TaskRunner. The tests check that queued tasks run in order on the queue's
 * worker rather than the caller, that clear drops tasks still pending, that a throwing task is
 * reported to stderr without stopping later ones, and that TaskRunner runs work on another thread.
 * Latches make the test wait for the worker at fixed points, and timeouts bound each wait.
 */
package sf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.cache.TaskRunner;

public class TaskQueueTest {

    @Test(timeout = 5000)
    public void runsInOrderOnItsWorkerAndClearDropsPending() throws Exception {
        final Thread main = Thread.currentThread();
        final List<String> log = new Vector<String>();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        TaskQueue q = new TaskQueue(1);
        for (int i = 1; i <= 4; i++) {
            final String name = "t" + i;
            // Each task logs its name plus whether the thread it is handed is the running one and
            // not the test thread.
            q.add(t -> log.add(name + (t == Thread.currentThread() && t != main)));
        }
        // This task signals that it has started, then holds the worker until released, so later
        // additions stay pending.
        q.add(t -> {
            started.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
        });
        // Tasks run in order, so once the blocker has started, t1 to t4 are already logged.
        started.await();
        q.add(t -> log.add("dropped"));
        // Clear drops the pending "dropped" task; a task added afterwards still runs once the
        // worker is released.
        q.clear();
        q.add(t -> {
            log.add("after");
            done.countDown();
        });
        release.countDown();
        done.await();
        assertEquals(Arrays.asList("t1true", "t2true", "t3true", "t4true", "after"), log);
    }

    @Test(timeout = 5000)
    public void anErrorIsReportedAndLaterTasksStillRun() throws Exception {
        final List<String> log = new Vector<String>();
        final CountDownLatch done = new CountDownLatch(1);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The queue reports a task's failure on stderr, so stderr is captured and restored in
        // finally.
        System.setErr(new PrintStream(err, true));
        try {
            TaskQueue q = new TaskQueue(1);
            q.add(t -> log.add("before"));
            q.add(t -> {
                // An Error rather than an Exception, yet the next task still runs.
                throw new AssertionError("task failed");
            });
            q.add(t -> {
                log.add("after");
                done.countDown();
            });
            done.await();
        } finally {
            System.setErr(stderr);
        }
        assertEquals(Arrays.asList("before", "after"), log);
        assertTrue(err.toString(), err.toString().contains("task failed"));
    }

    @Test
    public void taskRunnerRunsInTheBackground() throws Exception {
        final Thread[] ran = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        TaskRunner.execute(() -> {
            ran[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task must have run on a thread other than the caller's.
        assertNotSame(Thread.currentThread(), ran[0]);
    }
}
