/*
 * Collects a matrimonial profile form, confirms the contact number by a phone code through
 * Firebase Auth, and posts every field to a server script in the background. The number is checked
 * first: verifyContact starts verify(), whose callbacks either finish verification on their own
 * or, after a timeout, show an OTP box whose code goes through otpButtonHandler and
 * signInWithPhoneAuthCredential. Both routes set isVerified, which registerButtonHandler requires
 * along with every other required field before it calls finalCreate. FinalUpload then reads the
 * String fields filled during validation and sends them, and its result picks between opening the
 * profile screen, a duplicate warning and an error toast. isVerifying records how far phone
 * verification has got so that onResume can restore it.
 */
package com.app.product.ama.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Field values live in instance fields so that validation, the verification callbacks and the
 * background upload can share them without passing arguments.
 */
public class RegisterMatrimonial extends AppCompatActivity {

    EditText editTextName,editTextContactNo,editTextOTP,editTextFeet,editTextInches,editTextDescription,editTextDisabilities,
    editTextNumFamilyMembers,editTextCountry,editTextCity,editTextJob,editTextEducation;
    LinearLayout loading,otp;
    Spinner spinnerGender,spinnerReligion,spinnerMaritalStatus,spinnerEducation,spinnerJob,spinnerIncome,
    spinnerNonVeg,spinnerDrink,spinnerSmoke,spinnerBodyType,spinnerSkinTone,spinnerFamilyType,spinnerCountry;
    LinearLayout linearLayoutJobDetails,linearLayoutEduDetails,linearLayoutSpecifyCountry;
    ImageView imageViewVerification,imageViewPrivacy;
    TextView textViewVerification,textViewPrivacy,textViewDOB;
    SharedPreferences preferences;
    FirebaseAuth mAuth;
    String uid;
    /**
     * Verification stage: 0 means idle or finished, 1 means a code request is in flight, 2 means
     * automatic retrieval timed out and the user must type the code. onResume branches on this
     * value.
     */
    int isVerifying = 0;
    /**
     * 1 means the number is private and 0 means public; it starts private and is sent as the
     * string "1" or "0".
     */
    int privacyContact = 1;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Set only by the two successful verification paths and cleared by the reset dialog;
     * registration is refused while it is false.
     */
    boolean isVerified = false;

