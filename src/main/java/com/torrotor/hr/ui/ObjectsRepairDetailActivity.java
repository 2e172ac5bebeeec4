/*
 * Shows one repair merchant's details, taken from a serialized bean in the launching intent, above
 * a paged, pull-to-refresh comment list loaded from the server, and lets the user post a new
 * comment. onCreate injects the views, fills the header from the bean, builds the list and footer,
 * and requests page 1. The list's tag holds the load state (more, loading, full). The scroll
 * listener and the callbacks in loadCircleData both read and set it, and the pageInfo from the
 * last response decides whether another page is fetched. Posting picks its endpoint and id
 * parameter from the "flag" extra and appends the returned reply to replyList, which the adapter
 * shares.
 */
package com.torrotor.hr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectRepairReplyAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.ObjectRepairDetailBean;
import com.torrotor.hr.model.ObjectRepairListBean;
import com.torrotor.hr.model.ObjectRepairReplyBean;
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

public class ObjectsRepairDetailActivity extends BaseActivity {
	@ViewInject(R.id.title_tv)private TextView title_tv;
	@ViewInject(R.id.logo_iv)private ImageView logo_iv;
	@ViewInject(R.id.name_tv)private TextView name_tv;
	@ViewInject(R.id.start_rat)private RatingBar start_rat;
	@ViewInject(R.id.adress_tv)private TextView adress_tv;
	@ViewInject(R.id.tel_tv)private TextView tel_tv;
	@ViewInject(R.id.juli_tv)private TextView juli_tv;
	@ViewInject(R.id.distance_tv)private TextView distance_tv;
	@ViewInject(R.id.type_tv)private TextView type_tv;
	@ViewInject(R.id.content_tv)private TextView content_tv;
	@ViewInject(R.id.pull_listview)PullToRefreshListView pull_listview;
	@ViewInject(R.id.repair_reply_ib)private ImageButton repair_reply_ib;
	@ViewInject(R.id.send_reply_btn)private Button send_reply_btn;
	@ViewInject(R.id.shouqi_reply_tv)private CheckBox shouqi_reply_tv;
	@ViewInject(R.id.send_bbsreply_rl)private FrameLayout send_bbsreply_rl;
	@ViewInject(R.id.sendmessage_edit)private EditText sendmessage_edit;
	private ObjectRepairListBean detailBean;
	/**
	 * Footer shown under the comments; its text and progress bar are updated on every page load to
	 * show loading, more, full or error.
	 */
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private ObjectRepairReplyAdapter adapter;
	/**
	 * Paging data from the most recent successful comment response; it stays null until the first
	 * page arrives and is read by the scroll listener to decide whether a next page exists.
	 */
	private PageInfo    pageInfo;
	private com.torrotor.hr.model.ObjectRepairDetailBean repairDetailBean;
	/**
	 * Backing list handed to the adapter in initListView; it is changed in place by add, addAll
	 * and clear, so each change is followed by notifyDataSetChanged.
	 */
	private List<ObjectRepairReplyBean> replyList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectrepairadetail);
		ViewUtils.inject(this);
		replyList=new ArrayList<ObjectRepairReplyBean>();
		// The "Fuli" flag hides the type row here and also selects the donor comment endpoint when
		// posting.
		if("Fuli".equals(getIntent().getStringExtra("flag"))){
			type_tv.setVisibility(View.GONE);
		}else{
			type_tv.setVisibility(View.VISIBLE);
		}
		// Order matters: init reads the intent bean, and initListView creates the adapter that
		// initFrameListViewData notifies, so running the last two the other way round would call
		// notifyDataSetChanged on a null adapter.
		init();
		initListView();
		initFrameListViewData();
		shouqi_reply_tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				// Checked means collapsed: the list is hidden and the label offers to expand the
				// comments again.
				if (check)
				{
					pull_listview.setVisibility(View.GONE);
					shouqi_reply_tv.setText("展开评论");
				}
				else
				{
					pull_listview.setVisibility(View.VISIBLE);
					shouqi_reply_tv.setText("收起评论");
				}
			}
		});
	}
	private void init() {
		// The "bean" extra must be present and be an ObjectRepairDetailBean; every header field
		// and the map coordinates come from it.
		repairDetailBean=(com.torrotor.hr.model.ObjectRepairDetailBean) getIntent().getExtras().getSerializable("bean");
         title_tv.setText(repairDetailBean.getName());
         name_tv.setText(repairDetailBean.getName());
	    adress_tv.setText(repairDetailBean.getAddress());
	    content_tv.setText("具体介绍: " + repairDetailBean.getIntroduction());
	    start_rat.setRating(repairDetailBean.getGrade());
	    tel_tv.setText(repairDetailBean.getTel());
	    // A distance of 0 is treated as unknown, so both distance views are hidden rather than
	    // showing a zero.
	    if(repairDetailBean.getDistance()==0){
	    	juli_tv.setVisibility(View.GONE);
            distance_tv.setVisibility(View.GONE);
	    }else{
	    	juli_tv.setText("距离"+repairDetailBean.getDistance());
	        distance_tv.setText("距离"+repairDetailBean.getDistance());
	    }
	    // An empty or null scope hides the type row even when the flag is not "Fuli".
	    if("".equals(repairDetailBean.getMent_scope())||repairDetailBean.getMent_scope()==null){
             type_tv.setVisibility(View.GONE);
             
	    }else{
	    	 type_tv.setText("类型"+repairDetailBean.getMent_scope());
	    }
	}
	@OnClick({R.id.adress_tv,R.id.tel_tv,R.id.repair_reply_ib,R.id.send_reply_btn})
	public void onclickTotal(View view){
		switch (view.getId()) {
		case R.id.adress_tv:
			// The map opens only when both coordinates are non-empty strings; they are passed as
			// the "lau" and "long" extras.
			if(!"".equals(repairDetailBean.getLatitude())&&!"".equals(repairDetailBean.getLongitude())){
				Intent intent=new Intent(ObjectsRepairDetailActivity.this, ObjectsMapActivity.class);
				intent.putExtra("lau", repairDetailBean.getLatitude());
				intent.putExtra("long", repairDetailBean.getLongitude());
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "该维修商家没有提示经纬度", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tel_tv:{
			// Tapping the number turns it into a phone link in place; later taps on that link are
			// handled by Linkify's span.
			Linkify.addLinks(tel_tv, Linkify.PHONE_NUMBERS);
			break;
		}
		case R.id.repair_reply_ib:
			// The reply button toggles the input frame: it hides it if shown, otherwise it shows
			// it and raises the keyboard.
			if(send_bbsreply_rl.getVisibility()==View.VISIBLE){
				send_bbsreply_rl.setVisibility(View.GONE);
			}else{
				tanchuKeyBoard();
			}
			break;
		case R.id.send_reply_btn:
			// Only an empty box is rejected with a toast; text of spaces alone is not empty and is
			// sent.
			if(!"".equals(sendmessage_edit.getText().toString())&&sendmessage_edit.getText().toString()!=null){
				// With the donor flag the comment goes to the donor endpoint with the id as
				// "donor_id", otherwise to the merchant endpoint as "merchant_id"; the id is the
				// same intent extra in both cases.
				if("Fuli".equals(getIntent().getStringExtra("flag"))){
					requestReply(ApiClient.ORGNIZE_POSTDONORCOMMNENTL,"donor_id");
				}else{
					requestReply(ApiClient.ORGNIZE_POSTCOMMNENTL,"merchant_id");
				}
			
			}else{
				Toast.makeText(getApplicationContext(), "评论意见不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	//网络请求
		private void requestMerchantDetail(String url) {
			List<NameValuePair> paras = new ArrayList<NameValuePair>();	
			// The intent "id" extra falls back to 0 when absent.
			paras.add(new BasicNameValuePair("id", String.valueOf(getIntent().getIntExtra("id", 0))));
			ApiClient.post(url, paras, new ApiClient.NetWorkLisner() {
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
					Gson gson=new Gson();
					String josn=gson.toJson(bizdata);
					 detailBean=gson.fromJson(josn, new TypeToken<ObjectRepairListBean>() {}.getType());
				}
				@Override
				public void onResultError(MError error) {
					UIHelper.toastMsg(ObjectsRepairDetailActivity.this, error.getError_info());
				}
				@Override
				public void onFailure(String mString, HttpException mException) {
					UIHelper.toastMsg(ObjectsRepairDetailActivity.this, mString);
				}
			});
		}
		//网络请求
				private void requestReply(String url,String canshu) {
					List<NameValuePair> paras = new ArrayList<NameValuePair>();	
					// canshu is the name of the id parameter; its value is the intent "id" extra,
					// and content is the raw text from the box.
					paras.add(new BasicNameValuePair(canshu, String.valueOf(getIntent().getIntExtra("id", 0))));
					paras.add(new BasicNameValuePair("content", sendmessage_edit.getText().toString()));
					ApiClient.post(url, paras, new ApiClient.NetWorkLisner() {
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
							Toast.makeText(getApplicationContext(), "发表评论成功", Toast.LENGTH_SHORT).show();
							  Gson gson=new Gson();
							  String json=gson.toJson(bizdata);
							  // The server's returned reply is parsed and appended to the end of
							  // replyList, so it shows last without refetching the page; the input
							  // frame is then hidden.
							  ObjectRepairReplyBean replylBean=gson.fromJson(json, new TypeToken<ObjectRepairReplyBean>() {}.getType());
							  replyList.add(replylBean);
							  adapter.notifyDataSetChanged();
							  send_bbsreply_rl.setVisibility(View.GONE);
						}
						@Override
						public void onResultError(MError error) {
							UIHelper.toastMsg(ObjectsRepairDetailActivity.this, error.getError_info());
						}
						@Override
						public void onFailure(String mString, HttpException mException) {
							UIHelper.toastMsg(ObjectsRepairDetailActivity.this, mString);
						}
					});
				}
				//键盘
				private void tanchuKeyBoard() {
					send_bbsreply_rl.setVisibility(View.VISIBLE);
					sendmessage_edit.requestFocus();
					// The keyboard request runs once on a Timer thread 998 ms later, after the
					// frame is already visible and focused.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							InputMethodManager inputManager =
								(InputMethodManager)sendmessage_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(sendmessage_edit, 0);
						}
					},
					998);
				}
					 @Override
					    public boolean onKeyDown(int keyCode, KeyEvent event) {
					        // Back first closes an open comment frame and consumes the key; only
					        // when the frame is hidden does Back reach the default handling.
					        if (keyCode == KeyEvent.KEYCODE_BACK && send_bbsreply_rl.getVisibility()==View.VISIBLE) {
					        	send_bbsreply_rl.setVisibility(View.GONE);
					            return true;
					        } 
					        return super.onKeyDown(keyCode, event);
					    }
					//评论
						private void initListView() {
							adapter = new ObjectRepairReplyAdapter(replyList,getApplicationContext());
							lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
							lvCicle_foot_more =(TextView)lvCicle_footer.findViewById(R.id.listview_foot_more);
							lvNews_foot_progress =  (ProgressBar)lvCicle_footer.findViewById(R.id.listview_foot_progress);
							// The footer is added before setAdapter, which older ListView versions
							// require for footers.
							pull_listview.addFooterView(lvCicle_footer);// 添加底部视图
							pull_listview.setAdapter(adapter);
					        pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					            @Override
					            public void onScrollStateChanged(AbsListView view, int scrollState) {
					            	// Scroll events are forwarded to the pull-to-refresh list so
					            	// its own pull handling still sees them.
					            	pull_listview.onScrollStateChanged(view,scrollState);
					                if(replyList.isEmpty())
					                    return;
					                //判断是否滚动到底部
					                boolean scrollEnd = false;
					                try {     
					                    // The bottom counts as reached when the footer's position
					                    // equals the last visible position; if getPositionForView
					                    // throws, the exception is ignored and scrollEnd stays
					                    // false.
					                    if(view.getPositionForView(lvCicle_footer) == view.getLastVisiblePosition())
					                        scrollEnd = true;
					                } catch (Exception e) {
					                }
					                // Loading starts only in the MORE state, and setting LOADING
					                // first stops further scroll events from starting duplicate
					                // requests until a response resets the tag.
					                int lvDataState = StringUtils.toInt(pull_listview.getTag());
					                if(scrollEnd && lvDataState==UIHelper.LISTVIEW_DATA_MORE){
					                	pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					                	lvCicle_foot_more.setText(R.string.load_ing);
					                	lvNews_foot_progress.setVisibility(View.VISIBLE);
					                    //当前pageIndex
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
					            	pull_listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					            }
					        });
							// 下拉刷新
					        pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					            @Override
					            public void onRefresh() {
					            	//刷新数据
					            	replyList.clear();
					            	// A pull empties the list and reloads from page 1, so the
					            	// first page's results fill the emptied list.
					            	adapter.notifyDataSetChanged();
					            	loadCircleData(1);
					            }
					        });
						}
						//刷新数据
						private void loadCircleData(int page) {
							List<NameValuePair> paras = new ArrayList<NameValuePair>();	
							paras.add(new BasicNameValuePair("id", String.valueOf(getIntent().getIntExtra("id", 0))));
							// Pages are requested 20 comments at a time.
							paras.add(new BasicNameValuePair("page_size", "20"));
							paras.add(new BasicNameValuePair("page_no", String.valueOf(page)));
							ApiClient.post(ApiClient.GETMERCHCOMMENTS, paras, new ApiClient.NetWorkLisner() {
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
									Gson gson=new Gson();
									String josn=gson.toJson(bizdata);
									ObjectRepairListBean listBean=gson.fromJson(josn, new TypeToken<ObjectRepairListBean>() {}.getType());
									// Results are appended rather than replacing the list, so each
									// page extends it; refresh and first load clear it beforehand.
									replyList.addAll(listBean.getList());	
									pageInfo=new PageInfo();
									pageInfo=listBean.getPageinfo();
									// For example, page_total 5 with page_no 2 sets MORE and shows
									// "load more", while page_total 2 with page_no 2 sets FULL.
									if(pageInfo.getPage_total()>pageInfo.getPage_no()){
										lvCicle_foot_more.setText(R.string.load_more);
										pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
									}else{
										pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
										lvCicle_foot_more.setText(R.string.load_full);
									}
									pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
									// Every load, later pages included, ends by resetting the pull
									// header timestamp and scrolling back to the top.
									pull_listview.setSelection(0);
									lvNews_foot_progress.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
								}
								@Override
								public void onResultError(MError error) {
									UIHelper.toastMsg(ObjectsRepairDetailActivity.this, error.getError_info());
									lvCicle_foot_more.setText(R.string.load_error);
									// Setting the tag back to MORE lets the next scroll to the
									// bottom retry, and since pageInfo is unchanged, the same page
									// is requested again.
									pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
									pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
									pull_listview.setSelection(0);								}
								@Override
								public void onFailure(String mString, HttpException mException) {
									UIHelper.toastMsg(ObjectsRepairDetailActivity.this, mString);
									System.out.println(mException.toString());
									lvCicle_foot_more.setText(R.string.load_error);
									pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
									pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
									pull_listview.setSelection(0);
								}
							});
						}
						private void initFrameListViewData() {
							// The list is emptied here, so the check that follows always passes
							// and page 1 is always requested on creation.
							replyList.clear();
							adapter.notifyDataSetChanged();
							if(replyList.isEmpty()){
								loadCircleData(1);
							}
						}
}
