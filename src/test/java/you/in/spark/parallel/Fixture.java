/*
 * Supplies the shared steps of the service tests on top of Robolectric's shadows. Apps are
 * installed into the shadow package manager, and the service is created and connected by hand.
 * After each step, run() advances the main looper so that posted work completes, and touches go
 * straight to views through dispatchTouchEvent. Started activities are read back one at a time
 * from the application's shadow.
 */
package you.in.spark.parallel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the system's part for the tests: installs apps, connects the service, runs the main
 * looper and touches views.
 */
final class Fixture {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The default preferences, which the settings screen and the service share. */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/**
	 * Each package gets a label, a Main activity and a MAIN/LAUNCHER filter, so launcher queries
	 * such as RefreshLauncher's find it.
	 */
	static void install(String... packageNames) throws Exception {
		PackageManager packageManager = context().getPackageManager();
		for (String packageName : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = packageName;
			// The label is the last dotted part, so com.example.two gets "two".
			info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
			shadowOf(packageManager).installPackage(info);
			ComponentName component = new ComponentName(packageName, packageName + ".Main");
			shadowOf(packageManager).addActivityIfNotPresent(component);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(packageManager).addIntentFilterForActivity(component, filter);
		}
	}

	/**
	 * Each entry's label is the full package name and its icon is 0, so a test can tell a stored
	 * entry from one the service has relabelled.
	 */
	static void saveRecents(String... packageNames) {
		List<RecentApp> apps = new ArrayList<>();
		for (String packageName : packageNames) {
			RecentApp app = new RecentApp();
			app.packageName = packageName;
			app.label = packageName;
			apps.add(app);
		}
		// commit writes at once, before the service or screen under test reads the list.
		prefs().edit().putString("734hj", new Gson().toJson(apps)).commit();
	}

	/** Creates the service and connects it, as Android does when the user switches it on. */
	static ParallelService connect() {
		ParallelService service = Robolectric.buildService(ParallelService.class).create().get();
		// onServiceConnected is called by hand, since building the service only runs onCreate.
		service.onServiceConnected();
		run();
		return service;
	}

	/** Runs the main looper for a second: broadcasts, layout and animations. */
	static void run() {
		// idleFor advances the looper's clock by one second and runs every task that falls due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The next activity that was started, or null. */
	static Intent nextStarted() {
		// Each call removes the intent it returns, so two calls give two different starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity that was started, which must be ParallelSupporter. */
	static Intent nextMirror() {
		Intent intent = nextStarted();
		assertEquals(ParallelSupporter.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger that touches the handle's window at fromX and drags it to toX, then lifts. */
	static void drag(ParallelService service, float fromX, float toX) {
		// The touch lands 10 px below the top of the handle's window, so it falls inside the
		// handle.
		float y = service.handleParams.y + 10;
		touch(service.backdrop, MotionEvent.ACTION_DOWN, fromX, y);
		// The first move covers a third of the way: from 1000 to 100 it lands at 700. The looper
		// then runs before the final move and the lift.
		touch(service.backdrop, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) / 3, y);
		run();
		touch(service.backdrop, MotionEvent.ACTION_MOVE, toX, y);
		touch(service.backdrop, MotionEvent.ACTION_UP, toX, y);
		run();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		run();
	}

	static WindowManager.LayoutParams windowParams(ParallelService service) {
		return (WindowManager.LayoutParams) service.rootLayout.getLayoutParams();
	}
}
