/*
 * Screen that collects input for one item and posts one of five item actions to the server:
 * discard, transfer or donate, repair, delete, or edit an existing transfer. The integer extra
 * isAbandoned chooses the action. onCreate reads the extras and shows or hides rows for the chosen
 * action; for transfers it also builds a row of tappable thumbnails. The finish button goes
 * through onClick to one request method per action, and each one posts name/value pairs through
 * ApiClient.post and closes the screen on success. The thumbnail builders and their click
 * listeners share listlist, the picture ids sent as goods_imgs, and img_idlist, which holds one
 * PanDuanBean per thumbnail position.
 */
package com.torrotor.hr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.FaXianBean;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.model.PanDuanBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//物品废弃
public class ObjectAbandonedActivity extends BaseActivity {
    @ViewInject(R.id.return_ib)
    ImageButton return_ib;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.objec_finish)
    ImageButton objec_finish;
    @ViewInject(R.id.yunxu_relative)
    RelativeLayout yunxu_relative;
    @ViewInject(R.id.yunxu_rb)
    CheckBox yunxu_rb;
    @ViewInject(R.id.niming_relative)
    RelativeLayout niming_relative;
    @ViewInject(R.id.nieming_rb)
    CheckBox nieming_rb;
    @ViewInject(R.id.name_tv)
    EditText name_tv;
    @ViewInject(R.id.desprition)
    EditText desprition;

    /**
     * Values 1 to 5 select a branch in onCreate and a request in onClick; any other value changes
     * no row visibility, and the finish button then sends nothing.
     */
    private int isAbandoned;

    @ViewInject(R.id.note_imageViews_linear)
    private LinearLayout noteImageViewsLinearLayout;

    /**
     * Picture entries from StringUtils.getImageList. The thumbnail loops index this list in step
     * with img_ids, so img_ids needs at least as many entries or get(i) throws
     * IndexOutOfBoundsException.
     */
    private List<Object> mFileList;
    @ViewInject(R.id.price_et)
    private EditText price_et;

    @ViewInject(R.id.zhuan_price_relative)
    private RelativeLayout zhuan_price_relative;

    /**
     * The item being acted on. It comes from the Bean extra, or in mode 5 is built from the
     * FaXianBean with only family_id, name and img_ids filled in.
     */
    private MObjectDetails detailsBean;
    private Diary mDiary;

    private BitmapUtils mBitmapUtils;
    /**
     * The transfer listing being edited, set only in mode 5; requestModifyZhuan posts its id.
     */
    private FaXianBean bean;
    /**
     * Every picture id from the comma-separated file id string, in order, so index i matches
     * thumbnail i.
     */
    private List<String> img_ids = new ArrayList<String>();
    /**
     * A value of 1 marks a donation; any other value is a transfer, which shows thumbnails and
     * must send at least one picture.
     */
    private int is_donor;
    private String[] images;
    /**
     * Holds one PanDuanBean per thumbnail position; a click listener finds its bean here by the
     * view's tag.
     */
    private List<PanDuanBean> img_idlist= new ArrayList<>();
    /**
     * The beans whose picture ids are joined into goods_imgs. A bean is removed when its thumbnail
     * becomes checked and appended again when it is unchecked.
     */
    private List<PanDuanBean> listlist = new ArrayList<>();
    /**
     * Picture ids the listing already shows, taken from getGoods_imgs in mode 5;
     * refreshImageViews5 uses them to preselect thumbnails.
     */
    private List<String> img_idsIsShow=new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objectabandoned);
        ViewUtils.inject(this);
        // getExtras() must be non-null here. getInt returns 0 for a missing key, and 0 matches no
        // mode.
        isAbandoned = getIntent().getExtras().getInt("isAbandoned");
        is_donor = getIntent().getExtras().getInt("is_donor");
        detailsBean = (MObjectDetails) getIntent().getExtras().getSerializable("Bean");

        if (isAbandoned == 1) { //物品废弃
            yunxu_relative.setVisibility(View.GONE);
            niming_relative.setVisibility(View.GONE);
            title_tv.setText("废弃");
        } else if (isAbandoned == 2) {  //转让或捐赠
            yunxu_relative.setVisibility(View.GONE);
            niming_relative.setVisibility(View.VISIBLE);

            if (is_donor != 1) {
                noteImageViewsLinearLayout.setVisibility(View.VISIBLE);
                title_tv.setText("转让");
                zhuan_price_relative.setVisibility(View.VISIBLE);
                niming_relative.setVisibility(View.GONE);
                // In transfer mode the item's img_ids must be non-null, because split is called on
                // it with no check.
                String files = detailsBean.img_ids;
                mFileList = new ArrayList<Object>();
                mDiary = new Diary();
                mFileList = StringUtils.getImageList(files, mDiary);
                // Example: "a,b,c" gives images {a,b,c}, which are appended to img_ids in that
                // order.
                images = files.split(",");
                for (int i = 0; i < images.length; i++) {
                    img_ids.add(images[i]);
                }
                mBitmapUtils = new BitmapUtils(this);
                // Passing null only rebuilds the row from mFileList; no new file is added.
                refreshImageViews(null);
            }
            else{
                title_tv.setText("捐赠");
            }
        } else if (isAbandoned == 3) {  //物品修理
            yunxu_relative.setVisibility(View.GONE);
            niming_relative.setVisibility(View.GONE);
            title_tv.setText("修理");
        }
        else if (isAbandoned == 4) {  //删除物品
            yunxu_relative.setVisibility(View.GONE);
            niming_relative.setVisibility(View.GONE);
            title_tv.setText("删除");
        }
        else if (isAbandoned == 5) {
            yunxu_relative.setVisibility(View.GONE);
            niming_relative.setVisibility(View.GONE);
            title_tv.setText("修改转让");
            niming_relative.setVisibility(View.GONE);
            // Mode 5 gets no Bean extra, so a details object is filled from the listing. This lets
            // name_tv and the image URLs, which need family_id, work below.
            bean = (FaXianBean) getIntent().getExtras().getSerializable("FaXianBean");
            detailsBean = new MObjectDetails();
            detailsBean.family_id=bean.getFamily_id();
            detailsBean.name=bean.getGoods_name();
            detailsBean.img_ids=bean.getFile_id();
            initZhuanRang();
            zhuan_price_relative.setVisibility(View.VISIBLE);
            String files = bean.getFile_id();
            mFileList = new ArrayList<Object>();
            mDiary = new Diary();
            mFileList = StringUtils.getImageList(files, mDiary);
            // A null file id gives no images. goods_imgs, split on the next line, must be
            // non-null.
            images = files == null ? new String[0] : files.split(",");
             String[] imagesshow = bean.getGoods_imgs().split(",");
            for (int i = 0; i < images.length; i++) {
                img_ids.add(images[i]);
            }
            for (int i = 0; i < imagesshow.length; i++) {
                img_idsIsShow.add(imagesshow[i]);
            }
            mBitmapUtils = new BitmapUtils(this);
            // Thumbnails are built only when there is at least one file id. Otherwise listlist
            // stays empty and requestModifyZhuan refuses to send.
            if(bean.getFile_id()!=null&&!"".equals(bean.getFile_id())){
                noteImageViewsLinearLayout.setVisibility(View.VISIBLE);
                refreshImageViews5(null);
            }else{
                noteImageViewsLinearLayout.setVisibility(View.GONE);
            }
        }
        // Runs for every mode, so detailsBean must be set, either by the Bean extra or by the mode
        // 5 branch. In mode 5 this sets the same name initZhuanRang already wrote.
        name_tv.setText(detailsBean.name);
    }

    /**
     * Bound by ViewUtils.inject in onCreate. The return button closes the screen; the finish
     * button dispatches on isAbandoned.
     */
    @OnClick({R.id.return_ib, R.id.objec_finish})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_ib:
                this.finish();
                break;
            case R.id.objec_finish: {
                if (isAbandoned == 1) {            //废弃请求
                    requestAbandoned();
                } else if (isAbandoned == 2) {     //捐赠 or 转让 请求
                    requestTransfer();
                } else if (isAbandoned == 3) {     //物品修理请求
                    requestXiuLI();
                }
                else if(isAbandoned == 4){ //删除物品
                    requestDeleted();
                }
              else if(isAbandoned == 5){ //修改转让
                    requestModifyZhuan();
                }
            }
            break;
        }
    }

    //转让或捐赠
    private void requestTransfer() {
        // A price is required for both transfer and donation, and it is sent as the raw text.
        if (price_et.getText().toString() == null || "".equals(price_et.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入商品转让价格", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(desprition.getText().toString()) || desprition.getText().toString() == null) {
            Toast.makeText(getApplicationContext(), "请输入描述信息", Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValuePair> list = new ArrayList<>();
        // Only transfers send pictures; an empty selection stops the request with a toast.
        if (is_donor != 1) {
            if(listlist.size()>0){
                // Joins picture ids with commas and no trailing separator: beans with ids 4 and 9
                // give "4,9".
                String ids="";
                for (int i = 0; i <listlist.size() ; i++) {
                    if(i==0){
                        ids+=listlist.get(i).getPicture_id();
                    }
                    else{
                        ids+=","+listlist.get(i).getPicture_id();
                    }
                }
                list.add(new BasicNameValuePair("goods_imgs",ids));
            }else{
                Toast.makeText(getApplicationContext(),"您至少选择一张图片作为转让图片",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The remaining item fields come from detailsBean, so brand, name and category are
        // whatever the caller passed in the Bean extra.
        list.add(new BasicNameValuePair("id", String.valueOf(detailsBean.id)));
        list.add(new BasicNameValuePair("goods_name", detailsBean.name));
        list.add(new BasicNameValuePair("price", price_et.getText().toString()));
        list.add(new BasicNameValuePair("goods_brand", detailsBean.band));
        list.add(new BasicNameValuePair("goods_category", String.valueOf(detailsBean.category_id)));
        list.add(new BasicNameValuePair("content", desprition.getText().toString()));

        if (nieming_rb.isChecked()) {
            list.add(new BasicNameValuePair("is_anonymous", "1"));
        } else {
            list.add(new BasicNameValuePair("is_anonymous", "0"));
        }

        // yunxu_relative is hidden in every mode onCreate handles, so the user cannot change this
        // checkbox here.
        if (yunxu_rb.isChecked()) {
            list.add(new BasicNameValuePair("show_detail", "1"));
        } else {
            list.add(new BasicNameValuePair("show_detail", "0"));
        }

        // City is always sent as "1". is_donor echoes the extra, so the same endpoint receives
        // both donations and transfers.
        list.add(new BasicNameValuePair("goods_city", "1"));
        list.add(new BasicNameValuePair("is_donor", is_donor + ""));
        ApiClient.post(ApiClient.GOODS_TRANSFER, list, new ApiClient.NetWorkLisner() {

            @Override
            public void onStop() {
                // The progress dialog is shown on onStart and dismissed on onStop for every
                // request in this class.
                cancelPd();
            }

            @Override
            public void onStart() {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                // The success toast text follows is_donor, then the screen closes.
                String text;
                if (is_donor == 1) {
                    text = "捐赠信息发布成功";
                } else {
                    text = "转让信息发布成功";
                }
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResultError(MError error) {
                // A server-reported error shows its error_info, and a transport failure shows the
                // message string. In both cases the screen stays open with its input, so the user
                // can send again.
                UIHelper.toastMsg(ObjectAbandonedActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, mString);
            }
        });
    }

    //物品报废
    private void requestAbandoned() {
        // Only the description is checked; the item is identified by detailsBean.id.
        if ("".equals(desprition.getText().toString()) || desprition.getText().toString() == null) {
            Toast.makeText(getApplicationContext(), "请输入描述信息", Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValuePair> lists = new ArrayList<>();
        lists.add(new BasicNameValuePair("id", String.valueOf(detailsBean.id)));
        lists.add(new BasicNameValuePair("description", desprition.getText().toString()));
        ApiClient.post(ApiClient.DISCARDGOODS, lists, new ApiClient.NetWorkLisner() {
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
                Toast.makeText(getApplicationContext(), "废弃物品成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResultError(MError error) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, mString);
            }
        });
    }

    //修理物品
    private void requestXiuLI() {
        // Repair posts the same id and description pair as discard, but to FIXGOODS, and on
        // success closes without a toast.
        if ("".equals(desprition.getText().toString()) || desprition.getText().toString() == null) {
            Toast.makeText(getApplicationContext(), "请输入描述信息", Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("id", String.valueOf(detailsBean.id)));
        list.add(new BasicNameValuePair("description", desprition.getText().toString()));
        ApiClient.post(ApiClient.FIXGOODS, list, new ApiClient.NetWorkLisner() {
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
                finish();
            }

            @Override
            public void onResultError(MError error) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, mString);
            }
        });
    }

    //删除物品
    private void requestDeleted(){
        // Deleting needs no input: only the item id is posted.
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("id",String.valueOf(detailsBean.id)));
        ApiClient.post(ApiClient.DELETE_GOODS, list, new ApiClient.NetWorkLisner() {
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
                Toast.makeText(getApplicationContext(),"删除物品成功",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResultError(MError error) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, error.getError_info());
            }
            @Override
            public void onFailure(String mString, HttpException mException) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, mString);
            }
        });
    }
    /**
     * Posts the listing's id, not the item's. Unlike requestTransfer, it sends price and content
     * without checking them.
     */
    private void requestModifyZhuan() {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("id", String.valueOf(bean.getId())));
        list.add(new BasicNameValuePair("price", price_et.getText().toString()));
        list.add(new BasicNameValuePair("content", desprition.getText().toString()));
        String ids="";
        // The selection must not be empty; if it is, nothing is posted.
        if(listlist.size()>0){
            for (int i = 0; i <listlist.size() ; i++) {
                if(i==0){
                    ids+=listlist.get(i).getPicture_id();
                }
                else{
                    ids+=","+listlist.get(i).getPicture_id();
                }
            }
            list.add(new BasicNameValuePair("goods_imgs", ids));
        }else{
            Toast.makeText(getApplicationContext(),"您至少选择一张图片作为转让图片",Toast.LENGTH_SHORT).show();
            return;
        }
        ApiClient.post(ApiClient.MODIFYTRANSFER, list, new ApiClient.NetWorkLisner() {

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
                // RESULT_OK tells a caller that started this screen for a result that the listing
                // was changed.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResultError(MError error) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException) {
                UIHelper.toastMsg(ObjectAbandonedActivity.this, mString);
            }
        });
    }
    /**
     * 初始化转让数据
     */
    private void initZhuanRang() {
        // Prefills the form from the listing being edited.
        name_tv.setText(bean.getGoods_name());
        desprition.setText(bean.getContent());
        price_et.setText(bean.getPrice());
    }
    /**
     * Rebuilds the thumbnail row for mode 2 from mFileList, appending a non-null file first. Each
     * pass adds one bean per thumbnail to both listlist and img_idlist, so every picture starts
     * selected for goods_imgs.
     */
    protected void refreshImageViews(File file) {
        if (file != null) {
            mFileList.add(file);
        }
        noteImageViewsLinearLayout.removeAllViews();
        for (int i = 0; i < mFileList.size(); i++) {
            // Each thumbnail is 60dp square, with 10dp right, top and bottom margins and no left
            // margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtils.Dp2Px(this, 60), DisplayUtils.Dp2Px(this, 60));
            params.setMargins(DisplayUtils.Dp2Px(this, 0),
                    DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 10),
                    DisplayUtils.Dp2Px(this, 10));
            View viewVV= LayoutInflater.from(getApplicationContext()).inflate(R.layout.xml_zhedang,null);
            // The ImageView coco_view is the overlay toggled on click; the LinearLayout view is
            // the clickable container the picture is loaded into.
            final ImageView coco_view=(ImageView) viewVV.findViewById(R.id.view);
            final LinearLayout view=(LinearLayout) viewVV.findViewById(R.id.coco_view);
            view.setLayoutParams(params);
            // The tag and positon both hold i. The listener reads its bean by the tag and writes
            // it back at positon.
            view.setTag(i);
            PanDuanBean bean = new PanDuanBean();
            bean.setPicture_id(img_ids.get(i));
            listlist.add(bean);
            img_idlist.add(bean);
            // URL example: entry 12 with family_id 7 gives GET_IMG + "12_7.jpg".
            mBitmapUtils.display(view,
                    ApiClient.GET_IMG + mFileList.get(i).toString() + "_"
                            + detailsBean.family_id + ".jpg");
            int size = DisplayUtils.Dp2Px(this, 80);
            final int positon=i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanDuanBean bean=img_idlist.get((int)view.getTag());
                    // Checked means excluded: the overlay is shown and the bean leaves listlist.
                    // Unchecking hides the overlay and appends the bean at the end, so goods_imgs
                    // order follows the order of clicks.
                    if(bean.isIschecked()){
                        coco_view.setVisibility(View.GONE);
                        bean.setIschecked(false);
                        img_idlist.set(positon,bean);
                        listlist.add(bean);
                    }else{
                        coco_view.setVisibility(View.VISIBLE);
                        bean.setIschecked(true);
                        img_idlist.set(positon, bean);
                        listlist.remove(bean);
                    }
                    // Prints the current selection to standard output after every click.
                    for (int j = 0; j < listlist.size() ; j++) {
                        System.out.println("==========="+listlist.get(j).getPicture_id());
                    }
                }
            });
            noteImageViewsLinearLayout.addView(viewVV);
        }
    }

    /**
     * Mode 5 version of refreshImageViews. Instead of selecting every picture, a thumbnail starts
     * selected only if its id appears in img_idsIsShow.
     */
    protected void refreshImageViews5(File file) {
        if (file != null) {
            mFileList.add(file);
        }
        noteImageViewsLinearLayout.removeAllViews();

        for (int i = 0; i < mFileList.size(); i++) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtils.Dp2Px(this, 60), DisplayUtils.Dp2Px(this, 60));
            params.setMargins(DisplayUtils.Dp2Px(this, 0),
                    DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 10),
                    DisplayUtils.Dp2Px(this, 10));
            View viewVV= LayoutInflater.from(getApplicationContext()).inflate(R.layout.xml_zhedang,null);
            final ImageView coco_view=(ImageView) viewVV.findViewById(R.id.view);
            final LinearLayout view=(LinearLayout) viewVV.findViewById(R.id.coco_view);
            view.setLayoutParams(params);

            view.setTag(i);
            PanDuanBean bean = new PanDuanBean();
            bean.setPicture_id(img_ids.get(i));
            // Scans until it finds a match. A matching id clears the check, hides the overlay and
            // adds the bean to listlist; each mismatch before it marks the bean checked, which the
            // match then overrides. Example: files "a,b,c" and shown "b" leave only b in listlist,
            // with overlays on a and c. With no shown ids the loop never runs, and the bean and
            // overlay keep their initial state.
            for (int j = 0; j <img_idsIsShow.size() ; j++) {
                if(img_ids.get(i).equals(img_idsIsShow.get(j))){
                    bean.setIschecked(false);
                    coco_view.setVisibility(View.GONE);
                    listlist.add(bean);
                    break;
                }
                else{
                    bean.setIschecked(true);
                    coco_view.setVisibility(View.VISIBLE);
                }
            }


            // Every bean goes into img_idlist, selected or not, so its indexes stay aligned with
            // the thumbnails.
            img_idlist.add(bean);
            mBitmapUtils.display(view,
                    ApiClient.GET_IMG + mFileList.get(i).toString() + "_"
                            + detailsBean.family_id + ".jpg");
            int size = DisplayUtils.Dp2Px(this, 80);
            final int positon=i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same toggle as in refreshImageViews, starting from the preselection made
                    // above.
                    PanDuanBean bean=img_idlist.get((int)view.getTag());
                    if(bean.isIschecked()){
                        coco_view.setVisibility(View.GONE);
                        bean.setIschecked(false);
                        img_idlist.set(positon,bean);
                        listlist.add(bean);
                    }else{
                        coco_view.setVisibility(View.VISIBLE);
                        bean.setIschecked(true);
                        img_idlist.set(positon, bean);
                        listlist.remove(bean);
                    }
                    for (int j = 0; j < listlist.size() ; j++) {
                        System.out.println("==========="+listlist.get(j).getPicture_id());
                    }
                }
            });

            noteImageViewsLinearLayout.addView(viewVV);
        }
    }
}
