/*
 * Supplies the level menu grid with one TextView per level, the count being the database's level
 * total read once at construction. Each cell queries the database to decide whether its level is
 * locked: level 1 never is, and any other level unlocks once the previous level has at least the
 * required number of solved logos. Locked cells get a red background, their label only and no
 * click listener. Unlocked cells get a green background with the solved count and points of their
 * own level. The database is opened and closed around every query.
 */
package co.sydelin.ultimatelogoquiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LevelsMenuAdapter extends BaseAdapter {
	private Context mContext;
	
	private DBAdapter db;
	
	// Minimum logos to solve to unlock the next level
	private int requiredToSolve;
	private int totalLevels;
	private int totalLevelSolved;

	public LevelsMenuAdapter(Context c) {
		mContext = c;
		// The open and close right after construction only make sure the database exists before
		// the counts below are read.
		db = new DBAdapter(mContext);
		// Create if it doesnt exists!
		db.open();    
		db.close();
		requiredToSolve = Integer.parseInt(mContext.getResources().getString(R.string.LogosToSolve));
		// Fixed here, so levels added later are not shown until a new adapter is built.
		totalLevels = getTotalLevels();
	}

	public int getCount() {
		return totalLevels;
	}
	
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a new TextView for each item referenced by the Adapter
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		Drawable img;
		
		// if it's not recycled, initialize some attributes
		if (convertView == null) {
			textView = new TextView(mContext);
		} else {
			textView = (TextView) convertView;
		}
		// Holds the 1-based level number as text, e.g. position 0 gives "1", for click handlers to
		// read.
		textView.setContentDescription(Integer.toString(position + 1));
		textView.setPadding(0, 100, 0, 0);
		
		// A level is unlocked when enough logos of the previous level are solved
		db.open();
		// For position 2 (level 3) this counts solved logos of level 2, the previous level; level
		// 1 counts itself, though the lock test below never locks it.
		if (position + 1 > 1) {
			totalLevelSolved = db.getLogosSolvedInLevel(position);
		} else {
			totalLevelSolved = db.getLogosSolvedInLevel(position + 1);
		}
		db.close();
		// With a requirement of 20, level 4 stays locked while level 3 has 19 solved logos and
		// unlocks at 20 or more.
		if (totalLevelSolved < requiredToSolve && position + 1 > 1) {
			img = mContext.getResources().getDrawable(R.drawable.level_red);
			textView.setText("Level " + (position + 1));
			// Clears a listener that a recycled view may still carry.
			textView.setOnClickListener(null);
		} else {			
			img = mContext.getResources().getDrawable(R.drawable.level_green);
			db.open();
			int totalLevelPoints = db.getTotalLevelPoints(position + 1);
			int logosSolvedInLevel = db.getLogosSolvedInLevel(position + 1);
			// Three lines: the label, solved count over 30, and the level's total points.
			textView.setText("Level " + (position + 1) + "\n " + logosSolvedInLevel + "/30 \n" + totalLevelPoints);
			db.close();
		}
		textView.setBackgroundDrawable(img);
		textView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		// Replaces the padding set earlier, so the final top padding is 50.
		textView.setPadding(0, 50, 0, 0);
		textView.setLines(3);
		textView.setLineSpacing(1, 2);
		textView.setTextColor(Color.CYAN);
		return textView;
	}
	
	private int getTotalLevels() {
		int total;
		db.open();
		total = db.getTotalLevels();
		db.close();
		return total;
	}
}
