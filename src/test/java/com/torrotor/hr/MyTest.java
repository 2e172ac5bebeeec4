/*
 * Robolectric tests for the "my" tab. Each test logs in a fresh account or starts a screen through
 * helpers from AppTestBase, taps views by their labels, and checks the intents each screen starts.
 * When a screen expects a result, the test either starts the target screen itself or answers the
 * request directly. Outcomes are checked against the stub server, reached over plain HTTP at the
 * host in the "hr.host" system property. The tests share state through the HKApplication
 * singleton, its "setting" and "homerule" preferences, and ShadowToast's latest toast, so the
 * toast is reset before a second wait for the same text.
 */
package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.ui.AppStart;
import com.torrotor.hr.ui.MaterialsCategoryActivity;
import com.torrotor.hr.ui.MaterialsLocationAct;
import com.torrotor.hr.ui.MyAddFamilyActivity;
import com.torrotor.hr.ui.MyFamilyMemberActivity;
import com.torrotor.hr.ui.MyFamilySettingActivity;
import com.torrotor.hr.ui.MyFaxianActivity;
import com.torrotor.hr.ui.MyJuanZengActivity;
import com.torrotor.hr.ui.MyMainActivity;
import com.torrotor.hr.ui.MySoundSetting;
import com.torrotor.hr.ui.MyZhuanRangActivity;
import com.torrotor.hr.ui.MyZiXunActivity;
import com.torrotor.hr.ui.PassWordSettingAct;
import com.torrotor.hr.ui.UserChangeNameActivity;
import com.torrotor.hr.ui.UserLoginActivity;
import com.torrotor.hr.ui.UserRegisterActivity;
import com.torrotor.hr.ui.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The "my" tab: overview, avatar, nick name, about and user agreement, share, log out. */
public class MyTest extends AppTestBase {

