package talmevel;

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
 * <b>Write</b> prints a text format.
 **/
public class Write extends jm.util.Write
{
	/**
	 * One reader for every answer typed at a prompt, so answers piped in together are not lost
	 * in the buffer of a reader that is dropped.
	 */
	static BufferedReader stdIn = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Converts one MIDI file to delimited text, one row per kept event, with a header row per
	 * track. Returns "cancel" if the user cancels a prompt, otherwise "". A read or write failure
	 * bumps the failed count and returns "", a read failure with nothing written.
	 */
	public static String midiToDat(File from, File to, Options options)
	{
		// variable outside of loop because it's only used once, the first 
		// instance the program calls promptUser and it prompts the user or 
		// puts up a menu option depending on whether the user is user
		// interface user or command line user
		boolean alreadyPromptedOnce = false;
	
		// load file
		SMF smf = new SMF();
		smf.setVerbose(options.getVerbose());
	
		try (FileInputStream fis = new FileInputStream(from))
		{
			smf.read(fis);
		}
		catch(Exception e)
		{
			System.out.println("couldn't read file:" + from.getAbsoluteFile());
			options.setFailed(options.getFailed() + 1);
			return "";
		}
	
		Vector trackList = smf.getTrackList();
		
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			
			String name = to.getName();
			// Directory part of the target path, ending in the separator, so a new name typed at a
			// prompt lands in the same folder. For /out/song it gives /out/.
			String dir = to.getAbsolutePath().substring(0, to.getAbsolutePath().length() - to.getName().length());
		
			//print head row.
			StringBuffer s = new StringBuffer();	
			// Size minus one, so the header reads "track 0 out of 2" for three tracks: the last
			// index, not the count.
			int numTracks = smf.getTrackList().size() - 1;
			String d = options.getDelimiter();
			String trackHead = "delTime" + d + "event" + d + "pitch" + d + "vel" + d + "chan" + d + "value\n";
			for (int i = 0; i< trackList.size(); i++)
			{
				if (options.getIncludeHeader())
				{
				    short ppq = smf.getPPQN();
				    s.append("PPQ: "); s.append(ppq);
				    s.append(" track "); s.append(i);
				    s.append(" out of "); s.append(numTracks); s.append("\n");
				}
				if (options.getCumTime())
				{
					s.append("cumTime"); s.append(d);
				}
				s.append(trackHead);
		
		    	Track curTrack = (Track) trackList.get(i);
		    	Vector eventList = curTrack.getEvtList();
		
		 		// Running tick total, reset per track. Every event's delta time adds to it, printed
		 		// or not.
		 		int cTime = 0;
		    	for (int j=0; j<eventList.size(); j++)
		    	{
		        	Event evt = (Event) eventList.get(j);
	            // Every branch writes cumTime first when enabled, then delTime and the event tag,
	            // so each row lines up under the header columns.
	            if ( evt instanceof NoteOn && options.getNoteOn() )
	            {
	                NoteOn noteOn = (NoteOn) evt;
	                if (options.getCumTime())
					{
						cTime += noteOn.getTime();
						s.append(cTime); s.append(d);
					}
	                s.append(noteOn.getTime()); s.append(d);
			        s.append("non"); s.append(d);
	                s.append(noteOn.getPitch()); s.append(d); 
	                s.append(noteOn.getVelocity()); s.append(d);
	                s.append(noteOn.getMidiChannel()); s.append(d);
	                if (options.getFillEveryCell()){s.append("na");}
	                s.append("\n");
	            }
	            else if (evt instanceof NoteOff && options.getNoteOff())
	            {
	                NoteOff noteOff = (NoteOff) evt;
	                if (options.getCumTime())
					{
						cTime += noteOff.getTime();
						s.append(cTime); s.append(d);
					}
	                s.append(noteOff.getTime()); s.append(d);
			        s.append("noff"); s.append(d);
	                s.append(noteOff.getPitch()); s.append(d); 
	                s.append(noteOff.getVelocity()); s.append(d);
	                s.append(noteOff.getMidiChannel()); s.append(d);
	                if (options.getFillEveryCell()){s.append("na");}
	                s.append("\n");
	            }
		        else if (evt instanceof CChange && options.getControlChange())
		        {
		            CChange controlChange = (CChange) evt;
		            if (options.getCumTime())
					{
						cTime += controlChange.getTime();
						s.append(cTime); s.append(d);
					}
		            s.append(controlChange.getTime()); s.append(d);
			        s.append("cch"); s.append(d);
	                // The pitch and velocity cells are blank here; with fillEveryCell they read
	                // "na" so every row has the same number of filled cells.
	                if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na");s.append(d);}
	                else {s.append(d + d);}
		            s.append(controlChange.getMidiChannel()); s.append(d);
		            s.append(controlChange.getValue()); s.append("\n");
	            }
	            else if (evt instanceof TempoEvent && options.getTempoEvent())
	            {
	                if (options.getCumTime())
					{
						cTime += evt.getTime();
						s.append(cTime); s.append(d);
					}
	                s.append(evt.getTime()); s.append(d);
			        s.append("tempo"); s.append(d);
	                if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na");s.append(d); s.append("na");s.append(d); s.append("na");}
	                else { s.append(d); s.append(d); s.append(d); }
	                s.append("\n");
	            }
	            else if (evt instanceof ATouch && options.getAfterTouch())
                {
                    ATouch aTouch = (ATouch) evt;
                    if (options.getCumTime())
					{
						cTime += aTouch.getTime();
						s.append(cTime); s.append(d);
					}
                    s.append(aTouch.getTime()); s.append(d);
			        s.append("ato"); s.append(d);
	                s.append(aTouch.getPitch()); s.append(d);
	                if (options.getFillEveryCell()){s.append("na"); s.append(d);}
	                else { s.append(d);}
	                s.append(aTouch.getMidiChannel()); s.append(d);
	                if (options.getFillEveryCell()){s.append("na");}
	                s.append("\n");
                }
                else if (evt instanceof CPres && options.getChannelPressure())
                {
                    CPres channelPressure = (CPres) evt;
                    if (options.getCumTime())
					{
						cTime += channelPressure.getTime();
						s.append(cTime); s.append(d);
					}
                    s.append(channelPressure.getTime()); s.append(d);
			        s.append("cpr"); s.append(d);
	                if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na");s.append(d);}
	                else { s.append(d); s.append(d); }
	                s.append(channelPressure.getMidiChannel()); s.append(d);
	                if (options.getFillEveryCell()){s.append("na");}
	                s.append("\n");
                }
                else if (evt instanceof EndTrack && options.getEndOfTrack())
                {
                    if (options.getCumTime())
					{
						cTime += evt.getTime();
						s.append(cTime); s.append(d);
					}
                    s.append(evt.getTime()); s.append(d);
			        s.append("end"); s.append(d);
	                if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na"); s.append(d); s.append("na");s.append(d); s.append("na");}
	                else { s.append(d); s.append(d); s.append(d); }
	                s.append("\n");
                }
                else if (evt instanceof KeySig && options.getKeySig())
                {
                    if (options.getCumTime())
					{
						cTime += evt.getTime();
						s.append(cTime); s.append(d);
					}
                    s.append(evt.getTime()); s.append(d);
			        s.append("ksig"); s.append(d);
                    if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na"); s.append(d); s.append("na");s.append(d); s.append("na");}
	                else { s.append(d); s.append(d); s.append(d); }
                    s.append("\n");
                }
                else if (evt instanceof PChange && options.getProgramChange())
                {
                    PChange programChange = (PChange) evt;
                    if (options.getCumTime())
					{
						cTime += programChange.getTime();
						s.append(cTime); s.append(d);
					}
                    s.append(programChange.getTime()); s.append(d);
			        s.append("pch"); s.append(d);
                    if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na");s.append(d);}
	                else { s.append(d); s.append(d); }
                    s.append(programChange.getMidiChannel()); s.append(d);
                    s.append(programChange.getValue()); s.append("\n");
                }
                else if (evt instanceof PWheel && options.getPWheel())
                {
                    PWheel pitchWheel = (PWheel) evt;
                    if (options.getCumTime())
					{
						cTime += pitchWheel.getTime();
						s.append(cTime); s.append(d);
					}
                    s.append(pitchWheel.getTime()); s.append(d);
			        s.append("pwh"); s.append(d);
                    if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na"); s.append(d);}
	                else { s.append(d); s.append(d); }
                    s.append(pitchWheel.getMidiChannel()); s.append(d);
                    s.append(pitchWheel.getValue()); s.append("\n");
                }
                else if (evt instanceof SysEx && options.getSysEx())
                {
                    if (options.getCumTime())
					{
						cTime += evt.getTime();
						s.append(cTime); s.append(d);
					}
                    s.append(evt.getTime()); s.append(d);
			        s.append("sys"); s.append(d);
	                if (options.getFillEveryCell()){s.append("na"); s.append(d); s.append("na"); s.append(d); s.append("na");s.append(d); s.append("na");}
	                else { s.append(d); s.append(d); s.append(d); }
                    s.append("\n");
                }
                else if (evt instanceof TimeSig && options.getTimeSig())
                {
                    if (options.getCumTime())
					{
						cTime += evt.getTime();
						s.append(cTime);s.append(d);
					}
                    s.append(evt.getTime()); s.append(d);
			        s.append("tsig"); s.append(d);
                    if (options.getFillEveryCell()){s.append("na" + d + "na" + d + "na" + d + "na");}
	                else { s.append(d); s.append(d); s.append(d); }
                    s.append("\n");
                }
                else
                {
                    cTime += evt.getTime();
                }
		    }
		    
			// Flushes this track's text into the shared buffer. With separate tracks that buffer
			// is written and reset below, so each file holds one track. Otherwise all tracks build
			// up and are written together after the loop.
			ps.print(s);
			s = new StringBuffer();
			
			if (options.getSepTrak())
			{
				// keeping this if statement internal so that figure out name and
				// and prompt user only if there are multiple files.
				File to_dat_track = new File(dir + name + "_" + i +".dat");
				// After a prompt the name check goes on only while existing files are kept, so a
				// name chosen for track 0 is checked again for each later track.
				if(!alreadyPromptedOnce || options.getOverwrite() == options.NEVER_OVERWRITE)
				{
					if(to_dat_track.exists())
					{
						// Sets the overwrite mode in options the first time. Later calls return at
						// once because the mode is no longer HAVENT_PROMPTED.
						String flag = promptUser(options);
						if (flag.compareTo("cancel") == 0)
							return "cancel";
						
						alreadyPromptedOnce = true;
						// Asks for names until one is free, but only in never-overwrite mode.
						// Always-overwrite leaves the loop and the existing file is replaced.
						while (to_dat_track.exists() && options.getOverwrite() == options.NEVER_OVERWRITE)
						{
							if (options.getIsCommandLineUser())
							{
								System.out.println("File already exists. Please enter a file name.");
								name = stdIn.readLine();
								// End of input leaves no name to give: quit as q does.
								if (name == null)
									System.exit(1);
							}
							else
							{
								//user is ui user, prompt
								name = JOptionPane.showInputDialog("File already exists. Please enter a file name.", to.getName());
								// A closed or cancelled input dialog gives null, which aborts the
								// whole conversion.
								if (name == null)
									return "cancel";
							}
							to_dat_track = new File(dir + name + "_" + i+ ".dat");
						}
					}
				}
				// Rebuilt from dir and name even when there was no prompt. For target /out/song
				// and track 2 this gives /out/song_2.dat.
				to_dat_track = new File(dir + name + "_" + i+ ".dat");
				FileOutputStream fos = new FileOutputStream(to_dat_track);
				PrintStream psToFile = new PrintStream(fos, true);
				psToFile.print(baos.toString());
				// Emptied so the next track's file holds only its own rows.
				baos.reset();
				fos.close();
		 	} 
		}
		
		// Single-file mode: all tracks go into target + ".dat". A name entered at a prompt has
		// ".dat" added but no track suffix.
		if (!options.getSepTrak())
		{	
			// user prompt if user provided filename already exists.
			File toFile =  new File(to.getAbsolutePath() + ".dat");
			// Always false here, since only the separate-track path sets this flag.
			if(!alreadyPromptedOnce)
			{
				if(toFile.exists())
				{
					String flag = promptUser(options);
					if (flag.compareTo("cancel") == 0)
						return "cancel";
				
					while(toFile.exists() && options.getOverwrite() == options.NEVER_OVERWRITE)
					{
						if (options.getIsCommandLineUser())
						{
							System.out.println("File already exists. Please enter a new file name.");
							name = stdIn.readLine();
							if (name == null)
								System.exit(1);
						}
						else
						{
							name = JOptionPane.showInputDialog("File already exists. Please enter a new file name.", to.getName());
							if (name == null)
								return "cancel";
						}	
						toFile = new File(dir + name + ".dat");
					}
				}
			}	
			FileOutputStream fos = new FileOutputStream(toFile);
			PrintStream psToFile = new PrintStream(fos, true);
			psToFile.print(baos.toString());
			psToFile.close();
		}
		ps.close();
		}
		catch ( Exception e )
		{
		    // Write or prompt I/O errors are printed and the file counts as failed.
		    e.printStackTrace();
		    options.setFailed(options.getFailed() + 1);
		}	
		
