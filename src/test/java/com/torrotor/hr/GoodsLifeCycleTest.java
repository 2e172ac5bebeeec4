/*
 * Drives the goods tab's per-item screens (discard, transfer, delete, repair, nearby repair shops,
 * donation and history) under Robolectric against the app's server. Each test logs in a new user
 * and creates items through the same ApiClient calls the add screen makes. It then opens a screen,
 * either through the category grid's long-press action menu (menu) or by building the Intent
 * extras by hand, types into it and submits. Results are checked on screen and by reading the
 * server back through appPost, and status() reopens the item's edit screen to read its status
 * label. The network helpers block the test until waitFor sees an answer that the asynchronous
 * listener has stored.
 */
package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.torrotor.hr.model.FaXianBean;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.model.ObjectRepairDetailBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.MyFaxianActivity;
import com.torrotor.hr.ui.ObjectAbandonedActivity;
import com.torrotor.hr.ui.ObjectHistoryActivity;
import com.torrotor.hr.ui.ObjectHistoryDetailActivity;
import com.torrotor.hr.ui.ObjectJuanZengActivity;
import com.torrotor.hr.ui.ObjectModifyActivity;
import com.torrotor.hr.ui.ObjectRepairListAcitivyt;
import com.torrotor.hr.ui.ObjectWelfareDetailActivity;
import com.torrotor.hr.ui.ObjectWelfareList;
import com.torrotor.hr.ui.ObjectXiuLiActivity;
import com.torrotor.hr.ui.ObjectsMainActivity;
import com.torrotor.hr.ui.ObjectsMapActivity;
import com.torrotor.hr.ui.ObjectsRepairDetailActivity;
import com.torrotor.hr.widget.wheelview.WheelView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The goods life cycle: the screens the goods tab's action menu opens. */
public class GoodsLifeCycleTest extends AppTestBase {

