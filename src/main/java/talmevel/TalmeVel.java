/*
 * Desktop front end and entry point for turning MIDI files into delimited text tables. main
 * chooses a mode from the argument count: three arguments go to TalmeVelCommandLine, none builds
 * this Swing frame on the event thread, and any other count prints usage and exits. The frame
 * forwards each checkbox, delimiter and button action to one Controller. It also observes that
 * controller, so an Options object the controller publishes, as when startup preferences load, is
 * copied back into the widgets. Convert checks the paths, hands them to a ConversionTask and
 * disables the controls; closing or quitting saves the settings to TalmeVel.prefs in the working
 * directory.
 */
package talmevel;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * One window with three titled panels: event types, format and directories. It implements Observer
 * so that the Controller it registers with in the constructor can push Options objects back
 * through update.
 */
public class TalmeVel extends JFrame implements Observer {
    
    /**
     * Widgets are created in initComponents. Each of the twelve event checkboxes has one matching
     * controller ...Clicked method. The same twelve are handled as a group by the check-all and
     * uncheck-all handlers, setAllEventCheckBoxesSelected and setAllComponentsEnabled, so a new
     * event type has to be added in all of those places.
     */
    private JCheckBox aTouchCheckBox;
    private JCheckBox cChangeCheckBox;
    private JCheckBox cPressureCheckBox;
    private JButton checkAllButton;
    private JCheckBox cumTimeCheckBox;
    private JCheckBox deepRecursionCheckBox;
    private JCheckBox endOfTrackCheckBox;
    private JCheckBox fileHeaderCheckBox;
    private JCheckBox formatCheckBox;
    private JButton goButton;
    /**
     * Delimiter choice. The controller receives its selected position, 0 to 4, not the displayed
     * text.
     */
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JCheckBox keySigCheckBox;
    private JCheckBox noteOffCheckBox;
    private JCheckBox noteOnCheckBox;
    private JCheckBox pChangeCheckBox;
    private JCheckBox pWheelCheckBox;
    private JCheckBox sepTrakCheckBox;
    private JButton sourceBrowseButton;
    private JTextField sourceJTextField;
    private JCheckBox sysExCheckBox;
    private JButton targetBrowseButton;
    private JTextField targetJTextField;
    private JCheckBox tempoEvtCheckBox;
    private JCheckBox timeSigCheckBox;
    private JButton uncheckAllButton;
    private JLabel versionJLabel;
    
    /**
     * Assigned in the constructor after initComponents. Every widget handler dereferences it, so
     * it has to be set before the frame is shown and a user can click anything.
     */
    Controller controller;    
    /**
     * Holds the last Options object passed to update; nothing else assigns it.
     */
    Options op;  
    /**
     * Hold the last file picked in each browse dialog. Conversion and saving read the path text
     * fields instead, which the dialogs also fill.
     */
    File sourceDirectory;
    File targetDirectory;
    
    /**
     * Usage text printed when main gets neither zero nor three arguments. The example call joins
     * all options into one dash-separated token, which is why a command-line run has exactly three
     * arguments: options, source and target.
     */
    static final String commands = "------------------------------------------------------------------------\n\nUsage: java -jar TalmeVel.jar [options] [sourceDir] [targetDir]\n\nwhere possible options are:\n" +
            "Event types: \n" +
            "-on               Note on events.\n" +
            "-off              Note off events.\n" +
            "-afterto          Aftertouch events.\n" +
            "-controlchange    Control change or patch change events.\n" +
            "-progchange       Program change events.\n" +
            "-chanpres         Channel pressure events.\n" +
            "-pitchwheel       Pitch wheel.\n\n" +
            "Format: \n" +
            "-formatForR       convienance method: this is equivalent to " +
            "-on-separate-accumulate-tab-fill\n" +
            "-deep             Deep file recursion; look inside all directories.\n" +
            "-accumulate       Adds the cumulative time to the left most column.\n" +
            "-fill             Fills every empty cell in the output file with na.\n" +
            "-separate         Each track is put in it's own file.\n" +
            "-header           Adds PPQ and track number info at the head of each track.\n" +
            "-tab              Delimit with tab\n" +
            "-period           Delimit with period.\n" +
            "-semi             Delimit with semi-colon.\n" +
            "-colon            Delimit with colon.\n" +
            "-space            Delimit with space.\n\n" +
            "example call: java -jar TalmeVel.jar -on-off-deep-tab $HOME/myMIDIs $HOME/Desktop/target_folder\n" +
            "put quotes around source and target directories or source file if there are spaces.\n\n" +
            "--------------------------------------------------------------------------\n";
    
