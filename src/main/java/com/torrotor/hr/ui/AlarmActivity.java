/*
 * Shows a reminder screen for the Tip passed in the launching Intent under "tip", then rings
 * and/or vibrates according to the tip's remind_type bits. It cancels the tip's repeating alarm
 * once no further reminder interval fits before the event. The player and vibrator start in
 * onCreate and stop in onDestroy. The OK button closes the screen and, when the shared "exit"
 * preference flag is set, first relaunches AppStart.
 */
package com.torrotor.hr.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

public class AlarmActivity extends BaseActivity {

	@ViewInject(R.id.tip_time_textView)
	private TextView tip_time_textView;
	@ViewInject(R.id.tip_title_textView)
	private TextView tip_title_textView;
	@ViewInject(R.id.tip_alarm_ok_btn)
	private Button tip_alarm_ok_btn;
	
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;
	
	private Tip mTip;
	private Intent intent;
	
	@OnClick(R.id.tip_alarm_ok_btn)
	public void onClick(View view){
		// The "exit_staus" flag is kept in the "exit" preferences file, and AppStart writes it
		// back to false when a logged-in user starts the app. Only a true value here reopens the
		// start screen before this one closes.
		SharedPreferences mSharedPreferences =  getSharedPreferences("exit",
				MODE_PRIVATE);
		boolean exitStatus = mSharedPreferences.getBoolean("exit_staus",
				false);
		if(exitStatus){
		ComponentName mComponentName= new ComponentName("com.torrotor.hr",
		"com.torrotor.hr.ui.AppStart");
		Intent intent = new Intent();
		intent.setComponent(mComponentName);
		startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_alarm);
		ViewUtils.inject(this);
		
		intent = getIntent();
		mTip = (Tip)intent.getSerializableExtra("tip");
		
		int remind_times = mTip.getRemind_times();
		
		
		int ahead_time = 0;
		
		
		// A non-numeric or missing ahead_time falls back to 10 minutes.
		try {
			 ahead_time = Integer.parseInt(mTip.getAhead_time());
		} catch (Exception e) {
			e.printStackTrace();
			ahead_time = 10;
		}
		
		long time = ahead_time*60*1000;
		
		// Spreads the lead time over the number of reminders: ahead_time "10" gives 600000 ms, and
		// remind_times 3 gives 200000 ms between reminders. The product is computed in int and
		// widened to long only afterwards.
		long intervalMillis = time/remind_times;
		
		// When the event comes before the next reminder would, the repeating alarm is cancelled.
		// The PendingIntent must match the one the alarm was set with, so it reuses this
		// activity's launch intent and the tip id as request code.
		if(Tip.getEventTime(mTip) < System.currentTimeMillis()+intervalMillis){
			
			Log.d("shantest", "取消提醒"+Tip.getTipTime(mTip)+","+System.currentTimeMillis());
			PendingIntent p_intent = PendingIntent.getActivity(AlarmActivity.this, mTip.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(p_intent);
				
		}
		
		tip_time_textView.setText(StringUtils.convertTimeReal(String.valueOf(mTip.getRemind_quarter())));

		tip_title_textView.setText(mTip.getTitle());
		
		mediaPlayer = new MediaPlayer();
		
		int type = mTip.getRemind_type();
		
		// remind_type is a bit set: bit 0 rings and bit 1 vibrates, so 3 does both and 0 does
		// neither.
		int ring = type & 1;
		int vibrate = type & 2;
		
		if(ring==1){
			try {
				Uri default_uri = RingtoneManager.getActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_ALARM);
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				// A ringtone chosen in the default preferences wins; otherwise the system alarm
				// ringtone URI is used.
				String set_uri = sharedPreferences.getString("pref_alarm_ringtone",
						default_uri.toString());
				// reset returns the new player to the idle state so setDataSource is allowed;
				// prepare runs synchronously before start.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(set_uri);
				mediaPlayer.prepare();
				mediaPlayer.start();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(vibrate == 2){

			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			long pattern[] = {3000,1000,2000,5000,3000,1000};
			// Pattern entries alternate off and on durations in milliseconds, starting with a 3 s
			// wait; -1 plays the pattern once without repeating.
			vibrator.vibrate(pattern, -1);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and releases the player's native resources so the sound ends with the
		// screen.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		if(vibrator!=null)
			vibrator.cancel();
	}
	
	
	
}
