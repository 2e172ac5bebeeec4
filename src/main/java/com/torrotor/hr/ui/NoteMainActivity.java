/*
 * Shows the signed-in user's notes from the local note database one page at a time in a
 * pull-to-refresh list, with search, add, mark-all-read, edit, delete, copy and share. putdata is
 * the one path that loads the page named by current_page into mDiaryList, sets the footer tag that
 * scrolling reads and refreshes the adapter. Pull-to-refresh, the footer, the sync broadcast,
 * mark-all-read and syndata all end in it. The adapter shows mDiaryList, or mSearchResultList
 * while the search box has text, so the result handlers and delete update both lists.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.NoteListAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.db.NoteDBImple;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.SynBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.SynJob;
import com.torrotor.hr.synchronize.SynLisner;
import com.torrotor.hr.synchronize.SynService;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.torrotor.hr.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoteMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.note_search_edit)
	private EditText noteSearch;
	@ViewInject(R.id.note_listView)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.main_note_read)
	private TextView main_note_read;
	/**
	 * Holds only the notes of the page last loaded by putdata, which clears it first. The adapter
	 * keeps this same instance, so it is refilled in place and never replaced.
	 */
	private LinkedList<Diary> mDiaryList;
	/**
	 * One reused instance, bound to the adapter while the search box is non-empty and cleared and
	 * refilled on each keystroke.
	 */
	private LinkedList<Diary> mSearchResultList;
	private ProgressBar lvNews_foot_progress;
	private TextView lvCicle_foot_more;
	private View lvCicle_footer;
	NoteListAdapter adapter;
	/**
	 * One-based page number passed to getNotes; reset to 1 on pull-to-refresh and on "mark all
	 * read", and advanced by the tag-1 footer path, before reloading.
	 */
	private int current_page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_note);
		ViewUtils.inject(this);
		// Both lists must exist before initListView, because the adapter is built around
		// mDiaryList.
		mDiaryList = new LinkedList<Diary>();
		mSearchResultList = new LinkedList<Diary>();
		initListView();
		noteSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try {
					// Empty text rebinds the adapter to the page list. Otherwise the database
					// search result is copied into mSearchResultList, and a null result leaves it
					// empty. Any exception is printed and the adapter keeps its previous list.
					String temp = s.toString();
					if (temp.length() == 0) {
						adapter.setmNoteList(mDiaryList);
					} else {
						List<Diary> list = application.getmNoteDBDbImple()
								.searchDiary(temp);
						mSearchResultList.clear();
						if (list != null) {
							mSearchResultList.addAll(list);
						}

						adapter.setmNoteList(mSearchResultList);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The first load reads only the local database; the server sync is started from onStart.
		putdata();
	}

	@ViewInject(R.id.main_note_add)
	private ImageView addNoteImageView;
	/**
	 * Handles two views, chosen by id. Mark-all-read covers only the notes on the loaded page:
	 * each one still marked new is set old and written back, then page 1 is reloaded so the list
	 * reflects the stored state.
	 */
	@OnClick({ R.id.main_note_add, R.id.main_note_read })
	public void toAddNote(View v) {
		switch (v.getId()) {
		case R.id.main_note_read:
			for (int i = 0; i < mDiaryList.size(); i++) {
				Diary diary = mDiaryList.get(i);
				if (diary.getMsg_status()==Diary.DIARY_MSG_NEW) {
					diary.setMsg_status(Diary.DIARY_MSG_OLD);
					application.getmNoteDBDbImple().updateNote(diary);
				}
			}
			current_page = 1;
			NoteMainActivity.this.putdata();
			break;
		case R.id.main_note_add:
			UIHelper.toAddNote(NoteMainActivity.this);
			break;

		default:
			break;
		}
	}

	/**
	 * Reloads the current page whenever an "action_sync_note" broadcast arrives while the screen
	 * is started.
	 */
	BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			putdata();
			
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		/** 设置注册的广播类型 */
		intentFilter.addAction("action_sync_note");
		// Registered on every onStart and unregistered in onStop, so it is registered once while
		// the screen is shown.
		registerReceiver(onClickReceiver, intentFilter);
		
		// The sync service is started only when a network is connected, and again on every
		// onStart.
		if(application.isNetworkConnected()){
			Intent it = new Intent(NoteMainActivity.this, SynService.class);
			it.setAction("action_sync_note");
			startService(it);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(onClickReceiver);
	}

	/**
	 * Uploads unposted notes one at a time. It takes the head of the list and picks add, update or
	 * delete from its client status; a modified note with server id 0 is sent as an add. Each
	 * job's callback drops the head and calls postData again, which queries the database afresh.
	 * When nothing is left it moves on to syndata.
	 */
	@Deprecated
	private void postData() {
		final List<Diary> list = application.getmNoteDBDbImple()
				.getNotesUnPost();
		Log.d("syntest", "共有" + (list == null ? 0 : list.size()) + ",条数据需要同步");
		SynLisner lisner = new SynLisner() {

			@Override
			public void onStart(SynBean bean, int type) {
				Log.d("syntest", "走起吧，小伙伴儿");
			}

			@Override
			public void onError(SynBean bean, int type) {
				Log.d("syntest", "onerror bean type");
				list.remove(0);
				postData();
			}

			@Override
			public void onCompleted(SynBean bean, int type) {
				// 更新数据库中的节点
				if (type == SynService.NOTE_ADD) {
					application.getmNoteDBDbImple().updateNote((Diary) bean);
				} else if (type == SynService.NOTE_DELETE) {
					application.getmNoteDBDbImple().updateNote((Diary) bean);
				} else if (type == SynService.NOTE_UPDATE) {
					application.getmNoteDBDbImple().updateNote((Diary) bean);

				}
				list.remove(0);

				postData();
			}

		};
		if (list != null && list.size() > 0) {
			Diary mDiary = list.get(0);
			if (mDiary.getClient_status() == Diary.CLIENT_STATUS_ADD) {
				SynJob job = new SynJob(mDiary, lisner, SynService.NOTE_ADD);
				job.start();
			} else if (mDiary.getClient_status() == Diary.CLIENT_STATUS_MODIFY) {
				if (mDiary.getServer_key_id() != 0) {
					SynJob job = new SynJob(mDiary, lisner, SynService.NOTE_UPDATE);
					job.start();
				} else {
					SynJob job = new SynJob(mDiary, lisner, SynService.NOTE_ADD);
					job.start();
				}
			} else {
				SynJob job = new SynJob(mDiary, lisner, SynService.NOTE_DELETE);
				job.start();
			}
		} else {
			syndata();
		}

	}

	/**
	 * Downloads server changes since the time stored under "last_note_sync_time_" plus the user
	 * id, 20 per request. Each received note has its server id moved to server_key_id and its
	 * local id zeroed before addOrUpdateNote. Then current_sync_time becomes the stored time. A
	 * full batch of 20 sends another request with the updated time. A zero record_total or a
	 * shorter batch ends the refresh and reloads the list, so batches of 20, 20 and 5 make three
	 * requests.
	 */
	private void syndata() {
		Log.d("shantest", "syncdata     ");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("last_sync_time", application
				.getProperty("last_note_sync_time_" + application.getLoginInfo().getId())));
		params.add(new BasicNameValuePair("page_size", "20"));
		ApiClient.post(ApiClient.NOTE_SYN, params,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {

					}

					@Override
					public void onStart() {
						Log.d("shantest", "onstrat");
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Log.d("shantest", "test .." + bizdata.toString());
						Gson gson = new Gson();
						JsonObject obj = bizdata.getAsJsonObject();
						JsonArray array = (JsonArray) obj.get("list");

						List<Diary> mList = gson.fromJson(array,
								new TypeToken<List<Diary>>() {
								}.getType());
						for (int i = 0; i < mList.size(); i++) {
							Diary diary = mList.get(i);
							diary.setServer_key_id(diary.getId());
							diary.setId(0);
							application.getmNoteDBDbImple().addOrUpdateNote(
									diary);
						}
						String time = obj.get("current_sync_time")
								.getAsString();
						application.setProperty("last_note_sync_time_"
								+ application.getLoginInfo().getId(), time);
						JsonObject pageinfo = (JsonObject) obj.get("pageInfo");
						if (pageinfo.get("record_total").getAsInt() == 0) {
							cancelPd();
							mListView
									.onRefreshComplete(getString(R.string.pull_to_refresh_update)
											+ new Date().toLocaleString());
							putdata();
						} else {
							if (mList.size() < 20) {
								mListView
										.onRefreshComplete(getString(R.string.pull_to_refresh_update)
												+ new Date().toLocaleString());
								cancelPd();
								putdata();
							} else {
								syndata();
							}
						}
					}

					@Override
					public void onResultError(MError error) {
						Log.d("shantest","error" + error.toString() + error.getError_info());
						UIHelper.toastMsg(NoteMainActivity.this,
								error.getError_info());
						cancelPd();
						mListView
								.onRefreshComplete(getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						putdata();
					}

					@Override
					public void onFailure(String mString, HttpException mException) {
						Log.d("shantest","errorr" + mString+mException);
						mListView
								.onRefreshComplete(getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						cancelPd();
						putdata();
					}
				});
	}

	/**
	 * Reads the database on the calling thread and replaces mDiaryList rather than appending to
	 * it, so loading page 2 shows page 2 alone.
	 */
	private void putdata() {
		List<Diary> NoteList = new ArrayList<Diary>();
		NoteList = application.getmNoteDBDbImple().getNotes(current_page);
		// An empty page after the first means the page before was the last one: it is shown
		// again and the list is marked full.
		boolean full = current_page > 1 && (NoteList == null || NoteList.isEmpty());
		if (full) {
			NoteList = application.getmNoteDBDbImple().getNotes(--current_page);
		}
		mDiaryList.clear();
		if (NoteList != null) {
			mDiaryList.addAll(NoteList);
		}
		// A count that is a multiple of 10 is taken to mean more pages may exist (tag 1);
		// otherwise the list is marked full (tag 3). An empty first page also counts as a
		// multiple of 10.
		if (!full && mDiaryList.size() % 10 == 0) {
			lvCicle_foot_more.setText(R.string.load_more);
			mListView.setTag(UIHelper.LISTVIEW_DATA_MORE);
		} else {
			mListView.setTag(UIHelper.LISTVIEW_DATA_FULL);
			lvCicle_foot_more.setText(R.string.load_full);
		}
		mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		// Each load scrolls back to the top and hides the footer spinner that the scroll path
		// turned on.
		mListView.setSelection(0);
		lvNews_foot_progress.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A new note from the add screen is appended to the end of the page list only, not to the
	 * search results. A confirmed result from the detail screen removes the note from both lists
	 * through equals.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == UIHelper.REQUEST_FOR_ADD_NOTE) {
			if (resultCode == RESULT_OK) {
				Diary diary = (Diary) data.getSerializableExtra("diary");
				mDiaryList.add(diary);
				System.out.println("++++++++++++++zouleliaci++++++++++++++++++++");
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == UIHelper.REQUEST_FOR_CHECK_NOTE) {
			if (resultCode == RESULT_OK) {
				Diary diary = (Diary) data.getSerializableExtra("diary");
				mDiaryList.remove(diary);
				mSearchResultList.remove(diary);
				adapter.notifyDataSetChanged();
			}
		}
		// An edit, made here (request 2) or passed on by the detail screen (request 3), uses code
		// -2 instead of RESULT_OK. indexOf depends on Diary.equals; a list that does not hold
		// the note (not on the loaded page, or not in the search results) is left as it is.
		if (requestCode == UIHelper.REQUEST_FOR_UPDATE_NOTE || requestCode == UIHelper.REQUEST_FOR_CHECK_NOTE) {
			if (resultCode == UIHelper.RESULT_FOR_UPDATE_NOTE) {
				Diary diary = (Diary) data.getSerializableExtra("diary");
				int position = mDiaryList.indexOf(diary);
				if (position >= 0)
					mDiaryList.set(position, diary);
				position = mSearchResultList.indexOf(diary);
				if (position >= 0)
					mSearchResultList.set(position, diary);
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 and the footer are not notes. Other positions are one ahead of the adapter
		// index, so position 3 opens adapter item 2. The note is marked read after the detail
		// screen is launched, on the object the adapter already holds.
		if (position == 0 || view == lvCicle_footer)
			return;
		Diary diary = (Diary) adapter.getItem(position - 1);
		UIHelper.toCheckNote(this, diary);
		if (diary.getMsg_status()==Diary.DIARY_MSG_NEW) {
			diary.setMsg_status(Diary.DIARY_MSG_OLD);
			application.getmNoteDBDbImple().updateNote(diary);
		}
	}

	private void initListView() {
		// The adapter starts on mDiaryList; the search watcher swaps its list later.
		adapter = new NoteListAdapter(mDiaryList, this);
		lvCicle_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);
		mListView.addFooterView(lvCicle_footer);// 添加底部视图
												// 必须在setAdapter前
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Events are passed to mListView first so its pull-to-refresh state keeps working. A load
		// starts only when the footer is the last visible row and the tag says more. If
		// getPositionForView throws, the list counts as not at the end.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListView.onScrollStateChanged(view, scrollState);
				if (mDiaryList.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvCicle_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				int lvDataState = StringUtils.toInt(mListView.getTag());
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					lvCicle_foot_more
							.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// The loading tag keeps further scroll events from starting another load until
					// putdata sets a new tag.
					mListView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvCicle_foot_more
							.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// Checked again because adding or deleting notes can change the list size
					// after putdata set the tag.
					if (mDiaryList.size() % 10 == 0) {
						current_page++;
						putdata();
					} else {
						Toast.makeText(getApplicationContext(), "已加载全部",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					// A refresh goes back to page 1 of the local database and does not contact the
					// server.
					public void onRefresh() {
						current_page = 1;
						putdata();
					}
				});
	}

	/**
	 * Returning true consumes the long press, including on the header and the footer. Only the
	 * note's author, whose add_user_id equals the logged-in id as a string, gets the four-entry
	 * menu with indexes handled as edit, delete, copy and share. Everyone else gets copy and
	 * share. setShareContent runs on every long press, before any menu choice.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position == 0 || view == lvCicle_footer)
			return true;
		final Diary mDiary = (Diary) adapter.getItem(position - 1);
		setShareContent(mDiary);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (mDiary.getAdd_user_id().equals(
				String.valueOf(application.getLoginInfo().getId()))) {
			builder.setItems(getResources().getStringArray(R.array.note_type_array),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								UIHelper.toUpdateNote(NoteMainActivity.this, mDiary);
							} else if (which == 1) {
								delete(mDiary);
							} else if (which == 2) {
								docopy(mDiary);
							} else {
								doshare(mDiary);
							}
							dialog.dismiss();
						}
					});
		} else {
			builder.setItems(getResources().getStringArray(R.array.note_type_array1),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								docopy(mDiary);
							} else {
								doshare(mDiary);
							}
							dialog.dismiss();
						}
					});
		}
		builder.show();
		return true;
	}

	/**
	 * Uses the text-only android.text.ClipboardManager to put the note's content on the clipboard.
	 */
	private void docopy(Diary mDiary) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(mDiary.getContent());
		UIHelper.toastMsg(this, "日记内容已复制");
	}

	/**
	 * Called only from the long-press menus, after setShareContent(mDiary) has run for the same
	 * note.
	 */
	private void doshare(Diary mDiary) {
		mController.openShare(this, false);
	}

	/**
	 * The note is only flagged as deleted (client status 3) in a worker thread; the handler then
	 * removes it from the list on the UI thread and queues a type-3 sync. If deteleNote returns
	 * false, the progress dialog is closed and the note stays.
	 */
	protected void delete(final Diary mDiary) {
		showPd();
		// Created on the UI thread, so handleMessage runs there and can touch the lists and the
		// adapter. A what of 1 means the database reported success.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					cancelPd();
					UIHelper.toastMsg(NoteMainActivity.this, "刪除成功");
					mDiaryList.remove(mDiary);
					mSearchResultList.remove(mDiary);
					adapter.notifyDataSetChanged();
					application.getmSynInterface()
							.addToSynQueue((SynBean) msg.obj, SynService.NOTE_DELETE);
				} else {
					cancelPd();
					UIHelper.toastMsg(NoteMainActivity.this, "删除失败");
				}
			};
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The flags are set on the shared note object before the database call, so both
				// the stored record and the object queued for sync carry the delete status and
				// time.
				mDiary.setClient_status(Diary.CLIENT_STATUS_DELETE);
				mDiary.setClient_update_time(StringUtils.currentTime());
				mDiary.setDeleted(String.valueOf(1));
				NoteDBImple notedbImpl = application.getmNoteDBDbImple();
				Message msg = new Message();
				boolean deleted = notedbImpl.deteleNote(mDiary);
				msg.what = deleted == false ? 0 : 1;
				msg.obj = mDiary;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 退出
	private long firstTime;

	/**
	 * Back is always consumed and routed to exit; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * A press more than 2000 ms after the last recorded one only shows a toast and records its
	 * time. A second press within 2000 ms stores exit_staus as true in the "exit" preferences,
	 * finishes the screen and ends the process. Because firstTime starts at 0, the first press
	 * only warns.
	 */
	public void exit() {
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
		} else {
			SharedPreferences preferences = getSharedPreferences("exit", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("exit_staus", true);
			editor.commit();
			finish();
			System.exit(0);
		}
	}

}
