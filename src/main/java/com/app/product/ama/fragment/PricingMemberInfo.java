/*
 * Fragment that fetches four membership prices and their percentage offers from the server and
 * shows them as the 1-, 3-, 6- and 12-month options. onCreateView finds the four option views,
 * sets the heading and calls getPrices. getPrices opens a progress dialog the user cannot cancel
 * and posts one Volley request on a queue made for this view. The response listener dismisses the
 * dialog, parses the JSON and fills each option, putting a struck-through original price beside
 * the discounted one when an offer is non-zero. onDestroyView cancels requests tagged with this
 * fragment, stops the queue and closes the dialog.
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

public class PricingMemberInfo extends Fragment {

    /**
     * Pattern "0" prints whole numbers with no fraction digits, so a discounted 833.33 shows as
     * "833"; halves round to the even neighbour, so 799.5 gives "800".
     */
    DecimalFormat decimalFormat  = new DecimalFormat("0");
    /**
     * Price and offer strings as received from the server; when an offer applies, getPrices
     * replaces the matching price field with the formatted discounted amount.
     */
    String price1Month,price3Months,price6Months,price12Months,offer1,offer2,offer3,offer4;
    /**
     * Taken from the parent container in onCreateView and used for the dialog, the request queue
     * and the toasts.
     */
    Context context;
    TextView textViewOption1Month, textViewOption3Months, textViewOption6Months, textViewOption12Months,textViewHeading;
    ProgressDialog dialog;
    RequestQueue requestQueue; // one per view, stopped with it

    /**
     * The dialog cannot be cancelled by the user. It closes only when the response or error
     * listener in getPrices() dismisses it, which is why it is kept in a field.
     */
    void showDialog(String msg)
    {
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_pricing_info,container,false);
        context = container.getContext();

        textViewOption1Month = view.findViewById(R.id.r1);
        textViewOption3Months= view.findViewById(R.id.r2);
        textViewOption6Months= view.findViewById(R.id.r3);
        textViewOption12Months= view.findViewById(R.id.r4);
        textViewHeading = view.findViewById(R.id.pricing_header);
        textViewHeading.setText("Member Account Pricing");

        // Runs each time the view is created, so a re-created view fetches the prices again;
        // context is already set here, and showDialog and the queue both need it.
        getPrices();


        return  view;
    }

    public void getPrices()
    {
        showDialog("Loading");


        final String url = getString(R.string.host_addr)+"get_packages.php";
        requestQueue = Volley.newRequestQueue(context);

        // POST with no getParams override, so no form fields are sent; Volley delivers the reply
        // on the main thread, where the views can be updated.
        StringRequest stringRequest   = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes even when the JSON is malformed
                // and the catch block runs.
                dialog.dismiss();
                Log.d("json",response);
                try{

                    // The reply must carry res plus p1 to p4 and p1_offer to p4_offer; getString
                    // throws JSONException when a key is missing, which lands in the catch below.
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");

                    // Any res other than ok, in any letter case, leaves the options untouched and
                    // shows a toast.
                    if(res.equalsIgnoreCase("ok")) {

                        price1Month = jsonObject.getString("p1");
                        price3Months = jsonObject.getString("p2");
                        price6Months = jsonObject.getString("p3");
                        price12Months = jsonObject.getString("p4");

                        offer1 = jsonObject.getString("p1_offer");
                        offer2 = jsonObject.getString("p2_offer");
                        offer3 = jsonObject.getString("p3_offer");
                        offer4 = jsonObject.getString("p4_offer");


                        // Only the exact string "0" counts as no offer; in that case the server's
                        // price text is shown as it arrived.
                        if(offer1.equalsIgnoreCase("0"))
                            textViewOption1Month.setText("1 Month (Rs. " + price1Month + ")");
                        else
                        {
                            // Both values must be integer strings: "10.5" or an empty string makes
                            // parseInt throw NumberFormatException, which is caught below after
                            // any earlier options have already been filled.
                            double offerPercent = Integer.parseInt(offer1);
                            double price = Integer.parseInt(price1Month);

                            // offerPercent is a double, so this is not integer division. For price
                            // 1000 and offer 20: 1000 * 0.2 = 200, leaving 800.
                            double totalDis = price * (offerPercent/100);
                            double discountedPrice = price - totalDis;

                            // price is concatenated as a double, so the text reads "1 Month (Rs.
                            // 1000.0 800)".
                            String actualText = "1 Month (Rs. "+price+" "+decimalFormat.format(discountedPrice)+")";

                            SpannableStringBuilder builder = new SpannableStringBuilder(actualText);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);

                            // Both spans cover the first occurrence of the double's text; in "1
                            // Month (Rs. 1000.0 800)" that is "1000.0" from index 13 up to 19, so
                            // only the original price is struck through and greyed.
                            builder.setSpan(strikethroughSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(colorSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            textViewOption1Month.setText(builder);
                            // From here the field holds the discounted whole amount, "800" in the
                            // example, instead of the server's figure.
                            price1Month = decimalFormat.format(discountedPrice);

                        }

                        // Same steps as the 1-month option, using p2 and p2_offer; the 6- and
                        // 12-month blocks below repeat them for p3 and p4.
                        if(offer2.equalsIgnoreCase("0"))
                            textViewOption3Months.setText("3 Months (Rs. " + price3Months + ")");
                        else
                        {
                            double offerPercent = Integer.parseInt(offer2);
                            double price = Integer.parseInt(price3Months);

                            double totalDis = price * (offerPercent/100);
                            double discountedPrice = price - totalDis;

                            String actualText = "3 Months (Rs. "+price+" "+decimalFormat.format(discountedPrice)+")";

                            SpannableStringBuilder builder = new SpannableStringBuilder(actualText);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);

                            builder.setSpan(strikethroughSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(colorSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            textViewOption3Months.setText(builder);
                            price3Months = decimalFormat.format(discountedPrice);

                        }

                        if(offer3.equalsIgnoreCase("0"))
                            textViewOption6Months.setText("6 Months (Rs. " + price6Months + ")");
                        else
                        {
                            double offerPercent = Integer.parseInt(offer3);
                            double price = Integer.parseInt(price6Months);

                            double totalDis = price * (offerPercent/100);
                            double discountedPrice = price - totalDis;

                            String actualText = "6 Months (Rs. "+price+" "+decimalFormat.format(discountedPrice)+")";

                            SpannableStringBuilder builder = new SpannableStringBuilder(actualText);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);

                            builder.setSpan(strikethroughSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(colorSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            textViewOption6Months.setText(builder);
                            price6Months = decimalFormat.format(discountedPrice);

                        }

                        if(offer4.equalsIgnoreCase("0"))
                            textViewOption12Months.setText("12 Months (Rs. " + price12Months + ")");
                        else
                        {
                            double offerPercent = Integer.parseInt(offer4);
                            double price = Integer.parseInt(price12Months);

                            double totalDis = price * (offerPercent/100);
                            double discountedPrice = price - totalDis;

                            String actualText = "12 Months (Rs. "+price+" "+decimalFormat.format(discountedPrice)+")";

                            SpannableStringBuilder builder = new SpannableStringBuilder(actualText);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);

                            builder.setSpan(strikethroughSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(colorSpan,actualText.indexOf(String.valueOf(price)),actualText.indexOf(String.valueOf(price))+String.valueOf(price).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            textViewOption12Months.setText(builder);
                            price12Months = decimalFormat.format(discountedPrice);

                        }
                    }
                    else{
                        Toast.makeText(context, "Error. Please try again later", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e)
                {

                    // Reached for JSON errors and number-parsing errors; options filled before the
                    // failure keep their new text.
                    Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network failures and error HTTP statuses; the options keep whatever
                // text they had.
                dialog.dismiss();
                Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();
            }
        })
        {
        };
        // Tagging the request with the fragment lets cancelAll(this) in onDestroyView find it.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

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
