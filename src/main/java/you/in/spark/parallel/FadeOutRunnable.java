/*
 * Fades the service's backdrop to fully transparent over 2000 ms, slowing toward the end, whenever
 * the runnable is run.
 */
package you.in.spark.parallel;

import android.view.animation.DecelerateInterpolator;

final class FadeOutRunnable implements Runnable {
	final ParallelService parallelService;

	FadeOutRunnable(ParallelService service) {
		parallelService = service;
	}

	@Override
	public final void run() {
		parallelService.backdrop.animate().alpha(0f).setDuration(2000).setInterpolator(new DecelerateInterpolator()).start();
	}
}
