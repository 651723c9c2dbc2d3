/*
 * Runs one conversion from command-line arguments through a Controller. args[0] is a single option
 * word whose substrings switch settings on, args[1] is the existing source file or folder, and
 * args[2] is the target folder. Settings start from the Options defaults with no prefs file read.
 * On this path goButtonClicked finishes with System.exit.
 */
package talmevel;

import java.io.File;

class TalmeVelCommandLine {
    Controller c;
    /**
     * At least three arguments are needed; with fewer, reading args throws
     * ArrayIndexOutOfBoundsException.
     */
    public TalmeVelCommandLine(String[] args) {
        System.out.println("TalmeVel 1.0 build: "+Constants.VERSION);
        c = new Controller();
        c.delimiterChanged(0); // tab delimited
        // Marks the run as command-line, so goButtonClicked prints results to the console instead
        // of building Swing components and showing dialogs.
        c.isCommandLineUser(true);
        // Matched with its dash, so "controlchange" and "colon" do not turn it on.
        if(args[0].toLowerCase().contains("-on")) {
            c.noteOnsClicked(true);
        }
        // Each test is a case-insensitive substring check, so several flags can share one word.
        // For example, "-on-off-tempo" turns on note-ons, note-offs and tempo events.
        if(args[0].toLowerCase().contains("off")) {
            c.noteOffsClicked(true);
        }
        if(args[0].toLowerCase().contains("afterto")) {
            c.aTouchClicked(true);
        }
        if(args[0].toLowerCase().contains("controlchange")) {
            c.cChangeClicked(true);
        }
        if(args[0].toLowerCase().contains("progchange")) {
            c.pChangeClicked(true);
        }
        if(args[0].toLowerCase().contains("chanpres")) {
            c.cPresClicked(true);
        }
        if(args[0].toLowerCase().contains("pitchwheel")) {
            c.pWheelClicked(true);
        }
        if(args[0].toLowerCase().contains("tempo")) {
            c.tempoEventClicked(true);
        }
        if(args[0].toLowerCase().contains("end")) {
            c.endOfTrackClicked(true);
        }
        if(args[0].toLowerCase().contains("sysex")) {
            c.sysExClicked(true);
        }
        if(args[0].toLowerCase().contains("keysig")) {
            c.keySigClicked(true);
        }
        if(args[0].toLowerCase().contains("timesig")) {
            c.timeSigClicked(true);
        }
        if(args[0].toLowerCase().contains("deep")) {
            c.deepRecursionClicked(true);
        }
        if(args[0].toLowerCase().contains("accumulate")) {
            c.cumTimeClicked(true);
        }
        if(args[0].toLowerCase().contains("jmusic")) {
            c.jMusicClicked(true);
        }

        // check for formatforr:
        if(args[0].toLowerCase().contains("formatforr")) {
            // One word gives the same four switches that "accumulate", "fill", "separate" and
            // "-on" turn on separately.
            c.cumTimeClicked(true);
            c.fillEveryCellClicked(true);
            c.sepTracksClicked(true);
            c.noteOnsClicked(true);
        }
        if(args[0].toLowerCase().contains("fill")) {
            c.fillEveryCellClicked(true);
        }
        if(args[0].toLowerCase().contains("header")) {
            c.includeHeaderClicked(true);
        }
        if(args[0].toLowerCase().contains("separate")) {
            c.sepTracksClicked(true);
        }
        if(args[0].toLowerCase().contains("verbose")) {
            c.verboseClicked(true);
        }
        // The delimiter checks run in this order after the tab default set above. When several
        // match, the last matching one here is the one kept.
        if(args[0].toLowerCase().contains("tab")) {
            c.delimiterChanged(0); // tab
        }
        if(args[0].toLowerCase().contains("period")) {
            c.delimiterChanged(1); // period
        }
        if(args[0].toLowerCase().contains("semi")) {
            c.delimiterChanged(2); // semicolon
        }
        if(args[0].toLowerCase().contains("colon")) {
            c.delimiterChanged(3); // colon
        }
        if(args[0].toLowerCase().contains("space")) {
            c.delimiterChanged(4); // space
        }

        // The source must already exist; otherwise the process exits with status 1 before any
        // conversion starts.
        File source = new File(args[1]);
        if(source.exists()) {
            c.sourceFieldChanged(args[1]);
        }
        else {
            System.out.println("ERROR: invalid source directory or file");
            System.exit(1);
        }
        File target = new File(args[2]);
        // A missing target is created with its missing parents, but the controller's stored
        // output is left unchanged; conversion uses target directly. A target that cannot be made
        // a folder ends the program.
        if(target.exists() && target.isDirectory()) {
            c.targetFieldChanged(args[2]);
        }
        else if(!target.mkdirs()) {
            System.out.println("ERROR: invalid target directory");
            System.exit(1);
        }
        // No frame is passed, since the command-line path builds no Swing components.
        c.goButtonClicked(source, target, null); // start converting...
    }
}