    /**
     * The order of steps matters: widgets first, then the controller, then observer registration,
     * and only then loadStartupPrefs. That way any Options the controller publishes while loading
     * finds this frame registered and its widgets built, ready to be filled.
     */
    public TalmeVel() {
        
        // The platform application listener is installed only when the lower-cased OS name lacks
        // "windows" and contains "mac". That listener gives the application menu's About and Quit
        // items their behaviour here.
        String osName = System.getProperty("os.name").toLowerCase();
        if (!osName.contains("windows")) {
            if (osName.contains("mac")) {
                Application.getApplication().addApplicationListener(new ApplicationAdapter() {
                    
                    public void handleAbout(ApplicationEvent event){
                        // Marking the event handled tells the platform that this dialog replaces
                        // its default About box.
                        event.setHandled(true);
                        JOptionPane.showMessageDialog(TalmeVel.this, "TalmeVel 1.0, by Jane Doe, " +
                                "Example University.");
                    }
                    
                    
                    public void handleQuit(ApplicationEvent e) {
                        // Does the same as formWindowClosing and then ends the process with status
                        // 0. The path fields are pushed to the controller first, so the saved
                        // prefs hold paths that were typed and never browsed.
                        controller.targetFieldChanged(targetJTextField.getText());
                        controller.sourceFieldChanged(sourceJTextField.getText());
                        String curDir = System.getProperty("user.dir");
                        File prefsFile = new File(curDir + "/TalmeVel.prefs");
                        controller.saveButtonClicked(prefsFile);
                        System.exit(0);
                    }
                });
            }
        }
        
        initComponents();
        
        versionJLabel.setText("10-4-07");
        
        controller = new Controller();
        
        controller.addObserver(this);
        // If no Options is published, the widgets keep their initComponents defaults: every
        // checkbox unchecked and the first delimiter, "tab", selected by the combo box model.
        controller.loadStartupPrefs();
        
    }
    
