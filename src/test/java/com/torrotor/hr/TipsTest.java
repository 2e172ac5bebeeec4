/*
 * Robolectric tests that drive the reminder screens as a user would, then check the local
 * database, the calendar and list, the scheduled alarms and the server's copy of each reminder.
 * Tests seed reminders with storeTip, open screens with start, and follow each screen change
 * through the intent that nextStarted returns. Robolectric only records startService calls, so
 * runServices replays them on one SynService held in the service field; alarms() reads alarms
 * through that same instance. A sync counts as finished once one more ACTION_SYNC_TIP broadcast
 * has been recorded. After each test, stopSyncThread sets two private flags on that service so its
 * thread ends.
 */
package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.db.DBHelper;
import com.torrotor.hr.db.TipDBImple;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.SynService;
import com.torrotor.hr.ui.AlarmActivity;
import com.torrotor.hr.ui.AppStart;
import com.torrotor.hr.ui.NoteChooseMemberActivity;
import com.torrotor.hr.ui.TipAddActivity;
import com.torrotor.hr.ui.TipDetailActivity;
import com.torrotor.hr.ui.TipMainActivity;
import com.torrotor.hr.ui.TipModifyActivity;
import com.torrotor.hr.ui.TipSearchActivity;
import com.torrotor.hr.widget.KCalendar;
import com.torrotor.hr.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The reminders tab: calendar, add, detail, edit, delete, stop/restart, search, alarm, sync. */
public class TipsTest extends AppTestBase {
	/**
	 * Filled by the create listener registered in setUp, in creation order, so the last element is
	 * the newest player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// Every data source reports a 5000 ms duration and a zero preparation delay, so any
		// ringtone the alarm screen sets can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Each player made during the test is kept here for lastPlayer to inspect.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The app's database helper is a singleton that outlives a test's application: start without reminders.
		DBHelper.getInstance(app()).getWritableDatabase().delete(DBHelper.TABLE_TIP, null, null);
	}

	/** SynService's own thread wakes every 60 s for ever (as on a device); end it so it can't reach later tests. */
	@After
	public void stopSyncThread() throws Exception {
		// Stays null when a test never replayed a service start or read alarms; then no thread was
		// started through this field.
		if (service != null) {
			// Both fields are private to SynService, so they are made accessible before being set.
			Field posting = SynService.class.getDeclaredField("isPostNote"), running = SynService.class.getDeclaredField("isRun");
			posting.setAccessible(true);
			running.setAccessible(true);
			posting.set(service, true);
			running.set(service, false);
		}
	}

	// ---- helpers ----

	private static HKApplication app() {
		return HKApplication.getInstance();
	}

	private static TipDBImple db() {
		// This is the store the screens themselves write to, so what a test inserts here is what
		// the screens load.
		return app().getmTipDBImple();
	}

	/** yyyy-MM-dd of today plus days. */
	private static String day(int days) {
		// Adding days past a month's end rolls into the next month, and negative values go back,
		// so day(-1) is always yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// The format is zero-padded, which is the form the calendar cell tags and the date text
		// views compare against.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A reminder of the logged-in user, stored as the add screen stores it (its upload still to come). */
	private static Tip storeTip(String title, String date, int minutes, int type) {
		// The minutes value is minutes since midnight: 23 * 60 + 59 = 1439 is shown as "23:59".
		// Owner and visible flags are left unset.
		Tip t = new Tip();
		t.setTitle(title);
		t.setRemind_date(date);
		t.setRemind_quarter(minutes);
		t.setAhead_time("10");
		t.setRemind_times(2);
		t.setRemind_type(type);
		t.setAdd_user_id(String.valueOf(app().getLoginInfo().getId()));
		t.setNick_name(app().getLoginInfo().getNick_name());
		t.setDeleted("0");
		// The ADD status marks the row as not yet uploaded, so the next sync sends it and sets its
		// alarm.
		t.setClient_status(Tip.CLIENT_STATUS_ADD);
		t.setClient_update_time("2020-01-01 00:00:00");
		// A failed insert fails the test here rather than later, as a puzzling empty list.
		assertTrue(db().addTip(t));
		return t;
	}

	/**
	 * Created lazily by runServices or alarms, and at most once per test, so queued work and
	 * alarms all belong to one instance.
	 */
	private SynService service;

	/** startService only records: the recorded starts are run here on one SynService, as the system would. */
	private void runServices() {
		Intent i;
		// Drains every recorded start, including those queued while earlier ones ran, until none
		// is left.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Any start aimed at another service fails the test instead of being silently skipped.
			assertEquals(SynService.class.getName(), i.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(SynService.class).create().get();
			}
			// Flags 0 and start id 1 are passed, as for a first ordinary start.
			service.onStartCommand(i, 0, 1);
		}
	}

