/*
 * Launches the package named by the "sui34" extra through its launch intent, with the adjacent,
 * new-task and multiple-task flags, so that it opens in the other window as its own task. The
 * broadcast goes out only after a start; either way the activity finishes within the same
 * onCreate.
 */
package you.in.spark.parallel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Opens the package given under "sui34" beside the current app as a new task, tells the service
 * with the local "do45elikma" broadcast, and finishes without a screen of its own.
 */
public class ParallelSupporter extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getPackageManager().getLaunchIntentForPackage(getIntent().getStringExtra("sui34"));
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("do45elikma"));
		}
		finish();
	}
}
