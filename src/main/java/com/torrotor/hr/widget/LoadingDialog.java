/*
 * A dialog styled with R.style.Dialog that shows the loadingdialog layout centered, with no
 * dimming behind it and full opacity; setLoadText replaces its message text.
 */
package com.torrotor.hr.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrotor.hr.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private WindowManager.LayoutParams lp;
	private TextView loadtext;
	private LayoutInflater inflater;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);
		this.setContentView(layout);
		// The window attributes are read, edited and written back with setAttributes so that the
		// gravity, dimAmount and alpha changes take effect.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;
		lp.alpha = 1;
		this.getWindow().setAttributes(lp);
	}
	
	public void setLoadText(String content){
		loadtext.setText(content);
		
	}
	

}
