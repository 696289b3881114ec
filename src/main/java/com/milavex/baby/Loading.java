/*
 * Chooses the next screen from the "usernum" count stored earlier: AddUser when it is 0 or
 * missing, Mainlogin otherwise. The token and exist=false are passed as extras, and this screen
 * closes itself.
 */
package com.milavex.baby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.milavex.base.BaseActivity;

public class Loading extends BaseActivity {
    private Intent intent;
    private String token;

    boolean exist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        SharedPreferences sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);

        // The count is written by Banner after the user list loads, and 0 is used when it is
        // missing.
        int usernum = sharedPreferences.getInt("usernum", 0);
        if (usernum == 0) {
            intent = new Intent(Loading.this, AddUser.class);
        } else {
            intent = new Intent(Loading.this,Mainlogin.class);
        }

        intent.putExtra("token", token);
        intent.putExtra("exist", exist);
        startActivity(intent);
        finish();
    }
}