    /**
     * Builds every widget, wires each listener to a private handler that forwards to the
     * controller, lays out the three panels and the content pane with GroupLayout, and sizes the
     * frame with pack. Listeners are added only after text and the combo model are set, so
     * building the widgets fires no handler while controller is still null.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        sourceJTextField = new JTextField();
        targetJTextField = new JTextField();
        sourceBrowseButton = new JButton();
        targetBrowseButton = new JButton();
        goButton = new JButton();
        jPanel2 = new JPanel();
        noteOnCheckBox = new JCheckBox();
        noteOffCheckBox = new JCheckBox();
        cChangeCheckBox = new JCheckBox();
        aTouchCheckBox = new JCheckBox();
        cPressureCheckBox = new JCheckBox();
        endOfTrackCheckBox = new JCheckBox();
        keySigCheckBox = new JCheckBox();
        pChangeCheckBox = new JCheckBox();
        pWheelCheckBox = new JCheckBox();
        sysExCheckBox = new JCheckBox();
        tempoEvtCheckBox = new JCheckBox();
        timeSigCheckBox = new JCheckBox();
        checkAllButton = new JButton();
        uncheckAllButton = new JButton();
        jPanel3 = new JPanel();
        cumTimeCheckBox = new JCheckBox();
        formatCheckBox = new JCheckBox();
        sepTrakCheckBox = new JCheckBox();
        deepRecursionCheckBox = new JCheckBox();
        fileHeaderCheckBox = new JCheckBox();
        jLabel3 = new JLabel();
        jComboBox1 = new JComboBox();
        versionJLabel = new JLabel();
        
        // EXIT_ON_CLOSE still lets the windowClosing listener below run first. JFrame hands the
        // event to listeners before applying its default close operation, so settings are saved
        // before the process exits.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("MIDIFile2Text");
        // The frame keeps the size that pack gives it at the end of this method.
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        
        jPanel1.setBorder(BorderFactory.createTitledBorder("Directories"));
        jLabel1.setText("Source");
        
        jLabel2.setText("Target");
        
        sourceBrowseButton.setText("Browse");
        sourceBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sourceBrowseButtonActionPerformed(evt);
            }
        });
        
        targetBrowseButton.setText("Browse");
        targetBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                targetBrowseButtonActionPerformed(evt);
            }
        });
        
        goButton.setText("Convert");
        goButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                goButtonActionPerformed(evt);
            }
        });
        
        // Three columns: the labels; the two text fields, 308 wide by default and able to grow;
        // and the two browse buttons. The buttons share a non-resizable parallel group at maximum
        // size, so both take the wider button's width. Convert sits right-aligned under them at a
        // fixed width of 107.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                jPanel1Layout
                .createSequentialGroup()
                .add(
                jPanel1Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(jLabel1)
                .add(jLabel2)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel1Layout
                .createParallelGroup(GroupLayout.TRAILING)
                .add(goButton, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                .add(
                jPanel1Layout
                .createSequentialGroup()
                .add(
                jPanel1Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(targetJTextField, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                .add(sourceJTextField, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel1Layout
                .createParallelGroup(GroupLayout.LEADING, false)
                .add(GroupLayout.TRAILING, targetBrowseButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, sourceBrowseButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
                )
                )
                .addContainerGap()
                )
                );
        // Rows from top to bottom are source, target and Convert. Each path row is
        // baseline-aligned so the label, field and button text line up.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                jPanel1Layout
                .createSequentialGroup()
                .add(
                jPanel1Layout
                .createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel1)
                .add(sourceBrowseButton)
                .add(sourceJTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel1Layout
                .createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel2)
                .add(targetBrowseButton)
                .add(targetJTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(goButton)
                )
                );
        
        jPanel2.setBorder(BorderFactory.createTitledBorder("Event types"));
        noteOnCheckBox.setText("Note On");
        // The empty border and zero margin strip the checkbox padding so the stacked rows sit
        // close together. Every checkbox below repeats these two lines.
        noteOnCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noteOnCheckBox.setMargin(new Insets(0, 0, 0, 0));
        noteOnCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noteOnCheckBoxActionPerformed(evt);
            }
        });
        
        noteOffCheckBox.setText("Note Off");
        noteOffCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noteOffCheckBox.setMargin(new Insets(0, 0, 0, 0));
        noteOffCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noteOffCheckBoxActionPerformed(evt);
            }
        });
        
        cChangeCheckBox.setText("Control Change");
        cChangeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cChangeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        cChangeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cChangeCheckBoxActionPerformed(evt);
            }
        });
        
        aTouchCheckBox.setText("Aftertouch");
        aTouchCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        aTouchCheckBox.setMargin(new Insets(0, 0, 0, 0));
        aTouchCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aTouchCheckBoxActionPerformed(evt);
            }
        });
        
        cPressureCheckBox.setText("Channel Pressure");
        cPressureCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cPressureCheckBox.setMargin(new Insets(0, 0, 0, 0));
        cPressureCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cPressureCheckBoxActionPerformed(evt);
            }
        });
        
        endOfTrackCheckBox.setText("End of Track");
        endOfTrackCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        endOfTrackCheckBox.setMargin(new Insets(0, 0, 0, 0));
        endOfTrackCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                endOfTrackCheckBoxActionPerformed(evt);
            }
        });
        
        keySigCheckBox.setText("Key Signature");
        keySigCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        keySigCheckBox.setMargin(new Insets(0, 0, 0, 0));
        keySigCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keySigCheckBoxActionPerformed(evt);
            }
        });
        
        pChangeCheckBox.setText("Program Change");
        pChangeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pChangeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        pChangeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pChangeCheckBoxActionPerformed(evt);
            }
        });
        
        pWheelCheckBox.setText("Pitch Wheel");
        pWheelCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pWheelCheckBox.setMargin(new Insets(0, 0, 0, 0));
        pWheelCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pWheelCheckBoxActionPerformed(evt);
            }
        });
        
        sysExCheckBox.setText("System Exclusive");
        sysExCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sysExCheckBox.setMargin(new Insets(0, 0, 0, 0));
        sysExCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sysExCheckBoxActionPerformed(evt);
            }
        });
        
        tempoEvtCheckBox.setText("Tempo Event");
        tempoEvtCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tempoEvtCheckBox.setMargin(new Insets(0, 0, 0, 0));
        tempoEvtCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tempoEvtCheckBoxActionPerformed(evt);
            }
        });
        
        timeSigCheckBox.setText("Time Signature");
        timeSigCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeSigCheckBox.setMargin(new Insets(0, 0, 0, 0));
        timeSigCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                timeSigCheckBoxActionPerformed(evt);
            }
        });
        
        checkAllButton.setText("Check All");
        checkAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkAllButtonActionPerformed(evt);
            }
        });
        
        uncheckAllButton.setText("Uncheck All");
        uncheckAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                uncheckAllButtonActionPerformed(evt);
            }
        });
        
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Event checkboxes form two columns of six with a fixed gap of 15 between them. The
        // check-all and uncheck-all buttons share a row under the columns.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                jPanel2Layout
                .createSequentialGroup()
                .addContainerGap()
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                jPanel2Layout
                .createSequentialGroup()
                .add(checkAllButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(uncheckAllButton)
                )
                .add(
                jPanel2Layout
                .createSequentialGroup()
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(endOfTrackCheckBox)
                .add(cPressureCheckBox)
                .add(aTouchCheckBox)
                .add(cChangeCheckBox)
                .add(noteOffCheckBox)
                .add(noteOnCheckBox)
                )
                .add(15, 15, 15)
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(pWheelCheckBox)
                .add(keySigCheckBox)
                .add(pChangeCheckBox)
                .add(sysExCheckBox)
                .add(tempoEvtCheckBox)
                .add(timeSigCheckBox)
                )
                )
                )
                .addContainerGap(
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
                )
                );
        // Each vertical row pairs a left box with a right one: note on with pitch wheel, note off
        // with program change, control change with key signature, aftertouch with system
        // exclusive, channel pressure with tempo, and end of track with time signature. A gap of
        // at least 35, which can grow, separates the last pair from the buttons.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                jPanel2Layout
                .createSequentialGroup()
                .addContainerGap()
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.BASELINE)
                .add(noteOnCheckBox)
                .add(pWheelCheckBox)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.TRAILING)
                .add(noteOffCheckBox)
                .add(pChangeCheckBox)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.BASELINE)
                .add(cChangeCheckBox)
                .add(keySigCheckBox)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.TRAILING)
                .add(aTouchCheckBox)
                .add(sysExCheckBox)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(cPressureCheckBox)
                .add(tempoEvtCheckBox)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.BASELINE)
                .add(endOfTrackCheckBox)
                .add(timeSigCheckBox)
                )
                .addPreferredGap(LayoutStyle.RELATED, 35, Short.MAX_VALUE)
                .add(
                jPanel2Layout
                .createParallelGroup(GroupLayout.BASELINE)
                .add(checkAllButton)
                .add(uncheckAllButton)
                )
                .addContainerGap()
                )
                );
        jPanel3.setBorder(BorderFactory.createTitledBorder("Format"));
        cumTimeCheckBox.setText("Accumulate time");
        // Tooltips on the five format checkboxes explain the option, the same way the usage text
        // does for the command line.
        cumTimeCheckBox.setToolTipText("Program will add the cumulative time to the left-most column of the output files.");
        cumTimeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cumTimeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        cumTimeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cumTimeCheckBoxActionPerformed(evt);
            }
        });
        
        formatCheckBox.setText("Fill every cell");
        formatCheckBox.setToolTipText("This adds \"na\" in any empty table entry");
        formatCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        formatCheckBox.setMargin(new Insets(0, 0, 0, 0));
        formatCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                formatCheckBoxActionPerformed(evt);
            }
        });
        
        sepTrakCheckBox.setText("Separate file for each track");
        sepTrakCheckBox.setToolTipText("Each MIDI track is placed in its own output file.");
        sepTrakCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sepTrakCheckBox.setMargin(new Insets(0, 0, 0, 0));
        sepTrakCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sepTrakCheckBoxActionPerformed(evt);
            }
        });
        
        deepRecursionCheckBox.setText("Deep folder recursion");
        deepRecursionCheckBox.setToolTipText("Program will look for MIDI files in all subdirectories of source path.");
        deepRecursionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        deepRecursionCheckBox.setMargin(new Insets(0, 0, 0, 0));
        deepRecursionCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deepRecursionCheckBoxActionPerformed(evt);
            }
        });
        
        fileHeaderCheckBox.setText("Add track header");
        fileHeaderCheckBox.setToolTipText("Add PPQ and track number info to the header of each track");
        fileHeaderCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fileHeaderCheckBox.setMargin(new Insets(0, 0, 0, 0));
        fileHeaderCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileHeaderCheckBoxActionPerformed(evt);
            }
        });
        
        jLabel3.setText("Delimiter");
        
        // Five entries at indices 0 to 4, in the same order as the usage text's tab, period,
        // semi-colon, colon and space options. The space entry is shown in quotes so it is visible
        // in the list.
        jComboBox1.setModel(new DefaultComboBoxModel<>(new String[]{"tab", ".", ";", ":",
            "\" \""}));
        jComboBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBox1ActionPerformed(evt);
            }
        });
        
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The leading container gap can grow, so it pushes the format options toward the panel's
        // right edge when the panel is wider than its content.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                jPanel3Layout
                .createSequentialGroup()
                .addContainerGap(
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
                .add(
                jPanel3Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(cumTimeCheckBox)
                .add(sepTrakCheckBox)
                .add(deepRecursionCheckBox)
                .add(formatCheckBox)
                .add(fileHeaderCheckBox)
                .add(
                jPanel3Layout
                .createSequentialGroup()
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jComboBox1,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
                )
                )
                )
                );
        // The header checkbox gets a fixed height of 15; the other format rows use their preferred
        // heights.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                jPanel3Layout
                .createSequentialGroup()
                .addContainerGap()
                .add(deepRecursionCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sepTrakCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cumTimeCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(formatCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(fileHeaderCheckBox,
                GroupLayout.PREFERRED_SIZE,
                15,
                GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(
                jPanel3Layout
                .createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel3)
                .add(jComboBox1,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
                )
                .addContainerGap(
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
                )
                );
        // A small 8-point font keeps the version label from taking much room at the bottom of the
        // window.
        versionJLabel.setFont(new Font("Tahoma", Font.PLAIN, 8));
        
        // The event panel and the format panel sit side by side at the top with at least 18
        // between them. The directories panel sits below and spans the full width, and the version
        // label comes last at the left edge. Vertically, the event panel may stretch to the height
        // of that top row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                layout
                .createSequentialGroup()
                .add(
                layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                GroupLayout.TRAILING,
                layout
                .createSequentialGroup()
                .addContainerGap()
                .add(jPanel2,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED,
                18, Short.MAX_VALUE)
                .add(jPanel3,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
                )
                .add(versionJLabel)
                .add(layout
                .createSequentialGroup()
                .addContainerGap()
                .add(jPanel1,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
                )
                )
                .addContainerGap()
                )
                );
        layout.setVerticalGroup(
                layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(
                layout
                .createSequentialGroup()
                .addContainerGap()
                .add(
                layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
                .add(jPanel2,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(versionJLabel))
                );
        // Sets the frame to the preferred size of the layout; because the frame isn't resizable,
        // this size stays.
        pack();
    }//GEN-END:initComponents
    
    /**
     * Sends the selected position rather than the text. With five entries this is 0 to 4, and it
     * is -1 when nothing is selected.
     */
    private void jComboBox1ActionPerformed(ActionEvent evt) {
        controller.delimiterChanged(jComboBox1.getSelectedIndex());
    }
    
