/*
 * Splash screen that starts the Mobile Ads SDK and, after five seconds, picks the next screen from
 * saved preferences. A saved contact stamped with the current Version.VERSION goes straight to
 * HomeActivity. Otherwise the main preferences are cleared and re-stamped, and the user is sent to
 * UserAgreement until the "accept" flag in the "fr" preferences is set, then to Login. Every
 * delayed jump goes through one shared Handler, so adminPanel and onRestart can cancel a pending
 * jump before anything else happens.
 */
package com.app.product.ama.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.product.ama.R;
import com.app.product.ama.utilities.Version;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity {

    SharedPreferences preferences;
    SharedPreferences preferencesN;
    /**
     * Static, so it holds for the whole process and is set to true once ads initialization reports
     * completion.
     */
    static boolean adState = false;
    /**
     * One handler carries every pending navigation, so removeCallbacksAndMessages(null) cancels
     * whichever jump is waiting.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //AD initialize
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adState = true;
            }
        });

        preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        // Kept in a separate file so the clear() calls in proceed, which only touch the main
        // preferences, leave the acceptance flag in place.
        preferencesN = getSharedPreferences("fr", MODE_PRIVATE);
        proceed();

    }

    //proceed to the next activity
    void proceed() {
        //check whether previous user
        if (preferences.contains(getString(R.string.key_stu_contact))) {
            // A missing version key reads as 0, so a login saved without a stamp counts as older
            // than any positive Version.VERSION.
            int verNo = preferences.getInt(getString(R.string.key_version), 0);
            if (verNo < Version.VERSION) {
                Log.d("log_tag_mver", "" + preferences.getInt(getString(R.string.key_version), 0));
                SharedPreferences.Editor editor = preferences.edit();
                // Clearing removes the saved contact as well, so the user must log in again; the
                // version is written back so the new state is stamped current.
                editor.clear();
                editor.putInt(getString(R.string.key_version), Version.VERSION);
                editor.apply();
                // The 5000 ms delay keeps the splash on screen before the jump.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!preferencesN.getBoolean("accept", false)){
                            Intent home = new Intent(MainActivity.this, UserAgreement.class);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(home);
                        }else {
                            Intent home = new Intent(MainActivity.this, Login.class);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(home);
                        }
                    }
                }, 5000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a saved login whose stored version is not below Version.VERSION
                        // reaches this branch and skips both the agreement and the login screens.
                        Intent home = new Intent(MainActivity.this, HomeActivity.class);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MainActivity.this.startActivity(home);
                    }
                }, 5000);
            }

        } else {
            Log.d("log_tag_mid_null", "////");
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.putInt(getString(R.string.key_version), Version.VERSION);
            editor.apply();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!preferencesN.getBoolean("accept", false)){
                        Intent home = new Intent(MainActivity.this, UserAgreement.class);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MainActivity.this.startActivity(home);
                    }else {
                        Intent home = new Intent(MainActivity.this, Login.class);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MainActivity.this.startActivity(home);
                    }
                }
            }, 5000);
        }
    }

    //back from the admin panel: the splash goes on as on a start
    @Override
    protected void onRestart() {
        super.onRestart();
        // Pending jumps are cancelled before proceed schedules a new one, so only one navigation
        // is ever queued.
        handler.removeCallbacksAndMessages(null);
        proceed();
    }

    public void adminPanel(View v) {
        // Cancelling the queued jump keeps the splash from navigating away while the admin login
        // is open.
        handler.removeCallbacksAndMessages(null);
        Intent home = new Intent(MainActivity.this, AdminLogin.class);
        startActivity(home);
    }
}
