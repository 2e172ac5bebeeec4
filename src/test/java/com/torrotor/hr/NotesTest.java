package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.db.DBHelper;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.synchronize.SynService;
import com.torrotor.hr.ui.ImagePagerActivity;
import com.torrotor.hr.ui.NoteAddActivity;
import com.torrotor.hr.ui.NoteChooseMemberActivity;
import com.torrotor.hr.ui.NoteDetailActivity;
import com.torrotor.hr.ui.NoteMainActivity;
import com.torrotor.hr.ui.NoteModifyActivity;
import com.torrotor.hr.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The notes tab: list, add (text, date, photos, voice memo, members), open, edit, delete, search, copy, share, sync. */
public class NotesTest extends AppTestBase {
	/**
	 * Every MediaPlayer the app creates is added here in creation order, so the last entry is the
	 * player behind the latest tap on a play bar.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * The services this test builds; their sync threads are stopped after each test.
	 */
	private final List<SynService> services = new ArrayList<SynService>();

	@Before
	public void setUp() {
		// Robolectric plays nothing: every sound "lasts" 0.2 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The app's database helper is a singleton that outlives a test's application: start without notes.
		DBHelper.getInstance(app()).getWritableDatabase().delete(DBHelper.TABLE_DIARY, null, null);
	}

	/** SynService's own thread wakes every 60 s for ever (as on a device); end it so it can't reach later tests. */
	@After
	public void stopSyncThreads() throws Exception {
		// Both fields are reached by reflection, so renaming isPostNote or isRun in SynService
		// makes this teardown fail with NoSuchFieldException.
		for (SynService s : services) {
			set(s, "isPostNote", true);
			set(s, "isRun", false);
		}
	}

	private static void set(Object o, String name, Object value) throws Exception {
		// getDeclaredField looks only at the object's own class, not at its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static HKApplication app() {
		return HKApplication.getInstance();
	}

	// ---- the server ----

	/** The diaries the server holds for this member, all of them (deleted ones too). */
	private static JsonArray serverNotes(String phone) {
		// One page of up to 1000 diaries is requested so that a single call returns all of a
		// test's notes; anything past 1000 would be cut off.
		return result(serverPost(session(phone), "service/diary/syncData", "page_size=1000")).getAsJsonObject().getAsJsonArray("list");
	}

