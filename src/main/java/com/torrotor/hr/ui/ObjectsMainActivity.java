/*
 * Shows a list of object categories beside a ViewPager with one page per category, plus a keyword
 * search that swaps the category area for a result list. On every start the categories are loaded
 * for the logged-in user, either from an application property cached per user id or from the
 * server, and filtered to enabled entries. The tab views are built before the pager from that
 * list. Tab clicks move the pager, and page changes recolor the tabs, scroll the chosen tab toward
 * the middle and record its name and id for the add button. Back pressed twice within two seconds
 * stores an exit flag and ends the process.
 */
package com.torrotor.hr.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.ObjectCategory;
import com.torrotor.hr.model.ObjectSearchBean;
import com.torrotor.hr.model.ObjectSearchList;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.torrotor.hr.widget.Fragment_pro_type;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ObjectsMainActivity extends FragmentActivity{
	
	/**
	 * Pager adapter whose page count and pages are read from toolsList at call time, so it follows
	 * whichever list object the field currently holds.
	 */
	private ShopAdapter shopAdapter;
	
	private LayoutInflater inflater;

	/**
	 * Backs both the tab views and the pager pages; it is replaced by a new list on each load, and
	 * the tab arrays match it only after showToolsView runs.
	 */
	private List<ObjectCategory> toolsList;

	private ViewPager shop_pager;
	
	private Fragment fragment;
	
	/**
	 * Parallel to views and toolsList: index i is the i-th category, and each tab view's id is set
	 * to that same index.
	 */
	private TextView[] toolsTextViews;
	
	private View[] views;
	
	private View.OnClickListener toolsItemListener;
	
	private ViewPager.OnPageChangeListener onPageChangeListener;
	
	private ScrollView scrollView;
	
	
	/**
	 * Zero means not measured yet; the getters retry until layout has given the scroll view a real
	 * size.
	 */
	private int scrollViewHeight = 0;
	
	private int scrollViewMiddle = 0;
	
	/**
	 * Index of the selected page; it is kept across onStart so the rebuilt tabs and pager reopen
	 * on the same category.
	 */
	private int currentItem = 0;
	
	@ViewInject(R.id.object_items_ib)
	private ImageButton object_items_ib;  //添加信息
	
	HKApplication application;
	
	@ViewInject(R.id.search_et)
	private EditText search_et;
	@ViewInject(R.id.search_lv)
	private ListView search_lv;
	
	@ViewInject(R.id.linear_view)
	private LinearLayout linear_view;
	
	private ArrayAdapter<String> adapter;
	/**
	 * Display strings for search_lv; row i here always describes objectSearchList entry i.
	 */
	private List<String> searchList;

	private List<ObjectSearchBean> objectSearchList;
	private String currentText;
	
	private boolean current_frment;
	/**
	 * Overwritten in getItem with the menu_flag of the page most recently created, which can be an
	 * offscreen neighbour rather than the visible page.
	 */
	public int current_flag;

	
	/**
	 * Filled by changeTextColor when a tab is highlighted and sent to the add screen; null and 0
	 * until then.
	 */
	private String current_text;           // 要求的当前文字字段
	private int current_id;                 // 要求的当前文字字段的ID	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listeners only touch shop_pager when fired, which happens after initPager has
		// assigned it.
		initListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectmain);
		// Fills the @ViewInject fields and binds the @OnClick method; search_et, search_lv and
		// linear_view are null before this.
		ViewUtils.inject(this);
		
		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
		shopAdapter = new ShopAdapter(getSupportFragmentManager());
		inflater = LayoutInflater.from(this);
		toolsList = new ArrayList<ObjectCategory>();
		
		searchList= new ArrayList<String>();
		objectSearchList = new ArrayList<ObjectSearchBean>();
		// The adapter keeps the searchList reference, so refilling that list and calling
		// notifyDataSetChanged updates the rows.
		adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.adapter_objectsearch,R.id.content_tv, searchList);
		search_lv.setAdapter(adapter);
		SearchChange();
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(ObjectsMainActivity.this,ObjectModifyActivity.class);
				// The clicked row position indexes objectSearchList, which is filled in step with
				// searchList.
				intent.putExtra("id", objectSearchList.get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart means returning from the add or modify screens rebuilds tabs and
		// pager.
		requsetWuPin();
	}
	
	private void showToolsView(){
		LinearLayout toolsLayout = (LinearLayout)findViewById(R.id.tools);
		// Cleared first so repeated starts do not stack duplicate tabs.
		toolsLayout.removeAllViews();
		toolsTextViews = new TextView[toolsList.size()];
		views = new View[toolsList.size()];
		for(int i = 0; i < toolsList.size(); i++){
			View view = inflater.inflate(R.layout.item_b_top_nav_layout, null);
			// The click listener uses this id directly as the page number.
			view.setId(i);
			view.setOnClickListener(toolsItemListener);
			TextView textView = (TextView)view.findViewById(R.id.text);
			textView.setText(toolsList.get(i).name);
			toolsLayout.addView(view);
			toolsTextViews[i] = textView;
			views[i] = view;
		}
		changeTextColor(currentItem);
	}
	
	private void initPager(){
		shop_pager = (ViewPager)findViewById(R.id.goods_pager);
		shop_pager.setOffscreenPageLimit(1);
		shop_pager.setAdapter(shopAdapter);
		shop_pager.setOnPageChangeListener(onPageChangeListener);
		shop_pager.setCurrentItem(currentItem);
	}
	
	
	
	/**
	 * Resets every other tab to dark gray, then highlights id only if it is in range; with an
	 * empty list nothing is highlighted and current_text/current_id keep their old values.
	 */
	private void changeTextColor(int id){

		for(int i = 0; i < toolsTextViews.length; i++){
			if(i != id){
				toolsTextViews[i].setTextColor(0xff333333);
			}
		}
		if(toolsTextViews.length > id){
			toolsTextViews[id].setTextColor(0xffff0000);		//设置被点击的文字颜色
			current_text = toolsTextViews[id].getText().toString();
			current_id = toolsList.get(id).id;
		}

	}
	
	private void changeTextLocation(int clickPosition){
		// Centers the tab in the scroll view: with tab top 400, scroll view height 600 (middle
		// 300) and tab height 80, x = 400 - 300 + 40 = 140, which puts the tab's center 300 pixels
		// below the visible top.
		int x =  views[clickPosition].getTop() - getScrollViewMiddle() + getViewheight(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(0, x);
	}
	
	private int getScrollViewMiddle() {
		// Cached once non-zero; a zero height before layout makes it recompute on the next call.
		if(scrollViewMiddle == 0){
			scrollViewMiddle =  getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}
	
	private int getScrollViewheight(){
		if(scrollViewHeight == 0){
			// The height is read lazily because the size is only known after layout.
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}
	
	private int getViewheight(View view){
		return  view.getBottom() - view.getTop();
	}
	
	private void requsetWuPin(){
		application = (HKApplication) getApplication();

		// Id 0 skips the network and cache and builds the views from whatever toolsList already
		// holds, initially empty.
		if(application.getLoginInfo().getId() == 0){
			showToolsView();
			initPager();
		}else{

			// The cache key is "object_list" plus the user id; once set, later starts parse the
			// stored JSON and never ask the server again.
			if( HKApplication.getInstance().getProperty("object_list"+application.getLoginInfo().getId()) == null){
				System.out.println("application.getLoginInfo().getId()"+application.getLoginInfo().getId());
				List<NameValuePair> webParams = new ArrayList<NameValuePair>();
				ApiClient.post(ApiClient.GOODS_GETALLCATERGORY, webParams , new ApiClient.NetWorkLisner() {
					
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
		
						/**
						 * 数据解析
						 */

						Gson gson = new Gson();
						String data_json = gson.toJson(bizdata);
						// The raw JSON is cached before filtering, so the enabled filter is
						// reapplied on each read.
						HKApplication.getInstance().setProperty("object_list"+application.getLoginInfo().getId(), data_json);
						toolsList.clear();
						toolsList = gson.fromJson(data_json, new TypeToken<List<ObjectCategory>>() {}.getType());
						toolsList = ObjectCategory.getEnabledList(toolsList);
						// Tabs are built before the pager so views and toolsTextViews are sized to
						// the new list when page changes index them.
						showToolsView();
						initPager();
						
					}
		
					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(ObjectsMainActivity.this,error.getError_info());
						System.out.println("----------------------"+error.getError_info());
					}
		
					@Override
					public void onFailure(String mString, HttpException mException) {
						// Exception code 0 is treated as no network; other codes show the returned
						// message.
						if(mException.getExceptionCode() == 0){
							Toast.makeText(getApplicationContext(), "当前无网络连接", Toast.LENGTH_SHORT).show();
						}else{
							UIHelper.toastMsg(ObjectsMainActivity.this,mString);
						}
						System.out.println("----------++++++++++++++------------"+mString);
					}
				});
			}else{
				System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
				Gson gson = new Gson();
				String data_json = HKApplication.getInstance().getProperty("object_list"+application.getLoginInfo().getId());
				System.out.println(data_json+"-----------------------");
				toolsList = gson.fromJson(data_json, new TypeToken<List<ObjectCategory>>() {}.getType());
				toolsList = ObjectCategory.getEnabledList(toolsList);
				showToolsView();
				initPager();
			}
		}
		

	}
	
	
	private class ShopAdapter extends FragmentPagerAdapter {

		public ShopAdapter(FragmentManager fm) { 
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			// FragmentPagerAdapter calls this only for pages it has not created yet and reuses
			// existing fragments afterwards.
			String typename = toolsList.get(position).name;

			bundle.putString("typename", typename);
			bundle.putString("type_id", String.valueOf(toolsList.get(position).id));
			current_flag = toolsList.get(position).menu_flag;
			
			bundle.putInt("menu_flag", current_flag);
			System.out.println("menuflag+++"+current_flag);
			if(!current_frment){
				
				fragment = new Fragment_pro_type();
				current_frment = true;
			}else{
				fragment = new Fragment_pro_type();
			}	
			
			fragment.setArguments(bundle);
			return fragment;	
		}

		@Override
		public int getCount() {
			return toolsList.size();
		}

	}
	
	private void initListener() {
		
		toolsItemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab id is its index; the resulting page change does the highlighting and
				// scrolling.
				shop_pager.setCurrentItem(v.getId());
				System.out.println("_________点击这了____________");
			}
		};
		
		onPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				  if(shop_pager.getCurrentItem() != position){
	    				shop_pager.setCurrentItem(position);
	    			}
				  // Only a real change of selection recolors and scrolls, so re-selecting the same
				  // page does nothing visible.
				  if(currentItem != position){
					  changeTextColor(position);
					  changeTextLocation(position);
				  }
				  currentItem = position;		
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		};
	}
	
	public ProgressDialog pd;
	/**
	 * Each call makes a new dialog and pd keeps only the latest, so cancelPd closes only that one.
	 */
	public void showPd() {
		pd = new ProgressDialog(ObjectsMainActivity.this);
		pd.show();
	}
	
	public void cancelPd() {
		if(pd!=null){
			pd.cancel();
		}
	}
	
	
	
	
	
	@OnClick(R.id.object_items_ib)
	private void select(View view){
		Intent intent = new Intent(ObjectsMainActivity.this,ObjectsAddActivity.class);
		// Carries the name and id of the last highlighted category.
		intent.putExtra("current_text", current_text);
		intent.putExtra("current_id", current_id);
		
		startActivity(intent);
	}
	
	
	






	
	
	/**
	 * 搜索改变监听器,及根据搜索内容的改变来即时显示不同的listview数据
	 */
	private void SearchChange() {

		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Stored for requsetSearchGoods, which reads it when building the request.
				currentText = s.toString();
				//当编辑框里的内容变化了去搜索数据
				if(currentText.length()>=1){					
					//搜索内容
					requsetSearchGoods();
					// Any non-empty text sends one request per edit and shows the result list in
					// place of the category area.
					linear_view.setVisibility(View.GONE);
					search_lv.setVisibility(View.VISIBLE);					
				}else{			
					// Clearing the field restores the category area.
					linear_view.setVisibility(View.VISIBLE);
					search_lv.setVisibility(View.GONE);
				}
			}

		});
	}
	
	/**
	 *搜索的方法
	 */
	private void requsetSearchGoods() {

		List<NameValuePair> webParams = new ArrayList<NameValuePair>();
		webParams.add(new BasicNameValuePair("keywords",currentText));
		ApiClient.post(ApiClient.GOODS_SEARCHGOODS, webParams, new ApiClient.NetWorkLisner() {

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
					
					Gson mGson = new Gson();
					String data_json = mGson.toJson(bizdata);
					System.out.println(data_json);
					ObjectSearchList list = mGson.fromJson(data_json, new TypeToken<ObjectSearchList>() {}.getType());
					// Both lists are cleared and refilled together so row positions stay aligned.
					searchList.clear();
					objectSearchList.clear();					
					for(int i  = 0;i <list.getList().size();i++){
						ObjectSearchBean mObjectSearchBean = list.getList().get(i);
						// Label pieces are joined with commas: name "Chair", empty band and price
						// "20" give "Chair,20", while a name alone gives "Chair,".
						StringBuilder sb = new StringBuilder();
						if(!StringUtils.isEmpty(mObjectSearchBean.getName())){
							sb.append(mObjectSearchBean.getName() + ",");
						}
						if(!StringUtils.isEmpty(mObjectSearchBean.getBand())){
							sb.append(mObjectSearchBean.getBand() + ",");
						}
						if(!StringUtils.isEmpty(mObjectSearchBean.getPrice())){
							sb.append(mObjectSearchBean.getPrice());
						}
						searchList.add(sb.toString());
						objectSearchList.add(mObjectSearchBean);
					}
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(ObjectsMainActivity.this,error.getError_info());
				System.out.println("----------------------"+error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				if(mException.getExceptionCode() == 0){
					UIHelper.toastMsg(ObjectsMainActivity.this,"当前无网络连接");
				}else{
					UIHelper.toastMsg(ObjectsMainActivity.this,mString);
				}
				System.out.println("----------++++++++++++++------------"+mString);
			}		
		});
	}

	
	/**
	 * 退出程序
	 */
	private long firstTime;
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the default finish never happens here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void exit() {
		long secondTime = System.currentTimeMillis();
		// Double press: first at 10000 ms (firstTime 0) shows the toast and stores 10000; a second
		// at 11500 is 1500 apart, not over 2000, so the app exits.
		if (secondTime - firstTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
		} else {
				SharedPreferences sp = getSharedPreferences("exit",MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("exit_staus", true);
				// commit writes synchronously, so the flag is saved before System.exit ends the
				// process.
				editor.commit();
				finish();
				System.exit(0);		
		}
	}
	
	
}