	/** A request through the app's own client and session, as a screen sends it; its result once it came. */
	private static JsonElement appPost(String url, String... pairs) {
		// Pairs are read two at a time as name then value, so callers must pass an even count; an
		// odd count overruns the array on the last name.
		List<NameValuePair> list = new ArrayList<>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// A one-element array is the mutable slot the anonymous listener writes into, because a
		// captured local must be effectively final; null in it means no answer yet.
		Object[] answer = new Object[1];
		ApiClient.NetWorkLisner l = new ApiClient.NetWorkLisner() {
			public void onStart() {
			}

			public void onStop() {
			}

			public void onResultSuccess(JsonElement bizdata) {
				// A success with no body becomes JsonNull, so the slot is still non-null and the
				// wait below ends.
				answer[0] = bizdata == null ? JsonNull.INSTANCE : bizdata;
			}

			public void onResultError(MError error) {
				// Server errors and transport failures are stored rather than thrown here, so that
				// they surface from appPost itself once the wait ends.
				answer[0] = new AssertionError(error.getError_info());
			}

			public void onFailure(String s, HttpException e) {
				answer[0] = new AssertionError(s);
			}
		};
		// The upload URL ignores the pairs and sends a freshly written temporary file instead;
		// every other URL is a form post of the pairs.
		if (url.equals(ApiClient.ORDFILE_UPLOAD)) {
			try {
				// The file gets a .jpg suffix and a fixed four-byte body; an IOException while
				// creating or writing it fails the test.
				File f = File.createTempFile("photo", ".jpg");
				Files.write(f.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
				ApiClient.uploadFile(url, f, l);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		} else {
			ApiClient.post(url, list, l);
		}
		waitFor(() -> answer[0] != null);
		if (answer[0] instanceof AssertionError) {
			throw (AssertionError) answer[0];
		}
		// The cast holds because the slot now contains either a JsonElement or an AssertionError,
		// and the latter was thrown above.
		return (JsonElement) answer[0];
	}

	/** Adds an item to 家用电器 with the fields the add screen sends, after uploading its photos; its id. */
	private static int addItem(String name, int photos) {
		// Scans every category and keeps the last one named 家用电器; if none matches, category stays
		// null and is still sent as the field's value.
		String category = null;
		for (JsonElement c : appPost(ApiClient.GOODS_GETALLCATERGORY).getAsJsonArray()) {
			if (c.getAsJsonObject().get("name").getAsString().equals("家用电器")) {
				category = c.getAsJsonObject().get("id").getAsString();
			}
		}
		// For photos = 2 this uploads twice and builds "idA,idB"; for 0 it sends an empty img_ids.
		String imgs = "";
		for (int i = 0; i < photos; i++) {
			imgs += (i == 0 ? "" : ",") + appPost(ApiClient.ORDFILE_UPLOAD).getAsJsonObject().get("file_id").getAsString();
		}
		// The item is added with fixed flags, price 1200 and a description built from its name;
		// the id comes from the returned object.
		return appPost(ApiClient.GOODS_ADDGOODS, "name", name, "owner_flag", "0", "visible_flag", "0", "price", "1200",
				"category_id", category, "is_alert", "0", "band", "海尔", "img_ids", imgs, "description", "家里的" + name)
				.getAsJsonObject().get("id").getAsInt();
	}

	/** The goods tab's category page (its grid) once it lists the item. */
	private static GridView pageListing(ObjectsMainActivity main, int itemId) {
		// Holder for the grid found inside the lambda; each check searches the whole window again
		// until some grid lists the item.
		GridView[] grid = new GridView[1];
		waitFor(() -> (grid[0] = gridWith(main.getWindow().getDecorView(), itemId)) != null);
		return grid[0];
	}

	/**
	 * Depth-first search of the view tree: a grid qualifies only if its adapter holds the item,
	 * otherwise each child is searched in order and the first hit returned; null when none does.
	 */
	private static GridView gridWith(View v, int itemId) {
		if (v instanceof GridView && indexOf((GridView) v, itemId) >= 0) {
			return (GridView) v;
		}
		// The instanceof test in the loop condition ends the loop at once for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = gridWith(((ViewGroup) v).getChildAt(i), itemId);
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Linear scan that treats every adapter entry as an MObjectDetails; returns the first position
	 * whose id matches, or -1.
	 */
	private static int indexOf(GridView g, int itemId) {
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (((MObjectDetails) g.getAdapter().getItem(i)).id == itemId) {
				return i;
			}
		}
		return -1;
	}

	/** Long-presses the item on its category page and taps the action menu's entry; the screen it opens. */
	private static Intent menu(int itemId, int entry) {
		// A fresh main screen on each call, so the grid reflects the server's current state.
		ObjectsMainActivity main = start(ObjectsMainActivity.class);
		GridView g = pageListing(main, itemId);
		int i = indexOf(g, itemId);
		// Calls the long-click listener directly with the cell's view and position i as both
		// position and id, which opens the action dialog.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(i), i, i);
		// The action menu is the latest dialog; entry is a view id inside it such as
		// R.id.pop_feiqi.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		// The caller launches the returned Intent with start(...) to get the screen itself.
		return nextStarted(main);
	}

	/** The status the item's edit screen shows, opened by a tap on the item in its category page. */
	private static String status(int itemId) {
		ObjectsMainActivity main = start(ObjectsMainActivity.class);
		GridView g = pageListing(main, itemId);
		int i = indexOf(g, itemId);
		// A plain tap on the cell starts the edit screen, whose Intent is then launched as an
		// ObjectModifyActivity.
		g.performItemClick(g.getChildAt(i), i, i);
		ObjectModifyActivity m = start(ObjectModifyActivity.class, nextStarted(main));
		// The status row is hidden until the item's data has arrived, so its becoming visible
		// marks the label as filled.
		waitFor(() -> m.findViewById(R.id.good_status_relative).getVisibility() == View.VISIBLE);
		return ((TextView) m.findViewById(R.id.good_status_tv)).getText().toString();
	}

	/** The text of a view in a list's row as the list's adapter draws it (position counts any header). */
	private static String text(AdapterView<?> list, int position, int id) {
		// The adapter builds a fresh row with no convertView, so rows can be read whether or not
		// they are on screen or laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The rows of a pull-to-refresh list (without its header and footer). */
	private static int rows(ListView list) {
		// A list with 5 data rows has an adapter count of 7 and this returns 5; data rows
		// therefore sit at positions 1 to 5.
		return list.getAdapter().getCount() - 2;
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Pulls a pull-to-refresh list down and lets go, as a finger does. */
	private static void pull(ListView list) {
		// All three events share the down time t; the move drags from y 5 to y 600 at 50 ms and
		// the finger lifts at 100 ms, a 595-pixel pull.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** Turns the wheels of the date dialog the date field opens to year, month, day and confirms. */
	private static void pickDate(Activity a, String year, String month, String day) {
		click(a, R.id.date_tv);
		Dialog d = ShadowDialog.getLatestDialog();
		// Wheels and values are paired by index: year, month, day.
		int[] wheels = { R.id.year, R.id.month, R.id.day };
		String[] values = { year, month, day };
		for (int k = 0; k < 3; k++) {
			WheelView w = (WheelView) d.findViewById(wheels[k]);
			// Each wheel is set to the entry whose label equals the given string, so months and
			// days are passed unpadded such as "6"; if no label matches, the wheel stays where it
			// was.
			for (int i = 0; i < w.getAdapter().getItemsCount(); i++) {
				if (w.getAdapter().getItem(i).equals(values[k])) {
					w.setCurrentItem(i);
				}
			}
		}
		d.findViewById(R.id.sure_tv).performClick();
	}

	private static String today() {
		// Today as yyyy-MM-dd in the default time zone, to compare with a record created just now.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static void submitRefused(Activity a, String toast) {
		click(a, R.id.objec_finish);
		// A refused submit shows the given toast and leaves the screen open.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	private static void submit(Activity a) {
		click(a, R.id.objec_finish);
		// A successful submit shows itself by the screen finishing.
		waitFor(a::isFinishing);
	}

	@Test
	public void discardNeedsAReasonAndTheItemThenShowsDiscarded() {
		loginNewUser();
		int id = addItem("旧冰箱", 0);
		ObjectAbandonedActivity a = start(ObjectAbandonedActivity.class, menu(id, R.id.pop_feiqi));
		assertEquals("废弃", shown(a, R.id.title_tv));
		assertEquals("旧冰箱", shown(a, R.id.name_tv));
		// An empty description is refused before anything is sent; once one is typed the discard
		// goes through and the item's status reads 已废弃.
		submitRefused(a, "请输入描述信息");
		type(a, R.id.desprition, "压缩机坏了");
		submit(a);
		assertEquals("废弃物品成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已废弃", status(id));
	}

	@Test
	public void transferNeedsPriceDescriptionAndAPhotoThenTheListingIsOnTheExchangeBoard() {
		loginNewUser();
		// Two photos, so the transfer form shows two tiles to choose from.
		int id = addItem("电视机", 2);
		ObjectAbandonedActivity a = start(ObjectAbandonedActivity.class, menu(id, R.id.pop_zhuanrang));
		assertEquals("转让", shown(a, R.id.title_tv));
		LinearLayout tiles = (LinearLayout) a.findViewById(R.id.note_imageViews_linear);
		assertEquals(2, tiles.getChildCount());
		// Validation order is price, then description, then the photo choice.
		submitRefused(a, "请输入商品转让价格");
		type(a, R.id.price_et, "300");
		submitRefused(a, "请输入描述信息");
		type(a, R.id.desprition, "九成新电视机转让");
		// After tapping both tiles the first tile's overlay is visible and the submit is still
		// refused; a second tap on the second tile hides its overlay and the submit then succeeds.
		tiles.getChildAt(0).performClick();
		tiles.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById(R.id.view).getVisibility());
		submitRefused(a, "您至少选择一张图片作为转让图片");
		tiles.getChildAt(1).performClick();
		assertEquals(View.GONE, tiles.getChildAt(1).findViewById(R.id.view).getVisibility());
		submit(a);
		assertEquals("转让信息发布成功", ShadowToast.getTextOfLatestToast());

		// The exchange board reads the listing back from the server; position 1 is its first data
		// row after the header.
		MyFaxianActivity board = start(MyFaxianActivity.class);
		ListView list = (ListView) board.findViewById(R.id.pull_listview);
		waitFor(() -> rows(list) > 0 && "九成新电视机转让".equals(text(list, 1, R.id.content_tv)));
		assertEquals("电视机", text(list, 1, R.id.name_tv));
		// The newest listing (first of page 1) must carry the typed price and a single photo id,
		// the item's second one after the taps above.
		JsonObject listing = appPost(ApiClient.GETTRANSFERLIST, "page_size", "20", "page_no", "1").getAsJsonObject()
				.getAsJsonArray("list").get(0).getAsJsonObject();
		String photos = appPost(ApiClient.GOODS_GETGOODSINFO, "id", String.valueOf(id)).getAsJsonObject().get("img_ids")
				.getAsString();
		assertEquals("300", listing.get("price").getAsString());
		assertEquals(photos.split(",")[1], listing.get("goods_imgs").getAsString());
		// The item's own status follows the listing and now reads 转让中.
		assertEquals("转让中", status(id));

		// a listing that has no file id opens in the modify-transfer form, without the picture picker
		Bundle b = new Bundle();
		b.putInt("isAbandoned", 5);
		b.putSerializable("FaXianBean", new Gson().fromJson("{\"goods_name\":\"收音机\",\"goods_imgs\":\"\"}", FaXianBean.class));
		ObjectAbandonedActivity edit = start(ObjectAbandonedActivity.class, new Intent().putExtras(b));
		assertEquals("修改转让", shown(edit, R.id.title_tv));
		assertEquals("收音机", shown(edit, R.id.name_tv));
		assertEquals(View.GONE, edit.findViewById(R.id.note_imageViews_linear).getVisibility());
	}

	@Test
	public void deleteTakesTheItemOffItsCategoryPage() {
		loginNewUser();
		// Two items, so that after the delete the page can be awaited through the kept one;
		// waiting for the deleted one to show would never end.
		int kept = addItem("微波炉", 0);
		int gone = addItem("坏台灯", 0);
		ObjectAbandonedActivity a = start(ObjectAbandonedActivity.class, menu(gone, R.id.pop_delete));
		assertEquals("删除", shown(a, R.id.title_tv));
		submit(a);
		assertEquals("删除物品成功", ShadowToast.getTextOfLatestToast());
		GridView page = pageListing(start(ObjectsMainActivity.class), kept);
		assertEquals(-1, indexOf(page, gone));
	}

	@Test
	public void sendingToRepairAsTheDetailMenuDoesWritesARepairRecord() {
		loginNewUser();
		int id = addItem("洗衣机", 0);
		// The item is read from the server into the same model passed under Bean, and with
		// isAbandoned 3 the form opens titled 修理, as from the detail menu.
		MObjectDetails item = new Gson().fromJson(appPost(ApiClient.GOODS_GETGOODSINFO, "id", String.valueOf(id)),
				MObjectDetails.class);
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("isAbandoned", 3);
		b.putSerializable("Bean", item);
		i.putExtras(b);
		ObjectAbandonedActivity a = start(ObjectAbandonedActivity.class, i);
		assertEquals("修理", shown(a, R.id.title_tv));
		submitRefused(a, "请输入描述信息");
		type(a, R.id.desprition, "不脱水");
		submit(a);

		// The repair log opened from the action menu holds only the record just written, dated
		// today because no date was picked in that form.
		ObjectXiuLiActivity log = start(ObjectXiuLiActivity.class, menu(id, R.id.pop_xiuli));
		ListView records = (ListView) log.findViewById(R.id.repair_item_listview);
		waitFor(() -> records.getAdapter().getCount() == 1);
		assertEquals("不脱水", text(records, 0, R.id.desprition_tv));
		assertEquals(today(), text(records, 0, R.id.time_tv));
	}

	@Test
	public void theRepairLogListsTheRecordsAndAddsOneWithShopContactDateAndDescription() {
		loginNewUser();
		int id = addItem("空调", 0);
		ObjectXiuLiActivity a = start(ObjectXiuLiActivity.class, menu(id, R.id.pop_xiuli));
		assertEquals("空调", shown(a, R.id.name_tv));
		type(a, R.id.repair_shangjia_et, "安心家电维修中心");
		type(a, R.id.phonenumber_tv, "13800000101");
		// Wheel labels are matched as plain strings, while the field then shows the month
		// zero-padded.
		pickDate(a, "2024", "6", "15");
		assertEquals("2024-06-15", shown(a, R.id.date_tv));
		submitRefused(a, "请输入描述信息");
		type(a, R.id.desprition, "加氟");
		submit(a);

		// Reopening the log shows the saved record with the picked date instead of today; shop and
		// phone appear inside longer labels, hence contains.
		ObjectXiuLiActivity again = start(ObjectXiuLiActivity.class, menu(id, R.id.pop_xiuli));
		ListView list = (ListView) again.findViewById(R.id.repair_item_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("2024-06-15", text(list, 0, R.id.time_tv));
		assertTrue(text(list, 0, R.id.repair_tv).contains("安心家电维修中心"));
		assertTrue(text(list, 0, R.id.contact_tv).contains("13800000101"));
		assertEquals("加氟", text(list, 0, R.id.desprition_tv));
	}

	@Test
	public void nearbyShopsComeNearestFirstFromWhereTheDeviceIsAndSearchStaysInTheItemsCategory() {
		// The emulated device's last GPS fix is set before any screen starts, so the shop list
		// measures distances from it.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9580);
		here.setLongitude(116.3250);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		loginNewUser();
		int id = addItem("电饭煲", 0);
		Intent toList = menu(id, R.id.pop_weixiu);
		// The action menu passes the item's category name, which the shop list receives as
		// category_name.
		assertEquals("家用电器", toList.getStringExtra("category_name"));
		ObjectRepairListAcitivyt a = start(ObjectRepairListAcitivyt.class, toList);
		ListView list = (ListView) a.findViewById(R.id.pull_listview);
		// Five shops load first; a pull refreshes the list and the count must settle at 5 again.
		waitFor(() -> rows(list) == 5);
		pull(list);
		waitFor(() -> rows(list) == 5);
		// 巧手裁缝铺 is next door; the others follow by distance.
		assertEquals("巧手裁缝铺", text(list, 1, R.id.name_tv));
		assertEquals("距离:0.1公里", text(list, 1, R.id.distance_tv));
		// Distances down the list must all be positive and never decrease.
		double last = 0;
		for (int i = 1; i <= 5; i++) {
			String d = text(list, i, R.id.distance_tv);
			// Strips the three-character prefix and the two-character unit: "距离:0.1公里" becomes
			// "0.1".
			double km = Double.parseDouble(d.substring(3, d.length() - 2));
			assertTrue(d, km >= last && km > 0);
			last = km;
		}

		// Searching 数码 narrows the list to one shop, while 裁缝 finds none although 巧手裁缝铺 was in the
		// nearby list.
		type(a, R.id.search_et, "数码");
		waitFor(() -> rows(list) == 1);
		assertEquals("快修数码工作室", text(list, 1, R.id.name_tv));
		type(a, R.id.search_et, "裁缝");
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void aShopsDetailShowsItsCommentsTakesANewOneAndItsAddressOpensTheMap() {
		loginNewUser();
		Intent i = new Intent();
		i.putExtra("category_name", "家用电器");
		// Opened with only the category extra, as the action menu would pass it.
		ObjectRepairListAcitivyt a = start(ObjectRepairListAcitivyt.class, i);
		ListView list = (ListView) a.findViewById(R.id.pull_listview);
		waitFor(() -> rows(list) == 5);
		// Position 1 is the first shop after the header; the started Intent is kept to open the
		// detail a second time later.
		list.performItemClick(null, 1, 1);
		Intent toDetail = nextStarted(a);
		ObjectsRepairDetailActivity d = start(ObjectsRepairDetailActivity.class, toDetail);
		assertEquals(text(list, 1, R.id.name_tv), shown(d, R.id.name_tv));
		ListView comments = (ListView) d.findViewById(R.id.pull_listview);
		// The footer reading 已加载全部 marks the comments as fully loaded, so their count is a stable
		// baseline.
		waitFor(() -> "已加载全部".equals(((TextView) d.findViewById(R.id.listview_foot_more)).getText().toString()));
		int before = rows(comments);
		click(d, R.id.repair_reply_ib);
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_bbsreply_rl).getVisibility());
		// An empty comment is refused with a toast before anything is sent.
		click(d, R.id.send_reply_btn);
		assertEquals("评论意见不能为空", ShadowToast.getTextOfLatestToast());
		type(d, R.id.sendmessage_edit, "师傅手艺好，收费公道");
		click(d, R.id.send_reply_btn);
		waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new comment is the last data row, at position before + 1 because of the header, and
		// the reply box closes.
		assertEquals(before + 1, rows(comments));
		assertEquals("师傅手艺好，收费公道", text(comments, before + 1, R.id.content_tv));
		assertEquals(View.GONE, d.findViewById(R.id.send_bbsreply_rl).getVisibility());

		// A second detail screen from the same Intent loads from the server again, so the comment
		// must have been stored.
		ObjectsRepairDetailActivity again = start(ObjectsRepairDetailActivity.class, toDetail);
		ListView saved = (ListView) again.findViewById(R.id.pull_listview);
		waitFor(() -> rows(saved) == before + 1);

		// The address on the first detail screen opens the map, whose centre must equal the shop's
		// coordinates from the Intent's bean extra within 1e-9.
		click(d, R.id.adress_tv);
		ObjectsMapActivity map = start(ObjectsMapActivity.class, nextStarted(d));
		LatLng centre = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
		ObjectRepairDetailBean shop = (ObjectRepairDetailBean) toDetail.getSerializableExtra("bean");
		assertEquals(Double.parseDouble(shop.getLatitude()), centre.latitude, 1e-9);
		assertEquals(Double.parseDouble(shop.getLongitude()), centre.longitude, 1e-9);
	}

	@Test
	public void donatingPicksTheRecipientFromTheListAndTheItemIsThenBeingDonated() {
		loginNewUser();
		int id = addItem("儿童自行车", 0);
		ObjectJuanZengActivity a = start(ObjectJuanZengActivity.class, menu(id, R.id.pop_zhuanzeng));
		assertEquals("儿童自行车", shown(a, R.id.name_tv));
		// The recipient field starts a picker screen; its Intent is kept so the picker's result
		// can be handed back to the donation form.
		click(a, R.id.repair_shangjia_et);
		Intent toList = nextStarted(a);
		ObjectWelfareList recipients = start(ObjectWelfareList.class, toList);
		ListView list = (ListView) recipients.findViewById(R.id.pull_listview);
		// Three recipients in all, which the search narrows to one.
		waitFor(() -> rows(list) == 3);
		type(recipients, R.id.search_et, "图书");
		waitFor(() -> rows(list) == 1);
		assertEquals("希望图书角", text(list, 1, R.id.name_tv));

		// A long press offers a dialog whose first item opens the recipient's detail screen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ObjectWelfareDetailActivity detail = start(ObjectWelfareDetailActivity.class, nextStarted(recipients));
		assertEquals("名称：希望图书角", shown(detail, R.id.name_tv));
		assertTrue(shown(detail, R.id.duixiang_introduce_tv).contains("乡村小学学生"));

		// A plain tap picks the recipient and finishes the list; receiveResult then passes its
		// result to the form, which fills in name and phone.
		list.performItemClick(null, 1, 1);
		assertTrue(recipients.isFinishing());
		shadowOf(a).receiveResult(toList, shadowOf(recipients).getResultCode(), shadowOf(recipients).getResultIntent());
		assertEquals("希望图书角", shown(a, R.id.repair_shangjia_et));
		assertEquals("13900000202", shown(a, R.id.phonenumber_tv));
		pickDate(a, "2024", "12", "1");
		submitRefused(a, "请输入描述信息");
		type(a, R.id.desprition, "孩子长大了，车子送给需要的小朋友");
		submit(a);
		// Once submitted, the item's status reads 捐赠中.
		assertEquals("捐赠中", status(id));
	}

	@Test
	public void historyListsEachChangeAndATransferEntryOpensItsChatForAReply() {
		// The owner's account is kept so it can log back in after a second account has asked on
		// the listing.
		String owner = loginNewUser();
		int id = addItem("书桌", 1);
		String photo = appPost(ApiClient.GOODS_GETGOODSINFO, "id", String.valueOf(id)).getAsJsonObject().get("img_ids")
				.getAsString();
		// Transfer with the single photo; the returned listing id is what the chat message refers
		// to.
		String listing = appPost(ApiClient.GOODS_TRANSFER, "goods_imgs", photo, "id", String.valueOf(id), "price", "50",
				"content", "书桌转让", "is_donor", "0").getAsJsonObject().get("id").getAsString();
		login(registerAccount(), PASSWORD);
		appPost(ApiClient.POSTTRANSTERCHAT, "transter_id", listing, "content", "还在吗？能便宜点吗");
		login(owner, PASSWORD);
		// Six changes in this order: transfer, cancel, donate, cancel, repair, discard; the second
		// cancel call is expected to show in the history as 取消捐赠.
		appPost(ApiClient.GOODS_CANCELTRANSFER, "id", String.valueOf(id));
		appPost(ApiClient.ADDDONORLOG, "goods_id", String.valueOf(id), "description", "捐给学校");
		appPost(ApiClient.GOODS_CANCELTRANSFER, "id", String.valueOf(id));
		appPost(ApiClient.AddFIXLOG, "goods_id", String.valueOf(id), "description", "换桌腿");
		appPost(ApiClient.DISCARDGOODS, "id", String.valueOf(id), "description", "太旧了");

		ObjectHistoryActivity h = start(ObjectHistoryActivity.class, menu(id, R.id.pop_history));
		ListView log = (ListView) h.findViewById(R.id.faxian_lv);
		waitFor(() -> log.getAdapter().getCount() == 6);
		// The history lists them newest first: index 0 is the discard, index 5 the first transfer
		// with its content.
		String[] types = { "废弃", "修理", "取消捐赠", "捐赠", "取消转让", "转让" };
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], text(log, i, R.id.type_tv));
		}
		assertEquals("书桌转让", text(log, 5, R.id.content_tv));
		// Recorded starts are cleared so that a tap on the discard entry can be shown to start
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		log.performItemClick(null, 0, 0);
		assertNull(nextStarted(h));
		// A tap on the transfer entry opens its chat screen.
		log.performItemClick(null, 5, 5);

		ObjectHistoryDetailActivity d = start(ObjectHistoryDetailActivity.class, nextStarted(h));
		assertEquals("书桌", shown(d, R.id.name_tv));
		ListView chat = (ListView) d.findViewById(R.id.pull_listview);
		// One message, at position 1 after the header.
		waitFor(() -> rows(chat) == 1);
		assertEquals("还在吗？能便宜点吗", text(chat, 1, R.id.content_tv));
		// The reply button sits in the row view the adapter builds; tapping it opens the reply
		// box.
		chat.getAdapter().getView(1, null, chat).findViewById(R.id.reply).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_bbsreply_rl).getVisibility());
		type(d, R.id.sendmessage_edit, "可以，四十元");
		click(d, R.id.send_reply_btn);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, d.findViewById(R.id.send_bbsreply_rl).getVisibility());

		log.performItemClick(null, 5, 5);
		ObjectHistoryDetailActivity again = start(ObjectHistoryDetailActivity.class, nextStarted(h));
		ListView saved = (ListView) again.findViewById(R.id.pull_listview);
		// Reopening the chat shows two messages with the owner's reply as the first data row,
		// ahead of the earlier question.
		waitFor(() -> rows(saved) == 2);
		assertEquals("可以，四十元", text(saved, 1, R.id.content_tv));
		// The owner's own message: the reply box refuses to answer oneself.
		saved.getAdapter().getView(1, null, saved).findViewById(R.id.reply).performClick();
		assertEquals("您不能回复自己", ShadowToast.getTextOfLatestToast());
	}
}
