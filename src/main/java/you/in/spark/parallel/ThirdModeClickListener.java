/*
 * Switches settings to mode 2 if it is not already current. It marks the third mode's view, saves
 * the choice under "eiur" and updates the description.
 */
package you.in.spark.parallel;

import android.view.View;

final class ThirdModeClickListener implements View.OnClickListener {
	final ParallelSettings settings;

	ThirdModeClickListener(ParallelSettings settingsArg) {
		settings = settingsArg;
	}

	@Override
	public final void onClick(View view) {
		if (settings.mode != 2) {
			settings.markMode(settings.thirdMode);
			// The previous mode is passed here, because the assignment to mode comes after this
			// call.
			settings.changeColors(settings.mode);
			settings.mode = 2;
			settings.prefs.edit().putInt("eiur", 2).apply();
			settings.setDescription(settings.mode);
		}
	}
}
