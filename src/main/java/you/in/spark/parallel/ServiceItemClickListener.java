/*
 * Launches the app for the tapped row and then resets the overlay.
 */
package you.in.spark.parallel;

import android.view.View;
import android.widget.AdapterView;

final class ServiceItemClickListener implements AdapterView.OnItemClickListener {
	final ParallelService parallelService;

	final AppAdapter adapter;

	ServiceItemClickListener(ParallelService service, AppAdapter adapterArg) {
		parallelService = service;
		adapter = adapterArg;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes adapter.items directly. The package is recorded in lastPackage
		// before it is passed to launchApp.
		parallelService.lastPackage = adapter.items.get(position).packageName;
		parallelService.launchApp(parallelService.lastPackage);
		parallelService.resetOverlay();
	}
}
