/*
 * Lists the user's own items in one of two modes chosen by the "type" extra: type 1 shows the
 * donation log, and any other value shows the user's goods of that type with a long-press menu.
 * Pages of 20 rows come from ApiClient.post and are added to objectList, which backs the
 * FaXianAdapter; list position 0 is skipped, so position n maps to objectList index n - 1. The
 * list's tag holds the load state that the scroll listener checks before it asks for the next
 * page. The search box's text watcher restarts loading from page 1 for each new key.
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
import com.torrotor.hr.adapter.FaXianAdapter;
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

public class MyZhuanRangActivity extends BaseActivity {
	@ViewInject(R.id.pull_listview)
	PullToRefreshListView pull_listview;
	@ViewInject(R.id.search_et)
	private EditText search_et;
	@ViewInject(R.id.return_ib)
	ImageButton return_ib;
	/**
	 * Backs the adapter; the text watcher, loadCircleData and initFrameListViewData clear or fill
	 * it in place, so the adapter keeps working on the same list.
	 */
	private List<FaXianBean> objectList = new ArrayList<FaXianBean>();
	private FaXianAdapter objectAdapter;
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private TextView title_tv;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Paging info from the latest successful reply; the scroll listener reads it only when
	 * objectList is non-empty, which happens only after a successful reply has set it.
	 */
	private PageInfo pageInfo;
	/**
	 * Search key of the latest request; null and the empty string both mean no filter in
	 * loadCircleData.
	 */
	private String currentText;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initListView, which picks the title, the long-press handling and the detail
		// screen from it.
		type=	this.getIntent().getExtras().getInt("type");
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_my_zhuanrang);
		ViewUtils.inject(this);
		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change clears the list and asks for page 1 with the new key, so replies for
				// earlier keys are dropped when they arrive.
				String temp = s.toString();
				currentText = temp;
				objectList.clear();
				objectAdapter.notifyDataSetChanged();
				loadCircleData(temp, 1);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		initListView();

		// 初始化列表数据
		initFrameListViewData();
	}

	@OnClick(R.id.return_ib)
	private void returnCurrent(View view) {
		finish();
	}

	private void initListView() {
		objectAdapter = new FaXianAdapter(getApplicationContext(), objectList);

		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		
		title_tv=(TextView)findViewById(R.id.title_tv);
		if(type==1){
			title_tv.setText("我的捐赠");
		}else{
			title_tv.setText("我的转让");
			pull_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
						long id) {
					// Position 0 and the footer are not items; every other position n maps to
					// objectList index n - 1.
					if (position == 0 || view == lvCicle_footer)
						return true;
					// The menu opens only for items added by the logged-in user, and the long
					// press is consumed either way.
					if(objectList.get(position-1).getAdd_user_id()==HKApplication.getInstance().getLoginInfo().getId()){
						System.out.println("这个用户id+"+HKApplication.getInstance().getLoginInfo().getId());
						AlertDialog.Builder builder =new AlertDialog.Builder(MyZhuanRangActivity.this);  
						builder.setItems(getResources().getStringArray(R.array.zhuanrang_array),new DialogInterface.OnClickListener() {  
							  
						    @Override  
						    public void onClick(DialogInterface dialog, int which) {
						    // Choice 0 opens the same detail screen as a plain tap; choice 1 opens
						    // ObjectAbandonedActivity with request code 11, whose OK result
						    // reloads the list in onActivityResult.
						    if(which==0){
						    	Intent intent = new Intent(MyZhuanRangActivity.this, MyFaXianDetailActivity.class);
								intent.putExtra("id", objectList.get(position-1).getId());
								intent.putExtra("Flag","ZHUANRANG");
								Bundle bundle=new Bundle();
								bundle.putSerializable("Bean", objectList.get(position - 1));
								intent.putExtras(bundle);
								startActivity(intent);
						    }else if(which==1){
						    	Intent intent = new Intent(MyZhuanRangActivity.this, ObjectAbandonedActivity.class);
						    	Bundle bundle=new Bundle();
						    	bundle.putInt("isAbandoned",5);
						    	bundle.putInt("is_donor",0);
						    	bundle.putSerializable("FaXianBean",objectList.get(position-1));
						    	intent.putExtras(bundle);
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
		// The footer is added before setAdapter, so it sits below the rows and shows the load
		// state.
		pull_listview.addFooterView(lvCicle_footer);

		pull_listview.setAdapter(objectAdapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				if (position == 0 || view == lvCicle_footer)
					return;

				// 跳转到物品详情页
				if(type==1){
					Intent intent = new Intent(MyZhuanRangActivity.this, MyJuanZengDetailActitivty.class);
				  intent.putExtra("id", objectList.get(position - 1).getGoods_id());
				startActivity(intent);
				}else{
				Intent intent = new Intent(MyZhuanRangActivity.this, MyFaXianDetailActivity.class);
				intent.putExtra("id", objectList.get(position-1).getId());
				intent.putExtra("Flag","ZHUANRANG");
				Bundle bundle=new Bundle();
				bundle.putSerializable("Bean", objectList.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		});
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pull_listview.onScrollStateChanged(view, scrollState);

				// An empty list means nothing is loaded yet or a reload is under way, so no next
				// page is asked for.
				if (objectList.isEmpty())
					return;

				boolean scrollEnd = false;
				try {
					// The end counts as reached when the footer is the last visible row; any
					// exception from getPositionForView counts as not at the end.
					if (view.getPositionForView(lvCicle_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// list tag: 1 = more available, 2 = loading, 3 = all loaded
				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				// Setting tag 2 before the request stops later scroll events from starting a
				// second load of the same page. Example: at page_no 2 of page_total 5 this asks
				// for page 3.
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);

					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						loadCircleData(currentText, pageInfo.getPage_no() + 1);
					} else {
						Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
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
				// Clearing the text fires onTextChanged, which clears the list and reloads page 1.
				// Refresh depends on that listener, which fires even when the text is already empty.
				currentText = null;
				search_et.setText("");
			}
		});
	}

	private void loadCircleData(final String nameKey, final int pageIndex) {
		String url;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Page size is fixed at 20 rows; the caller gives the page number, 1 for a fresh load.
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		// Type 1 posts to the donation log endpoint without a type field, while other types send
		// their type and post to the goods endpoint; a null or empty key sends no name_key.
		if(type==1){
			if (!"".equals(nameKey) && null != nameKey) {
				params.add(new BasicNameValuePair("name_key", nameKey));
			}
			url = ApiClient.GETDONORLOGLLIST;
		}else{
			
			params.add(new BasicNameValuePair("type",type+""));
		if (!"".equals(nameKey) && null != nameKey) {
			params.add(new BasicNameValuePair("name_key", nameKey));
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
				String jsonString = gson.toJson(bizdata);
				FaXianListBean faXianLBean = gson.fromJson(jsonString,
						new TypeToken<FaXianListBean>() {
						}.getType());
				// A reply for a key other than currentText is dropped, and page 1 replaces the
				// list, so replies that cross or repeat neither mix keys nor duplicate rows.
				if (!TextUtils.equals(nameKey, currentText)) return;
				if (pageIndex == 1) objectList.clear();
				objectList.addAll(faXianLBean.getList());
				pageInfo = new PageInfo();
				pageInfo = faXianLBean.getPageinfo();
				// Example: page_no 2 of page_total 3 sets tag 1, so a scroll to the end loads page
				// 3; page 3 of 3 sets the full tag and loading stops.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				} else {
					pull_listview
							.setTag(UIHelper.LISTVIEW_DATA_FULL);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				pull_listview
						.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
				if (pageIndex == 1) pull_listview.setSelection(0);
				lvNews_foot_progress.setVisibility(View.GONE);
				objectAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyZhuanRangActivity.this, error.getError_info());
				lvCicle_foot_more.setText(R.string.load_error);
				// An error keeps tag 1, so the next scroll to the end can retry the same page.
				pull_listview
						.setTag(UIHelper.LISTVIEW_DATA_MORE);
				pull_listview
						.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
				pull_listview.setSelection(0);
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				// Exception code 0 shows the no-connection message; other failures show the
				// message passed by ApiClient.
				if (mException.getExceptionCode() == 0) {
					UIHelper.toastMsg(MyZhuanRangActivity.this, "当前无网络连接");
				} else {
					UIHelper.toastMsg(MyZhuanRangActivity.this, mString);
				}
				System.out.println(mException.toString());
				// As after an error, tag 1 lets the next scroll to the end retry the load.
				lvCicle_foot_more.setText(R.string.load_error);
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_listview
						.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
				pull_listview.setSelection(0);
			}
		});

	}

	// 初始化列表数据
	private void initFrameListViewData() {
		// Clearing first makes the isEmpty check true on every call, so each call reloads page 1
		// with the current key.
		objectList.clear();
		objectAdapter.notifyDataSetChanged();

		if (objectList.isEmpty()) {
			loadCircleData(currentText, 1);
		}
	}
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 11 comes from the abandon screen opened by the long-press menu; an OK
		// result reloads from page 1.
		if(requestCode==11&&resultCode==RESULT_OK){
			initFrameListViewData();
		}
	}
}
