/*
 * Lets the user drag the overlay panel up and down inside the screen bounds, writing the new
 * position straight into the service's layout params. On release it stores the position as a
 * percentage of screen height and copies it to the handle's params.
 */
package you.in.spark.parallel;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {
	final ParallelService parallelService;

	DragTouchListener(ParallelService service) {
		parallelService = service;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				parallelService.dragStartY = event.getRawY();
				// The offset is the finger's distance below the panel top, so the panel does not
				// jump to the touch point when the drag starts.
				parallelService.dragOffsetY = event.getRawY() - parallelService.panelParams.y;
				break;
			case MotionEvent.ACTION_MOVE:
				float movedY = event.getRawY() - parallelService.dragStartY;
				float newY = event.getRawY() - parallelService.dragOffsetY;
				// Direction is measured from the drag start, so each branch needs to check only
				// one edge. A downward move gives a newY at or below the starting y, which is
				// never negative, and an upward move never goes past the bottom. For example, with
				// screenHeight 1800 and height 300, a newY of 1600 would overflow, so y is clamped
				// to 1500.
				if (movedY > 0) {
					if (!(newY + parallelService.panelParams.height > parallelService.screenHeight)) {
						parallelService.panelParams.y = (int) newY;
					} else {
						// When the panel already sits at the edge, the layout update is skipped.
						if (parallelService.panelParams.y + parallelService.panelParams.height == parallelService.screenHeight) {
							break;
						}
						parallelService.panelParams.y = (int) (parallelService.screenHeight - parallelService.panelParams.height);
					}
				} else {
					if (newY < 0) {
						if (parallelService.panelParams.y == 0) {
							break;
						}
						parallelService.panelParams.y = 0;
					} else {
						parallelService.panelParams.y = (int) newY;
					}
				}
				parallelService.windowManager.updateViewLayout(parallelService.rootLayout, parallelService.panelParams);
				break;
			case MotionEvent.ACTION_UP:
				// Stored as a whole percentage: for example, y 450 on an 1800 screen saves 25.
				parallelService.prefs.edit().putLong("9gv", (long) ((double) parallelService.panelParams.y / parallelService.screenHeight * 100)).apply();
				parallelService.handleParams.y = parallelService.panelParams.y;
				break;
		}
		return true;
	}
}
