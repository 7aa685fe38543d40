/*
 * Checks four things: ConfigLoader's state when no licence plugin can be loaded, that DataStore
 * creates and records its base directory, and that ZipStore and ConfigStore each throw
 * IllegalArgumentException on creation.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sf.plugin.core.PluginContext;

public class LicenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** No licence plugin can be loaded: the check stays in force. */
    @Test
    public void licenceCheckStaysInForce() throws Exception {
        // init with a bare PluginContext returns false. The provider stays null, key and name are
        // empty, and the count is zero, yet isValid still returns true.
        assertFalse(ConfigLoader.init(new PluginContext()));
        assertNull(ConfigLoader.getProvider());
        assertEquals("", ConfigLoader.readKey());
        assertEquals("", ConfigLoader.readName());
        assertEquals(0, ConfigLoader.fetchCount());
        assertTrue(ConfigLoader.isValid());
    }

    @Test
    public void initBaseDirCreatesTheDirectory() {
        File dir = new File(tmp.getRoot(), "a/b/c");
        // All three missing levels a/b/c are created in one call, and getBaseDir gives back the
        // path string exactly as passed.
        DataStore.initBaseDir(dir.getPath());
        assertTrue(dir.isDirectory());
        assertEquals(dir.getPath(), DataStore.getBaseDir());
    }

    /** Both read system properties whose names are hidden strings. */
    @Test(expected = IllegalArgumentException.class)
    public void zipStoreCannotBeCreated() {
        new ZipStore();
    }

    @Test(expected = IllegalArgumentException.class)
    public void configStoreCannotBeCreated() {
        ConfigStore.getInstance(tmp.getRoot().getPath());
    }
}
