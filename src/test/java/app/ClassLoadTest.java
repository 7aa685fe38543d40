/*
 * Finds every .java file under the main source tree and under a stubs tree and turns each path
 * into a class name. Each class is then loaded and initialized on its own daemon thread, with a
 * five-second limit. Classes that hang or throw are collected. The test requires exactly one
 * failure, the class named in EXPECTED_FAILURE, and requires that it fail with an initializer
 * error.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/** Every class of the tree loads and initializes: no decoder hangs or throws on its empty literals. */
public class ClassLoadTest {

    /** DES builds its tables from hidden strings: its initializer is expected to fail. */
    private static final String EXPECTED_FAILURE = "app.crypto.DesCipher";

    @Test
    public void everyClassLoads() throws Exception {
        List<String> names = new ArrayList<String>();
        collect(new File("src/main/java"), "", names);
        collect(new File("stubs"), "", names);
        // The directory paths are relative to the working directory. When a path is missing,
        // collect adds nothing, so this lower bound catches a test run from the wrong place
        // instead of passing with no classes checked.
        assertTrue(names.size() > 150);
        List<String> failed = new ArrayList<String>();
        // Daemon threads keep a hung initializer from holding the JVM open after the test ends;
        // shutdownNow only interrupts the threads and cannot stop them.
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        for (final String name : names) {
            Future<?> load = pool.submit(() -> {
                // Passing true asks for initialization, so static initializers run here and not
                // merely class loading.
                Class.forName(name, true, ClassLoadTest.class.getClassLoader());
                return null;
            });
            try {
                // On a timeout the loop moves on while the stuck thread keeps running, so a later
                // class that depends on the stuck one may time out too.
                load.get(5, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                failed.add(name + " hangs");
            } catch (java.util.concurrent.ExecutionException e) {
                failed.add(name + " " + e.getCause());
            }
        }
        pool.shutdownNow();
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).startsWith(EXPECTED_FAILURE + " java.lang.ExceptionInInitializerError"));
    }

    private static void collect(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + f.getName() + ".", names);
            } else if (f.getName().endsWith(".java") && !f.getName().equals("package-info.java")) {
                // Cuts the five characters of ".java" from the name, so Foo.java under the prefix
                // "app.x." becomes "app.x.Foo". The package is taken from the folder layout, not
                // from the file's package line.
                names.add(pkg + f.getName().substring(0, f.getName().length() - 5));
            }
        }
    }
}
