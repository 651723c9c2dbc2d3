import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jm.music.data.Score;
import jm.util.View;

public class myListSelectionListener implements ListSelectionListener{
	Score[] theScore;

	public myListSelectionListener(Score[] data){
		theScore=data;
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Waits until the selection settles, so the score is drawn once per change rather than on
		// every intermediate event.
		if (!e.getValueIsAdjusting()){
			// Shows the score whose index matches the last index of the changed range, placed at
			// screen position 200,200.
			View.notate(theScore[e.getLastIndex()],200,200);
		}
	}
}
