/*
 * Checks that choosing an item in a JList wired to myListSelectionListener opens a window titled
 * with the name of the Score at that index. Each choice runs on the event thread through opened,
 * which treats any frame present afterwards but not before as one the choice opened, reads its
 * title and disposes it.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import jm.music.data.Note;
import jm.music.data.Part;
import jm.music.data.Phrase;
import jm.music.data.Score;

import org.junit.Test;

/**
 * A JList of Scores with myListSelectionListener, under a display (Xvfb in .ci/run).
 */
public class ScoreListTest {
    private static Score score(String name) {
        return new Score(new Part(new Phrase(new Note(60, 1.0))), name);
    }

    /** Makes the choice and gives the title of the window it opened. */
    private static String opened(Runnable choice) throws Exception {
        // Frames that already exist are recorded first, so only windows the selection created are
        // read and closed; if several new ones appear, the title of the last in getFrames order is
        // returned.
        Set<Frame> before = new HashSet<>(Arrays.asList(Frame.getFrames()));
        SwingUtilities.invokeAndWait(choice);
        String title = null;
        for (Frame f : Frame.getFrames()) {
            if (!before.contains(f)) {
                title = f.getTitle();
                f.dispose();
            }
        }
        return title;
    }

    @Test
    public void choosingAnItemOpensTheNotationOfItsScore() throws Exception {
        Score[] scores = {score("first"), score("second")};
        JList<String> list = new JList<>(new String[] {"first", "second"});
        list.addListSelectionListener(new myListSelectionListener(scores));
        // Index 1 gives the Score named second; selecting 0 afterwards changes the selection
        // again, so a fresh window opens for first.
        assertEquals("CPN: second", opened(() -> list.setSelectedIndex(1)));
        assertEquals("CPN: first", opened(() -> list.setSelectedIndex(0)));
    }
}
