/*
 * Loads four price and offer pairs from the server into editable fields when the view is built,
 * and posts all eight values back when Save passes validation. onCreateView binds the fields,
 * wires the Save listener, then calls getPrices, which creates the RequestQueue that updatePrices
 * later reuses, so a save can only be sent after getPrices has run for the current view. Both
 * requests are tagged with the fragment and share one dialog field, which showDialog replaces on
 * each call. onDestroyView cancels the tagged requests, stops the queue and dismisses the latest
 * dialog.
 */
package com.app.product.ama.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PricingMat extends Fragment {

    /**
     * Taken from the container in onCreateView and reused for the dialogs, toasts and the Volley
     * queue.
     */
    Context context;

    /**
     * Holds only the most recently shown dialog; each showDialog call creates a new one and
     * overwrites this reference, so every dismiss call reaches only that latest one.
     */
    ProgressDialog dialog;
    RequestQueue requestQueue; // one per view, stopped with it

    /**
     * Price and offer fields pair by number; the same numbers name the JSON keys read in getPrices
     * and the POST params sent in updatePrices.
     */
    EditText editTextPrice1,editTextPrice2,editTextPrice3,editTextPrice4;
    EditText editTextOffer1,editTextOffer2,editTextOffer3,editTextOffer4;

    Button buttonSave;

    /**
     * Blocks the screen with a progress dialog that neither back nor an outside touch can close,
     * so only a response or error listener dismisses it.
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
        View view = inflater.inflate(R.layout.fragment_pricing_member,container,false);

        // container must be non-null here, or this throws before any view is returned.
        context = container.getContext();

        editTextOffer1 = view.findViewById(R.id.editText_offer_1);
        editTextOffer2 = view.findViewById(R.id.editText_offer_2);
        editTextOffer3 = view.findViewById(R.id.editText_offer_3);
        editTextOffer4 = view.findViewById(R.id.editText_offer_4);

        editTextPrice1 = view.findViewById(R.id.editText_price_1);
        editTextPrice2 = view.findViewById(R.id.editText_price_2);
        editTextPrice3 = view.findViewById(R.id.editText_price_3);
        editTextPrice4 = view.findViewById(R.id.editText_price_4);

        buttonSave = view.findViewById(R.id.save);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty offer fields are filled with "0" before price validation runs, so they are
                // rewritten even when a price check below fails and no request is sent.
                if(editTextOffer1.length()==0){
                    editTextOffer1.setText("0");
                }

                if(editTextOffer2.length()==0){
                    editTextOffer2.setText("0");
                }

                if(editTextOffer3.length()==0){
                    editTextOffer3.setText("0");
                }

                if(editTextOffer4.length()==0){
                    editTextOffer4.setText("0");
                }


                // The else-if chain flags only the first failing price per click, and later fields
                // are not checked until it passes. The check compares text, so only an empty field
                // or the exact string "0" fails.
                if(editTextPrice1.length()==0 || editTextPrice1.getText().toString().equals("0")){
                    editTextPrice1.setError("Value is required");
                }else if(editTextPrice2.length()==0 || editTextPrice2.getText().toString().equals("0")){
                    editTextPrice2.setError("Value is required");
                }
                else if(editTextPrice3.length()==0 || editTextPrice3.getText().toString().equals("0")){
                    editTextPrice3.setError("Value is required");
                }
                else if(editTextPrice4.length()==0 || editTextPrice4.getText().toString().equals("0")){
                    editTextPrice4.setError("Value is required");
                }
                else {
                    // Reached only when all four prices pass; offers get no check beyond the "0"
                    // default above.
                    updatePrices();
                }
            }
        });

        // Loads the stored values as soon as the view is built; this call also creates
        // requestQueue, which updatePrices depends on.
        getPrices();

        return view;
    }

    public void getPrices(){
        showDialog("Please wait");
        String url = getString(R.string.host_addr) + "get_pricing_mat.php";

        // A new queue is created on each getPrices call and stored in the field; updatePrices and
        // onDestroyView use whichever queue the field holds.
        requestQueue = Volley.newRequestQueue(context);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes on the success, server-error and
                // exception paths alike.
                dialog.dismiss();
                Log.d("json", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");
                    if(res.equalsIgnoreCase("ok")){
                        // All eight keys are read before any field is set, so a missing key throws
                        // JSONException and leaves every field as it was.
                        String price1 = jsonObject.getString("price1");
                        String offer1 = jsonObject.getString("offer1");

                        String price2 = jsonObject.getString("price2");
                        String offer2 = jsonObject.getString("offer2");

                        String price3 = jsonObject.getString("price3");
                        String offer3 = jsonObject.getString("offer3");

                        String price4 = jsonObject.getString("price4");
                        String offer4 = jsonObject.getString("offer4");


                        editTextOffer1.setText(offer1);
                        editTextOffer2.setText(offer2);
                        editTextOffer3.setText(offer3);
                        editTextOffer4.setText(offer4);

                        editTextPrice1.setText(price1);
                        editTextPrice2.setText(price2);
                        editTextPrice3.setText(price3);
                        editTextPrice4.setText(price4);


                    }else {
                        // Any res other than ok, in any letter case, lands here and leaves the
                        // fields unchanged.
                        Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    // Catches a non-JSON body or a missing key, so this toast also appears when
                    // the server did answer.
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
        });
        // Tagging with the fragment is what lets onDestroyView drop this request through
        // cancelAll(this).
        sr.setTag(this);
        requestQueue.add(sr);
    }

    /**
     * Reuses requestQueue from getPrices rather than creating one, so it must not run before
     * getPrices in the same view.
     */
    public void updatePrices(){
        showDialog("Please wait");
        String url = getString(R.string.host_addr) + "update_pricing_mat.php";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                Log.d("json", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");
                    if(res.equalsIgnoreCase("ok")){
                        // Success is only announced; the fields are not reloaded from the server
                        // afterwards.
                        Toast.makeText(context, "Pricing Updated", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show();
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body. The fields are read at send
                // time, not when updatePrices was called.
                Map<String, String> map = new HashMap<>();
                map.put("price1", editTextPrice1.getText().toString());
                map.put("price2", editTextPrice2.getText().toString());
                map.put("price3", editTextPrice3.getText().toString());
                map.put("price4", editTextPrice4.getText().toString());
                map.put("offer1", editTextOffer1.getText().toString());
                map.put("offer2", editTextOffer2.getText().toString());
                map.put("offer3", editTextOffer3.getText().toString());
                map.put("offer4", editTextOffer4.getText().toString());
                return map;
            }
        };
        sr.setTag(this);
        // Goes onto the same queue as the load request, so onDestroyView's cancelAll and stop
        // cover both.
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
        // Only the dialog last created by showDialog is dismissed here.
        dialog.dismiss();
    }
}
