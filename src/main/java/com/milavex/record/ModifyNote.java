/*
 * Lets the user edit or delete one existing memo note. On creation the screen reads the note id
 * and text from the launching Intent, stamps the current local time and loads the stored token; a
 * TextWatcher keeps a character counter against a 50-character limit. Save serialises id, type,
 * text and timestamp with Gson and posts them, and delete posts only the id after a confirmation
 * dialog. Both replies come back through handler, which closes the screen on code 1000 or resets
 * stored preferences on 2002.
 */
package com.milavex.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.DeleteNoteBean;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.HTTPBEAN.ModifyRecordBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.util.Calendar;

import okhttp3.OkHttpClient;

public class ModifyNote extends BaseActivity implements View.OnClickListener{
	private TextView time,num,save,content;
	private String year,month,day,hour,min,second;
	private String contents,type,times,newContent,token;
	private Calendar calendars;
	private Button exit;
	private LinearLayout cancel;
	private ImageBean imageBean;
	private Intent get;
	private OkHttpClient client ;
	private URLs url;
	private int id;
	private AlertDialog.Builder builder,builder1;
	private Gson gson;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Request tags passed to Http.HttpPost and matched as msg.what in handler; since a switch
	 * cannot repeat a case label, Enum.NOTOKEN must differ from both 0 and 1.
	 */
	public static final int Http_ModifyNote =0;
	public static final int Http_DeleteNote = 1;
	/**
	 * The constructor runs before any Context is ready, so only objects needing none are built
	 * here; views and preferences wait for initView.
	 */
	public ModifyNote() {
		client=new OkHttpClient();
		url=new URLs();
		gson=new Gson();
	}
	/**
	 * Must run after setContentView, because each findViewById here looks up views of the
	 * changenote layout.
	 */
	private void initView() {
		get=getIntent();
		// A missing id extra falls back to 0, and that value is then sent unchanged in both the
		// update and the delete request.
		id=get.getIntExtra("id",0);
		contents=get.getStringExtra("content");
		// The time is captured once here, so a later save sends the moment the screen opened, not
		// the moment Save was tapped.
		calendars=Calendar.getInstance();
		year=String.valueOf(calendars.get(Calendar.YEAR));
		month=String.valueOf(calendars.get(Calendar.MONTH)+1);
		day=String.valueOf(calendars.get(Calendar.DATE));
		hour=String.valueOf(calendars.get(Calendar.HOUR_OF_DAY));
		min=String.valueOf(calendars.get(Calendar.MINUTE));
		second=String.valueOf(calendars.get(Calendar.SECOND));

		// Pads single-digit parts to two digits: March gives MONTH 2, plus one is "3", stored as
		// "03"; the year is left unpadded.
		if(hour.length()==1){
			hour="0"+hour;
		}
		if(min.length()==1){
			min="0"+min;
		}
		if(month.length()==1){
			month="0"+month;
		}
		if(day.length()==1){
			day="0"+day;
		}
		if(second.length()==1){
			second="0"+second;
		}

		time=(TextView) findViewById(R.id.time);
		content=(TextView) findViewById(R.id.recordtext);
		type="备忘录";
		time.setText(year+"年"+month+"月"+day+"日 "+hour+":"+min+":"+second);
		content.setText(contents);
		cancel=(LinearLayout) findViewById(R.id.cancel);
		save=(TextView) findViewById(R.id.save);
		num=(TextView) findViewById(R.id.number);
		// Starts the counter from the existing note's length; a null content extra leaves the view
		// empty and shows 0/50.
		num.setText(content.length()+"/50");
		exit=(Button) findViewById(R.id.exit);

		sharedPreferences=getSharedPreferences("Baby",MODE_PRIVATE);
		editor=sharedPreferences.edit();
		// The token comes from the Baby preferences, with "123" when none is stored, unlike
		// Record, which takes it from the Intent.
		token=sharedPreferences.getString("token","123");
	}

