package com.torrotor.hr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.torrotor.hr.model.FaXianBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.ImagePagerActivity;
import com.torrotor.hr.ui.MyFaXianDetailActivity;
import com.torrotor.hr.ui.MyFaxianActivity;
import com.torrotor.hr.ui.MyJuanZengActivity;
import com.torrotor.hr.ui.MyJuanZengDetailActitivty;
import com.torrotor.hr.ui.MyZhuanRangActivity;
import com.torrotor.hr.ui.MyZiXunActivity;
import com.torrotor.hr.ui.ObjectAbandonedActivity;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/** The exchange board: listings, a listing's detail and chat, my questions, my transfers, my donations. */
public class ExchangeTest extends AppTestBase {
	/** The photos the tests upload are 7 x 5 pixels, unlike the square placeholder. */
	private static final int PHOTO_WIDTH = 7, PHOTO_HEIGHT = 5;

	/** A family at the server, with a session of its own for the data a test starts from. */
	private static final class Family {
		String phone;
		String sid;
	}

	/**
	 * Each family has its own server session, separate from the app's.
	 */
	private static Family newFamily() {
		Family f = new Family();
		f.phone = registerAccount();
		f.sid = session(f.phone);
		return f;
	}

	/** A form POST in the family's session (name, value, ...); the result. */
	private static JsonElement call(Family f, String path, Object... form) {
		StringBuilder b = new StringBuilder();
		// Values are URL-encoded in UTF-8, so Chinese text and the commas in id lists survive.
		// Names go as given.
		for (int i = 0; i < form.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(form[i + 1]), StandardCharsets.UTF_8));
		}
		return result(serverPost(f.sid, path, b.toString()));
	}

	/** Uploads a small PNG as the app does; its file id. */
	private static String upload(Family f) {
		try {
			File png = File.createTempFile("photo", ".png");
			// An all-black 7 x 5 PNG. Its shape tells it apart from the square placeholder.
			ImageIO.write(new BufferedImage(PHOTO_WIDTH, PHOTO_HEIGHT, BufferedImage.TYPE_INT_RGB), "png", png);
			return upload(f.sid, png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An item added and offered for transfer with the parameters the app's add and transfer screens send;
	 * the listing.
	 */
	private static JsonObject offer(Family f, String name, String content, String price, int anonymous, int photos) {
		// Photos are uploaded first. Their ids, joined by commas, go to both img_ids and
		// goods_imgs.
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < photos; i++) {
			ids.add(upload(f));
		}
		String imgs = String.join(",", ids);
		// The item's price of 300 is what the detail shows as the buying price. Brand 索尼 appears
		// in "(索尼)".
		JsonObject item = call(f, "service/goods/addGoods", "name", name, "owner_flag", 0, "visible_flag", 0,
				"price", "300", "band", "索尼", "is_alert", 0, "img_ids", imgs, "description", "说明书齐全")
				.getAsJsonObject();
		// In the listing, "id" is the listing's own id and "goods_id" is the item's. The tests
		// send goods_id to finish or cancel, and id as transter_id.
		return call(f, "service/goods/transfer", "goods_imgs", imgs, "id", item.get("id").getAsInt(), "goods_name",
				name, "price", price, "goods_brand", "索尼", "goods_category", 0, "content", content, "is_anonymous",
				anonymous, "show_detail", 0, "goods_city", 1, "is_donor", 0).getAsJsonObject();
	}

	/** A name part no other test uses. */
	private static String tag() {
		// "x" plus the last five digits of a new phone, e.g. "x00042".
		return "x" + newPhone().substring(6);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---- the screens

	/** The data rows of a list with the pull header at 0 and the load footer last. */
	private static int rows(ListView list) {
		// Minus the pull header at 0 and the load footer, so an empty list gives 0.
		return list.getCount() - 2;
	}

	private static FaXianBean listing(ListView list, int row) {
		// +1 skips the pull header.
		return (FaXianBean) list.getItemAtPosition(row + 1);
	}

	/** The view of a data row, scrolled into sight. */
	private static View rowView(ListView list, int row) {
		// pass() lets the layout put the row on screen. Child indexes count from the first visible
		// position.
		list.setSelection(row + 1);
		pass(100);
		return list.getChildAt(row + 1 - list.getFirstVisiblePosition());
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.pull_listview);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void touch(View v, int action, long time, float y) {
		// downTime 0, x 100, no meta state.
		MotionEvent e = MotionEvent.obtain(0, time, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pulls the list down from its top and lets go, as a user asks for a refresh. */
	private static void pullDown(ListView list) {
		// From y 20, twelve moves to 700 give 680 px of finger travel. At RATIO 2 that is 340 px
		// of pull, enough for any header shorter than that.
		list.setSelection(0);
		pass(100);
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, t, 20);
		for (int y = 40; y <= 700; y += 60) {
			touch(list, MotionEvent.ACTION_MOVE, t += 100, y);
		}
		touch(list, MotionEvent.ACTION_UP, t + 100, 700);
	}

	/** Scrolls to the end of the list with a slow drag, as a user reaches the footer. */
	private static void scrollToEnd(ListView list) {
		// Six moves of (h - 4) / 6 each, 200 ms apart, from h - 2 up to 2. The UP comes 2 s later,
		// so the list sees no fling speed.
		list.setSelection(list.getCount() - 1);
		pass(100);
		int h = list.getHeight();
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, t, h - 2);
		for (int i = 1; i <= 6; i++) {
			touch(list, MotionEvent.ACTION_MOVE, t += 200, h - 2 - i * (h - 4) / 6);
		}
		touch(list, MotionEvent.ACTION_UP, t + 2000, 2);
	}

	/** Makes the app's next request to the path fail before it is sent, as when the network is down. */
	private static void failNext(String path) throws Exception {
		// ApiClient's private static client gets an interceptor. It fails only the first matching
		// request; it stays installed, but disarmed, for the rest of the JVM.
		Field http = ApiClient.class.getDeclaredField("http");
		http.setAccessible(true);
		AtomicBoolean armed = new AtomicBoolean(true);
		((AbstractHttpClient) ((HttpUtils) http.get(null)).getHttpClient()).addRequestInterceptor(
				(HttpRequestInterceptor) (request, context) -> {
					if (request.getRequestLine().getUri().contains(path) && armed.getAndSet(false)) {
						throw new IOException("network down");
					}
				});
	}

	/** Lets replies still on their way arrive (a request the screen should not have sent shows up by then). */
	private static void settle() {
		// Keeps the main looper running for 500 ms.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Taps a data row; the screen it asks for. */
	private static Intent tapRow(Activity a, int row) {
		// Position and id are both row + 1 because of the header.
		list(a).performItemClick(rowView(list(a), row), row + 1, row + 1);
		return nextStarted(a);
	}

	/** The board, after its first page has come. */
	private static MyFaxianActivity board() {
		MyFaxianActivity board = start(MyFaxianActivity.class);
		waitFor(() -> rows(list(board)) > 0);
		return board;
	}

	/** Whether the view shows an uploaded photo (in its shape, whatever the scale it was decoded at). */
	private static boolean showsPhoto(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		int w = ((BitmapDrawable) d).getBitmap().getWidth(), h = ((BitmapDrawable) d).getBitmap().getHeight();
		// The cross-product test allows any scale: 14 x 10 gives 70 - 70 = 0, while a 10 x 10
		// square gives -20 and fails.
		return Math.abs(w * PHOTO_HEIGHT - h * PHOTO_WIDTH) < PHOTO_WIDTH;
	}

	// ---- the jobs

	@Test
	public void theBoardShowsEveryFamilysListingsPageByPageAndARefreshShowsPageOneOnce() throws Exception {
		Family a = newFamily();
		String tag = tag();
		// 21 open or closed listings, newest first. Page one is the camera, the fan, the lamp,
		// then books 17 down to 1 (row 19); book 0 is on page two.
		for (int i = 0; i < 18; i++) {
			offer(a, tag + "书" + i, "旧书", "5", 0, 0);
		}
		JsonObject finished = offer(a, tag + "台灯", "护眼", "30", 0, 0);
		call(a, "service/goods/finishTransfer", "id", finished.get("goods_id").getAsInt());
		JsonObject cancelled = offer(a, tag + "风扇", "静音", "40", 0, 0);
		call(a, "service/goods/cancelTransfer", "id", cancelled.get("goods_id").getAsInt());
		offer(a, tag + "相机", "九成新", "120", 1, 1);

		// A new user in another family sees family a's listings.
		loginNewUser();
		ListView list = list(start(MyFaxianActivity.class));
		waitFor(() -> rows(list) == 20);
		View camera = rowView(list, 0);
		assertEquals(tag + "相机", text(camera, R.id.name_tv));
		assertEquals("九成新", text(camera, R.id.content_tv));
		assertEquals(today(), text(camera, R.id.date_tv));
		assertEquals(View.GONE, camera.findViewById(R.id.status_tv).getVisibility());
		// The photo arrives after the row, so this waits for it.
		waitFor(() -> showsPhoto((ImageView) rowView(list, 0).findViewById(R.id.headImageView)));
		assertEquals("已取消", text(rowView(list, 1), R.id.status_tv));
		assertEquals("已完成", text(rowView(list, 2), R.id.status_tv));
		assertEquals(tag + "书1", listing(list, 19).getGoods_name());

		// a next page that fails for want of network is loaded by the next scroll to the end
		failNext("getTransferList");
		scrollToEnd(list);
		waitFor(() -> "当前无网络连接".equals(ShadowToast.getTextOfLatestToast()));
		scrollToEnd(list);
		waitFor(() -> rows(list) > 20);
		assertEquals(tag + "书0", listing(list, 20).getGoods_name());

		offer(a, tag + "新到", "刚挂出", "1", 0, 0);
		// After a refresh, the new listing leads and page one shows only once: 20 rows with 20
		// distinct ids. settle() gives a late duplicate reply time to show.
		pullDown(list);
		waitFor(() -> rows(list) == 20 && (tag + "新到").equals(listing(list, 0).getGoods_name()));
		settle();
		HashSet<Integer> ids = new HashSet<>();
		for (int i = 0; i < rows(list); i++) {
			ids.add(listing(list, i).getId());
		}
		assertEquals(20, rows(list));
		assertEquals(20, ids.size());
	}

	@Test
	public void searchingTheBoardShowsOnlyListingsWhoseNameHasTheText() {
		Family a = newFamily();
		String tag = tag();
		offer(a, tag + "沙发", "三人座", "200", 0, 0);
		offer(a, tag + "茶几", "实木", "80", 0, 0);
		loginNewUser();
		MyFaxianActivity board = board();
		ListView list = list(board);

		// Each change of text searches again.
		type(board, R.id.search_et, tag + "沙");
		waitFor(() -> rows(list) == 1 && (tag + "沙发").equals(listing(list, 0).getGoods_name()));
		type(board, R.id.search_et, tag + "冰箱");
		waitFor(() -> rows(list) == 0);
		settle();
		assertEquals(0, rows(list));
		type(board, R.id.search_et, "");
		waitFor(() -> rows(list) >= 2);
		assertEquals(tag + "茶几", listing(list, 0).getGoods_name());

		// typed quickly: the reply for the text typed before is not shown
		type(board, R.id.search_et, tag + "沙");
		type(board, R.id.search_et, tag + "茶");
		waitFor(() -> rows(list) == 1 && (tag + "茶几").equals(listing(list, 0).getGoods_name()));
		settle();
		assertEquals(1, rows(list));
	}

	@Test
	public void aListingsDetailShowsTheItemItsPhotosAndItsQuestionsPageByPage() {
		Family a = newFamily();
		Family b = newFamily();
		String tag = tag();
		offer(a, tag + "匿名椅", "不想露名", "10", 1, 0);
		JsonObject camera = offer(a, tag + "相机", "九成新", "120", 0, 2);
		int id = camera.get("id").getAsInt();
		JsonObject first = null;
		// 21 questions from b, with one answer by a to the first. Page one holds the answer at 0
		// and 问题21 at 1; page two brings the total to 22 rows, with 问题1 at row 21.
		for (int i = 1; i <= 21; i++) {
			JsonObject q = call(b, "service/goods/postTransterChat", "transter_id", id, "city_id", 1, "content", "问题" + i)
					.getAsJsonObject();
			first = first == null ? q : first;
		}
		call(a, "service/goods/replyTransterChat", "family_id", first.get("family_id").getAsInt(), "id",
				first.get("id").getAsInt(), "content", "答复");
		login(b.phone, PASSWORD);
		MyFaxianActivity board = board();
		MyFaXianDetailActivity d = start(MyFaXianDetailActivity.class, tapRow(board, 0));
		assertEquals("发现详情", text(d, R.id.tv_title));
		// Name, then the brand in brackets, then a trailing space.
		assertEquals(tag + "相机 (索尼) ", text(d, R.id.bind_tv));
		assertEquals("￥120", text(d, R.id.zhuan_price_tv));
		assertEquals("￥300", text(d, R.id.buy_price_tv));
		assertEquals("九成新", text(d, R.id.desprition));
		assertEquals(a.phone, text(d, R.id.name_tv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.zixun_tv).getVisibility());
		ListView chat = list(d);
		waitFor(() -> rows(chat) == 20);
		View answer = rowView(chat, 0);
		assertEquals("答复", text(answer, R.id.content_tv));
		assertEquals(a.phone, text(answer, R.id.name_tv));
		assertEquals(View.GONE, answer.findViewById(R.id.own_relative).getVisibility());
		View mine = rowView(chat, 1);
		assertEquals("问题21", text(mine, R.id.content_own_tv));
		assertEquals(View.GONE, mine.findViewById(R.id.he_relative).getVisibility());
		scrollToEnd(chat);
		waitFor(() -> rows(chat) == 22);
		assertEquals("问题1", text(rowView(chat, 21), R.id.content_own_tv));

		LinearLayout photos = (LinearLayout) d.findViewById(R.id.note_imageViews_linear);
		String[] ids = camera.get("goods_imgs").getAsString().split(",");
		assertEquals(2, photos.getChildCount());
		// Each photo's tag is its file id. The second one opens the pager at index 1 with all the
		// ids.
		assertEquals(ids[1], photos.getChildAt(1).getTag());
		photos.getChildAt(1).performClick();
		Intent full = nextStarted(d);
		assertArrayEquals(ids, full.getStringArrayExtra("images"));
		ImagePagerActivity pager = start(ImagePagerActivity.class, full);
		ViewPager p = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(2, p.getAdapter().getCount());
		assertEquals(1, p.getCurrentItem());
		waitFor(() -> p.getChildCount() == 2 && showsPhoto((ImageView) p.getChildAt(0).findViewById(R.id.image))
				&& showsPhoto((ImageView) p.getChildAt(1).findViewById(R.id.image)));

		// The anonymous listing was offered first, so it is row 1, and it shows "匿名" for the name.
		MyFaXianDetailActivity anonymous = start(MyFaXianDetailActivity.class, tapRow(board, 1));
		assertEquals("匿名", text(anonymous, R.id.name_tv));
	}

	@Test
	public void aMemberOfAnotherFamilyAsksAboutAListing() {
		Family a = newFamily();
		String tag = tag();
		int id = offer(a, tag + "婴儿车", "用了半年", "150", 0, 0).get("id").getAsInt();
		String phone = loginNewUser();
		MyFaXianDetailActivity d = start(MyFaXianDetailActivity.class, tapRow(board(), 0));
		View box = d.findViewById(R.id.send_bbsreply_rl);
		ListView chat = list(d);
		// The tag marks the first chat load as done, so 0 rows means an empty chat rather than one
		// not loaded yet.
		waitFor(() -> chat.getTag() != null);
		assertEquals(0, rows(chat));

		click(d, R.id.zixun_tv);
		assertEquals(View.VISIBLE, box.getVisibility());
		click(d, R.id.send_reply_btn);
		assertEquals("评论意见不能为空", ShadowToast.getTextOfLatestToast());
		type(d, R.id.sendmessage_edit, "还在吗？");
		click(d, R.id.send_reply_btn);
		waitFor(() -> rows(chat) == 1);
		assertEquals(View.GONE, box.getVisibility());
		assertEquals("还在吗？", text(rowView(chat, 0), R.id.content_own_tv));
		assertEquals(phone, text(rowView(chat, 0), R.id.name_own_tv));
		JsonObject q = call(a, "service/goods/getMyTransterChat", "transter_id", id).getAsJsonObject()
				.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("还在吗？", q.get("content").getAsString());
		// A question has reply_id 0; a reply carries its question's id.
		assertEquals(0, q.get("reply_id").getAsInt());

		click(d, R.id.zixun_tv);
		// With the box open, back closes the box and keeps the screen.
		assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, box.getVisibility());
		assertFalse(d.isFinishing());
	}

	@Test
	public void noOneAsksAboutTheirOwnFamilysListing_andAClosedListingTakesNoQuestions() {
		Family a = newFamily();
		Family b = newFamily();
		String tag = tag();
		JsonObject closing = offer(a, tag + "旧电视", "能看", "60", 0, 0);
		offer(a, tag + "书架", "五层", "40", 0, 0);
		login(a.phone, PASSWORD);
		MyFaXianDetailActivity own = start(MyFaXianDetailActivity.class, tapRow(board(), 0));
		assertEquals(View.GONE, own.findViewById(R.id.zixun_tv).getVisibility());

		login(b.phone, PASSWORD);
		MyFaXianDetailActivity d = start(MyFaXianDetailActivity.class, tapRow(board(), 1));
		assertEquals(tag + "旧电视 (索尼) ", text(d, R.id.bind_tv));
		// Cancelled after the screen opened, so the app still offers the box, and the server
		// refuses the question.
		call(a, "service/goods/cancelTransfer", "id", closing.get("goods_id").getAsInt());
		click(d, R.id.zixun_tv);
		type(d, R.id.sendmessage_edit, "还能买吗？");
		click(d, R.id.send_reply_btn);
		waitFor(() -> "该转让已经结束".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_bbsreply_rl).getVisibility());
		assertEquals(0, call(b, "service/Goods/getMyAskInfo").getAsJsonObject().getAsJsonArray("list").size());
	}

	@Test
	public void myQuestionsListTheListingsIAskedAboutAndOpenThemForAsking() {
		Family a = newFamily();
		Family b = newFamily();
		String tag = tag();
		int first = offer(a, tag + "吉他", "送琴包", "300", 0, 0).get("id").getAsInt();
		int second = offer(a, tag + "钢琴", "立式", "3000", 0, 1).get("id").getAsInt();
		offer(a, tag + "鼓", "全套", "900", 0, 0);
		call(b, "service/goods/postTransterChat", "transter_id", first, "city_id", 1, "content", "琴弦新吗？");
		call(b, "service/goods/postTransterChat", "transter_id", second, "city_id", 1, "content", "能送货吗？");
		login(b.phone, PASSWORD);
		MyZiXunActivity mine = start(MyZiXunActivity.class);
		ListView list = list(mine);
		waitFor(() -> rows(list) == 2);
		assertEquals("我的咨询", text(mine, R.id.title_tv));
		assertEquals(tag + "钢琴", text(rowView(list, 0), R.id.name_tv));
		assertEquals(tag + "吉他", text(rowView(list, 1), R.id.name_tv));
		waitFor(() -> showsPhoto((ImageView) rowView(list, 0).findViewById(R.id.headImageView)));

		Intent open = tapRow(mine, 0);
		assertEquals("ZIXUN", open.getStringExtra("Flag"));
		MyFaXianDetailActivity d = start(MyFaXianDetailActivity.class, open);
		assertEquals("咨询详情", text(d, R.id.tv_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.zixun_tv).getVisibility());
		ListView chat = list(d);
		waitFor(() -> rows(chat) == 1);
		assertEquals("能送货吗？", text(rowView(chat, 0), R.id.content_own_tv));
	}

	@Test
	public void myTransfersShowTheQuestionsOnAListingAndTheOwnerReplies() {
		Family a = newFamily();
		Family b = newFamily();
		String tag = tag();
		int id = offer(a, tag + "书桌", "带抽屉", "90", 0, 0).get("id").getAsInt();
		int question = call(b, "service/goods/postTransterChat", "transter_id", id, "city_id", 1, "content", "能便宜吗？")
				.getAsJsonObject().get("id").getAsInt();
		login(a.phone, PASSWORD);
		MyZhuanRangActivity mine = start(MyZhuanRangActivity.class, new Intent().putExtra("type", 0));
		ListView list = list(mine);
		waitFor(() -> rows(list) == 1);
		assertEquals("我的转让", text(mine, R.id.title_tv));
		assertEquals(tag + "书桌", text(rowView(list, 0), R.id.name_tv));

		MyFaXianDetailActivity d = start(MyFaXianDetailActivity.class, tapRow(mine, 0));
		assertEquals("转让详情", text(d, R.id.tv_title));
		assertEquals(View.GONE, d.findViewById(R.id.zixun_tv).getVisibility());
		ListView chat = list(d);
		waitFor(() -> rows(chat) == 1);
		assertEquals("能便宜吗？", text(rowView(chat, 0), R.id.content_tv));
		rowView(chat, 0).findViewById(R.id.reply).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_bbsreply_rl).getVisibility());
		type(d, R.id.sendmessage_edit, "可以，八十");
		click(d, R.id.send_reply_btn);
		waitFor(() -> rows(chat) == 2);
		View answer = rowView(chat, 0);
		assertEquals("可以，八十", text(answer, R.id.content_own_tv));
		assertEquals(View.GONE, answer.findViewById(R.id.reply).getVisibility());
		assertEquals(View.VISIBLE, rowView(chat, 1).findViewById(R.id.reply).getVisibility());
		JsonObject r = call(b, "service/goods/getTransterChat", "transter_id", id).getAsJsonObject()
				.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("可以，八十", r.get("content").getAsString());
		assertEquals(question, r.get("reply_id").getAsInt());
	}

	@Test
	public void aLongPressOnMyTransferEditsItsPriceTextAndPhotos() {
		Family a = newFamily();
		String tag = tag();
		JsonObject offered = offer(a, tag + "单车", "九成新", "120", 0, 2);
		String[] ids = offered.get("goods_imgs").getAsString().split(",");
		login(a.phone, PASSWORD);
		MyZhuanRangActivity mine = start(MyZhuanRangActivity.class, new Intent().putExtra("type", 0));
		ListView list = list(mine);
		waitFor(() -> rows(list) == 1);

		// Position 1 is the first data row. Menu item 1 is "修改", started with request code 11.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 0), 1, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改", menu.getListView().getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(1);
		ShadowActivity.IntentForResult edit = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(11, edit.requestCode);
		ObjectAbandonedActivity form = start(ObjectAbandonedActivity.class, edit.intent);
		assertEquals("修改转让", text(form, R.id.title_tv));
		assertEquals("120", text(form, R.id.price_et));
		assertEquals("九成新", text(form, R.id.desprition));
		type(form, R.id.price_et, "99");
		type(form, R.id.desprition, "降价出");
		LinearLayout tiles = (LinearLayout) form.findViewById(R.id.note_imageViews_linear);
		assertEquals(2, tiles.getChildCount());
		// Removes the second photo, leaving only ids[0].
		tiles.getChildAt(1).findViewById(R.id.coco_view).performClick();
		click(form, R.id.objec_finish);
		waitFor(form::isFinishing);

		// The edit form's result is handed to the list screen by hand.
		shadowOf(mine).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);
		waitFor(() -> rows(list) == 1 && "降价出".equals(listing(list, 0).getContent()));
		assertEquals("降价出", text(rowView(list, 0), R.id.content_tv));
		assertEquals("99", listing(list, 0).getPrice());
		assertEquals(ids[0], listing(list, 0).getGoods_imgs());

		// the transfer list of the donations screen: a long press on the header or the footer does nothing
		MyJuanZengActivity transfers = start(MyJuanZengActivity.class, new Intent().putExtra("type", 0));
		ListView tl = list(transfers);
		waitFor(() -> rows(tl) == 1);
		// Position 0 is the header and 2 the footer after one row. Both presses are consumed, and
		// no menu opens.
		assertTrue(tl.getOnItemLongClickListener().onItemLongClick(tl, tl.getChildAt(0), 0, 0));
		assertTrue(tl.getOnItemLongClickListener().onItemLongClick(tl, rowView(tl, 1), 2, 2));
	}

	@Test
	public void myDonationsListTheRecordsAndOneOpensReadOnly() {
		Family a = newFamily();
		String tag = tag();
		// Price, photos and description are left empty for a donated item.
		int goods = call(a, "service/goods/addGoods", "name", tag + "冬衣", "owner_flag", 0, "visible_flag", 0, "price", "",
				"is_alert", 0, "img_ids", "", "description", "").getAsJsonObject().get("id").getAsInt();
		call(a, "service/goods/addDonorLog", "goods_id", goods, "goods_name", tag + "冬衣", "description", "五件棉衣",
				"donor_name", "红十字会", "donor_contact", "01012345678", "donor_date", "2024-12-01");
		login(a.phone, PASSWORD);
		MyJuanZengActivity mine = start(MyJuanZengActivity.class, new Intent().putExtra("type", 1));
		ListView list = list(mine);
		waitFor(() -> rows(list) == 1);
		assertEquals("我的捐赠", text(mine, R.id.title_tv));
		assertEquals(tag + "冬衣:五件棉衣", text(rowView(list, 0), R.id.content_tv));

		Intent open = tapRow(mine, 0);
		// The intent carries the item's id.
		assertEquals(goods, open.getIntExtra("id", 0));
		MyJuanZengDetailActitivty d = start(MyJuanZengDetailActitivty.class, open);
		waitFor(() -> text(d, R.id.name_tv).length() > 0);
		assertEquals(tag + "冬衣", text(d, R.id.name_tv));
		assertEquals("五件棉衣", text(d, R.id.desprition));
		assertEquals("红十字会", text(d, R.id.repair_shangjia_et));
		assertEquals("2024-12-01", text(d, R.id.date_tv));
		assertEquals("01012345678", text(d, R.id.phonenumber_tv));
		assertFalse(d.findViewById(R.id.phonenumber_tv).isEnabled());
		assertEquals(View.GONE, d.findViewById(R.id.objec_finish).getVisibility());
		click(d, R.id.return_ib);
		assertTrue(d.isFinishing());
	}
}
