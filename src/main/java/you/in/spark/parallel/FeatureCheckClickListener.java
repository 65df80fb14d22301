/*
 * Handles the first step of the feature notice. If its checkbox is ticked, it finds which extra
 * multi-window features the device reports. With none, it stores "tr87" as true and reveals the
 * settings. Otherwise it replaces the notice with a description panel whose button goes to
 * FeatureConfirmClickListener for a second confirmation. An unticked checkbox only shows a toast.
 */
package you.in.spark.parallel;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

final class FeatureCheckClickListener implements View.OnClickListener {
	final ParallelSettings settings;

	final CheckBox checkBox;

	final RelativeLayout container;

	final LinearLayout featureView;

	final RelativeLayout.LayoutParams viewParams;

	FeatureCheckClickListener(ParallelSettings settingsArg, CheckBox box, RelativeLayout layout, LinearLayout featureLayout, RelativeLayout.LayoutParams params) {
		settings = settingsArg;
		checkBox = box;
		container = layout;
		featureView = featureLayout;
		viewParams = params;
	}

	@Override
	public final void onClick(View view) {
		if (checkBox.isChecked()) {
			// Collect the extra multi-window features the device supports
			String features = "";
			if (settings.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT)) {
				features = features + "freeform mode";
			}
			// The message holds only the separator and the picture-in-picture text. With both
			// features, features becomes "freeform mode, picture-in-picture mode"; with
			// picture-in-picture alone, it becomes "picture-in-picture mode".
			String message = "";
			if (settings.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
				if (!features.equalsIgnoreCase("")) {
					message = message + ", ";
				}
				message = message + "picture-in-picture mode";
				features = features + message;
			}
			// The original notice is removed in both outcomes, before the branch, so it never
			// stays alongside the settings or the new panel.
			container.removeView(featureView);
			if (features.equalsIgnoreCase("")) {
				settings.prefs.edit().putBoolean("tr87", true).apply();
				settings.findViewById(R.id.settingsScrollView).setVisibility(View.VISIBLE);
			} else {
				LinearLayout descriptionView = (LinearLayout) settings.getLayoutInflater().inflate(R.layout.additional_features, container, false);
				// Reusing the same layout params puts the description panel where the removed
				// notice was.
				container.addView(descriptionView, viewParams);
				TextView textView = descriptionView.findViewById(R.id.additionalFeaturePresent);
				textView.setText(settings.getString(R.string.looks_like) + " " + features + " " + settings.getString(R.string.in_addition_to));
				// This listener is passed so the confirm step can reach the shared container and
				// settings activity.
				descriptionView.findViewById(R.id.smashBugsAndContinue).setOnClickListener(new FeatureConfirmClickListener(this, descriptionView));
			}
		} else {
			Toast.makeText(settings, settings.getString(R.string.not_checked), Toast.LENGTH_LONG).show();
		}
	}
}
