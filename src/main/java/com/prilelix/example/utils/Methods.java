/*
 * Builds and shows two Android dialogs for a caller-supplied Context: a per-weekday information
 * card and a privacy consent prompt. The constructor opens an editor on the private "alarm"
 * preferences, and only the consent OK button writes through it. showTodayDialog looks up
 * day-specific string resources from Constants.today and hands them to showDialog, which fills a
 * layout_dialog view and wires its close and share buttons. openPrivacyDialog renders
 * privacy.html, loaded by readAssetFileAsString, inside a WebView. Constants.today must be set
 * before showTodayDialog, and the Context must be an Activity for the privacy cancel button to
 * work.
 */
package com.prilelix.example.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dishashool.dishashool.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class Methods {
    /**
     * Created once per instance in the constructor; the consent flag is stored through it into the
     * "alarm" file.
     */
    private SharedPreferences.Editor editor;
    /**
     * Used to build dialogs, look up resources and assets, and start the share intent; the privacy
     * cancel button casts it to Activity.
     */
    private Context context;

    public Methods(Context context) {
        this.context = context;
        SharedPreferences shared = context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    /**
     * Fills layout_dialog with the given texts and shows it at full width. rotation selects the
     * layout: 1 shows the disa text and hides the arrow, while any other value hides the disa text
     * and the warning image and turns the arrow by that many degrees, e.g. 90 for a quarter turn.
     * showTodayDialog always passes 1.
     */
    public void showDialog(int image, String red, String disa, String disashool, String upay, String vises, int rotation) {
        final Dialog mDialog;
        // The Material alert theme exists only from API 21; older devices get the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            mDialog = new Dialog(context);
        }
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.layout_dialog);

        ImageView imageView_arrow_disa = mDialog.findViewById(R.id.imageView_arrow_disa);
        ImageView img = mDialog.findViewById(R.id.imageView_warning);
        ImageView imageView_close = mDialog.findViewById(R.id.imageView_close);
        ImageView imageView_shareapp = mDialog.findViewById(R.id.imageView_shareapp);

        TextView textView_red = mDialog.findViewById(R.id.textView_red);
        TextView textView_disa = mDialog.findViewById(R.id.textView_disa);
        TextView textView_disasool = mDialog.findViewById(R.id.textView_disasool);
        TextView textView_upay = mDialog.findViewById(R.id.textView_upay);
        TextView textView_vises = mDialog.findViewById(R.id.textView_vises);

        if (rotation == 1) {
            imageView_arrow_disa.setVisibility(View.GONE);
            textView_disa.setText(disa);
        } else {
            textView_disa.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            imageView_arrow_disa.setRotation(rotation);
        }

        textView_disasool.setText(disashool);
        textView_red.setText(red);
        textView_upay.setText(upay);
        textView_vises.setText(vises);

        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // Shares a plain-text line whose Play Store link is built from the running package name.
        imageView_shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "Disha Shool - http://play.google.com/store/apps/details?id=" + context.getPackageName());
                context.startActivity(share);
            }
        });

        // Sizing is applied to the window after show(). MATCH_PARENT widens the dialog to the
        // screen, and the transparent background leaves only the layout's own drawing visible.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Maps Constants.today, a Calendar weekday from SUNDAY (1) to SATURDAY (7), to that day's red,
     * disasool and upay strings; the hindi_aaj_ka heading and vises text are shared by all seven
     * days. Any other value, including the int default 0 when today was never set, matches no case
     * and shows nothing.
     */
    public void showTodayDialog() {

        switch (Constants.today) {
            case Calendar.SUNDAY:
                // Example: today == Calendar.SUNDAY (1) pulls sunday_red, sunday_disasool and
                // sunday_upay; rotation 1 keeps the heading text visible and hides the arrow.
                showDialog(
                        R.mipmap.arrow_disa,
                        context.getResources().getString(R.string.sunday_red),
                        context.getResources().getString(R.string.hindi_aaj_ka),
                        context.getResources().getString(R.string.sunday_disasool),
                        context.getResources().getString(R.string.sunday_upay),
                        context.getResources().getString(R.string.vises),
                        1
                );

                break;

            case Calendar.MONDAY:
                showDialog(
                        R.mipmap.arrow_disa,
                        context.getResources().getString(R.string.monday_red),
                        context.getResources().getString(R.string.hindi_aaj_ka),
                        context.getResources().getString(R.string.monday_disasool),
                        context.getResources().getString(R.string.monday_upay),
                        context.getResources().getString(R.string.vises),
                        1
                );
                break;

            case Calendar.TUESDAY:
                showDialog(
                        R.mipmap.arrow_disa,
                        context.getResources().getString(R.string.tuesday_red),
                        context.getResources().getString(R.string.hindi_aaj_ka),
                        context.getResources().getString(R.string.tuesday_disasool),
                        context.getResources().getString(R.string.tuesday_upay),
                        context.getResources().getString(R.string.vises),
                        1
                );
                break;

            case Calendar.WEDNESDAY:
                showDialog(
                        R.mipmap.arrow_disa,
                        context.getResources().getString(R.string.wednesday_red),
                        context.getResources().getString(R.string.hindi_aaj_ka),
                        context.getResources().getString(R.string.wednesday_disasool),
                        context.getResources().getString(R.string.wednesday_upay),
                        context.getResources().getString(R.string.vises),
                        1
                );
                break;

            case Calendar.THURSDAY:
                showDialog(
                        R.mipmap.arrow_disa,
                        context.getResources().getString(R.string.thursday_red),
                        context.getResources().getString(R.string.hindi_aaj_ka),
                        context.getResources().getString(R.string.thursday_disasool),
                        context.getResources().getString(R.string.thursday_upay),
                        context.getResources().getString(R.string.vises),
                        1
                );
                break;

            case Calendar.FRIDAY:
                showDialog(
                        R.mipmap.arrow_disa,
                        context.getResources().getString(R.string.friday_red),
                        context.getResources().getString(R.string.hindi_aaj_ka),
                        context.getResources().getString(R.string.friday_disasool),
                        context.getResources().getString(R.string.friday_upay),
                        context.getResources().getString(R.string.vises),
                        1
                );
                break;

            case Calendar.SATURDAY:
                showDialog(
                        R.mipmap.arrow_disa,
                        context.getResources().getString(R.string.saturday_red),
                        context.getResources().getString(R.string.hindi_aaj_ka),
                        context.getResources().getString(R.string.saturday_disasool),
                        context.getResources().getString(R.string.saturday_upay),
                        context.getResources().getString(R.string.vises),
                        1
                );
                break;
        }
    }

    /**
     * Shows a modal consent dialog with the privacy text. OK stores isfirst=false in the "alarm"
     * preferences and closes the dialog; cancel finishes the host Activity, so the user cannot go
     * on without accepting.
     */
    public void openPrivacyDialog() {
        final Dialog mDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            mDialog = new Dialog(context);
        }
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.layout_privacy);
        // Back presses and outside touches cannot dismiss it, so one of the two buttons must be
        // used.
        mDialog.setCancelable(false);

        final CheckBox checkBox = mDialog.findViewById(R.id.checkBox);
        final Button button = mDialog.findViewById(R.id.button_ok);
        final Button button_cancel = mDialog.findViewById(R.id.button_cancel);
        WebView web_privacy = mDialog.findViewById(R.id.webview);

        WebSettings webSettings = web_privacy.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // These two WebSettings methods exist only from API 16, hence the guard; they let pages
        // loaded from file URLs reach other files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        // Using the asset folder as the base URL lets relative links in privacy.html resolve to
        // files under assets; if reading fails, the empty string loads a blank page.
        web_privacy.loadDataWithBaseURL("file:///android_asset/", readAssetFileAsString("privacy.html"), "text/html", "UTF-8", null);
        web_privacy.setScrollContainer(false);

        // OK's enabled state tracks the box after each toggle; its state before the first toggle
        // comes from layout_privacy.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the dialog can close without waiting.
                editor.putBoolean("isfirst", false);
                editor.apply();
                mDialog.dismiss();
            }
        });

        // The cast needs this Methods instance to have been built with an Activity; any other
        // Context throws ClassCastException here.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).finish();
            }
        });

        mDialog.show();
        Window window = mDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads the whole asset into a buffer sized by available() with a single read(), then decodes
     * it as UTF-8. On IOException the stack trace is printed and the empty string is returned, so
     * callers never get null.
     */
    private String readAssetFileAsString(String filePath) {
        String text = "";
        try {
            InputStream is = context.getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }
}
