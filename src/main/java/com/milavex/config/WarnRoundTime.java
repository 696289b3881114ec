/*
 * Lets the user pick an alarm repeat period from five rows, saved as a long under the warntime key
 * in the Baby preferences. Each row click commits its Enum value at once and shows only that row's
 * marker image. The OK button only confirms with a toast, logs the stored value and closes, and
 * back also closes, so the choice is kept either way. On creation the stored value, defaulting to
 * Enum.Fifteen, selects which marker starts visible.
 */
package com.milavex.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.milavex.Interface.Enum;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;

public class WarnRoundTime extends BaseActivity implements View.OnClickListener {
    private ConstraintLayout l15;
    private ConstraintLayout l30;
    private ConstraintLayout l60;
    private ConstraintLayout l120;
    private ConstraintLayout l240;
    private ImageView p15;
    private ImageView p30;
    private ImageView p60;
    private ImageView p120;
    private ImageView p240;
    private Button conirm;
    private ImageView back;


    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Hides all five markers so that exactly one is shown after a row click; INVISIBLE keeps their
     * space, so the rows do not shift.
     */
    public void allnovisible() {
        p15.setVisibility(View.INVISIBLE);
        p30.setVisibility(View.INVISIBLE);
        p60.setVisibility(View.INVISIBLE);
        p120.setVisibility(View.INVISIBLE);
        p240.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each row case writes before updating the markers, and commit stores synchronously, so
        // the value is saved even if the screen is closed right after.
        switch (v.getId()) {
            case R.id.fifteen:
                editor.putLong("warntime", Enum.Fifteen);
                editor.commit();
                allnovisible();
                p15.setVisibility(View.VISIBLE);
                break;
            case R.id.thirty:
                editor.putLong("warntime", Enum.Thirty);
                editor.commit();
                allnovisible();
                p30.setVisibility(View.VISIBLE);

                break;
            case R.id.onehour:
                editor.putLong("warntime", Enum.OneHour);
                editor.commit();
                allnovisible();
                p60.setVisibility(View.VISIBLE);
                break;
            case R.id.twohour:
                editor.putLong("warntime", Enum.TwoHour);
                editor.commit();
                allnovisible();
                p120.setVisibility(View.VISIBLE);
                break;
            case R.id.fourhour:

                editor.putLong("warntime", Enum.FourHour);
                editor.commit();
                allnovisible();
                p240.setVisibility(View.VISIBLE);
                break;
            case R.id.OK:
                Toast.makeText(WarnRoundTime.this, "设置成功", Toast.LENGTH_SHORT).show();
                // Reads back with the same Enum.Fifteen default used in onCreate, so an unset key
                // logs that period.
                Log.d("报警周期时间", String.valueOf(sharedPreferences.getLong("warntime", Enum.Fifteen)));
                finish();
                break;
            case R.id.back:
                finish();
                break;


        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warnroundtime);
        // Markers and rows are paired by order: row fifteen with fivep, and so on up to fourhour
        // with fourhourp; onClick and the restore below depend on this pairing.
        p15 = findViewById(R.id.fivep);
        p30 = findViewById(R.id.thirtyp);
        p60 = findViewById(R.id.onehourp);
        p120 = findViewById(R.id.twohourp);
        p240 = findViewById(R.id.fourhourp);
        l15 = findViewById(R.id.fifteen);
        l30 = findViewById(R.id.thirty);
        l60 = findViewById(R.id.onehour);
        l120 = findViewById(R.id.twohour);
        l240 = findViewById(R.id.fourhour);
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        l15.setOnClickListener(this);
        l30.setOnClickListener(this);
        l60.setOnClickListener(this);
        l120.setOnClickListener(this);
        l240.setOnClickListener(this);
        conirm = findViewById(R.id.OK);
        back = findViewById(R.id.back);
        conirm.setOnClickListener(this);
        back.setOnClickListener(this);
        // A stored value matching none of the five constants makes no marker visible here.
        long res = sharedPreferences.getLong("warntime", Enum.Fifteen);
        if (res == Enum.Fifteen) {
            p15.setVisibility(View.VISIBLE);
        } else if (res == Enum.Thirty) {
            p30.setVisibility(View.VISIBLE);
        } else if (res == Enum.OneHour) {
            p60.setVisibility(View.VISIBLE);
        } else if (res == Enum.TwoHour) {
            p120.setVisibility(View.VISIBLE);
        } else if (res == Enum.FourHour) {
            p240.setVisibility(View.VISIBLE);
        }
    }
}
