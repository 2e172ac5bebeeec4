/*
 * Holds process-wide state. onCreate records the instance for getInstance, opens the three local
 * DB classes, loads the family members from the database and prepares the image loaders. Log-in
 * data and other settings are kept as strings in the private "config" SharedPreferences. Sync
 * entries go to SynService as intents, while the three sync lists stay here and are shared by
 * reference through SynInterface and the getters. A main-looper handler re-runs the log-in with
 * the stored credentials on request.
 */
package com.torrotor.hr.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.torrotor.hr.db.FamilyMemberDbImple;
import com.torrotor.hr.db.NoteDBImple;
import com.torrotor.hr.db.TipDBImple;
import com.torrotor.hr.model.FamilyInfo;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.torrotor.hr.model.SynBean;
import com.torrotor.hr.model.User;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.SynInterface;
import com.torrotor.hr.synchronize.SynService;
import com.lidroid.xutils.BitmapUtils;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用程序类：登录信息、配置属性、家庭成员、本地数据库和同步队列。
 */
public class HKApplication extends Application {
	private static HKApplication instance;

	/** The logged-in user as JSON, its password and the logged-in flag live in the properties. */
	private static final String PROP_USER = "user.info";
	private static final String PROP_PWD = "user.pwd";
	private static final String PROP_LOGIN = "user.login";

	public LocationClient mLocationClient;

	private FamilyMemberDbImple mFamilyMemberDbImple;
	private NoteDBImple mNoteDBDbImple;
	private TipDBImple mTipDBImple;
	private BitmapUtils mBitmapUtils;
	private List<FamilyMemberInfo> mFamilyMemberInfos;
	private FamilyInfo mFamilyInfo;

	/**
	 * These lists are created once in onCreate and handed out by reference, so every holder sees
	 * the same objects.
	 */
	private ArrayList<SynBean> mQueuedSyns;
	private ArrayList<SynBean> mCompletedSyns;
	private ArrayList<SynBean> mQueuedFailed;

	private SynInterface mSynInterface = new SynInterface() {

		@Override
		public void addToSynQueue(SynBean entry, int type) {
			// This only starts SynService with the entry and type as extras; the lists above are
			// not touched here.
			Intent intent = new Intent(HKApplication.this, SynService.class);
			intent.setAction(SynService.ACTION_ADD_TOSYN);
			intent.putExtra(SynService.EXTRA_SYN_ENTRY, entry);
			intent.putExtra("type", type);
			startService(intent);
		}

		@Override
		public ArrayList<SynBean> getQueuedSynBeans() {
			return mQueuedSyns;
		}

		@Override
		public ArrayList<SynBean> getCompletedSynBeans() {
			return mCompletedSyns;
		}

		@Override
		public ArrayList<SynBean> getAllSynBeans() {
			// Builds a new list in the order queued, completed, failed. For example, 2 queued, 1
			// completed and 1 failed give a 4-element list, and adding to or removing from it
			// leaves the three originals as they were.
			ArrayList<SynBean> all = new ArrayList<SynBean>(mQueuedSyns);
			all.addAll(mCompletedSyns);
			all.addAll(mQueuedFailed);
			return all;
		}
	};

	/** what==1: 未登录，用保存的账号重新登录 */
	private Handler unLoginHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Other what values are ignored. msg.obj must be an ApiClient.NetWorkLisner or null,
			// otherwise the cast throws ClassCastException.
			if (msg.what == 1) {
				// ApiClient.login ends by starting MainActivity from the given context; the
				// re-login keeps the current screen, so that start is dropped here. msg.obj
				// hears whether the re-login succeeded.
				ApiClient.login(new ContextWrapper(HKApplication.this) {
					@Override
					public void startActivity(Intent intent) {
					}
				}, (ApiClient.NetWorkLisner) msg.obj);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mFamilyMemberDbImple = new FamilyMemberDbImple(this);
		mNoteDBDbImple = new NoteDBImple(this);
		mTipDBImple = new TipDBImple(this);
		mBitmapUtils = new BitmapUtils(this);
		mQueuedSyns = new ArrayList<SynBean>();
		mCompletedSyns = new ArrayList<SynBean>();
		mQueuedFailed = new ArrayList<SynBean>();
		// This needs mFamilyMemberDbImple from above; an empty table gives an empty list, not
		// null.
		mFamilyMemberInfos = mFamilyMemberDbImple.getMemberInfos();
		mLocationClient = new LocationClient(this);
		ApiClient.initImageLoader(this);
	}

	public static HKApplication getInstance() {
		return instance;
	}

	/** 判断当前版本是否兼容目标版本的方法 */
	public static boolean isMethodsCompat(int VersionCode) {
		return Build.VERSION.SDK_INT >= VersionCode;
	}

