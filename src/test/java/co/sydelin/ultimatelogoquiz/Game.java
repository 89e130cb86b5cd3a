package co.sydelin.ultimatelogoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import quizserver.QuizServer;

/** Test helper: the quiz server stand-in, the launcher screen and its download task. */
final class Game {
	private static HttpServer server;

	static void startServer() throws Exception {
		server = QuizServer.start();
	}

	static void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The launcher activity as the manifest names it. */
	static ActivityController<UltimateLogoQuiz> launcher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("co.sydelin.ultimatelogoquiz");
		Class<?> activity = Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(activity.asSubclass(UltimateLogoQuiz.class), launch);
	}

	/** Keeps the AsyncTasks queued after this call waiting until the latch is counted down. */
	static CountDownLatch holdBackground() {
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return hold;
	}

	/** Runs the main thread's queue, waits for the AsyncTasks queued by then, and runs what they post. */
	static void finishBackground() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		awaitBackground();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the AsyncTasks queued so far; what they post to the main thread waits too. */
	static void awaitBackground() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(60, TimeUnit.SECONDS);
	}

	/** Starts the launcher on a first start and lets it fill the database. */
	static UltimateLogoQuiz installed() throws Exception {
		UltimateLogoQuiz activity = launcher().setup().get();
		finishBackground();
		return activity;
	}
}