    /**
     * This and the other single-setting handlers read the widget after the click has changed it,
     * so the controller receives the new state.
     */
    private void fileHeaderCheckBoxActionPerformed(ActionEvent evt) {
        controller.includeHeaderClicked(fileHeaderCheckBox.isSelected());
    }
    
    private void deepRecursionCheckBoxActionPerformed(ActionEvent evt) {
        controller.deepRecursionClicked(deepRecursionCheckBox.isSelected());
    }
    
    /**
     * setSelected changes the boxes without firing their action listeners. That is why each of the
     * twelve event types is also reported to the controller by hand. Format options are left as
     * they are.
     */
    private void uncheckAllButtonActionPerformed(ActionEvent evt) {
        setAllEventCheckBoxesSelected(false);
        controller.aTouchClicked(false);
        controller.cChangeClicked(false);
        controller.cPresClicked(false);
        controller.endOfTrackClicked(false);
        controller.keySigClicked(false);
        controller.noteOffsClicked(false);
        controller.noteOnsClicked(false);
        controller.pChangeClicked(false);
        controller.pWheelClicked(false);
        controller.sysExClicked(false);
        controller.tempoEventClicked(false);
        controller.timeSigClicked(false);
    }
    
    /**
     * Mirrors uncheckAllButtonActionPerformed with true: the boxes are updated first, then each of
     * the twelve event types is reported to the controller.
     */
    private void checkAllButtonActionPerformed(ActionEvent evt) {
        
        setAllEventCheckBoxesSelected(true);
        controller.aTouchClicked(true);
        controller.cChangeClicked(true);
        controller.cPresClicked(true);
        controller.endOfTrackClicked(true);
        controller.keySigClicked(true);
        controller.noteOffsClicked(true);
        controller.noteOnsClicked(true);
        controller.pChangeClicked(true);
        controller.pWheelClicked(true);
        controller.sysExClicked(true);
        controller.tempoEventClicked(true);
        controller.timeSigClicked(true);
    }
    
