/*
 * Shows a month calendar above a list of the tips saved for the selected day, and keeps that list
 * in step with local storage and the server. The shared `date` field holds the selected day.
 * Calendar clicks, the today button and returned activities change or reuse it, and each change
 * goes through refreshData, which redraws the calendar marks and reloads the list on a background
 * thread. While the screen is started, an "action_sync_tip" broadcast triggers the same refresh.
 * postData pushes unsent tips one at a time and then hands off to syndata, which pulls server tips
 * in pages of 20 and sets their alarms.
 */
package com.torrotor.hr.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.TipMainAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.db.TipDBImple;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.SynBean;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.SynJob;
import com.torrotor.hr.synchronize.SynLisner;
import com.torrotor.hr.synchronize.SynService;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.torrotor.hr.widget.KCalendar;
import com.torrotor.hr.widget.MyMesureListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class TipMainActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.main_tip_add)
	private ImageView addTipImageView;
	@ViewInject(R.id.main_tip_search)
	private ImageView searchTipImageView;
	@ViewInject(R.id.tips_listView)
	private MyMesureListView tips_listView;
	@ViewInject(R.id.calendar)
	KCalendar calendar;
	@ViewInject(R.id.calender_month_textView)
	private TextView calender_month_textView;
	@ViewInject(R.id.local_current_data)
	private Button local_current_data;
	/**
	 * Rebuilt on every reload; the item click handlers read tips from it by list position.
	 */
	private TipMainAdapter mtAdapter ;
	/**
	 * Selected day as a year-month-day string; every reload and every new tip uses it.
	 */
	String date = StringUtils.currentDate();
	/**
	 * Registered only between onStart and onStop, so sync broadcasts that arrive while the screen
	 * is stopped do not reload the list.
	 */
	BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData(date);
		}
	};
	
	/**
	 * The last branch handles the search icon, since the annotation lists only these three ids.
	 */
	@OnClick({R.id.main_tip_add,R.id.local_current_data,R.id.main_tip_search})
	public void onClick(View view){
		if(view.getId()==R.id.main_tip_add){
			UIHelper.toAddTip(this, date);
		}else if(view.getId()==R.id.local_current_data){
			// The today button clears the highlighted day, pages the calendar back to the current
			// month, and reloads the current date.
			calendar.removeAllBgColor();
			Calendar c  = Calendar.getInstance();
			calendar.showCalendar(c.get(Calendar.YEAR),c.get(Calendar.MONTH));
			date =  StringUtils.currentDate();
			refreshData(date);
		}else{
			UIHelper.toSearchTip(this);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tip);
		ViewUtils.inject(this);
		tips_listView.setOnItemClickListener(this);
		tips_listView.setOnItemLongClickListener(this);
		refreshData(date);
	}
	
	/**
	 * Registering here and unregistering in onStop keeps the calls paired. The sync service is
	 * started only when a network is available, and its broadcast later refreshes the list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_sync_tip");
		registerReceiver(onClickReceiver, intentFilter);
		if(application.isNetworkConnected()){
		Intent it = new Intent(this, SynService.class);
		it.setAction("action_sync_tip");
		startService(it);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(onClickReceiver);
	}
	
	
	/**
	 * Called from every refreshData, so the marks and both listeners are set again on each reload.
	 */
	private void initCalender() {
		// This label is overwritten below whenever `date` is set.
		calender_month_textView.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
		if (date!=null) {
			// The year comes from the text before the first hyphen, and the month from the text
			// between the first and last hyphen.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt((date.substring(date.indexOf("-") + 1 , date.lastIndexOf("-"))));
			calender_month_textView.setText(years +"年"+month+"月");
			calendar.showCalendar(years, month);
		}
		List<String> list = new ArrayList<String>();
		// Days returned by the tip store are marked on the calendar. The old marks are removed
		// first so deleted tips lose their mark.
		list.addAll(application.getmTipDBImple().getMarkList());
		calendar.removeAllMarks();
		calendar.addMarks(list, 0);
		
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			
			public void onCalendarClick(int row, int col, String dateFormat) {
                // The grid also shows days of the neighbouring months. The -11 and 1 differences
                // cover the year boundary: with December shown, a January day gives 1 - 12 = -11,
                // which pages forward. With January shown, a December day gives 1 - 12 = -11 in
                // the first test, which pages back.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1,dateFormat.lastIndexOf("-")));
                // a click on a day of the previous or next month switches the calendar page
                if ((calendar.getCalendarMonth() - month == 1) || (calendar.getCalendarMonth() - month == -11)){
                    calendar.lastMonth();
                } else if ((month - calendar.getCalendarMonth() == 1) || (month - calendar.getCalendarMonth() == -11)) {
                	calendar.nextMonth();
                } else {
                	// Only a day of the shown month becomes the selected date and reloads the
                	// list.
                	calendar.removeAllBgColor();
                	calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
                	date = dateFormat;
            		refreshData(date);
                }
			}
		});

		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

			public void onCalendarDateChanged(int year, int month) {
				calender_month_textView.setText(year + "年" + month + "月");
			}
		});
	}
	
	/**
	 * Opens the tip_main menu anchored to the given view, with this activity handling the item
	 * choice.
	 */
	@SuppressLint("NewApi")
	public void showpop(View v){
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.tip_main, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show(); 
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Any item other than add opens search.
		if(item.getItemId() == R.id.action_add){
			UIHelper.toAddTip(this, date);
		}else{
			UIHelper.toSearchTip(this);
		}
		return false;
	}
	/**
	 * The Handler is created on the calling UI thread, so handleMessage updates the list view
	 * there. The tip store is read on a new thread.
	 */
	private void refreshData(final String date){
		initCalender();
		Handler mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				List<Tip> list = (List<Tip>) msg.obj;
				// A null result still installs an adapter, built with null, so the list never
				// keeps showing an earlier day's tips.
				if(list != null){
					mtAdapter = new TipMainAdapter(list, TipMainActivity.this);
					tips_listView.setAdapter(mtAdapter);
				}else{
					mtAdapter = new TipMainAdapter(null, TipMainActivity.this);
					tips_listView.setAdapter(mtAdapter);
				}
			};
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Tip> list = application.getmTipDBImple().getTipsByDate(date);
				Message messege = new Message();
				messege.obj = list;
				mHandler.sendMessage(messege);
			}
		}).start();
	}
	/**
	 * Each callback removes the head of the list and calls postData again, so only one SynJob runs
	 * at a time and tips go out in list order. When the list is empty, the pull from the server
	 * starts, so local changes are pushed before server data is fetched.
	 */
	private void postData() {
		final List<Tip> list = application.getmTipDBImple().getTipsUnPost();
		Log.d("syntest", "共有"+ (list == null?0: list.size())+",条数据需要同步");
		SynLisner lisner = new SynLisner() {
			
			@Override
			public void onStart(SynBean bean, int type) {
				Log.d("syntest", "走起吧，小伙伴儿");
				showPd();
			}
			
			@Override
			public void onError(SynBean bean, int type) {
				// A failed tip is stored with the server status and dropped from this pass, so the
				// loop moves on instead of retrying it.
				list.remove(0);
				Tip mTip =(Tip) bean;
				mTip.setClient_status(Tip.CLIENT_STATUS_SERVER);
				application.getmTipDBImple().updateTip((Tip) bean);
				postData();
			}
			
			@Override
			public void onCompleted(SynBean bean, int type) {
				// After a successful add or update the alarm is recalculated, and after a delete
				// it is cancelled.
				if (type == SynService.TIP_ADD) {
					application.getmTipDBImple().updateTip((Tip) bean);
					resetAlarm((Tip) bean);
				}else if(type == SynService.TIP_DELETE){
					application.getmTipDBImple().updateTip((Tip) bean);
					cancelAlarm((Tip) bean);
				}else if( type == SynService.TIP_UPDATE){
					application.getmTipDBImple().updateTip((Tip) bean);
					resetAlarm((Tip) bean);
				}
				list.remove(0);
				postData();
			}
		};
		if(list!= null && list.size() > 0){
			Tip mTip = list.get(0);
			if(mTip.getClient_status() == Tip.CLIENT_STATUS_ADD){//添加
				SynJob job = new SynJob(mTip, lisner, SynService.TIP_ADD);
				job.start();
			}else if(mTip.getClient_status() == Tip.CLIENT_STATUS_MODIFY){//更新
				// A modified tip without a server key has never reached the server, so it is sent
				// as an add.
				if(mTip.getServer_key_id() != 0){
					SynJob job = new SynJob(mTip, lisner, SynService.TIP_UPDATE);
					job.start();
				}else{
					SynJob job = new SynJob(mTip, lisner, SynService.TIP_ADD);
					job.start();
				}
			}else{//删除
				SynJob job = new SynJob(mTip, lisner, SynService.TIP_DELETE);
				job.start();
			}
		}else{
			syndata();
		}
	}
	/**
	 * Requests tips changed since the sync time stored for the logged-in user, 20 per page.
	 */
	private void syndata() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("last_sync_time", application.getProperty("last_tip_sync_time" + application.getLoginInfo().getId())));
		params.add(new BasicNameValuePair("page_size", "20"));
		
		ApiClient.post(ApiClient.TIP_SYNDATA, params, new ApiClient.NetWorkLisner(){
			@Override
			public void onStop() {

			}

			@Override
			public void onStart() {
				Log.d("shantest", "onstrat");
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				
				Log.d("shantest", "test .." + bizdata.toString());
				Gson gson = new Gson();
				JsonObject obj = bizdata.getAsJsonObject();
				JsonArray array = (JsonArray) obj.get("list");
				List<Tip> mList = gson.fromJson(array, new TypeToken<List<Tip>>() {
				}.getType());
				for(int i = 0;i<mList.size();i++){
					Tip tip = mList.get(i);
					// The server id moves to server_key_id, and the local id is reset to 0 before
					// addOrUpdateTip stores the tip locally.
					tip.setServer_key_id(tip.getId());
					tip.setId(0);
					application.getmTipDBImple().addOrUpdateTip(tip);
					resetAlarm(tip);
				}
				String time = obj.get("current_sync_time").getAsString();
				// The sync time is saved after each page, so the next request starts where this
				// page ended.
				application.setProperty("last_tip_sync_time" + application.getLoginInfo().getId(), time);
				long recordTotal = ((JsonObject) obj.get("pageInfo")).get("record_total").getAsInt();
				// Paging stops when there are no records or a page comes back short. A full page
				// of 20 triggers another request with the updated sync time.
				if(recordTotal ==  0){
					cancelPd();
					refreshData(date);
				}else{
					if (mList.size()<20) {
						cancelPd();
						refreshData(date);
					}else{
						syndata();
					}
				}
			}

			@Override
			public void onResultError(MError error) {
				// On a server error or a network failure the dialog is closed and the list is
				// still reloaded from local data.
				Log.d("shantest", "error" + error.toString() + error.getError_info());
				cancelPd();
				refreshData(date);
			}
			@Override
			public void onFailure(String mString, HttpException mException) {
				Log.d("shantest", "erro  r" + mString + mException);
				cancelPd();
				refreshData(date);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any request or result code, so changes made in the add, edit or search
		// screens appear on return.
		refreshData(date);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UIHelper.toCheckTip(this, (Tip)mtAdapter.getItem(position));
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Tip tip = (Tip)mtAdapter.getItem(position);
		// Only the tip's creator gets a menu. The method returns true either way, which consumes
		// the long press.
		if (tip.getAdd_user_id().equals(String.valueOf(application.getLoginInfo().getId()))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if(tip.getIsEnable() == Tip.TIP_ENABLE){
				Calendar c = Calendar.getInstance();
				c.setTime(StringUtils.toDate2(tip.getRemind_date()));
				// Edit is offered only while the remind time plus remind_quarter minutes is still
				// in the future; for example, 15 adds 900000 ms. After that, only delete is
				// offered. The enabled and disabled branches build the same menus.
				if(c.getTimeInMillis() + tip.getRemind_quarter()*60*1000 > System.currentTimeMillis()){
					String[] items = {"编辑","删除"};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								System.out.println("tip+++++++++++这个新传的"+tip.getVisible_flag());
								UIHelper.toUpdateTip(TipMainActivity.this, tip);
							}else if(which == 1){
								deleteTip(tip);
							}
						}
					});
				}else{
					String[] items = {"删除"};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								deleteTip(tip);
							}
						}
					});
				}
			}else{
				Calendar c = Calendar.getInstance();
				c.setTime(StringUtils.toDate2(tip.getRemind_date()));
				if(c.getTimeInMillis() + tip.getRemind_quarter()*60*1000 > System.currentTimeMillis()){
					String[] items = {"编辑","删除"};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								UIHelper.toUpdateTip(TipMainActivity.this, tip);
							}else if(which == 1){
								deleteTip(tip);
							}
						}
					});
				}else{
					String[] items = {"删除"};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								deleteTip(tip);
							}
						}
					});
				}
			}
			builder.create().show();
		}
		return true;
	}
	/**
	 * Flips the enabled flag and saves it on a worker thread, then asks SynService through
	 * "add_alarm" to reschedule that tip's alarm.
	 */
	private void swithTip(final Tip mTip){
		showPd();
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				cancelPd();
				Intent intent = new Intent(TipMainActivity.this,SynService.class);
				intent.setAction("add_alarm");
				intent.putExtra("tip", mTip);
				startService(intent);
			};
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int isenable = mTip.getIsEnable();
				mTip.setIsEnable(isenable == Tip.TIP_ENABLE?Tip.TIP_DISABLE:Tip.TIP_ENABLE);
				application.getmTipDBImple().updateTip(mTip);
				Message msg = new Message();
				msg.obj = mTip;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * The tip is marked deleted and stored off the UI thread. On success (what == 1) the handler
	 * confirms, reloads the day and queues the tip for a delete sync.
	 */
	private void deleteTip(final Tip mTip){
		showPd();
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 1){
					cancelPd();
					UIHelper.toastMsg(TipMainActivity.this, "刪除成功");
					mTip.setClient_status(Tip.CLIENT_STATUS_DELETE);
					mTip.setDeleted("1");
					refreshData(date);
					application.getmSynInterface().addToSynQueue((SynBean) msg.obj, SynService.TIP_DELETE);
				}
			};
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mTip.setClient_status(Tip.CLIENT_STATUS_DELETE);
				mTip.setClient_update_time( StringUtils.currentTime() );
				mTip.setDeleted(String.valueOf(1));
				TipDBImple dbImple = application.getmTipDBImple();
				Message msg = new Message();
				boolean deleted = dbImple.deteleTip(mTip);
				msg.what = !deleted ? 0 : 1 ;
				msg.obj = mTip;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * getTipTimeReal returning -1, or a disabled tip, cancels the alarm. Otherwise each flag is a
	 * bit mask over user_index, and 0 means every user: with user_index 2 and owner_flag 5 (binary
	 * 101), 5 & 4 = 4, so the user counts as owner.
	 */
	private void resetAlarm(Tip mTip) {
		long triggerAtMillins = Tip.getTipTimeReal(mTip);
		int user_index = HKApplication.getInstance().getLoginInfo().getUser_index();
		if(-1 != triggerAtMillins && mTip.getIsEnable() == Tip.TIP_ENABLE){
		Log.d("shantest", "添加提醒");
		boolean isOwner = false;
		if(((mTip.getOwner_flag() & (1 << user_index))) > 0 || mTip.getOwner_flag() == 0){
			isOwner = true;
		}
		boolean isVisible = false;
		if((((mTip.getVisible_flag()) & (1 << user_index))) > 0 || mTip.getVisible_flag() == 0){
			isVisible = true;
		}
		if(isOwner && isVisible){
			createAlarm(mTip, triggerAtMillins);
		}
		}else{
		cancelAlarm(mTip);
		}
	}
	private void cancelAlarm(Tip mTip) {
		// Same target class and request code as createAlarm, so this PendingIntent matches the
		// scheduled one; extras do not take part in that match.
		Intent intent = new Intent(TipMainActivity.this, AlarmActivity.class);
		intent.putExtra("tip", mTip);
		PendingIntent p_intent = PendingIntent.getActivity(TipMainActivity.this, mTip.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(p_intent);
	}
	private void createAlarm(Tip mTip, long triggerAtMillins){
		Intent intent = new Intent(TipMainActivity.this, AlarmActivity.class);
		intent.putExtra("tip", mTip);
		PendingIntent p_intent = PendingIntent.getActivity(TipMainActivity.this, mTip.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int remind_times = mTip.getRemind_times();
		// Without a parsable ahead_time, 10 minutes is used.
		int ahead_time = 10;
		long intervalMillis = 10;
		int ah =10;
		try {
			ahead_time = Integer.parseInt(mTip.getAhead_time());
			ah = ahead_time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The ahead time is split evenly across the reminders: 10 minutes is 600000 ms, and
		// remind_times 3 gives a 200000 ms repeat. remind_times must be nonzero, because the long
		// division throws on zero.
		long time = ah * 60 * 1000;
		intervalMillis = time / remind_times ;
		Log.d("shantest", "tr=="+triggerAtMillins+"," +intervalMillis);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillins,  intervalMillis, p_intent);
	}
	/**
	 * Time of the last back press that only showed the exit hint; 0 until then.
	 */
	private long firstTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed here, so the activity does not close through the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				exit();
				flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
	public void exit() {

		// A second press within 2000 ms of the recorded one exits; any later press shows the hint
		// again and restarts the window.
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 2000) {
			Toast.makeText(TipMainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			firstTime = secondTime;
		} else {
			// 完全退出
			SharedPreferences preferences = getSharedPreferences("exit",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// 保存
			editor.putBoolean("exit_staus", true);
			// commit writes synchronously, so the exit flag is on disk before System.exit ends the
			// process.
			editor.commit();
			finish();
			System.exit(0);
		}
	}

}
