package co.sydelin.ultimatelogoquiz;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @file: LevelImageAdapter.java
 * @note: Custom image adapter for gridView in level. Populates the grid
 * with the necessary images from the database.
 *
 */
public class LevelImageAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater layoutInflater;

	private int lvl;

	private String [] names;

	private String [] acronyms;

	private String [] imageName;

	private Integer [] mThumbIds;

	private Integer [] status;

	private Integer [] points;

	private Cursor c;

	private DBAdapter db;

	public LevelImageAdapter(Context c, int level) {
		mContext = c;
		lvl = level;
		layoutInflater = LayoutInflater.from(mContext);
		db = new DBAdapter(mContext);
		fillThumbs();
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a grid cell (thumbnail and points) for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;

		if (convertView == null) {
			grid = layoutInflater.inflate(R.layout.custom_grid_view, null);
		} else {
			grid = convertView;

		}

		ImageView imageView = (ImageView)grid.findViewById(R.id.grid_thumb);
		imageView.setContentDescription(names[position]);
		imageView.setImageResource(mThumbIds[position]);
				
		TextView textView = (TextView)grid.findViewById(R.id.grid_text);
		textView.setContentDescription(acronyms[position]);
		
		if (status[position] == 1) {
			textView.setText(Integer.toString(points[position]));
		} else {
			textView.setText("");
		}

		return grid;
	}

	/** 
	 * @purpose: Opens the database to fetch the logos of the current level and fills
	 * 				the arrays, including the drawable IDs of the thumbnails, to display on the GridView.
	 */
	private void fillThumbs() {
		try {
			db.open();
			c = db.fetchLevelThumbs(lvl);

			int i = 0;

			if (c != null) {
				// Assign the items in the arrays with the right amount of data from the database
				names = new String[c.getCount()];
				acronyms = new String[c.getCount()];
				imageName = new String[c.getCount()];
				mThumbIds = new Integer[c.getCount()];
				status = new Integer[c.getCount()];
				points = new Integer[c.getCount()];

				//Loop through the table to decide how many items on the GridView.
				do {
					names[i] = c.getString(c.getColumnIndex(DBAdapter.KEY_NAME));
					acronyms[i] = c.getString(c.getColumnIndex(DBAdapter.KEY_ACRONYM));
					imageName[i] = c.getString(c.getColumnIndex(DBAdapter.KEY_IMAGE_NAME));
					// Get the Id of the drawable
					mThumbIds[i] = getResId("level" + lvl + "_" + imageName[i] + "_thumb");
					status[i] = Integer.parseInt(c.getString(c.getColumnIndex(DBAdapter.KEY_STATUS)));
					points[i] = Integer.parseInt(c.getString(c.getColumnIndex(DBAdapter.KEY_POINTS)));
					i++;
				} while (c.moveToNext());
				c.close();
			}
			db.close();

		} catch(Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	private int getResId(String imageName) {

		int drawableResourceId = -1; // Invalid value to begin with, in case it doesnt find it.

		try {
			// Look up the drawable by its name
			drawableResourceId = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());

		} catch(SecurityException e) {

		} catch (IllegalArgumentException e) {
 
		} catch (Exception e) {

		}
		return drawableResourceId;
	}
}
