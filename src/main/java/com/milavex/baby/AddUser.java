/*
 * Collects a new baby profile on one form screen, uploads an optional cropped head photo, and
 * submits the profile to the account service. Tapping a row opens a dialog that writes the chosen
 * value into a label, into the shared AddNewUser object adds, and usually into a slot of the check
 * array. The confirm button sums check and posts adds as JSON only when every required slot is set
 * and the phone number matches. A photo goes from the gallery or camera to a crop activity, then
 * through a decode, a JPEG re-save and a multipart upload whose returned URL is stored into adds.
 * Replies reach Handlers, which fetch the baby list, store its size and first id, or clear
 * preferences and return to login on code "2002".
 */
package com.milavex.baby;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.AddNewUser;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.base.BaseActivity;
import com.milavex.family.AddFamily;
import com.milavex.statbar.HideStatBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

/**
 * All form state lives in fields, so every dialog listener and Handler below reads and writes the
 * same adds, check and choice values.
 */
public class AddUser extends BaseActivity {
    /**
     * These what codes go to the Http helper and are matched in handler. HTTP_GETUSERLIST is 0,
     * like uploadHandler's success code, but the two never meet because they are sent to different
     * Handler objects.
     */
    public static final int HTTP_ADDNEWUSER = 1;
    public static final int HTTP_GETUSERLIST = 0;
    private String[] stringsex;
    private Button confirm;
    private ImageView back;
    private ImageView head;
    private TextView addfamily;
    /**
     * This is the index tapped in whichever single-choice dialog is open. The sex dialog and both
     * convulsion dialogs share it, so each resets it to 0 before showing, matching the preselected
     * first item.
     */
    private int choice;
    private AlertDialog.Builder builder;
    private Intent get;
    /**
     * This is read from the launching Intent's "exist" extra and is false when that extra is
     * absent.
     */
    private Boolean exist;
    private Bitmap bitmap;
    private TextView tage;
    private TextView bdata;
    private TextView tname;
    private TextView phone;
    private TextView twight;
    private TextView theight;
    private TextView babyname;
    private TextView babysex;
    private TextView babyhight;
    private TextView babywight;
    private TextView babyifill;
    private TextView babyifillg;
    private TextView babybirthday;
    private TextView birthday1;
    private ConstraintLayout lwight;
    private ConstraintLayout lheight;
    private ConstraintLayout lbirthday;
    private ConstraintLayout lsex;
    private ConstraintLayout lifill;
    private ConstraintLayout lifillg;
    private String[] wightlist;
    private String[] heightlist;
    private String[] ifill;
    private String[] ifillg;
    private Calendar calendar;
    private String year;
    private String month;
    private String day;
    private String ret;
    private String token;
    /**
     * This is the JPEG that getFile writes from the cropped bitmap and hands to SubImage.
     */
    private File headimage;
    private int familyid;
    /**
     * The request body is built up field by field from the dialogs and serialized with Gson when
     * confirm is pressed.
     */
    private AddNewUser adds;
    private final OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    private String nickName;
    private String contact;
    private BabyInfoList babyInfoList;
    private URLs url;
    private String datebirths;
    private String birthday;
    private SimpleDateFormat simpleDateFormat;
    private Date datebirth;
    private GregorianCalendar cal1;
    private GregorianCalendar cal2;
    private long difference;
    private SimpleDateFormat s1;
    /**
     * These set the date the picker first shows. getmonth uses the 0-based month of DatePicker, so
     * 2015, 1, 1 opens on 1 February 2015.
     */
    private int getyear = 2015;
    private int getmonth = 1;
    private int getday = 1;
    ConstraintLayout lbabyname;
    ConstraintLayout lphone;
    /**
     * Each slot is a completion flag for one required field: 0 birthday, 1 sex, 2 height, 3
     * weight, 5 contact and 6 name. Index 4 is never set in this class, so a fully filled form
     * sums to 6, which is the total confirm tests for.
     */
    int[] check = {0, 0, 0, 0, 0, 0, 0};
    private SharedPreferences sharedPreferences1;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * 裁剪图片的宽(Intent)
     */
    private static int output_X = 480;
    /**
     * 剪裁图片的高(Intent)
     */

