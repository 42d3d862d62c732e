/*
 * Fetches four package prices with optional percentage offers and shows each as a read-only text
 * row under a fixed heading. onCreateView binds the four TextViews and the heading, then getPrices
 * posts to the server and its response listener fills each row. A row with offer "0" shows the
 * price as sent; any other offer shows the list price struck through in gray beside the rounded
 * discounted amount, and that price field is then overwritten with the discounted value.
 * onDestroyView cancels requests tagged with this fragment, stops the queue and closes the dialog.
 */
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

public class PricingMatInfo extends Fragment {

    /**
     * Set from the container in onCreateView; used by the dialog, the toasts and the Volley queue.
     */
    Context context;
    /**
     * Holds only the dialog created by the latest showDialog call, which the listeners and
     * onDestroyView dismiss.
     */
    ProgressDialog dialog;
    RequestQueue requestQueue; // one per view, stopped with it
    /**
     * Rows for the four packages, bound to r1 to r4 in that order and filled from keys p1 to p4.
     */
    TextView textViewOption1Month;
    TextView textViewOption3Months;
    TextView textViewOption6Months;
    TextView textViewOption12Months;

    TextView textViewHeading;

    /**
     * Filled from keys p1 to p4; a row without an offer keeps the server's text here unchanged.
     */
    String price1Month,price3Months,price6Months,price12Months;
    /**
     * Percent discounts from p1_offer to p4_offer; the text "0" means the row shows no discount.
     */
    String offer1,offer2,offer3,offer4;

    /**
     * Pattern "0" prints no decimals, so the discounted price is rounded to a whole number with
     * DecimalFormat's default half-even rounding: 849.5 becomes "850" and 848.5 becomes "848".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0");

    /**
     * Shows a progress dialog that back and outside touches cannot close; only the listeners or
     * onDestroyView dismiss it.
     */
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

        // container must be non-null here, or this throws before the view is returned.
        context = container.getContext();

        textViewOption1Month = view.findViewById(R.id.r1);
        textViewOption3Months = view.findViewById(R.id.r2);
        textViewOption6Months = view.findViewById(R.id.r3);
        textViewOption12Months = view.findViewById(R.id.r4);

        textViewHeading = view.findViewById(R.id.pricing_header);
        textViewHeading.setText("Matrimonial Account Pricing");

        // Loads and renders the rows as soon as the view is built; this call also creates
        // requestQueue, which onDestroyView stops.
        getPrices();

