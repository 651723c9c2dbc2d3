/*
 * Runs the converter's main entry point in a child JVM through Songs.run, with the small MIDI file
 * from Songs.write, and checks the exit status, the printed output and the .dat files written.
 * Each test works inside a TemporaryFolder that is also the child's working directory. Answers to
 * the overwrite and rename questions go to standard input only after the matching prompt line is
 * printed. The option string comes first, then the source and target paths.
 */
package talmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line, run as a user runs it: talmevel.TalmeVel.main with its arguments, in a child
 * JVM, since it ends with System.exit.
 */
public class CommandLineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * With an empty answer list Songs.run closes the child's standard input at once, so any prompt
     * reads end of input.
     */
    private static final List<String> NONE = Collections.emptyList();

    /**
     * File.list gives names in no set order, so they are sorted before being compared with the
     * expected lists.
     */
    private static List<String> names(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void convertsAFolderAndWithDeepItsSubFoldersToo() throws Exception {
        File src = tmp.newFolder("src");
        Songs.write(new File(src, "a.mid"));
        Songs.write(new File(src, "b.mid"));
        new File(src, "sub").mkdir();
        Songs.write(new File(src, "sub/c.mid"));
        File out = new File(tmp.getRoot(), "out");

        // Without -deep only the top folder's a.mid and b.mid are converted; sub/c.mid is left
        // out, as the file list below shows.
        Songs.Run r = Songs.run(tmp.getRoot(), NONE, "-on-off-tab", src.getPath(), out.getPath());
        assertEquals(r.output, 0, r.exit);
        assertTrue(r.output, r.output.matches("(?s).*Process completed in \\d+\\.\\d\\d seconds\\.\n2 files converted\n.*"));
        assertEquals(Arrays.asList("a.dat", "b.dat"), names(out));
        // Track 0 holds only meta events, so it adds just a header. delTime counts from the
        // previous event in the track, skipped ones included: the note off at 480 follows the
        // pitch wheel at 300, giving 180.
        assertEquals("delTime\tevent\tpitch\tvel\tchan\tvalue\n"
                + "delTime\tevent\tpitch\tvel\tchan\tvalue\n"
                + "0\tnon\t60\t90\t0\t\n"
                + "180\tnoff\t60\t0\t0\t\n"
                + "480\tnon\t62\t80\t0\t\n"
                + "480\tnoff\t62\t0\t0\t\n", Songs.read(new File(out, "a.dat")));

        File deep = new File(tmp.getRoot(), "deep");
        // -deep descends into sub, and all three .dat files land side by side in the one target
        // folder.
        r = Songs.run(tmp.getRoot(), NONE, "-on-deep", src.getPath(), deep.getPath());
        assertEquals(r.output, 0, r.exit);
        assertEquals(Arrays.asList("a.dat", "b.dat", "c.dat"), names(deep));

        // -deep with a file for its source converts that file.
        File one = new File(tmp.getRoot(), "one");
        r = Songs.run(tmp.getRoot(), NONE, "-on-deep", new File(src, "a.mid").getPath(), one.getPath());
        assertEquals(r.output, 0, r.exit);
        assertEquals(Arrays.asList("a.dat"), names(one));
    }

    @Test
    public void answersTheOverwriteQuestion() throws Exception {
        File song = Songs.write(tmp.newFile("song.mid"));
        File out = tmp.newFolder("out");
        File dat = new File(out, "song.dat");
        Files.write(dat.toPath(), "old".getBytes());

        Songs.Run r = Songs.run(tmp.getRoot(), Arrays.asList("y"), "-on", song.getPath(), out.getPath());
        assertEquals(r.output, 0, r.exit);
        assertTrue(Songs.read(dat).startsWith("delTime"));

        Files.write(dat.toPath(), "old".getBytes());
        // n leads to the name prompt; renamed becomes renamed.dat, and song.dat keeps its old
        // contents.
        r = Songs.run(tmp.getRoot(), Arrays.asList("n", "renamed"), "-on", song.getPath(), out.getPath());
        assertEquals(r.output, 0, r.exit);
        assertTrue(r.output, r.output.contains("Please enter a new file name."));
        assertEquals("old", Songs.read(dat));
        assertTrue(Songs.read(new File(out, "renamed.dat")).contains("\tnon\t62\t"));

        new File(out, "renamed.dat").delete();
        // q ends the run with exit status 1 and writes no file.
        r = Songs.run(tmp.getRoot(), Arrays.asList("q"), "-on", song.getPath(), out.getPath());
        assertEquals(1, r.exit);
        assertEquals("old", Songs.read(dat));
        assertEquals(Arrays.asList("song.dat"), names(out));

        // No name left to read quits as q does.
        r = Songs.run(tmp.getRoot(), Arrays.asList("n"), "-on", song.getPath(), out.getPath());
        assertEquals(1, r.exit);
        assertEquals(Arrays.asList("song.dat"), names(out));

        // Answers piped in together, one file per track: each track's new name is checked, and
        // a kept file is not overwritten.
        File sep = tmp.newFolder("sep");
        Files.write(new File(sep, "song_0.dat").toPath(), "old".getBytes());
        Files.write(new File(sep, "new_1.dat").toPath(), "old".getBytes());
        // Going by the expected files, track 0 clashes with song_0.dat, so n and new give
        // new_0.dat; new then clashes with new_1.dat for track 1, and other gives other_1.dat.
        r = Songs.run(tmp.getRoot(), Arrays.asList("n\nnew\nother"), "-on-separate", song.getPath(), sep.getPath());
        assertEquals(r.output, 0, r.exit);
        assertEquals(Arrays.asList("new_0.dat", "new_1.dat", "other_1.dat", "song_0.dat"), names(sep));
        assertEquals("old", Songs.read(new File(sep, "new_1.dat")));
        assertTrue(Songs.read(new File(sep, "other_1.dat")).contains("\tnon\t62\t"));
    }

    @Test
    public void refusesAWrongArgumentCountAndAMissingSource() throws Exception {
        // A single path after the options is a wrong argument count, so the usage is printed and
        // the exit status is 1.
        Songs.Run r = Songs.run(tmp.getRoot(), NONE, "-on", "only-a-source");
        assertEquals(1, r.exit);
        assertTrue(r.output, r.output.contains("Usage: java -jar TalmeVel.jar"));

        File out = new File(tmp.getRoot(), "out");
        r = Songs.run(tmp.getRoot(), NONE, "-on", new File(tmp.getRoot(), "missing.mid").getPath(), out.getPath());
        assertEquals(1, r.exit);
        assertTrue(r.output, r.output.contains("ERROR: invalid source directory or file"));
        // When the source is rejected, the target folder is not even created.
        assertFalse(out.exists());
    }

    @Test
    public void optionWordsAreMatchedInTheOptionString() throws Exception {
        File song = Songs.write(tmp.newFile("song.mid"));
        File out = new File(tmp.getRoot(), "out");
        // "controlchange" and "colon" hold "on" but not "-on"; colon, the last delimiter word, wins.
        Songs.run(tmp.getRoot(), NONE, "-tab-controlchange-colon", song.getPath(), out.getPath());
        assertEquals("delTime:event:pitch:vel:chan:value\n"
                + "delTime:event:pitch:vel:chan:value\n"
                + "0:cch:::0:100\n", Songs.read(new File(out, "song.dat")));

        // formatForR: note-ons, one file per track, cumulative time that counts every event, na.
        File r = new File(tmp.getRoot(), "r");
        Songs.run(tmp.getRoot(), NONE, "-formatForR", song.getPath(), r.getPath());
        assertEquals(Arrays.asList("song_0.dat", "song_1.dat"), names(r));
        // The second note on has cumTime 960, its own tick, and delTime 480, counted from the
        // skipped note off at 480.
        assertEquals("cumTime\tdelTime\tevent\tpitch\tvel\tchan\tvalue\n"
                + "0\t0\tnon\t60\t90\t0\tna\n"
                + "960\t480\tnon\t62\t80\t0\tna\n", Songs.read(new File(r, "song_1.dat")));
    }
}
