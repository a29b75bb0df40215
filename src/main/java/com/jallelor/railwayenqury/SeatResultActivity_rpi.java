/*
 * Shows seat availability for a query string passed in the intent extra "mess". Each request runs
 * a PostTask, which fetches the query in the background through clsMain.funSendGET. Its
 * onPostExecute then shows an error dialog for a known server message, offers a retry, or parses
 * the HTML with Jsoup into cls_AVL rows listed by MyListAdapter. messT holds the current query,
 * and pre and next hold rebuilt queries for the other dates. Buttons call getNext, getPre,
 * getQuota and getRefresh, which all re-run PostTask on one of these strings.
 */
package com.jallelor.railwayenqury;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeatResultActivity_rpi extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Shared by the background fetch and by PostTaskCancelListener, which calls closeConnect on it
     * to abort a running request.
     */
    cls_Main clsMain = new cls_Main();
    /**
     * The current query, reused by retry, refresh and quota changes; getNext and getPre overwrite
     * it with pre or next before fetching.
     */
    String messT = "";
    private List<cls_AVL> myAVL = new ArrayList<cls_AVL>();
    /**
     * Either "no", meaning the page is unavailable and only a toast is shown, or a full query
     * string built in onPostExecute.
     */
    String next = "";
    String pre = "";
    /**
     * Becomes 1 after the first parsed result re-inflates the layout, so later results keep the
     * existing views.
     */
    int rFlag = 0;

    PostTask postTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_result_rpi);
        messT = getIntent().getStringExtra("mess");
        // A new task is made for every request because an AsyncTask instance can be executed only
        // once; execute runs onPreExecute on this thread, so the progress dialog appears before
        // the toolbar is set.
        postTask = new PostTask();
        postTask.execute(messT);
        setToolbar();
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Seat Availability");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener());
    }

    class ToolbarNavigationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }


    private void populateListView() {
        ListView list = (ListView) findViewById(R.id.AVL_list);
        MyListAdapter adapter = new MyListAdapter();
        list.setAdapter(adapter);
    }

    /**
     * Loads the query stored in pre, or shows "Not Available" when pre is "no".
     */
    public void getNext(View v) {
        if (pre.equals("no")) {
            Toast.makeText(this, "Not Available", Toast.LENGTH_LONG).show();
        } else {
            messT = pre;
            postTask = new PostTask();
            postTask.execute(messT);
        }
    }

    /**
     * Loads the query stored in next, or shows "Not Available" when next is "no".
     */
    public void getPre(View v) {
        if (next.equals("no")) {
            Toast.makeText(this, "Not Available", Toast.LENGTH_LONG).show();
        } else {
            messT = next;
            postTask = new PostTask();
            postTask.execute(messT);
        }
    }


    /**
     * Shown when the response has no class table: Retry re-sends the same messT, and Cancel toasts
     * and closes the activity.
     */
    public void reTry() {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryListener())
                .setNegativeButton("Cancel", new CancelRetryListener())
                .show();
    }

    class RetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            postTask = new PostTask();
            postTask.execute(messT);
        }
    }

    class CancelRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(SeatResultActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Every server error message ends the screen, because Close calls finish.
     */
    public void shMess(String msg) {

        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(msg)
                .setIcon(R.drawable.fare)
                .setPositiveButton("Close", new CloseMessageListener())
                .show();

    }

    class CloseMessageListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    }


    public class PostTask extends AsyncTask<String, String, String> {
        /**
         * One dialog per task, so each request shows and dismisses its own progress dialog.
         */
        public ProgressDialog progressDialog = new ProgressDialog(SeatResultActivity_rpi.this);

        @Override
        protected String doInBackground(final String... data) {
            // data[0] is the query string; the response text is handed to onPostExecute on the UI
            // thread.
            return clsMain.funSendGET("http://www.indianrail.gov.in/cgi_bin/inet_accavl_cgi_10251.cgi", data[0], "http://www.indianrail.gov.in");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new PostTaskCancelListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            if (!isCancelled()) {
                // Checks run in order and the first match wins; both station-code errors map to
                // the same text, and any other response without "Class -" is treated as a busy
                // server.
                if (message.contains("Class does not exist for the dstn on this date")) {
                    shMess("Class does not exist for the dstn on this date");
                } else if (message.contains("Train does not run on the given day")) {
                    shMess("Train does not run on the given day");
                } else if (message.contains("Invalid Train Number")) {
                    shMess("Invalid Train Number");
                } else if (message.contains("Station is not in ISL Of the Train")) {
                    shMess("Invalid Form/To Sataion");
                } else if (message.contains("The Station Code is Invalid")) {
                    shMess("Invalid Form/To Sataion");
                } else if (message.contains("The CONC is not valid for this date")) {
                    shMess("The CONC is not valid for this date");
                } else if (message.contains("Train Does Not Touch This Station")) {
                    shMess("Train Does Not Touch This Station");
                } else if (message.contains("The Dates given were outside ARP")) {
                    shMess("The Dates given were outside ARP");
                } else if (message.contains("Date Outside Advance Reservation Period")) {
                    shMess("Date Outside Advance Reservation Period");
                } else if (message.contains("The Train Is Cancelled")) {
                    shMess("The Train Is Cancelled");
                } else if (!message.contains("Class -")) {
                    reTry();
                } else {
                    // All OK

                    Document doc = Jsoup.parse(message);
                    // Result cells come as one flat list; cells 0 to 4 are read below as train
                    // number, name, date, source and destination.
                    Elements td = doc.select("td.table_border_both");
                    Elements th = doc.select("th");
                    Elements nds = doc.select("input");
                    ArrayList<String> month = new ArrayList<String>();
                    ArrayList<String> day = new ArrayList<String>();
                    ArrayList<String> year = new ArrayList<String>();
                    // Values are collected in document order, so index 0 of each list comes from
                    // the first input with that name.
                    for (Element e : nds) {
                        if (e.attr("name").equals("lccp_month")) {
                            month.add(e.val());
                        } else if (e.attr("name").equals("lccp_day")) {
                            day.add(e.val());
                        } else if (e.attr("name").equals("lccp_year")) {
                            year.add(e.val());
                        }
                    }
                    // Indexes 2, 3 and 4 assume lccp_day is the second key: for
                    // "p=1&lccp_day=7&lccp_month=4&lccp_year=9", tempSp[2] cut at "&" gives "7",
                    // so "lccp_day=7" is the text replaced.
                    String[] tempSp = messT.split("=");
                    pre = "r23";
                    next = "r23";
                    // With three or more lccp_month inputs, pre takes the first day, month and
                    // year, and next takes the third day and month with the second year. With
                    // fewer, only pre is rebuilt and next is "no": there is no previous date. At
                    // least one input of each name must exist, or
                    // get(0) throws.
                    if (month.size() >= 3) {
                        pre = messT.replace("lccp_day=" + tempSp[2].split("&")[0], "lccp_day=" + day.get(0)).replace("lccp_month=" + tempSp[3].split("&")[0], "lccp_month=" + month.get(0)).replace("lccp_year=" + tempSp[4].split("&")[0], "lccp_year=" + year.get(0));
                        next = messT.replace("lccp_day=" + tempSp[2].split("&")[0], "lccp_day=" + day.get(2)).replace("lccp_month=" + tempSp[3].split("&")[0], "lccp_month=" + month.get(2)).replace("lccp_year=" + tempSp[4].split("&")[0], "lccp_year=" + year.get(1));

                    } else if (month.size() <= 2) {
                        pre = messT.replace("lccp_day=" + tempSp[2].split("&")[0], "lccp_day=" + day.get(0)).replace("lccp_month=" + tempSp[3].split("&")[0], "lccp_month=" + month.get(0)).replace("lccp_year=" + tempSp[4].split("&")[0], "lccp_year=" + year.get(0));
                        next = "no";
                    }
                    // Counts "Class -" headers already written, so the first goes to tvCL1 and the
                    // second to tvCL2.
                    int flag = 0;
                    // setContentView replaces every view, including the toolbar, so it runs once
                    // and the toolbar is set again right after.
                    if (rFlag == 0) {
                        setContentView(R.layout.activity_seat_result_rpi);
                        setToolbar();
                        rFlag = 1;
                    }
                    ListView list = (ListView) findViewById(R.id.AVL_list);
                    // The old rows and adapter are dropped before refilling, so a page change
                    // doesn't mix results.
                    myAVL.clear();
                    list.setAdapter(null);
                    // Stays 0 unless a second "Class -" header is found; with 0, no rows are added
                    // and the list stays empty.
                    int rowFlag = 0;

                    int k = 0;
                    for (k = 0; k < th.size(); k++) {
                        if (th.get(k).toString().contains("Class -")) {
                            if (flag != 0) {
                                ((TextView) findViewById(R.id.tvCL2)).setText(th.get(k).text());
                                rowFlag = 1;
                                break;
                            }
                            ((TextView) findViewById(R.id.tvCL1)).setText(th.get(k).text());
                            flag++;
                        }
                    }
                    TextView tClass = (TextView) findViewById(R.id.tClass);
                    // Needs at least seven cells. If cell 6 reads "1", rows start at 6 and cell 5
                    // names the quota; otherwise rows start at 5 under a Tatkal label.
                    if (td.get(6).text().equals("1")) {
                        k = 6;
                        tClass.setText("Quota - " + td.get(5).text());
                    } else {
                        k = 5;
                        tClass.setText("Quota - Tatkal");
                    }

                    // With rowFlag 1, each pass takes four cells, so the cells left after k must
                    // come in fours or get throws; otherwise k just moves forward three cells at a
                    // time.
                    for (; k < td.size(); ) {
                        if (rowFlag == 1) {
                            // Java evaluates arguments left to right, so the four k++ calls read
                            // four consecutive cells.
                            myAVL.add(new cls_AVL(td.get(k++).text(), td.get(k++).text(), td.get(k++).text(), td.get(k++).text()));
                        } else {
                            k++;
                            k++;
                            k++;
                        }
                    }
                    ((TextView) findViewById(R.id.tnu)).setText(td.get(0).text());
                    ((TextView) findViewById(R.id.tna)).setText(td.get(1).text());

                    ((TextView) findViewById(R.id.tsrc)).setText(td.get(3).text());
                    ((TextView) findViewById(R.id.tdstn)).setText(td.get(4).text());
                    ((TextView) findViewById(R.id.tdate)).setText(td.get(2).text());

                    ((TextView) findViewById(R.id.txtAVLH)).setText("Seat Availability Enquiry");
                    // Binds a fresh adapter over myAVL, which was refilled above.
                    populateListView();
                }
            }
        }

        /**
         * Cancelling the progress dialog stops the task, closes the open connection and leaves the
         * screen.
         */
        class PostTaskCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
    }

    /**
     * Backed by the shared myAVL list, so clearing and refilling that list changes what the
     * adapter shows.
     */
    private class MyListAdapter extends ArrayAdapter<cls_AVL> {
        public MyListAdapter() {
            super(SeatResultActivity_rpi.this, R.layout.seat, myAVL);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its texts and colours are reset.
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.seat, parent, false);
            }
            cls_AVL currentAVL = myAVL.get(position);
            ((TextView) itemView.findViewById(R.id.tvSr)).setText(currentAVL.getSno());
            ((TextView) itemView.findViewById(R.id.tvDate)).setText(currentAVL.getTrDate());
            TextView txtBS = ((TextView) itemView.findViewById(R.id.tvCL1));
            txtBS.setText(currentAVL.getCL1());
            // Only the text decides the colour: "AVAILABLE 12" turns green, while "NOT AVAILABLE"
            // and anything else stay white.
            if (currentAVL.getCL1().contains("AVAILABLE") && !currentAVL.getCL1().contains("NOT")) {
                txtBS.setBackgroundColor(Color.parseColor("#03F858"));
            } else {
                txtBS.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            TextView txtCS = ((TextView) itemView.findViewById(R.id.tvCL2));
            txtCS.setText(currentAVL.getCL2());
            if (currentAVL.getCL2().contains("AVAILABLE") && !currentAVL.getCL2().contains("NOT")) {
                txtCS.setBackgroundColor(Color.parseColor("#03F858"));
            } else {
                txtCS.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return itemView;
        }
    }

    class QuotaSelectListener implements DialogInterface.OnClickListener {
        final CharSequence[] quotas;


        QuotaSelectListener(CharSequence[] quotas) {
            this.quotas = quotas;
        }

        @Override
        public void onClick(DialogInterface dialog, int item) {
            TextView txt = ((TextView) findViewById(R.id.tvQu));
            String temp = txt.getText().toString();
            // Keeps the code after the dash, e.g. "Ladies Quota-LD" gives "LD"; the previous text
            // is kept in temp for the replace below.
            txt.setText(quotas[item].toString().split("-")[1]);
            // Refetches only when the quota changed; the replace needs messT to contain
            // "lccp_quota=" plus the old text exactly, and otherwise the same query is sent again.
            if (!temp.equals(txt.getText().toString())) {
                messT = messT.replace("lccp_quota=" + temp, "lccp_quota=" + txt.getText().toString());
                postTask = new PostTask();
                postTask.execute(messT);
            }
        }
    }


    /**
     * Each label ends in "-" plus a code, which QuotaSelectListener extracts.
     */
    public void getQuota(View v) {
        final List<String> quotaList = new ArrayList<String>();
        quotaList.add("General Quota-GN");
        quotaList.add("Tatkal Quota-TQ");
        quotaList.add("Premium Tatkal Quota-PT");
        quotaList.add("Ladies Quota-LD");
        quotaList.add("Defence Quota-DF");
        quotaList.add("Foreign Tourist Quota-FT");
        quotaList.add("Lower Berth Quota-SS");
        quotaList.add("Yuva Quota-YU");
        quotaList.add("Duty Pass Quota-DP");
        quotaList.add("Handicaped Quota-HP");
        quotaList.add("Parliament House-PH");
        final CharSequence[] quotas = quotaList.toArray(new String[quotaList.size()]);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Select Quota");
        dialogBuilder.setItems(quotas, (new QuotaSelectListener(quotas)));
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /**
     * True only when there is an active network that is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Re-sends the current messT unchanged.
     */
    public void getRefresh(View v) {
        postTask = new PostTask();
        postTask.execute(messT);
    }
}
