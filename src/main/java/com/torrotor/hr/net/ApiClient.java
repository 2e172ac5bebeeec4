/*
 * Wraps the app's HTTP access to its backend. Endpoint URLs are built from one host, and requests
 * go through one shared HttpUtils with the app cookie store. Each JSON reply is unpacked into
 * either a business payload or an MError, which is passed to a NetWorkLisner. postFile is the main
 * path and post delegates to it; when the server answers with error code 000001, postFile asks the
 * application's unlogin handler to log in again and resends the request once. login and
 * refreshFamilyNumber form that re-login chain: login stores the refreshed user, then reloads the
 * family member list and opens MainActivity. The file also configures the image loader and
 * downloads audio files into the record folder.
 */
package com.torrotor.hr.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.Data;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.Result;
import com.torrotor.hr.model.User;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.ui.MainActivity;
import com.torrotor.hr.utils.MD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static state and methods, so every caller shares one client, one cookie reference and
 * one set of endpoint strings. HOST is read from the hr.host system property at class
 * initialization, and the endpoint constants are concatenated at that moment. The property must
 * therefore be set before the class is first touched, and it must end with a slash because paths
 * are appended directly.
 */
public class ApiClient {
	private final static String TAG = "ApiClient";
	/** 服务器地址：系统属性 hr.host，缺省为原地址 */
	public final static String HOST = System.getProperty("hr.host", "http://203.0.113.10/");

	/**
	 * Handed to the shared client before every send; cleanCookie resets it to null.
	 */
	private static CookieStore appCookie;
	private static String appUserAgent;
	/**
	 * Reused by post, postFile, uploadFile and uploadSound, so all of them share its cookie
	 * configuration and the cookie store inside its HttpClient; downloadFile creates its own
	 * instance instead.
	 */
	private static HttpUtils http = new HttpUtils();

	/** 用户登陆 */
	public final static String USER_LOGIN = HOST + "service/users/login";

	/** 用户注册 */
	public final static String USER_REGISTER = HOST + "service/users/register";
	/** 修改用户密码 */
	public final static String USER_MODIFY_PASS = HOST
			+ "service/users/getMypass";
	/** 登出 */
	public final static String USER_LOGOUT = HOST + "service/users/logout";
	/** 获取验证码 */
	public final static String USER_GET_VERIFY = HOST
			+ "service/users/getVerify";
	/** 修改密码 */
	public final static String USER_CHANGE_PASS = "service/users/changePwd";

	/** 图片存放文件夹 */
	public final static String GET_IMG = HOST + "getimg/";
	/** 头像存放文件夹 */
	public final static String GET_HEARDERIMG = HOST + "getheaderimg/";

	/** 分享URL */
	public final static String SHARE_URL = "www.share-site.example";

	/** 同步笔记文件上传 */
	public final static String ORDFILE_UPLOAD = HOST + "OrdFile/upload";

	/** 同步笔记 */
	public final static String NOTE_SYN = HOST + "service/diary/syncData";
	/** 添加笔记 */
	public final static String NOTE_ADD = HOST + "service/diary/postDiary";
	/** 删除笔记 */
	public final static String NOTE_DELETE = HOST
			+ "service/diary/deleteDiary";
	/** 修改笔记 */
	public final static String NOTE_UPDATE = HOST
			+ "service/diary/modifyDiary";

	/** 同步提醒列表 */
	public final static String TIP_SYNDATA = HOST
			+ "service/remind/syncData";
	/** 添加提醒 */
	public final static String TIP_ADD = HOST
			+ "service/remind/postRemind";
	/** 删除提醒 */
	public final static String TIP_DELETE = HOST
			+ "service/remind/deleteRemind";
	/** 修改提醒 */
	public final static String TIP_UPDATE = HOST
			+ "service/remind/modifyRemind";

