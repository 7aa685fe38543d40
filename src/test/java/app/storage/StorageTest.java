/*
 * Tests a file-backed store and a controller that writes a property holder through it. The nested
 * Controller fills in the backend and listener fields directly, so each test picks its own store
 * and holder, either of which may be null. stderrOf captures what a call prints to System.err, and
 * storedName reads the file through a fresh FileStorage, so assertions see what is on disk rather
 * than the controller's objects. The controller test relies on an order of calls: enabling writes
 * at once, disabling stops writing, re-enabling writes the current state, and reload brings the
 * file back into the holder.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.cache.StartupProperties;

public class StorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Sets its backend and listener, as the controller is meant to be used. */
    static class Controller extends StorageController {
        /**
         * The implicit no-argument super constructor runs first, then both inherited fields are
         * overwritten.
         */
        Controller(StorageBackend nBackend, PropertyHolder nListener) {
            backend = nBackend;
            listener = nListener;
        }
    }

    static String stderrOf(Runnable r) {
        PrintStream old = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Restoring in finally keeps a throwing runnable from leaving System.err redirected for
        // later tests.
        System.setErr(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setErr(old);
        }
        return buf.toString();
    }

    private static String storedName(File f) {
        // A new store on each call rereads the file; a missing file loads as null, so this returns
        // null too.
        StartupProperties p = (StartupProperties) new FileStorage(f).load(false);
        return p == null ? null : p.getName();
    }

    @Test
    public void fileStorageSavesAndLoadsBack() {
        final File f = new File(tmp.getRoot(), "settings");
        final FileStorage store = new FileStorage(f);
        final Object[] loaded = new Object[1];
        // The one-element array lets the lambda hand back a result, since it may only capture
        // effectively final locals.
        String err = stderrOf(() -> loaded[0] = store.load(false));
        assertNull(loaded[0]);
        // A missing file yields null and a message naming its path; the captured text doubles as
        // the failure message.
        assertTrue(err, err.contains(f.getPath()));

        StartupProperties p = new StartupProperties();
        p.setName("name");
        p.setPath("/a/path");
        p.setLabel("label");
        p.setCount(3);
        p.setLimit(7);
        store.save(p);
        // Loading with the same instance returns all five fields, with the numbers as Integer
        // values.
        StartupProperties q = (StartupProperties) store.load(false);
        assertEquals("name", q.getName());
        assertEquals("/a/path", q.getPath());
        assertEquals("label", q.getLabel());
        assertEquals(Integer.valueOf(3), q.getCount());
        assertEquals(Integer.valueOf(7), q.getLimit());
    }

    @Test(timeout = 5000)
    public void controllerSavesAndReloadsThroughQueueAndBackend() throws Exception {
        File f = new File(tmp.getRoot(), "settings");
        StartupProperties props = new StartupProperties();
        props.setName("first");
        Controller c = new Controller(new FileStorage(f), props);
        c.setEnabled(true);
        assertEquals("first", storedName(f));
        props.setName("second");
        // While disabled, the changed name is not written, so the file still holds "first".
        c.setEnabled(false);
        assertEquals("first", storedName(f));
        c.setEnabled(true);
        assertEquals("second", storedName(f));
        // reload takes the stored state, here written by another store
        StartupProperties stored = new StartupProperties();
        stored.setName("third");
        new FileStorage(f).save(stored);
        c.reload();
        // The holder gets the reloaded name later rather than during reload, so this polls; the
        // test's 5000 ms timeout bounds the wait.
        while (!"third".equals(((StartupProperties) c.listener).getName())) {
            Thread.sleep(10);
        }
        assertEquals("third", storedName(f));
        c.dispose();
    }

    @Test
    public void messagesAndListenersReachTheHolder() {
        StartupProperties props = new StartupProperties();
        final Controller c = new Controller(null, props);
        final List<PropertyChangeEvent> events = new Vector<PropertyChangeEvent>();
        c.addListener(events::add);
        // A sent message and a property change each reach the listener as one event, in call
        // order.
        c.sendMessage("app-1");
        props.setLabel("l");
        assertEquals(2, events.size());
        assertEquals("app-1", events.get(0).getNewValue());
        assertEquals("l", events.get(1).getNewValue());

        // With no backend, saving prints to stderr instead of throwing, and reading gives null.
        assertTrue(stderrOf(() -> c.saveObject("x")).length() > 0);
        assertNull(c.readValue("x", false));
        c.setEnabled(true);
        // With no holder, messages and listeners go nowhere, so the event count stays at two.
        Controller none = new Controller(null, null);
        none.sendMessage("app-2");
        none.addListener(events::add);
        assertEquals(2, events.size());
    }
}
