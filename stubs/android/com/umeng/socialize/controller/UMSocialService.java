// Stand-in for Umeng social's share service: holds the share text; openShare shows it in a plain
// "分享" dialog with a cancel button and sends nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

public class UMSocialService {
	private final String descriptor;
	private String shareContent;

	public UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		new AlertDialog.Builder(activity).setTitle("分享").setMessage(shareContent)
				.setNegativeButton("取消", null).show();
	}
}
