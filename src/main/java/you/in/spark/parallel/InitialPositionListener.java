/*
 * Runs once after the drawer lays out. It records the scroller's measured width as maxScrollX and
 * shifts the drawer panel sideways by that width.
 */
package you.in.spark.parallel;

import android.view.ViewTreeObserver;

final class InitialPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ParallelService parallelService;

	InitialPositionListener(ParallelService service) {
		parallelService = service;
	}

	@Override
	public final void onGlobalLayout() {
		parallelService.maxScrollX = parallelService.drawerPanel.findViewById(R.id.toggleScroller).getWidth();
		// Global layout callbacks fire on every layout pass, so the listener removes itself to
		// keep this a one-time setup.
		parallelService.drawerPanel.findViewById(R.id.toggleScroller).getViewTreeObserver().removeOnGlobalLayoutListener(this);
		// The shift is positive when the handle gravity is 53 and negative for any other value.
		if (parallelService.handleParams.gravity == 53) {
			parallelService.drawerPanel.setX(parallelService.maxScrollX);
		} else {
			parallelService.drawerPanel.setX(-parallelService.maxScrollX);
		}
	}
}
