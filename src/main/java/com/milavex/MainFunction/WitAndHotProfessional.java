/*
 * Shows a fever summary screen for one baby: profile, monthly fever figures and a chart of one
 * day's temperature history. Loading runs as a chain through the shared handler: onCreate requests
 * the user info, whose success reply sends the archive request, whose success reply sends today's
 * history request, whose reply is passed through initdata into Profession_ARC. Picking a date in
 * the dialog sends only the history request again, for that day. Every request posts its reply to
 * the handler under one of the HTTP_* codes, and each case expects the message object to be a JSON
 * string.
 */
package com.milavex.MainFunction;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyMonthInfoBean;
import com.milavex.HTTPBEAN.BabyMonthResultInfo;
import com.milavex.HTTPBEAN.GETHISTORYDATALIST_BEAN;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.Result_GetHistoryDataList;
import com.milavex.HTTPBEAN.SelectUserInfo;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.custom.ImageViewPlus;
import com.milavex.custom.Profession_ARC;
import com.milavex.statbar.HideStatBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 发热专业版
 * */
public class WitAndHotProfessional extends BaseActivity {
    private Gson gson;
    private GETHISTORYDATALIST_BEAN gethistorydatalist_bean;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageViewPlus head;
    private TextView babyname,burntime,hightest,lasttime,select;
    private ConstraintLayout selectl;
    private URLs url;
    private Profession_ARC profession_arc;
    private List<Float> data,data_wit;
    /**
     * Date the picker opens on, starting as today; the month is zero-based to match
     * DatePickerDialog.
     */
    private int getyear,getmonth,getday;
    private Result_GetHistoryDataList result_getHistoryDataList;
    private List<Result_GetHistoryDataList.DataBean> datalist;
    private String select_time;
    /**
     * Message codes that route each reply to its case in handleMessage.
     */
    public final static int HTTP_GETUSERINFO=0,HTTP_GETUSERMONTHINFO=1,HTTP_GETHISTORYDATALIST=2;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * replies are handled on that thread and can touch views directly.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String result=(String)msg.obj;
            switch (msg.what){
                case HTTP_GETUSERINFO:
                    SelectUserInfo selectUserInfo=gson.fromJson(result,SelectUserInfo.class);
                    // Code "1000" is the success code checked in every reply case here.
                    if(selectUserInfo.getCode().equals("1000")){
                        if(selectUserInfo.getData()!=null){
                            babyname.setText(selectUserInfo.getData().getNickName());
                            try{
                                Glide.with(WitAndHotProfessional.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                            }catch (Exception e){
                                NotificationSinger.getMSGToast("网络错误").show();
                                e.printStackTrace();
                            }
                            try {
                                int userid;
                                userid=selectUserInfo.getData().getId();
                                // The user id from this reply is needed for the archive request,
                                // so that request can only be sent once this reply has arrived.
                                BabyMonthInfoBean babyMonthInfoBean=new BabyMonthInfoBean(1,userid);
                                String json=gson.toJson(babyMonthInfoBean);
                                // If no token is stored, the literal "123" is sent in its place;
                                // the same default is used for every request in this class.
                                Http.HttpPost(sharedPreferences.getString("token","123"),json,url.TaoIP+"/userArchives/getUserArchivesList",HTTP_GETUSERMONTHINFO,handler);
                            }catch (Exception e){
                                NotificationSinger.getMSGToast("网络错误").show();
                                e.printStackTrace();
                            }
                        }
                    }else if (selectUserInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotProfessional.this,MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                case HTTP_GETUSERMONTHINFO:
                    BabyMonthResultInfo bean = gson.fromJson(result, BabyMonthResultInfo.class);
                    if (bean.getCode().equals("1000")) {
                        // Only the first record is shown; an empty record list leaves the three
                        // summary views unchanged, but the history request below is still sent.
                        if(bean.getData().getRecords().size()>0){
                            burntime.setText(String.valueOf(bean.getData().getRecords().get(0).getHaveFeverNum())+"次/月");
                            hightest.setText(String.valueOf(bean.getData().getRecords().get(0).getHighTemperature())+"℃");
                            lasttime.setText(String.valueOf(bean.getData().getRecords().get(0).getPersistentFever())+"分钟");
                        }
                        // The first history load always covers today, from 00:00:00 to 23:59:59.
                        gethistorydatalist_bean.setBeginTime(getNowData(System.currentTimeMillis(),"yyyy-MM-dd")+" 00:00:00");
                        gethistorydatalist_bean.setEndTime(getNowData(System.currentTimeMillis(),"yyyy-MM-dd")+" 23:59:59");
                        // The label's pattern must match the one initdata uses to parse this text
                        // back into a day start.
                        select.setText(getNowData(System.currentTimeMillis(),"yyyy年MM月dd日"));
                        try {
                            String jsondata=gson.toJson(gethistorydatalist_bean);
                            Http.HttpPost(sharedPreferences.getString("token","123"),jsondata,url.TaoIP+"/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryFiveMinBeginAndEnd",HTTP_GETHISTORYDATALIST,handler);
                        }catch (Exception e){
                            NotificationSinger.getMSGToast("网络错误").show();
                            e.printStackTrace();
                        }
                    } else if (bean.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotProfessional.this,MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                // History replies come from both the chained load and the date picker, and each
                // success reply replaces the chart data.
                case HTTP_GETHISTORYDATALIST:
                    result_getHistoryDataList=gson.fromJson(result,Result_GetHistoryDataList.class);
                    if(result_getHistoryDataList.getCode().equals("1000")){
                        datalist=result_getHistoryDataList.getData();
                        initdata(datalist);
                    }else if(result_getHistoryDataList.getCode().equals("2002")){
                        Toast.makeText(BaseApp.getContext(), result_getHistoryDataList.getMessage(), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(WitAndHotProfessional.this,MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                    }else {
                        Toast.makeText(BaseApp.getContext(), result_getHistoryDataList.getMessage(), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(WitAndHotProfessional.this,MainActivity.class);
                    }
                    break;
                // Replies with code Enum.NOTOKEN are read as BEANFOR401, whose text comes from
                // getMsg, and only its code "2002" triggers the reset and return to MainActivity.
                case Enum.NOTOKEN:
                    BEANFOR401 bean401=gson.fromJson(result,BEANFOR401.class);
                    if(bean401.getCode().equals("2002")){
                        Intent intent=new Intent(WitAndHotProfessional.this, MainActivity.class);
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        NotificationSinger.getMSGToast(bean401.getMsg()).show();
                    }
                    break;
            }
        }
    };

    /**
     * Formats an epoch-millisecond time with the given pattern in the default locale; onCreate
     * uses it with "yyyy", "MM" and "dd" to split today into picker fields.
     */
    public static String getNowData(long time,String parseFormat){
        Date date=new Date(time);
        SimpleDateFormat format=new SimpleDateFormat(parseFormat,Locale.getDefault());
        return format.format(date);
    }

    /**
     * Parses text into epoch milliseconds; if parsing fails, the Date created beforehand is kept,
     * so the current time is returned.
     */
    public static long getString2Date(String time,String parseFormat){
        SimpleDateFormat format=new SimpleDateFormat(parseFormat,Locale.getDefault());
        Date date= new Date();
        try {
            date=format.parse(time);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Turns absolute measure times into offsets from the start of the day shown in the select
     * label, so the chart can place points within one day.
     */
    private void initdata(List<Result_GetHistoryDataList.DataBean> datalist){
        if(datalist.size()>0){
            for(int i=0;i<datalist.size();i++){
                // The day start is parsed from the label, so it follows whichever date was last
                // chosen; a measure time equal to that start plus 30,600,000 becomes 30,600,000,
                // which is 08:30 if the times are in milliseconds.
                datalist.get(i).setMeasureTime(datalist.get(i).getMeasureTime()-getString2Date(select.getText().toString(),"yyyy年MM月dd日"));
            }
        }
        // Called even when the list is empty, so a day with no data replaces the previous day's
        // points.
        profession_arc.setdata(datalist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.witandhotprofessional);
        // Created before the picker listener and the request chain, which both fill in its begin
        // and end times.
        gethistorydatalist_bean = new GETHISTORYDATALIST_BEAN();
        head = (ImageViewPlus) findViewById(R.id.head);
        babyname = (TextView) findViewById(R.id.babyname);
        burntime = (TextView) findViewById(R.id.times);
        hightest = (TextView) findViewById(R.id.hightest);
        lasttime = (TextView) findViewById(R.id.lasttime);
        selectl=(ConstraintLayout)findViewById(R.id.select_datal);
        select=(TextView)findViewById(R.id.select_data);
        getyear=Integer.parseInt(getNowData(System.currentTimeMillis(),"yyyy"));
        // Subtracting one turns the formatted month, 1 to 12, into the 0 to 11 range
        // DatePickerDialog expects.
        getmonth=Integer.parseInt(getNowData(System.currentTimeMillis(),"MM"))-1;
        getday=Integer.parseInt(getNowData(System.currentTimeMillis(),"dd"));
        url = new URLs();
        profession_arc=(Profession_ARC)findViewById(R.id.arc);
        datalist=new ArrayList<>();
        // Gives the chart an empty list to draw before any history reply arrives.
        profession_arc.setdata(datalist);
        selectl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on the last chosen date, or on today before any choice.
                DatePickerDialog datePickerDialog=new DatePickerDialog(WitAndHotProfessional.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The label is written without zero padding; the yyyy年MM月dd日 pattern in
                        // initdata still parses it, since SimpleDateFormat accepts single-digit
                        // numeric fields when parsing.
                        String outdate=String.format("%d年%d月%d日",year,month+1,day);
                        select.setText(outdate);
                        getyear=year;
                        getmonth=month;
                        getday=day;
                        // Builds a zero-padded yyyy-MM-dd string from the picker values; month
                        // index 8 and day 7 give month+1 = 9 and day 7, both one digit, so the
                        // result is year-09-07.
                        if(String.valueOf(month+1).length()==2){
                            if(String.valueOf(day).length()==2){
                                select_time=String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day);
                            }else if(String.valueOf(day).length()==1){
                                select_time=String.valueOf(year)+"-"+String.valueOf(month+1)+"-0"+String.valueOf(day);
                            }
                        }
                        if(String.valueOf(month+1).length()==1){
                            if(String.valueOf(day).length()==1){
                                select_time=String.valueOf(year)+"-0"+String.valueOf(month+1)+"-0"+String.valueOf(day);
                            }else if(String.valueOf(day).length()==2){
                                select_time=String.valueOf(year)+"-0"+String.valueOf(month+1)+"-"+String.valueOf(day);
                            }
                        }
                        // Requests the whole chosen day, from midnight to the last second.
                        gethistorydatalist_bean.setBeginTime(select_time+" 00:00:00");
                        gethistorydatalist_bean.setEndTime(select_time+" 23:59:59");
                        try {
                            String jsondata=gson.toJson(gethistorydatalist_bean);
                            Http.HttpPost(sharedPreferences.getString("token","123"),jsondata,url.TaoIP+"/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryFiveMinBeginAndEnd",HTTP_GETHISTORYDATALIST,handler);
                        }catch (Exception e){
                            NotificationSinger.getMSGToast("网络错误").show();
                            e.printStackTrace();
                        }
                    }
                },getyear,getmonth,getday);
                datePickerDialog.show();
            }
        });
        // Gson, the preferences and the editor are created here, before the first request below,
        // because the handler reads all three; the click listener above only uses them later, when
        // the user picks a date.
        gson=new Gson();
        sharedPreferences = getSharedPreferences("Baby",MODE_PRIVATE);
        // Falls back to "123" when no account number is stored; the account number is sent with
        // every history request.
        gethistorydatalist_bean.setAccountNo(sharedPreferences.getString("accountNo", "123"));
        editor = sharedPreferences.edit();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WitAndHotProfessional.this.finish();
            }
        });
        //获取宝宝信息
        try{
            // This call starts the load chain; the baby id defaults to 0 when none is stored, and
            // this request goes to url.IP while the later requests in the chain go to url.TaoIP.
            Http.HttpGet(sharedPreferences.getString("token","123"),url.IP + "/ydy-account"+"/userInfo/"+ String.valueOf(sharedPreferences.getInt("babyid", 0)),HTTP_GETUSERINFO,handler);
        }catch (Exception e){
            NotificationSinger.getMSGToast("网络错误").show();
            e.printStackTrace();
        }
    }
}