    /**
     * The path fields have no listeners of their own, so the controller learns their current text
     * only here, in handleQuit, or when Options are loaded. That is why both setters run before
     * the save.
     */
    private void formWindowClosing(WindowEvent evt) {
        controller.targetFieldChanged(targetJTextField.getText());
        controller.sourceFieldChanged(sourceJTextField.getText());
        // user.dir is the JVM's working directory, so a launch from /home/user writes
        // /home/user/TalmeVel.prefs.
        String curDir = System.getProperty("user.dir");
        File prefsFile = new File(curDir + "/TalmeVel.prefs");
        controller.saveButtonClicked(prefsFile);
    }
    
    private void sepTrakCheckBoxActionPerformed(ActionEvent evt) {
        controller.sepTracksClicked(sepTrakCheckBox.isSelected());
    }
    
    private void formatCheckBoxActionPerformed(ActionEvent evt) {
        controller.fillEveryCellClicked(formatCheckBox.isSelected());
    }
    
    /**
     * Paths come straight from the text fields, so typed paths work as well as browsed ones. The
     * target is created with mkdir before any check, and mkdir makes only the last path element.
     * After that, three cases follow: a missing source shows a message; a source that is a plain
     * file while deep recursion is checked shows a different message; any other source starts a
     * conversion.
     */
    private void goButtonActionPerformed(ActionEvent evt) {
        File inDirectory = new File(sourceJTextField.getText());
        File outDirectory = new File(targetJTextField.getText());
        if (!outDirectory.exists()) {
            outDirectory.mkdir();
        }
        if (!inDirectory.exists()) {
            JOptionPane.showMessageDialog(this, "Please enter valid paths");
        } else if (inDirectory.isFile() && this.deepRecursionCheckBox.isSelected()) {
            JOptionPane.showMessageDialog(this, "Please choose a source directory and not a file " +
                    "if you wish to do deep recursion.");
        } else {
            // The task receives the controller, which holds the chosen options, along with both
            // Files and this frame.
            ConversionTask conversionTask = new ConversionTask(controller, inDirectory,
                    outDirectory, this);
            conversionTask.start();
            // The controls are disabled right after the task starts. Nothing in this method
            // enables them again.
            setAllComponentsEnabled(false);
        }
    }
    