    private static int output_Y = 480;

    /**
     * 临时的头像文件
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    //裁剪后头像文件名的后缀
    private static final String CROP_IMAGE_FILE_NAME = "bala_crop.jpg";
    /**
     * These are the request codes for startActivityForResult, and onActivityResult tells them
     * apart: gallery pick, camera capture and crop result.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * The external storage root is set in onCreate and used as the folder for each crop output
     * file.
     */
    private String mExtStorDir;
    /**
     * The crop activity writes to this file URI, and onActivityResult decodes the result from here
     * rather than from the returned Intent.
     */
    private Uri mUriPath;
    private String returnstring;
    private int new_icon = 0xa3;
    private ImageView headImage = null;
    /**
     * This is the content type sent on the file part in SubImage.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Both the write-storage request and the camera request use PERMISSION_READ_AND_CAMERA.
     * Because of this, onRequestPermissionsResult calls useCamera again after either one is
     * granted.
     */
    private final int PERMISSION_READ_AND_CAMERA = 0;
    private final int PERMISSION_READ = 1;
    /**
     * useCamera sets this capture target with a timestamped name, and onActivityResult reads it
     * back after the photo is taken.
     */
    private File file;

    /**
     * 检查读取权限后从相册选择头像
     */
    private void checkReadPermission() {
        /*
         * 在打开系统的图片库之前，
         * 需要检查当前是否有访问读取文件的权限
         */
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
            // When storage read is denied, the permission is requested and the gallery opens later
            // from onRequestPermissionsResult under PERMISSION_READ. When it is already granted,
            // the gallery opens at once.
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_READ);
        } else {
            choseHeadImageFromGallery();
        }
    }

    /**
     * 从图库中选择照片时运行这个事件
     */
    private void choseHeadImageFromGallery() {
        // ACTION_PICK over the MediaStore images collection lets the user choose one picture,
        // whose URI comes back under CODE_GALLERY_REQUEST.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }


    /** 检查设备是否存在SDCard的工具方法
     */

    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as a card, so read-only or removed storage returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }



    /**
     * 使用照相机拍摄照片文件
     */
    private void useCamera() {
        // The capture intent is built first but launched only if the camera permission is already
        // held.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name comes from currentTimeMillis, so each capture gets a new file in the test
        // folder. mkdirs creates that folder if it is missing.
        file = new File(Environment.getExternalStorageDirectory().
                getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        // The camera app receives a FileProvider content URI with a read grant rather than a raw
        // path. getUriForFile throws unless a provider with this authority is configured for the
        // file's location.
        Uri fileUri = FileProvider.getUriForFile(this,
                "com.milavex.baby.teste.fileprovider", file);
        //添加Uri读取权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            // Without camera permission the prepared intent is dropped. useCamera runs again from
            // onRequestPermissionsResult and creates a fresh file name.
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_READ_AND_CAMERA);
        } else {
            startActivityForResult(intent, CODE_CAMERA_REQUEST);
        }
    }


    /**
     * 按照指定的图像宽度和高度返回经过缩放的图像资源
     */
    public static Bitmap zoomImage(Bitmap bm, double newWidth, double newHeight) {
        // 获得图片的宽高
        float width = bm.getWidth();
        // The scale factor on each axis is target size over current size. For example, 1000×800
        // resized to 500×400 gives 0.5 on both axes. createBitmap then applies the matrix with
        // filtering to the whole source.
        float height = bm.getHeight();
        // 计算缩放比例
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * The bitmap is returned unchanged when its quality-100 JPEG is at most 1000 KB. Otherwise
     * both sides shrink by the same factor, so the pixel count drops roughly in proportion to the
     * excess size.
     */
    private Bitmap imageZoom(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();//初始化一个流对象
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//把bitmap100%高质量压缩 到 output对象里
        if (baos.toByteArray().length / 1024 > 1000) {
            // The division by 1024 is integer division before the result widens to double. For
            // example, 4,100,000 bytes gives 4003 KB, so i = 4.003 and its square root is about
            // 2.0, which halves each side and quarters the pixel count.
            double i = baos.toByteArray().length / 1024;
            i = i / 1000;
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
        }
        return bitmap;
    }

    /**
     * Looks up every view and reads the launch state. This must run after setContentView, because
     * findViewById searches the inflated layout.
     */
    private void initView() {
        // The editor from this preferences file is the one the Handlers use to clear the session
        // and store usernum and babyid.
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        lbabyname = (ConstraintLayout) findViewById(R.id.lbabyname);
        head = (ImageView) findViewById(R.id.head);
        babyname = (TextView) findViewById(R.id.babyname);
        lphone = (ConstraintLayout) findViewById(R.id.lphone);
        lbirthday = (ConstraintLayout) findViewById(R.id.lbirthday);
        babybirthday = (TextView) findViewById(R.id.birthday);
        phone = (TextView) findViewById(R.id.phone);
        lsex = (ConstraintLayout) findViewById(R.id.lsex);
        babysex = (TextView) findViewById(R.id.babysex);
        url = new URLs();
        tname = (TextView) findViewById(R.id.tname);
        // This opens the same "Baby" preferences file as sharedPreferences, so token and usernum
        // read the same either way.
        sharedPreferences1 = getSharedPreferences("Baby", MODE_PRIVATE);
        twight = (TextView) findViewById(R.id.tweight);
        theight = (TextView) findViewById(R.id.thight);
        tage = (TextView) findViewById(R.id.tage);
        bdata = (TextView) findViewById(R.id.bdata);
        back = (ImageView) findViewById(R.id.back);
        // Both arrays are allocated here and filled in initData with "0" to "159". The height and
        // weight dialogs index into them by tapped position.
        wightlist = new String[160];
        heightlist = new String[160];
        lheight = (ConstraintLayout) findViewById(R.id.lhight);
        lwight = (ConstraintLayout) findViewById(R.id.lwight);
        lifill = (ConstraintLayout) findViewById(R.id.lifill);
        lifillg = (ConstraintLayout) findViewById(R.id.lifillg);
        babyhight = (TextView) findViewById(R.id.hight);
        babywight = (TextView) findViewById(R.id.wight);
        babyifill = (TextView) findViewById(R.id.ifill);
        babyifillg = (TextView) findViewById(R.id.ifillg);
        calendar = Calendar.getInstance();
        // The yyyyMMdd format parses the compact birth string built in the date listener.
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        s1 = new SimpleDateFormat("yyyy-MM-dd");
        confirm = (Button) findViewById(R.id.OK);
        get = getIntent();
        // This token is sent with every request, and "123" is used when none is stored.
        token = sharedPreferences1.getString("token", "123");
        exist = get.getBooleanExtra("exist", false);
        // familyid falls back to 1 when the launching Intent has no such extra.
        familyid = get.getIntExtra("familyid", 1);
        addfamily = (TextView) findViewById(R.id.addfamily);
        // All ten fields start null. Gson's default settings leave null fields out of the JSON, so
        // anything never chosen, such as the convulsion answers, is absent from the request.
        adds = new AddNewUser(null, null, null, null, null, null, null, null, null, null);
    }
    /**
     * 保存裁剪之后的图片数据
     */
    private void setImageToHeadView(Intent picdata, Bitmap bitmap) {
        // The head view and upload are updated only when the crop returned an Intent; with null
        // data nothing changes.
        if (picdata != null) {
            try {
                head.setImageBitmap(bitmap);
                // The preview is set before the file write and upload, so the picture appears even
                // if the upload fails.
                headimage = getFile(bitmap);
                try {
                    // The upload is asynchronous, so adds receives the image URL only once
                    // uploadHandler processes a successful reply. A profile confirmed before that
                    // point goes without a head image.
                    SubImage(headimage);
                } catch (Exception e) {
                    Toast.makeText(AddUser.this, "网络错误请稍候再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Attaches a listener to every row and button. Each listener opens its own dialog and writes
     * the result into labels, adds and check.
     */
    private void setSpinner() {

        lphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(AddUser.this);
                // The positive button only copies the text into the phone label. Validation and
                // check[5] are handled when confirm is pressed.
                builder = new AlertDialog.Builder(AddUser.this).setTitle("请输入联系方式").setView(editText).setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        phone.setText(editText.getText().toString());
                    }
                });
                builder.create().show();
            }
        });
        lbabyname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(AddUser.this);
                // The name goes to both the row label and the header label tname, and check[6] is
                // also set at confirm time.
                builder = new AlertDialog.Builder(AddUser.this).setTitle("请输入宝宝姓名").setView(editText).setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        babyname.setText(editText.getText().toString());
                        tname.setText(editText.getText().toString());
                    }
                });
                builder.create().show();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // AddFamily opens on top without finishing this screen, so going back returns to the form
        // with its values kept.
        addfamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent add = new Intent(AddUser.this, AddFamily.class);
                startActivity(add);
            }
        });

        head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String[] items = new String[]{"从相册中选择", "相机"};
                builder = new AlertDialog.Builder(AddUser.this)
                        .setIcon(R.mipmap.l144)
                        .setTitle("列表dialog")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The gallery path begins with the read-permission check.
                                if (items[which].equals("从相册中选择")) {
                                    checkReadPermission();
                                }
                                if (items[which].equals("相机")) {
                                    // The camera path first checks storage write in
                                    // applyWritePermission; useCamera then checks the camera
                                    // permission.
                                    applyWritePermission();
                                }
                            }
                        });
                builder.create().show();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact and name are read from the labels at click time. Flags 5 and 6 are
                // recomputed on every press, so clearing a field later clears its flag.
                contact = phone.getText().toString();
                nickName = babyname.getText().toString();
                if(nickName.length() > 0){
                    check[6] = 1;
                }else {
                    check[6] = 0;
                }
                if(contact.length() > 0){
                    check[5] = 1;
                }else {
                    check[5] = 0;
                }
                // The pattern accepts 11 digits that start with 1: a "1", any digit, then nine
                // more. "13800000000" matches, while "23800000000" or a ten-digit string fails.
                Pattern pattern = Pattern.compile("^(1[0-9])\\d{9}$");
                Matcher matcher = pattern.matcher(contact);
                // These two toasts are extra warnings only; whether the request is sent is decided
                // below.
                if(nickName.length() == 0){
                    Toast.makeText(AddUser.this, "宝宝名字不能为空", Toast.LENGTH_SHORT).show();
                }
                if(contact.length() != 11 || !matcher.matches()){
                    Toast.makeText(AddUser.this, "请输入正确的11位电话号码", Toast.LENGTH_SHORT).show();
                }
                adds.setContact(contact);
                adds.setNickName(nickName);
                // This sums the completion flags. Since index 4 is never set, a sum of 6 means all
                // six required fields were chosen.
                int d = 0;
                for (int i : check) {
                    d += i;
                }
                // Each missing field overwrites returnstring in order, so the last missing one
                // wins. With both birthday and name missing, the user sees "请填写名称".
                if (check[0] == 0) {
                    returnstring = "请填写生日";
                }
                if (check[1] == 0) {
                    returnstring = "请填写性别";
                }
                if (check[2] == 0) {
                    returnstring = "请填写身高";
                }
                if (check[3] == 0) {
                    returnstring = "请填写体重";
                }
                if (check[5] == 0) {
                    returnstring = "请填写联系方式";
                }
                if (check[6] == 0) {
                    returnstring = "请填写名称";
                }
                // Sending requires all six flags plus a valid phone number. The warning toasts
                // above do not stop a send by themselves.
                if (d == 6 && contact.length() == 11 && matcher.matches()) {
                    try {
                        String adduser = gson.toJson(adds);
                        // handler receives the reply under HTTP_ADDNEWUSER, and on code "1000" it
                        // requests the baby list.
                        Http.HttpPost(token, adduser, url.IP + "/ydy-account/userInfo", HTTP_ADDNEWUSER, handler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddUser.this, returnstring, Toast.LENGTH_SHORT).show();
                }
            }
        });
        lbirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen date, or on the initial default, because the
                // listener writes getyear, getmonth and getday back.
                DatePickerDialog d = new DatePickerDialog(AddUser.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month + 1 is needed because DatePicker months are 0-based. For example,
                        // year 2015, month 0, day 5 shows "2015年1月5日".
                        String times = String.format("%d年%d月%d日", year, month + 1, dayOfMonth);
                        bdata.setText(times);
                        babybirthday.setText(times);
                        getyear = year;
                        getmonth = month;
                        getday = dayOfMonth;
                        check[0] = 1;
                        long newDate = System.currentTimeMillis();
                        // These branches zero-pad month and day to two digits, which the yyyyMMdd
                        // parse needs. Year 2015, month 0, day 5 gives datebirths "20150105" and
                        // birthday "2015-01-05".
                        if (String.valueOf(month + 1).length() == 2) {
                            if (String.valueOf(dayOfMonth).length() == 2) {
                                datebirths = String.valueOf(year) + String.valueOf(month + 1) + String.valueOf(dayOfMonth);
                                birthday = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
                            }else if (String.valueOf(dayOfMonth).length() == 1){
                                datebirths = String.valueOf(year) + String.valueOf(month + 1) + "0" + String.valueOf(dayOfMonth);
                                birthday = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + "0" + String.valueOf(dayOfMonth);
                            }
                        }else if (String.valueOf(month+1).length() == 1){
                            if (String.valueOf(dayOfMonth).length() == 1){
                                datebirths = String.valueOf(year) + "0" + String.valueOf(month + 1) + "0" + String.valueOf(dayOfMonth);
                                birthday = String.valueOf(year) + "-" + "0" + String.valueOf(month + 1) + "-" + "0" + String.valueOf(dayOfMonth);
                            }else if (String.valueOf(dayOfMonth).length() == 2){
                                datebirths = String.valueOf(year) + "0" + String.valueOf(month + 1) + String.valueOf(dayOfMonth);
                                birthday = String.valueOf(year) + "-" + "0" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
                            }
                        }


                        try{

                            // The compact form is parsed only to compute the age; adds stores the
                            // dashed form.
                            datebirth = simpleDateFormat.parse(datebirths);
                            adds.setBirth(birthday);
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                        if (newDate > 0){
                            // Whole days since birth come from integer division by the
                            // milliseconds in a day. The age is that count divided by 365, rounded
                            // down, so 1000 days shows "2岁".
                            difference = (newDate - datebirth.getTime())/(24*60*60*1000);
                            tage.setText(String.valueOf(difference/365)+"岁");
                        }else {
                            Toast.makeText(AddUser.this,"获取系统时间失败，请退出重试",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, getyear, getmonth, getday);
                d.show();
            }
        });
        // Sex is stored in adds as "1" for 男 and "2" for 女.
        lsex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 0;
                builder = new AlertDialog.Builder(AddUser.this).setIcon(R.mipmap.l144).setTitle("请选择宝宝性别").setSingleChoiceItems(stringsex, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = which;
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // choice was reset to 0 before showing, so pressing 确定 without tapping
                        // selects the preselected first option, 男.
                        if (choice != -1) {
                            babysex.setText(stringsex[choice]);
                            // check[1] is cleared first and set again only for the two known
                            // labels.
                            check[1] = 0;
                            if (stringsex[choice].equals("男")) {
                                check[1] = 1;
                                adds.setSex("1");
                            } else if (stringsex[choice].equals("女")) {
                                check[1] = 1;
                                adds.setSex("2");
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });
        lheight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(AddUser.this)
                        .setIcon(R.mipmap.l144)
                        .setTitle("请选择身高")
                        .setItems(heightlist, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The labels append a "cm" unit, but adds.height receives the bare
                                // number "0" to "159" from initData.
                                babyhight.setText(String.valueOf(heightlist[which])+"cm");
                                theight.setText(String.valueOf(heightlist[which])+"cm");
                                if(String.valueOf(heightlist[which]) != null){
                                    adds.setHeight(String.valueOf(heightlist[which]));
                                    check[2] = 1;
                                }
                            }
                        });
                builder.create().show();
            }
        });
        // The weight dialog uses the same 0 to 159 range, shows " kg" in the labels and stores the
        // bare number in adds.
        lwight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(AddUser.this)
                        .setIcon(R.mipmap.l144)
                        .setTitle("请选择体重")
                        .setItems(wightlist, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                babywight.setText(String.valueOf(wightlist[which])+" kg");
                                twight.setText(String.valueOf(wightlist[which])+" kg");
                                if(String.valueOf(wightlist[which]) != null){
                                    adds.setWeight(String.valueOf(wightlist[which]));
                                    check[3] = 1;
                                }

                            }
                        });
                builder.create().show();
            }
        });
        // The first convulsion question stores "是" as "1" and "否" as "0". It never touches check,
        // so leaving it unanswered does not block confirm.
        lifill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 0;
                builder = new AlertDialog.Builder(AddUser.this)
                        .setIcon(R.mipmap.l144)
                        .setTitle("请选择是否有惊厥史")
                        .setSingleChoiceItems(ifill, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                choice = which;
                                Log.d("choice",String.valueOf(choice));
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("我选择的choice",String.valueOf(choice));
                                if(choice != -1){
                                    Log.d("choice",String.valueOf(choice));
                                    babyifill.setText(ifill[choice]);
                                    if(ifill[choice].equals("是")){
                                        adds.setIsJingjue("1");
                                    }else if(ifill[choice].equals("否")){
                                        adds.setIsJingjue("0");
                                    }
                                }
                            }
                        });
                builder.create().show();
            }
        });
        // The second convulsion row opens a dialog over ifillg and writes into isInheritJingjue.
        // Like the first, it is not counted in check.
        lifillg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 0;
                builder = new AlertDialog.Builder(AddUser.this).setIcon(R.mipmap.l144)
                        .setTitle("请选择是否有惊厥史")
                        .setSingleChoiceItems(ifillg, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                choice = which;
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (choice != -1) {
                            babyifillg.setText(ifillg[choice]);
                            if(ifill[choice].equals("是")){
                                adds.setIsInheritJingjue("1");
                            }else if(ifill[choice].equals("否")){
                                adds.setIsInheritJingjue("0");
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });

    }


    /**
     * Uploads the file as multipart form field "file" and returns at once. OkHttp runs the reply
     * callback on its own thread, which forwards the result to uploadHandler.
     */
    public void SubImage(File file) {
        final OkHttpClient client = new OkHttpClient();
        final URLs urls = new URLs();
        // The whole file is sent under the fixed part name "testImage.png" with the MEDIA_TYPE_PNG
        // content type.
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "testImage.png",fileBody)
                .build();
        // The token header comes from the "Baby" preferences, or "123" when none is stored.
        Request request = new Request.Builder()
                .url(urls.IP + "/ydy-plat/uploadFile")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                // The body is read once as a string before branching, so both the 200 and 401
                // paths carry its text.
                String data = response.body().string();
                int code = response.code();
                Log.d("提交头像", data);
                // obtainMessage ties the Message to uploadHandler, which was created during field
                // initialization and so uses the looper of the thread that built the activity. Its
                // handleMessage therefore runs there, off OkHttp's callback thread.
                Message message = uploadHandler.obtainMessage();
                // uploadHandler reads only slot 1 of this array, which holds the body.
                message.obj = new String[]{null, data};
                // HTTP 200 becomes what 0 and 401 becomes Enum.NOTOKEN. Any other status shows the
                // generic handlerError toast without passing the body.
                if (code == 200) {
                    message.what = 0;
                    uploadHandler.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    uploadHandler.sendMessage(message);
                } else {
                    Message m = handlerError.obtainMessage();
                    handlerError.sendMessage(m);
                }
            }

        });
    }


    /**
     * On Android 6.0 and later, storage write must be granted at runtime. Below that, permissions
     * are granted at install, so useCamera runs directly.
     */
    public void applyWritePermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        /* 写权限的访问有运行时权限的问题,版本大于android6.0时
        才进入代码进行权限的处理
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果有写的权限
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                /*
                  申请权限
                 */
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_READ_AND_CAMERA);
            }
        } else {
            useCamera();
            /*
                android版本号小于6.0,可以直接拍照
             */
        }
    }



    /**
     * 裁剪原始的图片
     */
    public void cropRawPhoto(Uri uri) {

        // Starts the system crop action, whose output is picked up under CODE_RESULT_REQUEST.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        //设置裁剪
        intent.putExtra("crop", "true");

        //aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // The crop is fixed at a 1:1 aspect and a 480×480 output taken from output_X and output_Y.
        intent.putExtra("aspectY", 1);

        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);

        // The name is the current milliseconds followed by "bala_crop.jpg", which gives each crop
        // its own file in mExtStorDir.
        String name = System.currentTimeMillis() + CROP_IMAGE_FILE_NAME;
        File tempFile = new File(mExtStorDir, name);
        // A plain file URI built from the path is kept in mUriPath, so onActivityResult can open
        // the same file.
        mUriPath = Uri.parse("file://" + tempFile.getAbsolutePath());

        //将剪切好的图片输出到指定的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // This second put of "return-data" replaces the earlier true. The crop therefore writes to
        // EXTRA_OUTPUT instead of returning a bitmap in the Intent.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    //将output 的bitmap对象转换为文件
    public File getFile(Bitmap bitmap) {
        // The bitmap is compressed to a quality-50 JPEG in memory first, then copied into the
        // file.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//初始化一个流对象
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//把bitmap按50%质量压缩 到 output对象里

        // The path is always temp.jpg at the external storage root, so each call overwrites the
        // previous file. Both the camera branch and the upload path go through here.
        File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
        int count = 0;
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            // The copy uses 100 KB chunks, writing only count bytes each time, until read returns
            // -1.
            byte[] buffer = new byte[1024 * 100];

            //读取数据到 buffer对象，从0开始读，读到buffer.length为止
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are only printed, so the File is returned whether or not the write succeeded.
        return file;
    }

    //用于相机拍照将可用的本地路径转换为URI的方法
    public Uri getImageContentUri(File file) {

        // Finds the MediaStore row whose DATA column equals the file's absolute path.
        String filepath = file.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filepath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            @SuppressLint("Range") int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // For an indexed file, the row's _ID is appended to the external images collection
            // URI.
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else {
            if (file.exists()) {
                // MediaStore refuses to take a _data path from apps (Android 11+): hand the file on as ours
                return FileProvider.getUriForFile(this, "com.milavex.baby.teste.fileprovider", file);
            } else {
                // null is returned when the file is neither indexed nor present on disk, and
                // cropRawPhoto then receives that null.
                return null;
            }
        }
    }



    /**
     * Fills the dialog option arrays. It must run after initView has allocated wightlist and
     * heightlist.
     */
    public void initData() {
        stringsex = new String[]{"男", "女"};
        int w = 0;
        // Each list gets 160 entries, "0" to "159", so the tapped index equals the chosen value.
        while (w < 160) {
            wightlist[w] = String.valueOf(w);
            w++;
        }
        int h = 0;
        while (h < 160) {
            heightlist[h] = String.valueOf(h);
            h++;
        }
        // The literal labels here are the same strings the sex and convulsion listeners compare
        // against with equals.
        ifill = new String[]{"是", "否"};
        ifillg = new String[]{"是", "否"};

    }

    /**
     * Shows the NotificationSinger toast for any upload reply other than 200 or 401; the message
     * content is ignored.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };

    /**
     * Receives Http helper replies, with the response body string in msg.obj and the request code
     * in msg.what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = (String) msg.obj;
            switch (msg.what) {
                case HTTP_ADDNEWUSER:
                    // The add reply is parsed as ImageBean only to read its code field.
                    ImageBean imageBean = gson.fromJson(ret, ImageBean.class);
                    String code = imageBean.getCode();
                    if (code.equals("1000")) {
                        try {
                            // Success chains straight into the list request, whose reply returns
                            // to this same Handler under HTTP_GETUSERLIST.
                            Http.HttpGet(token, url.IP + "/ydy-account/userInfo/all", HTTP_GETUSERLIST, handler);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }else if (code.equals("2002")){
                        Toast.makeText(BaseApp.getContext(),"账户已过期，请重新登录",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(AddUser.this, MainActivity.class);
                        // "version" is saved before the clear and written back afterwards. After
                        // commit the file holds only "version", or "123" if it was absent, and the
                        // token and usernum are dropped.
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                    }
                    break;
                case HTTP_GETUSERLIST:
                    babyInfoList = gson.fromJson(ret, BabyInfoList.class);
                    if (babyInfoList.getCode().equals("1000")) {
                        if (babyInfoList.getData() != null) {
                            // usernum is the list size and babyid is the id of the first entry.
                            // Both are committed before Loading starts, and finish removes this
                            // screen from the back stack.
                            editor.putInt("usernum", (babyInfoList.getData().size()));
                            editor.putInt("babyid", babyInfoList.getData().get(0).getId());
                            editor.commit();
                            Log.d("获取用户id", String.valueOf(babyInfoList.getData().get(0).getId()));
                            Intent intent = new Intent(AddUser.this, Loading.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (babyInfoList.getCode().equals("2002")) {
                        Intent intent = new Intent(AddUser.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // A NOTOKEN message is acted on only when its body carries code "2002".
                case Enum.NOTOKEN:
                    BEANFOR401 b = gson.fromJson(ret, BEANFOR401.class);
                    if (b.getCode().equals("2002")) {
                        Intent intent = new Intent(AddUser.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), b.getMsg(), Toast.LENGTH_LONG).show();
                    }
            }
        }
    };
    /**
     * Handles SubImage replies; msg.obj is the String[] with the body at index 1.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String[] returndata = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    ImageBean bean = gson.fromJson(returndata[1], ImageBean.class);
                    String url = bean.getData();
                    String code = bean.getCode();
                    if (code.equals("1000")) {
                        // On "1000", the data field holds the uploaded image URL, which the next
                        // confirm sends as headImg.
                        adds.setHeadImg(url);
                    }else if (code.equals("2002")){
                        Intent intent = new Intent(AddUser.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        // Unlike the session-expiry paths in handler, this one also finishes the
                        // activity.
                        finish();
                        Toast.makeText(BaseApp.getContext(),bean.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 b = gson.fromJson(returndata[1], BEANFOR401.class);
                    if (b.getCode().equals("2002")) {
                        Intent intent = new Intent(AddUser.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), b.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    /**
     * A cancelled result returns before reaching super; other results are dispatched by request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                // The picked image URI goes straight to the crop activity.
                cropRawPhoto(data.getData());
                break;

            case CODE_CAMERA_REQUEST:
                if (hasSdcard()) {
                    // The camera wrote the full photo to this.file. The local variable file
                    // shadows the field, so this.file here still means the original capture.
                    bitmap = BitmapFactory.decodeFile(this.file.getAbsolutePath());
                    // The capture is re-saved as the quality-50 temp.jpg, and that copy is what
                    // gets cropped.
                    File file = getFile(bitmap);
                    // The media scanner broadcast names the original capture, so the camera photo
                    // appears in MediaStore.
                    Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBc.setData(Uri.fromFile(this.file));
                    sendBroadcast(intentBc);
                    // The crop receives a URI for temp.jpg from getImageContentUri: a MediaStore
                    // id if the file is indexed, otherwise a FileProvider URI.
                    cropRawPhoto(getImageContentUri(file));
                } else {
                    Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG).show();
                }

                break;
            case CODE_RESULT_REQUEST:
                try {
                    // The crop result is read from mUriPath because return-data is false.
                    Bitmap bm=BitmapFactory.decodeStream(getContentResolver().openInputStream(mUriPath));
                    setImageToHeadView(data,bm);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before any crop runs, because cropRawPhoto creates its output file
        // here.
        mExtStorDir = Environment.getExternalStorageDirectory().toString();
        new HideStatBar().hide(this);
        NotificationSinger.isNetConnect(this);
        setContentView(R.layout.adduser);
        // The order matters: initView creates views and arrays, initData fills the arrays, and
        // setSpinner attaches listeners that use both.
        initView();
        initData();
        setSpinner();
        // A missing or zero usernum makes the back button's container invisible. usernum is stored
        // only after a successful baby-list fetch.
        if(sharedPreferences.getInt("usernum",0) == 0){
            ((View) back.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_READ_AND_CAMERA:
                // Any denied entry shows a toast and stops. Otherwise useCamera runs, and it may
                // then request the camera permission under the same code, so an empty result array
                // also reaches useCamera.
                for (int i = 0; i < grantResults.length; i++)
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "该设备不支持拍照上传",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                //通过授权,进行下一步拍照操作
                useCamera();
                break;
            case PERMISSION_READ:
                // Only the first result is read, since checkReadPermission asks for a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choseHeadImageFromGallery();
                }

                break;
            default:
                break;
        }

    }
}
