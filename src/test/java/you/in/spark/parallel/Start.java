/*
 * Resolves the app's launcher activity through the package manager and drives it to the resumed
 * state. It then connects the accessibility service through Fixture and prints the activity's
 * visible view tree. Last, it prints size and placement for every window the service added. The
 * print helper walks views depth first, adding two spaces of indent per level.
 */
package you.in.spark.parallel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in Robolectric as a user would: opens the launcher activity and switches the
 * accessibility service on, then prints what is on screen. Run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceInfoShadow.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the package declares no launcher activity, and the next line then throws, so
		// the test fails before anything prints.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() carries the activity through create, start and resume, so its layout is inflated
		// and attached before the tree is printed.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ParallelService service = Fixture.connect();
		System.out.println("Screen: " + activity.getTitle());
		print(activity.findViewById(android.R.id.content), "  ");
		// Robolectric's WindowManager shadow records every view added through it, which lets the
		// loop list the overlays without real windows.
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		for (View window : windows.getViews()) {
			// Views added from other contexts share this list, so only windows whose context is
			// the service itself are reported.
			if (window.getContext() != service) {
				continue;
			}
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			System.out.println("Window " + window.getClass().getSimpleName() + ": " + params.width + "x" + params.height + " px, gravity " + params.gravity + ", y " + params.y);
		}
	}

	private static void print(View view, String indent) {
		// isShown is false when this view or any ancestor is not VISIBLE, so a hidden group drops
		// its whole subtree.
		if (!view.isShown()) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Only ids in the app's own package space are named. For example, 0x7f0a0012 >>> 24 gives
		// 0x7f, while framework ids (0x01...) and NO_ID (-1) print no name.
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
