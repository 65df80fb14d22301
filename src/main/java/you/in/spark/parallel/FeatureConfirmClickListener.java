/*
 * Confirms the second step of the feature notice. It acts only once the panel's own checkbox is
 * ticked, then finishes the same way as the no-feature path; otherwise it shows a toast.
 */
package you.in.spark.parallel;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

final class FeatureConfirmClickListener implements View.OnClickListener {
	final FeatureCheckClickListener parentListener;

	final LinearLayout featureView;

	FeatureConfirmClickListener(FeatureCheckClickListener parentArg, LinearLayout layout) {
		parentListener = parentArg;
		featureView = layout;

	}

	@Override
	public final void onClick(View view) {
		CheckBox checkBox = featureView.findViewById(R.id.featureReadCheckBox);
		if (checkBox.isChecked()) {
			// It removes the panel, stores "tr87" as true and shows the settings, matching what
			// FeatureCheckClickListener does when no extra features exist.
			parentListener.container.removeView(featureView);
			parentListener.settings.prefs.edit().putBoolean("tr87", true).apply();
			parentListener.settings.findViewById(R.id.settingsScrollView).setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(parentListener.settings, parentListener.settings.getString(R.string.not_checked), Toast.LENGTH_LONG).show();
		}
	}
}
