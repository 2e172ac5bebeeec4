// Stand-in for iFlytek's SpeechRecognizer: keeps the parameters; there is no microphone or speech
// service here, so startListening hears nothing and reports error 10118 (no speech) on the main looper.
package com.iflytek.cloud;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
	private final HashMap<String, String> params = new HashMap<String, String>();

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ErrorCode.SUCCESS));
		}
		return new SpeechRecognizer();
	}

	/** PARAMS with a null value clears all parameters. */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onBeginOfSpeech();
			listener.onEndOfSpeech();
			listener.onError(new SpeechError(10118, "您好像没有说话哦"));
		});
		return ErrorCode.SUCCESS;
	}
}
