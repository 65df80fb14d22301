/*
 * Keeps the settings checkbox in step with broadcasts: it sets the checked state from the boolean
 * extra "8wosa" and treats an absent extra as unchecked.
 */
package you.in.spark.parallel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CheckedStateReceiver extends BroadcastReceiver {
	final ParallelSettings settings;

	CheckedStateReceiver(ParallelSettings settingsArg) {
		settings = settingsArg;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		settings.checkBox.setChecked(intent.getBooleanExtra("8wosa", false));
	}

}
