/*
 * Shows all stored tips in a list and filters them live as the user types in the search box.
 * onCreate copies the store's tips into mTipList. Each text change either points the adapter back
 * at mTipList when the box is empty, or refills mSearchResultList from a store search and shows
 * that instead. Tapping an item opens the tip, and the result removes or replaces that tip in both
 * lists, so whichever list is shown stays current.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.torrotor.hr.R;
import com.torrotor.hr.adapter.TipAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TipSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.tip_listview)
	private ListView mTipListView;

	@ViewInject(R.id.tip_search_edit)
	private EditText tip_search_edit;
	/**
	 * One adapter switches between the two lists through setmTipList.
	 */
	private TipAdapter mTipAdapter;

	private List<Tip> mTipList;

	private List<Tip> mSearchResultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_search);
		ViewUtils.inject(this);

		mTipList = new ArrayList<Tip>();
		List<Tip> list = application.getmTipDBImple().getTips();
		// A null result from the store leaves the list empty.
		if (list != null) {
			mTipList.addAll(list);
		}
		mSearchResultList = new ArrayList<Tip>();
		Log.d("search", "size = " + mTipList.size());
		for (int i = 0; i < mTipList.size(); i++) {
			Log.d("search", " tip is " + mTipList.get(i).toString());
		}

		mTipAdapter = new TipAdapter(mTipList, this);
		mTipListView.setAdapter(mTipAdapter);
		mTipListView.setOnItemClickListener(this);

		tip_search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = s.toString();
				// Empty text restores the full list without another query.
				if (temp.length() == 0) {
					mTipAdapter.setmTipList(mTipList);
				} else {
					// 动态搜索
					List<Tip> list = application.getmTipDBImple().searchTip(temp);
					// The same list object is cleared and refilled on each keystroke.
					mSearchResultList.clear();
					if(list!=null){
						mSearchResultList.addAll(list);
					}
					mTipAdapter.setmTipList(mSearchResultList);
				}
				mTipAdapter.notifyDataSetChanged();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the item from the adapter rather than from mTipList, because the adapter may be
		// showing search results.
		UIHelper.toCheckTip(TipSearchActivity.this, (Tip) mTipAdapter.getItem(position));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 33 returns from viewing a tip. Result -34 means it was deleted and -32 means it
		// was changed. Both match the tip in the full list and in the search results by equals().
		if (requestCode == UIHelper.REQUEST_FOR_CHECK_TIP) {
			// 如果是删除
			if (resultCode == UIHelper.RESULT_FOR_DELETE_TIP) {
				Tip tip = (Tip) data.getSerializableExtra("tip");
				// remove(Object) matches by equals and drops the first match from each list.
				mTipList.remove(tip);
				mSearchResultList.remove(tip);
				mTipAdapter.notifyDataSetChanged();
			} else if (resultCode == UIHelper.RESULT_FOR_UPDATE_TIP) {
				Tip tip = (Tip) data.getSerializableExtra("tip");
				// The updated tip is put back at its existing index, which keeps the list order.
				// The search list is changed only when it contains the tip.
				int position = mTipList.indexOf(tip);
				mTipList.set(position, tip);
				position = mSearchResultList.indexOf(tip);
				if (position >= 0)
					mSearchResultList.set(position, tip);

				mTipAdapter.notifyDataSetChanged();

			}
		}
	}

}
