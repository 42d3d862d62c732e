/*
 * Shows a member's name from the "mname" extra and lets an admin pick a plan length. Confirming
 * posts the member ID and the chosen month count to add_cash_payment.php on a background thread.
 * On an "ok" reply the activity finishes with RESULT_OK so the caller can react. Otherwise a toast
 * is shown and the screen stays open for another try.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Admin records a cash payment for member "mid" (add_cash_payment.php); RESULT_OK on success.
 */
public class AdminMemberCashPayment extends AppCompatActivity {

    /**
     * Indexed directly by spinner position, with no placeholder offset; for example, position 2
     * sends pkg "6".
     */
    static final int[] MONTHS = {1, 3, 6, 12}; // same order as R.array.cash_payment_plans

    String mid;
    Spinner spinner;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_member_cash_payment);

        Toolbar toolbar = findViewById(R.id.toolbar_cash_payment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.cash_payment_title);

        // The member ID comes only from the launching intent and is read by PayTask on its
        // background thread.
        mid = getIntent().getStringExtra("mid");
        TextView name = findViewById(R.id.cash_member_name);
        name.setText(getIntent().getStringExtra("mname"));
        spinner = findViewById(R.id.cash_plan_spinner);

        findViewById(R.id.cash_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month count is sent as a string, so the server receives 1, 3, 6 or 12 rather
                // than the spinner position.
                new PayTask().execute(String.valueOf(MONTHS[spinner.getSelectedItemPosition()]));
            }
        });
    }

    private class PayTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AdminMemberCashPayment.this);
            dialog.setMessage("Loading");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mid", mid);
            data.put("pkg", strings[0]);
            try {
                String json = new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "add_cash_payment.php", data);
                return new JSONObject(json).getString("res");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String res) {
            dialog.dismiss();
            if (res.equalsIgnoreCase("ok")) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(AdminMemberCashPayment.this, "Payment could not be saved!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