		return "";
	}
	
	/**
	* OUTPUT: returns string "cancel" if the user cancels or closes the menu dialog.
	* Returns an empty string otherwise.
	* SIDE EFFECTS: sets the overwrite mode of options to ALWAYS_OVERWRITE or NEVER_OVERWRITE;
	* exits the program if a command line user enters "q".
	*/
	public static String promptUser(Options options)
	{
		// Command-line path: asks only while the mode is unset. The loop exits by returning on y
		// or n, or by exiting the process on q.
		if(options.getIsCommandLineUser() && options.getOverwrite() == options.HAVENT_PROMPTED)
		{
			String input = "";
			while(!input.contains("y") || !input.contains("n") || !input.contains("q"))
			{
				System.out.println("Would you like to overwrite files that exist? y/n/q");
				try {
					input = stdIn.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If readLine failed, input keeps its last value and the question is asked again.
				// End of input counts as q. Any answer containing y counts as yes before n or q is
				// checked.
				if (input == null)
					input = "q";
				input = input.toLowerCase();
				if (input.contains("y"))
				{	
					options.setOverwrite(options.ALWAYS_OVERWRITE);
					return "";
				}
				else if (input.contains("n"))
				{
					options.setOverwrite(options.NEVER_OVERWRITE);
					return "";
				}
				else if (input.contains("q"))
				{
					System.exit(1);
				}
			}
			return "";
		}
		if (options.getOverwrite() == options.HAVENT_PROMPTED)
		{
			//user is ui user, give menu options.
			String[] labels = {"Overwrite All", "Prompt"};
			// The labels give two buttons: "Overwrite All" returns 0 and "Prompt" returns 1.
			// Closing the dialog returns a negative value, which the default case treats as
			// cancel.
			int n = JOptionPane.showOptionDialog(null, "Would you like to overwrite files that exist?","", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, labels, labels[1]);
			switch (n)
			{
			case 0:	
				options.setOverwrite(options.ALWAYS_OVERWRITE);
				break;
			case 1:
				options.setOverwrite(options.NEVER_OVERWRITE);
				break;
			default:
				// user cancelled or closed the dialog
				return "cancel";
			}
			return "";
		}
		// Mode already chosen: nothing is asked and the call counts as not cancelled.
		return "";
	}
	
}
