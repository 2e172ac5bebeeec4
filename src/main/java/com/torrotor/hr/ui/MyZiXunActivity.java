/*
 * Shows the records returned by ApiClient.GOODS_GETMYASKINFO as a searchable, paged list that
 * opens a detail screen on tap. The first load, every edit of the search box and a pull-to-refresh
 * (which clears the box) all call loadCircleData for page 1, while scrolling the footer into view
 * asks for the next page. All the callbacks share objectList, the adapter and the footer views.
 * currentText records which search a reply belongs to, and the list view's tag decides whether a
 * footer scroll may start another load. The adapter is created in initListView, which must run
 * before any load or text change touches it.
 */
package com.torrotor.hr.ui;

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

public class MyZiXunActivity extends BaseActivity{

@ViewInject(R.id.return_ib)
ImageButton return_ib;
@OnClick(R.id.return_ib)
	private void returnCurrent(View view){
		finish();
}
@ViewInject(R.id.title_tv)
TextView title_tv;
@ViewInject(R.id.pull_listview)
PullToRefreshListView pull_listview;
@ViewInject(R.id.search_et)
private EditText search_et;


/**
 * Shared with the adapter, which keeps this same list, so clearing or appending here followed by
 * notifyDataSetChanged updates the rows.
 */
private List<FaXianBean> objectList = new ArrayList<FaXianBean>();


/**
 * Paging data from the last successful reply, used to choose the next page number; it stays null
 * until the first success.
 */
private PageInfo pageInfo;

/**
 * The search key of the latest request; a reply whose key differs from it is ignored.
 */
private String currentText;
private FaXianAdapter objectAdapter;
private TextView lvCicle_foot_more;
private ProgressBar lvNews_foot_progress;
private View lvCicle_footer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Baidu地图必须进行初始化
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_my_zhuanrang);
		ViewUtils.inject(this);
		title_tv.setText("我的咨询");
		
		// Each keystroke empties the list at once and asks for page 1 of the new text, so older
		// replies still arriving are dropped by the key check in onResultSuccess.
		search_et.addTextChangedListener(new TextWatcher() {//文本变化监听

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String temp= s.toString();
				currentText=temp;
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
		initFrameListViewData();
	}
	
	private void initListView() {
		objectAdapter = new FaXianAdapter(this.getApplicationContext(),objectList,true);
		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		
		lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);
		pull_listview.addFooterView(lvCicle_footer);// 添加底部视图
		pull_listview.setAdapter(objectAdapter);
		
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Row 0 is never a data row here, so item N of objectList sits at position N + 1,
				// which is why position - 1 is used below.
				if (position == 0 || view == lvCicle_footer) {
					return;
				} else {
					
                  Intent i=new Intent(MyZiXunActivity.this, MyFaXianDetailActivity.class);
                  
                  FaXianBean bean = objectList.get(position - 1);
				  bean.setUser_nick_name(bean.getUser_nick_name());
				
				  // The detail screen receives the same item under both the "id" extra and the
				  // "Bean" bundle entry, with "ZIXUN" as its flag.
				  i.putExtra("id",bean);
				  i.putExtra("Flag", "ZIXUN");
				  
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("Bean", objectList.get(position - 1));
                  
                  i.putExtras(bundle);
                   startActivity(i);
					 
       				}

			}
		});
		
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				pull_listview.onScrollStateChanged(view, scrollState);
				if(objectList.isEmpty()) return;
				
				// 数据为空--不用继续下面代码了
				 boolean scrollEnd = false;
		            try {
		                // The footer's adapter position equals the last visible position only when
		                // the footer is on screen; any exception here just leaves scrollEnd false.
		                if(view.getPositionForView(lvCicle_footer) == view.getLastVisiblePosition())
		                    scrollEnd = true;
		            } catch (Exception e) {
		            }
				
		        // list state tags: 1 = more data, 2 = loading, 3 = all loaded
		        int lvDataState = StringUtils.toInt(pull_listview.getTag());
				if(scrollEnd && lvDataState==UIHelper.LISTVIEW_DATA_MORE)
				{
					// Setting the loading state before the request means later scroll events
					// cannot start the same page again until a reply sets the tag back.
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					 lvCicle_foot_more.setText(R.string.load_ing);
			         lvNews_foot_progress.setVisibility(View.VISIBLE);
			         if(pageInfo.getPage_total()>pageInfo.getPage_no())
			         {
			        	 // For example, with page_no 2 of page_total 5 this asks for page 3.
			        	 loadCircleData(currentText, pageInfo.getPage_no()+1);
			         }else
			         {
			        	 Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
			         }

				}

				

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}
		});
		
		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing the box fires the text watcher, which sets currentText to "" and
				// reloads page 1 with no search key.
				currentText=null;
				search_et.setText("");
			}
		});
	}
	
	/**
	 * Posts page_size 20 and the page number, plus name_key only when the key is neither null nor
	 * empty, so a key of "" or null lists everything.
	 */
	private void loadCircleData(final String name_key,final int page_no)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page_size", "20"));
        params.add(new BasicNameValuePair("page_no", String.valueOf(page_no)));
        if(!"".equals(name_key) && name_key != null )
        	params.add(new BasicNameValuePair("name_key", name_key));
		ApiClient.post(ApiClient.GOODS_GETMYASKINFO, params, new ApiClient.NetWorkLisner() {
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
				// A reply for a key other than currentText is dropped, and page 1 replaces the list,
				// so replies that cross or repeat neither mix keys nor duplicate rows; the next page
				// only adds to it.
				if (!TextUtils.equals(name_key, currentText)) return;
				Gson gson = new Gson();
				// bizdata is written back to a JSON string and parsed again into FaXianListBean to
				// reach its list and paging info.
				String json = gson.toJson(bizdata);
				FaXianListBean ft = gson.fromJson(json, new TypeToken<FaXianListBean>() {
				}.getType());
				if (page_no == 1) objectList.clear();
				objectList.addAll(ft.getList());
                pageInfo = new PageInfo();
				pageInfo = ft.getPageinfo();
				// For example, page_no 3 of page_total 3 marks the list full and shows the "all
				// loaded" footer text, so later footer scrolls do nothing.
				if(pageInfo.getPage_total()>pageInfo.getPage_no())
				{
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				}
				else
				{
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
					 lvCicle_foot_more.setText(R.string.load_full);
				}
				
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				// Only a fresh first page jumps back to the top; appended pages keep the user's
				// scroll position.
				if (page_no == 1) pull_listview.setSelection(0);
				
				lvNews_foot_progress.setVisibility(View.GONE);
				objectAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyZiXunActivity.this, error
						.getError_info());
				lvCicle_foot_more.setText(R.string.load_error);
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				pull_listview.setSelection(0);
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				// An exception code of 0 is shown as "no network connection"; any other code shows
				// the message from the request.
				if (mException.getExceptionCode() == 0) {
					UIHelper.toastMsg(MyZiXunActivity.this, "当前无网络连接");
				} else {
					UIHelper.toastMsg(MyZiXunActivity.this, mString);
				}
				System.out.println(mException.toString());
				// As after an error, state 1 lets the next scroll to the footer retry the load.
				lvCicle_foot_more.setText(R.string.load_error);
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				pull_listview.setSelection(0);
			}

		});
	}
	
	/**
	 * Runs the first load with currentText still null, so page 1 is fetched without a search key.
	 */
	private void initFrameListViewData()
	{
		objectList.clear();
		objectAdapter.notifyDataSetChanged();
		if(objectList.isEmpty())
			loadCircleData(currentText,1);
	}
	
}
