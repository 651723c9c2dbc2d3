package talmevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Test helper: writes the small MIDI file the tests convert, and runs the program in a child JVM.
 */
class Songs {
    /**
     * Track 0: tempo, time and key signature. Track 1 at 480 PPQ: program change, control change,
     * note on 60 at 0, aftertouch 100, channel pressure 200, pitch wheel 300, note off 480,
     * note on 62 at 960, note off 1440.
     */
    static File write(File f) throws Exception {
        // 480 ticks per quarter note, the unit of every tick below.
        Sequence s = new Sequence(Sequence.PPQ, 480);
        Track meta = s.createTrack();
        meta.add(new MidiEvent(new MetaMessage(0x51, new byte[] {7, (byte) 0xA1, 0x20}, 3), 0));
        meta.add(new MidiEvent(new MetaMessage(0x58, new byte[] {4, 2, 24, 8}, 4), 0));
        meta.add(new MidiEvent(new MetaMessage(0x59, new byte[] {1, 0}, 2), 0));
        Track notes = s.createTrack();
        add(notes, ShortMessage.PROGRAM_CHANGE, 5, 0, 0);
        add(notes, ShortMessage.CONTROL_CHANGE, 7, 100, 0);
        add(notes, ShortMessage.NOTE_ON, 60, 90, 0);
        // The events at ticks 100, 200 and 300 fall between the first note on and note off. A
        // delTime that counts them differs from one that counts only notes.
        add(notes, ShortMessage.POLY_PRESSURE, 60, 30, 100);
        add(notes, ShortMessage.CHANNEL_PRESSURE, 40, 0, 200);
        add(notes, ShortMessage.PITCH_BEND, 0, 70, 300);
        add(notes, ShortMessage.NOTE_OFF, 60, 0, 480);
        add(notes, ShortMessage.NOTE_ON, 62, 80, 960);
        add(notes, ShortMessage.NOTE_OFF, 62, 0, 1440);
        // Type 1 keeps the two tracks apart, so per-track output gives two files.
        MidiSystem.write(s, 1, f);
        return f;
    }

    private static void add(Track t, int command, int data1, int data2, long tick) throws Exception {
        // Every event is on channel 0.
        t.add(new MidiEvent(new ShortMessage(command, 0, data1, data2), tick));
    }

    /** Note off and separate tracks on, space delimiter, source /music/in and target /music/out. */
    static Controller someSettings() {
        Controller c = new Controller();
        c.noteOffsClicked(true);
        c.sepTracksClicked(true);
        // Index 4 is the space delimiter, which ControllerTest expects back as " ".
        c.delimiterChanged(4);
        c.sourceFieldChanged("/music/in");
        c.targetFieldChanged("/music/out");
        return c;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** What a child run printed, and its exit status. */
    static class Run {
        String output = "";
        int exit;
    }

    /**
     * Runs talmevel.TalmeVel with the arguments in dir. Each answer is written only after a line
     * asking a question has been printed, as a user at the prompt would.
     */
    static Run run(File dir, List<String> answers, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "talmevel.TalmeVel"));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into the output puts usage and error text in r.output. Only one pipe has
        // to be drained.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        Run r = new Run();
        Writer in = new OutputStreamWriter(p.getOutputStream());
        // With no answers, stdin closes at once, so a read in the child gets end of input instead
        // of waiting.
        if (answers.isEmpty()) {
            in.close();
        }
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        int next = 0;
        // Output is read to its end before waitFor, so the child never blocks on a full pipe.
        for (String line; (line = out.readLine()) != null; ) {
            r.output += line + "\n";
            // Only a question line or a request for a file name takes an answer, and never more
            // answers than were given.
            if ((line.endsWith("y/n/q") || line.contains("file name.")) && next < answers.size()) {
                in.write(answers.get(next++) + "\n");
                in.flush();
                // Closing after the last answer makes any further read end, which the child treats
                // as quitting.
                if (next == answers.size()) {
                    in.close();
                }
            }
        }
        r.exit = p.waitFor();
        return r;
    }
}
