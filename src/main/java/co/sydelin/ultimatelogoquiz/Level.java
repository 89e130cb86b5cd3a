/*
 * Shows the logos of one level in a grid and reacts when a logo screen returns. onCreate reads the
 * level number from the "selectedLevel" extra, the required solve count from a string resource and
 * the level total from the database. It also starts loading the click sound. onStart builds the
 * grid adapter, wires taps to open ImageDisplay with the tapped cell's name, acronym and points,
 * and shows the total points. When ImageDisplay returns with a result other than canceled, the
 * solved count of the last unlocked level is checked. On reaching the threshold, the grid hides
 * while an unlock message fades in and out. Each database use opens and closes the shared
 * DBAdapter around its queries.
 */
package co.sydelin.ultimatelogoquiz;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * @file: Level.java
 * @note: Level activity, shows the logos of the selected level in a grid.
 *
 */
public class Level extends Activity {

	/**
	 * Kept as the extra's string: it is parsed to an int for the adapter and passed on unchanged
	 * to ImageDisplay as "level".
	 */
	private String level;

	private GridView gridView;

	private DBAdapter db;
	
	private AdView adView;
	
	// Sound for the onclick
	private SoundPool soundPool;
	/**
	 * Set by the load-complete listener for any status, so a tap before the sample finishes
	 * loading plays nothing.
	 */
	private boolean loaded = false;
	private int soundID;

	/**
	 * Compared for exact equality in onActivityResult, not as a minimum.
	 */
	private int requiredToSolve;
	
	/**
	 * Read once in onCreate; it suppresses the unlock message once the last unlocked level is the
	 * final level.
	 */
	private int maxLevel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level);

		// Admob ad!
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();

		adView.loadAd(adRequest);

		// Recover the extra value from displaylevels
		level = getIntent().getStringExtra("selectedLevel");

		// parseInt throws NumberFormatException if the LogosToSolve resource is not plain integer
		// text.
		requiredToSolve = Integer.parseInt(getResources().getString(R.string.LogosToSolve));
		
		// Open and close to create the database
		db = new DBAdapter(this);     
		db.open();
		maxLevel = db.getTotalLevels();
		db.close();
		
		// ON CLICK SOUND INITILIZATION
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				loaded = true;
			}

		});
		
		// Priority 1; the returned ID is what PlaySound passes to play.
		soundID = soundPool.load(this,
				R.raw.click, 1);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs again each time the activity becomes visible, so a new adapter rereads
		// solved status and points from the database after ImageDisplay finishes.
		gridView = (GridView) findViewById(R.id.gridViewLevelDetails);

		gridView.setAdapter(new LevelImageAdapter(this, Integer.parseInt(level)));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				// Any exception inside the tap handler, such as a failed cast of the cell view, is
				// caught and the tap then does nothing.
				try {
					// PLAY THE ON CLICK SOUND
					PlaySound();
					// -----------------------
					Intent intent = new Intent(Level.this, ImageDisplay.class);
					intent.putExtra("level", level);

					// Cells come from LevelImageAdapter's custom_grid_view layout: the image's
					// content description carries the logo name, the text's content description
					// the acronym, and the text shows points only for solved logos, otherwise an
					// empty string.
					RelativeLayout rl = (RelativeLayout) v;
					ImageView iv = (ImageView) rl.findViewById(R.id.grid_thumb);
					TextView tv = (TextView) rl.findViewById(R.id.grid_text);

					intent.putExtra("selectedName", iv.getContentDescription()); // Name of the logo
					intent.putExtra("acronym", tv.getContentDescription()); // Acronym
					intent.putExtra("points", tv.getText().toString()); // POINTS IF SOLVED THE LOGO
					// Request code 1 is not checked in onActivityResult; only the result code
					// matters there.
					startActivityForResult(intent, 1);
				} catch (Exception e) {
				}
			}
		});
		
		// Default values
		TextView tv = (TextView) findViewById(R.id.txtTotalPoints); 

		db.open();
		tv.setText(getResources().getString(R.string.totalPoints) + Integer.toString(db.TotalPointsEarned()));
		db.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// ImageDisplay setResult
		if (resultCode != RESULT_CANCELED) {
			int lastUnlockedLevel;
			int totalSolved;
			
			db.open();
			lastUnlockedLevel = db.getLastUnlockedLevel();
			// Counts solved logos in the last unlocked level, not in the level shown in this grid.
			totalSolved = db.getLogosSolvedInLevel(lastUnlockedLevel);
			db.close();
			

			// Equality makes the message appear only on the solve that reaches the threshold; with
			// a threshold of 20, solving the 21st logo shows nothing. If maxLevel is 5 and the
			// last unlocked level is 5, nothing shows either.
			if (totalSolved == requiredToSolve && lastUnlockedLevel < maxLevel) { // ITS ONLY TO UNLOCK THE NEXT LEVEL
				gridView.setVisibility(View.INVISIBLE);

				TextView tv = (TextView) findViewById(R.id.txtLevelUnlocked);
				// The message names the level after the last unlocked one, e.g. 2 gives "LEVEL 3
				// UNLOCKED".
				tv.setText("LEVEL " + (lastUnlockedLevel + 1) + " UNLOCKED");
				runAnimation(tv);
			}
		}
	}
	
	/**
	 * Fades the text in; when that ends, it starts the fade-out, hides the text and shows the grid
	 * again in that order.
	 */
	private void runAnimation(View v) {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		final TextView tv = (TextView) v;
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				hideAnimation(tv);
				tv.setVisibility(View.INVISIBLE);
				gridView.setVisibility(View.VISIBLE);
			}

		});
		// Resetting and clearing drops any animation still attached from an earlier unlock before
		// the new one starts.
		a.reset();
		tv.clearAnimation();
		tv.startAnimation(a);
	}
	private void hideAnimation(View v) {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		a.reset();
		v.clearAnimation();
		v.startAnimation(a);
	}
	
	@Override
	protected void onDestroy() {
		// Frees the loaded sound samples before the activity is torn down.
		soundPool.release();
		super.onDestroy();
	}

	private void PlaySound() {
		AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales playback to the current music volume, e.g. stream level 7 of 15 gives about 0.47
		// on both channels.
		float volume = actualVolume / maxVolume;
		// Is the sound loaded already?
		if (loaded) {
			// Priority 1, no loop (0) and normal rate (1f).
			soundPool.play(soundID, volume, volume, 1, 0, 1f);
		}
	}
}
