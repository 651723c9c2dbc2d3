/*
 * Calls Write.midiToDat directly on the MIDI file from Songs.write and checks the .dat files it
 * writes and the failure count it keeps in Options. A default-package class also named Write is
 * reached by reflection, and its rows are checked for the same shape. Each test starts from a new
 * Options with its defaults. allEvents turns on every event type except SysEx.
 */
package talmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of talmevel.Write.midiToDat, with a new Options and its defaults.
 */
public class WriteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Options allEvents() {
        Options o = new Options();
        o.setNoteOn(true);
        o.setNoteOff(true);
        o.setControlChange(true);
        o.setAfterTouch(true);
        o.setChannelPressure(true);
        o.setEndOfTrack(true);
        o.setKeySig(true);
        o.setProgramChange(true);
        o.setPWheel(true);
        o.setTempoEvent(true);
        o.setTimeSig(true);
        return o;
    }

    /** The default package's copy of midiToDat, which keeps talmevel.Write's rows. */
    private static void copyMidiToDat(File from, File to, Options o) throws Exception {
        // A default-package class cannot be imported from talmevel, so it is found by name; the
        // method is static, so the target object is null.
        Class.forName("Write").getMethod("midiToDat", File.class, File.class, Options.class).invoke(null, from, to, o);
    }

    @Test
    public void separateTracksGoToNumberedFilesUnderTheirHeader() throws Exception {
        File song = Songs.write(tmp.newFile("song.mid"));
        File out = tmp.newFolder("out");
        Options o = new Options();
        o.setNoteOn(true);
        o.setSepTrak(true);
        o.setIncludeHeader(true);
        // With separate tracks, NAME gains _0 and _1 plus .dat, no unnumbered file is written, and
        // the returned string is empty.
        assertEquals("", Write.midiToDat(song, new File(out, "NAME"), o));
        assertEquals("PPQ: 480 track 0 out of 1\ndelTime\tevent\tpitch\tvel\tchan\tvalue\n",
                Songs.read(new File(out, "NAME_0.dat")));
        // The second note on at 960 has delTime 480, counted from the skipped note off at 480.
        assertEquals("PPQ: 480 track 1 out of 1\ndelTime\tevent\tpitch\tvel\tchan\tvalue\n"
                + "0\tnon\t60\t90\t0\t\n480\tnon\t62\t80\t0\t\n", Songs.read(new File(out, "NAME_1.dat")));
        assertFalse(new File(out, "NAME.dat").exists());
    }

    @Test
    public void everyRowHasTheHeadersColumnsFilledOrBlank() throws Exception {
        File song = Songs.write(tmp.newFile("song.mid"));
        for (boolean copy : new boolean[] {false, true}) {
            for (boolean fill : new boolean[] {false, true}) {
                Options o = allEvents();
                o.setCumTime(true);
                o.setFillEveryCell(fill);
                File to = new File(tmp.getRoot(), "fill" + fill + copy);
                if (copy) {
                    copyMidiToDat(song, to, o);
                } else {
                    Write.midiToDat(song, to, o);
                }
                String[] rows = Songs.read(new File(to.getPath() + ".dat")).split("\n");
                // Two headers, plus track 0's tempo, time signature, key signature and end of
                // track, plus track 1's nine events and its end of track, make 16.
                assertEquals(16, rows.length);
                for (String row : rows) {
                    String[] cells = row.split("\t", -1);
                    assertEquals(row, 7, cells.length);
                    // Without fill, every data row has at least one blank cell, while the header
                    // row never has one.
                    assertEquals(row, fill || cells[0].equals("cumTime"), !Arrays.asList(cells).contains(""));
                }
            }
        }
    }

    @Test
    public void theCopysCumulativeTimeCountsSkippedEventsToo() throws Exception {
        File song = Songs.write(tmp.newFile("song.mid"));
        Options o = new Options();
        o.setNoteOn(true);
        o.setCumTime(true);
        File to = new File(tmp.getRoot(), "copy");
        copyMidiToDat(song, to, o);
        // The second note on gets cumTime 960, its tick, even though the events in between were
        // not written.
        assertTrue(Songs.read(new File(to.getPath() + ".dat")).endsWith("\n0\t0\tnon\t60\t90\t0\t\n960\t480\tnon\t62\t80\t0\t\n"));
    }

    @Test
    public void aFileThatIsNotMidiCountsAsFailedAndWritesNothing() throws Exception {
        File bad = tmp.newFile("bad.mid");
        Files.write(bad.toPath(), "not a MIDI file".getBytes());
        File out = tmp.newFolder("out");
        Options o = allEvents();
        assertEquals("", Write.midiToDat(bad, new File(out, "bad"), o));
        // The failure is counted in the Options passed in, and nothing appears in the target
        // folder.
        assertEquals(1, o.getFailed());
        assertEquals(0, out.list().length);
    }
}
