/*
 * Main menu activity for a logo quiz. On first launch it builds the level database with a
 * background CreateDatabase task and shows a shared progress dialog while it runs. The task
 * survives configuration changes: onRetainNonConfigurationInstance hands it out and onCreate
 * reattaches it. The task reports back through showPreparingDialog and onTaskCompleted, which
 * reads this activity's installed field and either offers retry or exit, or refreshes the gallery
 * and shows the help popup. onResume refills the level gallery, scrolls it to the newest playable
 * level and shows total points, opening and closing db around each group of queries.
 */
package co.sydelin.ultimatelogoquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class UltimateLogoQuiz extends Activity {
	public static final String USERNAME = "username";
	public boolean installed = false;
	Context ctx;
	private AlertDialog alert = null;
	/**
	 * Static and recreated in every onCreate with the new activity as its context, so it always
	 * belongs to the current instance.
	 */
	public static ProgressDialog dialog;
	MainMenuGallery gallery;
	/**
	 * Static, so onDestroy and the dismiss button both act on the most recently created popup.
	 */
	private static PopupWindow pw;
	DBAdapter db;
	private CreateDatabase mTask;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
			db = new DBAdapter(this);
			this.ctx = this;
			dialog = new ProgressDialog(ctx);
			dialog.setCancelable(false);
			dialog.setMessage("Preparing database....!");
			// After a configuration change the running task comes back here. It is reattached, and
			// the dialog reshown, only while it has not finished installing. On a fresh start, a
			// missing database file is what starts a new task.
			Object retained = getLastNonConfigurationInstance();
			if (retained instanceof CreateDatabase) {
				mTask = (CreateDatabase) retained;
				if (!mTask.installed) {
					mTask.setActivity(this);
					dialog.show();
				}
			} else {
				boolean exist = DBAdapter.checkDataBase();
				if (!exist) {
					mTask = new CreateDatabase(this);
					mTask.execute();
				}
			}
		} catch (Exception e) {			
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// The lifecycle calls are wrapped in one try, so a failure here still lets
			// super.onDestroy run.
			if (db.isOpen()) {
				db.close();
			}
			if (pw != null) {
				pw.dismiss();
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(adView!=null)
			{
				adView.destroy();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		/*
		 * gets total levels displayed in mainmenu also get total unlocked levels
		 * to set the gallery display to the most recent unlocked level
		 */
		try {
			super.onResume();
			gallery = (MainMenuGallery) findViewById(R.id.galleryMain);
			gallery.setAdapter(new LevelsMenuAdapter(this));
			db.open();
			int maxLevel = db.getLastUnlockedLevel();
			// Too few solved in that level leave the next one locked, so that level is the newest open.
			if (maxLevel > 0 && db.getLogosSolvedInLevel(maxLevel) < Integer.parseInt(getString(R.string.LogosToSolve))) {
				maxLevel--;
			}
			int totalLevels = db.getTotalLevels();
			db.close();
			// Selection positions are zero-based. With maxLevel 3 and 5 levels, position 3 is
			// selected; once maxLevel reaches 5, it clamps to the last position, 4.
			if (maxLevel < totalLevels) {
				gallery.setSelection(maxLevel);
			} else {
				gallery.setSelection(totalLevels - 1);
			}
			WindowManager mWinMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			int displayWidth = mWinMgr.getDefaultDisplay().getWidth();			
			// Spacing is half the display width, for example 240 px on a 480 px screen.
			gallery.setSpacing(displayWidth / 2);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					try {
						Intent myIntent = new Intent(UltimateLogoQuiz.this,
								Level.class);
						// The level is passed as the clicked view's content description, not its
						// gallery position.
						myIntent.putExtra("selectedLevel", v.getContentDescription());
						startActivity(myIntent);
					} catch (Exception e) {
					}

				}
			});
		} catch (Exception e) {
		}
		// update total points displayed
		TextView tv = (TextView) findViewById(R.id.txtTotalPoints);
		// This sits outside the try block, so the points total still updates if the gallery setup
		// threw.
		db.open();
		tv.setText(getResources().getString(R.string.totalPoints)
				+ Integer.toString(db.TotalPointsEarned()));
		db.close();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns null when no task exists. Detaching the activity stops the task from calling
		// into the instance being torn down.
		CreateDatabase task = null;
		if (mTask != null) {
			mTask.setActivity(null);
			task = mTask;
		}
		return task;
	}

	public void showPreparingDialog() {
		// Skipped while an error alert is up or the dialog is already visible, so dialogs never
		// stack.
		if ((alert == null) && !(dialog.isShowing())) {
			dialog.show();
		}
	}

	public void onTaskCompleted() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!installed) {
			// A failed install removes the database so no partial copy is kept.
			getApplication().deleteDatabase(DBAdapter.DATABASE_NAME);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Error downloading database, check your internet connection.")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									// Clearing alert first lets the new task's showPreparingDialog
									// display progress again.
									alert = null;
									mTask = new CreateDatabase(
											UltimateLogoQuiz.this);
									mTask.execute();
								}
							})
					.setNegativeButton("Exit",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
			alert = builder.create();
			alert.show();
		} else {
			// A fresh adapter makes the gallery show the levels the task just installed.
			gallery.setAdapter(new LevelsMenuAdapter(ctx));
			showHowToPlay();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 are the values matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "How To Play");
		menu.add(0, 1, 0, "Reset");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		try {
			switch (item.getItemId()) {
			case 0:
				showHowToPlay();
				break;
			case 1: {
				db.open();
				// The gallery and points text are not refreshed here; they change on the next
				// onResume.
				db.resetDatabase();
				db.close();
			}
				break;
			default:
				result = false;
				break;
			}
		} catch (Exception e) {
			// Any failure while handling the item reports it as unhandled.
			result = false;
		}
		return result;
	}

	private void showHowToPlay() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_howtoplay,
					(ViewGroup) findViewById(R.id.popup_element));
			layout.setBackgroundColor(Color.BLACK);
			ArrayList<String> data = new ArrayList<String>();
			data.add("Swipe Left/Right to navigate through levels.");
			data.add("Solve 20 logos in order to unlock the next level.");
			data.add("Names should be used as registered. Including spaces, \"'\" , and \"&\"");
			data.add("Total points per logo 100.");
			data.add("Additional 10 points for supplying the full name instead of acronym (if applicable).");
			data.add("-10 points for each wrong answer.");
			data.add("-5 points if answer is almost correct.");
			data.add("2 hints per logo, -25 points per hint used.");
			ListView lv = (ListView) layout.findViewById(R.id.listView);
			lv.setAdapter(new ArrayAdapter<String>(ctx, R.layout.list_item, data));
			WindowManager mWinMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			// The popup is the screen size minus 100 px wide and 180 px tall. On a 480x800 screen
			// that is 380x620, placed 60 px below centre.
			int displayWidth = mWinMgr.getDefaultDisplay().getWidth() - 100;	
			int displayHeight=mWinMgr.getDefaultDisplay().getHeight() - 180;
			pw = new PopupWindow(layout, displayWidth, displayHeight, true);
			pw.showAtLocation(layout, Gravity.CENTER, 0, 60);
			Button btnDismiss = (Button) layout.findViewById(R.id.btnDismiss);
			btnDismiss.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This dismisses the static pw, which is the popup most recently shown.
					pw.dismiss();
				}
			});
		} catch (Exception e) {

		}
	}
}
