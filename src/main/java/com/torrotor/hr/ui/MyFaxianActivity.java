/*
 * Shows a paged, searchable list of items from ApiClient.GETTRANSFERLIST in a pull-to-refresh
 * list, and opens a detail screen for a tapped row. Typing in the search box, pulling to refresh
 * and scrolling to the footer all lead to requestGetTransferLis, which posts the key and page
 * number. On reply it fills the shared Faxianlist, stores pageInfo and sets the list view's tag.
 * The scroll listener reads that tag (more, loading, full) to decide whether to fetch the next
 * page. Back must be pressed twice within two seconds to leave.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFaxianActivity extends BaseActivity{
	
	@ViewInject(R.id.pull_listview)
	PullToRefreshListView  pull_listview;
//	搜索输入框
	@ViewInject(R.id.search_et)
	private EditText search_et;

	private FaXianAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so each change
	 * must be followed by notifyDataSetChanged.
	 */
	private List<FaXianBean> Faxianlist;
//	分页
	private PageInfo pageInfo;
//	底部视图
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	
	private FaXianListBean faXianLBean;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_faxian);
		// Injection must come before the watcher is attached, since search_et is null until then;
		// initListView must also run before any text change, because the watcher uses Faxianlist
		// and adapter.
		ViewUtils.inject(this);
		search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String et_name = s.toString();
				// Every keystroke clears the list and asks for page 1 of the new key; replies for
				// an older key are dropped when they come back.
				Faxianlist.clear(); 
				adapter.notifyDataSetChanged();
				requestGetTransferLis(et_name,1);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		initListView();
		initFrameListViewData();
	}
	
	
	/**
	 * 发现 列表接口
	 * @param nameKey 搜索条件
	 * @param pageNumber 页数
	 */
	private void requestGetTransferLis(final String nameKey,final int pageNumber) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
//		搜索条件
		if(!"".equals(nameKey) && nameKey!=null){
			param.add(new BasicNameValuePair("name_key", nameKey));
		}
		// Pages hold 20 rows and page_no counts from 1.
		param.add(new BasicNameValuePair("page_size", "20"));
		param.add(new BasicNameValuePair("page_no", String.valueOf(pageNumber)));
		ApiClient.post(ApiClient.GETTRANSFERLIST, param, new ApiClient.NetWorkLisner() {
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onStart() { 
			}
			
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// A reply for a key no longer in the search box is dropped, and page 1 replaces the
				// list, so replies that cross or repeat neither mix keys nor duplicate rows.
				if (!search_et.getText().toString().equals(nameKey)) return;
				Gson gson = new Gson();
				String bizdataString = gson.toJson(bizdata);
				faXianLBean = gson.fromJson(bizdataString, new TypeToken<FaXianListBean>() {}.getType());
				if (pageNumber == 1) Faxianlist.clear();
				Faxianlist.addAll(faXianLBean.getList());
 												
				pageInfo = new PageInfo();
				pageInfo = faXianLBean.getPageinfo();
				
				// 列表状态: 1 可加载更多, 2 加载中, 3 已全部加载
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				} else {
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				// Only a first page jumps back to the top; appended pages keep the scroll
				// position.
				if (pageNumber == 1) pull_listview.setSelection(0);
				lvNews_foot_progress.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyFaxianActivity.this, error.getError_info());
				lvCicle_foot_more.setText(R.string.load_error); 
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				pull_listview.setSelection(0);
			}
			
			@Override
			public void onFailure(String message, HttpException exception) {
				System.out.println("----------++++++++++++++------------"+message+exception.getMessage()+exception.getExceptionCode());
				// Exception code 0 is shown as no network connection; any other failure shows the
				// passed message.
				if(exception.getExceptionCode()==0){
					UIHelper.toastMsg(MyFaxianActivity.this, "当前无网络连接");
				}else{
					UIHelper.toastMsg(MyFaxianActivity.this, message);
				}
				// As after an error, tag 1 lets the next scroll to the footer retry the load.
				lvCicle_foot_more.setText(R.string.load_error);
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				pull_listview.setSelection(0);
			}
		});
	} 
	
	/** 
	 * 发现的ListView数据初始化
	 */
	private void initListView()
    {
		Faxianlist = new ArrayList<FaXianBean>();
		adapter = new FaXianAdapter(getApplicationContext(), Faxianlist, 1);
		
		//	底部视图
		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView)lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar)lvCicle_footer.findViewById(R.id.listview_foot_progress);
		
		pull_listview.addFooterView(lvCicle_footer);
		pull_listview.setAdapter(adapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvCicle_footer) return;
				//启用详情
				Intent intent = new Intent(MyFaxianActivity.this, MyFaXianDetailActivity.class);
				Bundle bundle = new Bundle();
				// Position 0 is the pull header, so the list index is position minus one: tapping
				// position 3 opens Faxianlist.get(2).
				FaXianBean item = Faxianlist.get(position-1);
				item.setUser_nick_name(item.getUser_nick_name());
				// The whole bean goes to the detail screen as a Serializable extra under the key
				// Bean.
				bundle.putSerializable("Bean", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh header still follows the scroll state.
				pull_listview.onScrollStateChanged(view, scrollState);
				
				// 数据为空--不用继续下面代码了
				if (Faxianlist.isEmpty()) return;
				
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// getPositionForView can throw when the footer is not attached; that case
					// counts as not at the end.
					if (view.getPositionForView(lvCicle_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					// The loading tag is set before the request, so further scroll events cannot
					// send the same page again; every reply sets the tag back to more or full.
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE); 
					if(pageInfo.getPage_total()>pageInfo.getPage_no()){
						// Asks for the page after the last one received, using the current search
						// text, so paging stays within the active key.
						requestGetTransferLis(search_et.getText().toString(),pageInfo.getPage_no()+1);
	                }else{
	                	Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
	                }
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwarded so the header can track pull distance.
				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing the search text fires onTextChanged, which clears the list and requests
				// page 1; that is the refresh's only request.
				search_et.setText("");
				
				Faxianlist.clear(); 
				adapter.notifyDataSetChanged();
			}
		});
    }
	
	/**
	 * 发现的ListView数据
	 */
	private void initFrameListViewData()
	{
		Faxianlist.clear(); 
		adapter.notifyDataSetChanged();
		// Faxianlist was just cleared, so this is always true and page 1 with no key is requested
		// at startup.
		if(Faxianlist.isEmpty()){
			requestGetTransferLis("",1);
		}
	}
	
	
	/**
     * 捕获返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the default handling does not finish the
        // activity and exit decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    //退出系统
    private long firstTime = 0;
    public void exit(){
        long secondTime = System.currentTimeMillis();
        // Example: a first press at 10000 ms (firstTime 0) only shows the toast and stores 10000;
        // a second press at 11500 differs by 1500, within 2000, so the app exits.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
        	SharedPreferences preferences = getSharedPreferences("exit",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// commit writes synchronously, so the exit_staus flag is saved in the private exit
			// preferences before System.exit ends the process.
			editor.putBoolean("exit_staus", true);
			editor.commit();
			MyFaxianActivity.this.finish();
        	System.exit(0);
        }
    }
}