	/**登出*/
	public final static String LOGNEXIT = HOST+"service/users/logout";
	/**个人资料*/
	//修改用户昵称
	public final static String MOFNICKNAME = HOST+"Users/mofNickName";
	//修改用户头像
	public final static String MOFUSERHEADIMG = HOST+"Users/mofUserHeadImg";
	/**获取家庭信息*/
	public final static String GETFAMILYINFO = HOST+"family/getFamilyInfo";
	/**家庭配置*/
	public final static String FAMILYsetting = HOST+"family/configFamily";
	/**获取家庭成员列表*/
	public final static String GETFAMILYMEMBER = HOST+"family/getFormalMembers";
	//添加家庭成员
	public final static String ADDFAMILYMEMBER = HOST+"service/family/addMember";
	//修改家庭成员
	public final static String MODIFYFAMILYMEMBER = HOST+"family/modifyMember";
	//删除家庭成员
	public final static String DELETEFAMILYMEMBER = HOST+"Family/delFamilyMem";
	/**邀请记录*/
	/**获取我的邀请记录 */
	public final static String GETMYINVITEHISTORY = HOST+"service/family/getMyInviteHistory";
	/**处理被邀请记录*/
	public final static String DEALMYINVITE = HOST+"service/family/dealMyInvite";
	/**清空我的邀请历史*/
	public final static String CLEANMYINVITEHISTORY = HOST+"service/family/cleanMyInviteHistory";
	/**清除一条邀请记录*/
	public final static String DEL_INVITE=HOST+"service/family/cleanMyInviteById";
	/**修改密码*/
	public final static String CHANGEPASSWORD = HOST+"service/users/changePwd";
	
	
	//物品
	/**获取所有位置*/
	public final static String GETALLMATERIALSPOSATION = HOST+"service/goods/getAllPosition";
	//添加位置
	public final static String ADD_Position = HOST+"service/goods/addPosition";
	//修改位置
	public final static String EDIT_Position = HOST+"service/goods/modifyPosition";
	//删除位置
	public final static String DELETE_POSITION = HOST+"service/goods/deletePosition";
	//添加物品分类
	public final static String  ADD_CATEGORY= HOST+"service/goods/addCategory";
	//删除物品分类
	public final static String DELETE_CATEGORY = HOST+"service/goods/deleteCategory";
	//修改物品分类
	public final static String EDIT_CATEGORY = HOST+"service/goods/modifyCategory";
	//添加物品
	public final static String GOODS_ADDGOODS = HOST+"service/goods/addGoods";
	//获取所有物品分类
	public final static String GOODS_GETALLCATERGORY = HOST+"service/goods/getAllCategory";
	//搜索物品
	public final static String GOODS_SEARCHGOODS = HOST+"service/goods/searchGoods";
	//修改物品
	public final static String MODIFYGOODS = HOST+"service/goods/modifyGoods";
	//查看物品详情
	public final static String GOODS_GETGOODS = HOST+"service/goods/getGoods";
	//转让
	public final static String GOODS_TRANSFER = HOST+"service/goods/transfer";
	//删除物品
	public final static String DELETE_GOODS = HOST+"service/goods/deleteGoods";
	//报废物品
	public final static String DISCARDGOODS = HOST+"service/goods/discardGoods";
	//修改转让信息
	public final static String MODIFYTRANSFER = HOST+"service/goods/modifyTransfer";
	//获取物品信息
	public final static String GOODS_GETGOODSINFO = HOST+"service/goods/getGoodsInfo";
	
