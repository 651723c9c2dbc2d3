/*
 * Keeps one Options object for a conversion session and changes it in response to GUI or
 * command-line calls. Options are saved and restored by Java serialization: to a prefs file in the
 * working directory at startup, and to chosen files on save and load. Reading accepts only a short
 * list of classes, and each successful load replaces op and notifies observers with the new
 * object. goButtonClicked builds matching input and output file lists and runs Write.midiToDat on
 * each with op. It then reports timing and counts, either in dialogs or on the console, where it
 * ends the process.
 */
package talmevel;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Observable;
import java.util.Stack;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/*
 * TalmeVel Controller class
 * Handles all the function of the GUI version of TalmeVel.java
 */
public class Controller extends Observable {
    /**
     * The live settings: every *Clicked and *Changed method writes here, and loads replace the
     * whole object. Each conversion reads it and also stores its start time, overwrite mode and
     * failed count in it.
     */
    Options op = new Options();

    /**
     * Wraps the stream so that resolving any class other than Options, File, Date, String or
     * String[] fails with InvalidClassException, an IOException, before the object is built. Both
     * load methods read through it.
     */
    private static ObjectInputStream openOptionsStream(InputStream is) throws IOException {
        return new ObjectInputStream(is) {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if(!name.equals(Options.class.getName()) && !name.equals(File.class.getName())
                        && !name.equals(Date.class.getName()) && !name.equals(String.class.getName())
                        && !name.equals(String[].class.getName())) {
                    throw new InvalidClassException(name, "not part of an options file");
                }
                return super.resolveClass(desc);
            }
        };
    }
    
    /**
     * Prefs live in the working directory as TalmeVel.prefs. If the file is missing, defaults
     * are written to it first, and observers are notified only if that write succeeds.
     */
    public void loadStartupPrefs() {
        String curDir = System.getProperty("user.dir");
        File f = new File(curDir+"/TalmeVel.prefs");
        if(f.exists()) {
            loadExistingStartupPrefs(f);
        }
        else {
            try {
                System.out.println("startup prefs not found. Starting a new prefs file.");
                // These defaults differ from the Options constructor: note-ons, cumulative time
                // and fill-every-cell are on, the delimiter index is 0 (tab), and both folders are
                // the working directory.
                op.setNoteOn(true);
                op.setJMusic(false);
                op.setCumTime(true);
                op.setFillEveryCell(true);
                op.setDelimiter(0);
                op.setInput(new File(System.getProperty("user.dir")));
                op.setOutput(new File(System.getProperty("user.dir")));
                // If writing throws, the catch only prints the trace, and op keeps the defaults
                // set above.
                FileOutputStream fos = new FileOutputStream(f);
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.writeObject(op);
                out.close();
                
                setChanged();
                notifyObservers(op);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * op is replaced only after a full read succeeds. On any failure the trace is printed, and op
     * and the observers are left as they were.
     */
    public void loadExistingStartupPrefs(File f) {
        System.out.println("startup prefs found.loading into memory.");
        try {
            FileInputStream fis = new FileInputStream(f);
            ObjectInputStream in = openOptionsStream(fis);
            Options options = (Options)in.readObject();
            in.close();
            this.op = options;
            // Clears the overwrite mode saved in the file, so each session starts in
            // HAVENT_PROMPTED whatever was stored.
            this.op.setOverwrite(op.HAVENT_PROMPTED);
            setChanged();
            notifyObservers(options); // zaps all the things with the savedOptions
        } catch(Exception e) { // includes IO and ClassNotFound
            e.printStackTrace();
        }
    }
    /**
     * The setters from here to sourceFieldChanged only write into op. None calls setChanged, so
     * observers are not notified, and changes reach disk only through saveButtonClicked.
     */
    public void verboseClicked(boolean isSelected) {
        op.setVerbose(isSelected);
    }
    public void cumTimeClicked(boolean isSelected) {
        op.setCumTime(isSelected);
    }
    public void jMusicClicked(boolean isSelected) {
        op.setJMusic(isSelected);
    }
    public void deepRecursionClicked(boolean isSelected) {
        op.setDeepRecursion(isSelected);
    }
    public void includeHeaderClicked(boolean isSelected) {
        op.setIncludeHeader(isSelected);
    }

    public void isCommandLineUser(boolean bool) {
        op.setIsCommandLineUser(bool);
    }

    /**
     * selection indexes Options.DELIMITERS (0 tab, 1 period, 2 semicolon, 3 colon, 4 space). A
     * value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public void delimiterChanged(int selection) {
        op.setDelimiter(selection);
    }
    public void noteOnsClicked(boolean isSelected) {
        op.setNoteOn(isSelected);
    }
    public void noteOffsClicked(boolean isSelected) {
        op.setNoteOff(isSelected);
    }
    public void sepTracksClicked(boolean isSelected) {
        op.setSepTrak(isSelected);
    }
    public void fillEveryCellClicked(boolean isSelected) {
        op.setFillEveryCell(isSelected);
    }
    public void cChangeClicked(boolean isSelected) {
        op.setControlChange(isSelected);
    }
    public void aTouchClicked(boolean isSelected) {
        op.setAfterTouch(isSelected);
    }
    public void cPresClicked(boolean isSelected) {
        op.setChannelPressure(isSelected);
    }
    public void endOfTrackClicked(boolean isSelected) {
        op.setEndOfTrack(isSelected);
    }
    public void keySigClicked(boolean isSelected) {
        op.setKeySig(isSelected);
    }
    public void pChangeClicked(boolean isSelected) {
        op.setProgramChange(isSelected);
    }
    public void pWheelClicked(boolean isSelected) {
        op.setPWheel(isSelected);
    }
    public void sysExClicked(boolean isSelected) {
        op.setSysEx(isSelected);
    }
    public void tempoEventClicked(boolean isSelected) {
        op.setTempoEvent(isSelected);
    }
    public void timeSigClicked(boolean isSelected) {
        op.setTimeSig(isSelected);
    }
    public void fromBoxChanged(int index) {
        op.setFromBoxIndex(index);
    }
    public void toBoxChanged(int index) {
        op.setToBoxIndex(index);
    }
    /**
     * Both path setters wrap the text as a File without checking that the path exists.
     */
    public void targetFieldChanged(String s) {
        op.setOutput(new File(s));
    }
    public void sourceFieldChanged(String s) {
        op.setInput(new File(s));
    }
    public void saveButtonClicked(File target) {
        try {
            // A false return for an existing file is ignored, and FileOutputStream then truncates
            // it, so saving over a file replaces its contents. The whole op is written, including
            // overwrite mode, failed count and start time.
            target.createNewFile();
          FileOutputStream fos = new FileOutputStream(target);
          ObjectOutputStream out = new ObjectOutputStream(fos);
          out.writeObject(op);
          out.close();
        }
        catch(IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,"Options could not be saved, reason: "+e.getMessage());
        }
    }
    /**
     * Unlike the startup load, this keeps the overwrite mode stored in the file. A class refused
     * by openOptionsStream arrives as InvalidClassException, which is an IOException, so it is
     * only printed; the dialog covers ClassNotFoundException.
     */
    public void loadButtonClicked(File target) {
        try (FileInputStream fis = new FileInputStream(target)) {
          ObjectInputStream in = openOptionsStream(fis);
          Options options = (Options)in.readObject();
          this.op = options;
          setChanged();
          notifyObservers(options); // zaps all the things with the loadedOptions
        } catch(ClassNotFoundException e) {
            JOptionPane.showMessageDialog(null,"Class of file not found, reason: probably not an options file.");
        }
        catch(java.io.IOException e) {
            System.out.println("Error");
            e.printStackTrace();
        }
    }
    /**
     * Collects files found by listContents across its recursion. In the deep-recursion case
     * goButtonClicked copies it out, then replaces it with an empty stack so the next run starts
     * empty.
     */
    Stack theStack = new Stack();
    /**
     * Walks dir depth-first in the order listFiles gives. It recurses into each subfolder the
     * filter returns and pushes every other entry.
     */
    public void listContents(File dir) {
        File[] files = dir.listFiles(new myFileFilter(".mid"));
        for(int i = 0; i < files.length; i++) {
            if(files[i].isDirectory()) {
                listContents(files[i]);
            }
            else {
                theStack.push(files[i]);
            }
        }
    }
    JProgressBar jProg;
    JPanel progressPanel;
    public void goButtonClicked(File in, File out, TalmeVel frame) {
        File[] inputFileList;
        // There are three cases. A folder without deep recursion gives its top-level files that
        // pass the filter, a folder with it gives every file found beneath, and anything else is
        // converted as a single file.
        if(in.isDirectory() && !op.getDeepRecursion()) {
            myFileFilter filter = new myFileFilter(".mid");
            // The filter passes folders too, for listContents; here only the files are kept.
            inputFileList = in.listFiles(f -> f.isFile() && filter.accept(f));
        }
        else {
            if(op.getDeepRecursion() && in.isDirectory()) {
                listContents(in);
                System.out.println("Stack size is "+theStack.size());
                inputFileList = new File[theStack.size()];
                for(int j = 0; j < theStack.size(); j++) {
                    // Stack.get(0) is the first element pushed, so the array keeps discovery
                    // order.
                    inputFileList[j] = (File)theStack.get(j);
                }
                theStack = new Stack();
            }
            else {
                inputFileList = new File[1];
                inputFileList[0] = in;
            }
        }
        File[] outputFileList = new File[inputFileList.length];
        for(int i = 0; i < outputFileList.length; i++) {
            String inputName = inputFileList[i].getName();
            // Drops the last four characters, e.g. "song.mid" becomes "song" inside the output
            // directory. A shorter name is kept whole.
            if(inputName.length() >= 4) {
                String baseName = inputName.substring(0,inputName.length()-4);
                outputFileList[i] = new File(out.getAbsolutePath()+File.separator+baseName);
            }
            else {
                outputFileList[i] = new File(out.getAbsolutePath()+File.separator+inputName);
            }
        }
        if(!op.getIsCommandLineUser()) { 
            progressPanel = new JPanel();
            progressPanel.setSize(256,64); //<---------size of progress panel
            progressPanel.setLocation(304,188); //<-----location of JPanel
            // The bar is built only for GUI runs and counts from 0 to 100 percent.
            jProg = new JProgressBar(0,100);
            jProg.setStringPainted(true);
            progressPanel.add(jProg);
            frame.add(progressPanel);
            frame.validate();
        }
        int numFiles = inputFileList.length;
        String[] fileNames = new String[numFiles];
        Date time = new Date(); // current system time
        op.setStartTime(time);
        for(int i = 0; i < numFiles; i++) {
            String flag = Write.midiToDat(inputFileList[i], outputFileList[i], op);
            // Write.midiToDat returns "cancel" when the user aborts. The remaining files are
            // skipped, and the overwrite prompt and failed count are reset for the next run.
            if(flag.compareTo("cancel")==0) {
                progressPanel.setVisible(false);
                frame.setAllComponentsEnabled(true);
                op.setOverwrite(op.HAVENT_PROMPTED);
                op.setFailed(0);
                return; // cancel was clicked
            }
            // Percent done is (i+1)/numFiles rounded; with 3 files the bar shows 33, 67 and 100.
            double num = i+1;
            double den = numFiles;
            int value = (int)Math.round(100d*num/den);
            if(!op.getIsCommandLineUser()) {
                jProg.setValue(value);
                jProg.repaint();
            }
        }
        op.setOverwrite(op.HAVENT_PROMPTED);
        // Elapsed milliseconds become seconds with two truncated decimals. 12345 ms gives whole 12
        // and remainder 345, cut to 34, so "12.34"; 5045 ms gives 5 and 4, padded to "5.04".
        long s = op.getStartTime().getTime(); // start time
        Date d = new Date();
        long e = d.getTime(); // end time
        long diff = e - s;
        long whole = diff / 1000;
        long decimal = diff - whole * 1000;
        decimal /= 10;
        String diffStr = whole +"."+(decimal < 10 ? "0" : "")+decimal;
        // The failed count is read from op after every file has passed through Write.midiToDat;
        // the converted count is the total minus it.
        int nConverted = inputFileList.length - op.getFailed();
        int nFailed = op.getFailed();
        if(!op.getIsCommandLineUser()) {
            progressPanel.setVisible(false);
            Toolkit.getDefaultToolkit().beep();
            if(nFailed > 0) {
                // The test (count<=1 && count!=0) leaves "file" singular only for exactly 1, so 0
                // reads "0 files". The failed count here adds "s" only above 1.
                JOptionPane.showMessageDialog(frame,"Process completed in "+diffStr+" seconds. "+"\n"+nConverted+" "+"file"+((nConverted<=1&&nConverted!=0)?"":"s")+" converted and "+nFailed+" "+"file"+(nFailed>1?"s":"")+" failed to be converted.");
            }
            else {
                JOptionPane.showMessageDialog(frame,"Process completed in "+diffStr+" seconds. "+"\n"+inputFileList.length+" "+"file"+((inputFileList.length<=1&&inputFileList.length!=0)?"":"s")+" converted.");
            }
            // reset the failed count and re-enable the components:
            op.setFailed(0);
            frame.setAllComponentsEnabled(true);
        }
        else {
            System.out.println("Process completed in "+diffStr+" seconds.");
            System.out.println(nConverted+" "+"file"+((nConverted<=1&&nConverted!=0)?"":"s")+" converted");

            if(nFailed > 0) {
                System.out.println(nFailed+" "+"file"+((nFailed<=1&&nFailed!=0)?"":"s")+" failed to be converted.");
            }
            System.out.println("kthxbye.");
            // Ends the JVM with status 0 even when some files failed, so the command-line caller
            // never regains control.
            System.exit(0);
        }
    }
}
