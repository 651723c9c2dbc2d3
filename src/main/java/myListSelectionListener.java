import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jm.music.data.Score;
import jm.util.View;

public class myListSelectionListener implements ListSelectionListener{
	Score[] scores;

	public myListSelectionListener(Score[] data){
		scores=data;
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Waits until the selection settles, so the score is drawn once per change rather than on
		// every intermediate event.
		if (!e.getValueIsAdjusting()){
			// Shows the score at the list's selected index, placed at screen position 200,200.
			View.notate(scores[((JList) e.getSource()).getSelectedIndex()],200,200);
		}
	}
}