	/**
	 * Broadcasts accumulate for the whole test, so callers compare this count with one taken
	 * earlier rather than with zero.
	 */
	private static int syncsDone() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += SynService.ACTION_SYNC_TIP.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Opens the reminders tab; the sync its onStart starts is run to its end (the broadcast it sends). */
	private TipMainActivity openTab() {
		// The count is taken before the tab starts, so a sync broadcast from an earlier opening
		// cannot end the wait too soon.
		int done = syncsDone();
		TipMainActivity main = start(TipMainActivity.class);
		runServices();
		waitFor(() -> syncsDone() > done);
		return main;
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// The service is needed only as a Context here; creating it also makes later service
		// starts run on this instance.
		if (service == null) {
			service = Robolectric.buildService(SynService.class).create().get();
		}
		return shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The reminders at the server, asked through the app's own session. */
	private static List<JsonObject> serverTips() {
		// A page size of 1000 keeps every reminder these tests make, at most 21, in one answer.
		Object answer = appRequest(ApiClient.TIP_SYNDATA, "page_size", "1000");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : ((JsonElement) answer).getAsJsonObject().getAsJsonArray("list")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/**
	 * Returns the first reminder whose title matches, deleted ones included (their "deleted" field
	 * is "1"), or null when the server has none; tests use null to show an edit is not uploaded
	 * yet.
	 */
	private static JsonObject serverTip(String title) {
		for (JsonObject o : serverTips()) {
			if (title.equals(o.get("title").getAsString())) {
				return o;
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The titles the list's rows show. */
	private static List<String> rows(Activity a, int listId) {
		// A list with no adapter yields an empty list, so waits on the row count can start before
		// the list is filled.
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, so no layout pass is needed to read
			// its title.
			out.add(text(adapter.getView(i, null, list), R.id.tip_content_textView));
		}
		return out;
	}

	private static List<String> rows(TipMainActivity main) {
		return rows(main, R.id.tips_listView);
	}

	private static TextView cell(TipMainActivity main, String date) {
		// Only the page on show is searched; it can also hold days of the neighbouring months,
		// which carry their own date tags.
		ViewGroup page = (ViewGroup) ((KCalendar) main.findViewById(R.id.calendar)).getCurrentView();
		for (int r = 0; r < page.getChildCount(); r++) {
			ViewGroup line = (ViewGroup) page.getChildAt(r);
			for (int c = 0; c < line.getChildCount(); c++) {
				// Cells are tagged with their yyyy-MM-dd date, so a cell is found by tag, not by
				// its day number.
				if (date.equals(line.getChildAt(c).getTag())) {
					return (TextView) line.getChildAt(c);
				}
			}
		}
		// Null when the date is not on the page; marked and selectDay then fail with a
		// NullPointerException.
		return null;
	}

	private static boolean marked(TipMainActivity main, String date) {
		// Compound drawables are ordered left, top, right, bottom; index 3 is the drawable under
		// the day, used as the mark.
		return cell(main, date).getCompoundDrawables()[3] != null;
	}

	private static String month(TipMainActivity main) {
		return text(main.getWindow().getDecorView(), R.id.calender_month_textView);
	}

	private static String monthTitle(String date) {
		// parseInt drops leading zeros, so a month of "03" becomes "3月", as the month label writes
		// it.
		return Integer.parseInt(date.substring(0, 4)) + "年" + Integer.parseInt(date.substring(5, 7)) + "月";
	}

	/** Taps the day on the calendar (a day of the next month first turns the page) and waits for its list. */
	private static void selectDay(TipMainActivity main, String date, int rows) {
		String shown = month(main);
		cell(main, date).performClick();
		// A first tap on a day of another month only turns the page, so the same date is tapped
		// again on the new page to select it.
		if (!shown.equals(month(main))) {
			cell(main, date).performClick();
		}
		// The list can fill after the tap, so this waits until exactly the given number of rows is
		// shown.
		waitFor(() -> rows(main).size() == rows);
	}

	/** Turns each wheel of the latest dialog to its value (id, value, ...), then taps 确定. */
	private static void pick(Object... wheelValues) {
		// Arguments alternate: a wheel id, then the number to show on that wheel.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int k = 0; k < wheelValues.length; k += 2) {
			WheelView w = (WheelView) d.findViewById((Integer) wheelValues[k]);
			int index = -1;
			for (int i = 0; i < w.getAdapter().getItemsCount(); i++) {
				// Items are compared as numbers, so "09" on a wheel matches 9; if items repeat,
				// the last match wins.
				if (Integer.parseInt(w.getAdapter().getItem(i)) == (Integer) wheelValues[k + 1]) {
					index = i;
				}
			}
			assertTrue("no " + wheelValues[k + 1] + " on the wheel", index >= 0);
			// Wheels are turned in argument order, before the confirm tap reads them.
			w.setCurrentItem(index);
		}
		d.findViewById(R.id.sure_tv).performClick();
	}

	private static void pickDate(Activity a, String date) {
		click(a, R.id.remind_date_relative);
		// Year, then month, then day are set, all read from the zero-padded date string.
		pick(R.id.year, Integer.parseInt(date.substring(0, 4)), R.id.month, Integer.parseInt(date.substring(5, 7)),
				R.id.day, Integer.parseInt(date.substring(8, 10)));
	}

	/** Taps the item of the latest pop-up menu (as a user does); its title before. */
	private static String menu(int index) {
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// The title is read before the click, because the click can change the item, as stop
		// turning into restart.
		String title = p.getMenu().getItem(index).getTitle().toString();
		// The listener is called directly with the real menu item, without the menu having to be
		// shown.
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(index));
		return title;
	}

	/** Long-presses the list's row; the items of the menu it opens. */
	private static List<String> longPress(TipMainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.tips_listView);
		// No row view is passed; the position is also given as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		// The menu opened by a long press is the latest alert dialog; its list adapter holds the
		// item labels.
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			out.add(items.getItem(i).toString());
		}
		return out;
	}

