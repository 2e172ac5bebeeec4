/*
 * Drives the reminder-sound settings screen and the password-change screens through Robolectric,
 * using the shared helpers of AppTestBase to start screens, tap labelled views, type into fields,
 * wait for asynchronous work and log in. setUp fakes media playback and records every MediaPlayer
 * the app creates, so the sound test can inspect the newest one. The sound test checks where each
 * choice is stored: the picked ringtone in the default preferences, and the vibration and ring
 * flags in the "ring" preferences file. The password test goes through two refusals and one
 * success, then checks that the server and the app accept only the new password.
 */
package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.ui.MySoundSetting;
import com.torrotor.hr.ui.PassWordSettingAct;
import com.torrotor.hr.ui.UserChangePassActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The reminder sound settings and the password change, both reached from the "my" tab. */
public class SettingsTest extends AppTestBase {
	/**
	 * Filled by the create listener in setUp in creation order, so the last element is the newest
	 * player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// Every data source is given 5000 ms of media with zero preparation delay, so any URI the
		// screen plays can be prepared and started at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * The id must belong to a TextView or subclass, or the cast fails.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void soundSettingsChooseTheRingtoneTurnVibrationOffAndOnAndTestTheSound() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The test sound is later expected to play this system alarm URI, not the ringtone picked
		// below.
		String deviceAlarm = "content://media/internal/audio/media/1";
		Settings.System.putString(ctx.getContentResolver(), Settings.System.ALARM_ALERT, deviceAlarm);
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(ctx);
		installMediaStore();
		MySoundSetting s = start(MySoundSetting.class);

		tap(s, "提醒铃声");
		// The picker is asked for alarm sounds, which the next two assertions check.
		Intent pick = nextStarted(s);
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
		assertEquals(RingtoneManager.TYPE_ALARM, pick.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
		Uri chosen = Uri.parse("content://media/internal/audio/media/7");
		// Delivered as the result of the pick intent, so the screen's result handler sees the
		// chosen URI.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
		assertEquals("晨曦", text(s, R.id.tv_mysoundsetting_sound));
		assertEquals(chosen.toString(), defaults.getString("pref_alarm_ringtone", null));

		CheckBox box = (CheckBox) s.findViewById(R.id.cb_mysoundsetting_zhendong);
		SharedPreferences ring = ctx.getSharedPreferences("ring", Context.MODE_PRIVATE);
		ShadowVibrator vibrator = shadowOf((Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(box.isChecked());
		tap(s, "震动");
		assertFalse(box.isChecked());
		// Each getInt default is the opposite of the expected value, so a missing key fails
		// instead of passing by accident.
		assertEquals(0, ring.getInt("zhendong", 1));
		tap(s, "震动");
		assertTrue(box.isChecked());
		assertEquals(1, ring.getInt("zhendong", 0));
		// Turning vibration back on also makes the device vibrate.
		assertTrue(vibrator.isVibrating());

		tap(s, "铃声测试");
		assertEquals("停止提醒", text(s, R.id.lingshengceshi));
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(ctx, Uri.parse(deviceAlarm)), shadowOf(player).getDataSource());
		// Repeat index 0 means the vibration pattern loops from its start until it is cancelled.
		assertEquals(0, vibrator.getRepeat());
		tap(s, "停止提醒");
		assertEquals("开始提醒", text(s, R.id.lingshengceshi));
		assertFalse(player.isPlaying());
		assertTrue(vibrator.isCancelled());

		tap(s, "提醒铃声");
		// A result with no picked URI is taken as choosing silence: the preference is removed and
		// the ring flag is set to 0.
		shadowOf(s).receiveResult(nextStarted(s), Activity.RESULT_OK, new Intent());
		assertEquals("静音", text(s, R.id.tv_mysoundsetting_sound));
		assertNull(defaults.getString("pref_alarm_ringtone", null));
		assertEquals(0, ring.getInt("ring", 1));
		tap(s, "铃声测试");
		// While silent, the test sound only vibrates, so the earlier player stays stopped.
		assertFalse(player.isPlaying());
		assertTrue(vibrator.isVibrating());
		tap(s, "停止提醒");

		// A fresh screen instance shows silence, so the choice was read back from storage.
		assertEquals("静音", text(start(MySoundSetting.class), R.id.tv_mysoundsetting_sound));
		tap(s, "返回");
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void changePasswordRefusesDifferingNewPasswordsAndAWrongOldOne_andTheNextLogInUsesTheNewOne() {
		// Registers and logs in a new account and returns its phone number.
		String phone = loginNewUser();
		// the other change-password screen (it shows nothing) is created as the framework demands
		List<Activity> created = new ArrayList<Activity>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		assertTrue(created.contains(start(UserChangePassActivity.class)));
		PassWordSettingAct p = start(PassWordSettingAct.class);
		type(p, R.id.et_password_old, PASSWORD);
		type(p, R.id.et_password_new1, "654321");
		type(p, R.id.et_password_new2, "654320");
		tap(p, "确定");
		// The mismatch is caught on the screen itself, so the toast is there without waiting.
		assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());

		// Only the old password and the second new one are retyped; the first new field still
		// holds 654321, so the pair now matches.
		type(p, R.id.et_password_old, "000000");
		type(p, R.id.et_password_new2, "654321");
		tap(p, "确定");
		// The old password is checked by the server, so the test waits for the reply's toast.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());

		type(p, R.id.et_password_old, PASSWORD);
		tap(p, "确定");
		waitFor(p::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", HKApplication.getInstance().getLoginInfo().getUser_pass());
		// Logging in directly with the old password now fails with server error code 200003.
		assertEquals("200003", serverPost("service/users/login", "tel_no=" + phone + "&password=" + PASSWORD)
				.getAsJsonObject("data").getAsJsonObject("ERROR").get("error_code").getAsString());
		login(phone, "654321");
		assertEquals(phone, HKApplication.getInstance().getLoginInfo().getLogin_name());
	}
}
