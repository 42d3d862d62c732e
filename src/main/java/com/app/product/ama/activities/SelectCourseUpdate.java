/*
 * Lets a student switch to another course. A category spinner fills a course spinner from one of
 * six string-array resources, and the proceed button checks the choice before posting it to the
 * server. The student id, enrollment id, current course and a source flag arrive as intent extras
 * in onCreate. The chosen course is kept in nCourse and read by FinalUpload on a background
 * thread. On an OK reply the server's new id goes into nuid and back to the caller as the "suid"
 * extra with RESULT_OK, and the activity finishes; any failure leaves the screen open with an
 * error toast.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class SelectCourseUpdate extends AppCompatActivity {

    Spinner spinnerCC, spinnerCourse;
    Button buttonProceed;
    String course;
    ProgressDialog dialog;

    /**
     * uid, eid and course are read from the launching intent; nCourse and nuid are set only when a
     * request is sent and answered, and FinalUpload reads and writes them from its callbacks.
     */
    String uid,eid,nuid,nCourse;
    /**
     * Defaults to 0 when the "source" extra is absent; only the value 1 makes a successful
     * registration rewrite the saved preferences.
     */
    int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_update);

        Toolbar toolbar = findViewById(R.id.toolbar_select_course_update);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("View Students");

        spinnerCC=findViewById(R.id.spinner_view_select_course_cat);
        spinnerCourse=findViewById(R.id.spinner_view_select_course);

        course=getIntent().getStringExtra("course");
        uid=getIntent().getStringExtra("uid");
        eid=getIntent().getStringExtra("eid");
        source=getIntent().getIntExtra("source",0);

        spinnerCC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry, so the course list is hidden. Positions 1 to 6
                // each load one array, e.g. position 3 loads course_g; any other position shows
                // the spinner with whatever adapter it already had.
                if(position==0)
                    spinnerCourse.setVisibility(View.GONE);
                else {
                    spinnerCourse.setVisibility(View.VISIBLE);
                    if (position == 1) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseUpdate.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ce)));
                    } else if (position == 2) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseUpdate.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ec)));
                    } else if (position == 3) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseUpdate.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_g)));
                    } else if (position == 4) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseUpdate.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pg)));
                    } else if (position == 5) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseUpdate.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_s)));
                    } else if (position == 6) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseUpdate.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pau)));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buttonProceed=findViewById(R.id.button_select_view_proceed);

        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is treated as the unselected prompt in both spinners, so category 2
                // with course position 0 still gets the toast and no request.
                if(spinnerCC.getSelectedItemPosition()==0){
                    Toast.makeText(SelectCourseUpdate.this, "Please select course", Toast.LENGTH_SHORT).show();
                }else if(spinnerCC.getSelectedItemPosition()>0 && spinnerCourse.getSelectedItemPosition()==0){
                    Toast.makeText(SelectCourseUpdate.this, "Please select course", Toast.LENGTH_SHORT).show();
                }else{
                    // The comparison ignores case, so a current course "abc" and a selected "ABC"
                    // count as the same and nothing is sent.
                    if(course.equalsIgnoreCase(spinnerCourse.getSelectedItem().toString())){
                        Toast.makeText(SelectCourseUpdate.this, "You are already enrolled to this course!", Toast.LENGTH_SHORT).show();
                    }else {
                        // nCourse must be set before execute, since doInBackground reads it on
                        // another thread and onPostExecute saves it.
                        nCourse = spinnerCourse.getSelectedItem().toString();
                        new FinalUpload().execute();
                    }
                }

            }
        });

    }

    /**
     * Each call replaces dialog with a new ProgressDialog that the user cannot cancel, by back or
     * by touching outside, so it stays until onPostExecute dismisses it.
     */
    void showDialog(String message){
        dialog=new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class FinalUpload extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Registering for course");
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Any exception from the request, the logging or the JSON parsing is caught and ends
            // in -1, the same result as a "res" other than OK.
            try{
                // The request carries the student id, the new course name and the enrollment id as
                // POST fields to register_course.php under the host address resource.
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("uid",uid);
                hashMap.put("course",nCourse);
                hashMap.put("eid",eid);

                RequestHandler requestHandler=new RequestHandler();
                String json=requestHandler.sendPostRequest(getString(R.string.host_addr)+"register_course.php",hashMap);

                Log.d("log_json",json);

                JSONObject object=new JSONObject(json);
                // "res" must equal OK ignoring case; nuid is read only on this path, so on failure
                // it keeps its earlier value.
                if(object.getString("res").equalsIgnoreCase("OK")){
                    nuid=object.getString("nuid");
                    return 1;
                }
            }catch (Exception ignored){}

            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if(dialog!=null)
                dialog.dismiss();

            // 1 is returned only after nuid was read from the reply, so every value other than 1
            // lands in the error branch.
            if(integer==1){
                Toast.makeText(getApplicationContext(),"New course Registration Successful",Toast.LENGTH_SHORT).show();
                Log.d("log_tag",""+source);
                // With source 1, the stored student id and course are replaced by the new id and
                // the course name.
                if(source==1){
                    SharedPreferences sharedPreferences=getSharedPreferences(getString(R.string.pref_name),MODE_PRIVATE);
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString(getString(R.string.key_stu_uid),nuid);
                    editor.putString(getString(R.string.key_stu_course),nCourse);
                    editor.apply();
                }
                // The caller gets the new id through the "suid" extra; RESULT_OK is set only here,
                // so leaving by back or the toolbar returns the default canceled result.
                Intent intent=new Intent();
                intent.putExtra("suid",nuid);
                setResult(RESULT_OK,intent);
                finish();
            }else{
                 // The activity stays open and the button stays active, so the user can try again;
                 // nCourse is read again from the spinner on each press.
                 Toast.makeText(getApplicationContext(),"Error contacting server. Please try after some time",Toast.LENGTH_SHORT).show();
            }

        }
    }
}
