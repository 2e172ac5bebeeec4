/*
 * Covers the start screen, the first-run guide, registration with an SMS code, refused and
 * forgotten passwords, automatic re-login of a saved account, request retry after a session ends,
 * and the main screen's tab footer. runAppStart advances the clock past the start screen's
 * animation and returns the intent for the screen it opens. Server replies are compared with
 * direct calls to the same server through serverPost, so the expected error text comes from the
 * server itself. skipGuide writes the first-run flag that AppStart reads to choose between the
 * guide and the next screen.
 */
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

import com.google.gson.JsonElement;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.AppStart;
import com.torrotor.hr.ui.MainActivity;
import com.torrotor.hr.ui.UserForgetPassActivity;
import com.torrotor.hr.ui.UserLoginActivity;
import com.torrotor.hr.ui.UserRegisterActivity;
import com.torrotor.hr.ui.ViewPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

	/**
	 * Fails with a clear message when nothing was started; otherwise returns the class name of the
	 * intent's component.
	 */
	private static String startedClass(Intent i) {
		assertNotNull("no screen started", i);
		return i.getComponent().getClassName();
	}

	/** AppStart's animation, then the screen it opens; the start screen is gone, so Back doesn't replay it. */
	private static Intent runAppStart() {
		AppStart a = start(AppStart.class);
		// Moves the clock 4500 ms past the start animation.
		pass(4500);
		// The next screen may only be chosen after background work such as an automatic log-in, so
		// this polls for it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(a.isFinishing());
		return nextStarted(a);
	}

	@Test
	public void firstStartShowsTheGuideThenLogIn_laterStartsGoToLogIn() {
		// On a fresh install the start screen opens the guide.
		assertEquals(ViewPageActivity.class.getName(), startedClass(runAppStart()));
		ViewPageActivity guide = start(ViewPageActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		int last = pager.getAdapter().getCount() - 1;
		pager.setCurrentItem(last);
		// Clicks the last child view of the pager, which is taken to be the final guide page.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertEquals(UserLoginActivity.class.getName(), startedClass(nextStarted(guide)));
		// A second start skips the guide, because finishing it cleared the first-run state.
		assertEquals(UserLoginActivity.class.getName(), startedClass(runAppStart()));
	}

	@Test
	public void registerTakesTheCodeFromTheSmsAndComesBackToLogInWithThePhone() {
		UserLoginActivity login = start(UserLoginActivity.class);
		click(login, R.id.user_register_btn);
		// Kept so the registration result can be delivered back for this same request.
		Intent toRegister = nextStarted(login);
		UserRegisterActivity reg = start(UserRegisterActivity.class, toRegister);
		type(reg, R.id.user_register_telephone_edittext, "12345");
		click(reg, R.id.user_getverify_btn);
		// A five-digit number is refused on the screen, so the toast is checked without waiting.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		type(reg, R.id.user_register_telephone_edittext, phone);
		click(reg, R.id.user_getverify_btn);
		EditText code = (EditText) reg.findViewById(R.id.user_register_verify_edittext);
		// A disabled code button shows that the code request was accepted.
		waitFor(() -> !reg.findViewById(R.id.user_getverify_btn).isEnabled());
		// the code comes by SMS only, and the server takes no other
		assertEquals("", code.getText().toString());
		type(reg, R.id.user_register_pwd_edittext, PASSWORD);
		type(reg, R.id.user_register_verify_edittext, "000000");
		click(reg, R.id.user_register_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// sentCode returns the code the server sent to this phone.
		type(reg, R.id.user_register_verify_edittext, sentCode(phone));
		click(reg, R.id.user_register_btn);
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Hands the finished registration's result back to the login screen, which fills in the
		// phone number.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.user_login_telno_edittext)).getText().toString());
		login(phone, PASSWORD);
		assertTrue(HKApplication.getInstance().isLogin());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		String phone = registerAccount();
		UserLoginActivity a = start(UserLoginActivity.class);
		type(a, R.id.user_login_telno_edittext, phone);
		type(a, R.id.user_login_pwd_edittext, "wrong-password");
		click(a, R.id.user_login_btn);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// The expected toast is the error_info the server returns for the same form.
		assertEquals(serverError("service/users/login", "tel_no=" + phone + "&password=wrong-password"),
				ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(HKApplication.getInstance().isLogin());
	}

	@Test
	public void forgottenPasswordIsSetWithTheCodeAndLogsIn() {
		String phone = registerAccount();
		UserForgetPassActivity a = start(UserForgetPassActivity.class);
		type(a, R.id.user_telephone_edittext, phone);
		click(a, R.id.user_getverify_btn);
		EditText code = (EditText) a.findViewById(R.id.user_verify_edittext);
		// Focus moving to the code field, or text appearing in it, marks the end of the code
		// request.
		waitFor(() -> code.isFocused() || code.length() > 0);
		assertEquals("", code.getText().toString());
		type(a, R.id.user_verify_edittext, sentCode(phone));
		type(a, R.id.user_pwd_edittext, "654321");
		click(a, R.id.user_forgetpass_btn);
		waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		login(phone, "654321");
		assertEquals(phone, HKApplication.getInstance().getLoginInfo().getLogin_name());
	}

	@Test
	public void aSavedAccountLogsInAgainByItselfAndOpensTheMainScreen() {
		String phone = loginNewUser();
		// Without this the start screen would open the guide instead.
		skipGuide();
		assertEquals(MainActivity.class.getName(), startedClass(runAppStart()));
		assertEquals(phone, HKApplication.getInstance().getLoginInfo().getLogin_name());
		// Family members are loaded as part of the automatic log-in.
		assertFalse(HKApplication.getInstance().getFamilyMemberInfos().isEmpty());
		// the password was changed elsewhere: the refused log-in still opens the main screen
		com.torrotor.hr.model.User user = HKApplication.getInstance().getLoginInfo();
		user.setUser_pass("wrong-pass");
		HKApplication.getInstance().saveLoginInfo(user);
		assertEquals(MainActivity.class.getName(), startedClass(runAppStart()));
	}

	@Test
	public void anEndedSessionLogsInAgainAndResendsOnce_aFailedLogInReachesTheCaller() {
		String phone = loginNewUser();
		// Logging out ends the server session; the next request still returns data, because the
		// client logs in again and resends once.
		appRequest(ApiClient.USER_LOGOUT);
		assertTrue(appRequest(ApiClient.GETFAMILYMEMBER) instanceof JsonElement);
		// ended again, and the password changed on another phone: logging in again fails, the caller hears it
		appRequest(ApiClient.USER_LOGOUT);
		// Changes the password through a separate session, so the app's saved password no longer
		// works.
		result(serverPost(session(phone), "service/users/changePwd", "password=" + PASSWORD + "&new_password=654321"));
		// The failed re-login is reported to the caller as the server's message string.
		assertEquals("请先登录", appRequest(ApiClient.GETFAMILYMEMBER));
	}

	@Test
	public void theMainScreensFooterSwitchesItsFiveTabs() {
		loginNewUser();
		MainActivity main = start(MainActivity.class);
		TabHost tabs = main.getTabHost();
		int[] radios = { R.id.main_footbar_tip, R.id.main_footbar_objects, R.id.main_footbar_found,
				R.id.main_footbar_my, R.id.main_footbar_note };
		// Each footer button's tab index, in the order of radios; the note button opens tab 0, and
		// each tab's tag is its index as text.
		int[] expected = { 1, 2, 3, 4, 0 };
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) main.findViewById(radios[i])).setChecked(true);
			assertEquals(expected[i], tabs.getCurrentTab());
			assertEquals(String.valueOf(expected[i]), tabs.getCurrentTabTag());
		}
	}

	private static void skipGuide() {
		// commit writes synchronously, so the next start screen already reads the flag as false.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("homerule", 0).edit()
				.putBoolean("isFirst", false).commit();
	}

	private static String serverError(String path, String form) {
		// Reads data.ERROR.error_info from the server's reply to this form.
		return serverPost(path, form).getAsJsonObject("data").getAsJsonObject("ERROR").get("error_info").getAsString();
	}
}
