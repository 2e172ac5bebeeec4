/*
 * Covers the goods tab and the forms around it: browsing the category pager, searching, adding and
 * editing items with photos, members, dates and reminders, the long-press action menu's rules and
 * outcomes, the item detail screen, and the category and place lists under My. Server access goes
 * through await, which turns ApiClient's callback listener into a blocking call; appPost, upload,
 * catId, addGoods, info and stored build on it to set up data and read it back. Screen helpers
 * find the pager's fragment grids, read row texts through adapters, drive pop-ups, dialogs and
 * wheel pickers, and feed picker results back with receiveResult. until wraps waitFor with
 * pass(20) before each check.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.ImagePagerActivity;
import com.torrotor.hr.ui.MaterialsCategoryActivity;
import com.torrotor.hr.ui.MaterialsCategoryEditAct;
import com.torrotor.hr.ui.MaterialsLocationAct;
import com.torrotor.hr.ui.MyMainActivity;
import com.torrotor.hr.ui.NoteChooseMemberActivity;
import com.torrotor.hr.ui.ObjectAbandonedActivity;
import com.torrotor.hr.ui.ObjectHistoryActivity;
import com.torrotor.hr.ui.ObjectJuanZengActivity;
import com.torrotor.hr.ui.ObjectModifyActivity;
import com.torrotor.hr.ui.ObjectRepairListAcitivyt;
import com.torrotor.hr.ui.ObjectXiuLiActivity;
import com.torrotor.hr.ui.ObjectsAddActivity;
import com.torrotor.hr.ui.ObjectsDetailActivity;
import com.torrotor.hr.ui.ObjectsMainActivity;
import com.torrotor.hr.widget.wheelview.WheelView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Every test starts with loginNewUser() before setting up its own data.
 */
public class GoodsTest extends AppTestBase {

	// ---- the server, reached through the app's own client and session ----

	private static JsonElement await(Consumer<ApiClient.NetWorkLisner> request) {
		// Single slot written by the listener; null until an answer arrives.
		Object[] answer = new Object[1];
		request.accept(new ApiClient.NetWorkLisner() {
			public void onStart() {
			}

			public void onStop() {
			}

			public void onResultSuccess(JsonElement bizdata) {
				// JsonNull for a success without a body, so the wait still ends.
				answer[0] = bizdata == null ? com.google.gson.JsonNull.INSTANCE : bizdata;
			}

			public void onResultError(MError error) {
				// Errors are stored as AssertionErrors carrying the server's message or the
				// failure text and are rethrown below once the wait ends.
				answer[0] = new AssertionError(error.getError_info());
			}

			public void onFailure(String s, HttpException e) {
				answer[0] = new AssertionError(s);
			}
		});
		waitFor(() -> answer[0] != null);
		if (answer[0] instanceof AssertionError) {
			throw (AssertionError) answer[0];
		}
		return (JsonElement) answer[0];
	}

	/**
	 * pairs alternate name and value, so an even count is required.
	 */
	private static JsonElement appPost(String url, String... pairs) {
		List<NameValuePair> list = new ArrayList<>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return await(l -> ApiClient.post(url, list, l));
	}

	private static String upload(File f) {
		// Uploads through the ordinary-file endpoint and returns the file_id the server assigns.
		return await(l -> ApiClient.uploadFile(ApiClient.ORDFILE_UPLOAD, f, l)).getAsJsonObject().get("file_id").getAsString();
	}

	private static String catId(String name) {
		// Returns the first category with exactly this name; the test fails when there is none.
		for (JsonElement c : appPost(ApiClient.GOODS_GETALLCATERGORY).getAsJsonArray()) {
			if (c.getAsJsonObject().get("name").getAsString().equals(name)) {
				return c.getAsJsonObject().get("id").getAsString();
			}
		}
		throw new AssertionError("no category " + name);
	}

	private static int addGoods(String name, String category, String... more) {
		// more holds extra name/value fields appended after name and category_id, for example
		// ("price", "100").
		List<String> p = new ArrayList<>(Arrays.asList("name", name, "category_id", catId(category)));
		p.addAll(Arrays.asList(more));
		return appPost(ApiClient.GOODS_ADDGOODS, p.toArray(new String[0])).getAsJsonObject().get("id").getAsInt();
	}

	private static JsonObject info(int id) {
		return appPost(ApiClient.GOODS_GETGOODSINFO, "id", "" + id).getAsJsonObject();
	}

	/** Asserts the item's stored fields: name, value, name, value, ... */
	private static void stored(int id, String... kv) {
		// Fetches once, then compares each named field's string form, with the field name as the
		// assertion message; a field missing from the reply gives a NullPointerException rather
		// than a mismatch.
		JsonObject g = info(id);
		for (int i = 0; i < kv.length; i += 2) {
			assertEquals(kv[i], kv[i + 1], g.get(kv[i]).getAsString());
		}
	}

	/** A real JPEG of the given size in the app's files. */
	private static File jpeg(String name, int w, int h) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// A blank w by h RGB image written into the app's files directory under this name,
		// replacing any file already there.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	// ---- the screens ----

	/** Like waitFor, but lets the clock run too (layout passes, posted frames). */
	private static void until(BooleanSupplier c) {
		// pass(20) runs before each check, so the condition sees the state after the clock has
		// moved.
		waitFor(() -> {
			pass(20);
			return c.getAsBoolean();
		});
	}

