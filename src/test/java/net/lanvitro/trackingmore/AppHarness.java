package net.lanvitro.trackingmore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.network.HttpsNetWorker;
import net.lanvitro.trackingserver.TrackingServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, against the tracking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected static TrackingServer server;

	@Before
	public void freshInstall() throws Exception {
		if (server == null)
			server = new TrackingServer(new File("stubs/server/data"), 8765);
		Field worker = DataBaseUser.class.getDeclaredField("mWorker");
		worker.setAccessible(true);
		worker.set(null, null);
	}

	/** Runs the main looper until the condition holds (background tasks post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Points the app at a server that holds each request for path until release opens, then
	 * answers it with body; other paths get 404.
	 */
	public static HttpServer holdingServer(final String path, final String body, final CountDownLatch arrived,
			final CountDownLatch release) throws Exception {
		HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		held.setExecutor(Executors.newCachedThreadPool());
		held.createContext("/", exchange -> {
			int code = 404;
			if (exchange.getRequestURI().getPath().equals(path)) {
				arrived.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				code = 200;
			}
			byte[] answer = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(code, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		held.start();
		HttpsNetWorker.setServer("http://127.0.0.1:" + held.getAddress().getPort() + "/");
		return held;
	}

	/** The activity that this one started, built and shown. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		final Activity source = from;
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(source).getNextStartedActivity()) != null);
		if (!next[0].getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + next[0].getComponent());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Launcher to main screen. */
	public static MainActivity startApp() throws Exception {
		ActivityController<LoadPageActivity> load = Robolectric.buildActivity(LoadPageActivity.class).setup();
		MainActivity main = follow(load.get(), MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
