/*
 * Holds every conversion setting as one Serializable object. The controller fills it from GUI or
 * command-line calls, writes it to and reads it from prefs and options files, and hands it to
 * Write.midiToDat for each file. Besides user choices, it carries per-run state: the overwrite
 * mode, the failed count and the start time. The delimiter is kept as the chosen string, not its
 * index.
 */
package talmevel;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/*
 * just a wrapper class for all the options.
 * Also used to save the default options upon start / save / load
 */
public class Options implements Serializable {
    /**
     * Defaults: every flag off, tab delimiter, overwrite not yet prompted, no failures, from index
     * 0, to index 2, and empty relative paths. startTime stays null until a run sets it.
     */
    public Options() {
        // set the defaults
        verbose = false;
        jMusic = false;
        noteOns = false;
        noteOff = false;
        cumTime = false;
        sepTrak = false;
        fillEveryCell = false;
        deepRecursion = false;
        this.delimiter = DELIMITERS[0];
        cChange = false;
        aTouch = false;
        cPres = false;
        endOfTrack = false;
        keySig = false;
        pChange = false;
        pWheel = false;
        sysEx = false;
        tempoEvent =  false;
        timeSig = false;
        includeHeader = false;
        isCommandLineUser = false;
        overwrite = HAVENT_PROMPTED;
        failed = 0;
        fromBoxIndex=0;
        toBoxIndex=2;
        input=new File("");
        output=new File("");
    }
    public void setVerbose(boolean bool) {
        verbose = bool;
    }
    public void setJMusic(boolean bool) {
        jMusic = bool;
    }
    public void setNoteOn(boolean bool) {
        noteOns = bool;
    }
    public void setNoteOff(boolean bool) {
        noteOff = bool;
    }
    public void setCumTime(boolean bool) {
        cumTime = bool;
    }
    public void setSepTrak(boolean bool) {
        sepTrak = bool;
    }
    public void setFillEveryCell(boolean bool) {
        fillEveryCell = bool;
    }
    public void setDeepRecursion(boolean bool) {
        deepRecursion = bool;
    }
    /**
     * Maps an index into DELIMITERS to its string; for example, 2 stores a semicolon. Only 0 to 4
     * are valid, others throw ArrayIndexOutOfBoundsException, and the index itself is not kept.
     */
    public void setDelimiter(int selection) {
        this.delimiter = DELIMITERS[selection];
    }
    public void setControlChange(boolean bool) {
        cChange = bool;
    }
    public void setAfterTouch(boolean bool) {
        aTouch = bool;
    }
    public void setChannelPressure(boolean bool) {
        cPres = bool;
    }
    public void setEndOfTrack(boolean bool) {
        endOfTrack = bool;
    }
    public void setKeySig(boolean bool) {
        keySig = bool;
    }
    public void setProgramChange(boolean bool) {
        pChange = bool;
    }
    public void setPWheel(boolean bool) {
        pWheel = bool;
    }
    public void setSysEx(boolean bool) {
        sysEx = bool;
    }
    public void setTempoEvent(boolean bool) {
        tempoEvent = bool;
    }
    public void setTimeSig(boolean bool) {
        timeSig = bool;
    }
    public void setIncludeHeader(boolean bool) {
        includeHeader = bool;
    }
    public void setIsCommandLineUser(boolean bool) {
        isCommandLineUser = bool;
    }
    /**
     * The three values match HAVENT_PROMPTED, ALWAYS_OVERWRITE and NEVER_OVERWRITE, but any int is
     * stored unchecked.
     */
    public void setOverwrite(int mode) { // 0-2
        overwrite = mode;
    }
    /**
     * Holds the count of files that failed in the current run; the controller resets it to 0 after
     * a GUI run or a cancel.
     */
    public void setFailed(int i) {
        failed = i;
    }
    public void setFromBoxIndex(int i) {
        fromBoxIndex = i;
    }
    public void setToBoxIndex(int i) {
        toBoxIndex = i;
    }
    public void setInput(File f) {
        input = f;
    }
    public void setOutput(File f) {
        output = f;
    }
    /**
     * The controller sets this at the start of each run and measures elapsed time from it.
     */
    public void setStartTime(Date date) {
        startTime = date;
    }
    public boolean getVerbose() {
        return verbose;
    }
    public boolean getJMusic() {
        return jMusic;
    }
    public boolean getNoteOn() {
        return noteOns;
    }
    public boolean getNoteOff() {
        return noteOff;
    }
    public boolean getCumTime() {
        return cumTime;
    }
    public boolean getSepTrak() {
        return sepTrak;
    }
    public boolean getFillEveryCell() {
        return fillEveryCell;
    }
    public boolean getDeepRecursion() {
        return deepRecursion;
    }
    public boolean getControlChange() {
        return cChange;
    }
    public boolean getAfterTouch() {
        return aTouch;
    }
    public boolean getChannelPressure() {
        return cPres;
    }
    public boolean getEndOfTrack() {
        return endOfTrack;
    }
    public boolean getKeySig() {
        return keySig;
    }
    public boolean getProgramChange() {
        return pChange;
    }
    public boolean getPWheel() {
        return pWheel;
    }
    public boolean getSysEx() {
        return sysEx;
    }
    public boolean getTempoEvent() {
        return tempoEvent;
    }
    public boolean getTimeSig() {
        return timeSig;
    }
    public boolean getIncludeHeader() {
        return includeHeader;
    }
    public boolean getIsCommandLineUser() {
        return isCommandLineUser;
    }
    public String getDelimiter() {
        return delimiter;
    }
    public int getOverwrite() {
        return overwrite;
    }
    public int getFailed() {
        return failed;
    }
    public int getFromBoxIndex() {
        return fromBoxIndex;
    }
    public int getToBoxIndex() {
        return toBoxIndex;
    }
    public File getInput() {
        return input;
    }
    public File getOutput() {
        return output;
    }
    public Date getStartTime() {
        return startTime;
    }
    /**
     * Lists only some fields, leaving out the event-type flags, the delimiter and the start time.
     */
    public String toString() {
        String s = "Options loaded: \n";
        s += "verbose="+verbose+"\n";
        s += "jMusic="+jMusic+"\n";
        s += "noteOns="+noteOns+"\n";
        s += "noteOff="+noteOff+"\n";
        s += "cumTime="+cumTime+"\n";
        s += "sepTrak="+sepTrak+"\n";
        s += "fromBoxIndex="+fromBoxIndex+"\n";
        s += "toBoxIndex="+toBoxIndex+"\n";
        s += "overwrite="+overwrite+"\n";
        // The paths are printed only when both are present.
        if(input != null && output != null) {
            s += "input="+input.getAbsolutePath()+"\n";
            s += "output="+output.getAbsolutePath()+"\n";
        }
        return s;
    }
    /**
     * These mode constants are plain instance fields. They are serialized with each object and
     * read through an instance, as in op.HAVENT_PROMPTED.
     */
    public int HAVENT_PROMPTED = 0;
    public int ALWAYS_OVERWRITE = 1;
    public int NEVER_OVERWRITE = 2;
    /**
     * Index order is the selection order used by setDelimiter and the controller: tab, period,
     * semicolon, colon, space. As an instance field this array is serialized too, so an options
     * stream holds a String[] alongside a File and a Date.
     */
    String[] DELIMITERS = {"\t", ".", ";", ":", " " };
    private boolean verbose;
    private boolean jMusic;
    private boolean noteOns;
    private boolean noteOff;
    private boolean cumTime;
    private boolean sepTrak;
    private boolean fillEveryCell;
    private boolean deepRecursion;
    private boolean cChange;
    private boolean aTouch;
    private boolean cPres;
    private boolean endOfTrack;
    private boolean keySig;
    private boolean pChange;
    private boolean pWheel;
    private boolean sysEx;
    private boolean tempoEvent;
    private boolean timeSig;
    private boolean includeHeader;
    private boolean isCommandLineUser;
    private int overwrite;
    private int failed;
    private String delimiter;
    private int fromBoxIndex;
    private int toBoxIndex;
    private File input;
    private File output;
    private Date startTime;
}
