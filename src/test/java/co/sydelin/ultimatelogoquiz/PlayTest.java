package co.sydelin.ultimatelogoquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Kept for the whole test so pause().resume() can make the launcher re-read the database into
	 * its gallery after rows are changed behind its back.
	 */
	private ActivityController<UltimateLogoQuiz> home;
	private DBAdapter db;

	@Before
	public void setUp() throws Exception {
		// The server must be up before setup, because setUp treats this as a first start whose
		// download fills the database.
		Game.startServer();
		home = Game.launcher().setup();
		// Idles the main queue, waits for the queued AsyncTasks, then idles again so the
		// download's result is applied before any test reads the database.
		Game.finishBackground();
		// Each helper opens this adapter and closes it around its own use, so no connection stays
		// open between steps.
		db = new DBAdapter(home.get());
	}

	@After
	public void tearDown() {
		Game.stopServer();
	}

	private MainMenuGallery gallery() {
		return (MainMenuGallery) home.get().findViewById(R.id.galleryMain);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow reports the resource id a drawable was loaded from, so backgrounds and images are
	 * compared by resource rather than by pixels.
	 */
	private static int createdFrom(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Marks the first logos of a level solved, as ImageDisplay stores them. */
	private void solve(int level, int logos) {
		db.open();
		Cursor c = db.fetchLevelThumbs(level);
		// The name is read at the cursor's current row before each moveToNext, so fetchLevelThumbs
		// must hand back a cursor already on its first row. A logos count larger than the level's
		// rows would read past the end.
		for (int i = 0; i < logos; i++, c.moveToNext()) {
			db.UpdateRowStatus(c.getString(c.getColumnIndex(DBAdapter.KEY_NAME)));
		}
		db.close();
	}

	/** status, points and hints used of a logo as stored. */
	private int[] stored(int level, String name) {
		db.open();
		Cursor c = db.fetchImage(level, name);
		// The order is status, points, hints used, and the tests index the result as [0], [1] and
		// [2].
		int[] row = {c.getInt(c.getColumnIndex(DBAdapter.KEY_STATUS)), c.getInt(c.getColumnIndex(DBAdapter.KEY_POINTS)),
				c.getInt(c.getColumnIndex(DBAdapter.KEY_HINTS_USED))};
		db.close();
		return row;
	}

	private static void tapCentre(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Touch events are sent through dispatchTouchEvent rather than performClick, so the view's
		// own tap handling decides whether a click happens. Idling afterwards runs whatever that
		// handling posted.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the selected level of the gallery and opens the level screen it starts. */
	private ActivityController<Level> openLevel(int level) {
		// Gallery positions are zero based, so level n sits at position n - 1. The idle runs what
		// setSelection posted before the tap lands on the centre.
		gallery().setSelection(level - 1);
		ShadowLooper.idleMainLooper();
		tapCentre(gallery());
		// Builds the level screen from the exact intent the launcher started, so its extras such
		// as selectedLevel reach it. getNextStartedActivity consumes that intent.
		return Robolectric.buildActivity(Level.class, shadowOf(home.get()).getNextStartedActivity()).setup();
	}

	private static GridView grid(Activity level) {
		return (GridView) level.findViewById(R.id.gridViewLevelDetails);
	}

	/** Taps a logo of the level screen's grid and opens the answer screen it starts. */
	private static ActivityController<ImageDisplay> openLogo(Level level, int position) {
		GridView grid = grid(level);
		// A freshly built item view is passed to performItemClick so the grid's listener fires as
		// for a tap. The answer screen is started for a result, which is why its intent comes from
		// getNextStartedActivityForResult.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return Robolectric.buildActivity(ImageDisplay.class, shadowOf(level).getNextStartedActivityForResult().intent).setup();
	}

	private static void answer(Activity logo, String text) {
		((EditText) logo.findViewById(R.id.txtLogoName)).setText(text);
		logo.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void galleryShowsOpenAndLockedLevels() {
		View first = gallery().getAdapter().getView(0, null, gallery());
		View second = gallery().getAdapter().getView(1, null, gallery());
		// An open level shows name, solved count out of 30 and points on a green background. A
		// locked one shows only its name on red.
		assertEquals("Level 1\n 0/30 \n0", ((TextView) first).getText().toString());
		assertEquals(R.drawable.level_green, createdFrom(first.getBackground()));
		assertEquals("Level 2", ((TextView) second).getText().toString());
		assertEquals(R.drawable.level_red, createdFrom(second.getBackground()));
		assertEquals(0, gallery().getSelectedItemPosition());

		gallery().setSelection(1);
		ShadowLooper.idleMainLooper();
		tapCentre(gallery());
		// Tapping a locked level starts no activity at all.
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		gallery().setSelection(0);
		ShadowLooper.idleMainLooper();
		tapCentre(gallery());
		assertEquals("1", shadowOf(home.get()).getNextStartedActivity().getStringExtra("selectedLevel"));

		// 20 solved logos at 100 points each give 2000 and unlock level 2, whose entry now shows
		// counts. The selection moves to position 1.
		solve(1, 20);
		home.pause().resume();
		assertEquals(1, gallery().getSelectedItemPosition());
		assertEquals("Level 1\n 20/30 \n2000", ((TextView) gallery().getAdapter().getView(0, null, gallery())).getText());
		assertEquals("Level 2\n 0/30 \n0", ((TextView) gallery().getAdapter().getView(1, null, gallery())).getText());
		// The selection follows the stored rows alone: with one solved logo in level 6 and none in
		// levels 2 to 5, position 5 is selected.
		solve(6, 1);
		home.pause().resume();
		assertEquals(5, gallery().getSelectedItemPosition());
	}

	@Test
	public void howToPlayListsTheRulesUntilDismissed() {
		// The first start shows the how-to-play popup by itself. Dismissing it first proves the
		// menu later opens a separate window.
		PopupWindow installPopup = shadowOf(home.get().getApplication()).getLatestPopupWindow();
		installPopup.getContentView().findViewById(R.id.btnDismiss).performClick();
		assertFalse(installPopup.isShowing());

		shadowOf(home.get()).clickMenuItem(0);
		PopupWindow popup = shadowOf(home.get().getApplication()).getLatestPopupWindow();
		assertTrue(popup != installPopup && popup.isShowing());
		ListView rules = (ListView) popup.getContentView().findViewById(R.id.listView);
		assertEquals(8, rules.getAdapter().getCount());
		assertEquals("Solve 20 logos in order to unlock the next level.", rules.getAdapter().getItem(1));
		popup.getContentView().findViewById(R.id.btnDismiss).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void resetFromTheOptionsMenuStartsTheGameAgain() {
		solve(1, 20);
		db.open();
		db.updateHintsUsed("Hewlett-Packard", 1);
		db.UpdatePoints("Hewlett-Packard", 75);
		db.close();
		home.pause().resume();
		assertEquals(1, gallery().getSelectedItemPosition());

		// Item id 1 of the options menu is Reset, and clickMenuItem returns true when the activity
		// handled it.
		MenuItem reset = shadowOf(home.get()).getOptionsMenu().findItem(1);
		assertEquals("Reset", reset.getTitle().toString());
		assertTrue(shadowOf(home.get()).clickMenuItem(reset.getItemId()));
		// Reset puts every listed logo back to status 0, 100 points and 0 hints. This includes the
		// one whose hints and points were changed above.
		for (String logo : new String[] {"Android", "Hewlett-Packard"}) {
			assertArrayEquals(new int[] {0, 100, 0}, stored(1, logo));
		}
		db.open();
		assertEquals(0, db.getTotalLogoSolved());
		db.close();

		home.pause().resume();
		assertEquals(0, gallery().getSelectedItemPosition());
		assertEquals("Level 1\n 0/30 \n0", ((TextView) gallery().getAdapter().getView(0, null, gallery())).getText());
		assertEquals("Level 2", ((TextView) gallery().getAdapter().getView(1, null, gallery())).getText());
		assertEquals("Total Points: 0", text(home.get(), R.id.txtTotalPoints));
	}

	@Test
	public void levelScreenShowsItsLogosAndOpensOne() {
		// Unlocks level 2 and solves its first logo, so the grid holds one solved and many open
		// entries to compare.
		solve(1, 20);
		solve(2, 1);
		home.pause().resume();
		Level level = openLevel(2).get();
		GridView grid = grid(level);
		assertEquals(30, grid.getAdapter().getCount());
		View solved = grid.getAdapter().getView(0, null, grid);
		ImageView thumb = (ImageView) solved.findViewById(R.id.grid_thumb);
		assertEquals(R.drawable.level2_adidas_thumb, createdFrom(thumb.getDrawable()));
		assertEquals("adidas", thumb.getContentDescription());
		// A solved entry shows its points under the thumbnail, while an open entry shows empty
		// text and carries its acronym only as content description.
		assertEquals("100", ((TextView) solved.findViewById(R.id.grid_text)).getText().toString());
		View open = grid.getAdapter().getView(5, null, grid);
		assertEquals("FBI", open.findViewById(R.id.grid_text).getContentDescription());
		assertEquals("", ((TextView) open.findViewById(R.id.grid_text)).getText().toString());
		// 2000 points from level 1 plus 100 from the one solved logo of level 2 give 2100.
		assertEquals("Total Points: 2100", text(level, R.id.txtTotalPoints));

		grid.performItemClick(open, 5, 0);
		Intent logo = shadowOf(level).getNextStartedActivityForResult().intent;
		assertEquals("2", logo.getStringExtra("level"));
		assertEquals("Federal Bureau of Investigation", logo.getStringExtra("selectedName"));
		assertEquals("FBI", logo.getStringExtra("acronym"));
	}

	@Test
	public void rightAnswersSolveTheLogo() {
		Level level = openLevel(1).get();
		ImageDisplay logo = openLogo(level, 8).get();
		assertEquals(R.drawable.level1_hp, createdFrom(((ImageView) logo.findViewById(R.id.logoView)).getDrawable()));
		// A short answer in lower case solves the logo at position 8 with the full 100 points and
		// sets status 1. The result is RESULT_OK at once, but the screen only finishes after 2
		// seconds of looper time.
		answer(logo, "hp");
		assertEquals(100, stored(1, "Hewlett-Packard")[1]);
		assertEquals(1, stored(1, "Hewlett-Packard")[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(logo).getResultCode());
		assertFalse(logo.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(logo.isFinishing());

		ImageDisplay ups = openLogo(level, 26).get();
		// The full name in mixed case earns 110, 10 more than the short answer above.
		answer(ups, "united PARCEL service");
		assertEquals(110, stored(1, "United Parcel Service")[1]);
		// A second tap while the screen waits to close adds no second bonus.
		tapCentre(ups.findViewById(R.id.btnSubmit));
		assertEquals(110, stored(1, "United Parcel Service")[1]);
		answer(openLogo(level, 5).get(), "DUNKIN' DONUTS");
		// The stored name keeps the backslash the server puts before an apostrophe, yet the answer
		// typed without it and in capitals still solves the logo.
		assertEquals(1, stored(1, "Dunkin\\' Donuts")[0]);
		answer(openLogo(level, 16).get(), "nescafé");
		// Letter case is ignored even for a non-ASCII letter.
		assertEquals(1, stored(1, "Nescafé")[0]);
	}

	@Test
	public void wrongAnswersCostPointsButNeverBelowZero() {
		Level level = openLevel(1).get();
		ImageDisplay logo = openLogo(level, 0).get();
		TextView result = (TextView) logo.findViewById(R.id.txtResult);
		// An empty answer costs nothing, while a near miss costs 5 (100 to 95) and shows the
		// "Almost there!" text.
		answer(logo, "");
		assertEquals(100, stored(1, "Android")[1]);
		answer(logo, "androyd");
		assertEquals(95, stored(1, "Android")[1]);
		assertTrue(result.getText().toString().startsWith("Almost there!"));
		// Advances the clock past the earlier result's timed work, so the next result's text and
		// animation are checked on their own.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		answer(logo, "pepsi");
		// A plainly wrong answer costs 10, taking 95 to 85.
		assertEquals(85, stored(1, "Android")[1]);
		assertEquals("-10", result.getText().toString());
		// The grow animation (800 ms), not the previous answer's slide-out, is set on the result.
		assertTrue(result.getAnimation() instanceof AnimationSet);
		assertEquals(800, result.getAnimation().getDuration());
		assertEquals(R.drawable.wrong, createdFrom(result.getCompoundDrawables()[1]));
		// Nine more wrong answers would take 85 to -5, but points stop at 0 and the logo stays
		// unsolved with status 0.
		for (int i = 0; i < 9; i++) {
			answer(logo, "pepsi");
		}
		assertEquals(0, stored(1, "Android")[1]);
		assertEquals(0, stored(1, "Android")[0]);

		logo = openLogo(level, 1).get();
		// Short answers follow the same scale: one near miss costs 5 (100 to 95) and another costs
		// 10 (95 to 85).
		answer(logo, "ATX");
		assertEquals(95, stored(1, "American Telephone & Telegraph")[1]);
		answer(logo, "AXYZ");
		assertEquals(85, stored(1, "American Telephone & Telegraph")[1]);
	}

	@Test
	public void hintsCostPointsAndStayTaken() {
		Level level = openLevel(1).get();
		ImageDisplay logo = openLogo(level, 8).get();
		// The first hint shows its text, leaves one hint on the button and costs 25 points (100 to
		// 75). The use is counted in the stored row.
		logo.findViewById(R.id.btnGetHint).performClick();
		assertEquals("Computers and printers", text(logo, R.id.txtHints));
		assertEquals("Get Hint (1)", text(logo, R.id.btnGetHint));
		assertEquals(75, stored(1, "Hewlett-Packard")[1]);
		assertEquals(1, stored(1, "Hewlett-Packard")[2]);

		// Reopening the screen rebuilds the shown hints from the stored hints-used count, so a
		// hint once taken stays visible.
		logo = openLogo(level, 8).get();
		assertEquals("Computers and printers", text(logo, R.id.txtHints));
		Button hint = (Button) logo.findViewById(R.id.btnGetHint);
		hint.performClick();
		// The second hint is appended on a new line, costs another 25 (75 to 50) and disables the
		// button, since no hint is left.
		assertEquals("Computers and printers\nTwo founders' initials", text(logo, R.id.txtHints));
		assertFalse(hint.isEnabled());
		assertEquals(50, stored(1, "Hewlett-Packard")[1]);

		logo = openLogo(level, 8).get();
		assertEquals("Computers and printers\nTwo founders' initials", text(logo, R.id.txtHints));
		assertEquals("Get Hint (0)", text(logo, R.id.btnGetHint));
		assertFalse(logo.findViewById(R.id.btnGetHint).isEnabled());
	}

	@Test
	public void solvedLogoReopensReadOnly() {
		Level level = openLevel(1).get();
		answer(openLogo(level, 17).get(), "Nike");
		// Reopened after solving, the screen shows the answer name with the text field and both
		// buttons disabled.
		ImageDisplay logo = openLogo(level, 17).get();
		assertEquals("Nike", text(logo, R.id.txtLogoName));
		assertFalse(logo.findViewById(R.id.txtLogoName).isEnabled());
		assertFalse(logo.findViewById(R.id.btnSubmit).isEnabled());
		assertFalse(logo.findViewById(R.id.btnGetHint).isEnabled());
	}

	/** Solves the 20th logo of a level through its answer screen and hands the result back. */
	private static void solveTwentieth(Level level, String name) {
		ImageDisplay logo = openLogo(level, 19).get();
		answer(logo, name);
		// The answer screen is not a real child of the level screen here, so its result code and
		// intent are handed back by hand. Level's onActivityResult then runs as after a real
		// finish.
		shadowOf(level).receiveResult(logo.getIntent(), shadowOf(logo).getResultCode(), shadowOf(logo).getResultIntent());
	}

	@Test
	public void twentiethSolvedLogoUnlocksTheNextLevel() {
		solve(1, 19);
		Level level = openLevel(1).get();
		solveTwentieth(level, "playstation");
		// Solving the 20th logo of level 1 shows the unlock banner and hides the grid. After 2
		// seconds of looper time the grid is shown again and the gallery lists level 2 with
		// counts.
		assertEquals("LEVEL 2 UNLOCKED", text(level, R.id.txtLevelUnlocked));
		assertEquals(View.INVISIBLE, grid(level).getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, grid(level).getVisibility());
		home.pause().resume();
		assertEquals("Level 2\n 0/30 \n0", ((TextView) gallery().getAdapter().getView(1, null, gallery())).getText());

		solve(5, 20);
		solve(6, 19);
		home.pause().resume();
		// Level 6 is the last one the gallery shows. Its 20th solved logo is stored, but no banner
		// appears and the grid never hides.
		level = openLevel(6).get();
		solveTwentieth(level, "Mercedes-Benz");
		assertEquals(1, stored(6, "Mercedes-Benz")[0]);
		assertEquals("", text(level, R.id.txtLevelUnlocked));
		assertEquals(View.VISIBLE, grid(level).getVisibility());
	}
}