	/**
	 * Gives access to the application singleton, through which the tests read login info, the
	 * cached family members and shared preferences.
	 */
	static HKApplication app() {
		return HKApplication.getInstance();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the image view shows a picture of this shape (the placeholder is square). */
	static boolean shows(ImageView iv, int width, int height) {
		// Compares aspect ratios by cross-multiplying, so a scaled copy still matches. For a
		// 160x120 bitmap tested against (160, 120): 160*120 == 120*160 holds. A square placeholder
		// of side s gives s*120 vs s*160, which is false. A drawable that is not a BitmapDrawable
		// also fails.
		Drawable d = iv.getDrawable();
		return d instanceof BitmapDrawable
				&& ((BitmapDrawable) d).getBitmap().getWidth() * height == ((BitmapDrawable) d).getBitmap().getHeight() * width;
	}

	/** The list's row at this position, laid out as on screen. */
	static View row(ListView lv, int position) {
		// Rows only exist as children after measure and layout, so the list is laid out at a fixed
		// 480x2000. Child indexes are relative to the first visible position, and a row that was
		// not laid out gives null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/**
	 * Checks only the component's class name, not extras or flags.
	 */
	static void assertStarted(Class<?> cls, Intent i) {
		assertNotNull("no screen started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	/**
	 * Calls equals on the expected text, so a null latest toast just keeps the wait going.
	 */
	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A JPEG photo this wide and 120 high, written where the test says. */
	static File photo(File f, int width) {
		// The height is always 120 and only the width varies, so tests tell photos apart by width
		// alone.
		Bitmap b = Bitmap.createBitmap(width, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		// Creates missing parent directories, because the camera path named by the app may point
		// into a directory that does not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Wraps the IOException so callers need not declare it.
			throw new IllegalStateException(e);
		}
		return f;
	}

	/**
	 * Picks "选择相册" (a photo from the gallery) or "拍照" (the camera writes its photo to the file the app named) in
	 * the screen's picture dialog, and answers the screen's request as that app would.
	 */
	static void choosePhoto(Activity a, boolean camera) {
		if (camera) {
			installMediaStore();
		}
		// Item 0 is the gallery and item 1 is the camera, matching the order described above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (camera) {
			// The camera branch answers with null data, because the photo lives at the Uri the app
			// put in EXTRA_OUTPUT. The app must read the 200-wide picture written there.
			Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			photo(new File(out.getPath()), 200);
			shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		} else {
			// The file name uses nanoTime so repeated picks never overwrite an earlier file. The
			// 160 width marks this photo apart from the camera's 200.
			File f = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".jpg"), 160);
			shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
	}

	/** Picks "选择相册" and answers with a photo this wide whose Uri names no file (a documents provider's). */
	static void choosePhotoWithoutPath(Activity a, int width) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// A content Uri with no file behind it. The app can only get the picture by reading the
		// stream registered with the shadow content resolver below.
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + System.nanoTime());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap b = Bitmap.createBitmap(width, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF33CC66);
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** A GET at the stub server: the status and the body. */
	static Object[] httpGet(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			int code = c.getResponseCode();
			// A non-200 answer such as 404 is read from the error stream. The result is {Integer
			// status, byte[] body}.
			try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
				return new Object[] { code, in.readAllBytes() };
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String page(String url) {
		Object[] r = httpGet(url);
		assertEquals(200, r[0]);
		return new String((byte[]) r[1], StandardCharsets.UTF_8);
	}

	/** The account as the server holds it (its log-in answer). */
	static JsonObject serverUser(String phone) {
		// Logs in again with the shared PASSWORD and digs into data.BIZDATA.result. A missing
		// level makes getAsJsonObject fail.
		return serverPost("service/users/login", "tel_no=" + phone + "&password=" + PASSWORD)
				.getAsJsonObject("data").getAsJsonObject("BIZDATA").getAsJsonObject("result");
	}

	@Test
	public void overviewShowsProfileRingAndDotsAndOpensTheOtherScreens() {
		String phone = loginNewUser();
		// the register screen sets these flags for a new account
		SharedPreferences.Editor e = app().getSharedPreferences("setting", 0).edit();
		// The flag keys are prefixed with the phone number, so they belong to this account only.
		for (String tag : new String[] { "_member_invate_tag", "_family_setting_tag", "_family_member_tag" }) {
			e.putBoolean(phone + tag, true);
		}
		e.commit();
		MyMainActivity my = start(MyMainActivity.class);
		assertEquals(phone, text(my, R.id.tv_mysetting_name));
		assertEquals("我的家庭", text(my, R.id.family_name_text));
		assertEquals("铃声+震动", text(my, R.id.tv_mysetting_soundssetting));
		int[] dots = { R.id.member_invate_textView, R.id.family_member_textView, R.id.family_setting_textView };
		String[] rows = { "成员邀请", "家庭成员", "家庭设置" };
		Class<?>[] screens = { MyAddFamilyActivity.class, MyFamilyMemberActivity.class, MyFamilySettingActivity.class };
		for (int i = 0; i < 3; i++) {
			// Index 2 of getCompoundDrawables is the right-hand drawable: the red dot.
			assertNotNull(((TextView) my.findViewById(dots[i])).getCompoundDrawables()[2]);
			tap(my, rows[i]);
			assertStarted(screens[i], nextStarted(my));
			// Opening a row clears its dot. The fresh start below shows the cleared state outlives
			// the activity.
			assertNull(((TextView) my.findViewById(dots[i])).getCompoundDrawables()[2]);
		}
		assertNull(((TextView) start(MyMainActivity.class).findViewById(dots[0])).getCompoundDrawables()[2]);

		String[] entries = { "修改密码", "物品分类", "物品位置", "交流区", "我的咨询", "我的转让", "我的捐赠" };
		Class<?>[] opened = { PassWordSettingAct.class, MaterialsCategoryActivity.class, MaterialsLocationAct.class,
				MyFaxianActivity.class, MyZiXunActivity.class, MyZhuanRangActivity.class, MyJuanZengActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tap(my, entries[i]);
			Intent next = nextStarted(my);
			assertStarted(opened[i], next);
			// Only the last two entries carry a type: "我的转让" (i=5) passes 0 and "我的捐赠" (i=6)
			// passes 1.
			if (i >= 5) {
				assertEquals(i - 5, next.getIntExtra("type", -1));
			}
		}

		// vibration off in the sound settings: the label follows when that screen returns
		tap(my, "铃声设置");
		// The sound screen is started for a result. The test runs MySoundSetting on that intent,
		// toggles vibration, leaves, and forwards its result code and intent to the overview.
		IntentForResult r = shadowOf(my).getNextStartedActivityForResult();
		MySoundSetting sound = start(MySoundSetting.class, r.intent);
		sound.go_zhendongsetting(null);
		sound.go_back(null);
		shadowOf(my).receiveResult(r.intent, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
		assertEquals("铃声", text(my, R.id.tv_mysetting_soundssetting));
	}

	@Test
	public void avatarFromGalleryOrCameraIsUploadedServedAndShown() {
		loginNewUser();
		// The avatar is served under the user's id. A 404 first proves no picture exists before
		// the upload.
		String url = System.getProperty("hr.host") + "getheaderimg/" + app().getLoginInfo().getId() + ".jpg";
		assertEquals(404, httpGet(url)[0]);
		MyMainActivity my = start(MyMainActivity.class);
		ImageView avatar = (ImageView) my.findViewById(R.id.iv_mysetting_photo);
		tap(my, "修改头像");
		choosePhoto(my, false);
		waitForToast("头像修改成功");
		byte[] served = (byte[]) httpGet(url)[1];
		// The served width identifies which photo went up: 160 for the gallery, 200 for the
		// camera.
		assertEquals(160, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		waitFor(() -> shows(avatar, 160, 120));

		// Clears the earlier success toast, which has the same text, so the wait below sees only
		// the new one.
		ShadowToast.reset();
		tap(my, "头像");
		choosePhoto(my, true);
		waitForToast("头像修改成功");
		served = (byte[]) httpGet(url)[1];
		assertEquals(200, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		waitFor(() -> shows(avatar, 200, 120));
		// the family's member list shows it too
		ListView members = (ListView) start(MyFamilyMemberActivity.class).findViewById(R.id.lv_myfamily_member);
		// The adapter is set asynchronously, so it must exist before a row can be laid out.
		waitFor(() -> members.getAdapter() != null
				&& shows((ImageView) row(members, 0).findViewById(R.id.iv_myfamilymeber_icon), 200, 120));

		// a gallery photo with no file path: the decoded picture is what goes up, not the earlier photo
		ShadowToast.reset();
		tap(my, "头像");
		// A width of 240 matches neither earlier photo, so the server answer proves the stream's
		// picture was uploaded.
		choosePhotoWithoutPath(my, 240);
		waitForToast("头像修改成功");
		served = (byte[]) httpGet(url)[1];
		assertEquals(240, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
	}

	@Test
	public void nickNameRefusesEmptyOrUnchangedAndTheOverviewShowsTheNewName() {
		String phone = loginNewUser();
		MyMainActivity my = start(MyMainActivity.class);
		tap(my, "修改昵称");
		IntentForResult r = shadowOf(my).getNextStartedActivityForResult();
		UserChangeNameActivity c = start(UserChangeNameActivity.class, r.intent);
		// A new account's nick name is its phone number, which is why the field starts with it.
		assertEquals(phone, text(c, R.id.et_dialog_changename));
		String sure = "确定";
		// Confirming the untouched name is refused, and so is an empty one. The screen stays open
		// in both cases.
		tap(c, sure);
		assertEquals("请修改你的昵称", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_dialog_changename, "");
		tap(c, sure);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());

		type(c, R.id.et_dialog_changename, "小明");
		tap(c, sure);
		waitFor(c::isFinishing);
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", serverUser(phone).get("nick_name").getAsString());
		// the member list is fetched again with the new name
		waitFor(() -> "小明".equals(app().getFamilyMemberInfos().get(0).getNick_name()));
		// Forwards only the result code. The overview must then show the new name without any
		// result data.
		shadowOf(my).receiveResult(r.intent, shadowOf(c).getResultCode(), null);
		assertEquals("小明", text(my, R.id.tv_mysetting_name));
	}

	@Test
	public void aboutAndTheUserAgreementShowTheServersPages() {
		// No login is done here; these pages are reached without an account.
		MyMainActivity my = start(MyMainActivity.class);
		tap(my, "关于");
		WebActivity about = start(WebActivity.class, nextStarted(my));
		assertEquals("关于", text(about, R.id.about_title));
		String url = shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The test fetches the URL the WebView loaded and checks the server's page text itself.
		assertTrue(page(url).contains("版本 1.0.0"));

		UserRegisterActivity reg = start(UserRegisterActivity.class);
		click(reg, R.id.register_text);
		WebActivity terms = start(WebActivity.class, nextStarted(reg));
		assertEquals("用户协议", text(terms, R.id.about_title));
		url = shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(page(url).contains("用户注册时须提供本人真实有效的手机号码"));
	}

	@Test
	public void shareOpensTheShareBoardWithTheTextAndSendsNothing() {
		MyMainActivity my = start(MyMainActivity.class);
		tap(my, "分享给朋友");
		// The board is the latest dialog shown. Because nothing was started, no share intent left
		// the app.
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(board.isShowing());
		assertEquals("欢迎使用家知道", shadowOf(board).getMessage().toString());
		assertNull(nextStarted(my));
	}

	@Test
	public void logOutForgetsTheLoginAndTheNextStartGoesToLogIn() {
		String phone = loginNewUser();
		MyMainActivity my = start(MyMainActivity.class);
		tap(my, "退出登录");
		waitFor(my::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
		UserLoginActivity login = start(UserLoginActivity.class, nextStarted(my));
		// The login screen is prefilled with the phone number that just logged out.
		assertEquals(phone, text(login, R.id.user_login_telno_edittext));

		// the guide was seen before
		app().getSharedPreferences("homerule", 0).edit().putBoolean("isFirst", false).commit();
		AppStart s = start(AppStart.class);
		// Lets the start screen's delay pass, then waits until it starts its next screen.
		pass(4500);
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertStarted(UserLoginActivity.class, nextStarted(s));
	}
}
