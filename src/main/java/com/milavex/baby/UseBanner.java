/*
 * Shows a one-page XBanner guide built from a single bundled image, with a "banner" URL list
 * passed in by the caller. Three views on the page (the gg layout, the skip button and the enter
 * image) share the same routing. With no stored token, each opens MainActivity. With a token but
 * an empty list, each opens Loading. Otherwise each forwards the list to Banner. The current
 * screen is finished in every case.
 */
package com.milavex.baby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.stx.xhb.xbanner.XBanner;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UseBanner extends BaseActivity {
    private ConstraintLayout firstLayout;
    private ConstraintLayout secondLayout;
    private ConstraintLayout thirdLayout;
    private List list;
    private float pressX;
    private float pressY;
    private float moveX;
    private float moveY;
    private int mid;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private Intent intent;
    private float mOldScrollX;
    private float mCurScrollX;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usebanner);
        // The caller's banner URLs are only passed on to Banner and never displayed on this
        // screen.
        final ArrayList<String> arrayList = getIntent().getStringArrayListExtra("banner");
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Holds one drawable resource id, so the banner has exactly one data item.
        list = new ArrayList();
        list.add(R.mipmap.forthback);
        XBanner xBanner = (XBanner) findViewById(R.id.banner);
        // Each page inflates R.layout.second, and loadBanner below fills its views.
        xBanner.setData(R.layout.second, list, null);
        xBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, final int position) {
                ImageView title = view.findViewById(R.id.title);
                ImageView middle = view.findViewById(R.id.middle);
                ImageView down = view.findViewById(R.id.down);
                ConstraintLayout lead_hot = view.findViewById(R.id.lead_hot);
                ConstraintLayout gg = view.findViewById(R.id.gg);
                Button skip = view.findViewById(R.id.skip);
                ImageView enter = view.findViewById(R.id.enter);
                gg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "123" is the default returned when no token is stored, so this branch
                        // means the user is not logged in.
                        if (sharedPreferences.getString("token", "123").equals("123")) {
                            Intent intent = new Intent(UseBanner.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (arrayList.size() == 0) {
                            Intent intent = new Intent(UseBanner.this, Loading.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(UseBanner.this, Banner.class);
                            intent.putStringArrayListExtra("banner", arrayList);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                // The skip button routes exactly like the gg layout above.
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sharedPreferences.getString("token", "123").equals("123")) {
                            Intent intent = new Intent(UseBanner.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (arrayList.size() == 0) {
                            Intent intent = new Intent(UseBanner.this, Loading.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(UseBanner.this, Banner.class);
                            intent.putStringArrayListExtra("banner", arrayList);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                // The enter image also follows the same three-way routing.
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sharedPreferences.getString("token", "123").equals("123")) {
                            Intent intent = new Intent(UseBanner.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (arrayList.size() == 0) {
                            Intent intent = new Intent(UseBanner.this, Loading.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(UseBanner.this, Banner.class);
                            intent.putStringArrayListExtra("banner", arrayList);
                            startActivity(intent);
                            finish();
                        }
                    }
                });


                Log.d("外position", String.valueOf(position));

                // For position 0 the gg layout and the parent of the enter image are made visible
                // and the middle image gets the state page background. Other positions keep the
                // layout's own defaults.
                switch (position) {
                    case 0:
                        gg.setVisibility(View.VISIBLE);
                        ((View) enter.getParent()).setVisibility(View.VISIBLE);
                        middle.setBackgroundResource(R.mipmap.statepage);
                        break;
                    default:
                        break;
                }
            }
        });


    }

}
