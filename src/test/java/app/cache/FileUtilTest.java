/*
 * Covers FileUtil's serialization round trip, byte and text writes read back through file URLs,
 * directory listing, and deletion by extension, each inside a JUnit temporary folder. The last
 * test redirects System.err to capture what clearDirectoryExcept reports when it returns null.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Directory listings come in no fixed order, so names are sorted before they are compared.
     */
    private static String[] sortedNames(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        Arrays.sort(names);
        return names;
    }

    @Test
    public void serializeRoundTrip() throws Exception {
        Vector v = new Vector();
        v.add("text");
        v.add(Integer.valueOf(42));
        // Vector equality compares element by element, so the copy must hold an equal String and
        // Integer in the same order.
        assertEquals(v, FileUtil.deserialize(FileUtil.serialize(v)));
    }

    @Test
    public void writesAndReadsBackThroughUrls() throws Exception {
        // The directories new/dir do not exist yet. The read-back shows that writeBytes created
        // them.
        File f = new File(tmp.getRoot(), "new/dir/data.bin");
        byte[] data = {0, 1, 2, (byte) 0xff, 'a'};
        FileUtil.writeBytes(f.getPath(), data);
        URL url = f.toURI().toURL();
        assertArrayEquals(data, FileUtil.readBytes(url));

        FileUtil.writeText(f.getPath(), "some text");
        assertEquals("some text", FileUtil.readText(url));

        // Writing null leaves the file's earlier text in place, as the unchanged read shows.
        FileUtil.writeBytes(f.getPath(), null);
        assertEquals("some text", FileUtil.readText(url));

        // For a file that does not exist, readBytes gives null and readText gives an empty string
        // rather than throwing.
        URL missing = new File(tmp.getRoot(), "missing").toURI().toURL();
        assertNull(FileUtil.readBytes(missing));
        assertEquals("", FileUtil.readText(missing));
    }

    @Test
    public void listsAndDeletesByExtension() throws Exception {
        File dir = tmp.getRoot();
        for (String n : new String[] {"a.txt", "b.log", "c.txt", "noext", ".hidden"}) {
            new File(dir, n).createNewFile();
        }
        // Of the five files, "noext" (no dot) and ".hidden" (leading dot) are left out of the
        // names.
        String[] names = FileUtil.listNames(dir.getPath());
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.txt", "b.log", "c.txt"}, names);

        assertArrayEquals(new String[] {"a.txt", "b.log", "c.txt"},
                sortedNames(FileUtil.listMatching(dir, new String[] {".txt", ".log"})));
        // A plain file passed where a directory is expected gives null.
        assertNull(FileUtil.listMatching(new File(dir, "a.txt"), new String[] {".txt"}));
        FileUtil.deleteMatching(dir, new String[] {".txt"});
        // Only the .txt files go. Files with other or no suffixes, including ".hidden", stay.
        assertArrayEquals(new String[] {".hidden", "b.log", "noext"}, sortedNames(dir.listFiles()));
    }

    /** The path check reads a system property whose name is a hidden string: nothing is cleared. */
    @Test
    public void clearDirectoryExceptFailsOnItsHiddenPropertyName() throws Exception {
        File dir = tmp.newFolder("d");
        new File(dir, "keep").createNewFile();
        new File(dir, "drop").createNewFile();
        Vector except = new Vector();
        except.add("keep");
        // System.err is saved so the finally block restores it even if the assertion throws.
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            assertNull(FileUtil.clearDirectoryExcept(dir.getPath(), except));
        } finally {
            System.setErr(old);
        }
        // Passing the captured text as the assertion message shows it on failure. The file "drop"
        // still existing shows nothing was deleted.
        assertTrue(err.toString(), err.toString().contains(IllegalArgumentException.class.getName()));
        assertTrue(new File(dir, "drop").exists());
    }
}
