/*
 * Shows the signed-in user's own items in a paged pull-to-refresh list: donations when the
 * launching extra "type" is 1, transfers otherwise. loadCircleData posts the page number, a page
 * size and an optional name filter to one of two endpoints. On success it fills objectList, keeps
 * the reply's page info and stores a load state in the list's tag. The search field,
 * pull-to-refresh, scrolling onto the footer and a return from the withdrawal screen each start a
 * load. currentText is the filter shared by new requests and by the check that drops stale
 * replies. Taps open detail screens, and in transfer mode a long press on one's own item offers
 * view or withdraw.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.MyZhuanRangAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.FaXianBean;
import com.torrotor.hr.model.FaXianListBean;
import com.torrotor.hr.model.MError;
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

/**
 * 
 * @描述：我的捐赠界面
 */
public class MyJuanZengActivity extends BaseActivity{
	@ViewInject(R.id.pull_listview)
	PullToRefreshListView pull_listview;

	@ViewInject(R.id.return_ib)
	ImageButton return_ib;

	@ViewInject(R.id.search_et)
	private EditText search_et;
	
	/**
	 * Backs the adapter and is cleared and refilled in place, so the adapter keeps reading the
	 * same list instance.
	 */
	private List<FaXianBean> objectList = new ArrayList<FaXianBean>();
	private MyZhuanRangAdapter objectAdapter;
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Taken from the latest successful reply; the scroll handler compares its page_total with
	 * page_no to decide whether another page exists.
	 */
	private PageInfo pageInfo;
	private TextView title_tv;
	/**
	 * Any value other than 1 takes the transfer branches and is also sent as the "type" request
	 * parameter.
	 */
	private int type;// 1捐赠2转让
	/**
	 * Null until the user types, and null again at the start of a pull-to-refresh; loadCircleData
	 * treats null and empty alike as no filter.
	 */
	private String currentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching Intent must carry extras; if the "type" key is absent, getInt yields 0,
		// which selects transfer mode.
		type = getIntent().getExtras().getInt("type");
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_my_zhuanrang);
		// Injection must follow setContentView so that search_et and the other annotated fields
		// are bound before they are used below.
		ViewUtils.inject(this);
		
		// 输入框变化监听
		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = s.toString();
				currentText = temp;
				// Every keystroke clears the list and restarts at page 1 with the new filter, and
				// replies for older text are dropped when they return.
				objectList.clear();
				objectAdapter.notifyDataSetChanged();
				loadCircleData(temp, 1);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		initListView();
		// Runs after initListView because it notifies the adapter, and the load callbacks update
		// the footer views.
		initFrameListViewData();
	}

	@OnClick(R.id.return_ib)
	private void returnCurrent(View view) {
		finish();
	}

	private void initListView() {
		objectAdapter = new MyZhuanRangAdapter(this.getApplicationContext(), objectList);

		// The footer holds the load-more text and the spinner; the scroll handler detects the end
		// of the list by finding this view's position.
		lvCicle_footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		// Besides the title, type decides whether long presses are handled; in donation mode no
		// long-click listener is set.
		if (type == 1) {
			title_tv.setText("我的捐赠");
		} else {//我的转让
			title_tv.setText("我的转让");

			pull_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// The pull header and the load-more footer carry no item.
					if (position < pull_listview.getHeaderViewsCount() || view == lvCicle_footer)
						return true;
					//判断长按时间是否有权限
					if(objectList.get(position-1).getAdd_user_id()==HKApplication.getInstance().getLoginInfo().getId()){
						System.out.println("这个用户id+"+HKApplication.getInstance().getLoginInfo().getId());
						AlertDialog.Builder builder = new AlertDialog.Builder(MyJuanZengActivity.this);
						// Menu entry 0 opens the detail view, and entry 1 opens the withdrawal
						// screen; either choice then closes the dialog.
						builder.setItems(getResources().getStringArray(R.array.zhuanrang_array),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == 0) {// 查看
											Intent intent = new Intent(MyJuanZengActivity.this, MyFaXianDetailActivity.class);
											intent.putExtra("id", objectList.get(position - 1).getId());
											intent.putExtra("Flag", "ZHUANRANG");
											Bundle bundle = new Bundle();
											bundle.putSerializable("Bean", objectList.get(position - 1));
											intent.putExtras(bundle);
											startActivity(intent);
										}else if (which == 1) {// 撤销
											Intent intent = new Intent(MyJuanZengActivity.this, ObjectAbandonedActivity.class);
											Bundle bundle = new Bundle();
											bundle.putInt("isAbandoned", 5);
											bundle.putInt("is_donor", 0);
											bundle.putSerializable("FaXianBean", objectList.get(position - 1));
											intent.putExtras(bundle);
											// Request code 11 matches onActivityResult, which
											// reloads the list from page 1 when this screen
											// returns RESULT_OK.
											startActivityForResult(intent, 11);
										}
										dialog.dismiss();
									}
								});
						builder.show();
					}
					return true;
				}
			});
		}

		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);
		pull_listview.addFooterView(lvCicle_footer);
		pull_listview.setAdapter(objectAdapter);

		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull header, so every other row maps to objectList index
				// position-1.
				if (position == 0 || view == lvCicle_footer)
					return;
				// Donation details are looked up by goods_id; transfer details get the item id
				// plus the whole bean.
				if (type == 1) {
					Intent intent = new Intent(MyJuanZengActivity.this, MyJuanZengDetailActitivty.class);
					intent.putExtra("id", objectList.get(position - 1).getGoods_id());
					startActivity(intent);
				} else {//转让
					Intent intent = new Intent(MyJuanZengActivity.this, MyFaXianDetailActivity.class);
					intent.putExtra("id", objectList.get(position - 1).getId());
					intent.putExtra("Flag", "ZHUANRANG");
					Bundle bundle = new Bundle();
					bundle.putSerializable("Bean", objectList.get(position - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});

		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The pull-to-refresh list's own handlers are called first, so its pull state
				// still sees every scroll event.
				pull_listview.onScrollStateChanged(view, scrollState);
				if (objectList.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// If the footer lookup throws, scrollEnd stays false and no load starts.
					if (view.getPositionForView(lvCicle_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				// The tag holds the load state written by the load callbacks; StringUtils.toInt
				// converts it for comparison with the UIHelper constants.
				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				// 1: 可加载更多, 2: 加载中, 3: 已全部加载
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						loadCircleData(currentText, pageInfo.getPage_no() + 1);
					} else {
						Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing the field fires the TextWatcher, which sets currentText to the empty
				// text and reloads page 1 with no filter.
				currentText = null;
				search_et.setText("");
			}
		});

	}

	/**
	 * 下拉加载数据
	 * 
	 * @param text
	 * 
	 * @param pageIndex
	 */
	private void loadCircleData(final String text, final int pageIndex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The page size is fixed at 20, and page_no is the 1-based page to fetch.
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		String url = "";
		if (type == 1) {
			// An empty or null filter sends no name_key, so the server's unfiltered list is
			// requested.
			if (!"".equals(text) && text != null) {
				params.add(new BasicNameValuePair("name_key", text));
			}
			url = ApiClient.GETDONORLOGLLIST;
		} else {
			// The transfer endpoint also receives type, while the donation endpoint does not.
			params.add(new BasicNameValuePair("type", ""+type));
			if (!"".equals(text) && text != null) {
				params.add(new BasicNameValuePair("name_key", text));
			}
			url = ApiClient.GOODS_GETMYGOODSINFO;
		}
		ApiClient.post(url, params, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
				cancelPd();
			}

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				String result = gson.toJson(bizdata);
				FaXianListBean faXianLBean = gson.fromJson(result,
						new TypeToken<FaXianListBean>() {
						}.getType());
				// A reply for text other than currentText is dropped, and page 1 replaces the
				// list, so replies that cross or repeat neither mix keys nor duplicate rows.
				if (!TextUtils.equals(text, currentText)) return;
				// Page 1 replaces the list; later pages are appended to it.
				if (pageIndex == 1) objectList.clear();
				objectList.addAll(faXianLBean.getList());
				pageInfo = new PageInfo();
				pageInfo = faXianLBean.getPageinfo();
				// Example: page_total 3 with page_no 1 enables load-more, while page_no 3 marks
				// the list as fully loaded.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				} else {
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				// Only a fresh first page scrolls back to the top, so appending a later page keeps
				// the reader's position.
				if (pageIndex == 1) pull_listview.setSelection(0);
				lvNews_foot_progress.setVisibility(View.GONE);
				objectAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyJuanZengActivity.this, error.getError_info());
				lvCicle_foot_more.setText(R.string.load_error);
				// Keeping the more-state lets the next scroll onto the footer retry the request.
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);

				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				pull_listview.setSelection(0);
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				if (mException.getExceptionCode() == 0) {
					UIHelper.toastMsg(MyJuanZengActivity.this, "当前无网络连接");
				} else {
					UIHelper.toastMsg(MyJuanZengActivity.this, mString);
				}
				System.out.println(mException.toString());
				// 获取数据失败会调用这里
				// As after an error, tag 1 lets the next scroll to the end retry the load.
				lvCicle_foot_more.setText(R.string.load_error);
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				pull_listview.setSelection(0);
			}
		});

	}

	private void initFrameListViewData() {
		// Clears the list and reloads page 1 with the current filter; this is used at startup and
		// after a withdrawal.
		objectList.clear();
		objectAdapter.notifyDataSetChanged();
		if (objectList.isEmpty()) {
			loadCircleData(currentText, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 is the withdrawal screen started from the long-press menu.
		if (requestCode == 11) {
			if (resultCode == RESULT_OK) {
				initFrameListViewData();
			}
		}
	}
}