	private static TipDetailActivity openDetail(Tip tip) {
		// The reminder goes under the "tip" extra, the same extra the search screen puts in the
		// intent it starts.
		return start(TipDetailActivity.class, new Intent().putExtra("tip", tip));
	}

	// ---- the jobs ----

	@Test
	public void theCalendarMarksReminderDaysAndListsTheTappedDay() {
		// The next month's first day and fifteenth day are worked out from today, so the test runs
		// in any month.
		loginNewUser();
		String today = day(0);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		String nextFirst = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		// The first eight characters are "yyyy-MM-", so appending "15" gives the fifteenth of the
		// next month.
		String nextFifteenth = nextFirst.substring(0, 8) + "15";
		storeTip("今天的提醒", today, 8 * 60, 3);
		storeTip("下月的提醒", nextFifteenth, 9 * 60, 3);

		TipMainActivity main = openTab();
		assertEquals(monthTitle(today), month(main));
		waitFor(() -> rows(main).equals(List.of("今天的提醒")));
		assertTrue(marked(main, today));
		// The next month's first day is on this page but holds no reminder, so it has no mark.
		assertFalse(marked(main, nextFirst));

		// a day of the next month shown on this page turns the page; a day of the month lists it
		cell(main, nextFirst).performClick();
		// Tapping that first day turns the page, which then shows the mark on the fifteenth.
		assertEquals(monthTitle(nextFirst), month(main));
		assertTrue(marked(main, nextFifteenth));
		cell(main, nextFifteenth).performClick();
		waitFor(() -> rows(main).equals(List.of("下月的提醒")));
		// 9 * 60 = 540 minutes is shown as "09:00".
		assertEquals("09:00", text(((ListView) main.findViewById(R.id.tips_listView)).getAdapter().getView(0, null, null),
				R.id.tip_time_textView));

		// This returns the calendar to the current month and lists today again.
		click(main, R.id.local_current_data);
		assertEquals(monthTitle(today), month(main));
		waitFor(() -> rows(main).equals(List.of("今天的提醒")));
	}

	@Test
	public void addStoresTheReminderUploadsItAndSetsItsAlarm_refusingAnEmptyTitleAndAPastTime() {
		loginNewUser();
		// The user's index picks its bit in the member flags: flag 1 << me selects only this user.
		int me = app().getLoginInfo().getUser_index();
		TipMainActivity main = openTab();
		click(main, R.id.main_tip_add);
		// The add screen is opened with today's date, which it shows until another day is picked.
		Intent toAdd = nextStarted(main);
		assertEquals(day(0), toAdd.getStringExtra("remind_date"));
		TipAddActivity add = start(TipAddActivity.class, toAdd);
		assertEquals(day(0), text(add.getWindow().getDecorView(), R.id.tip_date_textView));

		tap(add, "语音输入");
		pass(100);
		// Voice input is tapped but adds no text, so the title is still empty when OK is tapped.
		assertEquals("", ((EditText) add.findViewById(R.id.add_tip_editText)).getText().toString());
		click(add, R.id.main_tip_ok);
		assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());

