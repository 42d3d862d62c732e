/*
 * Lets a user pick a course category, then a course, and then loads the academic years on record
 * for that course from the server into a third spinner. The category spinner swaps the course
 * spinner's array, and choosing a course starts a GetAsyncTask. That task calls getYears off the
 * UI thread, which fills the shared years field, then shows the year spinner or an alert back on
 * the UI thread. The proceed button only checks that both spinners are set and that years holds at
 * least one entry.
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

public class SelectCourseViewStudent extends AppCompatActivity {

    Spinner spinnerCC, spinnerCourse, spinnerYear;
    Button buttonProceed;
    ProgressDialog dialog;
    /**
     * Replaced by getYears on each lookup and set to null when a lookup fails, so the proceed
     * button treats null and empty alike as a course with no records.
     */
    ArrayList<String> years;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_view_student);

        Toolbar toolbar = findViewById(R.id.toolbar_select_course_student);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's up arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.setTitle("View Students");

        //get cat and course spinners
        spinnerCC = findViewById(R.id.spinner_view_select_course_cat);
        spinnerCourse = findViewById(R.id.spinner_view_select_course);

        //set listener
        spinnerCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the course spinner's first entry, and picking it hides the year
                // spinner instead of querying the server.
                if (position > 0) {
                    // Only when the category spinner is at index 5 and the course is at index 9 or
                    // 10 does the request send the literal "+1" or "+2". Every other course sends
                    // the text shown in the spinner.
                    if (position == 9 && spinnerCC.getSelectedItemPosition() == 5) {
                        new GetAsyncTask().execute("+1");
                    } else if (position == 10 && spinnerCC.getSelectedItemPosition() == 5) {
                        new GetAsyncTask().execute("+2");
                    } else {
                        new GetAsyncTask().execute(spinnerCourse.getSelectedItem().toString());
                    }
                } else {
                    spinnerYear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The course listener reads this field only when a selection event fires, not when the
        // listener is registered, so assigning it after that listener is fine.
        spinnerYear = findViewById(R.id.spinner_view_select_year);

        spinnerCC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 of the category spinner hides both dependent spinners, so a course or
                // year cannot be seen without a category.
                if (position == 0) {
                    spinnerCourse.setVisibility(View.GONE);
                    spinnerYear.setVisibility(View.GONE);
                } else {
                    spinnerCourse.setVisibility(View.VISIBLE);

                    //set specific array
                    if (position == 1)
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewStudent.this, R.layout.custom_spinner_layout,
                                getResources().getStringArray(R.array.course_ce)));
                    else if (position == 2)
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewStudent.this, R.layout.custom_spinner_layout,
                                getResources().getStringArray(R.array.course_ec)));
                    else if (position == 3)
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewStudent.this, R.layout.custom_spinner_layout,
                                getResources().getStringArray(R.array.course_g)));
                    else if (position == 4)
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewStudent.this, R.layout.custom_spinner_layout,
                                getResources().getStringArray(R.array.course_pg)));
                    else if (position == 5)
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewStudent.this, R.layout.custom_spinner_layout,
                                getResources().getStringArray(R.array.course_s_v)));
                    else if (position == 6)
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseViewStudent.this, R.layout.custom_spinner_layout,
                                getResources().getStringArray(R.array.course_pau)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //next button
        buttonProceed = findViewById(R.id.button_select_view_proceed);
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A category at index 0, or a category with the course still at index 0, gets the
                // same prompt.
                if (spinnerCC.getSelectedItemPosition() == 0) {
                    Toast.makeText(SelectCourseViewStudent.this, "Please select course", Toast.LENGTH_SHORT).show();
                } else if (spinnerCC.getSelectedItemPosition() > 0 && spinnerCourse.getSelectedItemPosition() == 0) {
                    Toast.makeText(SelectCourseViewStudent.this, "Please select course", Toast.LENGTH_SHORT).show();
                } else {
                    //check students for this course
                    if (years == null || years.size() == 0) {
                        Toast.makeText(SelectCourseViewStudent.this, "Selected course has no records!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The dialog is kept in a field so GetAsyncTask.onPostExecute can dismiss it. Each call
     * replaces the reference with a new dialog.
     */
    void showDialog(String mssg) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(mssg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a blocking "Loading" dialog, runs getYears on a background thread, then updates the
     * year spinner on the UI thread from its boolean result.
     */
    public class GetAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Loading");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Only the first argument is used, and it is the course string chosen in the course
            // listener.
            return getYears(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // True covers both "ok" and "none" replies. A "none" reply leaves years empty, which
            // leads to the alert branch below.
            if (aBoolean) {
                if (years.size() > 0) {
                    spinnerYear.setVisibility(View.VISIBLE);
                    spinnerYear.setAdapter(new ArrayAdapter(SelectCourseViewStudent.this, R.layout.custom_spinner_layout, years));
                    // After the ascending sort the last entry is the greatest year. For example,
                    // ["2018", "2019"] preselects "2019".
                    spinnerYear.setSelection(years.size() - 1);
                } else {
                    // The alert can only be closed through its OK button, because cancel and
                    // outside touches are turned off below.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectCourseViewStudent.this);
                    builder.setTitle("Attention");
                    builder.setMessage("No students in this selection!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            } else {
                // The previous course's years are dropped with their spinner.
                years = null;
                spinnerYear.setVisibility(View.GONE);
                Toast.makeText(SelectCourseViewStudent.this, "Error. Please check your connection!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * POSTs the course to get_year.php and parses the JSON reply. It returns true for a res of
     * "ok" or "none" and false for any other res or any exception. The years list is replaced
     * before res is checked, so a "none" reply leaves it empty.
     */
    public boolean getYears(String course) {

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("course", course);

            String response = new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "get_year.php", params);

            JSONObject jsonObject = new JSONObject(response);
            String res = jsonObject.getString("res");
            years = new ArrayList<>();

            if (res.equalsIgnoreCase("ok")) {
                JSONArray year_array = jsonObject.getJSONArray("year"); //keep only the first four characters of each entry
                for (int i = 0; i < year_array.length(); i++) {
                    // Each entry is cut to its first four characters, so "2019-20" becomes "2019".
                    // An entry shorter than four characters throws, and the catch block turns that
                    // into a false result.
                    String year = year_array.getString(i).substring(0, 4);
                    // Duplicates are skipped, so "2019-20" and "2019-21" both yield a single
                    // "2019". Sorting is lexical ascending, which orders four-digit years
                    // numerically.
                    if (!years.contains(year))
                        years.add(year);
                    Collections.sort(years);
                }
                return true;
            } else if (res.equalsIgnoreCase("none")) {
                return true;
            }
        } catch (Exception e) {
            // Network, JSON and substring failures all end here and fall through to the false
            // return.
            Log.e("log_tag", "Error converting to JSON " + e.toString());
        }
        return false;
    }
}
