/*
 * Shows one listing, passed in as a serialized "Bean" extra, together with a paged,
 * pull-to-refresh list of its replies, and lets the user post a reply. The "Flag" extra picks the
 * mode. With "ZHUANRANG", replies load from GETMYTRANSTERCHAT and a post answers the entry last
 * passed to adapterBack; in any other mode, loading adds family_id and a post creates a new chat
 * with transter_id and city_id. loadCircleData appends each page to replyList, which the adapter
 * shares, and keeps the paging state in the list view's tag. A successful post clears the list and
 * reloads page 1.
 */
package com.torrotor.hr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.FaXianReplyAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.FaXianBean;
import com.torrotor.hr.model.FaXianReplyBean;
import com.torrotor.hr.model.FaXianReplyList;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.PageInfo;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.torrotor.hr.widget.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFaXianDetailActivity extends BaseActivity {

	/**
	 * The listing shown. It is set from the intent in initUi, and every request reads its id,
	 * family or city from it.
	 */
	private FaXianBean faXianBean;

	@ViewInject(R.id.zixun_tv)
	private TextView zixun_tv;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.pull_listview)
	PullToRefreshListView pull_listview;
	@ViewInject(R.id.send_reply_btn)
	private Button send_reply_btn;
	@ViewInject(R.id.bind_tv)
	private TextView bind_tv;
	@ViewInject(R.id.desprition)
	private TextView desprition;
	@ViewInject(R.id.zhuan_price_tv)
	private TextView zhuan_price_tv;
	@ViewInject(R.id.buy_price_tv)
	private TextView buy_price_tv;
	@ViewInject(R.id.note_imageViews_linear)
	private LinearLayout note_imageViews_linear;
	@ViewInject(R.id.headImageView)
	private ImageView headImageView;
	@ViewInject(R.id.name_tv)
	private TextView name_tv;


	@ViewInject(R.id.send_bbsreply_rl)
	private FrameLayout send_bbsreply_rl;
	@ViewInject(R.id.sendmessage_edit)
	private EditText sendmessage_edit;

	private FaXianReplyAdapter adapter;
	/**
	 * Shared with the adapter by reference, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<FaXianReplyBean> replyList;

	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Paging info from the last successful page response; it is null until one arrives.
	 */
	private PageInfo pageInfo;

	private FaXianReplyList faXianReplyListBean;
	/**
	 * Set only by adapterBack and sent only in ZHUANRANG replies; both ids stay 0 until
	 * adapterBack runs.
	 */
	private int adapter_family_id;
	/**
	 * The mode string from the "Flag" extra; it also goes into the adapter's constructor.
	 */
	String flag;
	private int adapter_id;

	private BitmapUtils mBitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfaxian_detail);
		ViewUtils.inject(this);
		initUi();
	}

	@SuppressWarnings("deprecation")
	private void initUi() {
		faXianBean = new FaXianBean();
		// Requires the intent to carry a FaXianBean under "Bean"; the object created on the line
		// above is discarded.
		faXianBean = (FaXianBean) getIntent().getExtras().getSerializable("Bean");
		desprition.setText(faXianBean.getContent());
		replyList = new ArrayList<FaXianReplyBean>();
		mBitmapUtils = new BitmapUtils(getApplicationContext());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home);			
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);		
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);		
		// Must be read before initListView, because the adapter receives this value when it is
		// built.
		flag = getIntent().getStringExtra("Flag");
		initListView();
		// initListView has to run first, since this call uses the adapter it creates.
		initFrameListViewData();
		if ("ZHUANRANG".equals(flag)) {
			zixun_tv.setVisibility(View.GONE);
			tv_title.setText("转让详情");
		}else if ("ZIXUN".equals(flag)) {
			// The consult button is hidden when the viewer's family owns the listing.
			if(HKApplication.getInstance().getLoginInfo().getUser_family_id()==faXianBean.getFamily_id()){
				zixun_tv.setVisibility(View.GONE);
			}else{
				zixun_tv.setVisibility(View.VISIBLE);
			}
			tv_title.setText("咨询详情");
		}else{
			if(HKApplication.getInstance().getLoginInfo().getUser_family_id()==faXianBean.getFamily_id()){
				zixun_tv.setVisibility(View.GONE);
			}else{
				zixun_tv.setVisibility(View.VISIBLE);
			}
			tv_title.setText("发现详情");
		}
		String brand = "";
		// A non-empty brand is wrapped with spaces and parentheses, so name "Lamp" with brand
		// "Acme" shows "Lamp (Acme) ".
		if (faXianBean.getGoods_brand()!=null &&!"".equals(faXianBean.getGoods_brand())) {
			brand = " ("+faXianBean.getGoods_brand()+") ";
		}
		bind_tv.setText(faXianBean.getGoods_name()+brand);
		zhuan_price_tv.setText("￥"+faXianBean.getPrice());
		buy_price_tv.setText("￥"+faXianBean.getBuy_price());
		// 0 shows the poster's nickname; any other value shows the anonymous label.
		if (faXianBean.getIs_anonymous()==0) {
			name_tv.setText(faXianBean.getUser_nick_name());
		}else{
			name_tv.setText("匿名");
		}
		// The argument is ignored; thumbnails always come from faXianBean.
		refreshImageViews(null);
		// The avatar URL is the add_user_id followed by ".jpg".
		mBitmapUtils.display(headImageView, ApiClient.GET_HEARDERIMG + faXianBean.getAdd_user_id() + ".jpg");
	}

	@OnClick({R.id.zixun_tv,R.id.send_reply_btn})
	private void onclick(View view){
		switch (view.getId()) {
		case R.id.zixun_tv:
			// The consult button toggles the reply panel, so a second tap closes it.
			if (send_bbsreply_rl.getVisibility() == View.VISIBLE) {
				send_bbsreply_rl.setVisibility(View.GONE);
			} else {
				// The owner of the listing cannot consult about it.
				if(application.getLoginInfo().getId() == faXianBean.getAdd_user_id()){
					Toast.makeText(getBaseContext(), "您不能咨询自己", Toast.LENGTH_SHORT).show();
				}else{
					tanchuKeyBoard();
				}
			}
			break;
		case R.id.send_reply_btn:
			// Text made only of spaces passes this check and is sent.
			if ("".equals(sendmessage_edit.getText().toString()) || sendmessage_edit.getText().toString() ==null) {
				Toast.makeText(getApplicationContext(), "评论意见不能为空", Toast.LENGTH_SHORT).show();
			} else {
				requestPostTransterChat();
				}
			break;
		default:
			break;
		}
	}

	// 获去聊天列表
	private void requestGetTransterChat() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("transter_id", String.valueOf(faXianBean.getId())));
		params.add(new BasicNameValuePair("family_id", String.valueOf(faXianBean.getFamily_id())));
		ApiClient.post(ApiClient.GETTRANSTERCHAT, params, new ApiClient.NetWorkLisner() {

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
				String user_json = gson.toJson(bizdata);
				faXianReplyListBean = gson.fromJson(user_json, new TypeToken<FaXianReplyList>() {
				}.getType());
				replyList.clear();
				replyList.addAll(faXianReplyListBean.getList());
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyFaXianDetailActivity.this, error.getError_info());
				System.out.println("----------------------" + error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(MyFaXianDetailActivity.this, mString);
				System.out.println("----------++++++++++++++------------" + mString);
			}
		});
	}

	// 聊天发送
	private void requestPostTransterChat() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String requsturl = "";
		if ("ZHUANRANG".equals(flag)) {
			params.add(new BasicNameValuePair("family_id", String.valueOf(adapter_family_id)));
			params.add(new BasicNameValuePair("id", String.valueOf(adapter_id)));
			requsturl = ApiClient.REPLYTRANSTERCHAT;
		}else{
			params.add(new BasicNameValuePair("transter_id", String.valueOf(faXianBean.getId())));
			params.add(new BasicNameValuePair("city_id", String.valueOf(faXianBean.getGoods_city())));
			requsturl = ApiClient.POSTTRANSTERCHAT;
		}
		params.add(new BasicNameValuePair("content", sendmessage_edit.getText().toString()));
		ApiClient.post(requsturl, params, new ApiClient.NetWorkLisner() {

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
				String user_json = gson.toJson(bizdata);  
				FaXianReplyBean bean = gson.fromJson(user_json, new TypeToken<FaXianReplyBean>() {
				}.getType());
				send_bbsreply_rl.setVisibility(View.GONE);
				replyList.clear();
				adapter.notifyDataSetChanged();
				loadCircleData(1);
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyFaXianDetailActivity.this, error.getError_info());
				System.out.println("----------------------" + error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(MyFaXianDetailActivity.this, mString);
				System.out.println("----------++++++++++++++------------" + mString);
			}
		});
	}

	/**
	 * Shows and focuses the reply panel, then asks for the soft keyboard after 998 ms. The request
	 * runs on a Timer thread.
	 */
	private void tanchuKeyBoard() {
		send_bbsreply_rl.setVisibility(View.VISIBLE);
		sendmessage_edit.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) sendmessage_edit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(sendmessage_edit, 0);
			}
		}, 998);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local variable shadows the mode field of the same name; it holds the key-handled
		// result.
		boolean flag = true;
		// Returning true here consumes Back, so the screen stays open until a second press.
		if (keyCode == KeyEvent.KEYCODE_BACK && send_bbsreply_rl.getVisibility() == View.VISIBLE) {// 按下BACK且回复框可见时，先收起回复框
			send_bbsreply_rl.setVisibility(View.GONE);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void initListView() {
		adapter = new FaXianReplyAdapter(replyList, (HKApplication) getApplicationContext(),flag,this);
		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);
		pull_listview.addFooterView(lvCicle_footer);// 添加底部视图 必须在setAdapter前
		pull_listview.setAdapter(adapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Taps on position 0 or the footer return early; other rows have no click action
				// here.
				if (position == 0 || view == lvCicle_footer) {
					return;
				}
			}
		});
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards scroll state to the pull-to-refresh widget so that pulling still works
				// with this listener in place.
				pull_listview.onScrollStateChanged(view, scrollState);
				if (replyList.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// Any exception from locating the footer leaves scrollEnd false, which skips
					// loading.
					if (view.getPositionForView(lvCicle_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				// The list's tag holds the load state set by loadCircleData.
				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					// Setting LOADING before the request keeps further scrolls from starting
					// another load while this one runs.
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// For example, page_total 3 and page_no 1 load page 2. When no pages remain, a
					// toast is shown instead.
					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						loadCircleData(pageInfo.getPage_no() + 1);
					} else {
						Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing before the page-1 load is needed because loadCircleData appends.
				replyList.clear();
				adapter.notifyDataSetChanged();
				loadCircleData(1);
			}
		});
	}

	/**
	 * The parameter is the page number; this.flag is the mode. Results are always appended to
	 * replyList; callers clear it first for page 1.
	 */
	private void loadCircleData(final int pageIndex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("transter_id", String.valueOf(faXianBean.getId())));
		// Page size is fixed at 20.
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		String requsturl = "";
		// ZHUANRANG loads from its own endpoint and sends no family_id.
		if ("ZHUANRANG".equals(this.flag)) {
			requsturl = ApiClient.GETMYTRANSTERCHAT;
		}else{
			requsturl = ApiClient.GETTRANSTERCHAT;
			params.add(new BasicNameValuePair("family_id", String.valueOf(faXianBean.getFamily_id())));
		}
		ApiClient.post(requsturl, params, new ApiClient.NetWorkLisner() {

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
				final Gson gson = new Gson();
				String user_json = gson.toJson(bizdata); 
				FaXianReplyList faXianReplyListBean = gson.fromJson(user_json, new TypeToken<FaXianReplyList>() {
				}.getType());
				replyList.addAll(faXianReplyListBean.getList());
				pageInfo = new PageInfo();
				pageInfo = faXianReplyListBean.getPageinfo();
				// More pages leave the state at MORE so the next bottom scroll loads again;
				// page_no 3 of page_total 3 sets FULL and shows the end text.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				} else {
					pull_listview.setTag(UIHelper.LISTVIEW_DATA_FULL);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				// Only a fresh first page jumps back to the top; later pages keep the scroll
				// position.
				if (pageIndex == 1) pull_listview.setSelection(0);
				lvNews_foot_progress.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyFaXianDetailActivity.this, error.getError_info());
				lvCicle_foot_more.setText(R.string.load_error);
				// MORE lets the next scroll to the bottom retry the page.
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				pull_listview.setSelection(0);
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(MyFaXianDetailActivity.this, mString);
				System.out.println(mException.toString());
				// As after an error, state 1 lets the next scroll to the bottom retry the load.
				lvCicle_foot_more.setText(R.string.load_error);
				pull_listview.setTag(UIHelper.LISTVIEW_DATA_MORE);
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				pull_listview.setSelection(0);
			}
		});
	}

	/**
	 * After the clear the list is empty, so page 1 is requested.
	 */
	private void initFrameListViewData() {
		replyList.clear();
		adapter.notifyDataSetChanged();
		if (replyList.isEmpty()) {
			loadCircleData(1);
		}
	}

	/**
	 * Public, so the adapter, which is given this activity, can reach it. Stores the target entry
	 * for the next ZHUANRANG reply, then toggles the reply panel the same way the consult button
	 * does.
	 */
	public void adapterBack(int family_id,int id){
		adapter_family_id = family_id;
		adapter_id = id;
		if (send_bbsreply_rl.getVisibility() == View.VISIBLE) {
			send_bbsreply_rl.setVisibility(View.GONE);
		} else {
			tanchuKeyBoard();
		}
	}


	/**
	 * 更新ImageView
	 */
	protected void refreshImageViews(final File cameraTempFile) {
			note_imageViews_linear.removeAllViews();
			// Image names are comma-separated; a null goods_imgs shows no thumbnail, and an empty
			// string still yields one entry, so one thumbnail is added.
			final String[] strarray = faXianBean.getGoods_imgs() == null ? new String[0] : faXianBean.getGoods_imgs().split(",");
			// Carries only the family id, which both the thumbnail URL and the image-detail screen
			// use.
			final Diary mDiary = new Diary();
			mDiary.setFamily_id(String.valueOf(faXianBean.getFamily_id()));
			for(int i=0;i<strarray.length;i++)
			{	
					// A final copy of the index, so the click listener can capture it.
					final int positon = i;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DisplayUtils.Dp2Px(this, 60),
							DisplayUtils.Dp2Px(this, 60)
						);
					params.setMargins(
							DisplayUtils.Dp2Px(this, 0), 
							DisplayUtils.Dp2Px(this, 10), 
							DisplayUtils.Dp2Px(this, 10), 
							DisplayUtils.Dp2Px(this, 10)
							);
					ImageView view = new ImageView(this);
					view.setLayoutParams(params);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setTag(strarray[positon]);
					// Name "a" with family 5 loads GET_IMG + "a_5.jpg".
					mBitmapUtils
							.display(
									view,
									ApiClient.GET_IMG + strarray[i] + "_"+ mDiary.getFamily_id() + ".jpg");
					final int size = DisplayUtils.Dp2Px(this, 80);
					view.setOnClickListener(new View.OnClickListener(){// 查看照片
						@Override
						public void onClick(View arg0) {
							// Opens the image viewer with every image name and the tapped index.
							UIHelper.toImageDetail(MyFaXianDetailActivity.this, mDiary, strarray,positon );
						}
					});
					note_imageViews_linear.addView(view);
			}
		}
}
