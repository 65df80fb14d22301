/*
 * On each broadcast it receives, asks the package manager for every MAIN/LAUNCHER activity and
 * records each one's label, package and application icon id. It then writes the whole list as one
 * JSON string, replacing the previous one.
 */
package you.in.spark.parallel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the launchable apps, which the launch tool shows, in the "ywivtypxetron" preferences
 * file.
 */
public class RefreshLauncher extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<RecentApp> apps = new ArrayList<>();
		// Entries follow activities, not packages, so a package with two launcher activities
		// appears twice.
		for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
			RecentApp app = new RecentApp();
			app.label = info.loadLabel(packageManager).toString();
			app.packageName = info.activityInfo.packageName;
			app.icon = info.activityInfo.applicationInfo.icon;
			apps.add(app);
		}
		context.getSharedPreferences("ywivtypxetron", Context.MODE_PRIVATE).edit().putString("ywivtypxetron", new Gson().toJson(apps)).apply();
	}
}
