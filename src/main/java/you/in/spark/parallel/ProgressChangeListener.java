/*
 * Reacts to every seek bar change, including changes not made by the user. It persists the value,
 * broadcasts it in-process and shows it in valueText.
 */
package you.in.spark.parallel;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;

final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
	final ParallelSettings settings;

	ProgressChangeListener(ParallelSettings settingsArg) {
		settings = settingsArg;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Stored and displayed values are offset by one, so progress 0 saves and shows 1. The
		// broadcast under "bewidght" carries the raw progress instead: progress 4 stores 5,
		// displays "5" and sends 4.
		settings.prefs.edit().putInt("zigagor", progress + 1).apply();
		Intent intent = new Intent("lisset");
		intent.putExtra("bewidght", progress);
		LocalBroadcastManager.getInstance(settings).sendBroadcast(intent);
		settings.valueText.setText("" + (progress + 1));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
