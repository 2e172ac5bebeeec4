/*
 * Hosts five child activities as tabs of a TabHost and switches between them from a footer
 * RadioGroup. Each class's position in childActivitys is the tab index that the RadioGroup
 * listener selects, so the array order and the switch cases must change together. Creation also
 * triggers a Umeng update check and enables Umeng push.
 */
package com.torrotor.hr.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.torrotor.hr.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends TabActivity {
		private TabHost mTabHost;
		private final Class[] childActivitys = {
				NoteMainActivity.class, TipMainActivity.class,
				ObjectsMainActivity.class, MyFaxianActivity.class,
				MyMainActivity.class, };
		@ViewInject(R.id.main_footbar_rg)
		private RadioGroup mTabRg;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 隐藏标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);
			ViewUtils.inject(this);

			initView();
			UmengUpdateAgent.update(this);
			startUmentPush();
		}
		private void startUmentPush(){
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.enable();
		}
		private void initView() {
			mTabHost = getTabHost();
			int count = childActivitys.length;
			for (int i = 0; i < count; i++) {
				Intent intent = new Intent(this, childActivitys[i]);
				// Each tab is tagged with its index as a string, "0" to "4".
				TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "")
						.setIndicator(i + "homerule").setContent(intent);
				mTabHost.addTab(tabSpec);
			}
			mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.main_footbar_note:// 备忘录
						mTabHost.setCurrentTab(0);
						break;
					case R.id.main_footbar_tip:// 提醒
						mTabHost.setCurrentTab(1);
						break;
					case R.id.main_footbar_objects:// 物品
						mTabHost.setCurrentTab(2);
						break;
					case R.id.main_footbar_found:// 交流
						mTabHost.setCurrentTab(3);
						break;
					case R.id.main_footbar_my:// 我的
						mTabHost.setCurrentTab(4);
						break;
					}
				}
			});
			// Opens the first tab at start.
			mTabHost.setCurrentTab(0);
		}
}
