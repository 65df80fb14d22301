/*
 * Drives the hotspot adjuster, which the settings screen's adjust button opens in the running
 * service, and checks the overlay window and the stored handle preferences. The settings activity
 * is built with the first-run flag set, so its controls can be reached at once.
 */
package you.in.spark.parallel;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static you.in.spark.parallel.Fixture.connect;
import static you.in.spark.parallel.Fixture.prefs;
import static you.in.spark.parallel.Fixture.run;
import static you.in.spark.parallel.Fixture.touch;
import static you.in.spark.parallel.Fixture.windowParams;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceInfoShadow.class)
public class HotspotAdjusterTest {
	/** The settings screen, past its first-run notice. */
	private static Activity settings() {
		prefs().edit().putBoolean("tr87", true).commit();
		return Robolectric.buildActivity(ParallelSettings.class).setup().get();
	}

	private static ParallelService adjusting() {
		ParallelService service = connect();
		// The click goes from the settings activity to the service, and the looper must run before
		// the adjuster appears.
		settings().findViewById(R.id.adjustButton).performClick();
		run();
		return service;
	}

	@Test
	public void adjustButtonShowsAdjusterWhoseSideButtonSwapsSides() {
		ParallelService service = adjusting();
		TextView sides = service.rootLayout.findViewById(R.id.moveSides);
		assertEquals("<", sides.getText().toString());
		assertEquals(service.panelParams.height, windowParams(service).height);
		// The adjuster window is WRAP_CONTENT (-2) wide and as tall as panelParams.
		assertEquals(-2, windowParams(service).width);
		sides.performClick();
		// Each press flips the side: 51 is TOP | LEFT and 53 is TOP | RIGHT, written both to
		// "7yfhf" and to the handle's and window's gravity.
		assertEquals(51, prefs().getInt("7yfhf", -1));
		assertEquals(51, windowParams(service).gravity);
		assertEquals(51, service.handleParams.gravity);
		sides = service.rootLayout.findViewById(R.id.moveSides);
		assertEquals(">", sides.getText().toString());
		sides.performClick();
		assertEquals(53, prefs().getInt("7yfhf", -1));
		assertEquals(53, windowParams(service).gravity);
	}

	@Test
	public void moveButtonDragsWithinTheScreenAndCloseRestoresTheHandle() {
		ParallelService service = adjusting();
		View move = service.rootLayout.findViewById(R.id.moveUpDownButton);
		int y = service.panelParams.y;
		// A finger pressed at y + 10 and moved to y + 110 moves the window by the same 100 px.
		touch(move, MotionEvent.ACTION_DOWN, 0, y + 10);
		touch(move, MotionEvent.ACTION_MOVE, 0, y + 110);
		assertEquals(y + 100, windowParams(service).y);
		touch(move, MotionEvent.ACTION_MOVE, 0, y + 10000);
		// Moves past the bottom stop where the panel's lower edge meets the screen's lower edge.
		int bottom = service.screenHeight - service.panelParams.height;
		assertEquals(bottom, windowParams(service).y);
		touch(move, MotionEvent.ACTION_UP, 0, y + 10000);
		// The stored value is the truncated percentage: a bottom of 1700 on a 1920 px screen gives
		// 88.
		long percent = (long) (100.0 * bottom / service.screenHeight);
		assertEquals(percent, prefs().getLong("9gv", -1));
		touch(move, MotionEvent.ACTION_DOWN, 0, bottom + 10);
		touch(move, MotionEvent.ACTION_MOVE, 0, bottom - 10000);
		// Moves past the top stop at 0.
		assertEquals(0, windowParams(service).y);
		touch(move, MotionEvent.ACTION_UP, 0, bottom - 10000);
		service.rootLayout.findViewById(R.id.closeButton).performClick();
		assertEquals(1, service.rootLayout.getChildCount());
		assertEquals(service.handleParams.width, windowParams(service).width);
		// Closing leaves only the handle, at the width of handleParams and at the last dragged y
		// of 0.
		assertEquals(0, windowParams(service).y);
	}

	@Test
	public void widthSeekBarResizesTheHandleWithoutGlobalAction() {
		ParallelService service = connect();
		((SeekBar) settings().findViewById(R.id.widthSeekBar)).setProgress(20);
		run();
		assertEquals((int) ParallelService.dpToPx(service.getResources(), 21), windowParams(service).width);
		assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());
		// a "lisset" without either extra still opens the recents screen
		LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("lisset"));
		run();
		// Global action 3 is GLOBAL_ACTION_RECENTS.
		assertEquals(List.of(3), shadowOf(service).getGlobalActionsPerformed());
	}
}
