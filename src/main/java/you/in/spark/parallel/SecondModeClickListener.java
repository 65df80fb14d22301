/*
 * Switches settings to mode 1 unless it is already selected. It marks the second mode's view,
 * persists the choice under "eiur" and updates the description text.
 */
package you.in.spark.parallel;

import android.view.View;

final class SecondModeClickListener implements View.OnClickListener {
	final ParallelSettings settings;

	SecondModeClickListener(ParallelSettings settingsArg) {
		settings = settingsArg;
	}

	@Override
	public final void onClick(View view) {
		if (settings.mode != 1) {
			settings.markMode(settings.secondMode);
			// This call sees the previous mode value, since mode is set only afterwards.
			settings.changeColors(settings.mode);
			settings.mode = 1;
			settings.prefs.edit().putInt("eiur", 1).apply();
			settings.setDescription(settings.mode);
		}
	}
}
