/*
 * Drives the main window under a display. Each test saves a Controller's options as TalmeVel.prefs
 * in a temporary user.dir, then builds and shows the window on the event thread. Buttons, combo
 * boxes and text fields are found by walking the component tree. Clicks are queued with
 * invokeLater, so the test thread stays free to wait for any modal dialog, find its JOptionPane
 * and set the answer. After each test user.dir is restored and the window disposed.
 */
package talmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window, under a display (Xvfb in .ci/run), started on the prefs a Controller saved.
 */
public class WindowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String userDir = System.getProperty("user.dir");
    private TalmeVel frame;

    @After
    public void close() throws Exception {
        System.setProperty("user.dir", userDir);
        // frame is set only by open, so every test must call open before this runs.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** Saves c's options as TalmeVel.prefs in user.dir and starts the window on them. */
    private TalmeVel open(Controller c) throws Exception {
        System.setProperty("user.dir", tmp.getRoot().getPath());
        // The prefs file is written and user.dir set before the window is built, so the new
        // TalmeVel starts on these options.
        c.saveButtonClicked(new File(tmp.getRoot(), "TalmeVel.prefs"));
        SwingUtilities.invokeAndWait(() -> {
            frame = new TalmeVel();
            frame.setVisible(true);
        });
        return frame;
    }

    /** The first component of the type whose text is text, or of the type at all for null. */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // Text is read with getText of an AbstractButton or otherwise of a JTextField, so a
            // non-null text can match only those two kinds.
            if (type.isInstance(k) && (text == null
                    || text.equals(k instanceof AbstractButton ? ((AbstractButton) k).getText() : ((JTextField) k).getText()))) {
                return type.cast(k);
            }
            // The search is depth-first in component order, so the first match in that order is
            // returned.
            if (k instanceof Container) {
                T found = find((Container) k, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String text) {
        // invokeAndWait is not used here because a click that opens a modal dialog does not return
        // until the dialog is answered, and the test thread must be free to answer it.
        SwingUtilities.invokeLater(() -> find(frame, AbstractButton.class, text).doClick());
    }

    /**
     * Waits for the open question or message and gives its option pane. A modal dialog shown off
     * the event thread is answered only once it has settled, as a user would, or its show() may
     * miss the answer and never return.
     */
    private static JOptionPane dialog() throws Exception {
        // Polls up to 200 times at 50 ms each, about ten seconds, before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    Thread.sleep(300);
                    return find(w, JOptionPane.class, null);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static void answer(JOptionPane pane, Object value) throws Exception {
        // Setting the value on the event thread closes the dialog with that choice, as a user's
        // click would.
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
    }

    private void waitForConvertEnabled() throws Exception {
        // Polls for up to about ten seconds for Convert to become enabled again, then asserts that
        // it is.
        for (int i = 0; i < 200 && !find(frame, AbstractButton.class, "Convert").isEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(find(frame, AbstractButton.class, "Convert").isEnabled());
    }

    /**
     * The twelve event options in a fixed order; Check All and Uncheck All must set every one of
     * them.
     */
    private static List<Boolean> events(Options o) {
        return Arrays.asList(o.getNoteOn(), o.getNoteOff(), o.getControlChange(), o.getAfterTouch(),
                o.getChannelPressure(), o.getEndOfTrack(), o.getKeySig(), o.getProgramChange(),
                o.getPWheel(), o.getSysEx(), o.getTempoEvent(), o.getTimeSig());
    }

    @Test
    public void showsTheSavedSettingsChecksAllAndSavesOnClosing() throws Exception {
        Controller c = Songs.someSettings();
        open(c);
        assertEquals("MIDIFile2Text", frame.getTitle());
        assertTrue(find(frame, AbstractButton.class, "Note Off").isSelected());
        assertFalse(find(frame, AbstractButton.class, "Note On").isSelected());
        assertTrue(find(frame, AbstractButton.class, "Separate file for each track").isSelected());
        // Index 4 is the delimiter choice someSettings made, which ControllerTest reads back as a
        // space.
        assertEquals(4, find(frame, JComboBox.class, null).getSelectedIndex());
        assertNotNull(find(frame, JTextField.class, "/music/in"));
        assertNotNull(find(frame, JTextField.class, "/music/out"));

        click("Check All");
        // The empty task waits until the queued click has run, so the options are read after it.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(events(frame.controller.op).contains(false));
        click("Uncheck All");
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(events(frame.controller.op).contains(true));

        // DISPOSE_ON_CLOSE makes the closing event dispose the window; closing saves the current
        // options, which the new Controller then reads.
        SwingUtilities.invokeAndWait(() -> {
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        Controller next = new Controller();
        next.loadStartupPrefs();
        // Uncheck All cleared Note Off before closing, so the saved prefs show it off while the
        // space delimiter stays.
        assertFalse(next.op.getNoteOff());
        assertEquals(" ", next.op.getDelimiter());
    }

    @Test
    public void convertsAFolderAndCancelStopsTheBatch() throws Exception {
        File src = tmp.newFolder("src");
        Songs.write(new File(src, "a.mid"));
        Songs.write(new File(src, "b.mid"));
        File out = new File(tmp.getRoot(), "out");
        Controller c = new Controller();
        c.noteOnsClicked(true);
        c.sourceFieldChanged(src.getPath());
        c.targetFieldChanged(out.getPath());
        open(c);

        click("Convert");
        JOptionPane done = dialog();
        String message = (String) done.getMessage();
        // The seconds have two decimals, followed by a space, a newline and the file count.
        assertTrue(message, message.matches("Process completed in \\d+\\.\\d\\d seconds. \n2 files converted."));
        answer(done, JOptionPane.OK_OPTION);
        waitForConvertEnabled();
        assertEquals(2, out.list().length);

        // Both .dat files now exist, so Convert asks about overwriting; Prompt leads to a name
        // question, and Cancel there ends the whole batch with still just two files.
        click("Convert");
        JOptionPane ask = dialog();
        assertEquals("Would you like to overwrite files that exist?", ask.getMessage());
        answer(ask, "Prompt");
        JOptionPane name = dialog();
        assertEquals("File already exists. Please enter a new file name.", name.getMessage());
        answer(name, JOptionPane.CANCEL_OPTION);
        waitForConvertEnabled();
        assertEquals(2, out.list().length);
    }

    @Test
    public void refusesAMissingSourceAndDeepRecursionOnAFile() throws Exception {
        File song = Songs.write(tmp.newFile("song.mid"));
        Controller c = new Controller();
        // This source does not exist, so Convert shows an error instead of converting.
        c.sourceFieldChanged("/music/missing");
        c.targetFieldChanged(tmp.getRoot().getPath());
        open(c);

        click("Convert");
        JOptionPane missing = dialog();
        assertEquals("Please enter valid paths", missing.getMessage());
        answer(missing, JOptionPane.OK_OPTION);

        SwingUtilities.invokeAndWait(() -> find(frame, JTextField.class, "/music/missing").setText(song.getPath()));
        // With deep recursion on and a file as source, Convert is refused with a message, and the
        // button stays enabled.
        click("Deep folder recursion");
        click("Convert");
        JOptionPane deep = dialog();
        assertTrue(((String) deep.getMessage()).startsWith("Please choose a source directory and not a file"));
        answer(deep, JOptionPane.OK_OPTION);
        assertTrue(find(frame, AbstractButton.class, "Convert").isEnabled());
    }
}
