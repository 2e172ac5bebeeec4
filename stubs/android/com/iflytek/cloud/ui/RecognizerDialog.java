// Stand-in for iFlytek's RecognizerDialog: shows a small listening dialog; there is no microphone or
// speech service here, so it hears nothing, reports error 10118 (no speech) and closes.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		super(context);
		TextView text = new TextView(context);
		text.setText("请说话…");
		setContentView(text);
		if (initListener != null) {
			new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(ErrorCode.SUCCESS));
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onError(new SpeechError(10118, "您好像没有说话哦"));
			}
			dismiss();
		});
	}
}
