/*
 * Edits the family's name, genealogy, precepts and photo. On creation the family record is
 * fetched, and init fills the three text fields and loads the current photo. Tapping the photo
 * area offers the gallery or the camera. The picked image becomes a thumbnail file on a background
 * thread, which a Handler passes to the main thread to be shown and uploaded at once. A successful
 * upload puts the returned file id in img_ids. go_check posts the text fields with img_ids, so a
 * new photo is saved only if its upload finished before the save.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.FamilyInfo;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MFileBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.net.ApiClient.NetWorkLisner;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.FileUtils;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类描述：家庭设置
 */
public class MyFamilySettingActivity extends BaseActivity
{
    private EditText et_name;
    private EditText et_zuxi;
    private EditText et_jiaxun;
    private ImageView iv_photo;
    private LinearLayout ll_photo;
    /**
     * Path of the full-size image. It is set before the camera launches, or inside the result
     * thread after a gallery pick, and the thumbnail step reads it.
     */
    private String theLarge;
    /**
     * Path in the save directory of the thumbnail made from theLarge.
     */
    private String theThumbnail;
    private List<File> mFileList;
    private FamilyInfo familyInfo;
    private InputMethodManager imm;
    /**
     * Thumbnail file handed to the main thread for display and upload.
     */
    private File imgFile;
    /**
     * Photo id sent as "family_photo" on save. It starts empty, takes the family's current photo
     * id in init, and is replaced by the id of each successful upload.
     */
    private String img_ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myfamilysetting);
        et_name = (EditText) findViewById(R.id.et_familysetting_name);
        et_zuxi = (EditText) findViewById(R.id.et_familysetting_zuxi);
        et_jiaxun = (EditText) findViewById(R.id.et_familysetting_jiaxun);
        ll_photo = (LinearLayout) findViewById(R.id.ll_familysetting_photo);
        iv_photo = (ImageView) findViewById(R.id.iv_familysetting_photo);
        imm = (InputMethodManager) this
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        ll_photo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hides the keyboard before the chooser dialog opens.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                CharSequence[] items = {"选择相册", "拍照"};
                // imageChooseItem depends on this order: index 0 is the gallery and index 1 is the
                // camera.
                imageChooseItem(items);
            }
        });
        requsetgetfamilyinfo();
    }
    private void init()
    {
        // familyInfo is null when the fetch parsed no record. In that case only a toast appears
        // and the fields stay empty.
        if (familyInfo == null)
        {
            Toast.makeText(getApplicationContext(), "您还没有创建家庭",
                Toast.LENGTH_SHORT).show();
        }
        else
        {
            et_name.setText(familyInfo.getFamily_name());
            et_zuxi.setText(familyInfo.getGenealogy());
            et_jiaxun.setText(familyInfo.getFamily_precepts());
            img_ids = familyInfo.getFamily_photo();
            // Builds the URL as GET_IMG, then the photo id, "_", the family id and ".jpg". For
            // photo id 12 and family id 3 that is GET_IMG + "12_3.jpg".
            ImageLoader.getInstance()
                .displayImage(
                    ApiClient.GET_IMG+ familyInfo.getFamily_photo()+"_" + familyInfo.getId() + ".jpg",
                    iv_photo);
        }
    }
    
    /**
     * Both gallery branches return under request code 0 and the camera returns under 1. The result
     * thread in onActivityResult branches on these values.
     */
    public void imageChooseItem(CharSequence[] items)
    {
        AlertDialog imageDialog = new AlertDialog.Builder(this)
            .setTitle("插入图片").setIcon(android.R.drawable.btn_star)
            .setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    if (item == 0)
                    {// 手机相册
                        // Below API 19 the generic content chooser is used. From 19 on, the pick
                        // comes from the external image store.
                        if (Build.VERSION.SDK_INT < 19)
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent,
                                "选择图片"), 0);
                        }
                        else
                        {
                            Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent,
                                "选择图片"), 0);
                        }
                    }
                    else if (item == 1)
                    {// 拍照
                        String savePath = NoteFileHelper
                            .getFilePath(MyFamilySettingActivity.this);
                        String timeStamp;
                        // The 14-digit year-to-second timestamp gives each capture its own file
                        // name.
                        SimpleDateFormat format = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                        Date date = new Date();
                        timeStamp = format.format(date);
                        String fileName = "osc_" + timeStamp + ".jpg";
                        File out = new File(savePath, fileName);
                        Uri uri = Uri.fromFile(out);
                        // The two strings are joined with no separator, so this path matches the
                        // File above only when savePath ends with one.
                        theLarge = savePath + fileName;// 该照片的绝对路径
                        Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full-size photo to this URI instead of returning
                        // it in the result intent, so the result thread reads it back through
                        // theLarge.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 1);
                    }
                }
            }).create();
        imageDialog.show();
    }

    protected void refreshImageViews(File file)
    {
        // A null file is ignored, so no upload or display change happens.
        if (file != null)
        {
            // The upload starts as soon as a new image arrives, before the user saves.
            requestFile(file);
            System.out.println("*********************我要加载图片**************");
            // The display uses a thumbnail decoded from the file within a 120 by 120 bound, not
            // the bitmap built in the result thread.
            iv_photo.setImageBitmap(ImageUtils.loadImgThumbnail(
                file.getAbsolutePath(), 120, 120));
            DisplayUtils.Dp2Px(this, 80);
            // Padding is 5 dp on the left and right and 10 dp on the top and bottom, converted to
            // pixels.
            iv_photo.setPadding(DisplayUtils.Dp2Px(this, 5),
                DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 5),
                DisplayUtils.Dp2Px(this, 10));
            iv_photo.setScaleType(ScaleType.CENTER_CROP);
        }
    }
    //上传图片
    private void requestFile(File mfile)
    {
        ApiClient.uploadFile(ApiClient.ORDFILE_UPLOAD, mfile,
            new NetWorkLisner()
            {
                @Override
                public void onStop()
                {
                    cancelPd();
                }

                @Override
                public void onStart()
                {
                    showPd();
                }
                @Override
                public void onResultSuccess(JsonElement bizdata)
                {
                    Toast.makeText(getApplicationContext(), "上传文件成功",
                        Toast.LENGTH_SHORT).show();
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(bizdata);
                    MFileBean fileBean = gson.fromJson(jsonString,
                        new TypeToken<MFileBean>()
                        {
                        }.getType());
                    // The server's file id replaces img_ids, so the next save sends the uploaded
                    // photo instead of the old one.
                    img_ids=String.valueOf(fileBean.getFile_id());
                    System.out.println(fileBean.getFile_id() + "ddddd");
                }

                @Override
                public void onResultError(MError error)
                {
                    UIHelper.toastMsg(MyFamilySettingActivity.this, error.getError_info());
                }

                @Override
                public void onFailure(String mString, HttpException mException)
                {
                    UIHelper.toastMsg(MyFamilySettingActivity.this, mString);
                }
            });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
        final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Created here on the main thread with no looper argument, so it binds to the main looper
        // and handleMessage can touch views. Messages other than what 1 carrying a file are
        // dropped.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1 && msg.obj != null)
                {
                    refreshImageViews((File) msg.obj);
                }
            }
        };
        // Decoding and thumbnail writing run on a separate thread. Their only way back to the
        // screen is the handler.
        new Thread()
        {
            private Bitmap bitmap;
            private String selectedImagePath;

            public void run()
            {
                // Branches on the request code alone. A cancelled gallery pick arrives with a null
                // intent and stops here.
                if (requestCode == 0)
                {// 相册
                    if (intent == null)
                        return;
                    Uri selectedImageUri = intent.getData();
                    if (selectedImageUri != null)
                    {
                        selectedImagePath = ImageUtils.getImagePath(
                            selectedImageUri, MyFamilySettingActivity.this);
                    }
                    // A picker URI that cannot be turned into a file path falls back to decoding
                    // the image directly. The decoded image is saved as a new file in the save
                    // directory, and theLarge names that file.
                    if (selectedImagePath != null)
                    {
                        theLarge = selectedImagePath;
                    }
                    else
                    {
                        bitmap = ImageUtils.loadPicasaImageFromGalley(
                            selectedImageUri, MyFamilySettingActivity.this);
                        theLarge = ImageUtils.saveGalleryImage(MyFamilySettingActivity.this, bitmap);
                        if (theLarge == null)
                        {
                            return;
                        }
                    }
                    // When this check passes, a system micro thumbnail is first looked up by file
                    // name. If that yields nothing, the image is decoded from theLarge within a
                    // 120 by 120 bound.
                    if (HKApplication.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1))
                    {
                        String imaName = FileUtils.getFileName(theLarge);
                        if (imaName != null)
                        {
                            bitmap = ImageUtils.loadImgThumbnail(
                                MyFamilySettingActivity.this, imaName,
                                MediaStore.Images.Thumbnails.MICRO_KIND);
                        }
                    }
                    if (bitmap == null && !StringUtils.isEmpty(theLarge))
                    {
                        bitmap = ImageUtils.loadImgThumbnail(theLarge, 120,
                            120);
                    }
                }
                else if (requestCode == 1 && !StringUtils.isEmpty(theLarge))
                {// 相机
                    // For the camera, theLarge was set before launch, so the photo is decoded
                    // straight from that path.
                    bitmap = ImageUtils.loadImgThumbnail(theLarge, 120,
                        120);
                }
                // The bitmap only decides whether to continue. What gets displayed and uploaded is
                // the thumbnail file made below.
                if (bitmap != null)
                {
                    String savePath = NoteFileHelper
                        .getFilePath(MyFamilySettingActivity.this);
                    File savedir = new File(savePath);
                    // Creates the save directory if it is missing, so the thumbnail can be written
                    // into it.
                    if (!savedir.exists())
                    {
                        savedir.mkdirs();
                    }
                    String largeFileName = FileUtils.getFileName(theLarge);
                    String largeFilePath = savePath + largeFileName;
                    // A file whose name already starts with "thumb_" and that exists in the save
                    // directory is used as it is, so a thumbnail is not thumbnailed again.
                    if (largeFileName.startsWith("thumb_")
                        && new File(largeFilePath).exists())
                    {
                        theThumbnail = largeFilePath;
                        imgFile = new File(theThumbnail);
                    }
                    else
                    {
                        // Otherwise the thumbnail is "thumb_" plus the large file's name, in the
                        // save directory. For a name a.jpg that is thumb_a.jpg, and an existing
                        // one is reused.
                        String thumbFileName = "thumb_" + largeFileName;
                        theThumbnail = savePath + thumbFileName;
                        if (new File(theThumbnail).exists())
                        {
                            imgFile = new File(theThumbnail);
                        }
                        else
                        {
                            try
                            {
                                // Writes a thumbnail of theLarge to theThumbnail, passing 800 and
                                // 80 to the helper.
                                ImageUtils.createImageThumbnail(
                                    MyFamilySettingActivity.this, theLarge,
                                    theThumbnail, 800, 80);
                                imgFile = new File(theThumbnail);
                            }
                            catch (IOException e)
                            {
                                // After this exception imgFile keeps its earlier value, and the
                                // message below is still sent. The handler skips it only when that
                                // value is null.
                                e.printStackTrace();
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = imgFile;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
    //保存修改家庭信息
    private void requsetFamilySetting()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Only the family name is required. Genealogy, precepts and photo id may be empty.
        if (!"".equals(et_name.getText().toString())
            && et_name.getText().toString() != null)
        {
            list.add(new BasicNameValuePair("family_precepts", et_jiaxun
                .getText().toString()));
            list.add(new BasicNameValuePair("family_name", et_name.getText()
                .toString()));
            list.add(new BasicNameValuePair("genealogy", et_zuxi.getText()
                .toString()));
            // Holds either the existing photo id or the id from the last finished upload.
            list.add(new BasicNameValuePair("family_photo", img_ids));
            ApiClient.post(ApiClient.FAMILYsetting,
                list, new NetWorkLisner()
                {
                    @Override
                    public void onStop()
                    {
                        cancelPd();
                    }

                    @Override
                    public void onStart()
                    {
                        showPd();
                    }

                    @Override
                    public void onResultSuccess(JsonElement bizdata)
                    {
                        Gson gson = new Gson();
                        gson.toJson(bizdata);
                        Toast.makeText(MyFamilySettingActivity.this, "设置成功",
                            Toast.LENGTH_LONG).show();
                        // The application keeps the new family name, so other screens can show it
                        // without another fetch.
                        application.modifyFamilyNickName(et_name.getText()
                            .toString());
                        // The caller receives 666 as the result code.
                        setResult(666);
                        finish();
                    }

                    @Override
                    public void onResultError(MError error)
                    {
                        UIHelper.toastMsg(MyFamilySettingActivity.this, error.getError_info());
                        System.out.println("----------------------"
                            + error.getError_info());
                    }

                    @Override
                    public void onFailure(String mString, HttpException mException)
                    {
                        UIHelper.toastMsg(MyFamilySettingActivity.this, mString);
                        System.out.println("----------++++++++++++++------------"
                            + mString);
                    }
                });
        }
        else
        {
            // With an empty name, nothing is sent.
            Toast.makeText(getApplicationContext(), "您的家庭昵称不能为空",
                Toast.LENGTH_SHORT).show();
        }
    }

    public void go_check(View view)
    {
        // Only delegates to the save request. The View parameter lets it serve as a click handler.
        requsetFamilySetting();
    }
    private void requsetgetfamilyinfo()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        ApiClient.post(ApiClient.GETFAMILYINFO, list,
            new NetWorkLisner()
            {
                @Override
                public void onStop()
                {
                    cancelPd();
                }

                @Override
                public void onStart()
                {
                    showPd();
                }

                @Override
                public void onResultSuccess(JsonElement bizdata)
                {
                    Gson gson = new Gson();
                    gson.toJson(bizdata);
                    // Parses the reply directly from the JsonElement into a FamilyInfo.
                    familyInfo = gson.fromJson(bizdata, FamilyInfo.class);
                    if (familyInfo != null)
                    {
                        // Reads family_name as a field and updates the application's copy before
                        // the form is filled.
                        application.modifyFamilyNickName(familyInfo.family_name);
                    }
                    // init runs even when no record was parsed, and it then shows the no-family
                    // toast.
                    init();
                }

                @Override
                public void onResultError(MError error)
                {
                    UIHelper.toastMsg(MyFamilySettingActivity.this, error.getError_info());
                    System.out.println("----------------------"
                        + error.getError_info());
                }

                @Override
                public void onFailure(String mString, HttpException mException)
                {
                    UIHelper.toastMsg(MyFamilySettingActivity.this, mString);
                    System.out.println("----------++++++++++++++------------"
                        + mString);
                }
            });
    }
}
