/*
 * Sends an in-process local broadcast with action "lisset" and the boolean extra "zxuqgh" set to
 * true each time the view is clicked, using the settings activity as the context for
 * LocalBroadcastManager.
 */
package you.in.spark.parallel;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class BroadcastSenderClickListener implements View.OnClickListener {
	final ParallelSettings settings;

	BroadcastSenderClickListener(ParallelSettings settingsArg) {
		settings = settingsArg;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent("lisset");
		intent.putExtra("zxuqgh", true);
		LocalBroadcastManager.getInstance(settings).sendBroadcast(intent);
	}
}
