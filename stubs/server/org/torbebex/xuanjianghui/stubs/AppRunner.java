package org.torbebex.xuanjianghui.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torbebex.xuanjianghui.activities.R;
import org.torbebex.xuanjianghui.model.Information;

/**
 * Starts the app as its users do, with Robolectric as the host: the replacements of the outside
 * servers on this machine with the sample data, then the launcher activity that the manifest
 * names, the first-use guide swiped away, and the main screen; prints each row the main list
 * shows. Run: mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Its static methods do the host's part for the tests too: start what the app starts (activities
 * through their intents, services it starts or binds), run the main looper, deliver touches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	private static StubServer server;
	private static int port;

	/**
	 * The replacements, started once (on the same port again after stopServer), with the app's
	 * settings pointed at them.
	 */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(port, System.getProperty("talks", "stubs/talks.txt"));
			port = server.getPort();
			System.setProperty("xjh.site", server.getAddress());
			SnsSite.pointAppAt(server.getAddress());
		}
		return server;
	}

	/** Takes the replacements down, as when the site cannot be reached. */
	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Test
	public void run() throws Exception {
		ListAdapter rows = mainList(startApp()).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Information) {
				Information info = (Information) rows.getItem(i);
				System.out.println(info.companyName + " | " + info.universityName + " | " + info.holdTime);
			}
		}
	}

	/**
	 * Launches the app for the first time, swipes the guide away and waits for the main list;
	 * returns the main screen (MainActivityGroup).
	 */
	public static Activity startApp() throws Exception {
		Activity splash = launch();
		swipeLeft(splash.getWindow().getDecorView());
		return waitForMainList(startNext());
	}

	/** Waits until the main screen's list has loaded; returns the main screen. */
	public static Activity waitForMainList(final Activity group) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = mainList(group);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		return group;
	}

	/** The main list of the main screen (child "A0" of the group), or null before it is shown. */
	public static ListView mainList(Activity group) {
		Activity child = ((ActivityGroup) group).getLocalActivityManager().getActivity("A0");
		return child == null ? null : (ListView) child.findViewById(R.id.lv_main_informations);
	}

	/** Starts the launcher activity that the manifest names, as the launcher does. */
	public static Activity launch() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts the activity that the app asked for last (startActivity, startActivityForResult). */
	public static Activity startNext() throws Exception {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("the app started no activity");
		}
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		startServices();
		idle();
		return activity;
	}

	/** Creates each service the app started, and registers its binder for bindService. */
	public static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, type), service.onBind(intent));
		}
	}

	/** Hands a finished activity's result back to the activity that started it for a result. */
	public static void returnResult(Activity from, Activity to) {
		Intent request = shadowOf(to).peekNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		idle();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, letting the app's threads work, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** A quick drag of a finger across the view (for a whole window, its decor view), from right to left. */
	public static void swipeLeft(View view) {
		int width = view.getWidth();
		int y = view.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, width - 5, y);
		touch(view, down, down + 10, MotionEvent.ACTION_MOVE, width * 2 / 3, y);
		touch(view, down, down + 20, MotionEvent.ACTION_MOVE, width / 3, y);
		touch(view, down, down + 30, MotionEvent.ACTION_UP, 5, y);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
	}

	public static void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
