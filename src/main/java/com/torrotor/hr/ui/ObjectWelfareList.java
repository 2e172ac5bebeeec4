/*
 * Presents a searchable, paged list of donation recipients loaded from the server and hands the
 * chosen one back to the calling screen. loadCircleData posts the search key, a page size of 20
 * and a page number. Each successful reply replaces objectList with that page and stores pageInfo,
 * plus a paging-state tag on the list view. The scroll listener reads that tag to fetch the next
 * page when the footer comes into view, while pull-to-refresh and search edits restart at page 1.
 * A tap returns the row's name and contact through setResult, and a long press opens a menu whose
 * first entry shows the detail screen.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectRepairAdapter;
import com.torrotor.hr.application.BaseActivity;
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

public class ObjectWelfareList extends BaseActivity{

	@ViewInject(R.id.pull_listview)
	PullToRefreshListView pull_listview; //可以下拉刷新的listview
	@ViewInject(R.id.return_ib)
	ImageButton return_ib;
	@ViewInject(R.id.title_tv)
	TextView title_tv;
	@ViewInject(R.id.search_et)
	private EditText search_et;
	/**
	 * Rows displayed by the adapter; the list is cleared and refilled in place, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<ObjectRepairDetailBean> objectList = new ArrayList<ObjectRepairDetailBean>();
	private ObjectRepairAdapter objectAdapter;
	/**
	 * Footer row whose text and spinner report paging state; it is also compared against clicked
	 * views to tell footer clicks apart from data rows.
	 */
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Paging totals from the last successful reply; the scroll listener only reads it once
	 * objectList is non-empty, which needs a prior success.
	 */
	private PageInfo pageInfo;
	/**
	 * Latest search box text. While it is null no name_key is sent; once the box has been edited,
	 * even an empty or one-character value is sent.
	 */
	private String currentText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectrepairlist);
		ViewUtils.inject(this);
		title_tv.setText("选择捐赠对象");
		// initListView must run first because it creates objectAdapter, which
		// initFrameListViewData notifies.
		initListView();
		initFrameListViewData();
		SearchChange();
	}

	/***********************************************************************
	 * 方法描述：返回按钮
	 * @param v
	 *************************************************************************/
	@OnClick(R.id.return_ib)
	private void returnCurrent(View v){
		finish();
	}
	
	
	/**
	 * 初始化listview
	 */
	private void initListView(){
		objectAdapter = new ObjectRepairAdapter(this,objectList);
		
		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more=(TextView)lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress=(ProgressBar)lvCicle_footer.findViewById(R.id.listview_foot_progress);
		
		pull_listview.addFooterView(lvCicle_footer);
		pull_listview.setAdapter(objectAdapter);
		
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a data row, so data positions are shifted by one: position 3
				// maps to objectList index 2.
				if (position == 0 || view == lvCicle_footer)
                    return;
				Intent it = new Intent();
				// The caller receives the recipient name under the key "adress" and its contact
				// under "contact".
				it.putExtra("adress", objectList.get(position-1).getName());
				it.putExtra("contact", objectList.get(position-1).getCharger_contact());
				setResult(RESULT_OK, it);  
				finish();
			}
		});
		
		pull_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, 
					View view, int position, long id) {
				if (position == 0 || view == lvCicle_footer)
                    return true;
				// Captured as final so the dialog's click handler, which runs later, can pass it
				// to the detail screen.
				final ObjectRepairDetailBean detailBean = objectList.get(position-1);
		        final AlertDialog.Builder builder = new AlertDialog.Builder(ObjectWelfareList.this);
				builder.setItems(getResources().getStringArray(R.array.juanzeng_array),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the first menu entry has an action; any other choice just closes
						// the dialog.
						if(which==0){
							Intent intent = new Intent(ObjectWelfareList.this,ObjectWelfareDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("bean", detailBean);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				});
		        builder.show();
				// Returning true consumes the long press so the normal click handler does not also
				// run.
				return true;
			}
		});
		
		
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh view keeps tracking scroll state even
				// when no paging happens.
				pull_listview.onScrollStateChanged(view, scrollState);
				// With no rows there is nothing to page through, and pageInfo may still be unset.
				if(objectList.isEmpty()) return;
				boolean scrollEnd = false;
                try {
                         // The end is reached when the footer is the last visible row; any
                         // exception from the lookup counts as not at the end.
                         if(view.getPositionForView(lvCicle_footer) == view.getLastVisiblePosition())
                                 scrollEnd = true;
                 } catch (Exception e) {
                         scrollEnd = false;
                 }
                 // The tag carries the paging state set by the reply handlers; StringUtils
                 // converts it to an int for comparison.
                 int lvDataState = StringUtils.toInt(pull_listview.getTag());
                 if(scrollEnd && lvDataState==UIHelper.LISTVIEW_DATA_MORE){
                	 // Switching to LOADING before the request keeps further scroll events from
                	 // starting duplicate loads until a reply resets the tag.
                	 pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
                     lvCicle_foot_more.setText(R.string.load_ing);
                     lvNews_foot_progress.setVisibility(View.VISIBLE);
                     // Example: page_no 2 of page_total 5 requests page 3; at page 5 of 5 only the
                     // toast shows.
                     if(pageInfo.getPage_total()>pageInfo.getPage_no()){
                    	 loadCircleData(pageInfo.getPage_no()+1);
                     }else{
                    	 Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show(); 
                     }
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwarded unchanged so the pull-to-refresh header can follow scrolling.
				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		
		//下拉刷新
		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Rows are cleared and the adapter notified before the request, so the list is
				// empty while page 1 loads.
				objectList.clear();
				objectAdapter.notifyDataSetChanged();
				loadCircleData(1);
			}
		});
		
	}
	
	/**
	 * 获取捐赠对象列表数据
	 * @param no 页码
	 */
	private void loadCircleData(int no) {
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Omitted while currentText is null, which gives the unfiltered list.
		if(currentText!=null) list.add(new BasicNameValuePair("name_key",currentText));
		list.add(new BasicNameValuePair("page_size", "20"));
		list.add(new BasicNameValuePair("page_no",String.valueOf(no)));
		ApiClient.post(ApiClient.ORGNIZE_GETDONORLIST, list,
				new ApiClient.NetWorkLisner() {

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
						String str = gson.toJson(bizdata);
						 // The reply is serialized back to a string and parsed into
						 // ObjectRepairBean, which carries both the rows and the paging info.
						 ObjectRepairBean bean = gson.fromJson(str, new TypeToken<ObjectRepairBean>() {}.getType());
						 // Replaces rather than appends, so after a next-page load the list holds
						 // only that page's rows.
						 objectList.clear();
						 objectList.addAll(bean.getList());
						 
						 pageInfo = new PageInfo();
						 pageInfo = bean.getPageInfo();
						 // More pages remain when page_total exceeds page_no: 3 of 5 sets MORE,
						 // while 5 of 5 sets FULL and the scroll listener stops loading.
						 if(pageInfo.getPage_total()>pageInfo.getPage_no()){
							 lvCicle_foot_more.setText(R.string.load_more);
			            	 pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
			             }else{
			            	 pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
			            	 lvCicle_foot_more.setText(R.string.load_full);
			             }
						 // Ends any pull-to-refresh in progress and labels it with the current
						 // local time.
						 pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
						 pull_listview.setSelection(0);
						 lvNews_foot_progress.setVisibility(View.GONE);
						 objectAdapter.notifyDataSetChanged();
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(ObjectWelfareList.this, error.getError_info());
						lvCicle_foot_more.setText(R.string.load_error);
		            	// The tag goes back to MORE so scrolling to the footer again retries the
		            	// load.
		            	pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
						pull_listview.setSelection(0);
					}

					@Override
					public void onFailure(String mString,
							HttpException mException) {
						// Unlike the error branch, a transport failure leaves the tag and the
						// footer text unchanged.
						UIHelper.toastMsg(ObjectWelfareList.this, mString);
						System.out.println(mException.toString());
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
						pull_listview.setSelection(0);
					}
				});
	}
	
	/**
	 * Clears the list and then always requests page 1, since the emptiness check follows the
	 * clear.
	 */
	private void initFrameListViewData() {
		objectList.clear();
		objectAdapter.notifyDataSetChanged();
		if (objectList.isEmpty()) {
			loadCircleData(1);
		}
	}

	/**
	 * 方法描述：搜索框改变
	 */
	private void SearchChange(){
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				currentText = s.toString();
				// Two or more characters run a filtered page-1 query. Shorter text goes through
				// initFrameListViewData, which still sends that short text as name_key because
				// currentText is already updated.
				if(currentText.length()>=2){
					loadCircleData(1);
				}else{
					initFrameListViewData();
				}
			}
		});
	}
}
