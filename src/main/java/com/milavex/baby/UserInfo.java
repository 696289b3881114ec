/*
 * Shows one baby's profile, which arrives as JSON in the launching intent, and lets the account
 * that owns it edit the fields, change the head image or delete the profile on the server.
 * onCreate runs initView, then initData, then setcantclick, then setSpinner. Those steps parse the
 * intent into selectUserInfo, seed the pending update object adds, fill the views, lock the rows
 * and attach the dialogs. Every dialog, the birthday picker and the image upload write into the
 * shared adds, and the edit and delete buttons PUT it whole. The image path runs from a click on
 * the head through a permission request, then the gallery or camera, then a crop, then getFile and
 * SubImage, and finally uploadHandler. Server replies reach the UI thread through Handlers. A code
 * "2002" or a 401 clears the "Baby" preferences except "version" and opens MainActivity.
 */
package com.milavex.baby;

import android.Manifest;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.AddNewUser;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.HTTPBEAN.SelectUserInfo;
import com.milavex.HTTPBEAN.UserInfoList;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.adapter.BabyListAdapter;
import com.milavex.base.BaseActivity;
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
import java.util.List;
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
 * Field adds is the single pending update body: the dialog callbacks, the birthday picker and
 * uploadHandler all write into it, and both PUT calls serialize the whole object.
 */
public class UserInfo extends BaseActivity {

    /**
     * Passed to Http.HttpPUT as the message code so the reply lands in handler's first case;
     * uploadHandler also switches on 0, but it is a separate Handler, so the two never mix.
     */
    public static final int HTTP_ADDNEWUSER = 0;

    private ImageView sname, back, head;
    private TextView bdata, tname, twight, theight, tage, edit;
    private TextView phone, babyname, babysex, babyhight, babywight;
    private TextView babybirthday;
    private TextView babyname1, babyifill, babyifillg;
    /**
     * Calendar.getInstance() holds the current time; the birthday picker opens from getyear,
     * getmonth and getday instead.
     */
    private Calendar calendar;
    /**
     * Shared by the sex dialog and both yes/no dialogs; each click handler resets it to 0 before
     * showing, so confirming without a tap takes the first item, which matches the preselected
     * index 0.
     */
    private int choice;
    private SimpleDateFormat simpleDateFormat, birthFormat;
    private AlertDialog.Builder builder;

    private String[] stringname, stringsex, ifill, ifillg;
    private String date1, contact;
    private String year, month, day;
    private Date datebirth;
    /**
     * Initial date for the birthday picker; DatePickerDialog months are zero-based, so 1 here
     * opens on February, and after a pick these hold the chosen date so the picker reopens there.
     */
    private int getyear = 2015;
    private int getmonth = 1;
    private int getday = 1;
    ConstraintLayout lphone, lbabyname, lbirthday, lsex, lheight, lwight, lifill, lifillg;
    private String[] wightlist, heightlist;
    /**
     * 0 means the screen is read-only and 1 means edit mode; only the edit button's handler flips
     * it.
     */
    int flag = 0;
    private AddNewUser adds;
    Gson gson = new Gson();
    private String body;
    private SharedPreferences sharedPreferences;
    private Button confirm;
    private SharedPreferences.Editor editor;
    private SelectUserInfo selectUserInfo;


    private long difference;
    private GregorianCalendar cal1, cal2;
    private String id;
    private String token;
    private String datebirths;
    private URLs url;
    private String birthday;
    private String nickName;
    /**
     * Target of the camera capture; set in useCamera and read back in onActivityResult under
     * CODE_CAMERA_REQUEST.
     */
    private File file;
    private File headimage;
    private Bitmap bitmap;
    /**
     * Distinct request codes that route each returning activity result to its case in
     * onActivityResult.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Width and height in pixels asked of the crop activity; with aspect 1:1 the crop is a 480 by
     * 480 square.
     */
    private static int output_X = 480;
    private static int output_Y = 480;
    private static final String CROP_IMAGE_FILE_NAME = "bala_crop.jpg";
    /**
     * External storage root, captured in onCreate; cropRawPhoto writes each crop result into this
     * directory.
     */
    private String mExtStorDir;
    /**
     * File URI that the crop activity writes into; cropRawPhoto sets it before launching, and the
     * CODE_RESULT_REQUEST case reads it, so these two must stay paired.
     */
    private Uri mUriPath;
    private int new_icon = 0xa3;
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    /**
     * Content type declared for the multipart part built in SubImage.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private ImageView headImage = null;
    /**
     * Request code shared by the storage-write request in applyWritePermission and the camera
     * request in useCamera, so both answers return through the same branch of
     * onRequestPermissionsResult, which calls useCamera again once nothing is denied.
     */
    private final int PERMISSION_READ_AND_CAMERA = 0;
    private final int PERMISSION_READ = 1;