    /**
     * Filled by registerButtonHandler and read by FinalUpload. dob starts as an empty string so
     * its length check fails until a date is picked.
     */
    String name,contact_no,city,education_desc,job_desc,
            feet,inches,disabilities,numFamily,gender,religion,country_sel,country_name,marital_status,education_type,
            desc,job_type,income,dob = "",non_veg,smoke,drink,body_type,skin_tone,family_type;
    /**
     * Holds the verification id delivered by onCodeSent; otpButtonHandler pairs it with the typed
     * code to build the credential, and it stays empty until that callback runs.
     */
    String verificationCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_matrimonial);

        Toolbar toolbar = findViewById(R.id.toolbar_register);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Matrimonial Profile");

        loading = findViewById(R.id.loading);
        otp = findViewById(R.id.otp);
        mAuth = FirebaseAuth.getInstance();
        // uid falls back to an empty string when no user id is stored, and that value is what gets
        // posted.
        preferences = getSharedPreferences(getString(R.string.pref_name),Context.MODE_PRIVATE);
        uid = preferences.getString(getString(R.string.key_stu_uid),"");
        imageViewPrivacy = findViewById(R.id.image_privacy);
        imageViewVerification = findViewById(R.id.image_verify);
        textViewPrivacy = findViewById(R.id.text_privacy);
        textViewVerification = findViewById(R.id.text_verify);
        textViewDOB = findViewById(R.id.mat_dob);
        textViewDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(RegisterMatrimonial.this);
                alert.setTitle("Select Date Of Birth");
                final DatePicker datePicker = new DatePicker(RegisterMatrimonial.this);
                // The same Calendar is shifted twice: first back 18 years for the latest allowed
                // birth date, then back 80 more from that point, so the earliest allowed date lies
                // 98 years before today. If the current year is Y, the range runs from Y-98 to
                // Y-18 on today's month and day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-18);
                datePicker.setMaxDate(calendar.getTimeInMillis());
                calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-80);
                datePicker.setMinDate(calendar.getTimeInMillis());
                alert.setView(datePicker);
                alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        // DatePicker months are zero-based, so 1 is added to give 1 to 12.
                        int month = datePicker.getMonth()+1;
                        int day = datePicker.getDayOfMonth();

                        // Day and month are zero-padded. Day 5 in month index 2 gives "05-03-Y"
                        // for display and "Y-03-05" in dob, which is the form sent to the server.
                        String day_str = (day < 10 ? "0" : "") + day;
                        String mon_str = (month < 10 ? "0" : "") + month;
                        String dob_local_date = day_str+"-"+mon_str+"-"+year;
                        dob = year+"-"+mon_str+"-"+day_str;

                        textViewDOB.setText(dob_local_date);
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        });

        editTextName = findViewById(R.id.mat_full_name);
        editTextCity = findViewById(R.id.mat_input_region);
        editTextContactNo = findViewById(R.id.mat_contact);
        editTextCountry = findViewById(R.id.mat_input_country);
        editTextDescription = findViewById(R.id.mat_description);
        editTextDisabilities = findViewById(R.id.mat_disabilities);
        editTextEducation = findViewById(R.id.mat_input_edu);
        editTextFeet = findViewById(R.id.mat_height_feet);
        editTextInches = findViewById(R.id.mat_height_inches);
        editTextJob = findViewById(R.id.mat_input_job);
        editTextNumFamilyMembers = findViewById(R.id.mat_num_family);
        spinnerGender = findViewById(R.id.mat_gender);
        spinnerReligion = findViewById(R.id.mat_religion);
        spinnerCountry = findViewById(R.id.mat_country);
        // These visibility listeners use the container layouts assigned at the end of onCreate, so
        // those assignments must stay in place before any selection can be delivered.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 hide the free-text country box and clear it, so a stale typed
                // country is not kept; any later position shows it. Validation reads the typed
                // name only for position 2.
                if(position<=1)
                {
                    linearLayoutSpecifyCountry.setVisibility(View.GONE);
                    editTextCountry.setText("");
                }
                else
                {
                    linearLayoutSpecifyCountry.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerMaritalStatus = findViewById(R.id.mat_marital_status);
        spinnerEducation = findViewById(R.id.mat_edu_level);
        spinnerEducation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder; choosing it hides and clears the education detail
                // box, and any real level shows it.
                if(position==0)
                {
                    linearLayoutEduDetails.setVisibility(View.GONE);
                    editTextEducation.setText("");
                }
                else
                {
                    linearLayoutEduDetails.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerJob = findViewById(R.id.mat_job_type);
        spinnerJob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as education: the job detail box is shown only for a real job type
                // and emptied when the placeholder returns.
                if(position==0)
                {
                    linearLayoutJobDetails.setVisibility(View.GONE);
                    editTextJob.setText("");
                }
                else
                {
                    linearLayoutJobDetails.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerIncome = findViewById(R.id.mat_income);
        spinnerNonVeg = findViewById(R.id.mat_non_veg);
        spinnerSmoke = findViewById(R.id.mat_smoke);
        spinnerDrink = findViewById(R.id.mat_drink);
        spinnerBodyType = findViewById(R.id.mat_body_type);
        spinnerSkinTone = findViewById(R.id.mat_skin_tone);
        spinnerFamilyType = findViewById(R.id.mat_family_type);
        editTextOTP = findViewById(R.id.txtOTP);
        linearLayoutSpecifyCountry = findViewById(R.id.mat_container_input_country);
        linearLayoutEduDetails = findViewById(R.id.mat_container_input_edu);
        linearLayoutJobDetails = findViewById(R.id.mat_container_input_job);
    }

    /**
     * Runs every check instead of stopping at the first failure, so all errors appear at once;
     * reg_allow turns false on any failure. Fields keep values from an earlier attempt, which is
     * harmless because upload runs only when every check in the same call passes.
     */
    public void registerButtonHandler(View view) {
        boolean reg_allow = true;

        if(editTextName.length()==0)
        {
            editTextName.setError("Name is required");
            reg_allow = false;
        }
        else
        {
            editTextName.setError(null);
            name = editTextName.getText().toString();
        }
        // Needs both a non-empty box and a completed verification. The number posted is contact_no
        // as stored by verifyContact, not read again here, and the box is disabled once verified
        // so the two agree.
        if(editTextContactNo.length()==0 || isVerified == false)
        {
            editTextContactNo.setError("Enter your contact number and verify");
            reg_allow = false;
        }
        else
        {
            editTextContactNo.setError(null);
        }
        if(dob.length()==0)
        {
            textViewDOB.setError("Select Date of birth!");
            reg_allow = false;
        }
        else
        {
            textViewDOB.setError(null);
        }
        // For each required spinner, position 0 is the placeholder and counts as no answer; a
        // toast is shown because a Spinner has no error field.
        if(spinnerGender.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify gender!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            gender = spinnerGender.getSelectedItem().toString();
        }
        if(spinnerReligion.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify religion!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            religion = spinnerReligion.getSelectedItem().toString();
        }
        if(spinnerCountry.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify country!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            // For position 2 the typed text becomes country_name while country_sel keeps the
            // spinner label; for any other position both take the spinner label.
            if(spinnerCountry.getSelectedItemPosition()==2) //other
            {
                country_sel = spinnerCountry.getSelectedItem().toString();

                if(editTextCountry.length()!=0)
                {
                    editTextCountry.setError(null);
                    country_name = editTextCountry.getText().toString();
                }
                else
                {
                    editTextCountry.setError("Please specify country!");
                    reg_allow = false;
                }
            }
            else
            {
                country_sel = spinnerCountry.getSelectedItem().toString();
                country_name = spinnerCountry.getSelectedItem().toString();
            }
        }
        if(editTextCity.length()==0)
        {
            editTextCity.setError("Please specify city!");
            reg_allow = false;
        }
        else
        {
            editTextCity.setError(null);
            city = editTextCity.getText().toString();
        }
        if(spinnerMaritalStatus.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify marital status!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            marital_status = spinnerMaritalStatus.getSelectedItem().toString();
        }
        if(spinnerEducation.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify education!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            education_type = spinnerEducation.getSelectedItem().toString();

            // Once a level is chosen, the education detail text is also required.
            if(editTextEducation.length()!=0)
            {
                editTextEducation.setError(null);
                education_desc = editTextEducation.getText().toString();
            }
            else
            {
                editTextEducation.setError("Please specify education!");
                reg_allow = false;
            }
        }
        if(spinnerJob.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify job!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            // The job detail text is required for any real job type; job_type is still stored when
            // the detail is missing, but reg_allow is already false then.
            if(editTextJob.length()==0)
            {
                editTextJob.setError("Please specify job!");
                reg_allow = false;
            }
            else
            {
                editTextJob.setError(null);
                job_desc = editTextJob.getText().toString();
            }
            job_type = spinnerJob.getSelectedItem().toString();
        }
        if(spinnerIncome.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify income!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            income = spinnerIncome.getSelectedItem().toString();
        }
        if(spinnerNonVeg.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify if you consume non-veg!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            non_veg = spinnerNonVeg.getSelectedItem().toString();
        }
        if(spinnerSmoke.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify if you smoke!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            smoke = spinnerSmoke.getSelectedItem().toString();
        }
        if(spinnerDrink.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify if you consume alcohol!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            drink = spinnerDrink.getSelectedItem().toString();
        }
        if(editTextFeet.length()==0)
        {
            editTextFeet.setError("Please specify height!");
            reg_allow = false;
        }
        else
        {
            editTextFeet.setError(null);
            feet = editTextFeet.getText().toString();
        }
        // Inches must not be empty either, which is why the message asks for 0. The two parts are
        // later joined with a dot, so 5 feet 7 inches is sent as "5.7" and 5 feet 11 inches as
        // "5.11".
        if(editTextInches.length()==0)
        {
            editTextInches.setError("Please specify height! Enter 0 for no input");
            reg_allow = false;
        }
        else
        {
            editTextInches.setError(null);
            inches = editTextInches.getText().toString();
        }
        if(spinnerBodyType.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify your body build type!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            body_type = spinnerBodyType.getSelectedItem().toString();
        }
        if(spinnerSkinTone.getSelectedItemPosition()==0)
        {
            Toast.makeText(this, "Please specify the skin tone!", Toast.LENGTH_SHORT).show();
            reg_allow = false;
        }
        else
        {
            skin_tone = spinnerSkinTone.getSelectedItem().toString();
        }

        // Description and disabilities are optional and may be posted as empty strings.
        desc = editTextDescription.getText().toString();
        disabilities = editTextDisabilities.getText().toString();
        // Family type is optional: the placeholder maps to an empty string.
        if(spinnerFamilyType.getSelectedItemPosition()==0)
        {
            family_type = "";
        }
        else
        {
            family_type = spinnerFamilyType.getSelectedItem().toString();
        }
        // An empty family-size box is posted as "0".
        if(editTextNumFamilyMembers.length()==0)
        {
            numFamily = "0";
        }
        else
        {
            numFamily = editTextNumFamilyMembers.getText().toString();
        }

        if(reg_allow) finalCreate();
    }

    /**
     * Only changes the label and icon; callers must set isVerified themselves, and each caller
     * does so before calling this.
     */
    void setContactVerified(boolean isVerified)
    {
        if(isVerified)
        {
            textViewVerification.setText("Contact No. Verified\n(Tap to reset/change)");
            textViewVerification.setTextColor(getResources().getColor(R.color.green));
            imageViewVerification.setImageResource(R.drawable.checkmark_selected);
        }
        else
        {
            textViewVerification.setText("Tap to verify contact no.");
            textViewVerification.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            imageViewVerification.setImageResource(R.drawable.ic_attention);
        }
    }

    /**
     * Toggles privacyContact between 1 and 0 and updates the label, icon and toast to match; the
     * value is read only when the upload is built.
     */
    public void changeContactPrivacy(View view) {
        if(privacyContact==1)
        {
            privacyContact= 0;
            textViewPrivacy.setText("Public");
            imageViewPrivacy.setImageResource(R.drawable.ic_lock_open);
            Toast.makeText(this, "Contact number is set to be publicly visible.", Toast.LENGTH_LONG).show();
        }
        else
        {
            privacyContact = 1;
            textViewPrivacy.setText("Private");
            imageViewPrivacy.setImageResource(R.drawable.ic_lock_close);
            Toast.makeText(this, "Contact number will not be publicly visible.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A verified number is changed only after confirmation, which empties the box, re-enables it
     * and clears both contact_no and isVerified. An unverified number must be exactly 10
     * characters long before a code is requested.
     */
    public void verifyContact(View view) {
        if(isVerified)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Confirm Reset");
            alert.setMessage("Do you want to change the contact number?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Re-enabling is needed because a successful verification disables the box.
                    editTextContactNo.setEnabled(true);
                    editTextContactNo.setText("");
                    contact_no = "";
                    isVerified = false;
                    setContactVerified(false);
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();
        }
        else
        {
            contact_no = editTextContactNo.getText().toString();
            if(contact_no.length()==10)
            {
                editTextContactNo.setError(null);
                verify();
            }
            else
            {
                editTextContactNo.setError("Please enter valid 10 digit number");
            }
        }

    }
    /**
     * Completes the manual-code path. The listener is tied to this activity, so the result is
     * handled only while the activity is active. Success mirrors onVerificationCompleted; failure
     * hides both panels and the user starts again from verifyContact.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            // Returning isVerifying to 0 stops onResume from reopening the OTP box
                            // or requesting another code.
                            isVerifying = 0;
                            isVerified = true;
                            editTextContactNo.setEnabled(false);
                            isVerified = true;
                            setContactVerified(true);
                            loading.setVisibility(View.GONE);
                            otp.setVisibility(View.GONE);
                        } else {
                            loading.setVisibility(View.GONE);
                            otp.setVisibility(View.GONE);
                            Toast.makeText(RegisterMatrimonial.this, "Phone Number Verification failed! Please try again", Toast.LENGTH_LONG).show();
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                            }
                        }
                    }
                });
    }

    /**
     * Builds fresh callbacks on every call, then requests a code for the number with the fixed
     * "+91" prefix and a 15-second auto-retrieval timeout, bound to this activity. isVerifying
     * becomes 1 and the loading panel appears right after the request is made.
     */
    void verify()
    {
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential
                                                        phoneAuthCredential) {
                Toast.makeText(RegisterMatrimonial.this, "Phone number is verified", Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
                otp.setVisibility(View.GONE);
                isVerifying = 0;
                isVerified = true;
                editTextContactNo.setEnabled(false);
                isVerified = true;
                setContactVerified(true);
            }
            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                isVerifying = 0;
                loading.setVisibility(View.GONE);
                otp.setVisibility(View.GONE);
                Toast.makeText(RegisterMatrimonial.this, "Phone number verification failed!", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onCodeSent(@NonNull String verificationId,
                                   @NonNull PhoneAuthProvider.ForceResendingToken token) {
                super.onCodeSent(verificationId, token);
                verificationCode = verificationId;
            }
            @Override
            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                super.onCodeAutoRetrievalTimeOut(s);
                isVerifying = 2;
                loading.setVisibility(View.GONE);
                otp.setVisibility(View.VISIBLE);
            }
        };
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+91"+editTextContactNo.getText().toString(),
                15,
                TimeUnit.SECONDS,
                this,
                mCallbacks);
        isVerifying = 1;
        loading.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        otp.setVisibility(View.GONE);
        if(isVerifying==1)
        {
            verify();
        }
        else if(isVerifying==2)
        {
            loading.setVisibility(View.GONE);
            otp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rejects an empty code. Otherwise builds a credential from the stored verification id and the
     * typed code, shows loading and hides the box while sign-in runs.
     */
    public void otpButtonHandler(View view) {
        if(editTextOTP.length()==0)
        {
            editTextOTP.setError("Enter OTP");
        }
        else
        {
            String code = editTextOTP.getText().toString();
            signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationCode, code));
            loading.setVisibility(View.VISIBLE);
            otp.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading panel and starts the upload; it is called only from registerButtonHandler
     * after every check has passed.
     */
    void finalCreate()
    {
        loading.setVisibility(View.VISIBLE);
        otp.setVisibility(View.GONE);
        new FinalUpload().execute();
    }

    /**
     * Result codes: 1 when the server answers "OK", 2 for "dup" (a profile already exists for this
     * number), -1 for any other answer, bad JSON or exception.
     */
    private class FinalUpload extends AsyncTask<String,Integer,Integer>
    {
        @Override
        protected Integer doInBackground(String... strings) {
            try
            {
                // Every value comes from the instance fields set during validation; none is read
                // from the views on this background thread.
                HashMap<String, String> postdata = new HashMap<>();

                postdata.put("uid", uid);
                postdata.put("name", name);
                postdata.put("contact_no", contact_no);
                postdata.put("city", city);
                postdata.put("education_desc", education_desc);
                postdata.put("job_desc", job_desc);
                postdata.put("height", feet + "." + inches);
                postdata.put("disabilities", disabilities);
                postdata.put("num_family", numFamily);

                postdata.put("gender", gender);
                postdata.put("religion", religion);
                postdata.put("country_name", country_name);
                postdata.put("marital_status", marital_status);
                postdata.put("education_type", education_type);
                postdata.put("desc", desc);
                postdata.put("job_type", job_type);
                postdata.put("income", income);
                postdata.put("non_veg", non_veg);
                postdata.put("smoke", smoke);
                postdata.put("drink", drink);
                postdata.put("body_type", body_type);
                postdata.put("skin_tone", skin_tone);
                postdata.put("family_type", family_type);

                postdata.put("dob", dob);
                postdata.put("privacy_contact",String.valueOf(privacyContact));

                // Posts the map to the register_m.php script under the configured host and logs
                // the raw reply.
                String result = new RequestHandler().sendPostRequest(getString(R.string.host_addr)+"register_m.php", postdata);
                Log.d("log_json",result);

                // The reply must be a JSON object with a "res" string; a missing key or unparsable
                // text throws, lands in the catch block and ends as -1.
                JSONObject obj = new JSONObject(result);
                String res = obj.getString("res");

                // Matching ignores case, so "ok" and "OK" are both treated as success.
                if (res.equalsIgnoreCase("OK")) {
                    return 1;
                }
                else if(res.equalsIgnoreCase("dup"))
                {
                    return 2;
                }
            }
            catch(Exception e)
            {

            }
            // Reached when "res" is neither value or when anything above threw.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            loading.setVisibility(View.GONE);
            otp.setVisibility(View.GONE);

            if(result==1)
            {
                Toast.makeText(getApplicationContext(), "Registration Successful", Toast.LENGTH_SHORT).show();

                Intent i = new Intent(RegisterMatrimonial.this,MatProfile.class);

                // Records in the shared preferences file that a matrimonial account now exists
                // before the profile screen opens.
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE).edit();
                editor.putInt(getString(R.string.key_has_mat_acc), 1);                              //set that the student has a matrimonial account
                editor.apply();

                startActivity(i);
                // Finishing removes the form from the back stack, so Back from MatProfile does not
                // return to it.
                finish();
            }
            else if(result==2)
            {
                // The duplicate dialog cannot be dismissed by tapping outside or with Back; the
                // user must press OK, and the form stays filled so the number can be changed.
                AlertDialog.Builder alert = new AlertDialog.Builder(RegisterMatrimonial.this);
                alert.setTitle("Already Registered");
                alert.setMessage("Matrimonial profile with this contact number has already been registered");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog ad = alert.create();
                ad.setCancelable(false);
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }
            else
            {
                // Covers every -1 case; the form keeps its values, so pressing register again
                // retries the whole upload.
                Toast.makeText(getApplicationContext(), "Error contacting server. Please try after some time", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