	private void setListener() {
		cancel.setOnClickListener(this);
		exit.setOnClickListener(this);
		// before==0 marks a pure insertion and count==0 a pure deletion; an edit that both removes
		// and inserts matches none of the branches, so the counter keeps its previous text and
		// color.
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (before==0&s.toString().length()<=50) {
					num.setText(s.toString().length()+"/50");
					save.setTextColor(0xff58c08b);
				}
				// Each insertion that leaves the text above 50 builds and shows a fresh dialog and
				// paints the counter red; the text itself is not trimmed.
				if (before==0&s.toString().length()>50) {
					num.setText(s.toString().length()+"/50");
					builder = new AlertDialog.Builder(ModifyNote.this)
							.setIcon(R.mipmap.l144)
							.setTitle("Warming")
							.setMessage("输入内容不能多于50字")
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					num.setTextColor(Color.RED);
				}
				// Deleting down to empty satisfies this branch and the next, so Save and the
				// counter both turn gray in the same call.
				if (count==0&s.toString().length()==0) {
					num.setText(s.toString().length()+"/50");
					save.setTextColor(Color.GRAY);
				}
				if (count==0&s.toString().length()<=50) {
					num.setText(s.toString().length()+"/50");
					num.setTextColor(Color.GRAY);
				}
				if (count==0&s.toString().length()>50) {
					num.setText(s.toString().length()+"/50");
					num.setTextColor(Color.RED);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		save.setOnClickListener(this);



	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HideStatBar hideStatBar = new HideStatBar();
		hideStatBar.hide(this);
		setContentView(R.layout.changenote);

		initView();
		setListener();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancel:
				finish();
				break;
			case R.id.save:
				newContent=content.getText().toString();
				type="备忘录";
				// Server form of the captured time, yyyy-MM-dd HH:mm:ss with zero-padded fields,
				// as opposed to the display form set in initView.
				times=year+"-"+month+"-"+day+" "+hour+":"+min+":"+second;
				try {
					ModifyRecordBean modifyRecordBean=new ModifyRecordBean(id,type,newContent,times);
					String modifyStr=gson.toJson(modifyRecordBean);
					// The catch only sees exceptions thrown while issuing the request; the
					// server's answer is read in handler under Http_ModifyNote.
					Http.HttpPost(token,modifyStr,url.IP+"/ydy-account/note/update", Http_ModifyNote,handler);
				} catch (Exception e) {
					Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case R.id.exit:
				// The delete request is sent only from the positive button, and that dialog is
				// dismissed whether or not the call threw.
				builder1 = new AlertDialog.Builder(ModifyNote.this)
						.setIcon(R.mipmap.l144)
						.setTitle("Warming")
						.setMessage("确认要删除吗")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									DeleteNoteBean deleteNoteBean=new DeleteNoteBean(id);
									String modifyStr=gson.toJson(deleteNoteBean);
									Http.HttpPost(token,modifyStr,url.IP+"/ydy-account/note/delete", Http_DeleteNote,handler);
								} catch (Exception e) {
									Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								dialog.dismiss();

							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder1.create().show();
				break;
		}

	}
	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * creating the activity; it expects msg.obj to be the response body String and msg.what to be
	 * one of the request tags.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			String body = (String) msg.obj;
			switch (msg.what){
				case Http_ModifyNote:
					imageBean = gson.fromJson(body,ImageBean.class);
					// Code 1000 closes the editor; 2002 resets preferences and opens MainActivity
					// but, unlike the delete branch, leaves this screen open; any other code only
					// shows the server message.
					if (imageBean.getCode().equals("1000")){
						finish();
					}else if (imageBean.getCode().equals("2002")){
						Intent intent = new Intent(ModifyNote.this,MainActivity.class);
						String version = sharedPreferences.getString("version","123");
						// On commit, clear() is applied before the puts, so only version survives;
						// a missing version is written back as "123". commit() writes
						// synchronously before MainActivity starts.
						editor.clear();
						editor.putString("version",version);
						editor.commit();
						startActivity(intent);
						Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
					}
					break;
				case Http_DeleteNote:
					imageBean = gson.fromJson(body,ImageBean.class);
					if (imageBean.getCode().equals("1000")){
						finish();
					}else if (imageBean.getCode().equals("2002")){
						Intent intent = new Intent(ModifyNote.this,MainActivity.class);
						String version = sharedPreferences.getString("version","123");
						editor.clear();
						editor.putString("version",version);
						editor.commit();
						startActivity(intent);
						finish();
						Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
					}
					break;
				case Enum.NOTOKEN:
					// Code 2002: clear stored data except the version and go back to the login screen
					BEANFOR401 beanfor401 = gson.fromJson(body,BEANFOR401.class);
					// Only code 2002 is acted on here; any other code in this reply produces no
					// feedback.
					if (beanfor401.getCode().equals("2002")){
						Intent intent = new Intent(ModifyNote.this,MainActivity.class);
						String version = sharedPreferences.getString("version","123");
						editor.clear();
						editor.putString("version",version);
						editor.commit();
						startActivity(intent);
						Toast.makeText(BaseApp.getContext(),beanfor401.getMsg(),Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};
}
