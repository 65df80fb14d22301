/*
 * Builds the settings screen from the default preferences and gives each control a listener class
 * that holds this activity. The first-run flag "tr87" decides whether the notice is dropped at
 * once or stays with a continue button. The stored mode picks which of the three views is marked
 * and which description shows, and the stored width sets the seek bar. The listeners call back
 * into markMode, changeColors and setDescription, which all turn a mode number into a view through
 * modeView. A local receiver for "8wosa" is registered here and removed in onDestroy.
 */
package you.in.spark.parallel;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The launcher screen. A first-run notice gates the settings of the handle: its size mode
 * ("eiur"), its width ("zigagor") and the hotspot adjuster. A checkbox shows whether the service
 * is on.
 */
public class ParallelSettings extends Activity {
	SharedPreferences prefs;

	CheckBox checkBox;

	int mode;

	TextView firstMode;

	TextView secondMode;

	TextView thirdMode;

	TextView valueText;

	private CheckedStateReceiver checkedStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parallel_settings);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		checkBox = findViewById(R.id.serviceCheckBox);
		firstMode = findViewById(R.id.firstMode);
		secondMode = findViewById(R.id.secondMode);
		thirdMode = findViewById(R.id.thirdMode);
		valueText = findViewById(R.id.valueText);
		RelativeLayout container = findViewById(R.id.settingsRoot);
		LinearLayout notice = findViewById(R.id.firstRunNotice);
		// Once the flag is set, the notice is taken out of the layout, so later lookups of
		// firstRunNotice return null.
		if (prefs.getBoolean("tr87", false)) {
			container.removeView(notice);
			findViewById(R.id.settingsScrollView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.noticeContinue).setOnClickListener(new FeatureCheckClickListener(this, (CheckBox) findViewById(R.id.noticeCheckBox), container, notice, (RelativeLayout.LayoutParams) notice.getLayoutParams()));
		}
		// With no mode stored, mode 1 applies, which marks the second view.
		mode = prefs.getInt("eiur", 1);
		markMode(modeView(mode));
		setDescription(mode);
		firstMode.setOnClickListener(new FirstModeClickListener(this));
		secondMode.setOnClickListener(new SecondModeClickListener(this));
		thirdMode.setOnClickListener(new ThirdModeClickListener(this));
		int width = prefs.getInt("zigagor", 10);
		valueText.setText("" + width);
		SeekBar seekBar = findViewById(R.id.widthSeekBar);
		// The bar counts from 0 while widths count from 1, so the default width 10 sits at
		// progress 9.
		seekBar.setProgress(width - 1);
		seekBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));
		findViewById(R.id.adjustButton).setOnClickListener(new BroadcastSenderClickListener(this));
		checkedStateReceiver = new CheckedStateReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(checkedStateReceiver, new IntentFilter("8wosa"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(checkedStateReceiver);
		super.onDestroy();
	}

	/**
	 * 0 and 1 pick the first and second views; any other number, not only 2, picks the third.
	 */
	private TextView modeView(int modeArg) {
		if (modeArg == 0) {
			return firstMode;
		}
		return modeArg == 1 ? secondMode : thirdMode;
	}

	/**
	 * Marks the view of the chosen mode.
	 */
	final void markMode(View view) {
		view.setBackgroundColor(getColor(R.color.colorAccent));
		((TextView) view).setTextColor(getColor(android.R.color.white));
	}

	/**
	 * Unmarks the view of the previous mode.
	 */
	final void changeColors(int previousMode) {
		TextView view = modeView(previousMode);
		view.setBackgroundColor(getColor(R.color.mode_idle));
		view.setTextColor(getColor(android.R.color.black));
	}

	/**
	 * The mode indexes mode_descriptions directly, so it must stay within that array's length.
	 */
	final void setDescription(int modeArg) {
		((TextView) findViewById(R.id.modeDescription)).setText(getResources().getStringArray(R.array.mode_descriptions)[modeArg]);
	}
}
