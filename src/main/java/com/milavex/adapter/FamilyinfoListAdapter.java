/*
 * Shows the members of a family group as rows with a delete button and removes a member through a
 * server call. The constructor takes the group data, token and group id from a DeleteBean. In mode
 * 1 a row can be dragged sideways to reveal the delete button; in mode 0 dragging is blocked.
 * Tapping delete on a member other than the current account sends a PUT through OkHttp. Its
 * worker-thread callback passes the result to one of two Handlers, and the success one removes the
 * member from the list and refreshes.
 */
package com.milavex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.HTTPBEAN.DeleteBean;
import com.milavex.HTTPBEAN.DeleteFamily;
import com.milavex.HTTPBEAN.FamilyGroupInfo;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import org.json.JSONException;

public class FamilyinfoListAdapter extends BaseAdapter {
    private final List<FamilyGroupInfo.DataBean.AccountListBean> mlist;
    Context mContext;
    private LinearLayout contentLayout;
    private VelocityTracker velocityTracker;
    private int start;
    private int end;
    private float x;
    private float y;
    private int deletewidth;
    DeleteBean mdeleteBean;
    private final FamilyGroupInfo.DataBean data;
    private final String token;
    private final int id;
    private URLs url = new URLs();
    private OkHttpClient client = new OkHttpClient();
    private Interpolator interpolator;
    private final int mode;
    private final String accountnum;
    Gson gson = new Gson();
    private LayoutInflater inflater;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * adapter, so that thread must have one, such as the main thread. This handler shows the
     * shared notification toast when the delete call returns a non-200 status.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.obj holds the raw response body and the Bundle holds the deleted accountNo. Code
            // "1000" counts as success, and any other code shows the server's message.
            String string = (String) msg.obj;
            ImageBean imageBean = gson.fromJson(string, ImageBean.class);
            if (imageBean.getCode().equals("1000")) {
                Toast.makeText(BaseApp.getContext(), "删除成功", Toast.LENGTH_LONG).show();
                // Only the first row with a matching account number is removed. The loop breaks
                // right after remove, so the shifted indexes are never read.
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).getAccountNo().equals(msg.getData().getString("accountNo"))) {
                        mlist.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    };


    /**
     * 删除
     */
    public void HttpDeleteFamily(String accountNo,String familyId) throws IOException, JSONException {
        // Builds a JSON body from the account and group ids and sends it with PUT and the token
        // header. enqueue returns at once and the result arrives on an OkHttp worker thread, so it
        // is forwarded through Messages instead of touching the list. A network failure reaches
        // onFailure and leaves the list unchanged.
        DeleteFamily modify=new DeleteFamily(accountNo,familyId);
        String strjson=gson.toJson(modify);
        RequestBody body = RequestBody.create(URLs.JSON, strjson);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.IP+"/ydy-account/familyGroup/account/delete")
                .addHeader("token",token)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read before the status check so the success handler gets the same
                // string. Any 200 response goes to handler, which still decides success by the
                // code field.
                String string = response.body().string();
                Message msg = handler.obtainMessage();
                msg.obj = string;
                msg.getData().putString("accountNo", accountNo);
                if (response.code() == 200) {
                    handler.sendMessage(msg);
                } else {
                    Message mg = handlerError.obtainMessage();
                    handlerError.sendMessage(mg);
                }
            }
        });
    }


    /**
     * Pulls the token, group id and member list out of deleteBean once.
     * deleteBean.getDeleteFamily().getData() must be non-null or construction throws.
     */
    public FamilyinfoListAdapter(Context mcontext, DeleteBean deleteBean,int mode,String accountnum) {
        this.mdeleteBean=deleteBean;
        this.inflater = LayoutInflater.from(mcontext);
        this.data=deleteBean.getDeleteFamily().getData();
        this.token=deleteBean.getToken();
        this.id=data.getId();
        this.mContext=mcontext;
        this.mlist=data.getAccountList();
        this.mode=mode;
        this.accountnum= accountnum;


    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.rightdeletelistview, null);
        HorizontalScrollView hs = (HorizontalScrollView)convertView.findViewById(R.id.hs);
        TextView delete=(TextView)convertView.findViewById(R.id.text_delete);
        deletewidth = delete.getWidth();
        interpolator=new BounceInterpolator();
        contentLayout=(LinearLayout)convertView.findViewById(R.id.ll);
        Log.d("初始位置",x+" "+y);
        // In mode 0 the listener consumes every touch on the scroll view, so the row cannot be
        // swiped and the delete button stays off screen.
        if (mode==0){
            hs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.e("chen", "HorizontalScrollView-onTouch");
                    return true;
                }
            });
        }
        if (mode==1){
            hs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView textView=(TextView) v.findViewById(R.id.text_delete);
                    int width=textView.getWidth();
                    if(velocityTracker==null){
                        velocityTracker=VelocityTracker.obtain();
                    }
                    // ACTION_DOWN only records the start x, and ACTION_UP uses the drag direction
                    // to pick a snap rule. Returning false lets HorizontalScrollView scroll
                    // normally during the drag, so this code only settles the final position. If
                    // start equals end, neither rule runs and the row stays where it is.
                    switch(event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            x=v.getX();
                            Log.d("x轴按下",String.valueOf(width));
                            start = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            end = (int) event.getX();
                            int a=start;int b=end;

                            // Left drag: the row stays closed only if it scrolled at most half the
                            // button width and velocity is not above 600; otherwise it opens. With
                            // width 200 and scrollX 120, 120 > 100, so scrollBy(80) brings scrollX
                            // to 200 and fully shows the button.
                            if(start>end){
                                Log.d("x轴", String.valueOf(width));
                                if(v.getScrollX()<=width/2&&!(velocityTracker.getXVelocity() > 600)){
                                    v.scrollBy(-v.getScrollX(),0);
                                }else{
                                    v.scrollBy(width-v.getScrollX(),0);
                                }
                            }
                            // Right drag: the row closes if less than half the button shows or
                            // velocity is above 600; otherwise it snaps open again. For example,
                            // scrollX 150 with width 200 gives scrollBy(50) to 200.
                            if(start<end){
                                if(v.getScrollX()<width/2||velocityTracker.getXVelocity() > 600){
                                    v.scrollBy(-v.getScrollX(),0);
                                }else{
                                    v.scrollBy(width-v.getScrollX(),0);
                                }

                            }
                            velocityTracker.clear();
                            break;
                    }
                    return false;
                }
            });
        }


        TextView accountname=(TextView) convertView.findViewById(R.id.username);
        TextView name=(TextView) convertView.findViewById(R.id.name);
        accountname.setText(mlist.get(position).getPhoneNo());
        name.setText(mlist.get(position).getUsername());
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signed-in account is matched against accountnum and cannot be removed here;
                // the user is told to use the leave-family button instead.
                if(mlist.get(position).getAccountNo().equals(accountnum)){
                    Toast.makeText(BaseApp.getContext(),"请使用退出家庭组按钮", Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        // This only starts the request. The row disappears later, when handler
                        // processes a "1000" response, so this refresh does not yet reflect the
                        // deletion.
                        HttpDeleteFamily(mlist.get(position).getAccountNo(),String.valueOf(id));
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }

            }
        });

        return convertView;
    }
    @Override
    public boolean isEnabled(int position) {
        // Rows are disabled as list items, so the ListView gives no selection or item click; the
        // delete button still takes its own clicks.
        return false;
    }



}
