/*
 * Runs only the base activity setup and sets no layout or behavior of its own.
 */
package com.torrotor.hr.ui;

import android.os.Bundle;

import com.torrotor.hr.application.BaseActivity;

public class UserChangePassActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
