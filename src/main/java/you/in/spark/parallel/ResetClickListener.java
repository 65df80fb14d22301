/*
 * Clicking the view resets the service's overlay through resetOverlay.
 */
package you.in.spark.parallel;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final ParallelService parallelService;

	ResetClickListener(ParallelService service) {
		parallelService = service;
	}

	@Override
	public final void onClick(View view) {
		parallelService.resetOverlay();
	}
}
