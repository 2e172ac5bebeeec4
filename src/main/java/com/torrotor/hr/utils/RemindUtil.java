/*
 * Alerts the user by ringing, vibrating, both or neither, chosen from two integers stored in the
 * "ring" shared preferences. startRemind asks getRingString for a mode code and then starts the
 * player, the vibrator or both. stopRemind cancels both. The static MediaPlayer and the last
 * Vibrator are kept across calls, so stopRemind can stop what an earlier startRemind started.
 */
package com.torrotor.hr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

/**
 * 引起震动或者响铃的系统提示
 */
public class RemindUtil {

	private static MediaPlayer mediaPlayer = new MediaPlayer();
	private static Vibrator vibrator;
	private static SharedPreferences preferences;

	public static void startRemind(Context context) {
		preferences = context
				.getSharedPreferences("ring", Context.MODE_PRIVATE);
		// The "ring" value also picks the sound. 1 plays the default alarm sound, 2 and above pick
		// from the alarm list, and 0 or below plays nothing.
		int ringNum = preferences.getInt("ring", 1);
		System.out.println(getRingString(context) + "<<<<<<<<<<<<<<<<");
		// Mode 4 comes back when "ring" is negative or "zhendong" is neither 0 nor 1. It still
		// rings only if ringNum is at least 1.
		switch (getRingString(context)) {
		case 0:
			startPlayRing(context, ringNum);
			startZhendong(context);
			break;
		case 1:
			startZhendong(context);
			break;
		case 2:
			startPlayRing(context, ringNum);
			break;
		case 3:
			break;
		case 4:
			startPlayRing(context, ringNum);
			startZhendong(context);
			break;
		}
	}

	public static void stopRemind() {
		stopZhendong();
		stopPlayRing();
	}

	/**
	 * 播放系统铃声
	 * 
	 * @param RingNum
	 *            :铃声的序号
	 */
	private static void startPlayRing(Context context, int RingNum) {

		//播放自定义音频
		if (RingNum > 1) {
			try {
				RingtoneManager ringtoneManager = new RingtoneManager(context);
				ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
				// reset puts the shared player back in its idle state, which setDataSource needs
				// after any earlier playback.
				mediaPlayer.reset();
				// The list index is offset by two, so RingNum 3 reads alarm index 1.
				mediaPlayer.setDataSource(context, ringtoneManager
						.getRingtoneUri(RingNum - 2));
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				// Any failure is printed and dropped, so a bad index or a missing sound leaves the
				// remind running with vibration only, if vibration is on.
				e.printStackTrace();
			}
		}
		//播放默认音频
		if (RingNum == 1) {
			try {
				Uri ringUri = RingtoneManager
						.getActualDefaultRingtoneUri(context,
								RingtoneManager.TYPE_ALARM);
				mediaPlayer.reset();
				mediaPlayer.setDataSource(context, ringUri);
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
	}

	/**
	 * 停止系统播放的铃声
	 */
	private static void stopPlayRing() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	/**
	 * 引起震动
	 */
	private static void startZhendong(Context context) {
		vibrator = (Vibrator) context.getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 10, 100, 20, 200 };
		// The pattern alternates off and on times in milliseconds. Repeat index 0 loops it until
		// stopZhendong calls cancel.
		vibrator.vibrate(pattern, 0);
	}

	/**
	 * 停止震动
	 */
	private static void stopZhendong() {
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * 根据sp里面的数据，来声明使用哪个提醒方式
	 */
	private static int getRingString(Context context) {
		preferences = context
				.getSharedPreferences("ring", Context.MODE_PRIVATE);
		if (preferences.getInt("ring", 1) > 0&& preferences.getInt("zhendong", 1) == 1 ) {
			return 0;
		} else if (preferences.getInt("ring", 1) == 0
				&& preferences.getInt("zhendong", 1) == 1) {
			return 1;
		} else if (preferences.getInt("ring", 1) > 0
				&& preferences.getInt("zhendong", 1) == 0) {
			return 2;
		} else if (preferences.getInt("ring", 1) == 0
				&& preferences.getInt("zhendong", 1) == 0) {
			return 3;
		} else
			return 4;
	}
}