	/** 检测网络是否可用 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** 保存登录信息；密码存在属性 "user.pwd" 中 */
	public void saveLoginInfo(User user) {
		SharedPreferences.Editor editor = getConfig().edit();
		// The whole User is stored as JSON and the password again under its own key. commit writes
		// synchronously, so the values are on disk when this returns.
		editor.putString(PROP_USER, new Gson().toJson(user));
		editor.putString(PROP_PWD, user.getUser_pass());
		editor.putString(PROP_LOGIN, "true");
		editor.commit();
	}

	/** 获取登录信息，没有时返回空的 User */
	public User getLoginInfo() {
		String json = getProperty(PROP_USER);
		// A missing key, or JSON that parses to null, gives a fresh User with default fields.
		User user = json == null ? null : new Gson().fromJson(json, User.class);
		if (user == null) {
			user = new User();
		}
		// a password changed in PassWordSettingAct is the one the next log-in sends
		user.setUser_pass(getProperty(PROP_PWD));
		return user;
	}

	public boolean isLogin() {
		return "true".equals(getProperty(PROP_LOGIN));
	}

	/** 清除会话 */
	public void Logout() {
		// Clears the cookie in ApiClient and its stored copy but leaves PROP_LOGIN, so isLogin
		// does not change.
		ApiClient.cleanCookie();
		removeProperty("cookie");
	}

	/** 退出登录；账号留给登录界面预填 */
	public void exitLogin() {
		// The user JSON and password stay, so getLoginInfo still returns the last account
		// afterwards.
		removeProperty(PROP_LOGIN);
	}

	public void modifyNickName(String nickName) {
		// Read-modify-write through getLoginInfo and saveLoginInfo, so the password is rewritten
		// along with the name and PROP_LOGIN is set to "true" again, even after exitLogin.
		User user = getLoginInfo();
		user.setNick_name(nickName);
		saveLoginInfo(user);
	}

	public void modifyFamilyNickName(String familyName) {
		User user = getLoginInfo();
		user.setFamily_name(familyName);
		saveLoginInfo(user);
	}

	public void setFamilyInfo(FamilyInfo familyInfo) {
		mFamilyInfo = familyInfo;
	}

	private SharedPreferences getConfig() {
		return getSharedPreferences("config", MODE_PRIVATE);
	}

	/** 读取属性，没有时返回 null */
	public String getProperty(String key) {
		return getConfig().getString(key, null);
	}

	public void setProperty(String key, String value) {
		getConfig().edit().putString(key, value).commit();
	}

	public void removeProperty(String... keys) {
		// All keys go into one edit and are removed together by a single commit; no keys gives an
		// empty commit.
		SharedPreferences.Editor editor = getConfig().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** 保存对象到私有文件，出错时返回 false */
	public boolean saveObject(Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 当前的家庭成员列表（同一个列表对象，不是副本） */
	public List<FamilyMemberInfo> getFamilyMemberInfos() {
		if (mFamilyMemberInfos == null) {
			mFamilyMemberInfos = new ArrayList<FamilyMemberInfo>();
		}
		return mFamilyMemberInfos;
	}

	public void setFamilyMemberInfos(List<FamilyMemberInfo> familyMemberInfos) {
		mFamilyMemberInfos = familyMemberInfos;
	}

	/** 标志位中 1<<user_index 置位的成员昵称，以逗号分隔；0 表示全体成员 */
	public String getNamesByFlag(int flag) {
		StringBuilder names = new StringBuilder();
		for (FamilyMemberInfo info : getFamilyMemberInfos()) {
			// Flag 0 selects everyone; otherwise bit user_index selects a member. For example,
			// flag 5 (binary 101) keeps the members with user_index 0 and 2 and joins their names
			// in list order, as "A,B".
			if (flag == 0 || ((1 << info.getUser_index()) & flag) > 0) {
				if (names.length() > 0) {
					names.append(",");
				}
				names.append(info.getNick_name());
			}
		}
		return names.toString();
	}

	/** 找不到时返回 "unknown" */
	public String getFamilyMemberNameById(String id) {
		for (FamilyMemberInfo info : getFamilyMemberInfos()) {
			// The first match in list order wins; a member with a null user_id is skipped, and a
			// null id matches nobody.
			if (info.getUser_id() != null && info.getUser_id().equals(id)) {
				return info.getNick_name();
			}
		}
		return "unknown";
	}

	public FamilyMemberDbImple getmFamilyMemberDbImple() {
		return mFamilyMemberDbImple;
	}

	public NoteDBImple getmNoteDBDbImple() {
		return mNoteDBDbImple;
	}

	public TipDBImple getmTipDBImple() {
		return mTipDBImple;
	}

	public SynInterface getmSynInterface() {
		return mSynInterface;
	}

	public ArrayList<SynBean> getmQueuedSyns() {
		return mQueuedSyns;
	}

	public ArrayList<SynBean> getmCompletedSyns() {
		return mCompletedSyns;
	}

	public ArrayList<SynBean> getmQueuedFailed() {
		return mQueuedFailed;
	}

	public BitmapUtils getmBitmapUtils() {
		return mBitmapUtils;
	}

	public Handler getUnLoginHandler() {
		return unLoginHandler;
	}
}
