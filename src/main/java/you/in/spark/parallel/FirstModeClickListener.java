/*
 * Switches settings to mode 0 when it is not already active. It marks the first mode's view, saves
 * the choice under "eiur" and refreshes the description.
 */
package you.in.spark.parallel;

import android.view.View;

final class FirstModeClickListener implements View.OnClickListener {
	final ParallelSettings settings;

	FirstModeClickListener(ParallelSettings settingsArg) {
		settings = settingsArg;
	}

	@Override
	public final void onClick(View view) {
		if (settings.mode != 0) {
			settings.markMode(settings.firstMode);
			// changeColors gets the old mode, because mode is only reassigned on the next line.
			settings.changeColors(settings.mode);
			settings.mode = 0;
			settings.prefs.edit().putInt("eiur", 0).apply();
			settings.setDescription(settings.mode);
		}
	}
}
