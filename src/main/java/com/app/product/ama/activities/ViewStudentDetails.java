/*
 * Declares an activity with no layout, fields or behaviour of its own.
 */
package com.app.product.ama.activities;

import androidx.appcompat.app.AppCompatActivity;

public class ViewStudentDetails extends AppCompatActivity {
}