		type(add, R.id.add_tip_editText, "买菜");
		// Yesterday is refused; tomorrow is then picked on the same screen, without reopening it.
		pickDate(add, day(-1));
		click(add, R.id.main_tip_ok);
		assertEquals("您不能够选择过去的时间进行提醒", ShadowToast.getTextOfLatestToast());

		String tomorrow = day(1);
		pickDate(add, tomorrow);
		assertEquals(tomorrow, text(add.getWindow().getDecorView(), R.id.tip_date_textView));
		click(add, R.id.remind_quarter_relative);
		pick(R.id.hour, 9, R.id.minute, 30);
		click(add, R.id.remind_times_linearlayout);
		pick(R.id.time, 2);
		click(add, R.id.ahead_time_linearlayout);
		pick(R.id.time, 10);
		click(add, R.id.owner_flag_linearlayout);
		Intent toChoose = nextStarted(add);
		assertEquals(NoteChooseMemberActivity.class.getName(), toChoose.getComponent().getClassName());
		// The member chooser is not run; its answer, the flag for this user only, is handed
		// straight back to the add screen.
		shadowOf(add).receiveResult(toChoose, Activity.RESULT_OK, new Intent().putExtra("flag", 1 << me));
		assertEquals(app().getLoginInfo().getNick_name(), text(add.getWindow().getDecorView(), R.id.tip_member_textView));
		click(add, R.id.visible_flag_linearlayout);
		shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("flag", 1 << me));
		assertEquals(app().getLoginInfo().getNick_name(), text(add.getWindow().getDecorView(), R.id.visible_member_textView));
		// After this tap the saved type is 1, as checked below.
		add.findViewById(R.id.check_vibrate).performClick();
		click(add, R.id.main_tip_ok);
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Tomorrow holds only this reminder, so it is the first row returned.
		Tip saved = db().getTipsByDate(tomorrow).get(0);
		assertEquals("买菜", saved.getTitle());
		assertEquals(9 * 60 + 30, saved.getRemind_quarter());
		assertEquals(2, saved.getRemind_times());
		assertEquals("10", saved.getAhead_time());
		assertEquals(1, saved.getRemind_type());
		assertEquals(1 << me, saved.getOwner_flag());
		assertEquals(1 << me, saved.getVisible_flag());
		assertEquals(Tip.CLIENT_STATUS_ADD, saved.getClient_status());

		// the queued upload (type 11) sets the alarm and reaches the server
		runServices();
		waitFor(() -> db().getTipsUnPost().isEmpty());
		// The local row learns its server id only once the upload has been answered.
		assertTrue(db().searchTip(saved.getId()).getServer_key_id() > 0);
		JsonObject atServer = serverTip("买菜");
		assertEquals(tomorrow, atServer.get("remind_date").getAsString());
		// 570 is 9 * 60 + 30, the 09:30 picked on the wheels.
		assertEquals(570, atServer.get("remind_quarter").getAsInt());
		assertEquals(1, alarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		// The alarm fires the ahead time early: 10 minutes is 600000 ms before the event.
		assertEquals(Tip.getEventTime(saved) - 10 * 60 * 1000, alarm.getTriggerAtMs());
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		// The request code is the reminder's local id, which keeps each reminder's pending intent
		// apart from the others.
		assertEquals(saved.getId(), shadowOf(alarm.operation).getRequestCode());
		assertEquals(AlarmActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The add screen's result is handed to the tab as if it had returned, so the tab marks and
		// lists the new day.
		shadowOf(main).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(marked(main, tomorrow));
		selectDay(main, tomorrow, 1);
		assertEquals(List.of("买菜"), rows(main));
	}

	@Test
	public void theDetailShowsEveryFieldOfTheTappedReminder() {
		loginNewUser();
		// One minute before midnight tests the latest time there is; stored as 1439 minutes.
		storeTip("看牙医", day(0), 23 * 60 + 59, 3);
		TipMainActivity main = openTab();
		waitFor(() -> rows(main).size() == 1);
		ListView list = (ListView) main.findViewById(R.id.tips_listView);
		list.performItemClick(null, 0, 0);
		Intent toDetail = nextStarted(main);
		// The detail is opened from the intent the list tap produced, not from a Tip built by the
		// test.
		View d = start(TipDetailActivity.class, toDetail).getWindow().getDecorView();
		assertEquals("23:59", text(d, R.id.tip_time_textView));
		assertEquals(day(0), text(d, R.id.tip_date_textView));
		assertEquals(app().getLoginInfo().getNick_name(), text(d, R.id.tip_createuser_textView));
		// With no member flags set by storeTip, the member text is this all-members label.
		assertEquals("全体成员", text(d, R.id.tip_tipuser_textView));
		// The count, ahead time and type texts come from storeTip's values 2, "10" and 3.
		assertEquals("2次", text(d, R.id.tip_cishu_textView));
		assertEquals("10分钟", text(d, R.id.tip_aheadtime_textView));
		assertEquals("响铃+震动", text(d, R.id.tip_type_textView));
		assertEquals("看牙医", text(d, R.id.tip_title_textView));
	}

	@Test
	public void editFromTheDetailMenuAndFromTheListShowsTheChangeAndReachesTheServerOnTheNextSync() {
		loginNewUser();
		String tomorrow = day(1), later = day(2);
		storeTip("看牙医", tomorrow, 9 * 60 + 30, 3);
		storeTip("交电费", tomorrow, 18 * 60, 3);
		TipMainActivity main = openTab();
		// The 09:30 reminder comes first, as the title checked on the edit screen shows.
		Tip tip = db().getTipsByDate(tomorrow).get(0);

		TipDetailActivity detail = openDetail(tip);
		tap(detail, "更多");
		assertEquals("编辑", menu(0));
		Intent toEdit = nextStarted(detail);
		TipModifyActivity edit = start(TipModifyActivity.class, toEdit);
		assertEquals("修改提醒", text(edit.getWindow().getDecorView(), R.id.activity_title_textView));
		assertEquals("看牙医", ((EditText) edit.findViewById(R.id.add_tip_editText)).getText().toString());
		click(edit, R.id.remind_date_relative);
		WheelView year = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year);
		// The date picker opens on the stored year, not on the current one.
		assertEquals(tomorrow.substring(0, 4), year.getAdapter().getItem(year.getCurrentItem()));
		pickDate(edit, later);
		type(edit, R.id.add_tip_editText, "看牙医(改)");
		click(edit, R.id.main_tip_ok);
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The edit screen's result goes to the detail, which then shows the new title and date.
		shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("看牙医(改)", text(detail.getWindow().getDecorView(), R.id.tip_title_textView));
		assertEquals(later, text(detail.getWindow().getDecorView(), R.id.tip_date_textView));
		tap(detail, "返回");
		assertEquals(-32, shadowOf(detail).getResultCode());

		// The first reminder has moved to a later day, so tomorrow lists only the 18:00 one.
		selectDay(main, tomorrow, 1);
		assertEquals(List.of("编辑", "删除"), longPress(main, 0));
		// Item 0 of the long-press menu edits the reminder.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent toEdit2 = nextStarted(main);
		edit = start(TipModifyActivity.class, toEdit2);
		type(edit, R.id.add_tip_editText, "交水电费");
		click(edit, R.id.main_tip_ok);
		waitFor(edit::isFinishing);
		shadowOf(main).receiveResult(toEdit2, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> rows(main).equals(List.of("交水电费")));

		// Edits are stored with the local row only; the server sees them after the next sync.
		assertNull(serverTip("看牙医(改)"));
		// Opening the tab runs a full sync, which uploads both edits.
		openTab();
		assertTrue(db().getTipsUnPost().isEmpty());
		assertEquals(later, serverTip("看牙医(改)").get("remind_date").getAsString());
		assertNotNull(serverTip("交水电费"));
		// The second edit renamed the same server record, so the old title is gone.
		assertNull(serverTip("交电费"));

		// a reminder no longer stored is not saved: the screen says so and stays open
		Tip gone = db().getTipsByDate(tomorrow).get(0);
		// The row is removed behind the edit screen's back, so saving finds nothing to update.
		DBHelper.getInstance(app()).getWritableDatabase().delete(DBHelper.TABLE_TIP, "id=?", new String[] { String.valueOf(gone.getId()) });
		edit = start(TipModifyActivity.class, new Intent().putExtra("tip", gone));
		click(edit, R.id.main_tip_ok);
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the latest dialog is closed and the screen stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aReminderTheServerRefusesStaysToBeSentAgain_oneThatCouldNotBeSentGoesWithALaterSync() {
		String phone = loginNewUser();
		String tomorrow = day(1);
		storeTip("看牙医", tomorrow, 9 * 60 + 30, 3);
		TipMainActivity main = openTab();
		// The local id is kept to check this reminder's status after the refused upload.
		int id = db().getTips().get(0).getId();
		// deleted on another phone, edited on this one: the server refuses the edit, which stays, and the next goes
		result(serverPost(session(phone), "service/remind/deleteRemind", "id=" + serverTip("看牙医").get("id").getAsString()));
		selectDay(main, tomorrow, 1);
		longPress(main, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TipModifyActivity edit = start(TipModifyActivity.class, nextStarted(main));
		type(edit, R.id.add_tip_editText, "看牙医(改)");
		click(edit, R.id.main_tip_ok);
		waitFor(edit::isFinishing);
		storeTip("交电费", tomorrow, 18 * 60, 3);
		openTab();
		// The refused edit does not hold back the queue: the newer reminder still reaches the
		// server.
		assertNotNull(serverTip("交电费"));
		// The refused edit keeps its MODIFY status, so a later sync sends it again.
		assertEquals(Tip.CLIENT_STATUS_MODIFY, db().searchTip(id).getClient_status());

		// the session ended and the password changed on another phone: the upload fails and is told so
		appRequest(ApiClient.USER_LOGOUT);
		result(serverPost(session(phone), "service/users/changePwd", "password=" + PASSWORD + "&new_password=654321"));
		Tip tip = storeTip("买菜", tomorrow, 8 * 60, 3);
		int failed = app().getmQueuedFailed().size();
		// The upload is queued directly, as saving from the add screen would queue it.
		app().getmSynInterface().addToSynQueue(tip, 11);
		runServices();
		// The failed upload shows up as one more entry in the application's failed list.
		waitFor(() -> app().getmQueuedFailed().size() > failed);
		login(phone, "654321");
		// After signing in with the new password, the next sync sends the reminder that failed.
		openTab();
		assertNotNull(serverTip("买菜"));
	}

	@Test
	public void deleteFromTheListAndFromTheDetailCancelsTheAlarmsAndTheServerDeletes() {
		loginNewUser();
		String tomorrow = day(1);
		storeTip("看牙医", tomorrow, 9 * 60 + 30, 3);
		storeTip("交电费", tomorrow, 18 * 60, 3);
		TipMainActivity main = openTab();
		// The sync run by opening the tab sets one alarm for each stored reminder.
		assertEquals(2, alarms().size());

		selectDay(main, tomorrow, 2);
		assertEquals(List.of("编辑", "删除"), longPress(main, 0));
		// Item 1 of the long-press menu deletes the reminder.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> rows(main).equals(List.of("交电费")));
		assertEquals("刪除成功", ShadowToast.getTextOfLatestToast());

		((ListView) main.findViewById(R.id.tips_listView)).performItemClick(null, 0, 0);
		Intent toDetail = nextStarted(main);
		TipDetailActivity detail = start(TipDetailActivity.class, toDetail);
		tap(detail, "更多");
		assertEquals("删除", menu(1));
		waitFor(detail::isFinishing);
		assertEquals(-34, shadowOf(detail).getResultCode());
		// The detail's result is handed to the tab so it reloads its list and calendar marks.
		shadowOf(main).receiveResult(toDetail, -34, shadowOf(detail).getResultIntent());
		waitFor(() -> rows(main).isEmpty());
		assertFalse(marked(main, tomorrow));

		// The deletes queued by both screens run here; the server keeps both records with
		// "deleted" set to "1".
		runServices();
		waitFor(() -> db().getTipsUnPost().isEmpty());
		assertEquals(0, alarms().size());
		assertEquals("1", serverTip("看牙医").get("deleted").getAsString());
		assertEquals("1", serverTip("交电费").get("deleted").getAsString());
	}

	@Test
	public void stopAndRestartFromTheDetailMenuCancelsAndSetsTheAlarmAgain() {
		loginNewUser();
		storeTip("吃药", day(1), 8 * 60, 3);
		openTab();
		assertEquals(1, alarms().size());

		TipDetailActivity detail = openDetail(db().getTips().get(0));
		tap(detail, "更多");
		// Item 2 stops the reminder; the service start it records is waited for before it is run.
		assertEquals("停用", menu(2));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		runServices();
		assertEquals(Tip.TIP_DISABLE, db().getTips().get(0).getIsEnable());
		assertEquals(0, alarms().size());

		tap(detail, "更多");
		// The same item now restarts it, and running its service start sets the alarm again.
		assertEquals("启用", menu(2));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		runServices();
		assertEquals(Tip.TIP_ENABLE, db().getTips().get(0).getIsEnable());
		assertEquals(1, alarms().size());
	}

	@Test
	public void aStoppedReminderStillOffersEditUntilItsTime() {
		// noon tomorrow, so that a time later today exists
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DAY_OF_MONTH, 1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
		// The reminder sits five minutes after the clock's set time, so its time is still ahead.
		int minutes = 12 * 60;
		loginNewUser();
		Tip tip = storeTip("开会", day(0), minutes + 5, 3);
		tip.setIsEnable(Tip.TIP_DISABLE);
		db().updateTip(tip);
		// The tab is started without a sync run, so only the stored, stopped reminder is shown.
		TipMainActivity main = start(TipMainActivity.class);
		waitFor(() -> rows(main).size() == 1);
		// A stopped reminder still shows edit as well as delete while its time is ahead.
		assertEquals(List.of("编辑", "删除"), longPress(main, 0));
	}

	@Test
	public void searchFiltersTheStoredRemindersByTitleAndOpensOne() {
		loginNewUser();
		storeTip("买菜", day(1), 8 * 60, 3);
		storeTip("买药", day(2), 8 * 60, 3);
		storeTip("开会", day(3), 8 * 60, 3);
		// No sync is run; search works on the stored reminders only.
		TipMainActivity main = start(TipMainActivity.class);
		click(main, R.id.main_tip_search);
		TipSearchActivity search = start(TipSearchActivity.class, nextStarted(main));
		assertEquals(3, rows(search, R.id.tip_listview).size());
		type(search, R.id.tip_search_edit, "买");
		// The order of the two matches is not checked, only which titles are shown.
		assertEquals(Set.of("买菜", "买药"), new HashSet<String>(rows(search, R.id.tip_listview)));
		type(search, R.id.tip_search_edit, "会");
		assertEquals(List.of("开会"), rows(search, R.id.tip_listview));
		ListView list = (ListView) search.findViewById(R.id.tip_listview);
		list.performItemClick(null, 0, 0);
		Intent toDetail = nextStarted(search);
		assertEquals(TipDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("开会", ((Tip) toDetail.getSerializableExtra("tip")).getTitle());
		// Clearing the filter shows all stored reminders again.
		type(search, R.id.tip_search_edit, "");
		assertEquals(3, rows(search, R.id.tip_listview).size());

		// the results are matched by equals: a tip equals only a tip of its id, and hashes alike
		Tip tip = db().getTips().get(0);
		assertFalse(tip.equals(null) || tip.equals("买菜"));
		// Two separate loads of one id are equal and hash alike, so the set holds one of them.
		assertEquals(1, new HashSet<Tip>(List.of(tip, db().searchTip(tip.getId()))).size());
		// a reminder edited, then one deleted, from the shown results: the results show it
		type(search, R.id.tip_search_edit, "买");
		list.performItemClick(null, 0, 0);
		toDetail = nextStarted(search);
		TipDetailActivity detail = start(TipDetailActivity.class, toDetail);
		// The title is read from the detail, since which of the two matches comes first is not
		// checked.
		String title = text(detail.getWindow().getDecorView(), R.id.tip_title_textView);
		tap(detail, "更多");
		assertEquals("编辑", menu(0));
		Intent toEdit = nextStarted(detail);
		TipModifyActivity edit = start(TipModifyActivity.class, toEdit);
		type(edit, R.id.add_tip_editText, title + "(改)");
		click(edit, R.id.main_tip_ok);
		waitFor(edit::isFinishing);
		shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		tap(detail, "返回");
		// The detail's result reaches the search screen, which then shows the edited title.
		shadowOf(search).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(rows(search, R.id.tip_listview).contains(title + "(改)"));
		list.performItemClick(null, 0, 0);
		toDetail = nextStarted(search);
		detail = start(TipDetailActivity.class, toDetail);
		tap(detail, "更多");
		assertEquals("删除", menu(1));
		waitFor(detail::isFinishing);
		shadowOf(search).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// After the delete, only one of the two matches for the filter remains.
		assertEquals(1, rows(search, R.id.tip_listview).size());
	}

	/** What the alarm set for the reminder starts when it goes off. */
	private Intent alarmIntent(String title) {
		// Finds the alarm whose pending intent carries the reminder with that title; fails the
		// test when there is none.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			if (title.equals(((Tip) i.getSerializableExtra("tip")).getTitle())) {
				return i;
			}
		}
		throw new AssertionError("no alarm for " + title);
	}

	/** The player made last (the alarm screen makes one). */
	private MediaPlayer lastPlayer() {
		// Throws when no player was made yet; the alarm screen makes one as it starts.
		return players.get(players.size() - 1);
	}

	@Test
	public void theAlarmOpensTheReminderRingsAndVibratesByItsTypeAndOkClosesIt() {
		String deviceAlarm = "content://media/internal/audio/media/1";
		String chosen = "content://media/internal/audio/media/7";
		Context ctx = RuntimeEnvironment.getApplication();
		// The device's alarm sound is set so the test can tell it from a chosen ringtone.
		Settings.System.putString(ctx.getContentResolver(), Settings.System.ALARM_ALERT, deviceAlarm);
		loginNewUser();
		storeTip("吃药", day(1), 8 * 60, 3);
		storeTip("浇花", day(1), 9 * 60, 1);
		openTab();
		assertEquals(2, alarms().size());

		// before a ringtone is chosen the device's alarm plays; a ring-only reminder does not vibrate
		AlarmActivity ring = start(AlarmActivity.class, alarmIntent("浇花"));
		assertEquals("09:00", text(ring.getWindow().getDecorView(), R.id.tip_time_textView));
		assertEquals("浇花", text(ring.getWindow().getDecorView(), R.id.tip_title_textView));
		// No ringtone preference is stored yet, so the device's alarm sound is the source.
		assertEquals(DataSource.toDataSource(deviceAlarm), shadowOf(lastPlayer()).getDataSource());
		assertTrue(lastPlayer().isPlaying());
		assertFalse(shadowOf((Vibrator) ring.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// With this preference stored, the next alarm screen plays the chosen ringtone instead.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_alarm_ringtone", chosen).commit();
		AlarmActivity vibrateToo = start(AlarmActivity.class, alarmIntent("吃药"));
		assertEquals("08:00", text(vibrateToo.getWindow().getDecorView(), R.id.tip_time_textView));
		assertEquals(DataSource.toDataSource(chosen), shadowOf(lastPlayer()).getDataSource());
		assertTrue(lastPlayer().isPlaying());
		assertTrue(shadowOf((Vibrator) vibrateToo.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Starts left from earlier screens are drained so the check below sees only OK's.
		while (nextStarted(ring) != null) {
			// screens started before (the log-in's) are not this one's
		}
		// With no exit flag stored, OK closes the screen and starts nothing.
		click(ring, R.id.tip_alarm_ok_btn);
		assertTrue(ring.isFinishing());
		assertNull(nextStarted(ring));
		// after the app was left with its exit, OK opens it again
		ctx.getSharedPreferences("exit", Context.MODE_PRIVATE).edit().putBoolean("exit_staus", true).commit();
		click(vibrateToo, R.id.tip_alarm_ok_btn);
		assertTrue(vibrateToo.isFinishing());
		assertEquals(AppStart.class.getName(), nextStarted(vibrateToo).getComponent().getClassName());
	}

	@Test
	public void otherMembersRemindersArriveInPagesOfTwentyEachWithItsAlarm_andTheirChangesFollow() {
		// Two accounts joined into one family, so each sees the reminders the other shares.
		String me = registerAccount(), other = registerAccount();
		joinFamily(me, other);
		String sid = session(other), tomorrow = day(1);
		List<String> ids = new ArrayList<String>();
		// 21 reminders are posted, one more than a page of 20, so the sync must fetch a second
		// page.
		for (int i = 0; i < 21; i++) {
			// Times run from 600 minutes, 10:00, upward by one minute each, so reminder 0 is the
			// day's first.
			JsonObject r = serverPost(sid, "service/remind/postRemind", "title=提醒" + i + "&remind_date=" + tomorrow
					+ "&remind_quarter=" + (600 + i) + "&ahead_time=10&remind_times=1&remind_type=3&visible_flag=0"
					+ "&owner_flag=0&client_update_time=2020-01-01 00:00:00");
			// The server's id for each reminder is kept so later edits and deletes can name it.
			ids.add(r.getAsJsonObject("data").getAsJsonObject("BIZDATA").getAsJsonObject("result").get("id").getAsString());
		}
		login(me, PASSWORD);
		TipMainActivity main = openTab();
		assertEquals(21, db().getTips().size());
		Set<Integer> codes = new HashSet<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			codes.add(shadowOf(alarm.operation).getRequestCode());
		}
		// 21 distinct request codes show that each downloaded reminder got its own alarm.
		assertEquals(21, codes.size());
		selectDay(main, tomorrow, 21);
		assertEquals("提醒0", rows(main).get(0));
		View d = openDetail(db().getTipsByDate(tomorrow).get(0)).getWindow().getDecorView();
		// The creator text shows the other account's string, as registerAccount returned it.
		assertEquals(other, text(d, R.id.tip_createuser_textView));

		// the other member edits one and deletes one: the next sync brings both, from the stored cursor
		serverPost(sid, "service/remind/modifyRemind", "id=" + ids.get(0) + "&title=提醒0(改)&remind_date=" + tomorrow
				+ "&remind_quarter=600&ahead_time=10&remind_times=1&remind_type=3&visible_flag=0&owner_flag=0");
		// One is edited and another deleted by the other member before the next sync.
		serverPost(sid, "service/remind/deleteRemind", "id=" + ids.get(1));
		TipMainActivity again = openTab();
		selectDay(again, tomorrow, 20);
		assertEquals("提醒0(改)", rows(again).get(0));
		assertFalse(rows(again).contains("提醒1"));
		// The deleted reminder's alarm is cancelled, leaving 20 of them.
		assertEquals(20, alarms().size());
	}
}
