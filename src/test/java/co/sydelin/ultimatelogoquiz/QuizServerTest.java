/*
 * Checks the launcher's first-start download against the HTTP server from QuizServer, including
 * the failure dialog, activity recreation in the middle of a download, and the static username
 * calls of MySQLFetch. A server is started before every test. Tests that need no server stop it
 * first. Game.holdBackground blocks the serial AsyncTask executor so a test can look at the screen
 * while the download is still queued, then count the latch down to let it run.
 */
package co.sydelin.ultimatelogoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuizServerTest {

	@Before
	public void setUp() throws Exception {
		Game.startServer();
	}

	@After
	public void tearDown() {
		Game.stopServer();
	}

	/**
	 * The gallery's item count is the number of levels loaded, which is 0 until the download has
	 * filled the database.
	 */
	private static int levelsShown(UltimateLogoQuiz activity) {
		return ((MainMenuGallery) activity.findViewById(R.id.galleryMain)).getAdapter().getCount();
	}

	private static PopupWindow popup(UltimateLogoQuiz activity) {
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private static int logosOfLevelOne(UltimateLogoQuiz activity) {
		DBAdapter db = new DBAdapter(activity).open();
		int logos = db.fetchLevelThumbs(1).getCount();
		db.close();
		return logos;
	}

	@Test
	public void firstStartFillsTheDatabaseFromTheServer() throws Exception {
		CountDownLatch hold = Game.holdBackground();
		UltimateLogoQuiz activity = Game.launcher().setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// While the download is held, the launcher shows a progress dialog over an empty gallery.
		// Once it is released, the dialog closes, six levels appear and the how-to-play popup
		// opens.
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		assertEquals(0, levelsShown(activity));

		hold.countDown();
		Game.finishBackground();
		assertFalse(dialog.isShowing());
		assertEquals(6, levelsShown(activity));
		assertTrue(popup(activity).isShowing());
	}

	@Test
	public void unreachableServerOffersRetryAndExit() throws Exception {
		Game.stopServer();
		// With no server the download fails, an alert is shown and no database file is created, so
		// the next start is again treated as a first start.
		UltimateLogoQuiz activity = Game.installed();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertFalse(activity.getDatabasePath(DBAdapter.DATABASE_NAME).exists());

		Game.startServer();
		// The positive button retries the download, which now succeeds because the server was
		// restarted just before.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.finishBackground();
		assertEquals(6, levelsShown(activity));

		Game.stopServer();
		activity = Game.installed();
		// The negative button finishes the launcher once the looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadRunningAcrossARotationReachesTheNewScreen() throws Exception {
		CountDownLatch hold = Game.holdBackground();
		ActivityController<UltimateLogoQuiz> controller = Game.launcher().setup();
		// The activity is recreated while its download is still held, and the test expects the
		// download's result to reach the new instance.
		controller.recreate();
		hold.countDown();
		Game.finishBackground();

		UltimateLogoQuiz activity = controller.get();
		assertEquals(6, levelsShown(activity));
		assertTrue(popup(activity).isShowing());
		assertEquals(30, logosOfLevelOne(activity));
	}

	@Test
	public void rotationBetweenDownloadAndItsResultKeepsTheScreen() throws Exception {
		CountDownLatch hold = Game.holdBackground();
		ActivityController<UltimateLogoQuiz> controller = Game.launcher().setup();
		hold.countDown();
		// awaitBackground waits for the task itself but leaves what it posted on the main queue.
		// The recreation therefore falls between the download and the delivery of its result, and
		// the idle then delivers it.
		Game.awaitBackground();
		controller.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals(6, levelsShown(controller.get()));
		assertEquals(30, logosOfLevelOne(controller.get()));
	}

	@Test
	public void usernamesAreRegisteredAndChecked() {
		// Registering a new name returns true, and checking it returns an id above 0. An unknown
		// name gives 0.
		assertTrue(MySQLFetch.InsertUsername(RuntimeEnvironment.getApplication(), "ann"));
		assertTrue(MySQLFetch.checkUsername(RuntimeEnvironment.getApplication(), "ann") > 0);
		assertEquals(0, MySQLFetch.checkUsername(RuntimeEnvironment.getApplication(), "bob"));
	}

	@Test
	public void fetchesFailOnABadOrMissingServer() throws Exception {
		Game.stopServer();
		assertFalse(MySQLFetch.InsertUsername(RuntimeEnvironment.getApplication(), "ann"));
		assertEquals(0, MySQLFetch.checkUsername(RuntimeEnvironment.getApplication(), "ann"));

		// Binds the same address and port as the quiz server so the app's requests reach it. A 500
		// reply with an HTML page makes queryDB return false and checkUsername return 0.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		broken.createContext("/", exchange -> {
			byte[] page = "<html>Internal error</html>".getBytes();
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		broken.start();
		try {
			assertFalse(new MySQLFetch().queryDB(RuntimeEnvironment.getApplication(), "1"));
			assertEquals(0, MySQLFetch.checkUsername(RuntimeEnvironment.getApplication(), "ann"));
		} finally {
			// Stopping in finally frees port 80 even when an assertion fails, so the next test's
			// startServer can bind it.
			broken.stop(0);
		}
	}
}
