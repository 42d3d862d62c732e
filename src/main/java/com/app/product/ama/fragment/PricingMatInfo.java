package com.app.product.ama.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.product.ama.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Read-only list of four subscription rows for 1, 3, 6 and 12 months, loaded from
 * get_packages_mt.php. A row with an offer shows the list price struck through and grayed,
 * followed by the discounted price.
 */
public class PricingMatInfo extends Fragment {

    Context context;
    ProgressDialog dialog;
    RequestQueue request; // one per view, stopped with it
    TextView r1;
    TextView r2;
    TextView r3;
    TextView r4;

    TextView textViewHeading;

    String am1,am2,am3,am4;
    String offer1,offer2,offer3,offer4;

    /**
     * The pattern "0" prints whole numbers only, with half-even rounding. Example: 849.15 prints
     * as "849", and 449.5 prints as "450".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0");

    void showDialog(String msg){
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pricing_info,container,false);

        // This requires a non-null container. The context is used by the dialog, toasts and
        // request queue after this method returns.
        context = container.getContext();

        r1 = view.findViewById(R.id.r1);
        r2 = view.findViewById(R.id.r2);
        r3 = view.findViewById(R.id.r3);
        r4 = view.findViewById(R.id.r4);

        textViewHeading = view.findViewById(R.id.pricing_header);
        textViewHeading.setText("Matrimonial Account Pricing");

        task();

        return view;
    }

    /**
     * Expects "res" equal to "ok" in any letter case, plus p1 to p4 and p1_offer to p1_offer's
     * siblings p2_offer, p3_offer and p4_offer. Any other "res" value shows a retry toast.
     */
    public void task(){
        showDialog("Loading");
        String url = getString(R.string.host_addr) + "get_packages_mt.php";

        request = Volley.newRequestQueue(context);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first, so a parse failure later in this method still
                // clears it.
                dialog.dismiss();
                Log.d("json", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");
                    if(res.equalsIgnoreCase("ok")){
                        // A missing key throws before any row is written. A parse failure in a
                        // later row leaves the earlier rows already updated on screen.
                        am1 = jsonObject.getString("p1");
                        am2 = jsonObject.getString("p2");
                        am3 = jsonObject.getString("p3");
                        am4 = jsonObject.getString("p4");

                        offer1 = jsonObject.getString("p1_offer");
                        offer2 = jsonObject.getString("p2_offer");
                        offer3 = jsonObject.getString("p3_offer");
                        offer4 = jsonObject.getString("p4_offer");

                        // Only the exact text "0" skips the discount. Any other value goes through
                        // Integer.parseInt, so a decimal or non-numeric price or offer throws and
                        // shows the connection-error toast.
                        if(offer1.equalsIgnoreCase("0")){
                            r1.setText("1 Month (Rs. "+am1+")");
                        }else {
                            double o1 = Integer.parseInt(offer1);
                            double a1 = Integer.parseInt(am1);
                            // The offer is a percentage off the price. Example: price 500 with
                            // offer 10 gives 500 - 0.1 * 500 = 450.
                            double offer = a1 - (o1/100 * a1);

                            // a1 is a double, so the list price prints as "500.0" and the row
                            // reads "1 Month (Rs. 500.0 450)".
                            String text = "1 Month (Rs. "+a1+" "+decimalFormat.format(offer)+")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.LTGRAY);
                            // String.valueOf(a1) gives the same "500.0" as the concatenation
                            // above, so indexOf finds the list price. Only that part gets the
                            // strike-through and gray color. If the way a1 is written into text
                            // changes, the search string must change to match.
                            spannableString.setSpan(STRIKE_THROUGH_SPAN,
                                    text.indexOf(String.valueOf(a1)),
                                    text.indexOf(String.valueOf(a1)) + String.valueOf(a1).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(fcs, text.indexOf(String.valueOf(a1)),
                                    text.indexOf(String.valueOf(a1)) + String.valueOf(a1).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            r1.setText(spannableString);

                            // From here on, am1 holds the rounded discounted amount instead of the
                            // list price.
                            am1 = decimalFormat.format(offer);
                        }



                        // Same rules and formatting as the 1-month row.
                        if(offer2.equalsIgnoreCase("0")){
                            r2.setText("3 Months (Rs. "+am2+")");
                        }else {
                            double o2 = Integer.parseInt(offer2);
                            double a2 = Integer.parseInt(am2);
                            double offer = a2 - (o2/100 * a2);

                            String text = "3 Months (Rs. "+a2+" "+decimalFormat.format(offer) +")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.LTGRAY);
                            spannableString.setSpan(STRIKE_THROUGH_SPAN,
                                    text.indexOf(String.valueOf(a2)),
                                    text.indexOf(String.valueOf(a2)) + String.valueOf(a2).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(fcs, text.indexOf(String.valueOf(a2)),
                                    text.indexOf(String.valueOf(a2)) + String.valueOf(a2).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            r2.setText(spannableString);

                            am2 = decimalFormat.format(offer);
                        }

                        // Same rules and formatting as the 1-month row.
                        if(offer3.equalsIgnoreCase("0")){
                            r3.setText("6 Months (Rs. "+am3+")");
                        }else {
                            double o3 = Integer.parseInt(offer3);
                            double a3 = Integer.parseInt(am3);
                            double offer = a3 - (o3/100 * a3);

                            String text = "6 Months (Rs. "+a3+" "+decimalFormat.format(offer)+")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.LTGRAY);
                            spannableString.setSpan(STRIKE_THROUGH_SPAN,
                                    text.indexOf(String.valueOf(a3)),
                                    text.indexOf(String.valueOf(a3)) + String.valueOf(a3).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(fcs, text.indexOf(String.valueOf(a3)),
                                    text.indexOf(String.valueOf(a3)) + String.valueOf(a3).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            r3.setText(spannableString);

                            am3 = decimalFormat.format(offer);
                        }


                        // Same rules and formatting as the 1-month row.
                        if(offer4.equalsIgnoreCase("0")){
                            r4.setText("12 Months (Rs. "+am4+")");
                        }else {
                            double o4 = Integer.parseInt(offer4);
                            double a4 = Integer.parseInt(am4);
                            double offer = a4 - (o4/100 * a4);

                            String text = "12 Months (Rs. "+a4+" "+decimalFormat.format(offer)+")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.LTGRAY);
                            spannableString.setSpan(STRIKE_THROUGH_SPAN,
                                    text.indexOf(String.valueOf(a4)),
                                    text.indexOf(String.valueOf(a4)) + String.valueOf(a4).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(fcs, text.indexOf(String.valueOf(a4)),
                                    text.indexOf(String.valueOf(a4)) + String.valueOf(a4).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            r4.setText(spannableString);

                            am4 = decimalFormat.format(offer);
                        }
                    }else {
                        Toast.makeText(context, "Error. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network and HTTP failures only. Bad or incomplete JSON is handled by the
                // catch in the response listener.
                dialog.dismiss();
                Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();
            }
        }){

        };
        sr.setTag(this);
        request.add(sr);
    }

    /**
     * Replies still on the way are dropped with the view, so they reach no closed dialog or
     * context, and the queue's threads end.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        request.cancelAll(this);
        request.stop();
        dialog.dismiss();
    }
}
