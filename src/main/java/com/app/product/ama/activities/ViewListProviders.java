/*
 * Lists the members fetched from the server for the category and city passed in the launching
 * Intent, in a RecyclerView, and lets the user search them. onCreate shows a blocking progress
 * dialog and starts GetDataTask, which posts to one of two endpoints chosen by mode, turns the
 * parallel JSON arrays into ProviderData rows with a computed payment status, and fills list. Its
 * onPostExecute installs the adapter and a single RecyclerTouchListener: a tap opens the details
 * screen, and a long press can open the cash payment screen. GetSearchTask does the same with a
 * query into sList, and clearing or closing the search view puts back the full list. A RESULT_OK
 * from the payment screen recreates the activity, which reloads everything.
 */
package com.app.product.ama.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.product.ama.R;
import com.app.product.ama.utilities.ProviderData;
import com.app.product.ama.utilities.RequestHandler;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewListProviders extends AppCompatActivity {

    /**
     * The progress dialog field is reassigned by each showDialog call and dismissed by whichever
     * task finishes next.
     */
    RecyclerView recyclerView;
    ProgressDialog dialog;
    /**
     * list holds the rows of the last successful full load and backs the field adapter; sList
     * holds the rows of the last search that found anything. Both are written on the background
     * thread and read on the main thread after onPostExecute.
     */
    ArrayList<ProviderData> list, sList;
    /**
     * Read from the Intent in onCreate, defaulting to 0 when the extra is absent, and sent
     * unchanged as the "cat" and "city_id" POST fields of both tasks.
     */
    int cat, city_id;
    String cname, imageUrl;
    /**
     * mode 1 selects the "_a" endpoints, keeps every row whatever its payment state, and shows the
     * status card on each row. Any other value hides the card and drops rows that have no valid,
     * unexpired payment.
     */
    int mode = 0;

    /**
     * Always the adapter over the full list, so the search view can put it back. GetSearchTask
     * uses a local adapter and never overwrites this field.
     */
    CustomAdapterViewFiles adapter;

    /**
     * Turns raw touches on the RecyclerView into tap and long-press callbacks that carry the
     * adapter position of the row under the finger. Exactly one instance is attached at a time, in
     * the listener field.
     */
    private static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        /**
         * The detector is built once per listener and keeps the recyclerView and clickListener
         * given here, so a new instance is needed whenever the callbacks must read a different
         * list.
         */
        RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is reported from inside the detector's own callback, at the
                    // point where the press began, not through onInterceptTouchEvent's return
                    // value.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls and the
            // row views still receive their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Callbacks given the tapped row view and its adapter position. Each implementation in this
     * activity uses the position to index whichever list backs the current adapter.
     */
    interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // The extras are read before GetDataTask starts because the task reads cat, city_id and
        // mode when it builds its request and filters rows.
        cat = getIntent().getIntExtra("cat", 0);
        city_id = getIntent().getIntExtra("city_id", 0);
        cname = getIntent().getStringExtra("cname");
        imageUrl = getIntent().getStringExtra("image");
        // imageUrl is one image shown on every row and forwarded to the details screen; rows carry
        // no image of their own.
        mode = getIntent().getIntExtra("mode", 0);

        setTitle(cname);

        // The dialog is not cancelable, so the screen stays blocked until GetDataTask's
        // onPostExecute dismisses it.
        showDialog("Loading");
        // The task is started before recyclerView is assigned below. This works because
        // onPostExecute is delivered on the main thread, so it can only run after onCreate has
        // returned.
        new GetDataTask().execute(String.valueOf(cat), String.valueOf(city_id));

        recyclerView = findViewById(R.id.recyclerView_view_notifications);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    boolean isDownloading = false;

    @Override
    public void onResume() {
        super.onResume();
        isDownloading = false;
    }

    /**
     * Creates a new ProgressDialog each time and stores it in dialog. It cannot be dismissed by
     * back or by an outside touch, so only a finishing task closes it.
     */
    void showDialog(String msg)
    {
        dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Binds ProviderData rows to the custom_plist layout. The list reference is kept, not copied,
     * so the click handlers must index the same list the adapter was built with.
     */
    class CustomAdapterViewFiles extends RecyclerView.Adapter<CustomAdapterViewFiles.SimpleViewHolder> {

        private ArrayList<ProviderData> list;

        private CustomAdapterViewFiles(ArrayList<ProviderData> list)
        {
            this.list = list;
        }

        class SimpleViewHolder extends RecyclerView.ViewHolder {

            TextView textViewName, textViewAddress, textViewStatus;
            ImageView imageViewIcon;
            RatingBar ratingBar;
            CardView cardView;

            SimpleViewHolder(View itemView) {
                super(itemView);
                textViewName = itemView.findViewById(R.id.textView_custom_p_title);
                textViewAddress = itemView.findViewById(R.id.textView_custom_p_address);
                imageViewIcon = itemView.findViewById(R.id.imageView_custom_p_image);
                ratingBar = itemView.findViewById(R.id.custom_rating);
                cardView = itemView.findViewById(R.id.card_status);
                textViewStatus = itemView.findViewById(R.id.textView_custom_p_status);
            }
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_plist, parent, false);
            return new SimpleViewHolder(itemView);
        }

        /**
         * Fills one row: the name and address get fixed prefixes, every row shows the same
         * imageUrl, and the card shows the pay status with a color picked from its text.
         */
        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            ProviderData pData = list.get(position);
            holder.textViewName.setText("Name: " + pData.getName());
            holder.textViewAddress.setText("Address: " + pData.getAddress());
            Glide.with(ViewListProviders.this).load(imageUrl).into(holder.imageViewIcon);
            holder.ratingBar.setRating(pData.getRating());
            // The status card is visible only in mode 1. Its text and color are still set below in
            // every mode, so a row looks right once the card is visible.
            if(mode == 1)
            {
                holder.cardView.setVisibility(View.VISIBLE);
            } else
            {
                holder.cardView.setVisibility(View.GONE);
            }
            holder.textViewStatus.setText(pData.getPayStatus());
            // The color choice depends on the exact prefix written by the tasks. A row reading
            // "Payment expires in 12 days" gets submit_easy_pay, while "Payment expired!" and "No
            // payment made" get colorPrimary.
            if(pData.getPayStatus().startsWith("Payment expires in"))
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.submit_easy_pay));
            else
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Loads the full member list off the main thread. The Integer result is 1 when at least one
     * row passed the filters, 2 when the server answered "none" or every row was filtered out, and
     * 0 for any other answer or any exception.
     */
    private class GetDataTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... param) {
            HashMap<String, String> data = new HashMap<String,String>();
            data.put("cat", param[0]);
            data.put("city_id", param[1]);

            //http post
            try{
                RequestHandler rh = new RequestHandler();
                // The endpoint is host_addr plus a file name chosen by mode, so both modes send
                // the same POST fields to different scripts.
                String result = rh.sendPostRequest(getString(R.string.host_addr) + (mode == 1?"get_members_a.php":"get_members.php"), data);
                Log.d("tag", result);
                // Any parse failure here, a missing key, or a short array below falls through to
                // the outer catch and returns 0.
                JSONObject json = new JSONObject(result);
                String res = json.getString("res");

                // Any "res" value other than "ok" or "none" skips both branches and returns 0.
                if(res.equalsIgnoreCase("ok"))
                {
                    list = new ArrayList<>();

                    // The response is a set of parallel arrays, and index i in each one describes
                    // the same member. serial decides the loop length, so the other arrays must be
                    // at least as long.
                    JSONArray serial = json.getJSONArray("serial");
                    JSONArray name = json.getJSONArray("name");
                    JSONArray address = json.getJSONArray("address");
                    JSONArray rating = json.getJSONArray("rating");
                    JSONArray p_status = json.getJSONArray("p_status");
                    JSONArray p_date = json.getJSONArray("p_date");
                    JSONArray p_pkg = json.getJSONArray("p_pkg");

                    for(int i=0; i<serial.length(); i++)
                    {
                        // In mode 0 a member whose p_status is the string "0" is dropped before
                        // anything else is checked.
                        if(p_status.getString(i).equalsIgnoreCase("0") && mode == 0)
                            continue;

                        // This default stays only when p_date is empty, which can happen only in
                        // mode 1, because mode 0 drops such rows below.
                        String status = "No payment made";

                        String p_d = p_date.getString(i);
                        String p_p = p_pkg.getString(i);
                        int pkg;
                        // p_pkg is the number of months a payment lasts. Empty or "0" means no
                        // package: mode 0 drops the row, and mode 1 keeps it with 0 months.
                        if(p_p != null && p_p.length() > 0 && !p_p.equalsIgnoreCase("0"))
                        {
                            // This is outside the inner try, so a non-numeric p_pkg throws
                            // NumberFormatException to the outer catch and fails the whole load
                            // with 0, instead of skipping one row.
                            pkg = Integer.parseInt(p_p);
                        } else
                        {
                            if(mode == 0)
                                continue;
                            else
                                pkg = 0;
                        }
                        if(p_d != null && p_d.length() > 0)
                        {
                            SimpleDateFormat dateRequired = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                // Only the text before the first space is parsed, so a value with
                                // a time part after a space keeps just its date. Parsing uses the
                                // default time zone, so the result is local midnight of that day.
                                Date payDate = dateRequired.parse(p_d.split(" ")[0]);
                                // The expiry is the pay date moved forward by pkg months. For
                                // example, a payment made 3 months ago with pkg 2 expired about a
                                // month ago, and with pkg 6 it has about 3 months left.
                                Date expDate = addMonth(payDate, pkg);
                                Date today = new Date();
                                // With pkg 0 the expiry is the pay date itself, and local midnight
                                // of any day up to today is already before now, so such a row
                                // reads "Payment expired!" in mode 1.
                                if (expDate.before(today))
                                {
                                    status = "Payment expired!";
                                    if(mode == 0)
                                        continue;
                                }
                                else {
                                    // difference truncates to whole days, so an expiry 36 hours
                                    // away reads "Payment expires in 1 days", and one less than 24
                                    // hours away reads "0 days".
                                    status = "Payment expires in " + difference(today, expDate) + " days";
                                }
                            } catch (Exception ex)
                            {
                                ex.printStackTrace();
                                // A date that cannot be parsed drops only this row, in both modes,
                                // and the loop goes on.
                                continue;
                            }
                        } else if(mode == 0)
                            continue;

                        ProviderData pdata = new ProviderData();
                        pdata.setSerial(serial.getInt(i));
                        pdata.setName(name.getString(i));
                        pdata.setAddress(address.getString(i));
                        pdata.setPayStatus(status);

                        // A JSON null comes back from getString as the text "null", so that text
                        // maps to a rating of 0. Any other non-numeric text throws to the outer
                        // catch and fails the load.
                        if(rating.getString(i) != null && !rating.getString(i).equalsIgnoreCase("null"))
                            pdata.setRating(Float.parseFloat(rating.getString(i)));
                        else
                            pdata.setRating(0f);

                        list.add(pdata);
                    }

                    // Rows that the server returned but that were all filtered out still give 2,
                    // the same as a "none" answer.
                    if(list.size() > 0)
                        return 1;   //ok
                    else
                        return 2;   //none
                }
                else if(res.equalsIgnoreCase("none"))
                    return 2;   //none
            }
            catch(Exception e){
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON "+e.toString());
            }

            return 0; //err
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);

            if(dialog != null)
                dialog.dismiss();

            if(status == 1)
            {
                // The field adapter is replaced here, so later restores from the search view show
                // this load's list.
                adapter = new CustomAdapterViewFiles(list);
                recyclerView.setAdapter(adapter);

                // The old listener is removed before a new one is added. Otherwise every attached
                // listener would fire on one tap and open the next screen more than once.
                if(listener != null)
                    recyclerView.removeOnItemTouchListener(listener);
                listener = new RecyclerTouchListener(ViewListProviders.this, recyclerView, new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                            // The position comes from the adapter built over list, so it indexes
                            // the same rows that are shown.
                            final ProviderData data = list.get(position);

                            Intent intent = new Intent(ViewListProviders.this, ViewProviderDetails.class);
                            intent.putExtra("name", data.getName());
                            intent.putExtra("address", data.getAddress());
                            intent.putExtra("serial", data.getSerial());
                            intent.putExtra("cat", cat);
                            intent.putExtra("mode", mode);
                            intent.putExtra("image", imageUrl);
                            intent.putExtra("rating", data.getRating());
                            startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, final int position) {
                        final ProviderData data = list.get(position);
                        // A row with a running payment ignores long presses. Expired, unpaid or
                        // zero-package rows offer the manual confirm or renew dialog.
                        if(data.getPayStatus().startsWith("Payment expires in"))
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewListProviders.this);
                        builder.setTitle("Membership status");
                        builder.setMessage("The membership of '" + data.getName() + "' is not confirmed or has expired. Do you want to manually confirm/renew the membership?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ViewListProviders.this, AdminMemberCashPayment.class);
                                intent.putExtra("mid", String.valueOf(data.getSerial()));
                                intent.putExtra("mname", data.getName());
                                // Started for a result so that onActivityResult can reload the
                                // list after a confirmed payment.
                                startActivityForResult(intent, 1);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

                recyclerView.addOnItemTouchListener(listener);
            }else if(status == 2)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewListProviders.this);
                builder.setTitle("Not available for " + cname);
                builder.setMessage("There is no member available here for this category yet.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }else
                Toast.makeText(ViewListProviders.this, "Error connecting to server!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whole days from startDate to endDate, truncated toward zero, so 2 days 23 hours gives 2. A
     * negative gap would give a negative count, but the tasks call it only when the expiry is not
     * before today.
     */
    long difference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        return TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);
    }

    /**
     * The one touch listener now attached to recyclerView. Every place that swaps the adapter
     * replaces it so the callbacks index the list behind that adapter.
     */
    RecyclerTouchListener listener;

    /**
     * Same request, filtering and result codes as GetDataTask, with the query added as "search".
     * Results go into sList so the full list stays intact. sList is replaced only when rows are
     * found, so the rows on screen and their click handlers keep reading the same list.
     */
    private class GetSearchTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... param) {
            HashMap<String, String> data = new HashMap<String,String>();
            data.put("cat", param[0]);
            data.put("city_id", param[1]);
            // param[2] is the submitted query, sent as-is. The empty query never reaches this task
            // because onQueryTextSubmit handles it directly.
            data.put("search", param[2]);

            //http post
            try{
                RequestHandler rh = new RequestHandler();
                // The search endpoints are chosen by mode in the same way as GetDataTask's, with
                // the same response format.
                String result = rh.sendPostRequest(getString(R.string.host_addr) + (mode == 1?"get_members_search_a.php":"get_members_search.php"), data);
                Log.d("tag", result);
                JSONObject json = new JSONObject(result);
                String res = json.getString("res");

                if(res.equalsIgnoreCase("ok"))
                {
                    ArrayList<ProviderData> found = new ArrayList<>();

                    JSONArray serial = json.getJSONArray("serial");
                    JSONArray name = json.getJSONArray("name");
                    JSONArray address = json.getJSONArray("address");
                    JSONArray rating = json.getJSONArray("rating");
                    JSONArray p_status = json.getJSONArray("p_status");
                    JSONArray p_date = json.getJSONArray("p_date");
                    JSONArray p_pkg = json.getJSONArray("p_pkg");

                    for(int i=0; i<serial.length(); i++)
                    {
                        if(p_status.getString(i).equalsIgnoreCase("0") && mode == 0)
                            continue;

                        String status = "No payment made";

                        String p_d = p_date.getString(i);
                        String p_p = p_pkg.getString(i);
                        int pkg;
                        if(p_p != null && p_p.length() > 0 && !p_p.equalsIgnoreCase("0"))
                        {
                            pkg = Integer.parseInt(p_p);
                        } else
                        {
                            if(mode == 0)
                                continue;
                            else
                                pkg = 0;
                        }
                        if(p_d != null && p_d.length() > 0)
                        {
                            SimpleDateFormat dateRequired = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                Date payDate = dateRequired.parse(p_d.split(" ")[0]);
                                Date expDate = addMonth(payDate, pkg);
                                Date today = new Date();
                                if (expDate.before(today))
                                {
                                    status = "Payment expired!";
                                    if(mode == 0)
                                        continue;
                                }
                                else {
                                    status = "Payment expires in " + difference(today, expDate) + " days";
                                }
                            } catch (Exception ex)
                            {
                                ex.printStackTrace();
                                continue;
                            }
                        } else if(mode == 0)
                            continue;

                        ProviderData pdata = new ProviderData();
                        pdata.setSerial(serial.getInt(i));
                        pdata.setName(name.getString(i));
                        pdata.setAddress(address.getString(i));
                        pdata.setPayStatus(status);

                        if(rating.getString(i) != null && !rating.getString(i).equalsIgnoreCase("null"))
                            pdata.setRating(Float.parseFloat(rating.getString(i)));
                        else
                            pdata.setRating(0f);

                        found.add(pdata);
                    }

                    // If nothing passes the filters, sList keeps its previous contents and the
                    // screen is not touched.
                    if(found.size() > 0)
                    {
                        sList = found;
                        return 1;   //ok
                    }
                    else
                        return 2;   //none
                }
                else if(res.equalsIgnoreCase("none"))
                    return 2;   //none
            }
            catch(Exception e){
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON "+e.toString());
            }

            return 0; //err
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);

            if(dialog != null)
                dialog.dismiss();

            if(status == 1)
            {
                // A local adapter is used so that the field adapter still holds the full list for
                // the restore paths in onCreateOptionsMenu.
                CustomAdapterViewFiles adapter = new CustomAdapterViewFiles(sList);
                recyclerView.setAdapter(adapter);
                if(listener != null)
                    recyclerView.removeOnItemTouchListener(listener);
                listener = new RecyclerTouchListener(ViewListProviders.this, recyclerView, new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                            // The position indexes sList, the same list the local adapter was
                            // built over just above.
                            final ProviderData data = sList.get(position);

                            Intent intent = new Intent(ViewListProviders.this, ViewProviderDetails.class);
                            intent.putExtra("name", data.getName());
                            intent.putExtra("address", data.getAddress());
                            intent.putExtra("serial", data.getSerial());
                            intent.putExtra("cat", cat);
                            intent.putExtra("mode", mode);
                            intent.putExtra("image", imageUrl);
                            intent.putExtra("rating", data.getRating());
                            startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, final int position) {
                        final ProviderData data = sList.get(position);
                        if(data.getPayStatus().startsWith("Payment expires in"))
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewListProviders.this);
                        builder.setTitle("Membership status");
                        builder.setMessage("The membership of '" + data.getName() + "' is not confirmed or has expired. Do you want to manually confirm/renew the membership?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ViewListProviders.this, AdminMemberCashPayment.class);
                                intent.putExtra("mid", String.valueOf(data.getSerial()));
                                intent.putExtra("mname", data.getName());
                                startActivityForResult(intent, 1);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                recyclerView.addOnItemTouchListener(listener);
            }else if(status == 2)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewListProviders.this);
                builder.setTitle("Not available for " + cname);
                builder.setMessage("No data found for this search");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike GetDataTask, an empty search result only closes the dialog; the
                        // activity and whatever list is on screen stay as they were.
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }else
                Toast.makeText(ViewListProviders.this, "Error connecting to server!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            recreate();
        }
    }

    /**
     * Adds numMonth months with Calendar's day clamping. A negative numMonth moves backwards, and 0
     * returns the same instant.
     */
    public static Date addMonth(Date date, int numMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add keeps the day of month when it can and clamps it otherwise, so January 31
        // plus one month lands on the last day of February.
        cal.add(Calendar.MONTH, numMonth);
        return cal.getTime();
    }

    /**
     * Builds the search action view and wires three ways back to the full list, closing the view,
     * submitting an empty query, or clearing the text, plus a non-empty submit that runs
     * GetSearchTask.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_icon, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item in R.menu.search_icon must use a SearchView as its action view, or this
        // cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The field is shown expanded rather than as an icon, so typing can start without tapping
        // the icon first.
        searchView.setIconifiedByDefault(false);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Restores the full-list adapter saved by GetDataTask and attaches a listener that
                // indexes list, so taps match the rows shown again.
                recyclerView.setAdapter(adapter);
                isSearching = false;
                if(listener != null)
                    recyclerView.removeOnItemTouchListener(listener);
                listener = new RecyclerTouchListener(ViewListProviders.this, recyclerView, new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                            final ProviderData data = list.get(position);

                            Intent intent = new Intent(ViewListProviders.this, ViewProviderDetails.class);
                            intent.putExtra("name", data.getName());
                            intent.putExtra("address", data.getAddress());
                            intent.putExtra("serial", data.getSerial());
                            intent.putExtra("cat", cat);
                            intent.putExtra("mode", mode);
                            intent.putExtra("image", imageUrl);
                            intent.putExtra("rating", data.getRating());
                            startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, final int position) {
                        final ProviderData data = list.get(position);
                        if(data.getPayStatus().startsWith("Payment expires in"))
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewListProviders.this);
                        builder.setTitle("Membership status");
                        builder.setMessage("The membership of '" + data.getName() + "' is not confirmed or has expired. Do you want to manually confirm/renew the membership?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ViewListProviders.this, AdminMemberCashPayment.class);
                                intent.putExtra("mid", String.valueOf(data.getSerial()));
                                intent.putExtra("mname", data.getName());
                                startActivityForResult(intent, 1);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                recyclerView.addOnItemTouchListener(listener);
                return true;
            }
        });
        // A search runs only on submit. Text changes do nothing except restore the full list when
        // the field becomes empty.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // An empty submit is handled like closing the view and never reaches
                // GetSearchTask.
                if(s.length() == 0)
                {
                    recyclerView.setAdapter(adapter);
                    isSearching = false;
                    if(listener != null)
                        recyclerView.removeOnItemTouchListener(listener);
                    listener = new RecyclerTouchListener(ViewListProviders.this, recyclerView, new ClickListener() {
                        @Override
                        public void onClick(View view, final int position) {
                                final ProviderData data = list.get(position);

                                Intent intent = new Intent(ViewListProviders.this, ViewProviderDetails.class);
                                intent.putExtra("name", data.getName());
                                intent.putExtra("address", data.getAddress());
                                intent.putExtra("serial", data.getSerial());
                                intent.putExtra("cat", cat);
                                intent.putExtra("mode", mode);
                                intent.putExtra("image", imageUrl);
                                intent.putExtra("rating", data.getRating());
                                startActivity(intent);
                        }

                        @Override
                        public void onLongClick(View view, final int position) {
                            final ProviderData data = list.get(position);
                            if(data.getPayStatus().startsWith("Payment expires in"))
                                return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(ViewListProviders.this);
                            builder.setTitle("Membership status");
                            builder.setMessage("The membership of '" + data.getName() + "' is not confirmed or has expired. Do you want to manually confirm/renew the membership?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ViewListProviders.this, AdminMemberCashPayment.class);
                                    intent.putExtra("mid", String.valueOf(data.getSerial()));
                                    intent.putExtra("mname", data.getName());
                                    startActivityForResult(intent, 1);
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                    recyclerView.addOnItemTouchListener(listener);
                } else
                {
                    isSearching = true;
                    showDialog("Loading");
                    // cat and city_id are stringified to match GetSearchTask's String parameters,
                    // with the raw query as the third.
                    new GetSearchTask().execute(String.valueOf(cat), String.valueOf(city_id), s);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Clearing the text restores the full list at once, without waiting for a submit.
                if(s.length() == 0)
                {
                    recyclerView.setAdapter(adapter);
                    isSearching = false;
                    if(listener != null)
                        recyclerView.removeOnItemTouchListener(listener);
                    listener = new RecyclerTouchListener(ViewListProviders.this, recyclerView, new ClickListener() {
                        @Override
                        public void onClick(View view, final int position) {
                                final ProviderData data = list.get(position);

                                Intent intent = new Intent(ViewListProviders.this, ViewProviderDetails.class);
                                intent.putExtra("name", data.getName());
                                intent.putExtra("address", data.getAddress());
                                intent.putExtra("serial", data.getSerial());
                                intent.putExtra("cat", cat);
                                intent.putExtra("mode", mode);
                                intent.putExtra("image", imageUrl);
                                intent.putExtra("rating", data.getRating());
                                startActivity(intent);
                        }

                        @Override
                        public void onLongClick(View view, final int position) {
                            final ProviderData data = list.get(position);
                            if(data.getPayStatus().startsWith("Payment expires in"))
                                return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(ViewListProviders.this);
                            builder.setTitle("Membership status");
                            builder.setMessage("The membership of '" + data.getName() + "' is not confirmed or has expired. Do you want to manually confirm/renew the membership?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ViewListProviders.this, AdminMemberCashPayment.class);
                                    intent.putExtra("mid", String.valueOf(data.getSerial()));
                                    intent.putExtra("mname", data.getName());
                                    startActivityForResult(intent, 1);
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                    recyclerView.addOnItemTouchListener(listener);
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });

        // Returning true makes the menu, and so the search action, appear.
        return true;
    }
}
