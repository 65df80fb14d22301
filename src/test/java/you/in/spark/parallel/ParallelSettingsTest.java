/*
 * Starts the settings activity as the launcher would and checks the first-run notice, the mode
 * buttons, the width bar and the service checkbox against the default preferences. features()
 * switches the freeform and picture-in-picture system features, which decide whether a second
 * notice follows the first.
 */
package you.in.spark.parallel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static you.in.spark.parallel.Fixture.connect;
import static you.in.spark.parallel.Fixture.context;
import static you.in.spark.parallel.Fixture.prefs;
import static you.in.spark.parallel.Fixture.run;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceInfoShadow.class)
public class ParallelSettingsTest {
	/** Starts the launcher activity as the home screen does. */
	private static Activity launch() {
		// The intent comes from the package manager, the same source the home screen uses to open
		// this app.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return Robolectric.buildActivity(ParallelSettings.class, intent).setup().get();
	}

	private static boolean settingsShown(Activity activity) {
		return activity.findViewById(R.id.settingsScrollView).isShown();
	}

	private static void features(boolean present) {
		// Both features are switched together, so the second notice names both.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT, present);
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, present);
	}

	private static boolean firstRunDone() {
		return prefs().getBoolean("tr87", false);
	}

	@Test
	public void firstRunNoticeGatesTheSettingsOnce() {
		features(false);
		Activity activity = launch();
		assertFalse(settingsShown(activity));
		// Without extra features, continue only shows a not_checked toast until the box is ticked.
		// After that the notice is removed, "tr87" is stored, and a later launch opens straight to
		// the settings.
		activity.findViewById(R.id.noticeContinue).performClick();
		assertEquals(activity.getString(R.string.not_checked), ShadowToast.getTextOfLatestToast());
		assertFalse(settingsShown(activity));
		((CheckBox) activity.findViewById(R.id.noticeCheckBox)).setChecked(true);
		activity.findViewById(R.id.noticeContinue).performClick();
		assertTrue(settingsShown(activity));
		assertNull(activity.findViewById(R.id.firstRunNotice));
		assertTrue(firstRunDone());
		Activity again = launch();
		assertTrue(settingsShown(again));
		assertNull(again.findViewById(R.id.firstRunNotice));
	}

	@Test
	public void extraFeaturesNoticeNamesThemAndContinuesOnceTicked() {
		// With both features present, a ticked first notice leads to a second one naming them.
		features(true);
		Activity activity = launch();
		((CheckBox) activity.findViewById(R.id.noticeCheckBox)).setChecked(true);
		activity.findViewById(R.id.noticeContinue).performClick();
		String notice = ((TextView) activity.findViewById(R.id.additionalFeaturePresent)).getText().toString();
		assertTrue(notice, notice.contains(" freeform mode, picture-in-picture mode "));
		// The second notice needs its own box ticked. Until then the settings stay hidden and
		// "tr87" stays unset, so the flag is stored only after both notices.
		activity.findViewById(R.id.smashBugsAndContinue).performClick();
		assertEquals(activity.getString(R.string.not_checked), ShadowToast.getTextOfLatestToast());
		assertFalse(settingsShown(activity));
		assertFalse(firstRunDone());
		((CheckBox) activity.findViewById(R.id.featureReadCheckBox)).setChecked(true);
		activity.findViewById(R.id.smashBugsAndContinue).performClick();
		assertTrue(settingsShown(activity));
		assertNull(activity.findViewById(R.id.additionalFeaturePresent));
		assertTrue(firstRunDone());
	}

	private static int background(Activity activity, int id) {
		// markMode and changeColors set plain colours, so each background is a ColorDrawable.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void modeChoiceIsSavedMarkedAndDescribed() {
		Activity activity = launch();
		int chosen = activity.getColor(R.color.colorAccent);
		int idle = activity.getColor(R.color.mode_idle);
		// With no mode stored, the second view starts marked.
		assertEquals(chosen, background(activity, R.id.secondMode));
		String[] descriptions = activity.getResources().getStringArray(R.array.mode_descriptions);
		TextView description = activity.findViewById(R.id.modeDescription);
		// Each click stores its mode index, marks its own view, unmarks the previous one and shows
		// the matching description: the first view is 0 and the third is 2.
		activity.findViewById(R.id.firstMode).performClick();
		assertEquals(0, prefs().getInt("eiur", -1));
		assertEquals(chosen, background(activity, R.id.firstMode));
		assertEquals(idle, background(activity, R.id.secondMode));
		assertEquals(descriptions[0], description.getText().toString());
		activity.findViewById(R.id.thirdMode).performClick();
		assertEquals(2, prefs().getInt("eiur", -1));
		assertEquals(idle, background(activity, R.id.firstMode));
		assertEquals(chosen, background(activity, R.id.thirdMode));
		assertEquals(descriptions[2], description.getText().toString());
	}

	@Test
	public void widthSeekBarShowsAndSavesTheWidth() {
		Activity activity = launch();
		// With no width stored, the label shows the default 10.
		assertEquals("10", ((TextView) activity.findViewById(R.id.valueText)).getText().toString());
		((SeekBar) activity.findViewById(R.id.widthSeekBar)).setProgress(4);
		assertEquals("5", ((TextView) activity.findViewById(R.id.valueText)).getText().toString());
		assertEquals(5, prefs().getInt("zigagor", -1));
	}

	@Test
	public void serviceStateChecksTheBox() {
		Activity activity = launch();
		CheckBox box = activity.findViewById(R.id.serviceCheckBox);
		// Connecting the service ticks the box; destroying it and running the looper clears the
		// box again.
		ParallelService service = connect();
		assertTrue(box.isChecked());
		service.onDestroy();
		run();
		assertFalse(box.isChecked());
	}
}
