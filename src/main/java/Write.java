import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import talmevel.Options;

import jm.midi.SMF;
import jm.midi.Track;
import jm.midi.event.ATouch;
import jm.midi.event.CChange;
import jm.midi.event.CPres;
import jm.midi.event.EndTrack;
import jm.midi.event.Event;
import jm.midi.event.KeySig;
import jm.midi.event.NoteOff;
import jm.midi.event.NoteOn;
import jm.midi.event.PChange;
import jm.midi.event.PWheel;
import jm.midi.event.SysEx;
import jm.midi.event.TempoEvent;
import jm.midi.event.TimeSig;

/**
 * Writes a standard MIDI file (*.mid) as a data file (*.dat). Specifies track number as well.
 */
public class Write extends jm.util.Write{
	/** One reader for every answer typed at a prompt, so answers piped in together are not lost. */
	static BufferedReader stdIn = new BufferedReader(new InputStreamReader(System.in));
	/**
	 * Converts every track of the MIDI file to delimited text, one row per selected event type.
	 * Returns "cancel" only when the user cancels an overwrite prompt, and "" otherwise, including
	 * when the read fails or a later exception is caught and printed; both count as failed.
	 */
	public static String midiToDat(File from, File to, Options options){
		// The overwrite prompt runs at most once per call, so a file with many tracks asks only on
		// the first existing output file; while files are kept, each later name is checked too.
		boolean alreadyPromptedOnce=false; //to make sure we don't prompt the user too many times.
		SMF smf = new SMF(); //reference to MIDI file class
		smf.setVerbose(options.getVerbose());
		try(FileInputStream fis = new FileInputStream(from)){
			smf.read(fis); //MIDI file class read a file.
		}catch(Exception e){
			System.out.println("couldn't read file:"+from.getAbsoluteFile());
			options.setFailed(options.getFailed()+1); //count the files that could not be read.
			return "";
		}
		Vector trackList = smf.getTrackList(); //gets the vector of tracks from the smf class.
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); //collects the text before it is written to a file.
			PrintStream ps = new PrintStream(baos);
			String name=to.getName();
			// Strips the file name from the absolute path, leaving the directory with its trailing
			// separator, so a replacement name typed by the user lands beside the original target.
			String dir=to.getAbsolutePath().substring(0, to.getAbsolutePath().length()-to.getName().length()); //directory to put the new file into, also necessary for file overwriting.
			StringBuffer out = new StringBuffer(); //buffer that sends to write to the print stream.
			// The first track in the list is counted as the meta track, so a file with 4 tracks
			// prints "out of 3" while i still runs from 0 to 3.
			int numTracks = smf.getTrackList().size()-1;//account for the meta track.
			String delimiter = options.getDelimiter();
			// Every row keeps six columns: delta time, event code, pitch, velocity, channel,
			// value. With cumulative time on, one more column comes first.
			String trackHead = "delTime"+delimiter+"event"+delimiter+"pitch"+delimiter+"vel"+delimiter+"chan"+delimiter+"value" +"\n";
			for (int i=0; i<trackList.size(); i++){
				if (options.getIncludeHeader()){    //these lines are used to print out the first line of the Data file...
					short ppq=smf.getPPQN();
					out.append("PPQ: ");
					out.append(ppq);
					out.append(" track ");
					out.append(i);
					out.append(" out of ");
					out.append(numTracks);
					out.append("\n");
				}
				// The cumulative time column header is added before trackHead, matching the extra
				// leading value in each event row below.
				if (options.getCumTime()){
					out.append("cumTime");	//if cumtime is set, prints the cumulative time before
					out.append(delimiter);	//the delTime for each event type.
				}
				out.append(trackHead);
				Track curTrack = (Track)trackList.get(i);
				Vector eventList = curTrack.getEvtList(); //get vector of events in the current track
				// The running total restarts at 0 for each track. Every event's delta time adds to it,
				// skipped event types too.
				int cTime = 0; //to reintroduce cumulative time in MIDI file
				for (int j=0; j<eventList.size(); j++){ //go through vector of events to print them out.
					Event evt = (Event)eventList.get(j);
					if (evt instanceof NoteOn && options.getNoteOn()){
						NoteOn noteOn = (NoteOn)evt;
						if (options.getCumTime()){
							cTime += noteOn.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(noteOn.getTime());//get time, this is the time between the last event and
						out.append(delimiter);//previous interval.
						out.append("non"); //shorthand...
						out.append(delimiter);
						out.append(noteOn.getPitch());//note pitch
						out.append(delimiter);
						out.append(noteOn.getVelocity());//velocity
						out.append(delimiter);
						out.append(noteOn.getMidiChannel());//midi channel
						out.append(delimiter);
						// In R format, empty columns are written as "na" so every row has a value
						// in each field. Otherwise they are left empty between delimiters.
						if (options.getFillEveryCell()){
							out.append("na");
						}
						out.append("\n");
					}else if(evt instanceof NoteOff && options.getNoteOff()){
						NoteOff noteOff = (NoteOff)evt;
						if (options.getCumTime()){
							cTime += noteOff.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(noteOff.getTime());
						out.append(delimiter);
						out.append("noff");
						out.append(delimiter);
						out.append(noteOff.getPitch());
						out.append(delimiter);
						out.append(noteOff.getVelocity());
						out.append(delimiter);
						out.append(noteOff.getMidiChannel());
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
						}
						out.append("\n");
					}else if(evt instanceof CChange && options.getControlChange()){
						CChange controlChange = (CChange)evt;
						if (options.getCumTime()){
							cTime += controlChange.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(controlChange.getTime());
						out.append(delimiter);
						out.append("cch");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
						}else{
							// Two empty fields stand for the pitch and velocity columns, so the
							// channel and value still fall in the fifth and sixth columns.
							out.append(delimiter+delimiter);
						}
						out.append(controlChange.getMidiChannel());
						out.append(delimiter);
						out.append(controlChange.getValue());
						out.append("\n");
					}else if(evt instanceof TempoEvent && options.getTempoEvent()){
						if (options.getCumTime()){
							cTime += evt.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(evt.getTime());
						out.append(delimiter);
						out.append("tempo");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
						}else{
							out.append(delimiter);
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append("\n");
					}else if(evt instanceof ATouch && options.getAfterTouch()){
						ATouch aTouch = (ATouch) evt;
						if (options.getCumTime()){
							cTime += aTouch.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(aTouch.getTime());
						out.append(delimiter);
						out.append("ato");
						out.append(delimiter);
						out.append(aTouch.getPitch());
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
						}else{
							out.append(delimiter);
						}
						out.append(aTouch.getMidiChannel());
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
						}
						out.append("\n");
					}else if (evt instanceof CPres && options.getChannelPressure()){
						CPres channelPressure = (CPres) evt;
						if (options.getCumTime()){
							cTime += channelPressure.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(channelPressure.getTime());
						out.append(delimiter);
						out.append("cpr");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
						}else{
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append(channelPressure.getMidiChannel());
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
						}
						out.append("\n");
					}else if (evt instanceof EndTrack && options.getEndOfTrack()){
						if (options.getCumTime()){
							cTime += evt.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(evt.getTime());
						out.append(delimiter);
						out.append("end");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
						}else{
							out.append(delimiter);
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append("\n");
					}else if (evt instanceof KeySig && options.getKeySig()){
						if (options.getCumTime()){
							cTime += evt.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(evt.getTime());
						out.append(delimiter);
						out.append("ksig");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
						}else{
							out.append(delimiter);
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append("\n");
					}else if (evt instanceof PChange && options.getProgramChange()){
						PChange programChange = (PChange)evt;
						if (options.getCumTime()){
							cTime += programChange.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(programChange.getTime());
						out.append(delimiter);
						out.append("pch");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
						}else{
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append(programChange.getMidiChannel());
						out.append(delimiter);
						out.append(programChange.getValue());
						out.append("\n");
					}else if (evt instanceof PWheel && options.getPWheel()){
						PWheel pitchWheel = (PWheel) evt;
						if (options.getCumTime()){
							cTime += pitchWheel.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(pitchWheel.getTime());
						out.append(delimiter);
						out.append("pwh");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
						}else{
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append(pitchWheel.getMidiChannel());
						out.append(delimiter);
						out.append(pitchWheel.getValue());
						out.append("\n");
					}else if (evt instanceof SysEx && options.getSysEx()){
						if (options.getCumTime()){
							cTime += evt.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(evt.getTime());
						out.append(delimiter);
						out.append("sys");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
							out.append(delimiter);
							out.append("na");
						}else{
							out.append(delimiter);
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append("\n");
					}else if (evt instanceof TimeSig && options.getTimeSig()){
						if (options.getCumTime()){
							cTime += evt.getTime();
							out.append(cTime);
							out.append(delimiter);
						}
						out.append(evt.getTime());
						out.append(delimiter);
						out.append("tsig");
						out.append(delimiter);
						if (options.getFillEveryCell()){
							out.append("na"+delimiter+"na"+delimiter+"na"+delimiter+"na");
						}else{
							out.append(delimiter);
							out.append(delimiter);
							out.append(delimiter);
						}
						out.append("\n");
					}else{
						cTime += evt.getTime(); //a skipped event still moves the cumulative time on.
					}
				}//end part of code printing out.
				
				// Each track's text is pushed into baos and the buffer is cleared, so the next
				// track starts empty.
				ps.print(out);                 //writing to out the StringBuffer
				out=new StringBuffer();
				if (options.getSepTrak()){
					// Checked under the current name, which the user may have changed for an earlier
					// track. After a prompt, later tracks are checked only while files are kept.
					File to_dat_track=new File (dir + name+"_"+i+".dat");
					if ((!alreadyPromptedOnce||options.getOverwrite()==options.NEVER_OVERWRITE)&&to_dat_track.exists()){      //does not ask for every file if multiple tracks
						String flag = promptUser(options);
						if (flag.compareTo("cancel")==0){
							return "cancel";
						}
						alreadyPromptedOnce=true;
						// With "never overwrite", the user is asked again until the name they give
						// does not collide with an existing file.
						while (to_dat_track.exists()&&options.getOverwrite() == options.NEVER_OVERWRITE){
							if(options.getIsCommandLineUser()){
								System.out.println("File already exists. Please enter a file name.");
								name=stdIn.readLine();
								if (name==null){System.exit(1);}//end of input: quit as q does.
							}else{
								name=JOptionPane.showInputDialog(
										"File already exists. Please enter a file name.",
										to.getName());
								// A null result means the dialog was cancelled, which stops the
								// whole conversion.
								if (name==null){return "cancel";}
							}
							to_dat_track=new File(dir + name+"_"+i+".dat");
						}
					}
					// Recomputed outside the prompt, so once a new name is chosen, later tracks
					// use it too. Example: name "song", track 2 becomes dir/song_2.dat.
					to_dat_track=new File(dir + name+"_"+i+".dat");
					FileOutputStream fos = new FileOutputStream(to_dat_track); 
					PrintStream psToFile = new PrintStream(fos, true); 
					psToFile.print(baos.toString());
					// After each track's file is written, baos is cleared, so each per-track file
					// holds only that track.
					baos.reset();                  //reset the baos stream
					fos.close();       
				}
			}
			// In single-file mode, baos is never reset inside the loop, so it holds all tracks in
			// order.
			if (!options.getSepTrak()){ //if it all goes into one file rather than multiple.
					File toFile=new File (to.getAbsolutePath()+".dat");
				if (!alreadyPromptedOnce&&toFile.exists()){
					String flag = promptUser(options);
					if (flag.compareTo("cancel")==0){
						return "cancel";
					}
					while (toFile.exists()&&options.getOverwrite() == options.NEVER_OVERWRITE){
						if (options.getIsCommandLineUser()){
							System.out.println("File already exists. Please enter a new file name.");
							name=stdIn.readLine();
							if (name==null){System.exit(1);}
						}else{
							name=JOptionPane.showInputDialog(
									"File already exists. Please enter a new file name.",
									to.getName());
							if (name == null){return "cancel";}//if they cancel, exit the entire question.
						}
						toFile=new File(dir+name+".dat");
					}
				}
				FileOutputStream fos = new FileOutputStream(toFile);
				PrintStream psToFile = new PrintStream(fos, true);
				psToFile.print(baos.toString());
				psToFile.close();
			}
			ps.close();
		}catch (Exception e){
			e.printStackTrace();
			options.setFailed(options.getFailed()+1); //a file that could not be written counts as failed too.
		}		
		return "";
	}

	/**
	 * @param options
	 * @return "" if fine, "cancel" if cancel.
	 */
	public static String promptUser(Options options){
		// The command-line prompt is shown only until an overwrite choice has been stored in
		// options. Later calls return at once.
		if (options.getIsCommandLineUser() && options.getOverwrite()==options.HAVENT_PROMPTED){
			String input="";
			// Because of the ||, this condition never becomes false. The loop ends only through a
			// return or the exit on "q".
			while(!input.contains("y")||!input.contains("n")||!input.contains("q")){
				System.out.println("Would you like to overwrite files that exist? y/n/q");
				try {
					input=stdIn.readLine();
					input=(input==null)?"q":input.toLowerCase(); //end of input counts as q.
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The checks use contains, so any input holding a "y" counts as yes, even when it
				// also holds an "n".
				if (input.contains("y")){
					options.setOverwrite(options.ALWAYS_OVERWRITE);
					return "";
				}else if(input.contains("n")){
					options.setOverwrite(options.NEVER_OVERWRITE);
					return "";
				}else if(input.contains("q")){
					System.exit(1);
				}
			}
			return "";
		}else{
			if (options.getOverwrite() == options.HAVENT_PROMPTED){
				String[] labels = {"Overwrite All", "Prompt"};
				// The dialog has only two buttons. Closing it returns a value other than 0 or 1,
				// which the default case treats as cancel.
				int choice=JOptionPane.showOptionDialog(
						null, "Would you like to overwrite files that exist?","",   //prompt to user for overwrite
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, labels, labels[1]);
				switch(choice){
				case 0:
					options.setOverwrite(options.ALWAYS_OVERWRITE);
					return "";
				case 1:
					options.setOverwrite(options.NEVER_OVERWRITE);
					return "";
				default:
					return "cancel";
				}
			}
			return "";
		}
	}
}
