/*
 * Shows a train's route as a list of stations, taken either from a cached JSON response or from a
 * fresh network request run on a background task. onCreate picks the source from the "mess" extra.
 * Both paths end in fillData, which parses the JSON, rebuilds the screen, fills the station list
 * through the adapter and saves the response back into the "TSA" preferences. Any parse failure
 * opens a dialog whose Retry button starts the request again. Cancel shows a toast and closes the
 * screen.
 */
package com.fenvilin.railwayenqury;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.jallelor.railwayenqury.cls_Main;

public class TrainSchaduleActivity_rpi extends AppCompatActivity {

    private Toolbar toolbar;
    cls_Main clsMain = new cls_Main();

    /**
     * The adapter wraps this same list, so the clear and add calls in fillData change what the
     * ListView shows.
     */
    private List<trainDetail_rpi> myTrain = new ArrayList<>();
    PostTask postTask;
    /**
     * Starts as the extra's value. On the cache path it is replaced by the stored JSON, or by null
     * when nothing is stored. Retry passes it to the request.
     */
    private String pID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_schadule_rpi);
        Intent myIntent = getIntent();
        String mess = myIntent.getStringExtra("mess");
        setToolbar();
        pID = mess;
        // Cache ids made in fillData have the form "trainno- trainname" and so contain "-". A
        // value without one is handled as a train number and fetched.
        if (mess.contains("-")) {
            SharedPreferences pref = getSharedPreferences("TSA", Context.MODE_PRIVATE);
            // When no entry is stored, fillData is not called and the list stays empty.
            pID = pref.getString(mess + "_data", null);
            if (pID != null) {
                fillData(pID);
            }

        } else {
            // The result arrives in onPostExecute on the UI thread, which passes it to fillData.
            postTask = new PostTask();
            postTask.execute(mess);
        }
    }

    private void setToolbar()
    {
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Schedule");
        setSupportActionBar(toolbar);
        // The back arrow only finishes the activity.
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarBackListener());
    }

    class ToolbarBackListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
    /**
     * Wraps myTrain in a new adapter. Rows then follow the list's contents at the time the view is
     * drawn.
     */
    private void populateListView() {
        ListView lv = (ListView) findViewById(R.id.stn_list);
        ArrayAdapter<trainDetail_rpi> adapter = new MyListAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Keeps two preference entries. "id" holds a '^'-separated list of cached ids, newest first,
     * and "<id>_data" holds the raw JSON for each id.
     */
    public void putInfo(String data, String id) {
        SharedPreferences pref = getSharedPreferences("TSA", Context.MODE_PRIVATE);
        String temp = pref.getString("id", null);
        String dataID = id;
        if (temp != null) {
            // An id already in the list leaves the list as it is.
            if (!("^" + temp + "^").contains("^" + id + "^")) {
                // Example: a stored "A^B" and a new id "C" give "C^A^B". With an id of "B",
                // "^A^B^" already contains "^B^", so "A^B" is kept.
                id += "^" + temp;
            } else {
                id = temp;
            }

        }
        SharedPreferences.Editor editor = getSharedPreferences("TSA", Context.MODE_PRIVATE).edit();
        editor.putString("id", id);
        // The data entry is always overwritten, even when the id was already listed.
        editor.putString(dataID + "_data", data);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }


    /**
     * Called from both catch blocks in fillData, so any missing key or bad number in the response
     * shows this dialog.
     */
    public void reTry(){
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryClickListener())
                .setNegativeButton("Cancel", new CancelClickListener())
                .show();
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Each retry needs a new PostTask, because an AsyncTask can only be executed once.
            postTask = new PostTask();
            postTask.execute(pID);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(TrainSchaduleActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Parses the response, fills myTrain with one entry per element of "stations", and then fills
     * the header views from the top-level fields and "traininfo". It caches the message only after
     * every step succeeds.
     */
    public void fillData(String message) {


        try {
            JSONObject jSONObject = new JSONObject(message);
            try {
                JSONArray arr = jSONObject.getJSONArray("stations");

                // Rows left by a failed attempt are cleared, so a retry does not repeat them.
                myTrain.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject temp = arr.getJSONObject(i);

                    // "dayno" and "distance" go through Integer.parseInt. A non-numeric value
                    // throws and is caught below, which leads to reTry.
                    myTrain.add(new trainDetail_rpi(temp.get("stcode").toString(), temp.get("stname").toString(),
                            temp.get("arrival").toString(), temp.get("departure").toString(),
                            Integer.parseInt(temp.get("dayno").toString()), Integer.parseInt(temp.get("distance").toString())));
                }
                // Inflates the layout again and re-binds the toolbar, so the views below are new
                // instances. The list adapter is attached afresh right after.
                setContentView(R.layout.activity_train_schadule_rpi);
                setToolbar();
                populateListView();
                ((TextView) findViewById(R.id.tvtnum)).setText(jSONObject.get("trainno").toString());
                ((TextView) findViewById(R.id.tvtname)).setText(jSONObject.get("trainname").toString());
                // This cache key contains "- ", so opening it later takes the cache branch in
                // onCreate.
                String id = jSONObject.get("trainno").toString() + "- " + jSONObject.get("trainname").toString();
                ((TextView) findViewById(R.id.tvtsrc)).setText(jSONObject.get("fromname").toString() + "- " + jSONObject.get("fromcode"));
                ((TextView) findViewById(R.id.tvtdstn)).setText(jSONObject.get("toname").toString() + "- " + jSONObject.get("tocode"));
                JSONObject temp = jSONObject.getJSONObject("traininfo");
                TextView textView = ((TextView) findViewById(R.id.tvttype));
                textView.setText(temp.get("traintype").toString().toUpperCase());
                // Each day flagged "1" adds its label. For example, mon=1 and wed=1 with the rest
                // "0" give "Mon Wen ".
                String s = "";
                if (temp.get("mon").toString().equals("1"))
                    s += "Mon ";
                if (temp.get("tue").toString().equals("1"))
                    s += "Tu ";
                if (temp.get("wed").toString().equals("1"))
                    s += "Wen ";
                if (temp.get("thr").toString().equals("1"))
                    s += "Th ";
                if (temp.get("fri").toString().equals("1"))
                    s += "Fri ";
                if (temp.get("sat").toString().equals("1"))
                    s += "Sat ";
                if (temp.get("sun").toString().equals("1"))
                    s += "Sun";
                ((TextView) findViewById(R.id.tvtdor)).setText(s);
                // Caching happens last, so a response that fails any step above is never stored.
                putInfo(message, id);
            } catch (Exception ex) {
                reTry();
            }
        } catch (Exception ex) {
            reTry();
        }
    }


    /**
     * Builds rows from myTrain by position, reusing convertView when Android supplies one.
     */
    private class MyListAdapter extends ArrayAdapter<trainDetail_rpi> {
        public MyListAdapter() {
            super(TrainSchaduleActivity_rpi.this, R.layout.tsd_rpi, myTrain);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.tsd_rpi, parent, false);
            }
            // A recycled row may carry the other colour, so both branches set a background. Odd
            // positions are tinted and even ones are transparent.
            if (position % 2 != 0)
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            else
                itemView.setBackgroundColor(Color.TRANSPARENT);
            // The serial number shown is position + 1, so the first station reads "1".
            trainDetail_rpi currentTD = myTrain.get(position);
            ((TextView) itemView.findViewById(R.id.tvSr)).setText((position + 1) + "");
            ((TextView) itemView.findViewById(R.id.tvStnName)).setText(currentTD.getStName());
            ((TextView) itemView.findViewById(R.id.tvStnCode)).setText(currentTD.getStCode());
            ((TextView) itemView.findViewById(R.id.tvArr)).setText(currentTD.getArr());
            ((TextView) itemView.findViewById(R.id.tvDep)).setText(currentTD.getDep());
            ((TextView) itemView.findViewById(R.id.tvDay)).setText(currentTD.getDay().toString());
            ((TextView) itemView.findViewById(R.id.tvDistance)).setText(currentTD.getDis().toString());
            return itemView;
        }
    }


    /**
     * Shows a cancelable progress dialog, downloads the route on a worker thread through clsMain,
     * and hands the result to fillData.
     */
    public class PostTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TrainSchaduleActivity_rpi.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new ProgressCancelListener());
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... data) {

            // Builds the route request from the fixed endpoint with the train number from
            // execute() appended.
            return clsMain.funSendGET("http://railenquiry.in/enquiry/route.php?trainno=" + data[0], "http://railenquiry.in");

        }

        @Override
        protected void onPostExecute(String message) {
            // The dialog is dismissed before parsing, so the retry dialog from fillData does not
            // sit under it.
            progressDialog.dismiss();
            fillData(message);
        }

        class ProgressCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) stops onPostExecute from running for this task. closeConnect is
                // then called on clsMain and the screen closes.
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
    }


    /**
     * Returns true only when an active network exists and is connected or connecting. It returns
     * false when there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
