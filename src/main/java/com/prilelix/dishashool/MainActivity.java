/*
 * Main screen: it starts the scrolling backgrounds and ads, schedules the daily 07:00 alarm that
 * delivers to AlarmReceiver, and shows either a first-run dialog or today's dialog. Eight
 * direction buttons share one zoom animation. A click records the pressed button in disha and
 * starts the animation, and the animation's end callback calls showDisaDialog, which uses disha to
 * pick that direction's strings. The "alarm" preferences hold both the scheduled time and the
 * first-run flag, and the stored time must be read before setAlarm overwrites it.
 */
package com.prilelix.dishashool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.prilelix.example.utils.Constants;
import com.prilelix.example.utils.Methods;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.q42.android.scrollingimageview.ScrollingImageView;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView;
    ScrollingImageView scrollingImageView,scrollingImageView2;
    Methods methods;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Animation animation_boy,animation_button;

    /**
     * Replaced by a fresh instance after each show, because one loaded interstitial is shown only
     * once.
     */
    InterstitialAd interstitialAd;

    TextView textView_aaj_ka,textView_rate;
    Button button_purva,button_aaganyay,button_daksin,button_nairutya,button_paschim;
    Button button_vayavya,button_uttar,button_ishan;

    /**
     * The stored alarm time as read in onCreate before setAlarm rewrites it. It is 0 when none was
     * ever stored.
     */
    long alarm_time=0;
    /**
     * Records which direction button was last clicked: 1 for purva through 8 for ishan, and 0
     * before any click. showDisaDialog does nothing for other values.
     */
    int disha=0;
    /**
     * isAnimClear is false while a click's dialog is still owed. isFirst comes from the "isfirst"
     * preference, which defaults to true.
     */
    Boolean isAnimClear=false,isFirst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // One animation object is shared by all eight buttons, so the listener cannot tell which
        // button ran it and relies on disha instead.
        animation_button= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoominout2);
        animation_button.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is set before showDisaDialog, so any further end callback for the same
                // click is ignored. Each click sets it back to false.
                if (isAnimClear==false) {
                    isAnimClear = true;
                    showDisaDialog();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scrollingImageView = findViewById(R.id.scrolling_background);
        scrollingImageView2 = findViewById(R.id.scrolling_background2);
        scrollingImageView.start();
        scrollingImageView2.start();

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        methods=new Methods(this);

        sp=getSharedPreferences("alarm", Context.MODE_PRIVATE);
        editor=sp.edit();

        // Read before setAlarm, which stores a new value under the same key. Reading it afterwards
        // would compare the new target with itself.
        alarm_time=sp.getLong("time",0);

        isFirst=sp.getBoolean("isfirst",true);

        loadInterstitial();

        setAlarm();

        animation_boy= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoominout);
        findViewById(R.id.boy).startAnimation(animation_boy);

        textView_aaj_ka=findViewById(R.id.textView_aaj_ka);
        textView_rate=findViewById(R.id.textView_rate);

        button_purva=findViewById(R.id.button_purva);
        button_aaganyay=findViewById(R.id.button_anyay);
        button_daksin=findViewById(R.id.button_dakhsin);
        button_nairutya=findViewById(R.id.button_naitrutya);
        button_paschim=findViewById(R.id.button_paschim);
        button_vayavya=findViewById(R.id.button_vayavya);
        button_uttar=findViewById(R.id.button_uttar);
        button_ishan=findViewById(R.id.button_ishan);

        // On first run only the dialog from openPrivacyDialog is shown. Later runs show today's
        // dialog only when Constants.isNoti is set.
        if (isFirst)
        {
            methods.openPrivacyDialog();
        }
        else
        {
            if (Constants.isNoti)
            {
                methods.showTodayDialog();
            }
        }

        textView_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
        textView_aaj_ka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial appears only if it has already loaded; today's dialog opens
                // either way.
                showInterstitialAd();
                methods.showTodayDialog();
            }
        });
        button_purva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Clearing the flag first lets the animation's end callback open this click's
              // dialog. The other seven buttons follow the same steps with their own disha value.
              isAnimClear=false;
              disha=1;
              button_purva.startAnimation(animation_button);
            }
        });

        button_aaganyay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimClear=false;
                disha=2;
                button_aaganyay.startAnimation(animation_button);
            }
        });
        button_daksin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimClear=false;
                disha=3;
                button_daksin.startAnimation(animation_button);
            }
        });
        button_nairutya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimClear=false;
                disha=4;
                button_nairutya.startAnimation(animation_button);
            }
        });
        button_paschim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimClear=false;
                disha=5;
                button_paschim.startAnimation(animation_button);
            }
        });
        button_vayavya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimClear=false;
                disha=6;
                button_vayavya.startAnimation(animation_button);
            }
        });
        button_uttar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimClear=false;
                disha=7;
                button_uttar.startAnimation(animation_button);
            }
        });
        button_ishan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimClear=false;
                disha=8;
                button_ishan.startAnimation(animation_button);
            }
        });

    }

    /**
     * Creates a new ad object each time and starts loading it. showInterstitialAd checks isLoaded
     * before use, so a click made before loading finishes shows no ad.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * After showing, a new ad is requested at once so the next click has one ready. The closed
     * listener only calls the base method.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
            interstitialAd.show();
            loadInterstitial();
        }
    }

    /**
     * Each case stops the clicked button's animation and opens the shared dialog. It passes the
     * arrow icon, that direction's title, disasool and upay strings, the shared hindi_aaj_ka and
     * vises strings, and a final integer that rises by 45 per case from 0 to 315. A disha of 0
     * matches no case, so nothing is shown.
     */
    private void showDisaDialog()
    {
        switch (disha)
        {
            case 1:
                Log.e("anim","anim clear");
                button_purva.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.purva_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.purva_disasool)
                        , getResources().getString(R.string.purva_upay)
                        , getResources().getString(R.string.vises),0);

                break;
            case 2:
                button_aaganyay.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.aangnyay_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.aangnyay_disasool)
                        , getResources().getString(R.string.aangnyay_upay)
                        , getResources().getString(R.string.vises),45);
                break;
            case 3:
                button_daksin.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.daksin_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.daksin_disasool)
                        , getResources().getString(R.string.daksin_upay)
                        , getResources().getString(R.string.vises),90);
                break;
            case 4:
                button_nairutya.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.nairutya_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.nairutya_disasool)
                        ,getResources().getString(R.string.nairutya_upay)
                        , getResources().getString(R.string.vises),135);
                break;
            case 5:
                button_paschim.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.paschim_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.paschim_disasool)
                        , getResources().getString(R.string.paschim_upay)
                        , getResources().getString(R.string.vises),180);
                break;
            case 6:
                button_vayavya.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.vayavya_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.vayavya_disasool)
                        , getResources().getString(R.string.vayavya_upay)
                        , getResources().getString(R.string.vises),225);
                break;
            case 7:
                button_uttar.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.uttar_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.uttar_disasool)
                        , getResources().getString(R.string.uttar_upay)
                        , getResources().getString(R.string.vises),270);
                break;
            case 8:
                button_ishan.clearAnimation();
                methods.showDialog(R.mipmap.arrow_disa,getResources().getString(R.string.isan_red)
                        ,getResources().getString(R.string.hindi_aaj_ka)
                        , getResources().getString(R.string.isan_disasool)
                        , getResources().getString(R.string.isan_upay)
                        , getResources().getString(R.string.vises),315);
                break;
        }
    }
    /**
     * Targets 07:00:00 today, or tomorrow if that has passed, and always stores the result under
     * "time". On KITKAT and later the exact alarm is set only when the target is later than
     * alarm_time, so a time already stored by AlarmReceiver or an earlier launch is left in place.
     * Example: on first run alarm_time is 0, so any target passes. If the app opens at 08:00 while
     * today's 07:00 is still stored, the target is tomorrow 07:00, which is later, so the alarm is
     * armed.
     */
    private void setAlarm() {
        Calendar targetCal = Calendar.getInstance();
        targetCal.set(Calendar.HOUR_OF_DAY, 7);
        targetCal.set(Calendar.MINUTE, 0);
        targetCal.set(Calendar.SECOND, 0);

        if (targetCal.getTimeInMillis() < System.currentTimeMillis()) {
            targetCal.add(Calendar.DATE, 1);
        }

        editor.putLong("time", targetCal.getTimeInMillis());
        editor.apply();

        Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
        intent.setAction("newmessage");

        // Uses the same request code, component and action as AlarmReceiver and BootReceiver, so
        // this PendingIntent matches theirs and a new alarm replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (targetCal.getTimeInMillis() > alarm_time) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
            }
        } else {
            // Below KITKAT a daily repeating alarm is set on every launch. The matching
            // PendingIntent keeps it to a single alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    private void rateApp()
    {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Starts analytics tracking for this activity; onStop pairs it with activityStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
