/*
 * Moves both the handle and the panel between gravity values 51 and 53, based on the panel's
 * current value. Any value other than 51 becomes 51. The result is persisted under "7yfhf" and
 * passed to applyGravity.
 */
package you.in.spark.parallel;

import android.view.View;

final class GravityToggleListener implements View.OnClickListener {
	final ParallelService parallelService;

	GravityToggleListener(ParallelService service) {
		parallelService = service;
	}

	@Override
	public final void onClick(View view) {
		if (parallelService.panelParams.gravity == 51) {
			parallelService.handleParams.gravity = 53;
			parallelService.panelParams.gravity = 53;
		} else {
			parallelService.handleParams.gravity = 51;
			parallelService.panelParams.gravity = 51;
		}
		parallelService.prefs.edit().putInt("7yfhf", parallelService.panelParams.gravity).apply();
		parallelService.applyGravity(parallelService.panelParams.gravity);
	}
}
