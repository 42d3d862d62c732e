/*
 * Lets the user pick a course category and a course, then loads from the server the years that
 * have mark records for that course and offers them in a third spinner. Choosing a category fills
 * the course spinner from a string-array resource. Choosing a course starts GetAsyncTask, which
 * calls getYears on a background thread to refill the shared years list. onPostExecute then shows
 * the year spinner with the latest year preselected, an alert when the list is empty, or an error
 * toast. The proceed button checks only that a category and a course are chosen and that years has
 * entries.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourseViewMarks extends AppCompatActivity {

    Spinner spinnerCC, spinnerCourse, spinnerYear;
    Button buttonProceed;

    ProgressDialog dialog;

    /**
     * Written on the background thread by getYears and read later on the UI thread by
     * onPostExecute and the proceed button.
     */
    ArrayList<String> years;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_view_marks);

        Toolbar toolbar = findViewById(R.id.toolbar_select_course_student);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("View Marks");

        spinnerCC = findViewById(R.id.spinner_view_select_course_cat);
        spinnerCourse = findViewById(R.id.spinner_view_select_course);
        spinnerCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // For category 5 the course list is course_s_v, and its positions 9 and 10 are
                // sent as "+1" and "+2" instead of their display text. Every other course is sent
                // as shown. Position 0 is the prompt, so it hides the year spinner without
                // fetching.
                if(position>0){
                    if(position==9 && spinnerCC.getSelectedItemPosition()==5){
                        new GetAsyncTask().execute("+1");
                    }else if(position==10 && spinnerCC.getSelectedItemPosition()==5){
                        new GetAsyncTask().execute("+2");
                    }else {
                        new GetAsyncTask().execute(spinnerCourse.getSelectedItem().toString());
                    }
                }else{
                    spinnerYear.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerYear = findViewById(R.id.spinner_view_select_year);

        spinnerCC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides both dependent spinners. Positions 1 to 6 each load one array;
                // category 5 loads course_s_v, the list whose positions 9 and 10 the course
                // listener maps to special codes.
                if (position == 0) {
                    spinnerCourse.setVisibility(View.GONE);
                    spinnerYear.setVisibility(View.GONE);
                } else {
                    spinnerCourse.setVisibility(View.VISIBLE);
                    if (position == 1) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ce)));
                    } else if (position == 2) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ec)));
                    } else if (position == 3) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_g)));
                    } else if (position == 4) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pg)));
                    } else if (position == 5) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_s_v)));
                    } else if (position == 6) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pau)));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buttonProceed = findViewById(R.id.button_select_view_proceed);

        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 in either spinner counts as nothing chosen; only after both pass is
                // the years list checked.
                if (spinnerCC.getSelectedItemPosition() == 0) {
                    Toast.makeText(SelectCourseViewMarks.this, "Please select course", Toast.LENGTH_SHORT).show();
                } else if (spinnerCC.getSelectedItemPosition() > 0 && spinnerCourse.getSelectedItemPosition() == 0) {
                    Toast.makeText(SelectCourseViewMarks.this, "Please select course", Toast.LENGTH_SHORT).show();
                } else {
                    // years holds the result of the last fetch. It is empty when the server
                    // answered "none" and null when no fetch has succeeded.
                    if(years == null || years.size()==0){
                        Toast.makeText(SelectCourseViewMarks.this, "Selected course has no records!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * Each call replaces dialog with a new ProgressDialog that cannot be cancelled by back or an
     * outside touch; onPostExecute dismisses it.
     */
    void showDialog(String message) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * One task runs per course selection. It shows a blocking dialog while getYears() runs on the
     * background thread.
     */
    public class GetAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog("Loading");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return getYears(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            dialog.dismiss();

            // true with entries means years were found; true with an empty list means the server
            // answered "none".
            if (aBoolean) {
                if (years.size() > 0) {
                    spinnerYear.setVisibility(View.VISIBLE);
                    spinnerYear.setAdapter(new ArrayAdapter<>(SelectCourseViewMarks.this, R.layout.custom_spinner_layout, years));
                    // years is sorted as strings, which for four-digit years matches numeric
                    // order, so the last index is the latest; e.g. [2019, 2021] preselects 2021.
                    spinnerYear.setSelection(years.size() - 1);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectCourseViewMarks.this);
                    builder.setTitle("Attention");
                    builder.setMessage("No records in this selection!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    // The alert can only be closed with its OK button.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            } else {
                // A false result covers network errors, parse errors and any "res" other than "ok"
                // or "none". The previous course's years are dropped with their spinner.
                years = null;
                spinnerYear.setVisibility(View.GONE);
                Toast.makeText(SelectCourseViewMarks.this, "Error. Please check your connection!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns true for "ok" with years filled and for "none" with years empty, and false
     * otherwise. years is replaced with a fresh list only once a reply has been parsed and holds a
     * "res" key, so a request that fails earlier leaves the old list for onPostExecute to set to
     * null.
     */
    public boolean getYears(String course) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("course", course);

            RequestHandler requestHandler = new RequestHandler();
            String json = requestHandler.sendPostRequest(getString(R.string.host_addr) + "get_year_marks.php", hashMap);

            JSONObject object = new JSONObject(json);

            String res = object.getString("res");
            years = new ArrayList<>();
            if (res.equalsIgnoreCase("ok")) {
                JSONArray jsonArray = object.getJSONArray("year");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // characters 6..9 of each entry hold the year
                    String year = jsonArray.getString(i).substring(6, 10);
                    // Repeated years are skipped, so two entries with the same year give one item.
                    // An entry shorter than 10 characters makes substring throw, and the whole
                    // fetch then returns false.
                    if (!years.contains(year))
                        years.add(year);
                    // The sort runs after each entry, so the list is ascending when the loop ends,
                    // including for an empty array.
                    Collections.sort(years);
                }
                return true;
            } else if (res.equalsIgnoreCase("none")) {
                return true;
            }
        } catch (Exception e) {
            // Every exception is only logged here and falls through to the false result.
            Log.e("log_tag", "Error converting to JSON " + e.toString());
        }
        return false;
    }
}
