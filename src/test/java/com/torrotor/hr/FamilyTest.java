/*
 * Robolectric tests drive the family screens as a user would and check both what the screen shows
 * and what the server now holds. Each flow starts a screen, types and taps, then starts the child
 * activity it launched for a result and hands that result back with receiveResult, because the
 * parent reacts only when it gets it. The helpers cover the steps that repeat: waiting until a
 * list holds an exact row count, opening a row's long-press menu, confirming the latest dialog,
 * and a full invitation round trip. Tests switch users with login between steps, so each screen
 * must be started after the login whose session it should use.
 */
package com.torrotor.hr;

import static com.torrotor.hr.MyTest.app;
import static com.torrotor.hr.MyTest.assertStarted;
import static com.torrotor.hr.MyTest.choosePhoto;
import static com.torrotor.hr.MyTest.choosePhotoWithoutPath;
import static com.torrotor.hr.MyTest.httpGet;
import static com.torrotor.hr.MyTest.row;
import static com.torrotor.hr.MyTest.serverUser;
import static com.torrotor.hr.MyTest.shows;
import static com.torrotor.hr.MyTest.text;
import static com.torrotor.hr.MyTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.AppStart;
import com.torrotor.hr.ui.MainActivity;
import com.torrotor.hr.ui.MyAddFamilyActivity;
import com.torrotor.hr.ui.MyFamilyActivity;
import com.torrotor.hr.ui.MyFamilyAddMemberActivity;
import com.torrotor.hr.ui.MyFamilyMemberActivity;
import com.torrotor.hr.ui.MyFamilySettingActivity;
import com.torrotor.hr.ui.MyMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The family screens: settings, members, invitations. */
public class FamilyTest extends AppTestBase {

