package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.UserLoginActivity;

import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, started once per JVM on a free 127.0.0.1 port and named
 * to ApiClient through the "hr.host" setting.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {
	/**
	 * Seeded from the clock, so runs against a server named by "hr.host" seldom repeat a phone.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/**
	 * Starts the stub server before Robolectric creates the app, so that ApiClient.HOST, read once when ApiClient
	 * loads, names it.
	 */
	public static class Runner extends RobolectricTestRunner {
		/** The stub server started here (null when "hr.host" names another). */
		public static StubServer server;

		static {
			// Started only when no server is named. Port 0 lets the system pick a free one.
			if (System.getProperty("hr.host") == null) {
				try {
					server = new StubServer().start(0);
					// Set while the runner class loads, before any test or ApiClient.
					System.setProperty("hr.host", server.baseUrl());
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
		// Nine digits after "13": counter 42 gives "13000000042".
		return String.format("13%09d", PHONES.incrementAndGet() % 1000000000L);
	}

	protected static final String PASSWORD = "123456";

	/** Registers a new account straight at the server (the register screen has its own test); its phone. */
	protected static String registerAccount() {
		String phone = newPhone();
		serverPost("service/users/getVerify", "tel_no=" + phone + "&type=1");
		String code = sentCode(phone);
		serverPost("service/users/register", "tel_no=" + phone + "&password=" + PASSWORD + "&code=" + code + "&type=1");
		return phone;
	}

	/**
	 * The code the stub server last sent by "SMS" to the phone, read from its state as a user reads the SMS. The server
	 * runs outside Robolectric's sandbox, whose classes are copies, so it is reached through the system class loader.
	 */
	protected static String sentCode(String phone) {
		try {
			// The Runner loaded by the system class loader holds the started server. When
			// "hr.host" was set beforehand its server is null, and this fails.
			Object server = Class.forName(Runner.class.getName(), true, ClassLoader.getSystemClassLoader()).getField("server").get(null);
			Object accounts = server.getClass().getField("accounts").get(server);
			return (String) accounts.getClass().getMethod("sentCode", String.class).invoke(accounts, phone);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
		// The login screen finishes only once the log-in succeeded.
		waitFor(a::isFinishing);
		// the main screen it opened is taken as shown, so that later tests see only what comes after
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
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
			// The form is sent as given, so callers encode the values.
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			// An HTTP error status throws here and becomes an IllegalStateException.
			try (InputStream in = c.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An envelope's BIZDATA result, once its status says success. */
	protected static JsonElement result(JsonObject envelope) {
		// Status 0 is success. The failure message shows the whole envelope.
		assertEquals(envelope.toString(), 0, envelope.get("status").getAsInt());
		return envelope.getAsJsonObject("data").getAsJsonObject("BIZDATA").get("result");
	}

	/** Uploads a file at the server as the app does (multipart part "param"); its file id. */
	protected static String upload(String sid, File file) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hr.host") + "OrdFile/upload").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Cookie", sid);
			// Fixed boundary; the file's bytes must not contain "--XyZ".
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"param\"; filename=\"" + file.getName() + "\"\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				out.write(Files.readAllBytes(file.toPath()));
				out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				JsonObject env = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				return result(env).getAsJsonObject().get("file_id").getAsString();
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
			// Keeps only name=value from Set-Cookie, dropping the attributes, as a Cookie header
			// wants.
			return c.getHeaderField("Set-Cookie").split(";")[0];
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A request through the app's own client (its session, its re-login), with name-value pairs; the BIZDATA result, or the error's text. */
	protected static Object appRequest(String url, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Taken as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// An array, so the callback can set it. The wait ends on the first non-null answer; a null
		// result keeps waiting until the timeout.
		Object[] answer = new Object[1];
		ApiClient.post(url, params, new ApiClient.NetWorkLisner() {
			public void onStart() {
			}

			public void onStop() {
			}

			public void onResultSuccess(JsonElement bizdata) {
				answer[0] = bizdata;
			}

			public void onResultError(MError error) {
				answer[0] = error.getError_info();
			}

			public void onFailure(String s, HttpException e) {
				answer[0] = s;
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Makes the invitee a member of the inviter's family through the server: addMember, then dealMyInvite. */
	protected static void joinFamily(String inviterPhone, String inviteePhone) {
		JsonObject invite = serverPost(session(inviterPhone), "service/family/addMember", "to_add_phone=" + inviteePhone);
		// Read without a status check; a failed addMember throws here.
		String id = invite.getAsJsonObject("data").getAsJsonObject("BIZDATA").getAsJsonObject("result").get("id").getAsString();
		serverPost(session(inviteePhone), "service/family/dealMyInvite", "id=" + id + "&type=1");
	}

	/**
	 * The device's media store, as far as the app asks it (none runs under Robolectric): starting a camera intent
	 * "scans" its output file, whose own Uri comes back, and every sound's title is "晨曦" (none is listed).
	 */
	public static class MediaStoreStub extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			// Only a Uri ending in a numeric id has a row. Its title is always "晨曦", and its _id
			// is that id.
			if (!uri.getLastPathSegment().matches("\\d+")) {
				return c;
			}
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = columns[i].equals("title") ? "晨曦" : columns[i].equals("_id") ? uri.getLastPathSegment() : null;
			}
			c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/ogg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static void installMediaStore() {
		Robolectric.buildContentProvider(MediaStoreStub.class).create(MediaStore.AUTHORITY);
	}

	/** Runs the main looper until the condition holds (the app's HTTP callbacks arrive there). */
	protected static void waitFor(BooleanSupplier condition) {
		// 30 s limit. idle() runs what is posted on the main looper, and the 10 ms sleep lets the
		// HTTP threads work.
		long end = System.currentTimeMillis() + 30000;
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
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup() takes the activity through create, start and resume until it is visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The screen the activity asked to start next, or null. */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the shown view whose text or description is the label, or the nearest clickable view around it. */
	protected static void tap(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		if (v == null) {
			throw new AssertionError("nothing shows " + label);
		}
		// Climbs to the nearest ancestor that takes clicks.
		while (!v.isClickable() && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String label) {
		// Only a shown view matches. contentEquals compares the text whatever CharSequence it is.
		if ((v instanceof TextView && label.contentEquals(((TextView) v).getText())
				|| label.equals(String.valueOf(v.getContentDescription()))) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when no listener is set.
		if (!v.performClick()) {
			throw new AssertionError("nothing handles a click on " + a.getResources().getResourceEntryName(id));
		}
	}
}
