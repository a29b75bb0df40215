/*
 * Fetches the status page for one PNR on a background task, parses the passenger rows out of it
 * and lists them. onCreate reads the PNR from the intent and starts a PostTask. Its onPostExecute
 * runs on the UI thread and takes one of three paths: a fixed message for a flushed PNR, a retry
 * dialog when no passenger row was found, or a filled myPNR, a bound list and the PNR recorded in
 * the history. myPNR is shared by the task and MyListAdapter, which wraps the same list.
 */
package com.jallelor.railwayenqury;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Shows the status of the PNR given in "mess", one row per passenger, and adds the PNR to the
 * history that PnrMainActivity_rpi lists from the "PNR" preferences.
 */
public class PnrResultActivity_rpi extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * One cls_Main serves the whole activity, so closeConnect in the cancel listener reaches the
     * request that doInBackground started.
     */
    cls_Main clsMain = new cls_Main();
    PostTask postTask;
    /**
     * Kept so a retry and putInfo use the same number the first task was started with.
     */
    String pnr = "";
    /**
     * MyListAdapter is built over this very list, so onPostExecute refills it in place rather than
     * replacing it.
     */
    private List<cls_PNR> myPNR = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pnr_result_rpi);
        setToolbar();
        pnr = getIntent().getStringExtra("mess");
        TextView tvPnrNo = (TextView) findViewById(R.id.tvPnrNo);
        tvPnrNo.setText("PNR No - " + pnr);
        // The PNR is the task's only parameter and is read as data[0] in doInBackground.
        postTask = new PostTask();
        postTask.execute(pnr);
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("PNR Status");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    private void populateListView() {
        ListView list = (ListView) findViewById(R.id.Pnr_status_list);
        // A new adapter is made each time a result arrives; it wraps myPNR, so it shows the rows
        // just parsed.
        ArrayAdapter<cls_PNR> adapter = new MyListAdapter();
        list.setAdapter(adapter);
    }

    /**
     * Puts the PNR first in "id", the '^'-separated history, and drops an earlier copy of it, so
     * checking "2" after "1^2" gives "2^1".
     */
    public void putInfo(String id) {
        SharedPreferences pref = getSharedPreferences("PNR", Context.MODE_PRIVATE);
        String tem = pref.getString("id", null);
        // The new PNR starts the list, and older entries follow it in their old order with exact
        // matches skipped.
        String ids = id;
        // With no history yet, the list is just this PNR.
        if (tem != null) {
            for (String old : tem.split("\\^")) {
                if (!old.equals(id))
                    ids = ids + "^" + old;
            }
        }
        // commit writes synchronously, so the list is stored before the activity can finish.
        pref.edit().putString("id", ids).commit();
    }

    /**
     * Binds each cls_PNR in myPNR to a row of R.layout.pnr showing the serial, booking status and
     * current status.
     */
    private class MyListAdapter extends ArrayAdapter<cls_PNR> {
        public MyListAdapter() {
            super(PnrResultActivity_rpi.this, R.layout.pnr, myPNR);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // A recycled row is reused, and only a missing one is inflated.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.pnr, parent, false);
            }
            // Odd rows get a tinted background to stripe the list.
            if (position % 2 != 0) {
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            } else {
                // Even rows are reset explicitly, because a recycled view may still carry the tint
                // it had as an odd row.
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            cls_PNR currentPNR = myPNR.get(position);
            ((TextView) itemView.findViewById(R.id.tvPnrSno)).setText(currentPNR.getSno());
            ((TextView) itemView.findViewById(R.id.tvPnrBS)).setText(currentPNR.getBS());
            ((TextView) itemView.findViewById(R.id.tvPnrCS)).setText(currentPNR.getCS());
            return itemView;
        }
    }

    /**
     * The toolbar back arrow closes the screen.
     */
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // An AsyncTask runs only once, so a new one is started for the same PNR.
            postTask = new PostTask();
            postTask.execute(pnr);
        }
    }

    /**
     * Leaves the screen with a toast when the user declines the retry.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(PnrResultActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Closes the screen once the user has read a message such as the flushed-PNR notice.
     */
    class CloseClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Shown when no passenger row could be parsed: Retry starts a fresh PostTask and Cancel leaves
     * the screen.
     */
    public void reTry() {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryClickListener())
                .setNegativeButton("Cancel", new CancelClickListener())
                .show();
    }

    /**
     * The dialog cannot be cancelled, so Close, which finishes the activity, is the only way out.
     */
    public void shMess(String data) {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(data)
                .setIcon(R.drawable.fare)
                .setCancelable(false)
                .setPositiveButton("Close", new CloseClickListener())
                .show();
    }

    public class PostTask extends AsyncTask<String, String, String> {
        /**
         * The progress dialog is created along with the task, so each retry gets its own dialog.
         */
        public ProgressDialog progressDialog = new ProgressDialog(PnrResultActivity_rpi.this);

        class ProgressCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the task, closes the connection and leaves the
                // screen.
                postTask.cancel(true);
                // Disconnecting makes the blocked request in doInBackground fail and return at
                // once.
                clsMain.closeConnect();
                finish();
            }
        }

        @Override
        protected String doInBackground(String... data) {
            // Sends the PNR as a form-encoded POST body with the site as Referer. cls_Main returns
            // an exception's text on failure instead of null, so message is never null here.
            return clsMain.funSendGET("http://www.indianrail.gov.in/cgi_bin/inet_pnstat_cgi_10521.cgi", "lccp_pnrno1=" + data[0], "http://www.indianrail.gov.in");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading PNR Status...");
            // Pressing back on the dialog fires ProgressCancelListener.
            progressDialog.setOnCancelListener(new ProgressCancelListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String message) {
            // Dismissed before any check, so no path leaves the dialog on screen.
            progressDialog.dismiss();
            if (isCancelled())
                return;
            // This text from the site means the PNR has no status; shMess shows it with only a
            // Close button and offers no retry.
            if (message.contains("FLUSHED PNR / PNR NOT YET GENERATED")) {
                shMess("FLUSHED PNR / PNR NOT YET GENERATED");
                return;
            }
            // Cleared so that the rows from a retry are not added after earlier ones.
            myPNR.clear();
            try {
                // Failure text from cls_Main still parses, just without passenger rows, so it ends
                // in the retry dialog.
                Document doc = Jsoup.parse(message);
                // A passenger row is a row of table#center_table whose first cell starts with
                // "Passenger": serial, booking status, current status.
                Elements tr = doc.select("table#center_table tr");
                for (Element e : tr) {
                    Elements td = e.select("td");
                    // A row with fewer than three cells, such as a one-cell heading, is skipped
                    // before get(2) is reached.
                    if (td.size() >= 3 && td.get(0).text().startsWith("Passenger"))
                        myPNR.add(new cls_PNR(td.get(0).text(), td.get(1).text(), td.get(2).text()));
                }
            } catch (Exception e) {
                // A list filled only partly before a parse error is dropped, so the error leads to
                // the retry dialog instead of a partial result.
                myPNR.clear();
            }
            // A page without passenger rows is treated as a busy server and offers a retry.
            if (myPNR.isEmpty()) {
                reTry();
            } else {
                populateListView();
                // Saved only once its rows are shown, so the history lists PNRs that answered.
                putInfo(pnr);
            }
        }
    }
}
