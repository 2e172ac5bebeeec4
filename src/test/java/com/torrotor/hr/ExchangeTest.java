package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrotor.hr.model.FaXianBean;
import com.torrotor.hr.ui.MyFaxianActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

/** The exchange board: listings, a listing's detail and chat, my questions, my transfers, my donations. */
public class ExchangeTest extends AppTestBase {
	/** Width of the photos the tests upload, unlike the placeholder's. */
	private static final int PHOTO_WIDTH = 7;

	/** A family at the server, with a session of its own for the data a test starts from. */
	private static final class Family {
		String phone;
		String sid;
		int userId;
	}

	private static Family newFamily() {
		Family f = new Family();
		f.phone = registerAccount();
		try {
			HttpURLConnection c = open("service/users/login", null, "application/x-www-form-urlencoded");
			c.getOutputStream().write(("tel_no=" + f.phone + "&password=" + PASSWORD).getBytes(StandardCharsets.UTF_8));
			f.userId = result(c).getAsJsonObject().get("id").getAsInt();
			f.sid = c.getHeaderField("Set-Cookie").split(";")[0];
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return f;
	}

	private static HttpURLConnection open(String path, String sid, String type) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hr.host") + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (sid != null) {
			c.setRequestProperty("Cookie", sid);
		}
		return c;
	}

	private static JsonElement result(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			JsonObject env = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertEquals(env.toString(), 0, env.get("status").getAsInt());
			return env.getAsJsonObject("data").getAsJsonObject("BIZDATA").get("result");
		}
	}

	/** A form POST in the family's session (name, value, ...); the result. */
	private static JsonElement call(Family f, String path, Object... form) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(form[i + 1]), StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection c = open(path, f.sid, "application/x-www-form-urlencoded");
			c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
			return result(c);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Uploads a small PNG as the app does (multipart part "param"); its file id. */
	private static String upload(Family f) {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(PHOTO_WIDTH, 5, BufferedImage.TYPE_INT_RGB), "png", png);
			HttpURLConnection c = open("OrdFile/upload", f.sid, "multipart/form-data; boundary=XyZ");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"param\"; filename=\"p.png\"\r\n"
						+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(png.toByteArray());
				out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			return result(c).getAsJsonObject().get("file_id").getAsString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An item added and offered for transfer with the parameters the app's add and transfer screens send;
	 * the listing.
	 */
	private static JsonObject offer(Family f, String name, String content, String price, int anonymous, int photos) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < photos; i++) {
			ids.add(upload(f));
		}
		String imgs = String.join(",", ids);
		JsonObject item = call(f, "service/goods/addGoods", "name", name, "owner_flag", 0, "visible_flag", 0,
				"price", "300", "band", "索尼", "is_alert", 0, "img_ids", imgs, "description", "说明书齐全")
				.getAsJsonObject();
		return call(f, "service/goods/transfer", "goods_imgs", imgs, "id", item.get("id").getAsInt(), "goods_name",
				name, "price", price, "goods_brand", "索尼", "goods_category", 0, "content", content, "is_anonymous",
				anonymous, "show_detail", 0, "goods_city", 1, "is_donor", 0).getAsJsonObject();
	}

	/** A name part no other test uses. */
	private static String tag() {
		return "x" + newPhone().substring(6);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---- the screens

	/** The data rows of a list with the pull header at 0 and the load footer last. */
	private static int rows(ListView list) {
		return list.getCount() - 2;
	}

	private static FaXianBean listing(ListView list, int row) {
		return (FaXianBean) list.getItemAtPosition(row + 1);
	}

	/** The view of a data row, scrolled into sight. */
	private static View rowView(ListView list, int row) {
		list.setSelection(row + 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(row + 1 - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, long time, float y) {
		MotionEvent e = MotionEvent.obtain(0, time, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pulls the list down from its top and lets go, as a user asks for a refresh. */
	private static void pullDown(ListView list) {
		list.setSelection(0);
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, t, 20);
		for (int y = 40; y <= 700; y += 60) {
			touch(list, MotionEvent.ACTION_MOVE, t += 100, y);
		}
		touch(list, MotionEvent.ACTION_UP, t + 100, 700);
	}

	/** Scrolls to the end of the list with a slow drag, as a user reaches the footer. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		pass(100);
		System.err.println("DBG h=" + list.getHeight() + " first=" + list.getFirstVisiblePosition() + " last=" + list.getLastVisiblePosition() + " count=" + list.getCount()+ " children=" + list.getChildCount() + " footerpos=" + list.getPositionForView(list.getChildAt(list.getChildCount()-1)));
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, t, 400);
		for (int y = 380; y >= 200; y -= 30) {
			touch(list, MotionEvent.ACTION_MOVE, t += 200, y);
		}
		touch(list, MotionEvent.ACTION_UP, t + 2000, 200);
	}

	private static boolean showsPhoto(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == PHOTO_WIDTH;
	}

	// ---- the jobs

	@Test
	public void theBoardShowsEveryFamilysListingsPageByPageAndARefreshShowsPageOneOnce() {
		System.err.println("DBG start " + System.currentTimeMillis());
		Family a = newFamily();
		String tag = tag();
		for (int i = 0; i < 18; i++) {
			offer(a, tag + "书" + i, "旧书", "5", 0, 0);
		}
		JsonObject finished = offer(a, tag + "台灯", "护眼", "30", 0, 0);
		call(a, "service/goods/finishTransfer", "id", finished.get("goods_id").getAsInt());
		JsonObject cancelled = offer(a, tag + "风扇", "静音", "40", 0, 0);
		call(a, "service/goods/cancelTransfer", "id", cancelled.get("goods_id").getAsInt());
		offer(a, tag + "相机", "九成新", "120", 1, 1);
		System.err.println("DBG offers done " + System.currentTimeMillis());
		loginNewUser();
		MyFaxianActivity board = start(MyFaxianActivity.class);
		ListView list = (ListView) board.findViewById(R.id.pull_listview);
		waitFor(() -> rows(list) == 20);
		View camera = rowView(list, 0);
		assertEquals(tag + "相机", text(camera, R.id.name_tv));
		assertEquals("九成新", text(camera, R.id.content_tv));
		assertEquals(today(), text(camera, R.id.date_tv));
		assertEquals(View.GONE, camera.findViewById(R.id.status_tv).getVisibility());
		waitFor(() -> showsPhoto((ImageView) rowView(list, 0).findViewById(R.id.headImageView)));
		assertEquals("已取消", text(rowView(list, 1), R.id.status_tv));
		assertEquals("已完成", text(rowView(list, 2), R.id.status_tv));
		assertEquals(tag + "书1", listing(list, 19).getGoods_name());

		scrollToEnd(list);
		waitFor(() -> rows(list) > 20);
		assertEquals(tag + "书0", listing(list, 20).getGoods_name());

		offer(a, tag + "新到", "刚挂出", "1", 0, 0);
		pullDown(list);
		waitFor(() -> rows(list) == 20 && (tag + "新到").equals(listing(list, 0).getGoods_name()));
		pass(300);
		waitFor(() -> true);
		HashSet<Integer> ids = new HashSet<>();
		for (int i = 0; i < rows(list); i++) {
			ids.add(listing(list, i).getId());
		}
		assertEquals(20, ids.size());
		assertEquals(20, rows(list));
	}
}
