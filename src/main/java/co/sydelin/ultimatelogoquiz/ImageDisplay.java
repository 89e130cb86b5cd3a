/*
 * Shows one logo from the quiz, takes the player's guess, hands out hints and scores the result.
 * onCreate reads the level, name and acronym from the launching intent, then getInfo loads that
 * logo's row from DBAdapter into fields that the two click listeners share. Each change to status,
 * points or hints goes through a small helper that opens the database, writes one column by logo
 * name and closes it again. A hint costs 25 points, a near miss 5 and a wrong guess 10. A correct
 * guess marks the row solved, sets RESULT_OK on the original intent and closes the screen after
 * two seconds.
 */
package co.sydelin.ultimatelogoquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class ImageDisplay extends Activity {
	private DBAdapter db = new DBAdapter(this);
	private Cursor c;
	private String name;
	private String acronym;
	private String imageName;
	private int imageId;
	private String hint1;
	private String hint2;
	private int hints_used;
	private int status;
	/**
	 * Stays -1 if getInfo reads no row; updatePoints raises any negative value to 0 before
	 * writing, so the stored score never goes below 0 through this screen.
	 */
	private int points = -1;
	private ImageView imgLogo;
	private EditText ev;
	private int level;

	private SoundPool soundPool;
	private int soundWrongID;
	private int soundCorrectID;
	/**
	 * Set by the load-complete listener once a sample has loaded; PlaySound stays silent until
	 * then, because SoundPool loads asynchronously.
	 */
	private boolean loaded = false;
	private int stringDiff;
	private Context ctx;

	LayoutInflater inflater;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup lands in the catch at the end and stops the rest of the
		// wiring, so later buttons may be left without listeners.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imagedisplay);

			// Look up the AdView as a resource and load a request.
		    adView = (AdView)this.findViewById(R.id.adView);
		    adView.loadAd(new AdRequest());

			//Get the intent from the ThumbList selection.
			final Intent intent = getIntent();
			// level arrives as a string extra; if it is missing or not numeric, parseInt throws
			// into the outer catch.
			level = Integer.parseInt(intent.getStringExtra("level"));
			name =  intent.getStringExtra("selectedName");
			acronym = intent.getStringExtra("acronym");
			
			// Must run before the views are filled, since it sets imageId, the hints, hints_used,
			// status and points from the matching database row.
			getInfo();
			
			ctx = this;

			imgLogo = (ImageView)findViewById(R.id.logoView);
			imgLogo.setImageResource(imageId);

			ev = (EditText)findViewById(R.id.txtLogoName);
			Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
			final Button btnGetHint = (Button)findViewById(R.id.btnGetHint);
			final TextView txtHints = (TextView)findViewById(R.id.txtHints);

			final TextView txtResult = (TextView)findViewById(R.id.txtResult);


			// Restores hint progress from the stored count. At 0 the button shows 2 hints left; at
			// 1 hint1 is shown with 1 left; at 2 both hints are shown and the button is disabled.
			// Any other count leaves the defaults.
			switch(hints_used){
			case 0:
				btnGetHint.setText(getResources().getString(R.string.getHint) + "(2)");
				break;
			case 1:
				btnGetHint.setText(getResources().getString(R.string.getHint) + "(1)");
				txtHints.setText(hint1);
				break;
			case 2:
				btnGetHint.setEnabled(false);
				btnGetHint.setText(getResources().getString(R.string.getHint) + "(0)");
				txtHints.setText(hint1 + "\n" + hint2);
				break;
			}


			if (status == 1){
				//Set name  and block the EditText & Button
				ev.setText(name);
				btnSubmit.setEnabled(false);
				ev.setEnabled(false);
				btnGetHint.setEnabled(false);
			}  

			// Allows up to 10 simultaneous streams on the music stream; the two load calls below
			// return the sample ids that PlaySound plays.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					loaded = true;
					
				}
			});
			soundWrongID = soundPool.load(this, R.raw.wrong, 1);
			soundCorrectID = soundPool.load(this, R.raw.correct, 1);

			btnGetHint.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap shows hint1 and the second appends hint2. The button is
					// disabled at two, so there is no third tap.
					if (hints_used == 0){
						btnGetHint.setText(getResources().getString(R.string.getHint) + "(1)");
						txtHints.setText(hint1);

					}
					else {
						btnGetHint.setText(getResources().getString(R.string.getHint) + "(0)");
						txtHints.setText(txtHints.getText().toString() + "\n" + hint2);
					}
					hints_used++;
					if (hints_used == 2){
						v.setEnabled(false);
					}

					// Each hint costs 25, so 100 becomes 75 and then 50. Points and the hint count
					// are saved separately, so reopening the screen restores both.
					points -= 25;
					updatePoints();
					updateHintsUsed();
					txtResult.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					txtResult.setText("-25");
					runAnimation(txtResult);

				}
			});

			btnSubmit.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty input is ignored and costs nothing.
					if (ev.getText().toString().length() > 0){
						//Same replace as in the fetchName() method, to avoid character miss matching
						String nameFixed = name.replaceAll("\\\\'", "'");
						nameFixed = nameFixed.replaceAll("\\\\", "");


						String acronymFixed = "";
						String s1 = ev.getText().toString();
						//Wrong entry checker, if the entry sent == to the acronym
						//of this logo the game should accept that as the correct answer
						if (acronym.length() > 1){
							acronymFixed = acronym.replaceAll("\\\\'", "'");
							acronymFixed = acronymFixed.replaceAll("\\\\", "");
							if (ev.getText().toString().equalsIgnoreCase(acronymFixed)){
								Drawable img = getResources().getDrawable( R.drawable.correct );
								txtResult.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
								txtResult.setText(Integer.toString(points));
								runAnimation(txtResult);
								PlaySound(soundCorrectID);
								// Solved: a further tap before the screen closes must not score again.
								v.setEnabled(false);
								updateRowStatus();
								updatePoints();
								//Report success to the calling activity.
								setResult(Activity.RESULT_OK, intent);
								//Timer delay countdown timer. Gives it some time for the sound or the delay to finish
								Handler handler = new Handler(); 
								// Closing is delayed by 2000 ms so the sound and result animation
								// can play first.
								handler.postDelayed(new Runnable() { 
									public void run() { 
										finish(); 
									} 
								}, 2000);
								return;
							}
						}

						// Full-name match, ignoring case. Logos with an acronym earn +10, but the
						// text shows the score before the bonus: at 75 it shows "75 Bonus: +10"
						// and saves 85.
						if(s1.equalsIgnoreCase(nameFixed)){
							Drawable img = getResources().getDrawable( R.drawable.correct );
							txtResult.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

							txtResult.setText(Integer.toString(points));
							//Bonus for people who actually know the Logo acronym.
							if (acronym.length() > 1){
								txtResult.setText(Integer.toString(points) + "\n Bonus: +10");
								points+=10;

							}
							runAnimation(txtResult);
							PlaySound(soundCorrectID); 	
							v.setEnabled(false);
							updateRowStatus();
							updatePoints();
							//Report success to the calling activity.
							setResult(Activity.RESULT_OK, intent);
							//Timer delay countdown timer. Gives it some time for the sound or the delay to finish
							Handler handler = new Handler(); 
							handler.postDelayed(new Runnable() { 
								public void run() { 
									finish(); 
								} 
							}, 2000); 
						}
						else{
							//This places the user near the correct answer and assigns 5 less points.
							stringDiff =  difference(s1.toUpperCase(),nameFixed.toUpperCase());
							if (stringDiff < 4){
								points-=5;
								txtResult.setText(ctx.getResources().getString(R.string.almostThere) + "\n -5");
								runAnimation(txtResult);
								updatePoints();
							}
							//Spelling versus the logo's acronym name.
							else if(acronym.length() > 1){
								// acronymFixed was filled by the acronym branch above, which
								// always runs when the acronym is longer than one character. The
								// acronym uses a tighter limit of under 3.
								stringDiff =  difference(s1.toUpperCase(),acronymFixed.toUpperCase());
								if (stringDiff < 3){
									points-=5;
									txtResult.setText(ctx.getResources().getString(R.string.almostThere) + "\n -5");
									runAnimation(txtResult);
									updatePoints();

								}
								else{
									//Wrong entry.
									points-=10;
									Drawable img = getResources().getDrawable( R.drawable.wrong );
									txtResult.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
									txtResult.setText("-10");
									runAnimation(txtResult);
									updatePoints();
									PlaySound(soundWrongID);
								}
							} 
							else{
								//Wrong entry.
								points-=10;
								Drawable img = getResources().getDrawable( R.drawable.wrong );
								txtResult.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
								txtResult.setText("-10");
								runAnimation(txtResult);
								updatePoints();
								PlaySound(soundWrongID);
							}
						}
					}
				}
			});	
		} catch(Exception ex){
			//Varible not set.
		}
	}


	//Get details frmo the DB
	private void getInfo(){
		try{
			// Opens, reads and closes the database in one pass. If several rows match, the last
			// row's values win. An exception, such as reading from a cursor with no rows, closes
			// the database and leaves the fields as they were.
			db.open();
			c = db.fetchImage(level, name);
			int i = 0;
			if (c!= null){
				do{
					imageName = c.getString(c.getColumnIndex(DBAdapter.KEY_IMAGE_NAME));
					//Logo dialog - create drawable object from string name
					imageId = getResId("level" + level + "_" + imageName);
					hint1 = c.getString(c.getColumnIndex(DBAdapter.KEY_HINT1));

					//Replace to avoid the DB chars \
					hint1 = hint1.replaceAll("\\\\'", "'");
					hint1 = hint1.replaceAll("\\\\", "");

					hint2 = c.getString(c.getColumnIndex(DBAdapter.KEY_HINT2));

					//Same as above
					hint2 = hint2.replaceAll("\\\\'", "'");
					hint2 = hint2.replaceAll("\\\\", "");

					hints_used = c.getInt(c.getColumnIndex(DBAdapter.KEY_HINTS_USED));
					status = c.getInt(c.getColumnIndex(DBAdapter.KEY_STATUS));
					points = c.getInt(c.getColumnIndex(DBAdapter.KEY_POINTS));

					i++;
				}while(c.moveToNext());
				c.close();
			}
			db.close();
		}catch(Exception ex){
			db.close();
			
		}

	}

	/**
	 * getIdentifier returns 0 when no drawable has that name; -1 comes back only if the lookup
	 * throws.
	 */
	private int getResId(String imageName) {
		int resource =-1;
		try{
			resource = getResources().getIdentifier(imageName, "drawable",  getPackageName());
		}catch(SecurityException e){
			
		}catch(IllegalArgumentException e){

		}catch(Exception e){
			
		}
		return resource;
	}

	//DETERMINES THE NUMBER OF CHANGES NEEDED TO TURN STRING 1 INTO STRING 2
	//Levenshtein Distance
	private static int minimum(int a, int b, int c) {
		return Math.min(Math.min(a, b), c);
	}

	/**
	 * distance[i][j] holds the edits needed to turn the first i characters of str1 into the first
	 * j of str2. The first row and column count pure insertions or deletions. Each cell takes the
	 * cheapest of a delete, an insert, or a substitution that costs 1 only when the characters
	 * differ. CAT against CUT gives 1.
	 */
	private int difference (String str1, String str2) {
		int[][] distance = new int[str1.length() + 1][str2.length() + 1];

		for (int i = 0; i <= str1.length(); i++)
			distance[i][0] = i;
		for (int j = 0; j <= str2.length(); j++)
			distance[0][j] = j;

		for (int i = 1; i <= str1.length(); i++)
			for (int j = 1; j <= str2.length(); j++)
				distance[i][j] = minimum(
						distance[i - 1][j] + 1,
						distance[i][j - 1] + 1,
						distance[i - 1][j - 1]
								+ ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0 : 1));

		return distance[str1.length()][str2.length()];
	}

	private void updateRowStatus(){
		db.open();
		db.UpdateRowStatus(name);
		db.close();

	}

	/**
	 * Clamps before writing, so repeated penalties floor the stored score at 0.
	 */
	private void updatePoints(){
		if (points < 0){
			points = 0;
		}
		db.open();
		db.UpdatePoints(name, points);
		db.close();
	}

	private void updateHintsUsed(){
		db.open();
		db.updateHintsUsed(name, hints_used);
		db.close();
	}

	@Override
	protected void onDestroy() {
		// onCreate's catch can stop before the pool is built.
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}

	private void PlaySound(int sId){
		// Scales playback to the current music volume; 6 of 15 plays at 0.4 on both channels, at
		// priority 1, with no loop and normal rate.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		float actualVolume = audioManager .getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = actualVolume / maxVolume;
		//Only play once the sounds have finished loading.
		if (loaded) {
			soundPool.play(sId, volume, volume, 1, 0, 1f);
		}
	}

	private void runAnimation(View v){
		// Grows and fades the result text in; when that ends, hideAnimation slides it out and the
		// view is marked invisible.
		Animation a = AnimationUtils.loadAnimation(this, R.anim.grow_fade_in);
		final TextView tv = (TextView) v;

		a.setAnimationListener(new Animation.AnimationListener() 
		{

			@Override
			public void onAnimationStart(Animation paramAnimation) {}
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				hideAnimation(tv);
				tv.setVisibility(View.INVISIBLE);       
			}
		});

		a.reset();
		// Clearing first lets a new result restart the animation even if the previous one is still
		// running.
		tv.clearAnimation();
		tv.startAnimation(a);         

	}

	private void hideAnimation(View v){
		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		a.reset();

		v.clearAnimation();
		v.startAnimation(a);

	}



}
