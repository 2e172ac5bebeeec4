package com.torrotor.hr;

import static org.junit.Assert.assertEquals;

import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.ui.TipMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TipsTest extends AppTestBase {

	@Test
	public void probe() {
		ShadowLog.stream = System.out;
		String phone = loginNewUser();
		assertEquals(phone, HKApplication.getInstance().getLoginInfo().getLogin_name());
		start(TipMainActivity.class);
	}
}