    /**
     * Opens at the typed target path if it exists, otherwise at the chooser's default, and allows
     * only directories to be picked. Cancelling or closing the dialog leaves the field unchanged.
     */
    private void targetBrowseButtonActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();
        File dir = new File(targetJTextField.getText());
        if (dir.exists()) jfc.setCurrentDirectory(dir);
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
        jfc.setApproveButtonText("Select");
        
        int buttonPressed = jfc.showOpenDialog(this);
        
        if (buttonPressed == JFileChooser.APPROVE_OPTION) {
            targetDirectory = jfc.getSelectedFile();
            targetJTextField.setText(targetDirectory.getAbsolutePath());
        }
        
        
    }
    
    private void sourceBrowseButtonActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();
        File dir = new File(sourceJTextField.getText());
        if (dir.exists()) jfc.setCurrentDirectory(dir);
        // Files as well as directories can be picked, because a single MIDI file is accepted as
        // the source unless deep recursion is on, as goButtonActionPerformed checks.
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setApproveButtonText("Select");
        int buttonPressed = jfc.showOpenDialog(this);
        if (buttonPressed == JFileChooser.APPROVE_OPTION) {
            sourceDirectory = jfc.getSelectedFile();
            sourceJTextField.setText(sourceDirectory.getAbsolutePath());
        }
    }
    
    /**
     * Each handler from here on forwards one checkbox's new state to its own controller method,
     * just as the format handlers above do.
     */
    private void cumTimeCheckBoxActionPerformed(ActionEvent evt) {
        controller.cumTimeClicked(this.cumTimeCheckBox.isSelected());
    }
    
    private void timeSigCheckBoxActionPerformed(ActionEvent evt) {
        controller.timeSigClicked(this.timeSigCheckBox.isSelected());
    }
    
    private void tempoEvtCheckBoxActionPerformed(ActionEvent evt) {
        controller.tempoEventClicked(tempoEvtCheckBox.isSelected());
    }
    
    private void sysExCheckBoxActionPerformed(ActionEvent evt) {
        controller.sysExClicked(sysExCheckBox.isSelected());
    }
    
    private void pWheelCheckBoxActionPerformed(ActionEvent evt) {
        controller.pWheelClicked(pWheelCheckBox.isSelected());
    }
    
    private void pChangeCheckBoxActionPerformed(ActionEvent evt) {
        controller.pChangeClicked(pChangeCheckBox.isSelected());
    }
    
    private void keySigCheckBoxActionPerformed(ActionEvent evt) {
        controller.keySigClicked(keySigCheckBox.isSelected());
    }
    
    private void endOfTrackCheckBoxActionPerformed(ActionEvent evt) {
        controller.endOfTrackClicked(endOfTrackCheckBox.isSelected());
    }
    
    private void cPressureCheckBoxActionPerformed(ActionEvent evt) {
        controller.cPresClicked(cPressureCheckBox.isSelected());
    }
    
    private void aTouchCheckBoxActionPerformed(ActionEvent evt) {
        controller.aTouchClicked(aTouchCheckBox.isSelected());
    }
    
    private void cChangeCheckBoxActionPerformed(ActionEvent evt) {
        controller.cChangeClicked(cChangeCheckBox.isSelected());
    }
    
    private void noteOffCheckBoxActionPerformed(ActionEvent evt) {
        controller.noteOffsClicked(noteOffCheckBox.isSelected());
    }
    
    private void noteOnCheckBoxActionPerformed(ActionEvent evt) {
        controller.noteOnsClicked(noteOnCheckBox.isSelected());
    }
    
    /**
     * Copies every setting from options into the widgets. setSelected and setText fire no action
     * listeners, so the checkboxes and fields change without calling back into the controller. The
     * combo box is the exception: setSelectedIndex fires its action listener, so the controller
     * also gets delimiterChanged with that index. If the stored delimiter isn't in
     * Options.DELIMITERS, indexOf gives -1 and the combo box is left with no selection.
     */
    public void optionsLoadedFromFile(Options options) {
        boolean verbose = options.getVerbose();
        // When verbose is on, the whole options object is also printed to standard output.
        if (verbose) {
            System.out.println(options.toString());
        }
        boolean noteOns = options.getNoteOn();
        boolean noteOff = options.getNoteOff();
        boolean cumTime = options.getCumTime();
        boolean sepTrak = options.getSepTrak();
        boolean fillEveryCell = options.getFillEveryCell();
        boolean deepRecursion = options.getDeepRecursion();
        boolean includeHeader = options.getIncludeHeader();
        String delimiter = options.getDelimiter();
        boolean cChange = options.getControlChange();
        boolean aTouch = options.getAfterTouch();
        boolean cPres = options.getChannelPressure();
        boolean endOfTrack = options.getEndOfTrack();
        boolean keySig = options.getKeySig();
        boolean pChange = options.getProgramChange();
        boolean pWheel = options.getPWheel();
        boolean sysEx = options.getSysEx();
        boolean tempoEvent = options.getTempoEvent();
        boolean timeSig = options.getTimeSig();
        
        File input = options.getInput();
        File output = options.getOutput();
        
        noteOffCheckBox.setSelected(noteOff);
        noteOnCheckBox.setSelected(noteOns);
        cumTimeCheckBox.setSelected(cumTime);
        sepTrakCheckBox.setSelected(sepTrak);
        formatCheckBox.setSelected(fillEveryCell);
        deepRecursionCheckBox.setSelected(deepRecursion);
        fileHeaderCheckBox.setSelected(includeHeader);
        // The list entries stand in the order of Options.DELIMITERS, so the stored delimiter's
        // index there selects its entry.
        this.jComboBox1.setSelectedIndex(Arrays.asList(options.DELIMITERS).indexOf(delimiter));
        
        cChangeCheckBox.setSelected(cChange);
        aTouchCheckBox.setSelected(aTouch);
        cPressureCheckBox.setSelected(cPres);
        endOfTrackCheckBox.setSelected(endOfTrack);
        keySigCheckBox.setSelected(keySig);
        pChangeCheckBox.setSelected(pChange);
        pWheelCheckBox.setSelected(pWheel);
        sysExCheckBox.setSelected(sysEx);
        tempoEvtCheckBox.setSelected(tempoEvent);
        timeSigCheckBox.setSelected(timeSig);
        
        // The paths are shown in absolute form, so a relative stored path appears resolved against
        // the working directory, for example "midi" becoming /home/user/midi.
        sourceJTextField.setText(input.getAbsolutePath());
        targetJTextField.setText(output.getAbsolutePath());
    }
    
    /**
     * Runs when the controller calls notifyObservers, on whatever thread makes that call. Only an
     * Options argument is acted on; any other argument is ignored.
     */
    public void update(Observable o, Object arg) {
        if (arg instanceof Options) {
            op = (Options) arg;
            optionsLoadedFromFile(op);
        }
    }
    
    /**
     * Turns on or off every input control: the twelve event checkboxes, the five format
     * checkboxes, the delimiter box, both path fields and all five buttons. The labels and panels
     * are not touched.
     */
    public void setAllComponentsEnabled(boolean b) {
        noteOffCheckBox.setEnabled(b);
        noteOnCheckBox.setEnabled(b);
        cumTimeCheckBox.setEnabled(b);
        sepTrakCheckBox.setEnabled(b);
        formatCheckBox.setEnabled(b);
        deepRecursionCheckBox.setEnabled(b);
        fileHeaderCheckBox.setEnabled(b);
        jComboBox1.setEnabled(b);
        cChangeCheckBox.setEnabled(b);
        aTouchCheckBox.setEnabled(b);
        cPressureCheckBox.setEnabled(b);
        endOfTrackCheckBox.setEnabled(b);
        keySigCheckBox.setEnabled(b);
        pChangeCheckBox.setEnabled(b);
        pWheelCheckBox.setEnabled(b);
        sysExCheckBox.setEnabled(b);
        tempoEvtCheckBox.setEnabled(b);
        timeSigCheckBox.setEnabled(b);
        checkAllButton.setEnabled(b);
        uncheckAllButton.setEnabled(b);
        goButton.setEnabled(b);
        sourceBrowseButton.setEnabled(b);
        targetBrowseButton.setEnabled(b);
        uncheckAllButton.setEnabled(b);
        targetJTextField.setEnabled(b);
        sourceJTextField.setEnabled(b);
    }
    
    /**
     * Covers only the twelve event-type boxes; the format options are untouched. It changes the
     * widgets alone, so callers have to tell the controller themselves, as the check-all and
     * uncheck-all handlers do.
     */
    public void setAllEventCheckBoxesSelected(boolean b) {
        cChangeCheckBox.setSelected(b);
        aTouchCheckBox.setSelected(b);
        cPressureCheckBox.setSelected(b);
        endOfTrackCheckBox.setSelected(b);
        keySigCheckBox.setSelected(b);
        pChangeCheckBox.setSelected(b);
        pWheelCheckBox.setSelected(b);
        sysExCheckBox.setSelected(b);
        tempoEvtCheckBox.setSelected(b);
        timeSigCheckBox.setSelected(b);
        noteOnCheckBox.setSelected(b);
        noteOffCheckBox.setSelected(b);
    }
    
    
    /**
     * Uses print rather than println because the usage text already ends with a newline.
     */
    public static void printCommandLineUsage() {
        System.out.print(commands);
    }
    
    /**
     * Three arguments run the command-line converter, read as options, source and target. For
     * example, "-on-off-deep-tab in out" goes that way. Any other non-zero count, such as just a
     * source and a target, prints usage and exits with status 1. No arguments start the GUI.
     */
    public static void main(String[] args) {
        
        if (args.length == 3) {
            new TalmeVelCommandLine(args);
        } else if (args.length != 0) {
            printCommandLineUsage();
            System.exit(1);
        } else {
            // The frame is built and shown on the event dispatch thread, as Swing requires.
            EventQueue.invokeLater(new Runnable() {
                
                public void run() {
                    TalmeVel m = new TalmeVel();
                    // place GUI relative to the screen size
                    Toolkit kit = Toolkit.getDefaultToolkit();
                    Dimension dim = kit.getScreenSize();
                    // Places the window's top-left corner one eighth of the way across and down
                    // the screen; on a 1600 by 1200 screen that is (200, 150).
                    m.setLocation(dim.width / 8, dim.height / 8);
                    
                    m.setVisible(true);
                    
                }
            });
        }
    }
}
