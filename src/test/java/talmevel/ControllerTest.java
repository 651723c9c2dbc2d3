/*
 * Checks that a Controller writes default prefs to TalmeVel.prefs in user.dir on first start and
 * notifies its observers, and that options saved with saveButtonClicked come back through
 * loadButtonClicked. Each test that needs it points user.dir at a TemporaryFolder, and it is
 * restored after every test.
 */
package talmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Keeping the settings: the startup prefs in user.dir, and saved options loaded back.
 */
public class ControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String userDir = System.getProperty("user.dir");

    @After
    public void restoreUserDir() {
        System.setProperty("user.dir", userDir);
    }

    @Test
    public void firstStartWritesTheDefaultPrefsAndTellsObservers() throws Exception {
        System.setProperty("user.dir", tmp.getRoot().getPath());
        Controller c = new Controller();
        List<Object> told = new ArrayList<>();
        c.addObserver((o, arg) -> told.add(arg));
        // No TalmeVel.prefs exists in the folder yet, so loading writes the defaults and notifies
        // the observer exactly once.
        c.loadStartupPrefs();
        assertTrue(new File(tmp.getRoot(), "TalmeVel.prefs").exists());
        assertEquals(1, told.size());

        // A second Controller reads the file just written, so it gets the defaults, with user.dir
        // as the source.
        Controller next = new Controller();
        next.loadStartupPrefs();
        Options o = next.op;
        assertTrue(o.getNoteOn() && o.getCumTime() && o.getFillEveryCell() && !o.getNoteOff());
        assertEquals("\t", o.getDelimiter());
        assertEquals(tmp.getRoot().getPath(), o.getInput().getPath());
    }

    @Test
    public void savedOptionsComeBackAndOtherFilesAreRefused() throws Exception {
        Controller c = Songs.someSettings();
        File saved = tmp.newFile("saved.options");
        // Counting the entries in /proc/self/fd before and after the save catches a stream left
        // open; this relies on a system that provides /proc.
        int open = new File("/proc/self/fd").list().length;
        c.saveButtonClicked(saved);
        assertEquals("a save leaves no file open", open, new File("/proc/self/fd").list().length);

        Controller other = new Controller();
        other.loadButtonClicked(saved);
        Options o = other.op;
        assertTrue(o.getNoteOff() && o.getSepTrak() && !o.getNoteOn());
        assertEquals(" ", o.getDelimiter());
        assertEquals("/music/in", o.getInput().getPath());
        assertEquals("/music/out", o.getOutput().getPath());

        File list = tmp.newFile("list.options");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(list))) {
            out.writeObject(new ArrayList<String>());
        }
        // A file holding a serialized ArrayList rather than options is refused, and the Controller
        // keeps the very same Options object.
        other.loadButtonClicked(list);
        assertSame(o, other.op);
    }
}
