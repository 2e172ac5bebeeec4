/*
 * Lets the user pick an alarm ringtone through the system picker and turn vibration on or off,
 * saving both across two preference stores. onCreate binds the views, builds ringList from the
 * alarm ringtone cursor and opens the "ring" preferences, which onStart then reads to show the
 * saved vibration flag next to the saved ringtone title. A tap on the sound row runs
 * doPickAlarmRingtone, and onActivityResult handles its result under request code 3, storing the
 * URI, the title and a ringList index. The vibration handler writes the flag and plays or cancels
 * a sample pattern, and both exit paths cancel any vibration still running.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.utils.RemindUtil;

import java.util.ArrayList;

/**
 * Settings screen for the alarm ringtone and the vibration flag. The ringtone URI and title go to
 * default shared preferences, while the ringtone's index in ringList ("ring") and the vibration flag
 * go to the "ring" preferences file.
 */
public class MySoundSetting extends BaseActivity {
	Vibrator vibrator;
	Cursor cursor;
	private RingtoneManager rm;
	private TextView tv;
	private ArrayList<String> ringList;
	private CheckBox box;
	private SharedPreferences preferences;
	SharedPreferences.Editor spe;
	/**
	 * When true, the next test tap starts the reminder; go_zhendongtest flips it after each tap.
	 */
	boolean flg =true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysoundsetting);
		tv = (TextView) findViewById(R.id.tv_mysoundsetting_sound);
		box = (CheckBox) findViewById(R.id.cb_mysoundsetting_zhendong);
		// Direct taps on the box do nothing, so its state changes only in go_zhendongsetting,
		// together with the stored flag, and in onStart from that flag.
		box.setFocusable(false);
		box.setClickable(false);
		
		rm = new RingtoneManager(MySoundSetting.this);
		rm.setType(RingtoneManager.TYPE_ALARM);
		cursor = rm.getCursor();

		getRing();
		preferences = getSharedPreferences("ring", MODE_PRIVATE);
		spe = preferences.edit();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		String sound = settings.getString(ALARM_RINGTONE_TITLE_NAME, "");
		tv.setText(sound);

		// A missing "zhendong" key reads as 1, so vibration shows as on until the user turns it
		// off.
		if (preferences.getInt("zhendong", 1) == 1) {
			box.setChecked(true);
		}
		if (preferences.getInt("zhendong", 1) == 0) {
			box.setChecked(false);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds ringList so that an index stored under "ring" maps into it: 0 is silent, 1 follows
	 * the system default, and cursor row n sits at n + 2.
	 */
	public void getRing() {
		ringList = new ArrayList<String>();
		ringList.add("静音");
		ringList.add("跟随系统");
		rm = new RingtoneManager(MySoundSetting.this);
		rm.setType(RingtoneManager.TYPE_ALARM);
		cursor = rm.getCursor();
		if (cursor.moveToFirst()) {
			do {
				String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
				ringList.add(title);
			}while (cursor.moveToNext());
		}
	}
	public void go_soundsetting(View view) {
	
		doPickAlarmRingtone();
	}

	

	public void go_zhendongsetting(View view) {
		if (box.isChecked()) {
			box.setChecked(false);

			spe.putInt("zhendong", 0).commit();
			if (vibrator != null) {
				vibrator.cancel();
			}
		} else {
			box.setChecked(true);
			spe.putInt("zhendong", 1).commit();
			long[] pattern = { 0, 1000,2000,5000,3000,1000 }; // 停止 开启  停止 开启
			// With repeat -1 the pattern plays once: no delay, vibrate 1 s, pause 2 s, vibrate 5
			// s, pause 3 s, vibrate 1 s.
			vibrator.vibrate(pattern, -1);
		}
	}
	public void go_zhendongtest(View view) {
		
		final TextView testText=(TextView)findViewById(R.id.lingshengceshi);
		if(flg){
			RemindUtil.startRemind(this);
			testText.setText("停止提醒");
			flg=false;
		}else{
			RemindUtil.stopRemind();
			testText.setText("开始提醒");
			flg=true;
		}
		
	}

	public static final String ALARM_RINGTONE = "pref_alarm_ringtone";
	public static final String ALARM_RINGTONE_TITLE_NAME = "pref_alarm_ringtone_title_name";
	private String alarmStr;
	private static final int ALARM_RINGTONE_PICKED = 3;

	private void doPickAlarmRingtone() {
		alarmStr = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(ALARM_RINGTONE, null);
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);

		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
				RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		// Preselects the saved ringtone in the picker, or the default alarm URI when nothing has
		// been saved yet.
		if (alarmStr != null) {
			final Uri alarmUri = Uri.parse(alarmStr);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					alarmUri);
		} else {
			Uri uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		}

		startActivityForResult(intent, ALARM_RINGTONE_PICKED);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		if (resultCode == RESULT_OK && requestCode == ALARM_RINGTONE_PICKED) {
			final Uri uri = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// The picker returns a null URI when silent is chosen, which maps to ringList index 0
			// and a null stored URI.
			if (uri == null) {
				editor.putString(ALARM_RINGTONE_TITLE_NAME, "静音");
				editor.putString(ALARM_RINGTONE, null);
				editor.commit();
				spe.putInt("ring", 0).commit();
				tv.setText("静音");
			} else {
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
				String strRingtone = ringtone.getTitle(this);
				editor.putString(ALARM_RINGTONE_TITLE_NAME, strRingtone);
				editor.putString(ALARM_RINGTONE, uri.toString());
				editor.commit();
				// The index follows ringList: the default alarm URI stores 1 and any other URI
				// stores its cursor position plus 2, e.g. position 3 stores 5; getRingtonePosition
				// gives -1 for a URI not in the cursor, which also stores 1.
				spe.putInt("ring", uri.equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
						? 1 : rm.getRingtonePosition(uri) + 2).commit();
				tv.setText(strRingtone);
			}
		}
	}

	@Override
	public void go_back(View view) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		// Stops any sample pattern started by go_zhendongsetting before leaving the screen.
		if (vibrator != null) {
			vibrator.cancel();
		}
		super.go_back(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (vibrator != null) {
				vibrator.cancel();
			}
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// False is returned for every key, including back after finish has been called.
		return false;
	}

}
