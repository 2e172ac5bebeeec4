/*
 * Lists repair merchants page by page from ApiClient.ORGNIZE_GETNEARMERCHANT, either near the
 * device's position or filtered by the search box text. The location listener keeps latitude and
 * longitude current, and loadCircleData sends them with each nearby request. requsetSearchGoods
 * sends the typed text instead. Both parse the reply into objectList and pageInfo, which the
 * scroll listener reads to ask for the next page. The list view's tag records whether more pages
 * exist, a load is running, or all are shown, and it gates further loads. Pull-to-refresh drops
 * the search and restarts at page 1 of the nearby list, and tapping a row opens
 * ObjectsRepairDetailActivity with that row's bean.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectRepairAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.ObjectRepairBean;
import com.torrotor.hr.model.ObjectRepairDetailBean;
import com.torrotor.hr.model.PageInfo;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.torrotor.hr.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ObjectRepairListAcitivyt extends BaseActivity {
	@ViewInject(R.id.pull_listview)
	PullToRefreshListView pull_listview;
	@ViewInject(R.id.search_et)
	private EditText search_et;
	@ViewInject(R.id.return_ib)
	ImageButton return_ib;
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Shared backing list for the adapter; both load paths append to it, so callers clear it
	 * before asking for a first page, and every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ObjectRepairDetailBean> objectList = new ArrayList<ObjectRepairDetailBean>();
	private ObjectRepairAdapter objectAdapter;
	/**
	 * Paging state from the last successful reply; it stays null until the first reply arrives.
	 */
	private PageInfo pageInfo;
	/**
	 * Both stay 0.0 until the first location callback writes them, and loadCircleData sends
	 * whatever they hold at request time.
	 */
	private double latitude = 0.0;// 记录当前纬度
	private double longitude = 0.0;// 记录当前经度
	private double mAltitude;// 记录高度
	private String mLocationProvince;// 记录所在省份
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public GeofenceClient mGeofenceClient;// 百度地图
	private String mData;
	/**
	 * When non-empty, scrolling to the footer pages through requsetSearchGoods instead of
	 * loadCircleData.
	 */
	private String currentText;
	private int i = 0;
	public static final int TOAST_CURRENT_CITY = 0;
	public static final int MODIFY_CITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_objectrepairlist);
		ViewUtils.inject(this);
		initListView();
		mLocationClient = ((HKApplication) this.getApplication()).mLocationClient;
		// getLoaction replaces the client taken from the application with a new LocationClient, so
		// the client started on the next line is the one with these options and this listener.
		getLoaction();
		mLocationClient.start();
		// Runs right after start(), so the first page carries whatever coordinates have arrived by
		// then, 0.0 if none yet.
		initFrameListViewData();
		SearchChange();//搜索给予提示

	}
	/**
	 * 返回
	 */
	@OnClick(R.id.return_ib)
	private void returnCurrent(View v) {
		finish();
	}
	/**
	 * 初始listView，并设置监听
	 */
	private void initListView() {
		objectAdapter = new ObjectRepairAdapter(ObjectRepairListAcitivyt.this,
				objectList);
		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which older ListView versions require for header
		// and footer views.
		pull_listview.addFooterView(lvCicle_footer);
		pull_listview.setAdapter(objectAdapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击跳转详情
				if (position != 0 && view != lvCicle_footer) {
					Intent it = new Intent(ObjectRepairListAcitivyt.this,
							ObjectsRepairDetailActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("bean", objectList.get(position - 1));
					it.putExtra("id", objectList.get(position - 1).getId());
					it.putExtra("flag", "repair");
					it.putExtras(bundle1);
					startActivity(it);
				}
			}
		});
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pull_listview.onScrollStateChanged(view, scrollState);
				// 数据为空不处理
				if (objectList.isEmpty())
					return;
				boolean scrollEnd = false;
				// Any exception here is swallowed, leaving scrollEnd false so no page is
				// requested.
				try {
					if (view.getPositionForView(lvCicle_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				// Only the MORE state starts a load; switching to LOADING first stops further
				// scroll events from sending a second request until a callback resets the tag.
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// Example: page_total 3 with page_no 1 requests page 2, while page_no 3 only
					// shows the all-loaded toast.
					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						if (StringUtils.isEmpty(currentText)) {
							loadCircleData(pageInfo.getPage_no() + 1);
						} else {
							requsetSearchGoods(pageInfo.getPage_no() + 1);
						}
					} else {
						Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}
		});

		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				currentText=null;
				// setText fires afterTextChanged, which sets currentText to an empty string and
				// sends no search because its length is 0.
				search_et.setText("");
				objectList.clear();
				objectAdapter.notifyDataSetChanged();
				loadCircleData(1);
			}
		});
	}

	/**
	 * Appends one page of 20 nearby merchants to objectList without clearing it, with city_id
	 * always sent as 1; showPd and cancelPd bracket the request through onStart and onStop.
	 */
	private void loadCircleData(final int pageIndex) {
		List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
		mNameValuePairs.add(new BasicNameValuePair("city_id", "1"));
		mNameValuePairs.add(new BasicNameValuePair("longitude", String
				.valueOf(longitude)));
		mNameValuePairs.add(new BasicNameValuePair("latitude", String
				.valueOf(latitude)));
		mNameValuePairs.add(new BasicNameValuePair("page_size", "20"));
		mNameValuePairs.add(new BasicNameValuePair("page_no", String
				.valueOf(pageIndex)));
		ApiClient.post(ApiClient.ORGNIZE_GETNEARMERCHANT, mNameValuePairs,
				new ApiClient.NetWorkLisner() {

					public void onStop() {
						cancelPd();

					}

					public void onStart() {
						showPd();
					}

					public void onResultSuccess(JsonElement bizdata) {
						Toast.makeText(getApplicationContext(), "获取维修商家成功",
								Toast.LENGTH_SHORT).show();
						Gson gson = new Gson();
						String json = gson.toJson(bizdata);
						ObjectRepairBean bean = gson.fromJson(json,
								new TypeToken<ObjectRepairBean>() {
								}.getType());
						objectList.addAll(bean.getList());
						pageInfo = new PageInfo();
						pageInfo = bean.getPageInfo();
						// Example: page_total 3 with page_no 2 leaves the tag at MORE so the next
						// scroll fetches page 3, while page_no 3 marks it FULL.
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						} else {
							pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						// Scrolls back to the top after every page, appended pages included.
						pull_listview.setSelection(0);

						lvNews_foot_progress.setVisibility(View.GONE);
						objectAdapter.notifyDataSetChanged();
					}

					// Errors put the tag back to MORE without touching objectList or pageInfo, so
					// the next scroll to the footer asks for the same page again.
					public void onResultError(MError mError) {
						UIHelper.toastMsg(ObjectRepairListAcitivyt.this,
								mError.getError_info());
						lvCicle_foot_more.setText(R.string.load_error);
						pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						pull_listview.setSelection(0);
					}

					// On network failure the tag returns to 1 as well, so a later scroll can retry.
					public void onFailure(String msg, HttpException mException) {
						UIHelper.toastMsg(ObjectRepairListAcitivyt.this, msg);
						System.out.println(mException.toString());
						lvCicle_foot_more.setText(R.string.load_error);
						pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						pull_listview.setSelection(0);
					}
				});

	}

	/**
	 * Clearing first makes the isEmpty test true, so creation always requests page 1 of the nearby
	 * list.
	 */
	private void initFrameListViewData() {
		objectList.clear();
		objectAdapter.notifyDataSetChanged();
		if (objectList.isEmpty()) {
			loadCircleData(1);
		}
	}

	/**
	 * 获得用户地地址信息,并定义监听
	 */
	public void getLoaction() {
		// 实例客户端
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		// 实例参数
		LocationClientOption option = new LocationClientOption();
		// GPS on, gcj02 coordinates and a 1000 ms scan span, so the listener keeps being called
		// while the client runs and overwrites the coordinate fields each time.
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mGeofenceClient = new GeofenceClient(this);
	}

	/**
	 * 搜索商家
	 */
	private void SearchChange() {
		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				currentText = s.toString();
				// Each edit that leaves at least one character sends a new page-1 search; emptying
				// the box sends nothing and leaves the current rows in place.
				if (currentText.length() >= 1) {
					requsetSearchGoods(1);
				}
			}

		});
	}

	/**
	 * Search by name within the category passed in the intent's "category_name"; unlike
	 * loadCircleData it sends no location fields. Page 1 replaces the whole list with the result,
	 * a later page is appended.
	 */
	private void requsetSearchGoods(final int pageIndex) {
		// No page_size is sent here, unlike loadCircleData.
		List<NameValuePair> mNpNewPgList = new ArrayList<NameValuePair>();
		mNpNewPgList.add(new BasicNameValuePair("name_key", currentText));
		mNpNewPgList.add(new BasicNameValuePair("scope_key", getIntent()
				.getStringExtra("category_name")));
		mNpNewPgList.add(new BasicNameValuePair("page_no", String
				.valueOf(pageIndex)));
		ApiClient.post(ApiClient.ORGNIZE_GETNEARMERCHANT, mNpNewPgList,
				new ApiClient.NetWorkLisner() {

					public void onStop() {
						cancelPd();

					}

					public void onStart() {
						showPd();
					}

					public void onResultSuccess(JsonElement bizdata) {
						Toast.makeText(getApplicationContext(), "获取维修商家成功",
								Toast.LENGTH_SHORT).show();
						Gson gson = new Gson();
						String json = gson.toJson(bizdata);
						ObjectRepairBean bean = gson.fromJson(json,
								new TypeToken<ObjectRepairBean>() {
								}.getType());
						if (pageIndex == 1) {
							objectList.clear();
						}
						objectList.addAll(bean.getList());
						pageInfo = new PageInfo();
						pageInfo = bean.getPageInfo();
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						} else {
							pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						pull_listview.setSelection(0);

						lvNews_foot_progress.setVisibility(View.GONE);
						objectAdapter.notifyDataSetChanged();
					}

					// Same recovery as the nearby list: the tag returns to MORE so a later scroll
					// retries this page.
					public void onResultError(MError mError) {
						UIHelper.toastMsg(ObjectRepairListAcitivyt.this,
								mError.getError_info());
						lvCicle_foot_more.setText(R.string.load_error);
						pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						pull_listview.setSelection(0);
					}

					public void onFailure(String msg, HttpException mException) {
						UIHelper.toastMsg(ObjectRepairListAcitivyt.this, msg);
						System.out.println(mException.toString());
						lvCicle_foot_more.setText(R.string.load_error);
						pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						pull_listview.setSelection(0);
					}
				});

	}
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored and the last coordinates stay; each non-null fix overwrites
			// them and shows a toast.
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				mAltitude = location.getAltitude();
				System.out.println("设置的定位信息是 " + "经度" + longitude + "纬度"
						+ latitude);
				 Toast.makeText(getApplicationContext(), "设置的定位信息是 " + "经度" +
				 longitude + "纬度" + latitude, Toast.LENGTH_SHORT).show();
				mLocationProvince = location.getProvince();
			}
		}

		/**
		 * Same field updates as onReceiveLocation, without the log line or toast.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {

				longitude = poiLocation.getLongitude();
				latitude = poiLocation.getLatitude();
				mAltitude = poiLocation.getAltitude();
				mLocationProvince = poiLocation.getProvince();
			}
		}
	}
}
