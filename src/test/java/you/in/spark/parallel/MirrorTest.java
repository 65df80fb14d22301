/*
 * Checks mirroring. The mirror tool turns on window events, a tap on the backdrop picks the app
 * window under it, and the chosen package is started beside the current one through
 * ParallelSupporter. Fake windows and active-window roots are set on the service's shadow, and
 * window changes are fed to onAccessibilityEvent directly.
 */
package you.in.spark.parallel;

import android.content.Intent;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static you.in.spark.parallel.Fixture.connect;
import static you.in.spark.parallel.Fixture.drag;
import static you.in.spark.parallel.Fixture.install;
import static you.in.spark.parallel.Fixture.nextMirror;
import static you.in.spark.parallel.Fixture.nextStarted;
import static you.in.spark.parallel.Fixture.prefs;
import static you.in.spark.parallel.Fixture.run;
import static you.in.spark.parallel.Fixture.saveRecents;
import static you.in.spark.parallel.Fixture.tap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceInfoShadow.class)
public class MirrorTest {
	/** Opens the drawer and turns on selection mode with the mirror tool. */
	private static ParallelService selecting() throws Exception {
		install("com.example.one", "com.example.two");
		ParallelService service = connect();
		drag(service, service.screenWidth - 5, 20);
		service.rootLayout.findViewById(R.id.mirrorTool).performClick();
		run();
		// 65 is FLAG_RETRIEVE_INTERACTIVE_WINDOWS (64) plus DEFAULT (1), and events narrow to
		// window changes.
		assertEquals(65, service.getServiceInfo().flags);
		assertEquals(AccessibilityEvent.TYPE_WINDOWS_CHANGED, service.getServiceInfo().eventTypes);
		assertEquals("Select an App to mirror", ShadowToast.getTextOfLatestToast());
		return service;
	}

	private static AccessibilityWindowInfo appWindow(String packageName, String title) {
		AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
		root.setPackageName(packageName);
		// The root covers (0, 0) to (1000, 1000), so the taps at (100, 100) fall inside it.
		root.setBoundsInScreen(new Rect(0, 0, 1000, 1000));
		AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
		shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
		shadowOf(window).setRoot(root);
		shadowOf(window).setTitle(title);
		return window;
	}

	/** The active window changes to the given window's app. */
	private static void windowChange(ParallelService service, AccessibilityWindowInfo window) {
		// The active root carries the window's package and is linked to the window itself before a
		// windows-changed event is delivered.
		AccessibilityNodeInfo active = AccessibilityNodeInfo.obtain();
		active.setPackageName(window.getRoot().getPackageName());
		shadowOf(active).setAccessibilityWindowInfo(window);
		shadowOf(service).setRootInActiveWindow(active);
		service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
	}

	@Test
	public void tapOnAppWindowMirrorsItUntilTheUserReturnsToIt() throws Exception {
		saveRecents("com.example.one", "com.example.two");
		ParallelService service = selecting();
		AccessibilityWindowInfo two = appWindow("com.example.two", null);
		shadowOf(service).setWindows(List.of(two));
		tap(service.backdrop, 100, 100);
		Intent mirror = nextMirror();
		assertEquals("com.example.two", mirror.getStringExtra("sui34"));
		// The mirrored app moves to the front of the recents without adding an entry. Its label is
		// now the installed one, "two", not the saved package name.
		String recents = prefs().getString("734hj", "");
		RecentApp[] apps = new Gson().fromJson(recents, RecentApp[].class);
		assertEquals(2, apps.length);
		assertEquals("com.example.two", apps[0].packageName);
		assertEquals("two", apps[0].label);

		// The supporter runs with the very intent the service started, and then its own start is
		// read back.
		ParallelSupporter supporter = Robolectric.buildActivity(ParallelSupporter.class, mirror).create().get();
		Intent opened = nextStarted();
		assertEquals("com.example.two", opened.getComponent().getPackageName());
		int adjacent = Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		assertEquals(adjacent, opened.getFlags() & adjacent);
		assertTrue(supporter.isFinishing());
		// A change to the mirrored window right after the launch triggers nothing. Once the looper
		// has run, the same change opens recents (action 3) and turns window events off.
		windowChange(service, two);
		assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());
		run();
		windowChange(service, two);
		assertEquals(List.of(3), shadowOf(service).getGlobalActionsPerformed());
		assertEquals(0, service.getServiceInfo().eventTypes);
	}

	@Test
	public void tapOnOwnTitledWindowIsRefused() throws Exception {
		ParallelService service = selecting();
		// A window of this package titled "Parallel" is refused with a toast; nothing starts, and
		// the overlay collapses to the handle.
		shadowOf(service).setWindows(List.of(appWindow("you.in.spark.parallel", "Parallel")));
		tap(service.backdrop, 100, 100);
		assertEquals(service.getString(R.string.mirror_multi_tasker_not_allowed), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertEquals(1, service.rootLayout.getChildCount());
	}

	@Test
	public void tapOnNoAppOpensRecentsAndMirrorsTheNextAppWindow() throws Exception {
		ParallelService service = selecting();
		// With no windows listed, the tap toggles split screen (action 7) and starts nothing. The
		// next window change to an app then mirrors that app.
		tap(service.backdrop, 100, 100);
		assertEquals(List.of(7), shadowOf(service).getGlobalActionsPerformed());
		assertNull(nextStarted());
		windowChange(service, appWindow("com.example.one", null));
		assertEquals("com.example.one", nextMirror().getStringExtra("sui34"));
	}
}
