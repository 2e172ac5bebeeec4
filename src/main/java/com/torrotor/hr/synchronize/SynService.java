/*
 * Keeps notes and tips in step with the server as a started Android service. An upload round reads
 * the local entries not yet posted and sends them one at a time through SynJob. Once none are
 * left, it pulls server changes in pages of 20 into the local databases, and tips also get alarms
 * set or cancelled through AlarmManager. Rounds start from intents to onStart, from a worker
 * thread once a minute (notes only) and from the receiver. The flags isPostNote and isPostTip mark
 * a round in progress, and the queued, completed and failed lists are held on HKApplication.
 */
package com.torrotor.hr.synchronize;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.db.NoteDBInterface;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.SynBean;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.AlarmActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SynService extends Service implements Runnable{
	
	private static final String TAG = "SynService";
	
	public static final String ACTION_CREATE_DB = "action_create_db";
	
	public static final String ACTION_TIP = "add_alarm";
	
	public static final String ACTION_SYNC_NOTE = "action_sync_note";
	
	public static final String ACTION_SYNC_TIP = "action_sync_tip";
	
	public static String path;

	public static final String ACTION_ADD_TOSYN = "add_to_syn";

	public static final String EXTRA_SYN_ENTRY = "extra_syn_entry";

	/**
	 * Job types passed with each entry: notes use 1 to 3 and tips 11 to 13, so one listener can
	 * tell which database and alarm step apply. A type matching none of them, such as the default
	 * 0 read from an intent, triggers no type-specific step.
	 */
	public static final int NOTE_ADD = 1;
	public static final int NOTE_UPDATE = 2;
	public static final int NOTE_DELETE = 3;
	public static final int TIP_ADD = 11;
	public static final int TIP_UPDATE = 12;
	public static final int TIP_DELETE = 13;
	
	
	/**
	 * Listener for jobs started through addToSynQueue. It moves each entry between the shared
	 * queued, failed and completed lists. For tips, the alarm is set or cancelled as soon as the
	 * job starts, before the server answers, and again after success.
	 */
	private SynLisner mSynLisner = new SynLisner() {

		@Override
		public void onStart(SynBean bean ,int type) {
			Log.d(TAG, "mSynLisner onstart " + bean.toString());
			getQueuedSyns().add(bean);
			if(type ==TIP_ADD ||type ==TIP_UPDATE){
				Tip mTip=(Tip)bean;
				SynService.this.resetAlarm(mTip);
			}else if(type ==TIP_DELETE){
				Tip mTip=(Tip)bean;
				SynService.this.cancelAlarm(mTip);
			}
		}

		@Override
		public void onError(SynBean bean ,int type) {
			getQueuedSyns().remove(bean);
			getFailedSyns().add(bean);
		}

		@Override
		public void onCompleted(SynBean bean,int type) {
			getQueuedSyns().remove(bean);
			getCompletedSyns().add(bean);
			Log.d(TAG,"更新数据库了"+bean.toString()+",current_type is"+type);
			// All three note types write the bean back through updateNote exactly as it is passed
			// to onCompleted.
			if (type == NOTE_ADD) {
				getNoteDatabase().updateNote((Diary) bean);
			}else if(type == NOTE_DELETE){
				getNoteDatabase().updateNote((Diary)bean);
			}else if(type == NOTE_UPDATE){
				getNoteDatabase().updateNote((Diary)bean);
			}else if(type == TIP_ADD){
				HKApplication.getInstance().getmTipDBImple().updateTip((Tip)bean);
				SynService.this.resetAlarm((Tip)bean);
			}else if(type == TIP_DELETE){
				HKApplication.getInstance().getmTipDBImple().updateTip((Tip)bean);
				SynService.this.cancelAlarm((Tip)bean);
			}else if(type == TIP_UPDATE){
				HKApplication.getInstance().getmTipDBImple().updateTip((Tip)bean);
				SynService.this.resetAlarm((Tip)bean);
			}
		}
		
	};

	AlarmManager alarmManager;
	private HKApplication application;
	private List<Diary> list=new ArrayList<Diary>();
	
	/**
	 * Cleared by onDestroy to end the worker loop; volatile so the worker thread sees the change.
	 */
	private volatile boolean isRun=false;
	public Timer noteTimmer;
	public Timer timer;
	/**
	 * True while a note round (upload, then download) runs. It is set at the start of postData and
	 * cleared only when syndata finishes or fails.
	 */
	private volatile boolean isPostNote=false;
	private boolean isPostTip=false;
	/** 本轮上传失败、留到下一轮的记事和提醒条数 */
	private int noteErrors;
	/**
	 * Both counters give how many entries at the head of the unposted list to skip, and each
	 * resets to 0 when a round finds nothing left to upload.
	 */
	private int tipErrors;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "DownloadService.onCreate");
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		path = getFilesDir().getAbsolutePath();
		application=HKApplication.getInstance();
		isRun=true;
		Thread t=new Thread(this);
		t.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent==null){
			Log.i(TAG, "intent == null return");
			return;
		}
		
		String action=intent.getAction();
		Log.i(TAG, "DownloadService.onStart - " + action);
		
		if(action == null){
			Log.i(TAG, "action == null return ");
			return;
		}
		
		if(action.equals(ACTION_ADD_TOSYN)){
			SynBean entry = (SynBean) intent.getSerializableExtra(EXTRA_SYN_ENTRY);
			int type = intent.getIntExtra("type", 0);
			addToSynQueue(entry,type,startId);
		}else if(action.equals(ACTION_TIP)){
			Tip tip= (Tip)intent.getSerializableExtra("tip");
			resetAlarm(tip);
		}else if(action.equals(ACTION_SYNC_TIP)){
			Log.e(TAG, "synctip");
			if(!isPostTip){
				this.postDataTip();
			}
		}else if(action.equals(ACTION_SYNC_NOTE)){
			Log.e(TAG, "synctip");
			// Locks on the service as run() does, so testing isPostNote and entering postData,
			// which sets it, cannot interleave with the worker thread and start two note rounds.
			synchronized(this){
				if(!isPostNote){
					this.postData();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "DownloadService.onDestroy");
		// This only stops the loop, and the worker notices it after its current one-minute sleep
		// ends.
		isRun=false;
	}

	public static NoteDBInterface getNoteDatabase(){
		return HKApplication.getInstance().getmNoteDBDbImple();
	}

	public void addToSynQueue(SynBean entry,int type,int startId) {
		// Hands the entry to a new SynJob that reports to mSynLisner; the lists and databases are
		// updated only from that listener.
		SynJob job=new SynJob(entry, mSynLisner,type);
		job.start();
	}

	public ArrayList<SynBean> getQueuedSyns() {
		return HKApplication.getInstance().getmQueuedSyns();
	}

	public ArrayList<SynBean> getCompletedSyns() {
		return HKApplication.getInstance().getmCompletedSyns();
	}

	public ArrayList<SynBean> getFailedSyns() {
		return HKApplication.getInstance().getmQueuedFailed();
	}
	
	private static final String MY_BROADCAST="com.torrotor.hr.synhelper";
	
	private void resetAlarm(Tip mTip){
		// Schedules the tip's alarm only if it has a time (getTipTimeReal not returning -1), is
		// enabled and has deleted "0"; otherwise any existing alarm for it is cancelled.
		long triggerAtMillins=Tip.getTipTimeReal(mTip);
		int user_index=HKApplication.getInstance().getLoginInfo().getUser_index();
		if(-1!=triggerAtMillins&&mTip.getIsEnable()==Tip.TIP_ENABLE&&mTip.getDeleted().equals("0")){
			Log.d("shantest","添加提醒");
			boolean isOwner;
			boolean isVisable;
			// A zero flag means the tip applies to every user; otherwise bit user_index must be
			// set. Example: owner_flag 5 (binary 101) with user_index 1 gives 5 & 2 = 0, so not
			// the owner and no alarm; with user_index 2 it gives 4, so the owner.
			if(mTip.getOwner_flag()!=0&&(mTip.getOwner_flag()& 1<<user_index)<=0){
				isOwner=false;
			}else{
				isOwner=true;
			}
			if(mTip.getVisible_flag()!=0&&(mTip.getVisible_flag()& 1<<user_index)<=0){
				isVisable=false;
			}else{
				isVisable=true;
			}
			// If the user is not both owner and allowed to see the tip, no alarm is created and
			// none is cancelled.
			if(isOwner&&isVisable)
				createAlarm(mTip,triggerAtMillins);
		}else{
			cancelAlarm(mTip);
		}
	}
	
	
	
	private void cancelAlarm(Tip mTip) {
		// Uses the same activity intent and request code (the tip id) as createAlarm.
		// PendingIntent matching ignores extras, so this finds the alarm created for that tip and
		// cancels it.
		Intent intent = new Intent(this,AlarmActivity.class);
		intent.putExtra("tip", mTip);
		PendingIntent p_intent = PendingIntent.getActivity(this, mTip.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(p_intent);
	}
	
	private void createAlarm(Tip mTip,long triggerAtMillins){
		Intent intent = new Intent(this,AlarmActivity.class);
		intent.putExtra("tip", mTip);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this tip id,
		// so the alarm activity receives the latest tip.
		PendingIntent p_intent = PendingIntent.getActivity(this, mTip.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int remind_times=mTip.getRemind_times();
		int ahead_time;
		// ahead_time is in minutes; a value that does not parse as an integer falls back to 10.
		try{
			ahead_time=Integer.parseInt(mTip.getAhead_time())	;
		}catch(Exception e){
			e.printStackTrace();
			ahead_time=10;
		}
		// The ahead window is split evenly over remind_times. Example: ahead_time 10 and
		// remind_times 2 give 600000 ms / 2 = 300000 ms, so the alarm repeats every five minutes
		// from the trigger time.
		long time=ahead_time*60*1000;
		long intervalMillis=time/remind_times;
		Log.d("shantest","tr=="+triggerAtMillins+","+intervalMillis);
		// RTC_WAKEUP uses wall-clock time and wakes the device; the alarm keeps repeating until
		// cancelAlarm runs for this tip.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillins,intervalMillis,p_intent);
	}

	/**
	 * 同步提醒
	 */
	private void postDataTip(){
		// The flag is set before the list is read, so an ACTION_SYNC_TIP intent arriving meanwhile
		// does not begin a second round.
		isPostTip=true;
		final List<Tip> list=application.getmTipDBImple().getTipsUnPost();
		// Drops the entries that already failed this round. Example: tipErrors 2 with five
		// unposted tips leaves three, and the third original tip is sent next. This relies on
		// getTipsUnPost returning the failed tips first and in the same order each time.
		list.subList(0, Math.min(tipErrors, list.size())).clear();
		Log.d("syntest","共有"+(list==null?0:list.size())+",条数据需要同步");
		SynLisner lisner=new SynLisner() {
			
			@Override
			public void onStart(SynBean bean, int type) {
				Log.d("syntest","走起吧，小伙伴儿");
			}
			
			@Override
			public void onError(SynBean bean, int type) {
				// 上传失败：保留本地的修改，本轮跳过这一条，下一轮再传
				tipErrors++;
				list.remove(0);
				// The recursive call re-reads the unposted tips from the database, and the raised
				// tipErrors makes it skip this one.
				postDataTip();
			}
			
			@Override
			public void onCompleted(SynBean bean, int type) {
				// On success the tip is written back and its alarm reset or cancelled; the
				// recursive call below then reads the list again and sends the next entry.
				if(type ==TIP_ADD){
					application.getmTipDBImple().updateTip((Tip)bean);
					SynService.this.resetAlarm((Tip)bean);
				}else if(type ==TIP_DELETE){
					application.getmTipDBImple().updateTip((Tip)bean);
					SynService.this.cancelAlarm((Tip)bean);
				}else if(type ==TIP_UPDATE){
					application.getmTipDBImple().updateTip((Tip)bean);
					SynService.this.resetAlarm((Tip)bean);
				}
				list.remove(0);
				SynService.this.postDataTip();
			}
		};
		if(list!=null&&list.size()>0){
			Tip mTip=list.get(0);
			
			// ADD is sent as an add. MODIFY goes as an update only when the tip has a server id
			// (server_key_id not 0), otherwise as an add because the server has never seen it. Any
			// other status is sent as a delete.
			if(mTip.getClient_status()==Tip.CLIENT_STATUS_ADD){
				SynJob job=new SynJob(mTip, lisner, TIP_ADD);
				job.start();
			}else if(mTip.getClient_status()==Tip.CLIENT_STATUS_MODIFY){
				if(mTip.getServer_key_id()!=0){
					SynJob job=new SynJob(mTip, lisner, TIP_UPDATE);
					job.start();
				}else{
					SynJob job=new SynJob(mTip, lisner, TIP_ADD);
					job.start();
				}
			}else{
				SynJob job=new SynJob(mTip, lisner, TIP_DELETE);
				job.start();
			}
		}else{
			// With nothing left to upload, the skip count resets and the download of server
			// changes starts; isPostTip stays true until that download ends.
			tipErrors=0;
			syndataTip();
		}
	}
	
	private void syndataTip(){
		final List<NameValuePair> params=new ArrayList<NameValuePair>();
		// Asks for tips changed since the time stored under "last_tip_sync_time" plus the user id,
		// 20 per page.
		params.add(new BasicNameValuePair("last_sync_time", application.getProperty("last_tip_sync_time"+application.getLoginInfo().getId())));
		params.add(new BasicNameValuePair("page_size","20"));
		ApiClient.post(ApiClient.TIP_SYNDATA, params, new ApiClient.NetWorkLisner() {
			
			@Override
			public void onStop() {
				
			}
			
			@Override
			public void onStart() {
				Log.d("shantest","onstrat");
			}
			
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Log.d("shantest","test .."+bizdata.toString());
				Gson gson=new Gson();
				JsonObject obj=bizdata.getAsJsonObject();
				JsonArray array=(JsonArray)obj.get("list");
				List<Tip> mList=gson.fromJson(array, new TypeToken<List<Tip>>(){}.getType());
				for(int i=0;i<mList.size();i++){
					Tip tip=mList.get(i);
					// The server's id is kept as server_key_id and the local id cleared to 0
					// before addOrUpdateTip, so server and local numbering stay apart; each
					// received tip also has its alarm reset.
					tip.setServer_key_id(tip.getId());
					tip.setId(0);
					application.getmTipDBImple().addOrUpdateTip(tip);
					SynService.this.resetAlarm(tip);
				}
				String time=obj.get("current_sync_time").getAsString();
				// Stores the server's current_sync_time so the next request starts from there.
				application.setProperty("last_tip_sync_time"+application.getLoginInfo().getId(), time);
				JsonObject pageobj=(JsonObject)obj.get("pageInfo");
				// A total of 0, or a page with fewer than 20 tips, ends the download: the round is
				// marked finished and ACTION_SYNC_TIP is broadcast. A full page of 20 asks again
				// from the newly stored time.
				if(pageobj.get("record_total").getAsInt()==0){
					Intent intent=new Intent(ACTION_SYNC_TIP);
					SynService.this.sendBroadcast(intent);
					isPostTip=false;
				}else{
					if(mList.size()<20){
						Intent intent=new Intent(ACTION_SYNC_TIP);
						SynService.this.sendBroadcast(intent);
						isPostTip=false;
					}else{
						syndataTip();
					}
				}
			}
			
			@Override
			public void onResultError(MError error) {
				Log.d("shantest","error"+error.toString()+error.getError_info());
				// Errors also end the round so a later trigger can start over. The stored sync
				// time is unchanged, so the same changes are requested next time.
				isPostTip=false;
			}
			
			@Override
			public void onFailure(String mString, HttpException mException) {
				Log.d("shantest","erro  r"+mString+mException);
				isPostTip=false;
			}
		});
	}
	
	/**
	 * 同步log
	 */
	private void postData(){
		// Same flow as postDataTip, for notes; the list is kept in a field that the listener below
		// also uses.
		isPostNote=true;
		list=application.getmNoteDBDbImple().getNotesUnPost();
		// Skips the noteErrors entries that already failed this round, as postDataTip does for
		// tips.
		list.subList(0, Math.min(noteErrors, list.size())).clear();
		Log.d("syntest","共有"+(list==null?0:list.size())+",条数据需要同步");
		SynLisner lisner=new SynLisner() {
			
			@Override
			public void onStart(SynBean bean, int type) {
				Log.d("syntest","走起吧，小伙伴儿");
				isPostNote=true;
			}
			
			@Override
			public void onError(SynBean bean, int type) {
				Log.d("syntest","onerror bean type");
				// 上传失败：保留本地的修改，本轮跳过这一条，下一轮再传
				noteErrors++;
				list.remove(0);
				postData();
			}
			
			@Override
			public void onCompleted(SynBean bean, int type) {
				if (type == NOTE_ADD) {
					application.getmNoteDBDbImple().updateNote((Diary) bean);
				}else if(type == NOTE_DELETE){
					application.getmNoteDBDbImple().updateNote((Diary)bean);
				}else if(type == NOTE_UPDATE){
					application.getmNoteDBDbImple().updateNote((Diary)bean);
				}
				list.remove(0);
				postData();
			}
		};
		if(list!=null&&list.size()>0){
			Diary mDiary=list.get(0);
			// Picks the job type from client_status by the same rules as postDataTip.
			if(mDiary.getClient_status()==Diary.CLIENT_STATUS_ADD){
				SynJob job=new SynJob(mDiary, lisner, NOTE_ADD);
				job.start();
			}else if(mDiary.getClient_status()==Diary.CLIENT_STATUS_MODIFY){
				if(mDiary.getServer_key_id()!=0){
					SynJob job=new SynJob(mDiary, lisner, NOTE_UPDATE);
					job.start();
				}else{
					SynJob job=new SynJob(mDiary, lisner, NOTE_ADD);
					job.start();
				}
			}else{
				SynJob job=new SynJob(mDiary, lisner, NOTE_DELETE);
				job.start();
			}
		}else{
			// Upload done: noteErrors resets and the download starts, with isPostNote staying true
			// until syndata ends.
			noteErrors=0;
			syndata();
		}
	}
	/**
	 * 同步数据
	 */
	private void syndata(){
		Log.d("shantest","syncdata     ");
		final List<NameValuePair> params=new ArrayList<NameValuePair>();
		// The note key has an underscore before the user id ("last_note_sync_time_"), unlike the
		// tip key.
		params.add(new BasicNameValuePair("last_sync_time", application.getProperty("last_note_sync_time_"+application.getLoginInfo().getId())));
		params.add(new BasicNameValuePair("page_size","20"));
		ApiClient.post(ApiClient.NOTE_SYN, params, new ApiClient.NetWorkLisner() {
			
			@Override
			public void onStop() {
				
			}
			
			@Override
			public void onStart() {
				Log.d("shantest","onstrat");
			}
			
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Log.d("shantest","test .."+bizdata.toString());
				Gson gson=new Gson();
				JsonObject obj=bizdata.getAsJsonObject();
				JsonArray array=(JsonArray)obj.get("list");
				List<Diary> mList=gson.fromJson(array, new TypeToken<List<Diary>>(){}.getType());
				for(int i=0;i<mList.size();i++){
					Diary diary=mList.get(i);
					// As with tips, the server id moves to server_key_id and the local id is
					// cleared; notes get no alarms.
					diary.setServer_key_id(diary.getId());
					diary.setId(0);
					application.getmNoteDBDbImple().addOrUpdateNote(diary);
				}
				String time=obj.get("current_sync_time").getAsString();
				application.setProperty("last_note_sync_time_"+application.getLoginInfo().getId(), time);
				JsonObject pageobj=(JsonObject)obj.get("pageInfo");
				// Same end rule as for tips: a total of 0 or fewer than 20 notes clears isPostNote
				// and broadcasts ACTION_SYNC_NOTE, while a full page fetches again.
				if(pageobj.get("record_total").getAsInt()==0){
					Intent intent=new Intent(ACTION_SYNC_NOTE);
					SynService.this.sendBroadcast(intent);
					isPostNote=false;
				}else{
					if(mList.size()<20){
						Intent intent=new Intent(ACTION_SYNC_NOTE);
						SynService.this.sendBroadcast(intent);
						isPostNote=false;
					}else{
						syndata();
					}
				}
			}
			
			@Override
			public void onResultError(MError error) {
				Log.d("shantest","error"+error.toString()+error.getError_info());
				isPostNote=false;
			}
			
			@Override
			public void onFailure(String mString, HttpException mException) {
				Log.d("shantest","errorr"+mString+mException);
				// Clearing the flag lets the next minute's run or an ACTION_SYNC_NOTE intent try
				// the round again.
				isPostNote=false;
			}
		});
	}
	
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts a note upload round when ACTION_SYNC_NOTE is received.
			if(intent.getAction().equals(ACTION_SYNC_NOTE)){
				Log.d("SynService", "shantest ........now sync note");
				postData();
			}else if(intent.equals(ACTION_SYNC_TIP)){
				Log.d("SynService", "shantest ........now sync tip");
				postDataTip();
			}
		}
	};

	@Override
	public void run() {
		// Worker loop started in onCreate: every 60000 ms (one minute) it starts a note round
		// unless one is running; tip rounds are not started from here.
		while(isRun){
		try {
			Thread.sleep(60000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d(TAG,"run,............................");
		synchronized(this){
			// isRun is checked again because onDestroy may have cleared it during the sleep.
			// Holding the lock keeps this check and postData's setting of isPostNote together, as
			// in onStart.
			if(isRun&&!isPostNote){
				Log.d(TAG,"执行了");
				postData();
			}
		}
	}
	}
}
