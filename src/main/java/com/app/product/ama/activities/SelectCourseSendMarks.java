/*
 * Collects a test's topic, maximum marks, date and course, asks the server whether that entry
 * already exists, and returns the choices to the calling activity as its result. Choosing a
 * category fills the course spinner from a string-array resource. Choosing a course starts
 * GetAsyncTask, which runs getYears() off the main thread to fill the shared years list and the
 * year spinner. Proceed validates the form, derives course and type, and starts CheckTask, which
 * finishes with RESULT_OK only when the server's status is not "ok". Both tasks share the single
 * dialog field, which showDialog() replaces and each onPostExecute dismisses.
 */
package com.app.product.ama.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourseSendMarks extends AppCompatActivity {

    Spinner spinnerCC, spinnerCourse, spinnerYear;
    EditText editTextTopic, editTextMax, editTextDate;
    Button buttonProceed;
    /**
     * source comes from the "source" extra, defaulting to 0, and only the value 1 changes
     * behaviour (prefilling the fields). type is 1 for the "+1"/"+2" courses and 0 otherwise;
     * CheckTask reads it on its background thread.
     */
    int source, type;
    /**
     * Set by Proceed just before CheckTask starts, then returned in the "course" extra once the
     * check passes.
     */
    String course;
    /**
     * Years for the last course fetched. This is null before any fetch succeeds or after one fails,
     * and empty when the server reports no students.
     */
    ArrayList<String> years;
    /**
     * Holds only the most recently shown progress dialog; each task's onPostExecute dismisses
     * whatever this field refers to at that moment.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_send_marks);
        Toolbar toolbar = findViewById(R.id.toolbar_select_course_student);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Select Info");
        Intent intent = getIntent();
        source = intent.getIntExtra("source", 0);
        editTextTopic = findViewById(R.id.editText_marks_topic);
        editTextMax = findViewById(R.id.editText_marks_max);
        editTextDate = findViewById(R.id.editText_marks_date);

        // Returning true for every event keeps the EditText from handling touches itself, so the
        // date is entered through the picker, which opens on ACTION_UP.
        editTextDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The picker opens at the device's current date.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(SelectCourseSendMarks.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Day and month are zero-padded to two digits, and DatePicker's
                            // zero-based month is incremented first; day 5 with month index 2
                            // gives "05/03/" followed by the year.
                            String d = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
                            month ++;
                            String m = month < 10 ? "0" + month : month + "";

                            String date = d + "/" + m + "/" + year;
                            editTextDate.setText(date);
                        }
                    }, year, month, day);
                    datePickerDialog.setTitle("Select test date");
                    datePickerDialog.show();
                }
                return true;
            }
        });

        spinnerCC = findViewById(R.id.spinner_view_select_course_cat);
        spinnerCourse = findViewById(R.id.spinner_view_select_course);
        spinnerCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 counts as no selection, as it does in Proceed. It hides the year
                // spinner without fetching, and years keeps whatever the last fetch left.
                if (position > 0) {
                    GetAsyncTask t = new GetAsyncTask();
                    // With category 5, positions 9 and 10 are fetched as "+1" and "+2", the codes
                    // that Proceed sends.
                    boolean code = spinnerCC.getSelectedItemPosition() == 5 && (position == 9 || position == 10);
                    t.execute(code ? (position == 9 ? "+1" : "+2") : spinnerCourse.getSelectedItem().toString());
                }
                else {
                    spinnerYear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerYear = findViewById(R.id.spinner_view_select_year);

        spinnerCC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Category 0 hides both dependent spinners; positions 1 to 6 each load a different
                // course array.
                if (position == 0) {
                    spinnerCourse.setVisibility(View.GONE);
                    spinnerYear.setVisibility(View.GONE);
                }
                else {
                    spinnerCourse.setVisibility(View.VISIBLE);
                    // A position above 6 leaves the course spinner's previous adapter in place.
                    if (position == 1) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ce)));
                    }
                    else if (position == 2) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ec)));
                    }
                    else if (position == 3) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_g)));
                    }
                    else if (position == 4) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pg)));
                    }
                    else if (position == 5) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_s_v)));
                    }
                    else if (position == 6) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMarks.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pau)));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Prefill the test details passed in by the caller
        if (source == 1) {
            editTextTopic.setText(intent.getStringExtra("topic"));
            editTextMax.setText(intent.getStringExtra("max"));
            editTextDate.setText(intent.getStringExtra("date"));
        }

        buttonProceed = findViewById(R.id.button_select_view_proceed);
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one error shows per
                // press. Max marks is checked only for being non-empty and is never parsed here.
                if (editTextTopic.length() == 0) {
                    editTextTopic.setError("Please enter test topic/subject");
                    return;
                }

                if (editTextMax.length() == 0) {
                    editTextMax.setError("Please enter maximum marks");
                    return;
                }

                if (editTextDate.length() == 0) {
                    editTextDate.setError("Please select date");
                    return;
                }

                if (spinnerCC.getSelectedItemPosition() == 0) {
                    Toast.makeText(SelectCourseSendMarks.this, "Please select course", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (spinnerCourse.getSelectedItemPosition() == 0) {
                    Toast.makeText(SelectCourseSendMarks.this, "Please select course", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The years list comes from the last fetch. Null means it did not succeed; empty
                // means the server reported no students.
                if (years == null || years.size() == 0) {
                    Toast.makeText(SelectCourseSendMarks.this, "Selected course has no students!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reset on each press so an earlier "+1"/"+2" choice cannot carry over. For
                // example, category 5 with course position 9 gives course "+1" and type 1, while
                // category 2 with any course gives that course's label and type 0.
                type = 0;
                if (spinnerCC.getSelectedItemPosition() == 5) {
                    if (spinnerCourse.getSelectedItemPosition() == 9) {
                        course = "+1";
                        type = 1;
                    }
                    else if (spinnerCourse.getSelectedItemPosition() == 10) {
                        course = "+2";
                        type = 1;
                    }
                    else {
                        course = spinnerCourse.getSelectedItem().toString();
                    }
                }
                else {
                    course = spinnerCourse.getSelectedItem().toString();
                }

                // The argument order (topic, date, course) must match strings[0..2] in
                // CheckTask.doInBackground.
                CheckTask task = new CheckTask();
                task.execute(editTextTopic.getText().toString(), editTextDate.getText().toString(), course);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays up until a task's onPostExecute
     * dismisses it.
     */
    void showDialog(String s) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(s);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Takes one argument, the course code, and yields getYears()'s result.
     */
    public class GetAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Loading");
        }

        @Override
        protected Boolean doInBackground(String[] strings) {
            return getYears(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // A true result means getYears() has already replaced years, so the list is non-null
            // here.
            if (aBoolean) {
                // The list is sorted ascending, so the last entry, the greatest value, is
                // preselected.
                if (years.size() > 0) {
                    spinnerYear.setVisibility(View.VISIBLE);
                    spinnerYear.setAdapter(new ArrayAdapter(SelectCourseSendMarks.this, R.layout.custom_spinner_layout, years));
                    spinnerYear.setSelection(years.size() - 1);
                }
                else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelectCourseSendMarks.this);
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("No student in this selection!");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.setCancelable(false);
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            }
            else {
                // The previous course's years are dropped with their spinner.
                years = null;
                spinnerYear.setVisibility(View.GONE);
                Toast.makeText(SelectCourseSendMarks.this, "Error. Please check your connection!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the course to the host's get_year.php endpoint and reads "res" from the JSON reply. On
     * "ok" it keeps the first four characters of each "year" entry, drops repeats and sorts in
     * string order. Both "ok" and "none" return true, and "none" leaves years empty. Any other
     * status also returns false with an empty list. A failed request or unparseable reply throws
     * before years is touched, so the old list stays until onPostExecute nulls it.
     */
    public boolean getYears(String course) {
        boolean result = false;
        String responseStr = null;
        JSONObject jObj = null;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("course", course);
            responseStr = new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "get_year.php", params);
            jObj = new JSONObject(responseStr);
            String status = jObj.getString("res");
            // Written on the background thread and read on the main thread in onPostExecute after
            // the task completes.
            years = new ArrayList<String>();
            if (status.equalsIgnoreCase("ok")) {
                JSONArray jsonArray = jObj.getJSONArray("year");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries that share their first four characters collapse into one. An entry
                    // shorter than four characters throws, which the catch turns into a false
                    // result.
                    String str = jsonArray.getString(i).substring(0, 4);
                    if (!years.contains(str))
                        years.add(str);
                    Collections.sort(years);
                }
                result = true;
            }
            else if (status.equalsIgnoreCase("none")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error converting to JSON " + e.toString());
        }
        return result;
    }

    /**
     * Posts topic, date, course and type to the host's check_m_topic.php endpoint to detect an
     * existing entry for the same test.
     */
    class CheckTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Validating");
        }

        @Override
        protected Boolean doInBackground(String[] strings) {
            Boolean result = false;
            try {
                String responseStr = null;
                JSONObject jObj = null;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("topic", strings[0]);
                params.put("date", strings[1]);
                params.put("course", strings[2]);
                // type is the activity field that Proceed set before this task started.
                params.put("type", String.valueOf(type));
                responseStr = new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "check_m_topic.php", params);
                jObj = new JSONObject(responseStr);
                String s = jObj.getString("res");
                // Only an "ok" status sets result to true; any other status leaves it false. An
                // exception makes it null, as nothing was checked.
                if (s.equalsIgnoreCase("ok")) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON " + e.toString());
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (dialog != null)
                dialog.dismiss();
            // True means the server already holds this entry, so the screen stays open for
            // changes, as it does when the check could not be made.
            if (aBoolean == null) {
                Toast.makeText(SelectCourseSendMarks.this, "Error. Please check your connection!", Toast.LENGTH_SHORT).show();
            }
            else if (aBoolean) {
                Toast.makeText(SelectCourseSendMarks.this, "Duplicate Entry not allowed!", Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent();
                intent.putExtra("course", course);
                // The year is whatever the year spinner currently shows. The extra keys are the
                // ones the caller reads from the result intent.
                intent.putExtra("year", spinnerYear.getSelectedItem().toString());
                intent.putExtra("topic", editTextTopic.getText().toString());
                intent.putExtra("max", editTextMax.getText().toString());
                intent.putExtra("date", editTextDate.getText().toString());
                // The result must be set before finish() so the caller receives these extras.
                setResult(RESULT_OK, intent);
                Log.d("result", "sennt");
                finish();
            }
        }
    }
}