	/**
	 * Looks up a view inside the row at an adapter position and returns its text, so label checks
	 * read what the row actually renders.
	 */
	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) row(lv, position).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the adapter's model object, which lets tests check fields no row view shows, such as
	 * the photo id.
	 */
	private static FamilyMemberInfo member(ListView lv, int position) {
		return (FamilyMemberInfo) lv.getAdapter().getItem(position);
	}

	/**
	 * Waits for a non-null adapter and an exact count, so the assertions that follow do not run
	 * before the list has loaded; with rows 0 an empty adapter already matches.
	 */
	private static ListView loaded(Activity a, int id, int rows) {
		ListView lv = (ListView) a.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** Long-presses the row and picks the menu item (0 编辑, 1 删除). */
	private static void longPress(ListView lv, int position, int item) {
		// Calls the long-click listener directly, passing the position as the id too, so the menu
		// dialog opens without a touch gesture.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, position);
		// Acts on the latest alert dialog, which is the menu the call above has just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void confirm() {
		// Uses the latest dialog, so it must come right after the step that opened the
		// confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static MyAddFamilyActivity invitations(int rows) {
		// The count given here is the expected count once loading ends; invite later reads it back
		// as its starting point.
		MyAddFamilyActivity inv = start(MyAddFamilyActivity.class);
		loaded(inv, R.id.add_lv, rows);
		return inv;
	}

	/** Invites the phone under this name from the invitations screen's "+", as a user does. */
	private static void invite(MyAddFamilyActivity inv, String phone, String name, boolean photo) {
		// Takes the count before inviting, so the final wait expects exactly one more row, e.g. 0
		// before means waiting for 1.
		int before = ((ListView) inv.findViewById(R.id.add_lv)).getAdapter().getCount();
		tap(inv, "添加家庭成员");
		// The add screen is started for a result; r keeps the request intent so the same request
		// can be answered below.
		IntentForResult r = shadowOf(inv).getNextStartedActivityForResult();
		MyFamilyAddMemberActivity add = start(MyFamilyAddMemberActivity.class, r.intent);
		type(add, R.id.et_familymemberadd_name, name);
		type(add, R.id.et_familymember_add_phonenumber, phone);
		// When a photo is wanted, the upload toast is awaited before submitting, so the uploaded
		// image is in place when the invitation is sent.
		if (photo) {
			click(add, R.id.rl_familyaddmember_addphoto);
			choosePhoto(add, false);
			waitForToast("上传文件成功");
		}
		click(add, R.id.go_check);
		waitFor(add::isFinishing);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		// Without this hand-back the invitations list would never reload and the wait below would
		// not see the new row.
		shadowOf(inv).receiveResult(r.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		loaded(inv, R.id.add_lv, before + 1);
	}

	/** The user's invitation history as the server holds it. */
	private static JsonArray history(String phone) {
		// Posts with an empty body under the given user's session and unwraps data, BIZDATA,
		// result to reach the list itself.
		return serverPost(session(phone), "service/family/getMyInviteHistory", "").getAsJsonObject("data")
				.getAsJsonObject("BIZDATA").getAsJsonArray("result");
	}

	/**
	 * Starts from MyMainActivity so the settings result has a parent to return to and its family
	 * name label can be checked.
	 */
	@Test
	public void familySettingsRefuseAnEmptyNameAndSaveNameGenealogyPreceptsAndPhoto() {
		String phone = loginNewUser();
		MyMainActivity my = start(MyMainActivity.class);
		tap(my, "家庭设置");
		IntentForResult r = shadowOf(my).getNextStartedActivityForResult();
		MyFamilySettingActivity s = start(MyFamilySettingActivity.class, r.intent);
		// Waits for the saved name to load first, otherwise the late load could overwrite the text
		// typed next.
		waitFor(() -> "我的家庭".equals(text(s, R.id.et_familysetting_name)));
		// An empty name is refused on the device: a toast appears and the screen stays open.
		type(s, R.id.et_familysetting_name, "");
		tap(s, "确定");
		assertEquals("您的家庭昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());

		type(s, R.id.et_familysetting_name, "王家");
		type(s, R.id.et_familysetting_zuxi, "太原王氏");
		type(s, R.id.et_familysetting_jiaxun, "耕读传家");
		click(s, R.id.ll_familysetting_photo);
		choosePhoto(s, true);
		waitForToast("上传文件成功");
		tap(s, "确定");
		waitFor(s::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Only the result code is passed back; the main screen is expected to refresh the name on
		// its own.
		shadowOf(my).receiveResult(r.intent, shadowOf(s).getResultCode(), null);
		assertEquals("王家", text(my, R.id.family_name_text));
		assertEquals("王家", serverUser(phone).get("family_name").getAsString());

		// A fresh settings screen, started without an intent, proves the values came back from the
		// server rather than from the old screen.
		MyFamilySettingActivity again = start(MyFamilySettingActivity.class);
		waitFor(() -> "王家".equals(text(again, R.id.et_familysetting_name)));
		assertEquals("太原王氏", text(again, R.id.et_familysetting_zuxi));
		MyFamilyActivity family = start(MyFamilyActivity.class);
		waitFor(() -> "耕读传家".equals(text(family, R.id.tv_myfamily_myjiaxun)));
		// the camera's photo is 200 x 120
		waitFor(() -> shows((ImageView) family.findViewById(R.id.iv_myfamily_myicon), 200, 120));

		// a gallery photo with no file path is uploaded and saved as the family's photo
		ShadowToast.reset();
		click(again, R.id.ll_familysetting_photo);
		// The photo here is 240 wide, so the family screen below is expected to show 240 x 120.
		choosePhotoWithoutPath(again, 240);
		waitForToast("上传文件成功");
		tap(again, "确定");
		waitFor(again::isFinishing);
		MyFamilyActivity after = start(MyFamilyActivity.class);
		waitFor(() -> shows((ImageView) after.findViewById(R.id.iv_myfamily_myicon), 240, 120));
	}

	@Test
	public void membersListMarksTheAdmin_aMemberIsEditedThenDeleted() {
		String admin = registerAccount();
		String other = registerAccount();
		// Joining puts the second account into the first one's family, which gives the two-row
		// list below.
		joinFamily(admin, other);
		login(admin, PASSWORD);
		MyFamilyMemberActivity m = start(MyFamilyMemberActivity.class);
		ListView lv = loaded(m, R.id.lv_myfamily_member, 2);
		assertEquals(admin, rowText(lv, 0, R.id.tv_myfamilymeber_name));
		// The admin's row name carries this highlight colour; the other row must not.
		assertEquals(0xFFFAB653, ((TextView) row(lv, 0).findViewById(R.id.tv_myfamilymeber_name)).getCurrentTextColor());
		assertEquals(other, rowText(lv, 1, R.id.tv_myfamilymeber_name));
		assertNotEquals(0xFFFAB653, ((TextView) row(lv, 1).findViewById(R.id.tv_myfamilymeber_name)).getCurrentTextColor());
		// the admin's row reused for the other member loses the highlight
		View reused = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals(other, ((TextView) reused.findViewById(R.id.tv_myfamilymeber_name)).getText().toString());
		assertNotEquals(0xFFFAB653, ((TextView) reused.findViewById(R.id.tv_myfamilymeber_name)).getCurrentTextColor());

		// long-press, 编辑: name and phone are shown read-only, a new photo is saved with "保存"
		longPress(lv, 1, 0);
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		MyFamilyAddMemberActivity edit = start(MyFamilyAddMemberActivity.class, r.intent);
		assertEquals("修改家庭成员", text(edit, R.id.tv_familymemberadd_title));
		assertEquals(other, text(edit, R.id.et_familymemberadd_name));
		assertEquals(other, text(edit, R.id.et_familymember_add_phonenumber));
		// Editing makes the name read-only and hides the invite button, so only the photo can
		// change.
		assertFalse(edit.findViewById(R.id.et_familymemberadd_name).isEnabled());
		assertEquals(View.GONE, edit.findViewById(R.id.go_check).getVisibility());
		click(edit, R.id.rl_familyaddmember_addphoto);
		choosePhoto(edit, false);
		waitForToast("上传文件成功");
		tap(edit, "保存");
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		shadowOf(m).receiveResult(r.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Reads the photo id from the updated adapter; the image server must answer 200 for that
		// id with the _0.jpg suffix.
		String photo = member(lv, 1).getDisplay_img_id();
		assertEquals(200, httpGet(ApiClient.GET_IMG + photo + "_0.jpg")[0]);

		// a plain tap opens the editor too; its result lands on the tapped row, not on the row edited before
		lv.performItemClick(row(lv, 0), 0, 0);
		r = shadowOf(m).getNextStartedActivityForResult();
		MyFamilyAddMemberActivity tapped = start(MyFamilyAddMemberActivity.class, r.intent);
		assertEquals(admin, text(tapped, R.id.et_familymember_add_phonenumber));
		// Clears old toasts so the wait below cannot match the upload toast from the previous
		// edit.
		ShadowToast.reset();
		click(tapped, R.id.rl_familyaddmember_addphoto);
		choosePhoto(tapped, false);
		waitForToast("上传文件成功");
		tap(tapped, "保存");
		waitFor(tapped::isFinishing);
		shadowOf(m).receiveResult(r.intent, shadowOf(tapped).getResultCode(), shadowOf(tapped).getResultIntent());
		// Row 0 got a new photo while row 1 kept its name, phone and earlier photo, proving the
		// result was applied only to the tapped row.
		assertNotEquals(photo, member(lv, 0).getDisplay_img_id());
		assertEquals(200, httpGet(ApiClient.GET_IMG + member(lv, 0).getDisplay_img_id() + "_0.jpg")[0]);
		assertEquals(other, member(lv, 1).getDisplay_name());
		assertEquals(other, member(lv, 1).getSeize_tel());
		assertEquals(photo, member(lv, 1).getDisplay_img_id());

		// A fresh members screen checks that the edited photo was saved on the server, not just in
		// the old adapter.
		MyFamilyMemberActivity again = start(MyFamilyMemberActivity.class);
		ListView lv2 = loaded(again, R.id.lv_myfamily_member, 2);
		assertEquals(photo, member(lv2, 1).getDisplay_img_id());

		// long-press, 删除, 确定
		longPress(lv2, 1, 1);
		confirm();
		waitForToast("删除成功");
		assertEquals(1, lv2.getAdapter().getCount());
		// The app's cached member list shrinks too, and on the server the two accounts no longer
		// share a family id.
		assertEquals(1, app().getFamilyMemberInfos().size());
		assertNotEquals(serverUser(admin).get("user_family_id"), serverUser(other).get("user_family_id"));
	}

	@Test
	public void theServersRefusalsAreShownAndChangeNothing() {
		String admin = registerAccount();
		String member = registerAccount();
		joinFamily(admin, member);
		login(member, PASSWORD);
		MyFamilyMemberActivity m = start(MyFamilyMemberActivity.class);
		ListView lv = loaded(m, R.id.lv_myfamily_member, 2);
		longPress(lv, 0, 1);
		confirm();
		waitForToast("只有管理员可以删除家庭成员");
		assertEquals(2, lv.getAdapter().getCount());

		tap(m, "添加家庭成员");
		// The result is never handed back here, so nextStarted is enough to get the intent.
		MyFamilyAddMemberActivity add = start(MyFamilyAddMemberActivity.class, nextStarted(m));
		// Inviting the admin, who is already in this family, gets a server refusal and the screen
		// stays open.
		type(add, R.id.et_familymember_add_phonenumber, admin);
		click(add, R.id.go_check);
		waitForToast("该用户已是您的家庭成员");
		assertFalse(add.isFinishing());
	}

	@Test
	public void inviteFromTheMembersScreenRefusesAMalformedPhone() {
		loginNewUser();
		String invitee = registerAccount();
		MyFamilyMemberActivity m = start(MyFamilyMemberActivity.class);
		loaded(m, R.id.lv_myfamily_member, 1);
		tap(m, "添加家庭成员");
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		MyFamilyAddMemberActivity add = start(MyFamilyAddMemberActivity.class, r.intent);
		assertEquals("添加家庭成员", text(add, R.id.tv_familymemberadd_title));
		type(add, R.id.et_familymemberadd_name, "姥姥");
		// A ten-digit number is refused on the device before any invitation is sent.
		type(add, R.id.et_familymember_add_phonenumber, "1380013800");
		click(add, R.id.go_check);
		assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		type(add, R.id.et_familymember_add_phonenumber, invitee);
		click(add, R.id.go_check);
		waitFor(add::isFinishing);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// invitations already waited for one row, so this loaded call returns the list at once.
		ListView lv = loaded(invitations(1), R.id.add_lv, 1);
		assertEquals("您邀请姥姥加入家庭", rowText(lv, 0, R.id.name_tv));
		// The inviter's row shows a waiting state and a cancel action, with no agree action.
		assertEquals("等待", rowText(lv, 0, R.id.jujue_tv));
		assertEquals("取消", rowText(lv, 0, R.id.delete_tv));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.agree_tv).getVisibility());
	}

	@Test
	public void anAcceptedInvitationMovesTheInviteeIntoTheInvitersFamily() {
		String inviter = loginNewUser();
		String invitee = registerAccount();
		// Sent with a photo, so the new member's image can be checked on the image server at the
		// end.
		invite(invitations(0), invitee, "妈妈", true);

		login(invitee, PASSWORD);
		MyAddFamilyActivity inv = invitations(1);
		ListView lv = (ListView) inv.findViewById(R.id.add_lv);
		assertEquals(inviter + "邀请您加入家庭", rowText(lv, 0, R.id.name_tv));
		// The invitee sees no delete action on a pending invitation, only agree and refuse.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.delete_tv).getVisibility());
		row(lv, 0).findViewById(R.id.agree_tv).performClick();
		confirm();
		waitFor(inv::isFinishing);
		assertEquals("同意成功", ShadowToast.getTextOfLatestToast());

		// the app starts again: it logs in anew and fetches the new family's members
		Intent restart = nextStarted(inv);
		assertStarted(AppStart.class, restart);
		// Stores isFirst as false in the homerule preferences before AppStart runs; the test then
		// expects AppStart to go on to MainActivity.
		app().getSharedPreferences("homerule", 0).edit().putBoolean("isFirst", false).commit();
		AppStart s = start(AppStart.class, restart);
		// Lets the clock run on before waiting for AppStart to start its next activity.
		pass(4500);
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertStarted(MainActivity.class, nextStarted(s));
		// After the restart the logged-in user's family id equals the inviter's, as the server
		// holds it.
		assertEquals(serverUser(inviter).get("user_family_id").getAsInt(), app().getLoginInfo().getUser_family_id());
		ListView members = loaded(start(MyFamilyMemberActivity.class), R.id.lv_myfamily_member, 2);
		assertEquals(invitee, rowText(members, 1, R.id.tv_myfamilymeber_name));
		assertEquals("妈妈", member(members, 1).getDisplay_name());
		assertEquals(200, httpGet(ApiClient.GET_IMG + member(members, 1).getDisplay_img_id() + "_0.jpg")[0]);
	}

	@Test
	public void invitationsAreRejectedDeletedAndTheHistoryCleared() {
		String inviter = loginNewUser();
		String cousin = registerAccount();
		MyAddFamilyActivity sent = invitations(0);
		// Two invitations are sent; the newer one is listed first, as the checks at the end show.
		invite(sent, cousin, "表哥", false);
		invite(sent, registerAccount(), "表姐", false);

		login(cousin, PASSWORD);
		MyAddFamilyActivity got = invitations(1);
		ListView lv = (ListView) got.findViewById(R.id.add_lv);
		// Refusing changes the row's label to 已拒绝 and hides the agree action.
		row(lv, 0).findViewById(R.id.jujue_tv).performClick();
		waitForToast("拒绝成功");
		waitFor(() -> "已拒绝".equals(rowText(lv, 0, R.id.jujue_tv)));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.agree_tv).getVisibility());
		// The invitee's delete empties only their own list; the inviter still sees both
		// invitations below.
		row(lv, 0).findViewById(R.id.delete_tv).performClick();
		waitForToast("删除成功");
		loaded(got, R.id.add_lv, 0);

		login(inviter, PASSWORD);
		MyAddFamilyActivity again = invitations(2);
		ListView mine = (ListView) again.findViewById(R.id.add_lv);
		assertEquals("您邀请表姐加入家庭", rowText(mine, 0, R.id.name_tv));
		assertEquals("等待", rowText(mine, 0, R.id.jujue_tv));
		assertEquals("您邀请表哥加入家庭", rowText(mine, 1, R.id.name_tv));
		assertEquals("已拒绝", rowText(mine, 1, R.id.jujue_tv));
		assertEquals("删除", rowText(mine, 1, R.id.delete_tv));
		// The clear-all button empties the list, and the server's history for the inviter is then
		// empty as well.
		click(again, R.id.delete_ib);
		waitFor(() -> mine.getAdapter().getCount() == 0);
		assertEquals(0, history(inviter).size());
	}
}