    public UserInfo() {
    }

    /**
     * Opens the gallery at once if read access is held; otherwise it asks for it, and
     * onRequestPermissionsResult opens the gallery only when the first result is a grant.
     */
    private void checkReadPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ);//打开相册读写权限授权页面
        } else {
            choseHeadImageFromGallery();
        }
    }

    /**
     * 选择图库图片并裁剪
     */
    private void choseHeadImageFromGallery() {
        // ACTION_PICK on the external images collection returns the chosen picture as a content
        // URI in data.getData(), which the CODE_GALLERY_REQUEST case hands to cropRawPhoto.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);

    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        // Returns true only for MEDIA_MOUNTED; a read-only mount or no external storage gives
        // false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures the bitmap by encoding it as JPEG at quality 100 and, if that is over 1000 KB,
     * shrinks each side by the square root of the ratio so the area drops by the full ratio. For
     * example, 4000 KB gives i = 4, and a 2000x1500 image becomes 1000x750. b.length / 1024 is
     * integer division, so the size is rounded down to whole KB before the comparison.
     */
    private Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间 单位：KB
        double maxSize = 1000.00;
        //将bitmap放至数组中，意在获得bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        //判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        return bitMap;
    }

    /**
     * Must run before initData, which reads selectUserInfo, wightlist and heightlist, all of which
     * are created here.
     */
    private void initView() {
        head = findViewById(R.id.head);
        lbabyname = findViewById(R.id.lbabyname);
        lphone = findViewById(R.id.lphone);
        lbirthday = findViewById(R.id.lbirthday);
        lsex = findViewById(R.id.lsex);
        lheight = findViewById(R.id.lhight);
        lwight = findViewById(R.id.lwight);
        lifill = findViewById(R.id.lifill);
        lifillg = findViewById(R.id.lifillg);
        babybirthday = findViewById(R.id.birthday);
        babyname = (TextView) findViewById(R.id.babyname);
        babysex = (TextView) findViewById(R.id.babysex);
        babyhight = (TextView) findViewById(R.id.hight);
        babywight = (TextView) findViewById(R.id.wight);
        babyifill = (TextView) findViewById(R.id.ifill);
        babyifillg = (TextView) findViewById(R.id.ifillg);
        phone = (TextView) findViewById(R.id.phone);
        tname = (TextView) findViewById(R.id.tname);
        twight = (TextView) findViewById(R.id.tweight);
        theight = (TextView) findViewById(R.id.thight);
        tage = (TextView) findViewById(R.id.tage);
        bdata = (TextView) findViewById(R.id.bdata);
        // Both arrays hold 160 entries and are filled with "0" to "159" in initData, so a dialog
        // index equals the value it shows.
        wightlist = new String[160];
        heightlist = new String[160];
        calendar = Calendar.getInstance();
        // Two formats are kept: yyyyMMdd parses the strings built from dates, and yyyy-MM-dd is
        // the layout of the stored birth; initData converts from the second to the first.
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        birthFormat = new SimpleDateFormat("yyyy-MM-dd");
        confirm = findViewById(R.id.OK);
        edit = findViewById(R.id.useredit);
        back = findViewById(R.id.back);
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        body = intent.getStringExtra("body");
        // The whole screen is driven by the "body" extra parsed into SelectUserInfo; every later
        // read of server values goes through selectUserInfo.getData().
        selectUserInfo = gson.fromJson(body, SelectUserInfo.class);
        String headImg = selectUserInfo.getData().getHeadImg();
        try {
            // Only an exception thrown while starting the Glide request reaches this catch and its
            // toast.
            Glide.with(this).load(headImg).into(head);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        Log.d("是否一样", sharedPreferences.getString("accountNo", "123") + "---" + selectUserInfo.getData().getAccountNo());
        // A missing "accountNo" reads as "123"; when the stored account differs from the record's,
        // the edit button is hidden, so the viewer can never leave read-only mode.
        if (!sharedPreferences.getString("accountNo", "123").equals(selectUserInfo.getData().getAccountNo())) {
            Log.d("走了", "走了吗");
            edit.setVisibility(View.INVISIBLE);
        }
        editor = sharedPreferences.edit();
        // adds starts with only the existing birth filled in; the other fields stay null until a
        // dialog, the upload or the save check sets them.
        adds = new AddNewUser(selectUserInfo.getData().getBirth(), null, null, null, null, null, null, null, null, null);
    }

    private final OkHttpClient client = new OkHttpClient();


    /**
     * Shows the toast from NotificationSinger for upload replies that are neither 200 nor 401;
     * created as a field of the activity, so it handles messages on the main thread.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };

    /**
     * Handles replies to both PUT calls; the body is parsed as ImageBean only to read its code and
     * message.
     */
    Handler handler = new Handler() {

        private String ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String string = (String) msg.obj;
            ret = string;
            switch (msg.what) {
                case HTTP_ADDNEWUSER:
                    ImageBean imageBean = gson.fromJson(ret, ImageBean.class);
                    // Any code other than "1000" is reported; only "2002" also logs the user out.
                    if (!imageBean.getCode().equals("1000")) {
                        if (imageBean.getCode().equals("2002")) {
                            //回到登录页，只保留版本号
                            Intent intent = new Intent(UserInfo.this, MainActivity.class);
                            // Version is read before clear() so that it survives the commit; every
                            // other key in "Baby", including token and usernum, is wiped.
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();

                            startActivity(intent);
                            finish();
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            //其他错误
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // The NOTOKEN reply is parsed as BEANFOR401, whose text comes from getMsg rather
                // than getMessage.
                case Enum.NOTOKEN:
                    String json = (String) msg.obj;
                    BEANFOR401 beanfor401 = gson.fromJson(json, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        //回到登录页，只保留版本号
                        Intent intent = new Intent(UserInfo.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();

                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };

    /**
     * Receives the result of SubImage from the OkHttp thread; on code "1000" the returned data
     * string becomes adds' head image, so the new image reaches the profile only when the next PUT
     * sends adds.
     */
    Handler uploadHandler = new Handler() {
        private BabyListAdapter adapter;
        private List<UserInfoList> list;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String string = (String) msg.obj;
            switch (msg.what) {
                //上传成功
                case 0:
                    ImageBean imageBean = gson.fromJson(string, ImageBean.class);
                    Log.d("头像string", string);
                    if (imageBean.getCode().equals("1000")) {
                        adds.setHeadImg(imageBean.getData());
                    } else {
                        // Same logout as handler: keep only "version", clear the rest and open
                        // MainActivity.
                        if (imageBean.getCode().equals("2002")) {
                            //回到登录页，只保留版本号
                            Intent intent = new Intent(UserInfo.this, MainActivity.class);
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();

                            startActivity(intent);
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            //其他错误
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case Enum.NOTOKEN:
                    String json = (String) msg.obj;
                    BEANFOR401 beanfor401 = gson.fromJson(json, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        //回到登录页，只保留版本号
                        Intent intent = new Intent(UserInfo.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();

                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };


    /**
     * Does nothing when the crop result carried no intent; otherwise it shows the bitmap at once,
     * writes it to temp.jpg through getFile and uploads that file, with a toast if starting the
     * upload throws.
     */
    private void setImageToHeadView(Intent intent, Bitmap bitmap) {
        if (intent != null) {
            try {
                head.setImageBitmap(bitmap);
                headimage = getFile(bitmap);
                try {
                    SubImage(headimage);

                } catch (Exception e) {
                    Toast.makeText(this, "网络错误请稍候再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Attaches every click handler; the dialogs only update views and adds, and nothing is sent
     * until the edit button or the confirm button issues a PUT.
     */
    private void setSpinner() {

        lphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone dialog changes only the displayed text; the number enters adds later,
                // and only if it passes the check on the edit button.
                final EditText editText = new EditText(UserInfo.this);
                builder = new AlertDialog.Builder(UserInfo.this).setTitle("请输入联系方式").setView(editText).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setHint(selectUserInfo.getData().getContact());
                        phone.setText(editText.getText().toString());
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        lbabyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(UserInfo.this);
                // The hint shows the current server name; a confirmed entry updates both the row
                // and the header name, and it is checked for emptiness when edit mode is left.
                editText.setHint(selectUserInfo.getData().getNickName());
                builder = new AlertDialog.Builder(UserInfo.this).setTitle("请输入宝宝姓名").setView(editText).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        babyname.setText(editText.getText().toString());
                        tname.setText(editText.getText().toString());
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is sent as the same PUT with isDeleted "1". It is allowed only while
                // the stored usernum is above 1, and usernum is lowered before the request: 2
                // becomes 1 and the request goes out, while 1, or a missing key read as 0, gives
                // the refusal toast.
                adds.setIsDeleted("1");
                Log.d("剩余数量", String.valueOf(sharedPreferences.getInt("usernum", 0)));
                if (sharedPreferences.getInt("usernum", 0) > 1) {
                    editor.putInt("usernum", sharedPreferences.getInt("usernum", 0) - 1).commit();

                    try {
                        String sJson = gson.toJson(adds);
                        Http.HttpPUT(token, sJson, url.IP + "/ydy-account/userInfo/" + id, HTTP_ADDNEWUSER, handler);

                    } catch (Exception e) {
                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // The activity finishes without waiting, so the handler's reply may arrive
                    // after the screen has closed.
                    finish();
                } else {
                    Toast.makeText(UserInfo.this, "仅剩余一个宝宝时不可删除", Toast.LENGTH_LONG).show();
                }
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = {"从相册中选择", "相机"};
                builder = new AlertDialog.Builder(UserInfo.this).setIcon(R.mipmap.l144).setTitle("列表dialog").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both branches match on the label text, so the strings in items and these
                        // comparisons must change together; gallery goes through the read
                        // permission and camera through the write permission.
                        if (items[which].equals("从相册中选择")) {
                            checkReadPermission();
                        }
                        if (items[which].equals("相机")) {
                            applyWritePermission();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo.this.finish();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag 0 unlocks the rows and shows "保存", and flag 1 locks them again and shows
                // "编辑"; the validation below therefore runs only on the press that leaves edit
                // mode.
                if (flag == 0) {
                    setcanclick();
                    flag = 1;
                    edit.setText("保存");
                    Log.d("tag-", String.valueOf(flag));
                } else if (flag == 1) {
                    flag = 0;
                    setcantclick();
                    edit.setText("编辑");
                    Log.d("tag-", String.valueOf(flag));
                }
                if (edit.getText().toString().equals("编辑")) {
                    contact = phone.getText().toString();
                    nickName = babyname.getText().toString();
                    // The pattern accepts exactly 11 digits starting with 1; for example, a
                    // 10-digit string or one starting with 2 fails and is rejected.
                    Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
                    Matcher m = p.matcher(contact);
                    // An invalid name or phone puts the server value back on screen and leaves
                    // adds unchanged, so the PUT that follows carries the old value or none.
                    if (nickName.length() == 0) {
                        Toast.makeText(UserInfo.this, "宝宝名字不能为空", Toast.LENGTH_SHORT).show();
                        babyname.setText(selectUserInfo.getData().getNickName());
                        tname.setText(selectUserInfo.getData().getNickName());
                    } else {
                        adds.setNickName(nickName);
                    }
                    if (!(contact.length() == 11 && m.matches())) {
                        Toast.makeText(UserInfo.this, "请输入正确的11位电话号码", Toast.LENGTH_SHORT).show();
                        phone.setText(selectUserInfo.getData().getContact());
                    } else {
                        adds.setContact(contact);
                    }
                }


                // Runs on every press, both entering and leaving edit mode, sending the whole adds
                // to userInfo/{id}, and the reply goes to handler.
                try {
                    String sJson = gson.toJson(adds);
                    Http.HttpPUT(token, sJson, url.IP + "/ydy-account/userInfo/" + id, HTTP_ADDNEWUSER, handler);

                } catch (Exception e) {
                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        lbirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(UserInfo.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // onDateSet gives a zero-based month, so month + 1 is shown.
                        bdata.setText(String.format("%d年%d月%d日", year, month + 1, day));
                        getyear = year;
                        getmonth = month;
                        getday = day;
                        babybirthday.setText(String.format("%d年%d月%d日", year, month + 1, day));

                        long currentTimeMillis = System.currentTimeMillis();
                        // The four branches zero-pad month and day into datebirths (yyyyMMdd) and
                        // birthday (yyyy-MM-dd). For example, year 2019, month 2, day 5 becomes
                        // "20190305" and "2019-03-05", and 2019, 11, 25 becomes "20191225" and
                        // "2019-12-25".
                        if (String.valueOf(month + 1).length() == 2) {
                            if (String.valueOf(day).length() == 2) {
                                datebirths = String.valueOf(year) + String.valueOf(month + 1) + String.valueOf(day);
                                birthday = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
                            } else if (String.valueOf(day).length() == 1) {
                                datebirths = String.valueOf(year) + String.valueOf(month + 1) + "0" + String.valueOf(day);
                                birthday = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-0" + String.valueOf(day);
                            }
                        }
                        if (String.valueOf(month + 1).length() == 1) {
                            if (String.valueOf(day).length() == 1) {
                                datebirths = String.valueOf(year) + "0" + String.valueOf(month + 1) + "0" + String.valueOf(day);
                                birthday = String.valueOf(year) + "-0" + String.valueOf(month + 1) + "-0" + String.valueOf(day);
                            } else if (String.valueOf(day).length() == 2) {
                                Log.d("和没跑呢", "111");
                                datebirths = String.valueOf(year) + "0" + String.valueOf(month + 1) + String.valueOf(day);
                                birthday = String.valueOf(year) + "-0" + String.valueOf(month + 1) + "-" + String.valueOf(day);
                            }
                        }

                        try {
                            // birthday is saved to the preferences and to adds only after
                            // datebirths parses; on a ParseException datebirth keeps its earlier
                            // value.
                            datebirth = simpleDateFormat.parse(datebirths);
                            editor.putString("birthday", birthday);
                            editor.commit();
                            adds.setBirth(birthday);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (currentTimeMillis > 0) {
                            // The millisecond gap divided by 86,400,000 gives whole days, and days
                            // / 365 gives whole years; for example, 800 days shows "2岁", and leap
                            // days are not counted.
                            difference = (currentTimeMillis - datebirth.getTime()) / (24 * 60 * 60 * 1000);
                            tage.setText(String.valueOf(difference / 365) + "岁");
                        } else {
                            Toast.makeText(UserInfo.this, "获取系统时间失败，请退出重试", Toast.LENGTH_SHORT).show();
                        }


                    }
                }, getyear, getmonth, getday);
                datePickerDialog.show();
            }
        });
        lsex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 0;
                builder = new AlertDialog.Builder(UserInfo.this).setIcon(R.mipmap.l144).setTitle("请选择宝宝性别").setSingleChoiceItems(stringsex, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = which;
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "男" is sent as sex "1" and "女" as "2", the same codes initData reads
                        // back.
                        if (choice != -1) {
                            babysex.setText(stringsex[choice]);
                            if (stringsex[choice].equals("男")) {
                                adds.setSex("1");
                            } else if (stringsex[choice].equals("女")) {
                                adds.setSex("2");
                            }

                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        lheight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(UserInfo.this).setIcon(R.mipmap.l144).setTitle("请选择身高").setItems(heightlist, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface finalDialog, int which) {
                        // Items are "0" to "159", so the chosen index becomes the height string
                        // sent in adds, and the header and row both show it with "cm".
                        babyhight.setText(String.valueOf(heightlist[which]) + "cm");
                        theight.setText(String.valueOf(heightlist[which]) + " cm");
                        if (String.valueOf(heightlist[which]) != null) {
                            adds.setHeight(String.valueOf(heightlist[which]));
                        }
                    }


                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        lwight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(UserInfo.this).setIcon(R.mipmap.l144).setTitle("请选择体重").setItems(wightlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface finalDialog, int which) {
                        // Same flow as height: the chosen index is the weight string, shown with "
                        // kg" and stored in adds.
                        babywight.setText(String.valueOf(wightlist[which]) + " kg");
                        twight.setText(String.valueOf(wightlist[which]) + " kg");
                        if (String.valueOf(wightlist[which]) != null) {
                            adds.setWeight(String.valueOf(wightlist[which]));
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        lifill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 0;
                builder = new AlertDialog.Builder(UserInfo.this).setIcon(R.mipmap.l144).setTitle("请选择是否有惊厥史").setSingleChoiceItems(ifill, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = which;
                        Log.d("choice", String.valueOf(choice));

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("我选择的choice", String.valueOf(choice));

                        // "是" is sent as "1" and "否" as "0", matching the values initData maps
                        // back to these labels.
                        if (choice != -1) {
                            Log.d("choice", String.valueOf(choice));
                            babyifill.setText(ifill[choice]);
                            if (ifill[choice].equals("是")) {
                                adds.setIsJingjue("1");
                            } else if (ifill[choice].equals("否")) {
                                adds.setIsJingjue("0");
                            }

                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        lifillg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 0;
                // Writes setIsInheritJingjue with "1" or "0" after a confirmed choice; the row
                // text comes from ifillg.
                builder = new AlertDialog.Builder(UserInfo.this).setIcon(R.mipmap.l144).setTitle("请选择是否有惊厥史").setSingleChoiceItems(ifillg, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = which;

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (choice != -1) {
                            babyifillg.setText(ifillg[choice]);
                            if (ifill[choice].equals("是")) {
                                adds.setIsInheritJingjue("1");
                            } else if (ifill[choice].equals("否")) {
                                adds.setIsInheritJingjue("0");
                            }

                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * Enables every editable row and shows the confirm button; disabled views do not dispatch
     * clicks, so the dialogs work only between these two calls.
     */
    private void setcanclick() {
        head.setEnabled(true);
        lbabyname.setEnabled(true);
        lphone.setEnabled(true);
        lbirthday.setEnabled(true);
        lsex.setEnabled(true);
        lheight.setEnabled(true);
        lwight.setEnabled(true);
        lifill.setEnabled(true);
        lifillg.setEnabled(true);
        confirm.setVisibility(View.VISIBLE);

    }

    /**
     * Locks every row that setcanclick unlocks and hides the confirm button; onCreate calls it
     * before setSpinner so the screen opens read-only.
     */
    private void setcantclick() {
        head.setEnabled(false);
        lbabyname.setEnabled(false);
        lphone.setEnabled(false);
        lbirthday.setEnabled(false);
        lsex.setEnabled(false);
        lheight.setEnabled(false);
        lwight.setEnabled(false);
        lifill.setEnabled(false);
        lifillg.setEnabled(false);
        confirm.setVisibility(View.INVISIBLE);
    }


    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any crop can start, since cropRawPhoto builds its output path from it.
        mExtStorDir = Environment.getExternalStorageDirectory().toString();
        // The status bar is hidden before setContentView inflates the layout.
        HideStatBar hide = new HideStatBar();
        hide.hide(UserInfo.this);
        setContentView(R.layout.userinfo);
        // Order matters: initData needs the views and selectUserInfo from initView, and the
        // listeners are attached after the rows are locked.
        initView();
        initData();
        setcantclick();
        setSpinner();
    }

    private void useCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建File对象，用于存储拍照后的图片
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        // The camera app receives a FileProvider content URI plus a read grant, since it writes
        // into a file owned by this app.
        Uri uri = FileProvider.getUriForFile(UserInfo.this, "com.milavex.baby.teste.fileprovider", file);
        intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without camera permission this only asks; a grant comes back through
        // onRequestPermissionsResult, which calls useCamera again and builds a new file path.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, PERMISSION_READ_AND_CAMERA);
        } else {
            startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户没有进行有效的设置操作，返回
        if (resultCode == RESULT_CANCELED) {

            return;
        }

        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                // The picked content URI goes straight to the crop step.
                cropRawPhoto(data.getData());
                break;

            case CODE_CAMERA_REQUEST:
                if (hasSdcard()) {
                    // Decodes the full photo and re-saves it through getFile as temp.jpg at JPEG
                    // quality 50. The media scan is sent for the original capture, while the crop
                    // is given a URI for temp.jpg.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    File f = getFile(bitmap);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    mediaScanIntent.setData(uri);
                    sendBroadcast(mediaScanIntent);
                    cropRawPhoto(getImageContentUri(f));
                } else {
                    Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG)
                            .show();
                }

                break;

            case CODE_RESULT_REQUEST:
                try {
                    // The cropped image is read from the file at mUriPath, because cropRawPhoto
                    // leaves "return-data" false and the crop activity writes to EXTRA_OUTPUT.
                    Bitmap cropped = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(mUriPath));
                    setImageToHeadView(data, cropped);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    // 缩放图片
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    //上传服务器代码
    public void SubImage(File file) {

        OkHttpClient client = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, file);

        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "testImage.png", fileBody).build();

        Request request;
        Request.Builder aBuilder = new Request.Builder();
        request = aBuilder
                .url(url.IP + "/ydy-plat" + "/uploadFile")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody)
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, so results are passed to the
        // main thread as Messages instead of touching views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String string;
                // The body can be read only once, so the string is kept and travels in msg.obj to
                // the handler, which parses it again.
                string = response.body().string();
                int code;
                code = response.code();
                Log.d("提交头像", string);
                Message msg = uploadHandler.obtainMessage();
                msg.obj = string;
                code = response.code();
                // HTTP 200 goes to uploadHandler case 0, 401 goes to its NOTOKEN case, and every
                // other status goes to handlerError with no body.
                if (code == 200) {
                    JsonObject asJsonObject = (JsonObject) new JsonParser().parse(string);
                    ImageBean imageBean;
                    imageBean = gson.fromJson(string, ImageBean.class);
                    String status = imageBean.getData();
                    msg.what = 0;//成功
                    uploadHandler.sendMessage(msg);
                } else if (code == 401) {
                    msg.what = Enum.NOTOKEN;
                    uploadHandler.sendMessage(msg);
                } else {
                    //错误处理
                    Message msgc = handlerError.obtainMessage();
                    handlerError.sendMessage(msgc);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the camera flow, any denied entry stops with a toast; otherwise useCamera runs, and
        // it may ask again under the same code for the camera permission, so a write grant leads
        // to the camera request and that grant leads to the capture.
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "该设备不支持拍照上传", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            useCamera();
        } else if (requestCode == PERMISSION_READ) {
            // The gallery opens only when a first result exists and is a grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choseHeadImageFromGallery();
            }
        }
    }

    //检查拍照权限：
    public void applyWritePermission() {
        String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permissions exist only from Android M, so older versions go straight to the
        // camera; the request here uses the Activity method that was added in M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(UserInfo.this, strings[0]) == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                //请求权限
                UserInfo.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_AND_CAMERA);
            }
        } else {
            useCamera();
        }
    }

    /**
     * 裁剪原始的图片
     */
    public void cropRawPhoto(Uri uri) {

        // Uses the implicit crop action with a 1:1 aspect and a 480 by 480 output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);

        // A milliseconds prefix gives each crop its own file name, such as
        // "<millis>bala_crop.jpg", in the external storage root.
        String fileName = String.valueOf(System.currentTimeMillis()) + CROP_IMAGE_FILE_NAME;

        mUriPath = Uri.parse("file://" + new File(mExtStorDir, fileName).getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // This overrides the earlier "return-data" true, since an extra keeps only its last value,
        // so the result is always taken from the file.
        intent.putExtra("return-data", false);

        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    public void initData() {
        // id feeds the userInfo/{id} path of both PUT calls, and url supplies the server base used
        // there and by SubImage.
        id = String.valueOf(selectUserInfo.getData().getId());
        phone.setText(selectUserInfo.getData().getContact());
        babyname.setText(selectUserInfo.getData().getNickName());
        stringsex = new String[]{"男", "女"};
        url = new URLs();
        babybirthday.setText(selectUserInfo.getData().getBirth());
        tname.setText(selectUserInfo.getData().getNickName());
        bdata.setText(selectUserInfo.getData().getBirth());
        theight.setText(String.valueOf(selectUserInfo.getData().getHeight()) + " cm");
        twight.setText(String.valueOf(selectUserInfo.getData().getWeight()) + " kg");
        // Sex 1 and 2 and the yes/no flags 1 and 0 map to labels; any other value leaves the
        // layout's default text.
        if (selectUserInfo.getData().getSex() == 1) {
            babysex.setText("男");
        } else if (selectUserInfo.getData().getSex() == 2) {
            babysex.setText("女");
        }
        if (selectUserInfo.getData().getIsJingjue() == 1) {
            babyifill.setText("是");
        } else if (selectUserInfo.getData().getIsJingjue() == 0) {
            babyifill.setText("否");
        }
        if (selectUserInfo.getData().getIsInheritJingjue() == 1) {
            babyifillg.setText("是");
        } else if (selectUserInfo.getData().getIsInheritJingjue() == 0) {
            babyifillg.setText("否");
        }

        babyhight.setText(String.valueOf(selectUserInfo.getData().getHeight()) + " cm");
        babywight.setText(String.valueOf(selectUserInfo.getData().getWeight()) + " kg");
        ifill = new String[]{"是", "否"};
        ifillg = new String[]{"是", "否"};
        // Index and value are equal, so picking item 72 sends "72".
        for (int i = 0; i < 160; i++) {
            wightlist[i] = String.valueOf(i);
        }
        for (int i = 0; i < 160; i++) {
            heightlist[i] = String.valueOf(i);
        }

        try {
            // Converts the stored "yyyy-MM-dd" birth to "yyyyMMdd" and parses it; for example,
            // "2019-03-05" becomes "20190305". Age then uses the same days / 365 rule as the
            // picker, and a parse failure leaves the age text untouched.
            date1 = simpleDateFormat.format(birthFormat.parse(selectUserInfo.getData().getBirth()));
            datebirth = simpleDateFormat.parse(date1);
            if (System.currentTimeMillis() > 0) {
                long days = (System.currentTimeMillis() - datebirth.getTime()) / (24 * 60 * 60 * 1000);
                tage.setText(String.valueOf(days / 365) + "岁");
            } else {
                Toast.makeText(this, "获取系统时间失败，请退出重试", Toast.LENGTH_SHORT).show();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Encodes at JPEG quality 50 into memory, then copies the bytes in 100 KB chunks to one fixed
     * file, temp.jpg, in the external root. Each call overwrites the previous image, and the same
     * File is returned even when writing threw.
     */
    public File getFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        //以50%的质量压缩
        File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
        try {
            file.createNewFile();
            //在外部存储根目录新建一个 temp.jpg的文件
            FileOutputStream fos = new FileOutputStream(file);
            InputStream in = new ByteArrayInputStream(baos.toByteArray());
            byte[] buf = new byte[1024 * 100];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();//关闭数据流
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks for the MediaStore image row whose DATA column equals the file path, asking only
        // for its _ID.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                // MediaStore refuses to take a _data path from apps (Android 11+): hand the file on as ours
                return FileProvider.getUriForFile(this, "com.milavex.baby.teste.fileprovider", imageFile);
            } else {
                return null;
            }
        }
    }
}
