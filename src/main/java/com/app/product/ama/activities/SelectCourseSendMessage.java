/*
 * Lets the user choose a recipient course group and opens the message, file or picture sending
 * screen selected by the "source" extra, passing it "course" and "type". Category position 0 means
 * no selection. Position 1 sends to everyone as "All" with the course spinner hidden, and
 * positions 2 to 7 fill the course spinner from the same arrays as SelectCourseSendMarks, one
 * place later. Proceed validates the choice, picks the target screen, then derives the course code
 * and type.
 */
package com.app.product.ama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;

public class SelectCourseSendMessage extends AppCompatActivity {

    Spinner spinnerCC, spinnerCourse;
    Button buttonProceed;
    /**
     * 1 opens SendMessage, 2 SendFile and 3 SendPictures. Values 4 and 5 only change the title to
     * "Fees" and match no target in Proceed, which then shows the error toast.
     */
    int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_send);
        Toolbar toolbar = findViewById(R.id.toolbar_select_course_send);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Send");
        Intent intent = getIntent();
        source = intent.getIntExtra("source", 0);
        if (source == 4 || source == 5)
            setTitle("Fees");

        spinnerCC = findViewById(R.id.spinner_send_select_course_cat);
        spinnerCourse = findViewById(R.id.spinner_send_select_course);
        spinnerCC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 ("All") needs no course, so it hides the course spinner just like
                // position 0.
                if (position <= 1) {
                    spinnerCourse.setVisibility(View.GONE);
                }
                else {
                    spinnerCourse.setVisibility(View.VISIBLE);
                    if (position == 2) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMessage.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ce)));
                    }
                    else if (position == 3) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMessage.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_ec)));
                    }
                    else if (position == 4) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMessage.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_g)));
                    }
                    else if (position == 5) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMessage.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pg)));
                    }
                    else if (position == 6) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMessage.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_s_v)));
                    }
                    else if (position == 7) {
                        spinnerCourse.setAdapter(new ArrayAdapter(SelectCourseSendMessage.this, R.layout.custom_spinner_layout, getResources().getStringArray(R.array.course_pau)));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buttonProceed = findViewById(R.id.button_select_send_proceed);
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinnerCC.getSelectedItemPosition() == 0) {
                    Toast.makeText(SelectCourseSendMessage.this, "Please select course", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The course spinner is validated only when it is in use; with "All" its stale
                // selection is ignored.
                if (spinnerCC.getSelectedItemPosition() > 1) {
                    if (spinnerCourse.getSelectedItemPosition() == 0) {
                        Toast.makeText(SelectCourseSendMessage.this, "Please select course", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The target is resolved before the course is derived, so an unknown source
                // returns without building any extras.
                Intent intent = null;
                if (source == 1) {
                    intent = new Intent(SelectCourseSendMessage.this, SendMessage.class);
                }
                else if (source == 2) {
                    intent = new Intent(SelectCourseSendMessage.this, SendFile.class);

                }
                else if (source == 3) {
                    intent = new Intent(SelectCourseSendMessage.this, SendPictures.class);

                }
                else {
                    Toast.makeText(SelectCourseSendMessage.this, "Unknown error. Please try again!", Toast.LENGTH_SHORT).show();
                    return;
                }
                String course;
                // Here category 6 positions 9 and 10 become "+1"/"+2" with type 1, matching
                // category 5 on the marks screen; every other choice sends type 0.
                int type = 0;
                if (spinnerCC.getSelectedItemPosition() == 1) {
                    course = "All";
                }
                else if (spinnerCC.getSelectedItemPosition() == 6) {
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
                intent.putExtra("course", course);
                intent.putExtra("type", type);
                // Started without expecting a result, and this screen stays on the back stack
                // behind the sending screen.
                startActivity(intent);
            }
        });
    }
}