	/** The goods grid of the pager's page i, once that page exists. */
	private static GridView grid(ObjectsMainActivity m, int i) {
		ViewPager p = (ViewPager) m.findViewById(R.id.goods_pager);
		// Pages are found through the tag form "android:switcher:<pager id>:<position>" used by
		// the fragment pager adapters; null until that page's fragment exists and has a view.
		Fragment f = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + p.getId() + ":" + i);
		return f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.listView);
	}

	/** The goods tab once its categories are shown and page i has loaded n items. */
	private static GridView page(ObjectsMainActivity m, int i, int n) {
		// The grid is looked up anew on each try rather than held, and its count must equal n
		// exactly.
		until(() -> grid(m, i) != null && grid(m, i).getCount() == n);
		return grid(m, i);
	}

	/** The texts the rows of a list or grid show in the view with this id. */
	private static List<String> texts(AdapterView<?> v, int id) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < v.getCount(); i++) {
			// Each row is built by the adapter with no convertView, so rows are read whether or
			// not they are on screen; v.getCount() bounds the loop.
			l.add(((TextView) v.getAdapter().getView(i, null, (ViewGroup) v).findViewById(id)).getText().toString());
		}
		return l;
	}

	private static List<String> tabs(ObjectsMainActivity m) {
		LinearLayout tools = (LinearLayout) m.findViewById(R.id.tools);
		List<String> l = new ArrayList<>();
		// One label per child of the tools strip, in display order.
		for (int i = 0; i < tools.getChildCount(); i++) {
			l.add(((TextView) tools.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		return l;
	}

	private static int tabColor(ObjectsMainActivity m, int i) {
		// The tests expect 0xffff0000 for the selected tab's text and 0xff333333 for the others.
		return ((TextView) ((LinearLayout) m.findViewById(R.id.tools)).getChildAt(i).findViewById(R.id.text)).getCurrentTextColor();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Asserts the texts the screen shows: id, text, id, text, ... */
	private static void shows(Activity a, Object... idText) {
		// idText alternates an Integer view id and the expected String.
		for (int i = 0; i < idText.length; i += 2) {
			assertEquals(idText[i + 1], text(a, (Integer) idText[i]));
		}
	}

	/** Long-presses cell i of the grid; the action dialog it showed, or null. */
	private static View longPress(GridView g, int i) {
		// The latest dialog before and after the long press are compared: if no new dialog
		// appeared the item has no menu and null is returned, otherwise the new dialog's decor
		// view, in which entries are found by id.
		Dialog before = ShadowDialog.getLatestDialog();
		g.getOnItemLongClickListener().onItemLongClick(g, null, i, i);
		Dialog d = ShadowDialog.getLatestDialog();
		return d == before ? null : d.getWindow().getDecorView();
	}

	/** The entries an action menu shows, top to bottom. */
	private static List<String> entries(View menu) {
		// The entries are the siblings of pop_history, so its parent is the menu's container; only
		// visible children are listed, so entries hidden for this item do not appear.
		ViewGroup g = (ViewGroup) menu.findViewById(R.id.pop_history).getParent();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i).getVisibility() == View.VISIBLE) {
				l.add(((TextView) g.getChildAt(i)).getText().toString());
			}
		}
		return l;
	}

	/** The content of the pop-up window shown last, once it shows. */
	private static View popup() {
		// Both the latest pop-up window's existence and its showing state are checked, with the
		// clock running between tries.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks row i of the pick-list pop-up just shown. */
	private static void pickFromPopup(int i) {
		((ListView) popup().findViewById(R.id.listview_pop)).performItemClick(null, i, i);
	}

	/** Turns the wheels of the date or time dialog just shown to these values and confirms. */
	private static void pick(int[] wheels, int... values) {
		// values are wheel indices, not labels, paired with wheels by position.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < wheels.length; i++) {
			((WheelView) d.findViewById(wheels[i])).setCurrentItem(values[i]);
		}
		d.findViewById(R.id.sure_tv).performClick();
	}

	private static void pickDate(int year, int month, int day) {
		// The year wheel's index 0 is 1945 and the month and day wheels start at 1, so a year 85
		// past 1945 sets index 85, and month m and day d set m − 1 and d − 1.
		pick(new int[] { R.id.year, R.id.month, R.id.day }, year - 1945, month - 1, day - 1);
	}

	private static void pickTime(int hour, int minute) {
		// Hour and minute wheels count from 0, so index and value are the same number.
		pick(new int[] { R.id.hour, R.id.minute }, hour, minute);
	}

	/** Chooses a photo for the form: from the album (a file) or the camera (which writes to the path asked). */
	private static void choosePhoto(Activity form, boolean camera) throws IOException {
		// Album photos get a file name made unique with System.nanoTime(), so repeated picks do
		// not overwrite each other; camera picks pass null; both expect the success toast.
		choosePhoto(form, camera ? null : Uri.fromFile(jpeg("album" + System.nanoTime() + ".jpg", 64, 48)), "上传文件成功");
	}

	/** A photo the album hands over as a content Uri that names no file, only the picture. */
	private static Uri contentPhoto() throws IOException {
		// The Uri carries only a picture stream registered with the test content resolver and has
		// no file path behind it.
		Uri uri = Uri.parse("content://com.torrotor.hr.test.album/photo/" + System.nanoTime());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new FileInputStream(jpeg("content.jpg", 64, 48)));
		return uri;
	}

	/** Chooses the album's photo at this Uri, or for null the camera's, and waits for the toast. */
	private static void choosePhoto(Activity form, Uri album, String toast) throws IOException {
		boolean camera = album == null;
		// Toasts are reset so that the wait below only sees toasts from this pick.
		ShadowToast.reset();
		installMediaStore();
		form.findViewById(R.id.note_add_photo_btn).performClick();
		// Item 0 of the chooser dialog is the album, item 1 the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
		// The request the form has just started; its Intent is reused to deliver the result.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		Intent data = null;
		if (camera) {
			// For the camera a JPEG is moved to the EXTRA_OUTPUT path the form asked for, creating
			// its folders, and no data Intent is returned; for the album the result carries the
			// Uri as data.
			File out = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			out.getParentFile().mkdirs();
			jpeg("camera.jpg", 64, 48).renameTo(out);
		} else {
			data = new Intent().setData(album);
		}
		// RESULT_OK is delivered on the form's own request, as the chosen app would answer it.
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, data);
		// Waits for the expected toast, such as 上传文件成功 or a refusal text.
		until(() -> ShadowToast.showedToast(toast));
	}

	/** Picks the family members on the picker the form opened and confirms; the picker. */
	private static void chooseMembers(Activity form, boolean toggleFirst) {
		// The picker is started from the form's request; toggleFirst taps the first member row
		// before 确定, and the picker's result code and Intent go back to the form.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		NoteChooseMemberActivity picker = start(NoteChooseMemberActivity.class, asked.intent);
		if (toggleFirst) {
			((ListView) picker.findViewById(R.id.lv_myfamily_member)).performItemClick(null, 0, 0);
		}
		tap(picker, "确定");
		shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	// ---- the jobs ----

	@Test
	public void browseShowsTheCategoriesBesideAPagerOfTheirGoods() throws IOException {
		loginNewUser();
		// One item with a photo in the first category and two in the second; the third category
		// stays empty.
		String photo = upload(jpeg("fridge.jpg", 64, 48));
		addGoods("冰箱", "家用电器", "img_ids", photo);
		addGoods("相机", "数码产品");
		addGoods("手机", "数码产品");

		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		// Page 0 holds one item once it has loaded.
		GridView first = page(m, 0, 1);
		assertEquals(Arrays.asList("家用电器", "数码产品", "家具", "衣物鞋帽", "图书", "厨房用品", "其他"), tabs(m));
		assertEquals(0xffff0000, tabColor(m, 0));
		assertEquals(0xff333333, tabColor(m, 1));
		// Only the first category's item is on page 0, and the page header shows the category
		// name.
		assertEquals(Arrays.asList("冰箱"), texts(first, R.id.typename));
		assertEquals("家用电器", text(first.getRootView(), R.id.toptype));
		// the cell shows the item's first photo (64x48) in place of the 48x48 placeholder
		ImageView icon = (ImageView) first.getAdapter().getView(0, null, first).findViewById(R.id.typeicon);
		// A bitmap 64 pixels wide tells the loaded photo apart from the 48-wide placeholder.
		until(() -> {
			Drawable d = icon.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
		});

		ViewPager pager = (ViewPager) m.findViewById(R.id.goods_pager);
		((LinearLayout) m.findViewById(R.id.tools)).getChildAt(1).performClick();
		// Tapping tab 1 moves the pager and swaps the tab colours.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xffff0000, tabColor(m, 1));
		assertEquals(0xff333333, tabColor(m, 0));
		// The second page lists 手机 before 相机, the reverse of the order they were added.
		assertEquals(Arrays.asList("手机", "相机"), texts(page(m, 1, 2), R.id.typename));
		pager.setCurrentItem(2); // a swipe to the next page
		// A page change made on the pager itself recolours the tabs too.
		assertEquals(0xffff0000, tabColor(m, 2));
		assertEquals(0xff333333, tabColor(m, 1));
		// The third category's page loads with no items.
		page(m, 2, 0);
	}

	@Test
	public void searchShowsMatchingRowsInPlaceOfThePagerAndOpensTheItem() {
		loginNewUser();
		// The first item has brand and price, the second only a brand, so its row text ends in an
		// empty price part.
		int fridge = addGoods("冰箱", "家用电器", "band", "海尔", "price", "100");
		addGoods("冰柜", "家用电器", "band", "美的");
		addGoods("相机", "数码产品");
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		page(m, 0, 2);
		ListView rows = (ListView) m.findViewById(R.id.search_lv);

		type(m, R.id.search_et, "冰");
		// Typing hides the category view and shows the search list in its place.
		assertEquals(View.GONE, m.findViewById(R.id.linear_view).getVisibility());
		assertEquals(View.VISIBLE, rows.getVisibility());
		until(() -> rows.getCount() == 2);
		// Rows read name,brand,price; the item without a price has nothing after its last comma.
		assertEquals(Arrays.asList("冰柜,美的,", "冰箱,海尔,100"), texts(rows, R.id.content_tv));

		// Searching by brand finds the first item, and a tap starts ObjectModifyActivity with its
		// id.
		type(m, R.id.search_et, "海尔");
		until(() -> rows.getCount() == 1);
		rows.performItemClick(null, 0, 0);
		Intent open = nextStarted(m);
		assertEquals(ObjectModifyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(fridge, open.getIntExtra("id", 0));
		ObjectModifyActivity item = start(ObjectModifyActivity.class, open);
		until(() -> text(item, R.id.name_tv).equals("冰箱"));

		type(m, R.id.search_et, "");
		// Clearing the text restores the category view and hides the list.
		assertEquals(View.VISIBLE, m.findViewById(R.id.linear_view).getVisibility());
		assertEquals(View.GONE, rows.getVisibility());
	}

	@Test
	public void addAnItemWithEveryFieldAndPhotosThenItShowsOnItsCategorysPage() throws IOException {
		String phone = loginNewUser();
		// A place is created first so that the location pop-up has an entry to pick.
		appPost(ApiClient.ADD_Position, "name", "储藏室", "description", "");
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		// Waiting for page 0 means the categories are shown, so the add form starts with the
		// highlighted one.
		page(m, 0, 0);
		click(m, R.id.object_items_ib);
		ObjectsAddActivity add = start(ObjectsAddActivity.class, nextStarted(m));
		assertEquals("家用电器", text(add, R.id.catogrey_tv)); // the highlighted category

		// dictation: the stand-in hears nothing and the screen says so
		click(add, R.id.sound_imageView);
		until(() -> "您好像没有说话哦.(错误码:10118)".equals(ShadowToast.getTextOfLatestToast()));
		click(add, R.id.sound_imageView2);
		// The second microphone button shows a dialog, which must then close on its own.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		until(() -> !ShadowDialog.getLatestDialog().isShowing());

		type(add, R.id.name_tv, "相机");
		type(add, R.id.pinpai_et, "佳能");
		click(add, R.id.catogrey_relative);
		// Row 1 of the category pop-up.
		pickFromPopup(1);
		assertEquals("数码产品", text(add, R.id.catogrey_tv));
		click(add, R.id.buy_date_relative);
		pickDate(2023, 5, 1);
		assertEquals("2023-05-01", text(add, R.id.buy_date_tv));
		type(add, R.id.buy_price_et, "3200");
		click(add, R.id.kongjian_location_relative);
		// Row 0 of the places pop-up, the one created above.
		pickFromPopup(0);
		assertEquals("储藏室", text(add, R.id.kongjian_location_tv));
		click(add, R.id.shuzhu_relative);
		// The owner keeps the picker's default, the visible-to list toggles the first member, and
		// both fields show the user's phone.
		chooseMembers(add, false);
		assertEquals(phone, text(add, R.id.shuzhu_tv));
		click(add, R.id.kejian_people_relative);
		chooseMembers(add, true);
		assertEquals(phone, text(add, R.id.kejian_people_tv));
		choosePhoto(add, false);
		choosePhoto(add, true);
		// The album and camera photos add two tiles in front of the add button, three children in
		// all.
		assertEquals(3, ((LinearLayout) add.findViewById(R.id.note_imageViews_linear)).getChildCount());
		add.findViewById(R.id.check_vibrate).performClick();
		// Checking the reminder reveals its date row.
		assertEquals(View.VISIBLE, add.findViewById(R.id.tip_date_relative).getVisibility());
		click(add, R.id.tip_date_tv);
		pickDate(2030, 1, 2);
		click(add, R.id.tip_time_tv);
		pickTime(8, 30);
		// The time field shows the hour zero-padded.
		assertEquals("08:30", text(add, R.id.tip_time_tv));
		type(add, R.id.desprition_tv, "旅行用");
		click(add, R.id.objec_finish);
		waitFor(add::isFinishing);
		assertEquals("新增物品成功", ShadowToast.getTextOfLatestToast());

		// The new item is looked up as the first entry of its category's goods list, page 1.
		JsonObject list = appPost(ApiClient.GOODS_GETGOODS, "category_id", catId("数码产品"), "page_size", "20", "page_no", "1").getAsJsonObject();
		int id = list.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsInt();
		// The test expects price stored as 3200.0, both member flags and is_alert as 1, and
		// warranty_time 510 for 08:30, which is 8 × 60 + 30.
		stored(id, "name", "相机", "band", "佳能", "buy_date", "2023-05-01", "price", "3200.0", "position_name", "储藏室", "owner_flag", "1",
				"visible_flag", "1", "is_alert", "1", "warranty_date", "2030-01-02", "warranty_time", "510", "description", "旅行用");
		// Both photo ids are stored, comma-separated.
		assertEquals(2, info(id).get("img_ids").getAsString().split(",").length);

		ObjectsMainActivity again = start(ObjectsMainActivity.class);
		// Waiting for page 0 makes sure the tabs exist before tab 1 is tapped.
		page(again, 0, 0);
		((LinearLayout) again.findViewById(R.id.tools)).getChildAt(1).performClick();
		assertEquals(Arrays.asList("相机"), texts(page(again, 1, 1), R.id.typename));
	}

	@Test
	public void addRefusesAMissingNameCategoryOrReminderTime() {
		loginNewUser();
		// with no category highlighted on the tab (none shown yet), the form starts without one
		ObjectsAddActivity add = start(ObjectsAddActivity.class);
		assertEquals("请选择", text(add, R.id.catogrey_tv));
		// Validation order is name, category, reminder date, reminder time, each refused with its
		// own toast.
		click(add, R.id.objec_finish);
		assertEquals("物品名称必须填写", ShadowToast.getTextOfLatestToast());
		type(add, R.id.name_tv, "台灯");
		click(add, R.id.objec_finish);
		assertEquals("物品分类必须填写", ShadowToast.getTextOfLatestToast());
		click(add, R.id.catogrey_relative);
		pickFromPopup(2);
		add.findViewById(R.id.check_vibrate).performClick();
		click(add, R.id.objec_finish);
		assertEquals("请设置提醒日期", ShadowToast.getTextOfLatestToast());
		click(add, R.id.tip_date_tv);
		pickDate(2030, 1, 2);
		click(add, R.id.objec_finish);
		assertEquals("请设置提醒时间", ShadowToast.getTextOfLatestToast());
		// Every refusal leaves the form open and stores nothing: a search for the name finds no
		// goods.
		assertFalse(add.isFinishing());
		assertEquals(0, appPost(ApiClient.GOODS_SEARCHGOODS, "keywords", "台灯").getAsJsonObject().getAsJsonArray("list").size());
	}

	@Test
	public void openAnItemShowsItsFieldsAndPhotosAndSavingChangesIt() throws IOException {
		loginNewUser();
		String a = upload(jpeg("a.jpg", 64, 48));
		String b = upload(jpeg("b.jpg", 64, 48));
		String place = appPost(ApiClient.ADD_Position, "name", "厨房").getAsJsonObject().get("id").getAsString();
		// Every field is set on the server; warranty_time 510 is expected to show as 8:30 below.
		int id = addGoods("冰箱", "家用电器", "band", "海尔", "price", "100", "buy_date", "2020-05-01", "position_id", place,
				"owner_flag", "0", "visible_flag", "0", "is_alert", "1", "warranty_date", "2030-01-02", "warranty_time", "510",
				"description", "双门", "img_ids", a + "," + b);
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		// A tap on the single cell of page 0.
		page(m, 0, 1).performItemClick(null, 0, 0);
		Intent open = nextStarted(m);
		assertEquals(id, open.getIntExtra("id", 0));
		// The tap passes menu_flag 7 alongside the id.
		assertEquals(7, open.getIntExtra("menu_flag", 0));
		ObjectModifyActivity item = start(ObjectModifyActivity.class, open);
		until(() -> text(item, R.id.name_tv).equals("冰箱"));
		shows(item, R.id.title_tv, "物品详情", R.id.catogrey_tv, "家用电器", R.id.pinpai_et, "海尔", R.id.buy_date_tv, "2020-05-01",
				R.id.buy_price_et, "100.0", R.id.kongjian_location_tv, "厨房", R.id.kejian_people_tv, "全体成员", R.id.good_status_tv, "正常",
				R.id.tip_date_tv, "2030-01-02", R.id.tip_time_tv, "8:30", R.id.desprition_tv, "双门");
		assertTrue(((CheckBox) item.findViewById(R.id.check_vibrate)).isChecked());
		LinearLayout photos = (LinearLayout) item.findViewById(R.id.note_imageViews_linear);
		assertEquals(3, photos.getChildCount()); // two photos and the add button

		// Tapping the second photo opens the pager viewer with both ids in order, positioned at
		// index 1.
		photos.getChildAt(1).performClick();
		Intent full = nextStarted(item);
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(Arrays.asList(a, b), Arrays.asList(full.getStringArrayExtra("images")));
		assertEquals(1, ((ViewPager) start(ImagePagerActivity.class, full).findViewById(R.id.pager)).getCurrentItem());

		type(item, R.id.name_tv, "旧冰箱");
		type(item, R.id.buy_price_et, "80");
		// Saving goes through the finish button's pop-up entry pop_xiugai; photos and reminder
		// time, left untouched, must be stored unchanged.
		click(item, R.id.objec_finish);
		popup().findViewById(R.id.pop_xiugai).performClick();
		waitFor(item::isFinishing);
		assertEquals("修改物品成功", ShadowToast.getTextOfLatestToast());
		stored(id, "name", "旧冰箱", "price", "80.0", "img_ids", a + "," + b, "warranty_time", "510");
		// The category page shows the new name afterwards.
		assertEquals(Arrays.asList("旧冰箱"), texts(page(start(ObjectsMainActivity.class), 0, 1), R.id.typename));
	}

	@Test
	public void anItemWithoutPhotosOpensAndAPhotoAddedThenRemovedIsNotSaved() throws IOException {
		loginNewUser();
		// Created with an empty img_ids, so the form shows only the add button.
		int id = addGoods("鞋柜", "家具", "img_ids", "");
		Intent open = new Intent().putExtra("id", id);
		ObjectModifyActivity item = start(ObjectModifyActivity.class, open);
		until(() -> text(item, R.id.name_tv).equals("鞋柜"));
		LinearLayout photos = (LinearLayout) item.findViewById(R.id.note_imageViews_linear);
		assertEquals(1, photos.getChildCount());
		choosePhoto(item, false);
		assertEquals(2, photos.getChildCount());
		// A long press on a photo asks for confirmation, and the positive button removes the tile.
		photos.getChildAt(0).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> photos.getChildCount() == 1);
		click(item, R.id.objec_finish);
		popup().findViewById(R.id.pop_xiugai).performClick();
		waitFor(item::isFinishing);
		// The removed photo must not reach the server, so img_ids stays empty.
		stored(id, "img_ids", "");
	}

	@Test
	public void photosWithoutAFilePathOrWhoseUploadFailedKeepTheIdsInStepOnAddAndEdit() throws IOException {
		String phone = loginNewUser();
		ObjectsAddActivity add = start(ObjectsAddActivity.class);
		type(add, R.id.name_tv, "台灯");
		click(add, R.id.catogrey_relative);
		pickFromPopup(2);
		// First photo: a content Uri with no file path, uploaded successfully.
		choosePhoto(add, contentPhoto(), "上传文件成功");
		appPost(ApiClient.USER_LOGOUT); // the session ends, so the next upload is refused
		// Second photo: its upload is refused after the logout, but the tile is still added.
		choosePhoto(add, Uri.fromFile(jpeg("refused.jpg", 64, 48)), "请先登录");
		login(phone, PASSWORD);
		LinearLayout photos = (LinearLayout) add.findViewById(R.id.note_imageViews_linear);
		// Two photo tiles and the add button.
		assertEquals(3, photos.getChildCount());
		// Removing tile 1, the refused upload, leaves the uploaded photo and the button.
		photos.getChildAt(1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> photos.getChildCount() == 2);
		click(add, R.id.objec_finish);
		waitFor(add::isFinishing);
		int id = appPost(ApiClient.GOODS_SEARCHGOODS, "keywords", "台灯").getAsJsonObject().getAsJsonArray("list").get(0)
				.getAsJsonObject().get("id").getAsInt();
		String kept = info(id).get("img_ids").getAsString();
		// Exactly one id was stored, with no separator or entry for the removed or failed photos,
		// so img_ids must be digits only.
		assertTrue(kept, kept.matches("\\d+"));

		ObjectModifyActivity item = start(ObjectModifyActivity.class, new Intent().putExtra("id", id));
		until(() -> text(item, R.id.name_tv).equals("台灯"));
		LinearLayout shown = (LinearLayout) item.findViewById(R.id.note_imageViews_linear);
		// On the edit screen a content photo uploads, a refused upload shows 请求失败 rather than the
		// add screen's text, and an album photo uploads.
		choosePhoto(item, contentPhoto(), "上传文件成功");
		appPost(ApiClient.USER_LOGOUT);
		choosePhoto(item, Uri.fromFile(jpeg("refused.jpg", 64, 48)), "请求失败");
		login(phone, PASSWORD);
		choosePhoto(item, false);
		// Four photo tiles (stored, content, refused, album) plus the button.
		assertEquals(5, shown.getChildCount());
		// Removing tile 2, the refused upload.
		shown.getChildAt(2).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shown.getChildCount() == 4);
		// What is now tile 2 is the album photo; the viewer opens at position 2 with three images,
		// the stored id first and the album photo's local thumbnail path last.
		shown.getChildAt(2).performClick();
		Intent full = nextStarted(item);
		assertEquals(2, full.getIntExtra("image_position", 0));
		List<String> images = Arrays.asList(full.getStringArrayExtra("images"));
		assertEquals(3, images.size());
		assertEquals(kept, images.get(0));
		assertTrue(images.get(2), images.get(2).contains("thumb_album"));
		click(item, R.id.objec_finish);
		popup().findViewById(R.id.pop_xiugai).performClick();
		waitFor(item::isFinishing);
		// Three ids are saved: the stored one and the two new uploads.
		assertEquals(3, info(id).get("img_ids").getAsString().split(",").length);
	}

	@Test
	public void actionMenuCancelsAndFinishesTransfersAndDonations() {
		loginNewUser();
		int[] ids = new int[5];
		String[] names = { "电视", "冰箱", "空调", "风扇", "微波炉" };
		for (int i = 0; i < 5; i++) {
			// Each item is given img_ids "1" before it is offered; is_donor is 1 for odd indices
			// and for the last item, 0 otherwise.
			ids[i] = addGoods(names[i], "家用电器", "img_ids", "1");
			// 电视 and 空调 are offered for transfer, 冰箱 and 风扇 for donation, 微波炉 too but it ends on its own screen
			appPost(ApiClient.GOODS_TRANSFER, "id", "" + ids[i], "is_donor", i % 2 == 1 || i == 4 ? "1" : "0", "price", "10", "content", "x");
		}
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		GridView g = page(m, 0, 5);
		// Cell positions are found by name from the cell texts.
		List<String> cells = texts(g, R.id.typename);

		View menu = longPress(g, cells.indexOf("电视"));
		// The entries an item on transfer offers.
		assertEquals(Arrays.asList("维修", "修理", "取消转让", "废弃", "历史", "结束转让"), entries(menu));
		menu.findViewById(R.id.pop_zhuangrang_finish).performClick();
		until(() -> "转让结束成功".equals(ShadowToast.getTextOfLatestToast()));
		// Ending a transfer is expected to store status 16, after which the menu offers only
		// delete and history.
		stored(ids[0], "status", "16");
		assertEquals(Arrays.asList("删除", "历史"), entries(longPress(g, cells.indexOf("电视"))));

		menu = longPress(g, cells.indexOf("冰箱"));
		// The entries an item being donated offers; ending the donation is expected to store
		// status 8.
		assertEquals(Arrays.asList("维修", "取消捐赠", "废弃", "历史", "结束捐赠"), entries(menu));
		menu.findViewById(R.id.pop_juanzeng_finish).performClick();
		until(() -> "捐赠结束成功".equals(ShadowToast.getTextOfLatestToast()));
		stored(ids[1], "status", "8");

		// On an item already offered, pop_zhuanrang cancels the transfer and pop_zhuanzeng cancels
		// the donation, each returning status to 0.
		longPress(g, cells.indexOf("空调")).findViewById(R.id.pop_zhuanrang).performClick();
		until(() -> "取消转让成功".equals(ShadowToast.getTextOfLatestToast()));
		stored(ids[2], "status", "0");
		longPress(g, cells.indexOf("风扇")).findViewById(R.id.pop_zhuanzeng).performClick();
		until(() -> "取消捐赠成功".equals(ShadowToast.getTextOfLatestToast()));
		stored(ids[3], "status", "0");

		// the item screen's button: finishing the donation there closes the screen
		ObjectModifyActivity item = start(ObjectModifyActivity.class, new Intent().putExtra("id", ids[4]).putExtra("menu_flag", 7));
		until(() -> text(item, R.id.good_status_tv).equals("捐赠中"));
		click(item, R.id.objec_finish);
		View pop = popup();
		// The edit screen's pop-up puts 修改 in front of the same entries the donation menu shows.
		assertEquals(Arrays.asList("修改", "维修", "修理", "取消捐赠", "废弃", "历史", "结束捐赠"), entries(pop));
		pop.findViewById(R.id.pop_juanzeng_finish).performClick();
		waitFor(item::isFinishing);
		// The pop-up's finish entry stores the same status as the grid menu's.
		stored(ids[4], "status", "8");
	}

	@Test
	public void actionMenuOpensTheLifeCycleScreensWithTheExtrasTheyRead() {
		loginNewUser();
		// A photo id is set because the transfer entry refuses items without photos, as the next
		// test shows.
		int id = addGoods("沙发", "家具", "img_ids", "1");
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		// Waiting for page 0 makes sure the tabs exist before tab 2 is tapped.
		page(m, 0, 0);
		((LinearLayout) m.findViewById(R.id.tools)).getChildAt(2).performClick();
		// 家具 is tab 2, with the one item.
		GridView g = page(m, 2, 1);
		// Each row holds an entry id, the screen it must start, and the expected isAbandoned
		// extra, 0 where the screen gets none.
		Object[][] entries = { { R.id.pop_weixiu, ObjectRepairListAcitivyt.class, 0 }, { R.id.pop_zhuanzeng, ObjectJuanZengActivity.class, 0 },
				{ R.id.pop_zhuanrang, ObjectAbandonedActivity.class, 2 }, { R.id.pop_feiqi, ObjectAbandonedActivity.class, 1 },
				{ R.id.pop_xiuli, ObjectXiuLiActivity.class, 0 }, { R.id.pop_delete, ObjectAbandonedActivity.class, 4 },
				{ R.id.pop_history, ObjectHistoryActivity.class, 0 } };
		for (Object[] e : entries) {
			longPress(g, 0).findViewById((Integer) e[0]).performClick();
			// The menu is dismissed after each entry, so every round long-presses again.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Intent next = nextStarted(m);
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			// The repair-shop list gets the category name; every other screen gets the item as
			// Bean plus isAbandoned.
			if (e[1] == ObjectRepairListAcitivyt.class) {
				assertEquals("家具", next.getStringExtra("category_name"));
			} else {
				assertEquals(id, ((MObjectDetails) next.getSerializableExtra("Bean")).id);
				assertEquals((int) (Integer) e[2], next.getIntExtra("isAbandoned", 0));
			}
		}
	}

	@Test
	public void actionMenuFollowsOwnershipCategoryFlagsPhotosAndTheServersAnswer() {
		loginNewUser();
		int shirt = addGoods("衬衫", "衣物鞋帽"); // menu_flag 6: no repair log
		addGoods("帽子", "衣物鞋帽", "owner_flag", "2"); // another member's
		int coat = addGoods("外套", "衣物鞋帽", "img_ids", "1");
		// The third item is offered for transfer.
		appPost(ApiClient.GOODS_TRANSFER, "id", "" + coat, "is_donor", "0", "price", "10", "content", "x");
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		// Page 0 has no items here; waiting for it makes sure the tabs exist before tab 3 is
		// tapped.
		page(m, 0, 0);
		((LinearLayout) m.findViewById(R.id.tools)).getChildAt(3).performClick();
		// 衣物鞋帽 is tab 3, with three items.
		GridView g = page(m, 3, 3);
		List<String> cells = texts(g, R.id.typename);

		// Another member's item opens no menu at all.
		assertNull(longPress(g, cells.indexOf("帽子")));
		View menu = longPress(g, cells.indexOf("衬衫"));
		// Without photos the transfer is refused with a toast, no screen starts and the status
		// stays 0.
		assertEquals(Arrays.asList("维修", "捐赠", "转让", "废弃", "删除", "历史"), entries(menu));
		menu.findViewById(R.id.pop_zhuanrang).performClick();
		assertEquals("请上传照片后再进行转让", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(m));
		stored(shirt, "status", "0");

		// somebody else cancelled the transfer meanwhile: the server's refusal is shown
		appPost(ApiClient.GOODS_CANCELTRANSFER, "id", "" + coat);
		// The grid was not reloaded, so its menu still treats the item as on transfer and the tap
		// asks the server to cancel, whose refusal shows as a toast.
		longPress(g, cells.indexOf("外套")).findViewById(R.id.pop_zhuanrang).performClick();
		until(() -> "该物品不在转让或捐赠中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void categoriesAreSwitchedAddedEditedAndDeletedFromMy() {
		loginNewUser();
		MyMainActivity my = start(MyMainActivity.class);
		tap(my, "物品分类");
		// Built with a controller so that it can be paused, stopped and destroyed at the end.
		ActivityController<MaterialsCategoryActivity> c = Robolectric.buildActivity(MaterialsCategoryActivity.class, nextStarted(my)).setup();
		MaterialsCategoryActivity cats = c.get();
		ListView list = (ListView) cats.findViewById(R.id.lv_myfamily_member);
		// The seven categories have loaded.
		until(() -> list.getAdapter() != null && list.getCount() == 7);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("数码产品", text(row, R.id.tv_myfamilymeber_name));
		CheckBox box = (CheckBox) row.findViewById(R.id.isv_checkbox);
		// Row 1's checkbox starts checked; unchecking it removes 数码产品 from the goods tab, as
		// checked at the end.
		assertTrue(box.isChecked());
		box.performClick(); // 数码产品 no longer shows on the goods tab

		tap(cats, "添加分类");
		Intent toAdd = nextStarted(cats);
		// The add entry passes MaterialsCategoryActivity.ADD under isadd.
		assertEquals(MaterialsCategoryActivity.ADD, toAdd.getIntExtra("isadd", 0));
		MaterialsCategoryEditAct add = start(MaterialsCategoryEditAct.class, toAdd);
		tap(add, "保存");
		// An empty name is refused with a toast.
		assertEquals("请输入分类名称", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_categoryadd_name, "宠物用品");
		type(add, R.id.et_categoryadd_dec, "猫狗");
		tap(add, "保存");
		waitFor(add::isFinishing);
		// The form's result is handed back with receiveResult, and the new category is listed
		// first.
		shadowOf(cats).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("宠物用品", texts(list, R.id.tv_myfamilymeber_name).get(0));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 0 of the long-press dialog opens the edit form, prefilled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent toEdit = nextStarted(cats);
		MaterialsCategoryEditAct edit = start(MaterialsCategoryEditAct.class, toEdit);
		shows(edit, R.id.et_categoryadd_name, "宠物用品", R.id.et_categoryadd_dec, "猫狗");
		type(edit, R.id.et_categoryadd_name, "宠物");
		tap(edit, "保存");
		waitFor(edit::isFinishing);
		shadowOf(cats).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("宠物", texts(list, R.id.tv_myfamilymeber_name).get(0));

		int furniture = texts(list, R.id.tv_myfamilymeber_name).indexOf("家具");
		list.getOnItemLongClickListener().onItemLongClick(list, null, furniture, furniture);
		// Item 1 of the long-press dialog deletes the category.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("宠物", "家用电器", "数码产品", "衣物鞋帽", "图书", "厨房用品", "其他"), texts(list, R.id.tv_myfamilymeber_name));
		c.pause().stop().destroy();

		// The server must list 宠物 and no longer 家具, and the goods tab shows neither 家具 nor the
		// unchecked 数码产品.
		String server = appPost(ApiClient.GOODS_GETALLCATERGORY).toString();
		assertTrue(server.contains("\"宠物\"") && !server.contains("家具"));
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		page(m, 0, 0);
		assertEquals(Arrays.asList("宠物", "家用电器", "衣物鞋帽", "图书", "厨房用品", "其他"), tabs(m));
	}

	@Test
	public void placesAreListedAddedEditedAndDeletedFromMyAndOfferedByTheForms() {
		loginNewUser();
		MyMainActivity my = start(MyMainActivity.class);
		tap(my, "物品位置");
		MaterialsLocationAct places = start(MaterialsLocationAct.class, nextStarted(my));
		ListView list = (ListView) places.findViewById(R.id.lv_materialslocation);
		until(() -> list.getAdapter() != null);
		// A new user starts with no places.
		assertEquals(0, list.getCount());

		// Three tries: two names and an empty one, which is refused with a toast and adds nothing;
		// the clock runs between tries.
		for (String name : new String[] { "客厅", "卧室", "" }) {
			tap(places, "添加");
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("添加位置", text(d.getWindow().getDecorView(), R.id.tv_addposition_title));
			((TextView) d.findViewById(R.id.et_addposition_name)).setText(name);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			pass(20);
		}
		until(() -> list.getCount() == 2);
		assertTrue(ShadowToast.showedToast("请输入位置名称"));
		assertEquals(Arrays.asList("客厅", "卧室"), texts(list, R.id.tv_location_name));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// Item 0 of the long-press dialog opens the same dialog prefilled with the place's name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("卧室", ((TextView) d.findViewById(R.id.et_addposition_name)).getText().toString());
		((TextView) d.findViewById(R.id.et_addposition_name)).setText("主卧");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> texts(list, R.id.tv_location_name).equals(Arrays.asList("客厅", "主卧")));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 1 of the long-press dialog deletes the place.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> texts(list, R.id.tv_location_name).equals(Arrays.asList("主卧")));

		int id = addGoods("书桌", "家具");
		ObjectModifyActivity item = start(ObjectModifyActivity.class, new Intent().putExtra("id", id));
		until(() -> text(item, R.id.name_tv).equals("书桌"));
		// The location pop-up on the item form lists only the remaining place.
		click(item, R.id.kongjian_location_tv);
		ListView offered = (ListView) popup().findViewById(R.id.listview_pop);
		assertEquals(Arrays.asList("主卧"), texts(offered, R.id.tv_location_name));
	}

	@Test
	public void theDetailScreenShowsTheItemReadOnlyAndItsEditEntryOpensIt() throws IOException {
		loginNewUser();
		String a = upload(jpeg("a.jpg", 64, 48));
		String b = upload(jpeg("b.jpg", 64, 48));
		int id = addGoods("钢琴", "家具", "band", "雅马哈", "price", "9000", "description", "客厅", "img_ids", a + "," + b);
		ObjectsDetailActivity detail = start(ObjectsDetailActivity.class, new Intent().putExtra("id", id));
		until(() -> text(detail, R.id.name_tv).equals("钢琴"));
		shows(detail, R.id.catogrey_tv, "家具", R.id.pinpai_tv, "雅马哈", R.id.buy_price_et, "9000.0", R.id.desprition_tv, "客厅");
		// The picture grid holds both photos.
		assertEquals(2, ((GridView) detail.findViewById(R.id.picture_gridview)).getAdapter().getCount());

		// on transfer: the menu cancels it, and then offers the transfer again
		appPost(ApiClient.GOODS_TRANSFER, "id", "" + id, "is_donor", "0", "price", "10", "content", "x");
		// A second detail screen, opened after the transfer so that it loads the new status.
		ObjectsDetailActivity onTransfer = start(ObjectsDetailActivity.class, new Intent().putExtra("id", id));
		until(() -> text(onTransfer, R.id.name_tv).equals("钢琴"));
		click(onTransfer, R.id.objec_finish);
		TextView transfer = (TextView) popup().findViewById(R.id.pop_zhuanrang);
		// For an item on transfer the pop_zhuanrang entry reads 取消转让.
		assertEquals("取消转让", transfer.getText().toString());
		transfer.performClick();
		until(() -> "取消转让成功".equals(ShadowToast.getTextOfLatestToast()));
		stored(id, "status", "0");
		// After the cancel, the same screen's menu offers 转让 again.
		click(onTransfer, R.id.objec_finish);
		assertEquals("转让", text(popup(), R.id.pop_zhuanrang));

		click(detail, R.id.objec_finish);
		popup().findViewById(R.id.pop_xiugai).performClick();
		// The edit entry starts ObjectModifyActivity, which loads the same item.
		Intent edit = nextStarted(detail);
		assertEquals(ObjectModifyActivity.class.getName(), edit.getComponent().getClassName());
		ObjectModifyActivity item = start(ObjectModifyActivity.class, edit);
		until(() -> text(item, R.id.name_tv).equals("钢琴"));
	}
}
