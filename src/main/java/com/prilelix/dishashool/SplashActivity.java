package com.prilelix.dishashool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilelix.example.utils.Constants;

import java.util.Calendar;

/**
 * Launcher. Records today's weekday (1 = Sunday ... 7 = Saturday) and whether the app was opened
 * from the reminder notification, then hands on to MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Constants.isNoti = getIntent().getBooleanExtra("noti", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
