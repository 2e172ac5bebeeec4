/*
 * Shows the current user's family invitation history in a list and lets the user accept, reject or
 * delete a single invitation, clear the whole history, or open a screen to add a member. Every
 * request goes through ApiClient.post. Its callbacks show the progress dialog on start, hide it on
 * stop, and turn server errors or network failures into toasts. The list and its adapter share one
 * ArrayList. Each success path changes that list in place and then notifies the adapter, and any
 * action that changes invitations triggers a fresh fetch.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.AddFamilyAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.AddfamilyBean;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//我的家庭申请
public class MyAddFamilyActivity extends BaseActivity {
    private AddFamilyAdapter adapter;
    /**
     * The adapter keeps this same instance, so callers clear and refill it rather than reassigning
     * it. Otherwise the ListView would keep showing the old list.
     */
    private List<AddfamilyBean> addFamilyList = new ArrayList<AddfamilyBean>();
    @ViewInject(R.id.add_lv)
    private ListView add_lv;
    @ViewInject(R.id.delete_ib)
    private ImageButton delete_ib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, so that the @ViewInject fields can be
        // resolved to views that exist.
        setContentView(R.layout.activity_myaddfamily);
        ViewUtils.inject(this);
        // The adapter receives the activity itself as well as the shared list. It is bound before
        // the first fetch, so the list starts empty and fills in when the request returns.
        adapter = new AddFamilyAdapter(getApplicationContext(), addFamilyList, this);
        add_lv.setAdapter(adapter);
        requestGetTransferLis();
    }
    @OnClick(R.id.delete_ib)
    public void onlick(View v){
        requestDelete();
    }
    private void requestGetTransferLis() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends no parameters; the request is identified by the endpoint alone.
        ApiClient.post(ApiClient.GETMYINVITEHISTORY, params, new ApiClient.NetWorkLisner() {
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
                // The JsonElement is serialized back to a string so Gson can deserialize it into a
                // typed list. The anonymous TypeToken subclass keeps the generic
                // List<AddfamilyBean> type, which a plain class literal would lose.
                String jsonString = gson.toJson(bizdata);
                List<AddfamilyBean> list = gson.fromJson(jsonString, new TypeToken<List<AddfamilyBean>>() {
                }.getType());
                // The previous contents are replaced rather than appended to, so repeated
                // refreshes never duplicate rows.
                addFamilyList.clear();
                addFamilyList.addAll(list);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onResultError(MError error) {
                System.out.println("----------------------" + error.getError_info());
                UIHelper.toastMsg(MyAddFamilyActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException) {
                System.out.println("----------++++++++++++++------------" + mString + mException.getMessage() +
                        mException.getExceptionCode());
                // An exception code of 0 is treated as no connectivity and shows a fixed message.
                // Any other code shows the message string passed to the callback.
                if (mException.getExceptionCode() == 0) {
                    UIHelper.toastMsg(MyAddFamilyActivity.this, "当前无网络连接");
                } else {
                    UIHelper.toastMsg(MyAddFamilyActivity.this, mString);
                }
            }
        });
    }

    /**
     * strType selects the action. "1" accepts, "2" rejects and "3" deletes; only "3" changes the
     * endpoint. strType must not be null, because equals is called on it directly here.
     */
    public void requestdealMyInvite(String strId, final String strType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", strType));
        params.add(new BasicNameValuePair("id", strId));
        params.add(new BasicNameValuePair("syn", "1"));
        String url = ApiClient.DEALMYINVITE;
        // For example, type "3" with id "42" posts type=3, id=42 and syn=1 to DEL_INVITE instead
        // of DEALMYINVITE.
        if (strType.equals("3")) {
            url = ApiClient.DEL_INVITE;
        }
        ApiClient.post(url, params, new ApiClient.NetWorkLisner() {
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
                if ("1".equals(strType)) {
                    Toast.makeText(getApplicationContext(), "同意成功", Toast.LENGTH_SHORT).show();
                    // Accepting an invitation restarts the app through AppStart and closes this
                    // screen, which matches the dialog text saying the user must log in again.
                    Intent intent = new Intent(MyAddFamilyActivity.this, AppStart.class);
                    startActivity(intent);
                    finish();
                } else if ("2".equals(strType)) {
                    Toast.makeText(getApplicationContext(), "拒绝成功", Toast.LENGTH_SHORT).show();
                } else if ("3".equals(strType)) {
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                }
                // Runs after every successful type, including after finish() on accept, so the
                // list is re-fetched once the server state has changed.
                requestGetTransferLis();
            }

            @Override
            public void onResultError(MError error) {
                System.out.println("----------------------" + error.getError_info());
                UIHelper.toastMsg(MyAddFamilyActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException) {
                System.out.println("----------++++++++++++++------------" + mString + mException.getMessage() +
                        mException.getExceptionCode());
                if (mException.getExceptionCode() == 0) {
                    UIHelper.toastMsg(MyAddFamilyActivity.this, "当前无网络连接");
                } else {
                    UIHelper.toastMsg(MyAddFamilyActivity.this, mString);
                }
            }
        });
    }

    private void requestDelete() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ApiClient.post(ApiClient.CLEANMYINVITEHISTORY, params, new ApiClient.NetWorkLisner() {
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
                // The local list is emptied without a re-fetch, on the assumption that the server
                // history is now empty too.
                addFamilyList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResultError(MError error) {
                System.out.println("----------------------" + error.getError_info());
                UIHelper.toastMsg(MyAddFamilyActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException) {
                System.out.println("----------++++++++++++++------------" + mString + mException.getMessage() +
                        mException.getExceptionCode());
                if (mException.getExceptionCode() == 0) {
                    UIHelper.toastMsg(MyAddFamilyActivity.this, "当前无网络连接");
                } else {
                    UIHelper.toastMsg(MyAddFamilyActivity.this, mString);
                }
            }
        });
    }

    public void go_addmember(View v) {
        Intent i = new Intent(this, MyFamilyAddMemberActivity.class);
        // ADD is used both as the "isadd" extra and as the request code, and onActivityResult
        // matches on that request code.
        i.putExtra("isadd", MyFamilyAddMemberActivity.ADD);
        startActivityForResult(i, MyFamilyAddMemberActivity.ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when the add screen returns RESULT_OK for this request code. A
        // cancelled or different result leaves the list untouched.
        if (requestCode == MyFamilyAddMemberActivity.ADD && resultCode == RESULT_OK) {
            requestGetTransferLis();
        }
    }

    /**
     * Asks for confirmation before requestdealMyInvite runs. The warning says data stays with the
     * old family and that the user must log in again. The id and type are passed through
     * unchanged.
     */
    public void addDialog(final String strId, final String strType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("点击同意加入家庭后，原有家庭的数据将会保留在原来家庭，不会带到新家庭中且需重新登录.");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestdealMyInvite(strId, strType);
            }
        });
        // The negative button has an empty listener, so the dialog's default behaviour simply
        // dismisses it without sending any request.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }


}
