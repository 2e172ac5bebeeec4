package com.torrotor.hr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrotor.hr.ui.UserLoginActivity;

import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, started once per JVM on a free 127.0.0.1 port and named
 * to ApiClient through the "hr.host" setting.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/**
	 * Starts the stub server before Robolectric creates the app, so that ApiClient.HOST, read once when ApiClient
	 * loads, names it.
	 */
	public static class Runner extends RobolectricTestRunner {
		static {
			if (System.getProperty("hr.host") == null) {
				try {
					System.setProperty("hr.host", new StubServer().start(0).baseUrl());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	/** A phone number no other test has used: 11 digits starting with 13. */
	protected static String newPhone() {
		return String.format("13%09d", PHONES.incrementAndGet() % 1000000000L);
	}

	protected static final String PASSWORD = "123456";

	/** Registers a new account straight at the server (the register screen has its own test); its phone. */
	protected static String registerAccount() {
		String phone = newPhone();
		JsonObject verify = serverPost("service/users/getVerify", "tel_no=" + phone + "&type=1");
		String code = verify.getAsJsonObject("data").getAsJsonObject("BIZDATA").getAsJsonObject("result").get("rand").getAsString();
		serverPost("service/users/register", "tel_no=" + phone + "&password=" + PASSWORD + "&code=" + code + "&type=1");
		return phone;
	}

	/** Registers a new account and logs it in through the log-in screen, as a user does; its phone. */
	protected static String loginNewUser() {
		String phone = registerAccount();
		login(phone, PASSWORD);
		return phone;
	}

	protected static void login(String phone, String password) {
		UserLoginActivity a = start(UserLoginActivity.class);
		type(a, R.id.user_login_telno_edittext, phone);
		type(a, R.id.user_login_pwd_edittext, password);
		click(a, R.id.user_login_btn);
		waitFor(a::isFinishing);
	}

	/** A form POST straight to the stub server; the answer's envelope. */
	protected static JsonObject serverPost(String path, String form) {
		return serverPost(null, path, form);
	}

	/** A form POST in a session of the server's own (cookie from session(phone), or null for none). */
	protected static JsonObject serverPost(String sid, String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hr.host") + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (sid != null) {
				c.setRequestProperty("Cookie", sid);
			}
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the account in at the server (not in the app); its session cookie for serverPost(sid, ...). */
	protected static String session(String phone) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hr.host") + "service/users/login").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("tel_no=" + phone + "&password=" + PASSWORD).getBytes(StandardCharsets.UTF_8));
			c.getInputStream().close();
			return c.getHeaderField("Set-Cookie").split(";")[0];
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the invitee a member of the inviter's family through the server: addMember, then dealMyInvite. */
	protected static void joinFamily(String inviterPhone, String inviteePhone) {
		JsonObject invite = serverPost(session(inviterPhone), "service/family/addMember", "to_add_phone=" + inviteePhone);
		String id = invite.getAsJsonObject("data").getAsJsonObject("BIZDATA").getAsJsonObject("result").get("id").getAsString();
		serverPost(session(inviteePhone), "service/family/dealMyInvite", "id=" + id + "&type=1");
	}

	/** Runs the main looper until the condition holds (the app's HTTP callbacks arrive there). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			looper.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets time pass on the main looper (animations, delayed posts). */
	protected static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The screen the activity asked to start next, or null. */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) {
			throw new AssertionError("nothing handles a click on " + a.getResources().getResourceEntryName(id));
		}
	}
}
