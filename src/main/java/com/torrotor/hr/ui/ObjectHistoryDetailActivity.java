/*
 * Shows one history record (name, description, author and time from the "Bean" extra) above a
 * paged list of comments, and lets the user post a comment. Comments are fetched 20 per page using
 * the record's depend_id. The list view's tag holds the paging state: 1 means more pages exist, 2
 * means a page is loading, 3 means all pages are loaded. The scroll listener reads that tag, plus
 * pageInfo from the last response, before asking for the next page. Pull-to-refresh clears the
 * list and reloads page 1. The reply panel opens through tanchuKeyBoard and closes on the back key
 * or after a successful post.
 */
package com.torrotor.hr.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectHistoryReplyAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.FaXianReplyBean;
import com.torrotor.hr.model.FaXianReplyList;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ObjectHistoryDetailActivity extends BaseActivity {

	@ViewInject(R.id.zixun_tv)
	private TextView zixun_tv;
	@ViewInject(R.id.pull_listview)
	PullToRefreshListView pull_listview;

	@ViewInject(R.id.sendmessage_edit)
	private EditText sendmessage_edit;

	@ViewInject(R.id.send_bbsreply_rl)
	private FrameLayout send_bbsreply_rl;

	@ViewInject(R.id.shouqi_reply_tv)
	private CheckBox shouqi_reply_tv;

	@ViewInject(R.id.send_reply_btn)
	private Button send_reply_btn;

	@ViewInject(R.id.detail_name_tv)
	private TextView detail_name_tv;

	@ViewInject(R.id.detail_time_tv)
	private TextView detail_time_tv;
	
	@ViewInject(R.id.name_tv)
	private TextView name_tv;
	
	@ViewInject(R.id.desprition)
	private TextView desprition;

	private  List<FaXianReplyBean> replyList;

	private ObjectHistoryReplyAdapter adapter;
	/**
	 * Recorded by tanchuKeyBoard each time the reply panel opens.
	 */
	private int current_reply_id;
	private int current_reply_family_id;
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Replaced on each successful load. The scroll listener returns early while replyList is
	 * empty, and rows are only added in the same callback that sets this field.
	 */
	private PageInfo pageInfo;
	private MObjectDetails details;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		ViewUtils.inject(this);
		// Requires extras holding an MObjectDetails under "Bean"; its fields fill the header and
		// identify the record in later requests.
		details=(MObjectDetails) getIntent().getExtras().getSerializable("Bean");
		name_tv.setText(details.name);
		desprition.setText(details.description);
		detail_name_tv.setText(details.display_name);
		detail_time_tv.setText(details.add_time);
		replyList=new ArrayList<FaXianReplyBean>();
		zixun_tv.setVisibility(View.GONE);
		// initListView must run first: it creates the adapter and footer views that
		// initFrameListViewData and the load callbacks use.
		initListView();
		initFrameListViewData();
		shouqi_reply_tv
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked means collapsed: the comment list is hidden and the label offers to
				// expand it.
				if (isChecked) {
					pull_listview.setVisibility(View.GONE);
					shouqi_reply_tv.setText("展开评论");

				} else {
					pull_listview.setVisibility(View.VISIBLE);
					shouqi_reply_tv.setText("收起评论");
				}

			}
		});
	}
	@OnClick({ R.id.zixun_tv, R.id.send_reply_btn })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.zixun_tv:
			if (send_bbsreply_rl.getVisibility() == View.VISIBLE) {
				send_bbsreply_rl.setVisibility(View.GONE);
			} else {
				// 0 is passed as the reply target. tanchuKeyBoard refuses to open the panel when
				// the logged-in user's id equals it.
				tanchuKeyBoard(0,0);
			}
			break;
		case R.id.send_reply_btn:
			// Blocks sending an empty comment; only an empty string reaches the toast.
			if("".equals(sendmessage_edit.getText().toString())||sendmessage_edit.getText().toString()==null){
				Toast.makeText(getApplicationContext(), "评论意见不能为空", Toast.LENGTH_SHORT).show();
			}else{
				requestPostTransterChat();
			}
			break;
		default:
			break;
		}

	}

	private void requestPostTransterChat() {

			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// The post identifies the record by its own id and family_id, together with the typed
			// content.
			data.add(new BasicNameValuePair("id", String
					.valueOf(details.id)));
			data.add(new BasicNameValuePair("family_id", String
					.valueOf(details.family_id)));
			data.add(new BasicNameValuePair("content",
					sendmessage_edit.getText().toString()));

			ApiClient.post(ApiClient.REPLYTRANSTERCHAT, data,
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

							String res = gson.toJson(bizdata);
							FaXianReplyBean bean = gson.fromJson(res,
									new TypeToken<FaXianReplyBean>() {
									}.getType());

							// On success the panel is hidden and a toast shown. The comment list
							// is not reloaded here, so the new comment appears only after a later
							// load.
							send_bbsreply_rl.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "评论成功",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResultError(MError error) {
							UIHelper
									.toastMsg(
											ObjectHistoryDetailActivity.this,
											error.getError_info());
							System.out
									.println("----------------------"+error
											.getError_info());

						}

						@Override
						public void onFailure(String s, HttpException e) {
							UIHelper.toastMsg(ObjectHistoryDetailActivity.this, s);
							System.out
									.println("----------++++++++++++++------------"+s);

						}

					});

	}


	

	public void tanchuKeyBoard(int jubaoId,int current_family_id) {
		// An equal id means the user would be replying to themself, so the panel stays hidden and
		// the stored reply fields are left unchanged.
		if (application.getLoginInfo().getId() == jubaoId) {
			Toast.makeText(getBaseContext(), "您不能回复自己", Toast.LENGTH_SHORT)
					.show();
		} else {
			current_reply_id = jubaoId;
			current_reply_family_id = current_family_id;
			send_bbsreply_rl.setVisibility(View.VISIBLE);
			sendmessage_edit.requestFocus();
			// The soft keyboard is requested 998 ms later on the Timer's own thread, after the
			// panel has been made visible and the edit field focused.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) sendmessage_edit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(sendmessage_edit, 0);
				}
			}, 998);

		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open reply panel first and consumes the event. Only when the panel is
		// hidden does back reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& send_bbsreply_rl.getVisibility() == View.VISIBLE) {

			send_bbsreply_rl.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initListView() {
		adapter=new ObjectHistoryReplyAdapter(replyList,getApplicationContext(),this);
		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter. Its position is what the scroll listener compares
		// with the last visible position to detect the end of the list.
		pull_listview.addFooterView(lvCicle_footer);
		pull_listview.setAdapter(adapter);
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh view still receives scroll state
				// changes.
				pull_listview.onScrollStateChanged(view, scrollState);
				if (replyList.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// Any exception while locating the footer is treated as not being at the end.
					if (view.getPositionForView(lvCicle_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// list tag: 1 = more available, 2 = loading, 3 = all loaded
				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				// A page loads only when the footer is visible and the state is "more". The tag is
				// switched to "loading" first, so later scroll events cannot start a second
				// request. Example: page_no 2 of page_total 3 loads page 3; at page 3 of 3 only
				// the toast appears.
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					if(pageInfo.getPage_total()>pageInfo.getPage_no()){
						loadCircleData(pageInfo.getPage_no()+1);
					}else{
						Toast.makeText(getApplicationContext(), "已加载全部",
								Toast.LENGTH_SHORT).show();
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
		pull_listview
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
							// Clears the rows before reloading, because each load appends its page
							// to replyList.
							replyList.clear();
						adapter.notifyDataSetChanged();
						loadCircleData(1);
					}
				});
	}
	/**
	 * 加载评论列表的数据
	 * 
	 * @param pageIndex
	 */
	private void loadCircleData(int pageIndex) {
		// Posts one page request (notice_id from depend_id, page_size 20, the given page_no). A
		// successful result is appended, so page 1 must start from an empty list.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("notice_id", String
				.valueOf(details.depend_id)));
		data.add(new BasicNameValuePair("page_size", "20"));
		data.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));

		ApiClient.post(ApiClient.GETGOODSCHATBYNOTICE, data,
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

						String res = gson.toJson(bizdata);
						FaXianReplyList bean = gson.fromJson(res,
								new TypeToken<FaXianReplyList>() {
								}.getType());

						replyList.addAll(bean.getList());
						pageInfo=new PageInfo();
						// The freshly created PageInfo is immediately replaced by the parsed one.
						pageInfo=bean.getPageinfo();
						// Sets the next paging state: page_no 1 of page_total 4 leaves the tag at
						// "more", while 4 of 4 marks the list full.
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
						} else {
							pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						// Every completed load, including later pages, scrolls back to the first
						// row.
						pull_listview.setSelection(0);
						lvNews_foot_progress.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onResultError(MError error) {
						UIHelper
								.toastMsg(
										ObjectHistoryDetailActivity.this,
										error.getError_info());
						lvCicle_foot_more.setText(R.string.load_error);
						// After a server error the tag returns to "more" and pageInfo is
						// unchanged, so the next scroll to the end retries the same page.
						pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);

						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						pull_listview.setSelection(0);

					}

					@Override
					public void onFailure(String s, HttpException e) {
						// Unlike the error path, this branch does not change the tag or the footer
						// text.
						UIHelper.toastMsg(ObjectHistoryDetailActivity.this, s);
						System.out.println(e.toString());
						pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						pull_listview.setSelection(0);

					}

				});

	}
	/**
	 * Initial load: resets the list and requests page 1.
	 */
	private void initFrameListViewData() {
		replyList.clear();
		adapter.notifyDataSetChanged();
		if (replyList.isEmpty()) {
			loadCircleData(1);
		}
	}
	
}