        return view;
    }

    public void getPrices(){
        showDialog("Loading");
        String url = getString(R.string.host_addr) + "get_packages_mt.php";

        // A new queue is created on each call and stored in the field, replacing any earlier one.
        requestQueue = Volley.newRequestQueue(context);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes on every path below, including the
                // exception path.
                dialog.dismiss();
                Log.d("json", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");
                    if(res.equalsIgnoreCase("ok")){
                        // All eight keys are read before any row is written, so a missing key
                        // throws JSONException and no row changes.
                        price1Month = jsonObject.getString("p1");
                        price3Months = jsonObject.getString("p2");
                        price6Months = jsonObject.getString("p3");
                        price12Months = jsonObject.getString("p4");

                        offer1 = jsonObject.getString("p1_offer");
                        offer2 = jsonObject.getString("p2_offer");
                        offer3 = jsonObject.getString("p3_offer");
                        offer4 = jsonObject.getString("p4_offer");

                        // The plain branch shows the price text exactly as the server sent it;
                        // only the discount branch parses it.
                        if(offer1.equalsIgnoreCase("0")){
                            textViewOption1Month.setText("1 Month (Rs. "+price1Month+")");
                        }else {
                            // Integer.parseInt accepts whole numbers only, so an offer of "12.5"
                            // or a price of "499.00" throws NumberFormatException, caught below;
                            // rows written before that throw keep their new text.
                            double offerPercent = Integer.parseInt(offer1);
                            double price = Integer.parseInt(price1Month);
                            // offerPercent is a double, so the division keeps its fraction: price
                            // 500 with offer 10 gives 500 - 0.1 * 500 = 450.0, and price 999 with
                            // offer 15 gives 999 - 149.85 = 849.15, printed as "849".
                            double discountedPrice = price - (offerPercent/100 * price);

                            // price is a double, so the list price prints as "500.0" and the row
                            // reads "1 Month (Rs. 500.0 450)".
                            String text = "1 Month (Rs. "+price+" "+decimalFormat.format(discountedPrice)+")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);
                            // String.valueOf(price) gives the same "500.0" as the concatenation
                            // above, so indexOf finds the list price. Only that part gets the
                            // strike-through and gray color. If the way price is written into text
                            // changes, the search string must change to match.
                            spannableString.setSpan(strikethroughSpan,
                                    text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(colorSpan, text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Passing the builder rather than a String keeps the strike-through
                            // and color spans on screen.
                            textViewOption1Month.setText(spannableString);

                            // From here on, price1Month holds the rounded discounted amount instead of
                            // the list price.
                            price1Month = decimalFormat.format(discountedPrice);
                        }



                        // Same handling as the 1-month row: price 1200 with offer 25 gives 1200 -
                        // 300 = 900, shown as "3 Months (Rs. 1200.0 900)" with "1200.0" struck
                        // through.
                        if(offer2.equalsIgnoreCase("0")){
                            textViewOption3Months.setText("3 Months (Rs. "+price3Months+")");
                        }else {
                            double offerPercent = Integer.parseInt(offer2);
                            double price = Integer.parseInt(price3Months);
                            double discountedPrice = price - (offerPercent/100 * price);

                            String text = "3 Months (Rs. "+price+" "+decimalFormat.format(discountedPrice) +")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);
                            // As in the first row, String.valueOf(price) matches the text built
                            // above, so the spans cover just the list price.
                            spannableString.setSpan(strikethroughSpan,
                                    text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(colorSpan, text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textViewOption3Months.setText(spannableString);

                            // Overwritten only on this branch; the rounded text replaces the list
                            // price from here on.
                            price3Months = decimalFormat.format(discountedPrice);
                        }

                        // Same handling for the 6-month package: price 2000 with offer 30 gives
                        // 2000 - 600 = 1400, shown as "6 Months (Rs. 2000.0 1400)".
                        if(offer3.equalsIgnoreCase("0")){
                            textViewOption6Months.setText("6 Months (Rs. "+price6Months+")");
                        }else {
                            double offerPercent = Integer.parseInt(offer3);
                            double price = Integer.parseInt(price6Months);
                            double discountedPrice = price - (offerPercent/100 * price);

                            String text = "6 Months (Rs. "+price+" "+decimalFormat.format(discountedPrice)+")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);
                            spannableString.setSpan(strikethroughSpan,
                                    text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(colorSpan, text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textViewOption6Months.setText(spannableString);

                            price6Months = decimalFormat.format(discountedPrice);
                        }


                        // Same handling for the 12-month package: price 3600 with offer 20 gives
                        // 3600 - 720 = 2880, shown as "12 Months (Rs. 3600.0 2880)".
                        if(offer4.equalsIgnoreCase("0")){
                            textViewOption12Months.setText("12 Months (Rs. "+price12Months+")");
                        }else {
                            double offerPercent = Integer.parseInt(offer4);
                            double price = Integer.parseInt(price12Months);
                            double discountedPrice = price - (offerPercent/100 * price);

                            String text = "12 Months (Rs. "+price+" "+decimalFormat.format(discountedPrice)+")";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                    text);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);
                            spannableString.setSpan(strikethroughSpan,
                                    text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(colorSpan, text.indexOf(String.valueOf(price)),
                                    text.indexOf(String.valueOf(price)) + String.valueOf(price).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textViewOption12Months.setText(spannableString);

                            price12Months = decimalFormat.format(discountedPrice);
                        }
                    }else {
                        // Any res other than ok, in any letter case, leaves all four rows
                        // unchanged.
                        Toast.makeText(context, "Error. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Parse errors, missing keys and non-integer prices or offers all end here, so
                    // this toast can appear even when the server answered.
                    Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes network failures, timeouts and non-2xx HTTP statuses here instead
                // of to onResponse.
                dialog.dismiss();
                Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();
            }
        }){

        };
        // Tagging with the fragment lets onDestroyView drop a reply still in flight through
        // cancelAll(this).
        sr.setTag(this);
        requestQueue.add(sr);
    }

    /**
     * Replies still on the way are dropped with the view, so they reach no closed dialog or
     * context, and the queue's threads end.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.cancelAll(this);
        requestQueue.stop();
        dialog.dismiss();
    }
}
