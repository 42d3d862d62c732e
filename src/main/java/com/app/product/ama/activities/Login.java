/*
 * Logs a user in by phone number. The typed number goes to Firebase phone verification with a
 * 20-second auto-retrieval timeout. If the code is detected automatically the flow goes straight
 * on; on timeout an OTP panel appears and the typed code is checked through signInWithCredential.
 * Either success path calls finalCreate, which posts the contact to the server through
 * FinalUpload. An "OK" reply saves the returned uid, type, ma, the contact and the app version to
 * preferences and opens HomeActivity as a fresh task. isVerifying keeps the stage across pauses so
 * onResume can restart or restore it. A side drawer opens the public information screens.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;
import com.app.product.ama.utilities.Version;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Login extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    EditText editTextID;
    EditText editTextOTP;
    ProgressDialog dialog;
    LinearLayout otp;
    ActionBarDrawerToggle toggle;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * contact holds the typed number with spaces removed and lower-cased; it is dialled, sent to
     * the server and saved in preferences.
     */
    String mid, contact;
    /**
     * Written by FinalUpload on its background thread and read in onPostExecute, after
     * doInBackground has returned.
     */
    int type, ma;
    String serial;

    //otp stuff
    FirebaseAuth mAuth;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    //verify stage. 0:nil, 1:verifying, 2:pending otp
    int isVerifying = 0;
    /**
     * Verification id from onCodeSent; it stays empty until a code has been sent, and
     * otpButtonHandler pairs it with the typed OTP.
     */
    String verificationCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.app_name));

        //NAVIGATION VIEW SETUP

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(true);
        // Syncs the toolbar drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list lets the menu icons keep their own colours instead of a uniform tint.
        navigationView.setItemIconTintList(null);

        //END

        otp = findViewById(R.id.otp);
        mAuth = FirebaseAuth.getInstance();

        editTextOTP = findViewById(R.id.txtOTP);
        editTextID = findViewById(R.id.editText_email);
        Button button = findViewById(R.id.button_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before the empty check, so "98765 43210" becomes
                // "9876543210" and input made only of spaces is rejected.
                contact = editTextID.getText().toString().toLowerCase().replace(" ", "");
                if (contact.length() == 0) {
                    editTextID.setError("Enter your contact number!");
                } else {
                    verify();
                }
            }
        });


    }

    void showDialog(String msg) {
        // a wait dialog still showing is closed first, or nothing would dismiss it
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog can't be cancelled by back or an outside tap, so it stays until a
        // verification or upload callback dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        // The activity-scoped listener is dropped when the activity stops, so a result that
        // arrives while it is stopped is not delivered here.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The wait dialog stays open on success; finalCreate replaces it with
                            // a new one for the server step.
                            finalCreate();
                        } else {

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Hiding the panel puts the screen back to number entry, so the user
                            // retries by pressing login again.
                            otp.setVisibility(View.GONE);
                            Toast.makeText(Login.this, "Phone Number Verification failed! Please try again", Toast.LENGTH_LONG).show();
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            }

                        }
                    }
                });
    }

    void verify() {
        //make sure that mobile number is verified

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Toast.makeText(Login.this, "Phone number is verified", Toast.LENGTH_SHORT).show();
                // Resetting to 0 stops onResume from restarting verification once the flow has
                // moved on to the server step.
                isVerifying = 0;
                finalCreate();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                e.printStackTrace();
                isVerifying = 0;
                if (dialog != null) {
                    dialog.dismiss();
                }
                otp.setVisibility(View.GONE);
                Toast.makeText(Login.this, "Phone number verification failed!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(s, forceResendingToken);
                // Only the id is kept here; the panel is not shown yet, because auto-retrieval is
                // still being tried until the timeout.
                verificationCode = s;

            }

            @Override
            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                super.onCodeAutoRetrievalTimeOut(s);
                // Fires once the 20-second window passes with no auto-detected code; stage 2 makes
                // onResume show the OTP panel again after a pause.
                isVerifying = 2;//go to the next task
                if (dialog != null) {
                    dialog.dismiss();
                }
                otp.setVisibility(View.VISIBLE);
            }

        };

        // The number is dialled with a fixed country prefix added, and the timeout matches the
        // 20-second auto-retrieval window; passing the activity ties the callbacks to its
        // lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+91" + contact,
                20,
                TimeUnit.SECONDS,
                this,
                mCallbacks
        );
        // Set after the request is made, so a resume during this stage calls verify() again rather
        // than waiting on a lost request.
        isVerifying = 1;

        showDialog("Please wait");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate; with isVerifying still 0 the panel starts
        // hidden.
        otp.setVisibility(View.GONE);
        if (isVerifying == 1) {
            verify();
        } else if (isVerifying == 2) {
            if (dialog != null) {
                dialog.dismiss();
            }
            otp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-empty result, granted or denied, restarts verification; an empty array, which
        // means the request was interrupted, does nothing.
        if (grantResults.length > 0) {
            verify();
        }
    }

    public void otpButtonHandler(View v) {
        if (editTextOTP.length() == 0) {
            editTextOTP.setError("Enter OTP");
        } else {
            String code = editTextOTP.getText().toString();
            // Pairs the stored verification id with the typed code; the check happens in
            // signInWithPhoneAuthCredential.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationCode, code);
            signInWithPhoneAuthCredential(credential);
            // Shown after the sign-in call is made; its completion listener dismisses it on
            // failure, and on success finalCreate replaces it.
            showDialog("Please wait");
            otp.setVisibility(View.GONE);
        }
    }

    void finalCreate() {
        showDialog("Please wait");
        otp.setVisibility(View.GONE);
        // The contact becomes params[0] in doInBackground.
        new FinalUpload().execute(contact);
    }

    /**
     * Returns 1 only when the reply's "res" equals "OK" ignoring case; any other reply, an empty
     * body that fails JSON parsing, a missing key or a network exception gives -1.
     */
    private class FinalUpload extends AsyncTask<String, Integer, Integer> {
        String serial;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                HashMap<String, String> contactInfo = new HashMap<>();
                contactInfo.put("acc_contact", params[0]);
                RequestHandler requestHandler = new RequestHandler();
                String jsonstr = requestHandler.sendPostRequest(getString(R.string.host_addr) + "otp_login.php", contactInfo);
                Log.d("log_json", jsonstr);
                JSONObject jsonObject = new JSONObject(jsonstr);
                String res = jsonObject.getString("res");
                if (res.equalsIgnoreCase("OK")) {
                    // Parsing uid, type and ma before returning 1 means a reply lacking any of
                    // them throws and falls through to -1.
                    serial = jsonObject.getString("uid");
                    type = jsonObject.getInt("type");
                    ma = jsonObject.getInt("ma");
                    return 1;
                }

            } catch (Exception ex) {
                Log.e("log_json", "Login failed", ex);
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (dialog != null) {
                dialog.dismiss();
            }

            otp.setVisibility(View.GONE);
            if (integer == 1) {
                Intent home = new Intent(Login.this, HomeActivity.class);
                // Clearing the task removes this login screen, so back from home does not return
                // to it.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                //save details to phone memory
                SharedPreferences preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                //store stuff
                edit.putString(getString(R.string.key_stu_uid), serial);
                edit.putInt("mtype", type);
                edit.putInt(getString(R.string.key_has_mat_acc), ma);
                edit.putString(getString(R.string.key_stu_contact), contact);
                // Stamping the current Version.VERSION lets MainActivity treat this saved login as
                // up to date on later starts.
                edit.putInt(getString(R.string.key_version), Version.VERSION);
                edit.apply();

                startActivity(home);
            } else {
                Toast.makeText(getApplicationContext(), "Error contacting server. Please try after some time", Toast.LENGTH_SHORT).show();

            }
        }
    }

    //navigation
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_login_about) {
            startActivity(new Intent(this, AboutUs.class));
        } else if (id == R.id.nav_login_contact) {
            startActivity(new Intent(this, ContactUs.class));
        } else if (id == R.id.nav_login_terms) {
            startActivity(new Intent(this, TermsAndConditions.class));
        } else if (id == R.id.nav_login_refund) {
            startActivity(new Intent(this, RefundPolicy.class));
        } else if (id == R.id.nav_login_privacy) {
            startActivity(new Intent(this, PrivacyPolicy.class));
        } else if (id == R.id.nav_login_pricing) {
            startActivity(new Intent(this, InfoPricing.class));
        } else if (id == R.id.nav_login_disclaimer) {
            startActivity(new Intent(this, Disclaimer.class));
        }
        // The drawer is closed for every item, including one that matches no branch, and true
        // marks the item as handled.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
