package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;

import android.support.v4.view.ViewPager;

import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.ui.AppStart;
import com.torrotor.hr.ui.MainActivity;
import com.torrotor.hr.ui.UserForgetPassActivity;
import com.torrotor.hr.ui.UserLoginActivity;
import com.torrotor.hr.ui.UserRegisterActivity;
import com.torrotor.hr.ui.ViewPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

	private static String startedClass(Intent i) {
		assertNotNull("no screen started", i);
		return i.getComponent().getClassName();
	}

	/** AppStart's animation, then the screen it opens. */
	private static Intent runAppStart() {
		AppStart a = start(AppStart.class);
		pass(4500);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextStarted(a);
	}

	@Test
	public void firstStartShowsTheGuideThenLogIn_laterStartsGoToLogIn() {
		assertEquals(ViewPageActivity.class.getName(), startedClass(runAppStart()));
		ViewPageActivity guide = start(ViewPageActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		int last = pager.getAdapter().getCount() - 1;
		pager.setCurrentItem(last);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertEquals(UserLoginActivity.class.getName(), startedClass(nextStarted(guide)));
		assertEquals(UserLoginActivity.class.getName(), startedClass(runAppStart()));
	}
}
