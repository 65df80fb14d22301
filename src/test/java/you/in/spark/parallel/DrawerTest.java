/*
 * Drives the service's drawer through touches on its overlay window and checks the window size,
 * panel positions and grids that result. Each test connects a fresh service through Fixture, opens
 * the drawer by dragging from the handle, and runs the main looper between steps so that posted
 * layout and animations settle. Taps on grid cells are checked by the ParallelSupporter intent
 * they start, and tool buttons by the global actions the service performs.
 */
package you.in.spark.parallel;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static you.in.spark.parallel.Fixture.connect;
import static you.in.spark.parallel.Fixture.drag;
import static you.in.spark.parallel.Fixture.install;
import static you.in.spark.parallel.Fixture.nextMirror;
import static you.in.spark.parallel.Fixture.prefs;
import static you.in.spark.parallel.Fixture.run;
import static you.in.spark.parallel.Fixture.saveRecents;
import static you.in.spark.parallel.Fixture.tap;
import static you.in.spark.parallel.Fixture.touch;
import static you.in.spark.parallel.Fixture.windowParams;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceInfoShadow.class)
public class DrawerTest {
	/**
	 * Views are looked up under the service's overlay root, not in an activity.
	 */
	private static View find(ParallelService service, int id) {
		return service.rootLayout.findViewById(id);
	}

	@Test
	public void dragFromRightEdgeShowsDrawerAndLiftShowsRecentApps() throws Exception {
		install("com.example.one", "com.example.two");
		saveRecents("com.example.one", "com.example.two");
		ParallelService service = connect();
		// The finger starts 5 px inside the right edge and ends at x 20.
		drag(service, service.screenWidth - 5, 20);
		// A width of -1 is MATCH_PARENT: the open drawer makes the overlay span the screen.
		assertEquals(-1, windowParams(service).width);
		assertTrue(service.backdropShown);
		assertEquals(0f, service.drawerPanel.getX(), 0f);
		View homePanel = find(service, R.id.homePanel);
		assertTrue(homePanel.isShown());
		assertEquals(0f, homePanel.getX(), 0f);
		GridView recents = (GridView) find(service, R.id.lastLaunchDrawer);
		assertEquals(2, recents.getAdapter().getCount());
		assertTrue(recents.isShown());
		// a tap on a recent app mirrors it
		recents.performItemClick(recents.getChildAt(1), 1, 1);
		assertEquals("com.example.two", nextMirror().getStringExtra("sui34"));
	}

	@Test
	public void leftEdgeShowsEmptyViewAndLeftwardDragHidesDrawerToTheLeft() {
		// 51 is Gravity.TOP | Gravity.LEFT (48 + 3), which puts the handle on the left edge.
		prefs().edit().putInt("7yfhf", 51).commit();
		ParallelService service = connect();
		float y = service.handleParams.y + 10;
		touch(service.backdrop, MotionEvent.ACTION_DOWN, 5, y);
		touch(service.backdrop, MotionEvent.ACTION_MOVE, 100, y);
		// The looper runs between moves, as in Fixture.drag, so work posted by the first move
		// finishes before the next one.
		run();
		touch(service.backdrop, MotionEvent.ACTION_MOVE, 300, y);
		assertEquals(0f, service.drawerPanel.getX(), 0f);
		assertTrue(service.backdropShown);
		touch(service.backdrop, MotionEvent.ACTION_MOVE, 0, y);
		// Dragging back to x 0 shifts the drawer panel left by the toggleScroller width less 23 dp
		// and hides the backdrop; dragging right again brings the panel back.
		int hidden = find(service, R.id.toggleScroller).getWidth() - (int) ParallelService.dpToPx(service.getResources(), 23);
		assertTrue(hidden > 0);
		assertEquals(-hidden, service.drawerPanel.getX(), 0f);
		assertFalse(service.backdropShown);
		touch(service.backdrop, MotionEvent.ACTION_MOVE, 300, y);
		touch(service.backdrop, MotionEvent.ACTION_UP, 300, y);
		run();
		View homePanel = find(service, R.id.homePanel);
		// After the lift, the home panel sits flush with the right edge, and with no recents saved
		// the empty view shows.
		assertEquals(service.screenWidth - homePanel.getWidth(), homePanel.getX(), 0f);
		assertTrue(find(service, R.id.emptyView).isShown());
	}

	@Test
	public void launchToolShowsLaunchableAppsAndTapMirrors() throws Exception {
		install("com.example.one", "com.example.two");
		ParallelService service = connect();
		drag(service, service.screenWidth - 5, 20);
		find(service, R.id.launchTool).performClick();
		run();
		assertFalse(find(service, R.id.homePanel).isShown());
		assertFalse(find(service, R.id.mirrorTool).isShown());
		assertTrue(find(service, R.id.goBack).isShown());
		GridView apps = (GridView) find(service, R.id.appDrawer);
		assertTrue(apps.isShown());
		List<String> packages = new ArrayList<>();
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			packages.add(((RecentApp) apps.getAdapter().getItem(i)).packageName);
		}
		// Other launchable packages may be listed, so only the two installed here are required,
		// and their positions are looked up.
		assertTrue(packages.toString(), packages.contains("com.example.one") && packages.contains("com.example.two"));
		int two = packages.indexOf("com.example.two");
		apps.performItemClick(apps.getChildAt(two), two, two);
		assertEquals("com.example.two", nextMirror().getStringExtra("sui34"));
	}

	@Test
	public void splitToolSplitsAndCollapses() {
		ParallelService service = connect();
		drag(service, service.screenWidth - 5, 20);
		find(service, R.id.splitTool).performClick();
		// Global action 7 is GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN; afterwards only the handle is
		// left, and the window shrinks back to the handle's width.
		assertEquals(List.of(7), shadowOf(service).getGlobalActionsPerformed());
		assertEquals(1, service.rootLayout.getChildCount());
		assertEquals(service.handleParams.width, windowParams(service).width);
	}

	@Test
	public void backdropTapCollapsesAndNextHomePanelHoldsTheAd() {
		ParallelService service = connect();
		drag(service, service.screenWidth - 5, 20);
		tap(service.backdrop, 10, 10);
		assertEquals(1, service.rootLayout.getChildCount());
		assertEquals(service.handleParams.width, windowParams(service).width);
		assertFalse(service.backdropShown);
		drag(service, service.screenWidth - 5, 20);
		// On the second opening, the first child of supContainer is an AdView.
		assertTrue(((ViewGroup) find(service, R.id.supContainer)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void rotationReplacesHandleAndResizesHomePanel() {
		// "9gv" holds the handle's top as a percentage of screen height: 40 on a 1000 px tall
		// screen puts y at 400.
		prefs().edit().putLong("9gv", 40).commit();
		ParallelService service = connect();
		drag(service, service.screenWidth - 5, 20);
		RuntimeEnvironment.setQualifiers("+land");
		Configuration configuration = service.getResources().getConfiguration();
		service.onConfigurationChanged(configuration);
		run();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, configuration.orientation);
		assertTrue(service.screenWidth > service.screenHeight);
		assertEquals(40 * service.screenHeight / 100, service.handleParams.y);
		// The home panel is 335 dp wide in landscape and goes back to 255 dp in portrait.
		assertEquals((int) ParallelService.dpToPx(service.getResources(), 335), find(service, R.id.homePanel).getLayoutParams().width);
		RuntimeEnvironment.setQualifiers("+port");
		service.onConfigurationChanged(service.getResources().getConfiguration());
		run();
		assertEquals((int) ParallelService.dpToPx(service.getResources(), 255), find(service, R.id.homePanel).getLayoutParams().width);
	}
}
