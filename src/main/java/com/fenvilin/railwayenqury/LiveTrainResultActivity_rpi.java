/*
 * Shows one train's live running status, fetched over HTTP in a background AsyncTask and parsed
 * from HTML into a fixed layout. onCreate keeps the "mess" intent extra in messT and starts a
 * PostTask, and the refresh handler and the retry dialog each start a new PostTask with that same
 * messT. The task builds its URL from a path fragment stored in the "liveURL" preferences and
 * hands it to the shared clsMain. It then maps labelled table rows to TextViews on the UI thread.
 * Any exception while filling the screen opens the retry dialog, and cancelling the progress
 * dialog stops the task, calls closeConnect and finishes the activity.
 */
package com.fenvilin.railwayenqury;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import com.jallelor.railwayenqury.cls_Main;

public class LiveTrainResultActivity_rpi extends AppCompatActivity {
    /**
     * One instance serves every fetch and the cancel listener, so closeConnect acts on the same
     * object that funSendGET ran on.
     */
    cls_Main clsMain = new cls_Main();
    PostTask postTask;
    /**
     * Request string from the "mess" extra, kept so that refresh and retry resend the exact same
     * query.
     */
    String messT = "";
    int rFlag = 0;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_train_result_rpi);

        setToolbar();

        // An intent without "mess" makes getStringExtra return null, and that null is what every
        // fetch then sends.
        messT = getIntent().getStringExtra("mess");
        // An AsyncTask can be executed only once, so each fetch here, in getRefresh and in the
        // retry listener builds a new PostTask.
        postTask = new PostTask();
        postTask.execute(messT);

    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Running Status");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener());
    }

    /**
     * Called from onPostExecute when filling the screen throws: Retry starts a new fetch with
     * messT, and Cancel shows a toast and finishes.
     */
    public void reTry() {
        new AlertDialog.Builder(LiveTrainResultActivity_rpi.this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryDialogClickListener())
                .setNegativeButton("Cancel", new CancelRetryClickListener())
                .show();
    }

    public void getRefresh(View v) {
        // Replacing postTask means the cancel listener always cancels the most recent task, not an
        // earlier one.
        postTask = new PostTask();
        postTask.execute(messT);
    }

    /**
     * Shows x in a dialog whose only button, Close, finishes the activity.
     */
    public void shMess(String x) {
        new AlertDialog.Builder(LiveTrainResultActivity_rpi.this)
                .setTitle("Attention")
                .setMessage(x)
                .setIcon(R.drawable.fare)
                .setPositiveButton("Close", new CloseDialogClickListener())
                .show();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which this treats as
        // offline, like a network that is neither connected nor connecting.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public class PostTask extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed, which is on the UI thread in every shown call site;
         * shown in onPreExecute and dismissed in onPostExecute.
         */
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainResultActivity_rpi.this);

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences pref = getSharedPreferences("liveURL", Context.MODE_PRIVATE);
            String liveURL = pref.getString("url", null);
            if (liveURL == null) {
                liveURL = "q?opt";
            }
            // strings[0] is messT; the station-list enquiry URL goes to funSendGET as a third
            // argument, unchanged.
            return clsMain.funSendGET("http://enquiry.indianrail.gov.in/mntes/" +
                    liveURL + "=TrainRunning&subOpt=ShowRunC", strings[0], "http://enquiry.indianrail.gov.in/mntes/enquiry" +
                    "?opt=TrainRunning&subOpt=FindStationList");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading Live Status...");
            // Cancelling the dialog, for example with the back key, runs CancelDialogListener.
            progressDialog.setOnCancelListener(new CancelDialogListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed first so that the dialog closes on both the success path and the exception
            // path.
            progressDialog.dismiss();
            Elements rows;
            Elements rTrno;
            String[] temp;

            try {
                Document doc = Jsoup.parse(s);
                // A page with no element whose id is "ResTab" makes getElementById return null, so
                // select throws and the catch below shows the retry dialog.
                rows = doc.getElementById("ResTab").select("tr");
                temp = new String[rows.size()];
                rTrno = doc.select("input.ask4");
                // Re-inflating the layout clears values left from an earlier run. setToolbar must
                // run again because the old toolbar view is replaced.
                setContentView(R.layout.activity_live_train_result_rpi);
                setToolbar();
                for (int i = 0; i < rows.size(); i++) {
                    Elements cols = rows.get(i).select("td");
                    // Only two-cell rows, label then value, are read. Labels must match exactly
                    // after Jsoup's text() normalises whitespace, and unknown labels are skipped.
                    if (cols.size() == 2) {
                        temp[i] = cols.get(1).text();
                        if (cols.get(0).text().equals("Delay Arrival")) {
                            TextView t = (TextView) findViewById(R.id.tadel);
                            t.setText(cols.get(1).text());
                            // For example "Delay Arrival" with a value containing "Delayed" gets a
                            // red background; any other value gets green.
                            if (cols.get(1).text().contains("Delayed")) {
                                t.setBackgroundColor(Color.parseColor("#FF0000"));
                            } else {
                                t.setBackgroundColor(Color.parseColor("#088a08"));
                            }
                        } else if (cols.get(0).text().equals("Scheduled Departure")) {
                            TextView t = (TextView) findViewById(R.id.tsdep);
                            t.setText(cols.get(1).text());

                        } else if (cols.get(0).text().equals("Actual Departure")) {
                            // "Actual Departure" and "Expected Departure" both write tedep, and
                            // the two arrival labels both write tearr, so the later row in the
                            // table wins.
                            TextView t = (TextView) findViewById(R.id.tedep);
                            t.setText(cols.get(1).text());
                        } else if (cols.get(0).text().equals("Delay Departure")) {
                            TextView t = (TextView) findViewById(R.id.tddel);
                            t.setText(cols.get(1).text());
                            // A departure value containing "Delayed" gets opaque red, otherwise
                            // the lighter red #E57373.
                            if (cols.get(1).text().contains("Delayed")) {
                                t.setBackgroundColor(Color.parseColor("#ffff0000"));
                            } else {
                                t.setBackgroundColor(Color.parseColor("#E57373"));
                            }
                        } else if (cols.get(0).text().equals("Exp. Platform No.")) {
                            TextView t = (TextView) findViewById(R.id.txttpf);
                            t.setText("PF. " + cols.get(1).text());
                        } else if (cols.get(0).text().equals("Last Location")) {
                            TextView t = (TextView) findViewById(R.id.tupdt);
                            t.setText(cols.get(1).text());
                            // Ends the loop at the last-location row, so matching rows after it in
                            // the table are never shown.
                            break;
                        } else if (cols.get(0).text().equals("Train Name")) {
                            TextView t = (TextView) findViewById(R.id.tna);
                            t.setText(cols.get(1).text());
                        } else if (cols.get(0).text().equals("Journey Station")) {
                            TextView t = (TextView) findViewById(R.id.tstn);
                            t.setText("Journey Station- " + cols.get(1).text());
                        } else if (cols.get(0).text().equals("Journey Date")) {
                            TextView t = (TextView) findViewById(R.id.tdt);
                            t.setText(cols.get(1).text());
                        } else if (cols.get(0).text().equals("Scheduled Arrival")) {
                            TextView t = (TextView) findViewById(R.id.tsarr);
                            t.setText(cols.get(1).text());
                        } else if (cols.get(0).text().equals("Expected Arrival")) {
                            TextView t = (TextView) findViewById(R.id.tearr);
                            t.setText(cols.get(1).text());
                        } else if (cols.get(0).text().equals("Expected Departure")) {
                            TextView t = (TextView) findViewById(R.id.tedep);
                            t.setText(cols.get(1).text());
                        } else if (cols.get(0).text().equals("Actual Arrival")) {
                            TextView t = (TextView) findViewById(R.id.tearr);
                            t.setText(cols.get(1).text());
                        }
                    }
                }

                TextView tnu = (TextView) findViewById(R.id.tnu);
                // Takes the train number from the first input with class "ask4". With none, get(0)
                // throws after the rows above are already filled, and reTry still runs.
                tnu.setText(rTrno.get(0).val() + "- Running Status");


            } catch (Exception e) {
                // Catches every failure here, including an unparsable or null response, and offers
                // a retry instead of crashing.
                reTry();
            }
        }

        class CancelDialogListener implements DialogInterface.OnCancelListener {

            @Override
            public void onCancel(DialogInterface arg0) {
                // cancel(true) may interrupt the running background work, and a cancelled
                // AsyncTask skips onPostExecute, so no half-filled screen or retry dialog appears.
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
    }

    class ToolbarBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The toolbar back arrow closes only this screen.
            finish();
        }
    }

    class CloseDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    }

    class RetryDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Same restart as getRefresh, a new task because the old one has already run.
            postTask = new PostTask();
            postTask.execute(messT);

        }
    }

    class CancelRetryClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Declining a retry leaves nothing to show, so the screen closes after the toast.
            Toast.makeText(LiveTrainResultActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