	private static JsonObject serverNote(String phone, String content) {
		for (JsonElement e : serverNotes(phone)) {
			// The first diary with exactly this text wins, so note texts must be unique within a
			// test.
			if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no note " + content + " at the server");
	}

	/** A real image file of the given width (5 high). */
	private static File image(int width) throws IOException {
		File f = File.createTempFile("photo", ".jpg");
		// Every photo is 5 pixels high and only the width varies, so a photo can later be told
		// apart by its width or its aspect ratio alone.
		ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private static byte[] download(String path) throws IOException {
		try (InputStream in = new URL(System.getProperty("hr.host") + path).openStream()) {
			return in.readAllBytes();
		}
	}

	// ---- the app ----

	/** The notes tab, built directly (Robolectric starts no tab content). */
	private static NoteMainActivity notes() {
		return start(NoteMainActivity.class);
	}

	private static ListView list(NoteMainActivity m) {
		return (ListView) m.findViewById(R.id.note_listView);
	}

	/** The list's rows as it draws them (the adapter's rows, without the pull header and the footer). */
	private static List<View> rows(NoteMainActivity m) {
		ListView lv = list(m);
		// Unwrapping drops the header and the footer, so index 0 here is the first note.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row on each call, so these views
			// show the adapter's data as it is now, not the views on screen.
			rows.add(a.getView(i, null, lv));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of the rows, top down. */
	private static List<String> contents(NoteMainActivity m) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(m)) {
			texts.add(text(row, R.id.note_item_content));
		}
		return texts;
	}

	private static int row(NoteMainActivity m, String content) {
		// indexOf gives the topmost row with that text.
		int i = contents(m).indexOf(content);
		assertTrue(content + " not in the list", i >= 0);
		return i;
	}

	private static String footer(NoteMainActivity m) {
		return text(m.getWindow().getDecorView(), R.id.listview_foot_more);
	}

	/** Taps a row (list positions count the pull header). */
	private static Intent open(NoteMainActivity m, String content) {
		int i = row(m, content);
		// Row 0 is list position 1, because the pull header takes position 0.
		list(m).performItemClick(rows(m).get(i), i + 1, i + 1);
		return nextStarted(m);
	}

	/** Long-presses a row; the menu it offers. */
	private static AlertDialog menu(NoteMainActivity m, String content) {
		int i = row(m, content);
		ListView lv = list(m);
		lv.getOnItemLongClickListener().onItemLongClick(lv, rows(m).get(i), i + 1, i + 1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog d) {
		List<String> items = new ArrayList<String>();
		for (CharSequence c : shadowOf(d).getItems()) {
			items.add(c.toString());
		}
		return items;
	}

	/** The request a screen made for a result, and the screen it asked for, built with it. */
	private static <T extends Activity> T screenFor(Activity from, Class<T> cls, Intent[] request) {
		// The request goes back through the array because result() needs this same intent, with
		// its request code, to deliver the answer.
		request[0] = shadowOf(from).getNextStartedActivityForResult().intent;
		return start(cls, request[0]);
	}

	/** Closes a screen and hands its result to the screen that asked for it. */
	private static void result(Activity to, Intent request, Activity from) {
		// A result is passed on only once the screen has closed itself.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Saves the add or edit screen (its check mark) and waits until it has closed. */
	private static void save(Activity screen) {
		click(screen, R.id.main_note_ok);
		// The screen may close after the click returns, so the next step must not start until it
		// has.
		waitFor(screen::isFinishing);
	}

	/** Adds a note with just a text through the add screen; back on the list. */
	private static void add(NoteMainActivity m, String content) {
		click(m, R.id.main_note_add);
		Intent[] request = new Intent[1];
		NoteAddActivity add = screenFor(m, NoteAddActivity.class, request);
		type(add, R.id.note_add_content, content);
		save(add);
		result(m, request[0], add);
	}

	/** Edits a note's text through its list menu's first entry, as the user does. */
	private static void edit(NoteMainActivity m, String content, String newContent) {
		shadowOf(menu(m, content)).clickOnItem(0);
		Intent[] request = new Intent[1];
		NoteModifyActivity modify = screenFor(m, NoteModifyActivity.class, request);
		type(modify, R.id.note_add_content, newContent);
		save(modify);
		result(m, request[0], modify);
	}

	/** Inserts a photo: "插入图片", then the album (the picked file comes back) or the camera (it writes the file). */
	private static void addPhoto(Activity screen, boolean camera, int width) throws IOException {
		ViewGroup strip = (ViewGroup) screen.findViewById(R.id.note_imageViews_linear);
		int tiles = strip.getChildCount();
		click(screen, R.id.note_add_photo_btn);
		installMediaStore();
		// Item 0 of the choice is the album and item 1 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Intent data = null;
		if (camera) {
			// The camera must write to the file named by EXTRA_OUTPUT, so the test puts the image
			// there itself and replaces any file already there.
			File out = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Files.move(image(width).toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} else {
			// The album answers with the picked file's Uri as its data, while the camera answers
			// with no data at all.
			data = new Intent().setData(Uri.fromFile(image(width)));
		}
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
		waitFor(() -> strip.getChildCount() == tiles + 1);
	}

	/** Holds the record button: a beep, then the recorder runs until the button is let go after `millis`; its file. */
	private static File holdRecordButton(Activity screen, long millis, boolean waitForSound) throws InterruptedException {
		long start = System.currentTimeMillis();
		// These are the names present before the press, so the new recording is the file that is
		// not among them.
		List<String> before = Arrays.asList(new File(NoteFileHelper.getRecordPath(app())).list());
		File[] wav = new File[1];
		View button = screen.findViewById(R.id.take_audio_btn);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pass(300);// the beep
		if (waitForSound) {
			// the recorder's thread keeps to the (test) clock from its first read on: let it start, then time passes
			waitFor(() -> {
				for (File f : new File(NoteFileHelper.getRecordPath(app())).listFiles()) {
					// A 44-byte WAV file is a header with no samples, so only a new file that
					// already holds audio is taken.
					wav[0] = before.contains(f.getName()) || f.length() <= 44 ? wav[0] : f;
				}
				return wav[0] != null;
			});
			pass(millis - 300);
			// This waits for more than 16000 bytes of samples past the header, so the file holds
			// real audio before the button goes up.
			waitFor(() -> wav[0].length() > 44 + 16000);
			// the screen times the press on the wall clock
			Thread.sleep(Math.max(0, millis - (System.currentTimeMillis() - start)));
		} else {
			pass(millis - 300);
		}
		// The up event is timed at millis, so the event itself also reports a press of that
		// length.
		button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 5, 5, 0));
		// This stays null when waitForSound is false.
		return wav[0];
	}

	/** The play bar: shown, and a tap plays the memo (the bar's animation runs). */
	private void assertPlays(Activity screen, String path) {
		View bar = screen.findViewById(R.id.tweet_audio_layout);
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		bar.performClick();
		// This relies on the create listener in setUp, so the tap must have made a new player.
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
		assertTrue(((AnimationDrawable) ((ImageView) screen.findViewById(R.id.tweet_audio_controller)).getDrawable()).isRunning());
	}

	/** Holds the record button over a second, but lets go before the beep has ended: no recorder starts then or after. */
	private static void letGoBeforeTheBeep(Activity screen) throws InterruptedException {
		File dir = new File(NoteFileHelper.getRecordPath(app()));
		int files = dir.list().length;
		View button = screen.findViewById(R.id.take_audio_btn);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The wall clock passes a second, so the press is not too short, but the test clock stands
		// still, so the beep has not ended.
		Thread.sleep(1100);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
		// This gives a late recorder time to start and leave a file, which the count below would
		// then catch.
		pass(1000);
		assertEquals(files, dir.list().length);
	}

	/** Long-presses the play bar and confirms: the memo goes, the record button is back. */
	private static void deleteMemo(Activity screen) {
		screen.findViewById(R.id.tweet_audio_layout).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.findViewById(R.id.take_audio_btn).getVisibility() == View.VISIBLE);
	}

	/**
	 * A short clip, deleted; then the button held to the 60 s limit: the countdown shows in the last 10 s only, and at
	 * the limit the memo is kept and plays. Its mp3.
	 */
	private File recordToTheLimit(Activity screen) throws InterruptedException {
		holdRecordButton(screen, 2500, true);
		waitFor(() -> screen.findViewById(R.id.tweet_audio_layout).getVisibility() == View.VISIBLE);
		deleteMemo(screen);
		File dir = new File(NoteFileHelper.getRecordPath(app()));
		List<String> before = Arrays.asList(dir.list());
		View button = screen.findViewById(R.id.take_audio_btn);
		TextView countdown = (TextView) screen.findViewById(R.id.tweet_pub_record_status_time_mes);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pass(300);// the beep: the recorder and its one-second timer start
		// This takes the first file that was not present before the press, and it throws if the
		// recorder made none.
		File wav = dir.listFiles(f -> !before.contains(f.getName()))[0];
		waitFor(() -> wav.length() > 44);
		// On the test clock, the 0.3 s beep plus 49 s makes 49.3 s recorded, with more than 10 s
		// left, so no countdown shows yet.
		pass(49000);
		assertEquals(View.INVISIBLE, countdown.getVisibility());
		// At 50.3 s only 10 s remain, so the countdown appears.
		pass(1000);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals("录音时间还剩下10秒", countdown.getText().toString());
		// At 60.8 s the limit has passed and the countdown is hidden again.
		pass(10500);
		assertEquals(View.INVISIBLE, countdown.getVisibility());
		// The up event is timed at 60800 ms to match the test clock.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 60800, MotionEvent.ACTION_UP, 5, 5, 0));
		// The mp3 is named after the wav, with ".mp3" added to its full path.
		File mp3 = new File(wav.getPath() + ".mp3");
		assertPlays(screen, mp3.getPath());
		return mp3;
	}

	/** Inserts an album photo whose Uri names no file (as a cloud album's does): the app reads it from the Uri. */
	private static void addPhotoWithoutPath(Activity screen, int width) throws IOException {
		ViewGroup strip = (ViewGroup) screen.findViewById(R.id.note_imageViews_linear);
		int tiles = strip.getChildCount();
		click(screen, R.id.note_add_photo_btn);
		installMediaStore();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://com.example.cloud/photo/" + width);
		// A FileInputStream can be read through only once, so each registered Uri serves one
		// insert.
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(image(width)));
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> strip.getChildCount() == tiles + 1);
	}

	/** The width of the image a photo tile (or a path) holds. */
	private static int width(Object photo) throws IOException {
		// A tile's tag or a path string gives the file's path through toString either way.
		return ImageIO.read(new File(photo.toString())).getWidth();
	}

	/** The member chooser the screen opened: toggles the named rows, confirms, and hands the flag back. */
	private static List<String> chooseMembers(Activity screen, String... toggle) {
		Intent[] request = new Intent[1];
		NoteChooseMemberActivity chooser = screenFor(screen, NoteChooseMemberActivity.class, request);
		ListView lv = (ListView) chooser.findViewById(R.id.lv_myfamily_member);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			shown.add(text(row, R.id.tv_myfamilymeber_membername)
					+ (((android.widget.CheckBox) row.findViewById(R.id.check_member)).isChecked() ? "+" : "-"));
			if (Arrays.asList(toggle).contains(text(row, R.id.tv_myfamilymeber_membername))) {
				lv.performItemClick(row, i, i);
			}
		}
		// This confirms through the handler directly and passes it no View.
		chooser.selectOk(null);
		result(screen, request[0], chooser);
		return shown;
	}

	/** What NoteMainActivity.onStart asks of SynService: upload what is unposted, pull syncData, then broadcast. */
	private void sync() {
		int before = syncBroadcasts();
		// Flags 0 and start id 1 stand for a first start by the system.
		services.add(Robolectric.buildService(SynService.class, new Intent(SynService.ACTION_SYNC_NOTE)).create()
				.startCommand(0, 1).get());
		// Broadcasts are counted rather than searched for, because the shadow keeps every one sent
		// so far.
		waitFor(() -> syncBroadcasts() > before);
		// This lets the list's receiver reload before the caller reads the rows.
		pass(10);
	}

	private static int syncBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			n += SynService.ACTION_SYNC_NOTE.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Runs the jobs the screens queued through HKApplication's SynInterface (its startService intents). */
	private void runQueuedJobs() {
		Intent i;
		// This drains every queued start; starts with other actions are dropped without running.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			if (SynService.ACTION_ADD_TOSYN.equals(i.getAction())) {
				int done = app().getmCompletedSyns().size();
				services.add(Robolectric.buildService(SynService.class, i).create().startCommand(0, 1).get());
				// Each job counts as done once the application's list of completed syncs grows.
				waitFor(() -> app().getmCompletedSyns().size() > done);
			}
		}
	}

	/** Whether the view shows one of our images (width x 5), maybe scaled: they differ in shape. */
	private static boolean showsImage(ImageView v, int width) {
		Drawable d = v == null ? null : v.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		android.graphics.Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Widths 7, 9, 11 and 13 give ratios of 1.4, 1.8, 2.2 and 2.6. A tolerance of 0.15 is well
		// under the 0.4 between neighbours, so scaling passes but widths are never confused.
		return Math.abs(b.getWidth() / (double) b.getHeight() - width / 5.0) < 0.15;
	}

	/** The detail screen's menu ("更多"), then one of its items. */
	private static void detailMenu(NoteDetailActivity detail, int item) {
		tap(detail, "更多");
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** Scrolls the list to its end; when the scroll stops, the list's scroll listener sees the footer. */
	private static void scrollToFooter(NoteMainActivity m) {
		ListView lv = list(m);
		// Selecting the last position brings the footer into view.
		lv.setSelection(lv.getCount() - 1);
		until(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		// The listener is read by reflection from AbsListView's private field, and the idle state
		// is then reported to it by hand.
		android.widget.AbsListView.OnScrollListener l = org.robolectric.util.ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down past its header and lets go. */
	private static void pullToRefresh(NoteMainActivity m) {
		ListView lv = list(m);
		until(() -> lv.getFirstVisiblePosition() == 0);
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Nine moves of 50 px each, from y 60 down to 460, make a 450 px pull, timed 120 to 920 ms
		// before the up at 1000 ms.
		for (int y = 60; y <= 460; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, y * 2, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 460, 0));
		pass(10);
	}

	/**
	 * Swaps the app's local database for that of another device of the family (kept aside, or new), as when a
	 * member uses a phone of his own.
	 */
	private void device(String name) throws IOException {
		DBHelper helper = DBHelper.getInstance(app());
		File db = new File(helper.getWritableDatabase().getPath());
		// The helper is closed so the database files can be moved while nothing holds them open.
		helper.close();
		File dir = db.getParentFile();
		// The nanoTime prefix keeps these directories apart from those of other test instances,
		// which matters because Files.move fails if its target exists.
		File away = new File(dir, devices + currentDevice);
		away.mkdirs();
		for (File f : dir.listFiles()) {
			// Every file whose name starts with the database's name moves with it, journal files
			// included.
			if (f.getName().startsWith(db.getName())) {
				Files.move(f.toPath(), new File(away, f.getName()).toPath());
			}
		}
		File back = new File(dir, devices + name);
		// A device seen for the first time has no directory, so the app then starts with no
		// database.
		if (back.isDirectory()) {
			for (File f : back.listFiles()) {
				Files.move(f.toPath(), new File(dir, f.getName()).toPath());
			}
		}
		currentDevice = name;
	}

	/** The phone a test starts on is "a"'s. */
	private String currentDevice = "a";
	private final String devices = "device-" + System.nanoTime() + "-";

	/** The image of the pager's page in view. */
	private static ImageView currentPage(ViewPager vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			// The page in view is the child whose left edge equals the scroll position; in
			// mid-scroll no child matches and null is returned.
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
				return (ImageView) vp.getChildAt(i).findViewById(R.id.image);
			}
		}
		return null;
	}

	/** Lets the clock run while waiting (image loads land in layout passes). */
	private static void until(BooleanSupplier c) {
		waitFor(() -> {
			// Each poll advances the test clock by 20 ms, so posted work can run between checks.
			pass(20);
			return c.getAsBoolean();
		});
	}

	// ---- the jobs ----

	@Test
	public void addTakesTextDatePhotosAndMembers_andTheNoteShowsAndOpens() throws IOException {
		String a = registerAccount();
		String b = registerAccount();
		joinFamily(a, b);
		login(a, PASSWORD);
		NoteMainActivity m = notes();
		click(m, R.id.main_note_add);
		Intent[] request = new Intent[1];
		NoteAddActivity add = screenFor(m, NoteAddActivity.class, request);
		assertEquals(a, text(add.getWindow().getDecorView(), R.id.owner_flag_textView));

		// an empty note is refused
		click(add, R.id.main_note_ok);
		assertEquals("请输入日记内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// the date: this year is on the year wheel (it once ended at 2020)
		click(add, R.id.create_time_linear);
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		for (int i = 0; i < year.getAdapter().getItemsCount(); i++) {
			if (thisYear.equals(year.getAdapter().getItem(i))) {
				// This selects the item equal to this year; the date assertion below fails if the
				// wheel lacks it.
				year.setCurrentItem(i);
			}
		}
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
		// Wheel indexes start at 0, so month item 2 is March and day item 14 is the 15th, which
		// gives "-03-15".
		picker.findViewById(R.id.sure_tv).performClick();
		assertEquals(thisYear + "-03-15", text(add.getWindow().getDecorView(), R.id.create_time_textView));

		addPhoto(add, false, 9);
		addPhoto(add, true, 11);
		// an album photo whose Uri names no file is read from the Uri (and taken out again)
		addPhotoWithoutPath(add, 13);
		ViewGroup strip = (ViewGroup) add.findViewById(R.id.note_imageViews_linear);
		assertEquals(13, width(strip.getChildAt(3).getTag()));
		strip.getChildAt(3).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> strip.getChildCount() == 4);

		// who may see it: everybody is ticked at first (flag 0); untick b
		add.findViewById(R.id.select_visble_flag_linearlayout).performClick();
		assertEquals(Arrays.asList(a + "+", b + "+"), chooseMembers(add, b));
		assertEquals(a, text(add.getWindow().getDecorView(), R.id.visible_flag_textView));
		// opened again, the chooser ticks what the flag holds
		add.findViewById(R.id.select_visble_flag_linearlayout).performClick();
		assertEquals(Arrays.asList(a + "+", b + "-"), chooseMembers(add));
		// the owner: the chooser leaves out the writer, who stays an owner
		add.findViewById(R.id.select_owner_flag_linearlayout).performClick();
		assertEquals(Arrays.asList(b + "+"), chooseMembers(add));
		assertEquals(a + "," + b, text(add.getWindow().getDecorView(), R.id.owner_flag_textView));

		type(add, R.id.note_add_content, "去公园散步");
		save(add);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		result(m, request[0], add);
		assertEquals(Arrays.asList("去公园散步"), contents(m));
		View row = rows(m).get(0);
		assertEquals(a, text(row, R.id.family_member_nickname));
		assertTrue(text(row, R.id.note_item_time).startsWith(thisYear + "-03-15 "));
		Diary saved = app().getmNoteDBDbImple().getNotes(1).get(0);
		// A note added on this phone and not yet synced has client status 1.
		assertEquals(1, saved.getClient_status());
		// With a alone visible the flag is 1, and with both a and b as owners it is 3.
		assertEquals(1, saved.getVisible_flag());
		assertEquals(3, saved.getOwner_flag());

		// the just-added note opens, with its two photos
		NoteDetailActivity detail = start(NoteDetailActivity.class, open(m, "去公园散步"));
		View d = detail.getWindow().getDecorView();
		assertEquals("去公园散步", text(d, R.id.note_add_content));
		assertEquals("记事内容", text(d, R.id.title_textView));
		assertEquals(saved.getDiary_date(), text(d, R.id.note_add_time));
		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.note_imageViews_linear);
		assertEquals(2, photos.getChildCount());
		// In the detail screen a tile's tag is a File whose path matches the entry in the note's
		// comma-separated img_ids.
		assertEquals(saved.getImg_ids().split(",")[1], ((File) photos.getChildAt(1).getTag()).getPath());
		assertTrue(((ImageView) photos.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

		// full screen: the second photo first, then a swipe back to the first
		photos.getChildAt(1).performClick();
		ImagePagerActivity pager = start(ImagePagerActivity.class, nextStarted(detail));
		ViewPager vp = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(1, vp.getCurrentItem());
		until(() -> showsImage(currentPage(vp), 11));
		vp.setCurrentItem(0, false);// a swipe ends in a scroll that only drawing finishes
		until(() -> showsImage(currentPage(vp), 9));
	}

	@Test
	public void listShowsPagesOfTen_othersNotesMarkedNew_markAllRead_pullToRefresh() throws IOException {
		String a = registerAccount();
		String b = registerAccount();
		joinFamily(a, b);
		String sid = session(b);
		// b's head image is 7 pixels wide, so the row's avatar can be told apart from note photos.
		result(serverPost(sid, "Users/mofUserHeadImg", "file_id=" + upload(sid, image(7))));
		// Notes 1 to 21 are dated January 1 to 21, and the list shows the newest first, so the
		// pages hold 21 to 12, 11 to 2, and then 1.
		for (int i = 1; i <= 21; i++) {
			result(serverPost(sid, "service/diary/postDiary", String.format(
					"content=第%d条&diary_date=2025-01-%02d 08:00:00&visible_flag=0&client_update_time=2025-01-%02d 08:00:00", i, i, i)));
		}
		login(a, PASSWORD);
		NoteMainActivity m = notes();
		assertTrue(contents(m).isEmpty());
		sync();// 21 notes: a page of 20 from syncData, then the one left; the broadcast reloads the list

		List<String> first = Arrays.asList("第21条", "第20条", "第19条", "第18条", "第17条", "第16条", "第15条", "第14条", "第13条", "第12条");
		assertEquals(first, contents(m));
		assertEquals("更多", footer(m));
		View row = rows(m).get(0);
		assertEquals(b, text(row, R.id.family_member_nickname));
		assertEquals("2025-01-21 08:00:00", text(row, R.id.note_item_time));
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_msg_imageView).getVisibility());
		until(() -> showsImage((ImageView) row.findViewById(R.id.headImageView), 7));

		// "全部已读" clears the marks of the loaded page
		click(m, R.id.main_note_read);
		for (View r : rows(m)) {
			assertEquals(View.GONE, r.findViewById(R.id.new_msg_imageView).getVisibility());
		}
		// the footer loads the next page, and the last
		scrollToFooter(m);
		assertEquals(Arrays.asList("第11条", "第10条", "第9条", "第8条", "第7条", "第6条", "第5条", "第4条", "第3条", "第2条"), contents(m));
		// Marking read cleared only the first page, so the page just loaded is still marked new.
		assertEquals(View.VISIBLE, rows(m).get(0).findViewById(R.id.new_msg_imageView).getVisibility());
		scrollToFooter(m);
		assertEquals(Arrays.asList("第1条"), contents(m));
		assertEquals("已加载全部", footer(m));

		// pulled down, the list starts again from the newest
		pullToRefresh(m);
		assertEquals(first, contents(m));
		assertEquals("更多", footer(m));
	}

	@Test
	public void aFullLastPageStays_editsAndDeletesReachTheSearchResults_aFailedDeleteSaysSo_theListListensOnce() {
		loginNewUser();
		// The activity is built through a controller so the lifecycle can be driven later in the
		// test.
		ActivityController<NoteMainActivity> shown = Robolectric.buildActivity(NoteMainActivity.class).setup();
		NoteMainActivity m = shown.get();
		for (int i = 1; i <= 10; i++) {
			add(m, "第" + i + "条");
		}
		// ten notes fill the one page: the footer finds no next page, and the ten stay
		scrollToFooter(m);
		assertEquals(10, contents(m).size());
		assertEquals("已加载全部", footer(m));

		// an eleventh puts the first on page two; found by a search, it is edited, then deleted
		add(m, "第11条");
		// The reload makes the first page hold 第11条 down to 第2条.
		pullToRefresh(m);
		assertFalse(contents(m).contains("第1条"));
		// Searching first makes the edit and the delete happen on the filtered list.
		type(m, R.id.note_search_edit, "第1条");
		edit(m, "第1条", "第1条(改)");
		assertEquals(Arrays.asList("第1条(改)"), contents(m));
		shadowOf(menu(m, "第1条(改)")).clickOnItem(1);
		waitFor(() -> contents(m).isEmpty());
		type(m, R.id.note_search_edit, "");

		// a note whose row is gone is not deleted, from the list or the detail screen: they say so and keep it
		DBHelper.getInstance(app()).getWritableDatabase().delete(DBHelper.TABLE_DIARY, "content=?", new String[] { "第2条" });
		shadowOf(menu(m, "第2条")).clickOnItem(1);
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// No dialog is left showing after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(contents(m).contains("第2条"));
		NoteDetailActivity detail = start(NoteDetailActivity.class, open(m, "第2条"));
		detailMenu(detail, R.id.action_delete);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(detail.isFinishing());

		// stopped and started again, the list listens for the sync's broadcast once; destroyed, no more
		Intent sync = new Intent(SynService.ACTION_SYNC_NOTE);
		// The receivers for the sync broadcast are counted now, to compare after the restart and
		// after destroy.
		int listening = shadowOf(app()).getReceiversForIntent(sync).size();
		shown.pause().stop().restart().resume();
		assertEquals(listening, shadowOf(app()).getReceiversForIntent(sync).size());
		shown.pause().stop().destroy();
		assertEquals(listening - 1, shadowOf(app()).getReceiversForIntent(sync).size());
	}

	@Test
	public void voiceMemoIsRecordedConvertedToMp3AndPlays() throws Exception {
		loginNewUser();
		NoteMainActivity m = notes();
		click(m, R.id.main_note_add);
		Intent[] request = new Intent[1];
		NoteAddActivity add = screenFor(m, NoteAddActivity.class, request);
		View bar = add.findViewById(R.id.tweet_audio_layout);

		// let go within a second: too short, nothing kept
		holdRecordButton(add, 500, false);
		assertEquals(View.VISIBLE, add.findViewById(R.id.tweet_pub_voice_rcd_hint_tooshort).getVisibility());
		pass(1000);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.take_audio_btn).getVisibility());
		letGoBeforeTheBeep(add);
		recordToTheLimit(add);
		deleteMemo(add);

		File wav = holdRecordButton(add, 2500, true);
		File mp3 = new File(wav.getPath() + ".mp3");
		assertPlays(add, mp3.getPath());
		assertEquals(View.GONE, add.findViewById(R.id.take_audio_btn).getVisibility());
		byte[] pcm = Files.readAllBytes(wav.toPath());
		assertEquals("RIFF", new String(pcm, 0, 4));
		assertEquals("WAVE", new String(pcm, 8, 4));
		// In a 44-byte WAV header the data size sits at offset 40, little-endian, and must equal
		// everything after the header.
		assertEquals(pcm.length - 44, java.nio.ByteBuffer.wrap(pcm, 40, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
		byte[] frames = Files.readAllBytes(mp3.toPath());
		assertTrue(frames.length > 100);
		// An MP3 starts either with an ID3 tag or with a frame sync: 0xFF followed by a byte with
		// its top three bits set.
		assertTrue("not an MP3", new String(frames, 0, 3).equals("ID3") || (frames[0] & 0xff) == 0xff && (frames[1] & 0xe0) == 0xe0);

		type(add, R.id.note_add_content, "记得带伞");
		save(add);
		result(m, request[0], add);
		assertEquals(mp3.getPath(), app().getmNoteDBDbImple().getNotes(1).get(0).getAudio_id());
		// not uploaded yet, the memo plays from its file
		ActivityController<NoteDetailActivity> shown = Robolectric.buildActivity(NoteDetailActivity.class, open(m, "记得带伞")).setup();
		NoteDetailActivity detail = shown.get();
		assertPlays(detail, mp3.getPath());
		// back from an edit the memo gets a new player and the old one is let go, and the last goes with the screen
		MediaPlayer first = players.get(players.size() - 1);
		detailMenu(detail, R.id.action_edit);
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, -2, detail.getIntent());
		// END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertPlays(detail, mp3.getPath());
		shown.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
	}

	@Test
	public void editFromTheListMenuAndFromTheDetailScreen() {
		loginNewUser();
		NoteMainActivity m = notes();
		add(m, "买牛奶");
		add(m, "交电费");
		AlertDialog menu = menu(m, "买牛奶");
		// The writer's own note offers four actions, while another member's note offers only copy
		// and share.
		assertEquals(Arrays.asList("编辑", "删除", "复制", "分享"), items(menu));
		shadowOf(menu).clickOnItem(0);
		Intent[] request = new Intent[1];
		NoteModifyActivity modify = screenFor(m, NoteModifyActivity.class, request);
		assertEquals("修改记事", text(modify.getWindow().getDecorView(), R.id.activity_title_textView));
		assertEquals("买牛奶", text(modify.getWindow().getDecorView(), R.id.note_add_content));
		type(modify, R.id.note_add_content, "");
		click(modify, R.id.main_note_ok);
		assertEquals("请输入日记内容", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		type(modify, R.id.note_add_content, "买两瓶牛奶");
		save(modify);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		result(m, request[0], modify);
		assertEquals(Arrays.asList("买两瓶牛奶", "交电费"), contents(m));

		// from the detail screen: it shows the change, and the list does once the detail screen is left
		Intent toDetail = open(m, "交电费");
		NoteDetailActivity detail = start(NoteDetailActivity.class, toDetail);
		detailMenu(detail, R.id.action_edit);
		modify = screenFor(detail, NoteModifyActivity.class, request);
		type(modify, R.id.note_add_content, "交电费和水费");
		save(modify);
		result(detail, request[0], modify);
		assertEquals("交电费和水费", text(detail.getWindow().getDecorView(), R.id.note_add_content));
		tap(detail, "返回");
		result(m, toDetail, detail);
		assertEquals(Arrays.asList("买两瓶牛奶", "交电费和水费"), contents(m));
		assertEquals(2, app().getmNoteDBDbImple().searchDiary("交电费和水费").get(0).getClient_status());
	}

	@Test
	public void editOpensThePhotosShown_longPressOnlyDeletes_memoRecordsToTheLimitAgain() throws Exception {
		loginNewUser();
		NoteMainActivity m = notes();
		add(m, "修水管");
		shadowOf(menu(m, "修水管")).clickOnItem(0);
		Intent[] request = { shadowOf(m).getNextStartedActivityForResult().intent };
		// A controller is used so the screen can be recreated, as on rotation.
		ActivityController<NoteModifyActivity> screen = Robolectric.buildActivity(NoteModifyActivity.class, request[0]).setup();
		NoteModifyActivity modify = screen.get();

		// on a note without photos: one from the album, one whose Uri names no file; a tap opens the one tapped
		addPhoto(modify, false, 9);
		addPhotoWithoutPath(modify, 13);
		ViewGroup strip = (ViewGroup) modify.findViewById(R.id.note_imageViews_linear);
		assertEquals(13, width(strip.getChildAt(2).getTag()));
		strip.getChildAt(2).performClick();
		Intent toPager = nextStarted(modify);
		// Position 1 is the tapped tile, which is the second photo.
		assertEquals(1, toPager.getIntExtra("image_position", -1));
		assertEquals(13, width(toPager.getStringArrayExtra("images")[1]));
		// a long press asks to delete and opens nothing
		shadowOf(modify.getApplication()).clearNextStartedActivities();
		View first = strip.getChildAt(1);
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The test clock runs for a second while the finger is down, which is long enough for a
		// long press.
		pass(1000);
		first.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		pass(10);
		assertNull(nextStarted(modify));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> strip.getChildCount() == 3);
		strip.getChildAt(1).performClick();
		ImagePagerActivity pager = start(ImagePagerActivity.class, nextStarted(modify));
		until(() -> showsImage(currentPage((ViewPager) pager.findViewById(R.id.pager)), 13));
		// turned, the screen keeps what was typed and the photos
		type(modify, R.id.note_add_content, "修水管和龙头");
		modify = screen.recreate().get();
		assertEquals("修水管和龙头", text(modify.getWindow().getDecorView(), R.id.note_add_content));
		assertEquals(13, width(((ViewGroup) modify.findViewById(R.id.note_imageViews_linear)).getChildAt(1).getTag()));

		// a voice memo: a press let go during the beep records nothing; the limit can be reached again and again
		letGoBeforeTheBeep(modify);
		recordToTheLimit(modify);
		deleteMemo(modify);
		File mp3 = recordToTheLimit(modify);
		save(modify);
		result(m, request[0], modify);
		assertEquals(mp3.getPath(), app().getmNoteDBDbImple().searchDiary("修水管").get(0).getAudio_id());
	}

	@Test
	public void deleteFromTheListAndFromTheDetailScreen_theServerLetsThemGo() {
		String phone = loginNewUser();
		NoteMainActivity m = notes();
		add(m, "旧账单");
		add(m, "过期优惠券");
		sync();
		assertEquals("0", serverNote(phone, "旧账单").get("deleted").getAsString());

		shadowOf(menu(m, "旧账单")).clickOnItem(1);
		waitFor(() -> !contents(m).contains("旧账单"));
		assertEquals("刪除成功", ShadowToast.getTextOfLatestToast());
		Intent toDetail = open(m, "过期优惠券");
		NoteDetailActivity detail = start(NoteDetailActivity.class, toDetail);
		detailMenu(detail, R.id.action_delete);
		waitFor(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		result(m, toDetail, detail);
		assertTrue(contents(m).isEmpty());

		runQueuedJobs();
		assertEquals("1", serverNote(phone, "旧账单").get("deleted").getAsString());
		assertEquals("1", serverNote(phone, "过期优惠券").get("deleted").getAsString());
		assertTrue(app().getmNoteDBDbImple().getNotesUnPost().isEmpty());
		pullToRefresh(m);
		assertTrue(contents(m).isEmpty());
	}

	@Test
	public void searchFiltersTheListFromTheDatabase_clearedTheListComesBack() {
		loginNewUser();
		NoteMainActivity m = notes();
		add(m, "周末去爬山");
		add(m, "买登山鞋");
		add(m, "看电影");
		type(m, R.id.note_search_edit, "登山");
		assertEquals(Arrays.asList("买登山鞋"), contents(m));
		type(m, R.id.note_search_edit, "山");
		assertEquals(2, contents(m).size());
		assertTrue(contents(m).containsAll(Arrays.asList("买登山鞋", "周末去爬山")));
		type(m, R.id.note_search_edit, "没有这个");
		assertTrue(contents(m).isEmpty());
		type(m, R.id.note_search_edit, "");
		assertEquals(Arrays.asList("周末去爬山", "买登山鞋", "看电影"), contents(m));
	}

	@Test
	public void copyAndShare_anotherMembersNoteOffersOnlyThese() {
		String a = registerAccount();
		String b = registerAccount();
		joinFamily(a, b);
		result(serverPost(session(b), "service/diary/postDiary",
				"content=周六家庭聚餐&diary_date=2025-03-01 12:00:00&visible_flag=0&client_update_time=2025-03-01 12:00:00"));
		login(a, PASSWORD);
		NoteMainActivity m = notes();
		sync();

		AlertDialog menu = menu(m, "周六家庭聚餐");
		assertEquals(Arrays.asList("复制", "分享"), items(menu));
		shadowOf(menu).clickOnItem(0);
		assertEquals("日记内容已复制", ShadowToast.getTextOfLatestToast());
		assertEquals("周六家庭聚餐", ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		shadowOf(menu(m, "周六家庭聚餐")).clickOnItem(1);
		ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享", share.getTitle().toString());
		assertEquals("周六家庭聚餐", share.getMessage().toString());

		add(m, "我的记事");
		NoteDetailActivity detail = start(NoteDetailActivity.class, open(m, "我的记事"));
		detailMenu(detail, R.id.action_share);
		share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享", share.getTitle().toString());
		assertEquals("我的记事", share.getMessage().toString());
	}

	@Test
	public void aSecondSyncStartWaitsForTheRunningOne_aNoteTheServerRefusesStaysForTheNextAndTheRestGo() {
		String phone = loginNewUser();
		NoteMainActivity m = notes();
		add(m, "旧记事");
		add(m, "另一条");
		int before = syncBroadcasts();
		SynService s = Robolectric.buildService(SynService.class, new Intent(SynService.ACTION_SYNC_NOTE)).create()
				.startCommand(0, 1).get();
		services.add(s);
		// This is a second start, id 2, while the first sync is still running.
		s.onStartCommand(new Intent(SynService.ACTION_SYNC_NOTE), 0, 2);
		waitFor(() -> syncBroadcasts() > before);
		pass(10);
		// There are two notes, not four, so the second start did not post them again.
		assertEquals(2, serverNotes(phone).size());

		// deleted on another phone, edited on this one: the server refuses the edit, which stays to be sent again
		result(serverPost(session(phone), "service/diary/deleteDiary", "id=" + serverNote(phone, "旧记事").get("id").getAsString()));
		edit(m, "旧记事", "改过的旧记事");
		add(m, "新记事");
		sync();
		assertEquals("0", serverNote(phone, "新记事").get("deleted").getAsString());
		// The note is still marked modified, so the next sync sends it again.
		assertEquals(Diary.CLIENT_STATUS_MODIFY, app().getmNoteDBDbImple().searchDiary("改过的旧记事").get(0).getClient_status());

		// the session ended and the password changed on another phone: that sync fails; logged in again, the next runs
		appRequest(com.torrotor.hr.net.ApiClient.USER_LOGOUT);
		result(serverPost(session(phone), "service/users/changePwd", "password=" + PASSWORD + "&new_password=654321"));
		s.onStartCommand(new Intent(SynService.ACTION_SYNC_NOTE), 0, 3);
		// This waits for the failed run to end, which clears isPostNote.
		waitFor(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(s, "isPostNote"));
		login(phone, "654321");
		int again = syncBroadcasts();
		s.onStartCommand(new Intent(SynService.ACTION_SYNC_NOTE), 0, 4);
		waitFor(() -> syncBroadcasts() > again);
	}

	@Test
	public void syncCarriesAddsEditsAndDeletesToAnotherMembersList() throws Exception {
		String a = registerAccount();
		String b = registerAccount();
		joinFamily(a, b);

		// a's phone: a note with a photo and a voice memo, and two more
		login(a, PASSWORD);
		NoteMainActivity m = notes();
		click(m, R.id.main_note_add);
		Intent[] request = new Intent[1];
		NoteAddActivity add = screenFor(m, NoteAddActivity.class, request);
		type(add, R.id.note_add_content, "春游");
		add.findViewById(R.id.select_owner_flag_linearlayout).performClick();
		chooseMembers(add);
		addPhoto(add, false, 9);
		File mp3 = new File(holdRecordButton(add, 2500, true).getPath() + ".mp3");
		waitFor(() -> add.findViewById(R.id.tweet_audio_layout).getVisibility() == View.VISIBLE);
		save(add);
		result(m, request[0], add);
		add(m, "要改的记事");
		add(m, "要删的记事");
		sync();
		assertTrue(app().getmNoteDBDbImple().getNotesUnPost().isEmpty());
		JsonObject trip = serverNote(b, "春游");
		String family = trip.get("family_id").getAsString();
		String audio = trip.get("audio_id").getAsString();
		// A single photo gives a single numeric id.
		assertTrue(trip.get("img_ids").getAsString().matches("\\d+"));
		assertEquals(3, trip.get("owner_flag").getAsInt());
		// The server stores the memo as audio_id, "_", family_id and ".mp3", byte for byte the
		// same as the phone's file.
		assertTrue(Arrays.equals(Files.readAllBytes(mp3.toPath()), download("getimg/" + audio + "_" + family + ".mp3")));

		// b's phone: the three notes, a's, new to b; the photo and the memo come from the server
		device("b");
		login(b, PASSWORD);
		NoteMainActivity mb = notes();
		sync();
		assertEquals(3, contents(mb).size());
		View row = rows(mb).get(row(mb, "春游"));
		assertEquals(a, text(row, R.id.family_member_nickname));
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_msg_imageView).getVisibility());
		NoteDetailActivity detail = start(NoteDetailActivity.class, open(mb, "春游"));
		ImageView photo = (ImageView) ((ViewGroup) detail.findViewById(R.id.note_imageViews_linear)).getChildAt(0);
		until(() -> showsImage(photo, 9));
		String url = com.torrotor.hr.net.ApiClient.GET_IMG + audio + "_" + family + ".mp3";
		// A downloaded memo is cached in the record directory under the MD5 of its URL plus
		// ".mp3".
		assertPlays(detail, new File(NoteFileHelper.getRecordPath(app()), com.torrotor.hr.utils.MD5.MD5Encode(url) + ".mp3").getPath());
		photo.performClick();
		ImagePagerActivity pager = start(ImagePagerActivity.class, nextStarted(detail));
		until(() -> showsImage(currentPage((ViewPager) pager.findViewById(R.id.pager)), 9));

		// a's phone: one edited, one deleted
		device("a");
		login(a, PASSWORD);
		m = notes();
		shadowOf(menu(m, "要改的记事")).clickOnItem(0);
		NoteModifyActivity modify = screenFor(m, NoteModifyActivity.class, request);
		type(modify, R.id.note_add_content, "改好的记事");
		modify.findViewById(R.id.select_owner_flag_linearlayout).performClick();
		chooseMembers(modify, b);
		save(modify);
		result(m, request[0], modify);
		shadowOf(menu(m, "要删的记事")).clickOnItem(1);
		// This is an effectively final copy of m for the lambda below.
		NoteMainActivity ma = m;
		waitFor(() -> !contents(ma).contains("要删的记事"));
		runQueuedJobs();
		sync();
		assertEquals("改好的记事", serverNote(b, "改好的记事").get("content").getAsString());
		assertEquals(3, serverNote(b, "改好的记事").get("owner_flag").getAsInt());

		// b's phone again: the edit replaces the note, the deleted one is gone
		device("b");
		login(b, PASSWORD);
		mb = notes();
		sync();
		assertEquals(2, contents(mb).size());
		assertTrue(contents(mb).containsAll(Arrays.asList("春游", "改好的记事")));
		detail = start(NoteDetailActivity.class, open(mb, "改好的记事"));
		// An edited note's title carries the update time from the server.
		assertEquals("记事内容(此记事于" + serverNote(b, "改好的记事").get("update_time").getAsString() + "编辑过)",
				text(detail.getWindow().getDecorView(), R.id.title_textView));
	}
}