	//我的物品信息
	public final static String GOODS_GETMYGOODSINFO = HOST+"service/Goods/getMyGoodsInfo";
	//我的求助信息
	public final static String GOODS_GETMYASKINFO = HOST+"service/Goods/getMyAskInfo";
	//获取捐赠/转让列表
	public final static String GOODS_GET_JUANZENG_ZHUANRANG = HOST+"service/Goods/getMyGoodsInfo";
	//添加修理日志
	public final static String AddFIXLOG = HOST+"service/goods/addFixLog";
	//添加捐赠日志
	public final static String ADDDONORLOG = HOST+"service/goods/addDonorLog";
	//获取维修日志
	public final static String GETFIXLOG = HOST+"service/goods/getFixLog";
	//获取捐赠日志
	public final static String GETDONORLOG = HOST+"service/goods/getDonorLog";
	//获取物品变化日志
	public final static String GETGOODSLOG = HOST+"service/goods/getGoodsLog";
	//获取转让列表
	public final static String GETTRANSFERLIST = HOST+"service/goods/getTransferList";
	//取消转让
	public final static String GOODS_CANCELTRANSFER = HOST+"service/goods/cancelTransfer";
	//完成转让
	public final static String GOODS_FINISHTRANSFER = HOST+"service/goods/finishTransfer";
	//修理物品
	public final static String FIXGOODS = HOST+"service/goods/fixGoods";
	//捐赠物品
	public final static String GOODS_FINISHDONOR = HOST+"service/goods/finishDonor";
	//获取机构列表
	public final static String  ORGNIZE_GETNEARMERCHANT= HOST+"service/orgnize/getNearMerchant";
	//获取机构的详情
	public final static String ORGNIZE_GETMERCHANTDETAIL = HOST+"service/orgnize/getMerchantDetail";
	//添加机构的评论
	public final static String ORGNIZE_POSTCOMMNENTL = HOST+"service/orgnize/postCommnent";
	//获取所有机构的评论
	public final static String GETMERCHCOMMENTS = HOST+"service/orgnize/getMerchComments";
	//捐赠对象列表
	public final static String ORGNIZE_GETDONORLIST = HOST+ "service/orgnize/getDonorList";
	//内部捐赠列表
	public final static String GETDONORLOGLLIST = HOST + "service/goods/getDonorLogList";
	//捐赠列表详情
	public final static String ORGNIZE_GETDONORDETAIL = HOST +"service/orgnize/getDonorDetail";
	//添加捐赠评论
	public final static String ORGNIZE_POSTDONORCOMMNENTL = HOST+ "service/orgnize/postDonorCommnent";
	//获取附近捐赠列表
	public final static String ORGNIZE_GETNEARDONOR = HOST+"service/orgnize/getNearDonor";
	//获取关于页面的链接
	public final static String  ABOUT_URL = HOST+"index.php/service/system/about?version=1.0.0";
	//公司介绍页面的链接
	public final static String INTRODUCE_URL = HOST + "index.php/service/system/introduce";
	//服务条款页面的链接
	public final static String TERMS_URL = HOST + "index.php/service/system/terms";
	//系统联系页面的链接
	public final static String CONTACT_URL = HOST + "index.php/service/system/contact";
	//发起转让洽谈
	public final static String POSTTRANSTERCHAT = HOST+"service/goods/postTransterChat";
	//获取转让洽谈列表
	public final static String GETTRANSTERCHAT = HOST+"service/goods/getTransterChat";
	//回复转让
	public final static String REPLYTRANSTERCHAT = HOST+"service/goods/replyTransterChat";
	//获取我的转让洽谈
	public final static String GETMYTRANSTERCHAT = HOST+"service/goods/getMyTransterChat";
/**获取所有通知*/
	public final static String GETGOODSCHATBYNOTICE = HOST+"service/goods/getGoodsChatByNotice";
	/**
	 * Only the static reference is cleared; later sends pass null to configCookieStore.
	 */
	public static void cleanCookie() {
		appCookie = null;
	}

	public static CookieStore getCookie(HKApplication appContext) {
		return appCookie;
	}

	/**
	 * Form-only POST: delegates to postFile with no files, so it gets the same reply parsing and
	 * the one-time re-login retry.
	 */
	public static void post(String url, List<NameValuePair> list,
			NetWorkLisner mLisner) {
		postFile(url, list, null, mLisner);
	}

