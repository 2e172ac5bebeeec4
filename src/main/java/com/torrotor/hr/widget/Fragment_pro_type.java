/*
 * Shows one category's items in a grid and offers actions on each item. On every start it reads
 * the title, category id and a menu_flag bit mask from the fragment arguments, posts page 1 to the
 * goods list endpoint and refills the list that the grid adapter wraps. A tap opens the item's
 * edit screen. A long press opens a dialog when the item passes the owner check, and the dialog's
 * buttons depend on the item's status and on menu_flag. The long-pressed item is kept in details,
 * which the three request methods read to send its id and then update its status in place.
 */
package com.torrotor.hr.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.Pro_type_adapter;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.model.ObjectType;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.ObjectAbandonedActivity;
import com.torrotor.hr.ui.ObjectHistoryActivity;
import com.torrotor.hr.ui.ObjectJuanZengActivity;
import com.torrotor.hr.ui.ObjectModifyActivity;
import com.torrotor.hr.ui.ObjectRepairListAcitivyt;
import com.torrotor.hr.ui.ObjectXiuLiActivity;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Fragment_pro_type extends Fragment {
	View view;
	private GridView listView;
	private Pro_type_adapter adapter;
	private ArrayList<MObjectDetails> list;
	private ProgressBar progressBar;
	private String typename;
	private TextView title_tv;
	private String category_id;
	private ImageView hint_img;
	private ObjectType type;
	private PopupWindow popWindow;
	int currentItem = 0;
	/**
	 * Holds the item from the most recent long press. The dialog buttons and the request callbacks
	 * all read this field, so a response updates whichever item was long-pressed last. It is the
	 * same object that list holds, so changing its status changes what the grid shows.
	 */
	private MObjectDetails details;
	/**
	 * Bit mask taken from the fragment arguments. Bit 1 keeps pop_xiuli, bit 2 keeps pop_zhuanrang
	 * and bit 4 keeps pop_zhuanzeng in the long-press dialog. The mask is also passed to the edit
	 * screen.
	 */
	int menu_flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pro_type, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		hint_img = (ImageView) view.findViewById(R.id.hint_img);
		listView = (GridView) view.findViewById(R.id.listView);
		title_tv = (TextView) view.findViewById(R.id.toptype);
		// The adapter holds this same list instance, so each load must clear and refill it rather
		// than assign a new list.
		list = new ArrayList<MObjectDetails>();
		adapter = new Pro_type_adapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						ObjectModifyActivity.class);
				// position is the grid position, which matches the index in list because the adapter
				// is built over this same list.
				intent.putExtra("id", list.get(position).id);
				intent.putExtra("menu_flag", menu_flag);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new dialog is created on every long press, even when the owner check below
				// fails and the dialog is never shown.
				final Dialog mDialog = new Dialog(getActivity());
				int index = HKApplication.getInstance().getLoginInfo()
						.getUser_index();
				// Gives one bit for the logged-in user. For example, user index 2 gives 4, and an
				// owner_flag of 6 (binary 110) then matches because 6 & 4 is 4. Java masks the
				// shift count to the range 0 to 31.
				int user_index = 1 << index;
				details = list.get(position);
				// owner_flag is a bit set of user indexes; 0 means unowned
				if ((details.owner_flag & user_index) > 0
						|| details.owner_flag == 0) {
					LayoutInflater inflater = LayoutInflater.from(getActivity()
							.getApplicationContext());
					View layout = inflater.inflate(
							R.layout.popwindowup_main_objectdetail, null);
					mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mDialog.setContentView(layout);
					TextView pop_weixiu = (TextView) layout
							.findViewById(R.id.pop_weixiu);
					TextView pop_zhuanzeng = (TextView) layout
							.findViewById(R.id.pop_zhuanzeng);
					TextView pop_zhuanrang = (TextView) layout
							.findViewById(R.id.pop_zhuanrang);
					TextView pop_feiqi = (TextView) layout
							.findViewById(R.id.pop_feiqi);
					TextView pop_xiugai = (TextView) layout
							.findViewById(R.id.pop_xiugai);
					TextView pop_xiuli = (TextView) layout
							.findViewById(R.id.pop_xiuli);
					// The modify entry is always hidden in this dialog; a plain tap reaches the
					// edit screen instead.
					pop_xiugai.setVisibility(View.GONE);
					TextView pop_delete = (TextView) layout
							.findViewById(R.id.pop_delete);
					TextView pop_history = (TextView) layout
							.findViewById(R.id.pop_history);
					TextView pop_zhuangrang_finish = (TextView) layout
							.findViewById(R.id.pop_zhuangrang_finish);
					TextView pop_juanzeng_finish = (TextView) layout
							.findViewById(R.id.pop_juanzeng_finish);
					// Status rules run first and the menu_flag rules run after them. Because the
					// menu_flag checks only hide buttons, they can undo a relabel. For example,
					// status 2 with menu_flag 5 relabels pop_zhuanrang and then hides it at the
					// bit-2 check, which leaves pop_zhuangrang_finish visible.
					if (details.status == 2) {
						pop_zhuanrang.setText("取消转让");
						pop_zhuanzeng.setVisibility(View.GONE);
						pop_delete.setVisibility(View.GONE);
						pop_zhuangrang_finish.setVisibility(View.VISIBLE);
					}
					if (details.status == 1) {
						pop_zhuanzeng.setText("取消捐赠");
						pop_delete.setVisibility(View.GONE);
						pop_zhuanrang.setVisibility(View.GONE);
						pop_xiuli.setVisibility(View.GONE);
						pop_juanzeng_finish.setVisibility(View.VISIBLE);
					}
					// 8 and 16 are the statuses that requestfinishDonor and requestfinishTransfer
					// set on success. A finished item therefore reopens with only pop_delete and
					// pop_history among these buttons.
					if (details.status == 4 || details.status == 8
							|| details.status == 16) {
						pop_zhuanrang.setVisibility(View.GONE);
						pop_zhuanzeng.setVisibility(View.GONE);
						pop_weixiu.setVisibility(View.GONE);
						pop_feiqi.setVisibility(View.GONE);
						pop_xiuli.setVisibility(View.GONE);
					}
					if ((menu_flag & 1) <= 0) {
						pop_xiuli.setVisibility(View.GONE);
					}
					if ((menu_flag & 2) <= 0) {
						pop_zhuanrang.setVisibility(View.GONE);
					}
					if ((menu_flag & 4) <= 0) {
						pop_zhuanzeng.setVisibility(View.GONE);
					}
					pop_weixiu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									ObjectRepairListAcitivyt.class);
							intent.putExtra("category_name",
									details.category_name);
							startActivity(intent);
							mDialog.dismiss();
						}
					});
					pop_zhuanzeng.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							// Status 1 turns this button into a cancel, which shares
							// requestCancelTransfer with the status-2 path of pop_zhuanrang.
							if (details.status == 1) {
								requestCancelTransfer();
								mDialog.dismiss();
							} else {
								Intent intent = new Intent(getActivity(),
										ObjectJuanZengActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("Bean", details);
								intent.putExtras(bundle);
								startActivity(intent);
								mDialog.dismiss();
							}
						}
					});
					pop_zhuanrang.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (details.status == 2) {
								requestCancelTransfer();
								mDialog.dismiss();
							} else {
								// This flow needs photos first: when img_ids is empty, the dialog
								// only shows a toast and closes.
								if(StringUtils.isEmpty(details.img_ids)){
									UIHelper.toastMsg(getActivity(), "请上传照片后再进行转让");
									mDialog.dismiss();
								}else{
									Intent intent = new Intent(getActivity(),
											ObjectAbandonedActivity.class);
									Bundle bundle = new Bundle();
									// ObjectAbandonedActivity serves three buttons, told apart by
									// isAbandoned: 2 here, 1 for pop_feiqi and 4 for pop_delete.
									bundle.putInt("isAbandoned", 2);
									bundle.putInt("is_donor", 0);
									bundle.putSerializable("Bean", details);
									intent.putExtras(bundle);
									startActivity(intent);
									mDialog.dismiss();
								}
							}
						}
					});
					pop_feiqi.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									ObjectAbandonedActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("isAbandoned", 1);
							bundle.putSerializable("Bean", details);
							intent.putExtras(bundle);
							startActivity(intent);
							mDialog.dismiss();
						}
					});
					pop_xiuli.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									ObjectXiuLiActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("Bean", details);
							intent.putExtras(bundle);
							startActivity(intent);
							mDialog.dismiss();
						}
					});
					pop_delete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									ObjectAbandonedActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("isAbandoned", 4);
							bundle.putSerializable("Bean", details);
							intent.putExtras(bundle);
							startActivity(intent);
							mDialog.dismiss();
						}
					});
					pop_history.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									ObjectHistoryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("Bean", details);
							intent.putExtras(bundle);
							startActivity(intent);
							mDialog.dismiss();
						}
					});
					pop_zhuangrang_finish.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							requestfinishTransfer();
							mDialog.dismiss();
						}
					});

					pop_juanzeng_finish.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							requestfinishDonor();
							mDialog.dismiss();
						}
					});
					mDialog.show();
				}
				// Returning true consumes the long press even when no dialog is shown, so the tap
				// listener does not also fire.
				return true;
			}
		});
		return view;
	}

	/**
	 * Runs on every start, including a return from any activity launched here, so the grid reloads
	 * and shows changes made there.
	 */
	public void onStart() {
		super.onStart();
		getTypeList();
	}

	public void getTypeList() {
		// getArguments() must be set before this runs. A missing menu_flag reads as 0, which hides
		// all three menu_flag-gated buttons.
		typename = getArguments().getString("typename");
		category_id = getArguments().getString("type_id");
		menu_flag = getArguments().getInt("menu_flag");
		System.out.println("你好" + menu_flag + "type_id" + category_id);
		title_tv.setText(typename);
		List<NameValuePair> listd = new ArrayList<NameValuePair>();
		listd.add(new BasicNameValuePair("category_id", category_id));
		// Only page 1 with a page size of 20 is requested; no further pages are fetched.
		listd.add(new BasicNameValuePair("page_size", "20"));
		listd.add(new BasicNameValuePair("page_no", "1"));
		ApiClient.post(ApiClient.GOODS_GETGOODS, listd,
				new ApiClient.NetWorkLisner() {
					public void onStop() {
					}

					public void onStart() {
					}

					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						// The JsonElement is written back to text and parsed into ObjectType,
						// whose list field supplies the items.
						String resultdata = gson.toJson(bizdata);
						Type typeToken = new TypeToken<ObjectType>() {
						}.getType();
						ObjectType detail = gson.fromJson(resultdata, typeToken);
						list.clear();
						list.addAll(detail.list);
						// Each of the three outcomes hides the progress bar, whether or not data
						// arrives.
						progressBar.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}

					public void onResultError(MError error) {
						UIHelper.toastMsg(getActivity(), error.getError_info());
						progressBar.setVisibility(View.GONE);
					}

					public void onFailure(String mString, HttpException mException) {
						UIHelper.toastMsg(getActivity(), mString);
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Called for status 1 from pop_zhuanzeng and for status 2 from pop_zhuanrang, and sends only
	 * the item id.
	 */
	private void requestCancelTransfer() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String
				.valueOf(details.id)));
		ApiClient.post(ApiClient.GOODS_CANCELTRANSFER, params, new ApiClient.NetWorkLisner() {
			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// The toast is chosen from the status held before the reset below. The reset to 0
				// then makes the next long press show the default buttons.
				if(details.status==1){
					Toast.makeText(getActivity(), "取消捐赠成功", Toast.LENGTH_SHORT)
					.show();
				}else if(details.status==2){
					Toast.makeText(getActivity(), "取消转让成功", Toast.LENGTH_SHORT)
					.show();
				}
				details.status = 0;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(getActivity(), error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(getActivity(), mString);
			}
		});
	}
	/**
	 * On success, sets status 16 on the item locally instead of reloading, so the grid reflects
	 * the change at once.
	 */
	private void requestfinishTransfer(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id",String.valueOf(details.id)));
		ApiClient.post(ApiClient.GOODS_FINISHTRANSFER,params, new ApiClient.NetWorkLisner() {
			@Override
			public void onStop() {
				
			}
			@Override
			public void onStart() {
				
			}
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Toast.makeText(getActivity(), "转让结束成功", Toast.LENGTH_SHORT).show();
				details.status=16;
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(getActivity(), error.getError_info());
			}
			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(getActivity(), mString);
			}
		});
	}
	/**
	 * Unlike the other two requests, this one sends the id under goods_id; success sets status 8.
	 */
	private void requestfinishDonor(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id",String.valueOf(details.id)));
		ApiClient.post(ApiClient.GOODS_FINISHDONOR,params, new ApiClient.NetWorkLisner() {
			@Override
			public void onStop() {
				
			}
			@Override
			public void onStart() {
				
			}
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Toast.makeText(getActivity(), "捐赠结束成功", Toast.LENGTH_SHORT).show();
				details.status=8;
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(getActivity(), error.getError_info());
			}
			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(getActivity(), mString);
			}
		});
	}

}