	public static void uploadFile(String url, File mFile,
			final NetWorkLisner mLisner) {
		// The file goes out as the multipart part "param" with its name as file_title; file_type
		// is "1" here and "2" in uploadSound.
		RequestParams params = new RequestParams();
		params.addBodyParameter("param", mFile);
		params.addBodyParameter("file_title", mFile.getName());
		params.addBodyParameter("file_type", "1");
		// Reapplied before each send because the client object is shared across all calls.
		http.configCookieStore(appCookie);
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						mLisner.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failure: the listener gets onFailure first, then onStop.
						mLisner.onFailure(msg, error);
						mLisner.onStop();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cookies are persisted after every successful reply and before parsing,
						// so a session set by this response is saved even if the body later fails
						// to parse.
						checkCookieStore();
						Log.d(TAG, "result = " + responseInfo.result);
						// onStop fires before the result callback, so listeners see start, stop,
						// then success or error.
						mLisner.onStop();
						try {
							Gson gson = new Gson();
							// Two-stage parse: the Result envelope holds a status and a data
							// object, which is parsed again as Data. Status 0 takes BIZDATA.result
							// as the payload; any other status turns the ERROR object into an
							// MError. Unlike postFile, no re-login is attempted here.
							Result result = gson.fromJson(responseInfo.result,
									Result.class);
							JsonObject o = result.getData();
							Data data = gson.fromJson(o, Data.class);

							if (result.getStatus() == 0) {
								JsonElement in = data.getBIZDATA()
										.get("result");
								mLisner.onResultSuccess(in);
							} else {
								JsonObject err = data.getERROR();
								MError error = gson.fromJson(err, MError.class);
								mLisner.onResultError(error);
							}
						} catch (Exception e) {
							e.printStackTrace();
							MError error = new MError();
							error.setError_info("解析错误" + e);
							mLisner.onResultError(error);
						}

					}
				});

	}

	/**
	 * Same reply handling as uploadFile, but the file is marked file_type "2" and sent with
	 * audio_time. Its parse-error MError carries only the fixed message, and the exception text
	 * goes to stdout.
	 */
	public static void uploadSound(String url, File mFile,
			final NetWorkLisner mLisner) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("param", mFile);
		params.addBodyParameter("file_title", mFile.getName());
		params.addBodyParameter("file_type", "2");
		params.addBodyParameter("audio_time", "10");
		http.configCookieStore(appCookie);
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						mLisner.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mLisner.onFailure(msg, error);
						mLisner.onStop();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						checkCookieStore();
						Log.d(TAG, "result = " + responseInfo.result);
						mLisner.onStop();
						try {
							Gson gson = new Gson();
							Result result = gson.fromJson(responseInfo.result,
									Result.class);
							JsonObject o = result.getData();
							Data data = gson.fromJson(o, Data.class);

							if (result.getStatus() == 0) {
								JsonElement in = data.getBIZDATA()
										.get("result");
								mLisner.onResultSuccess(in);
							} else {
								JsonObject err = data.getERROR();
								MError error = gson.fromJson(err, MError.class);
								mLisner.onResultError(error);
							}
						} catch (Exception e) {
							MError error = new MError();
							error.setError_info("解析错误");
							System.out.println(e.getMessage());
							mLisner.onResultError(error);
						}
					}
				});
	}

	/**
	 * Reads the live cookie store from the shared client and saves its toString form through the
	 * application under the key "cookie". The cast requires HttpUtils to return a
	 * DefaultHttpClient; any other client type would throw ClassCastException here.
	 */
	public static void checkCookieStore() {
		DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
		CookieStore appCookie = dh.getCookieStore();
		HKApplication.getInstance().saveObject(appCookie.toString(), "cookie");
		Log.d(TAG, "appCookie==" + appCookie.toString());
	}

	/** 网络请求统一处理 */
	public static void postFile(String url, final List<NameValuePair> list,
			List<File> mFileList, final NetWorkLisner mLisner) {
		// list must be non-null, even when empty, since its size is read first; only parameter
		// names are logged.
		for (int i = 0; i < list.size(); i++) {
			// 只记录参数名，避免密码等敏感值写入日志
			Log.d("post 参数", list.get(i).getName());
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter(list);
		if (mFileList != null) {
			// Each file adds a "file" part followed by a "file_type" part holding that file's
			// name, so two files yield two pairs of parts with repeated keys.
			for (int i = 0; i < mFileList.size(); i++) {
				params.addBodyParameter("file", mFileList.get(i));
				params.addBodyParameter("file_type", mFileList.get(i).getName());
			}
		}
		http.configCookieStore(appCookie);
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					/** 已在重新登录后重发过一次 */
					private boolean resent;

					// This also runs again when the request is resent after re-login, because the
					// resend reuses this same callback object.
					@Override
					public void onStart() {
						super.onStart();
						mLisner.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// An exception code of 0 is reported with a fixed no-network message, and
						// any other code passes the library's message through; onStop follows in
						// both cases.
						if (error.getExceptionCode() == 0) {
							mLisner.onFailure("当前无网络链接", error);
							mLisner.onStop();
						} else {
							mLisner.onFailure(msg, error);
							mLisner.onStop();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cookie saving and onStop happen before parsing, exactly as in the upload
						// methods.
						checkCookieStore();

						Log.d(TAG, "result = " + responseInfo.result);
						mLisner.onStop();
						try {
							Gson gson = new Gson();
							Result result = gson.fromJson(responseInfo.result,
									Result.class);
							JsonObject o = result.getData();
							Data data = gson.fromJson(o, Data.class);

							// Status 0 delivers BIZDATA.result; a missing BIZDATA throws and is
							// reported as a parse error below.
							if (result.getStatus() == 0) {
								JsonElement in = data.getBIZDATA()
										.get("result");
								mLisner.onResultSuccess(in);
							} else {
								JsonObject err = data.getERROR();
								MError error = gson.fromJson(err, MError.class);
								// 未登录：通知重新登录，登录成功后重发本次请求一次；
								// 登录失败或重发后仍未登录时交给调用者
								if (error.getError_code().equals("000001") && !resent) {
									// The flag lives on this callback, and the resend reuses the
									// same callback, so a second 000001 skips this branch.
									// Example: the first reply is 000001, resent becomes true, and
									// re-login succeeds; the resent request also returns 000001,
									// and the caller receives that second error through
									// onResultError.
									resent = true;
									final RequestCallBack<String> callBack = this;
									// Posts message what 1 with a listener as obj; the request is
									// resent only if something calls that listener's
									// onResultSuccess.
									HKApplication.getInstance()
											.getUnLoginHandler()
											.obtainMessage(1, new NetWorkLisner() {
												@Override
												public void onStart() {
												}

												@Override
												public void onStop() {
												}

												@Override
												public void onResultSuccess(JsonElement bizdata) {
													// Resends the same url and params with this
													// callback, so the caller's onStart and onStop fire
													// a second time.
													http.send(HttpMethod.POST, url, params, callBack);
												}

												@Override
												public void onResultError(MError loginError) {
													// The caller receives the original 000001 error, not
													// the login error, and no onStop follows because it
													// already ran.
													mLisner.onResultError(error);
												}

												@Override
												public void onFailure(String mString, HttpException mException) {
													mLisner.onFailure(mString, mException);
												}
											}).sendToTarget();
								} else {
									// Any other error code, or 000001 after a resend, goes
									// straight to the caller.
									mLisner.onResultError(error);
								}
							}
						} catch (Exception e) {
							// A null ERROR object or a null error code makes the check above
							// throw, so that case is also reported here as a parse error.
							e.printStackTrace();
							Log.d(TAG, "cuowu" + e);
							MError error = new MError();
							error.setError_info("解析错误");
							mLisner.onResultError(error);
						}

					}
				});
	}

	/**
	 * Callback contract for every request here. For a plain request the order is onStart, then
	 * either onFailure and onStop, or onStop and then onResultSuccess or onResultError. A re-login
	 * retry in postFile can repeat onStart and onStop, and a failed re-login ends with onFailure
	 * or onResultError after onStop has already run.
	 */
	public interface NetWorkLisner {
		public void onStart();

		public void onResultSuccess(JsonElement bizdata);

		public void onResultError(MError error);

		public void onStop();

		public void onFailure(String mString, HttpException mException);
	}

	/**
	 * Default display options show the home drawable while loading, for empty URIs and on failure.
	 * They decode RGB_565 bitmaps stretched to the exact target size and take EXIF data into
	 * account. The options are installed with a weak-reference memory cache into the ImageLoader
	 * singleton, so this must run before ImageLoader displays anything.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				// 正在加载图片时返回的图片
				.showImageOnLoading(R.drawable.home)
				// 地址为空时返回的图片
				.showImageForEmptyUri(R.drawable.home)
				// 返回图片失败时候返回的图片
				.showImageOnFail(R.drawable.home)
				// 是否打开缓存
				.cacheInMemory(true)
				// 读取EXIF信息，关闭内存和硬盘缓存
				.considerExifParams(true).cacheInMemory(false)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The memory cache holds weak references, so cached bitmaps can be collected under memory
		// pressure.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context)
				// 打开默认参数设置
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());
		// 初始化
		ImageLoaderConfiguration config = builder.build();

		ImageLoader.getInstance().init(config);

	}

	/**
	 * Saves into the record folder as the MD5 of the URL plus ".mp3", so the same URL always maps
	 * to the same file name. An empty or null URL does nothing, and the callback is then never
	 * called.
	 */
	public static void downloadFile(Context mContext, String url,
			String resulpaths, RequestCallBack<File> callBack) {
		if (!TextUtils.isEmpty(url)) {
			// A fresh client rather than the shared one, so no app cookie store is configured for
			// downloads.
			HttpUtils http = new HttpUtils();

			http.download(
					url,
					NoteFileHelper.getRecordPath(mContext) + "/"
							+ MD5.MD5Encode(url) + ".mp3", true, true, callBack);
		}
	}

	/** 用保存的账号登录；结果另告知 reLogin（重新登录后重发请求的一方） */
	public static  void login(final Context mContext, final NetWorkLisner reLogin){
		// Reads the saved login user; its stored name and password are sent, and that password is
		// later copied onto the refreshed user.
		final User tbUser = HKApplication.getInstance()
				.getLoginInfo();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tel_no", tbUser.getLogin_name()));
		list.add(new BasicNameValuePair("password", tbUser.getUser_pass()));
		// The push registration id is sent as phone_token alongside the credentials.
		String device_token = UmengRegistrar.getRegistrationId(mContext);
		Log.d("device_token", ".." + "//" + device_token);
		list.add(new BasicNameValuePair("phone_token", device_token));
		ApiClient.post(ApiClient.USER_LOGIN, list, new NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Log.d("shantest", "bizdata " + bizdata.toString());
				Gson gson = new Gson();
				User user = gson.fromJson(bizdata, User.class);
				// The stored password is set back on the parsed user before saving, so a later
				// re-login can send it again.
				user.setUser_pass(tbUser.getUser_pass());
				HKApplication.getInstance().saveLoginInfo(user);
				// Order: save the user, start the family member refresh, then notify reLogin,
				// which in postFile resends the original request. The refresh and the resend run
				// as separate requests.
				refreshFamilyNumber(mContext);
				reLogin.onResultSuccess(bizdata);
			}

			@Override
			public void onResultError(MError error) {
				// Errors and failures pass straight to reLogin; onStart and onStop are ignored
				// here.
				reLogin.onResultError(error);
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				reLogin.onFailure(mString, mException);
			}
		});
	}

	/**
	 * Posts an empty parameter list. On success the member list is written to the member database,
	 * set on the application, and then MainActivity is started from mContext. Because login calls
	 * this, every successful login, including the silent one triggered from postFile, ends by
	 * starting MainActivity.
	 */
	public static void refreshFamilyNumber(final Context mContext) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.post(ApiClient.GETFAMILYMEMBER, list, new NetWorkLisner() {

			@Override
			public void onStop() {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {

				Gson gson = new Gson();

				// Converts the element back to text and parses it with a TypeToken, so Gson builds
				// a List<FamilyMemberInfo> rather than raw maps.
				String jsonString = gson.toJson(bizdata);
				List<FamilyMemberInfo> familyMemberInfos = gson.fromJson(
						jsonString,
						new TypeToken<List<FamilyMemberInfo>>() {
						}.getType());
				Log.d("shantest", "bizdate ..jia" + bizdata + "size = "
						+ familyMemberInfos.size());

				HKApplication.getInstance().getmFamilyMemberDbImple()
						.updateMemberInfo(familyMemberInfos);

				HKApplication.getInstance().setFamilyMemberInfos(
						familyMemberInfos);
				Intent intent = new Intent(mContext, MainActivity.class);
				
				mContext.startActivity(intent);
			}

			@Override
			public void onResultError(MError error) {
				// Errors and failures are only printed; the stored member list stays as it was and
				// no screen is opened.
				System.out.println("----------------------"
						+ error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				System.out.println("----------++++++++++++++------------"
						+ mString);
			}
		});
	}
}
