/*
 * Shows seat availability for one query: the query string from the "mess" intent extra is passed
 * to clsMain.funSendGET on a background AsyncTask. The returned HTML is then either matched
 * against known error texts, parsed with Jsoup into header views and a ListView of cls_AVL rows,
 * or answered with a retry dialog. messT holds the current query; the date buttons and the quota
 * picker rewrite it before each new PostTask runs. pre and next hold neighbouring-date queries
 * built from the last parsed page, and cancelling a task's progress dialog finishes the activity.
 */
package com.fenvilin.railwayenqury;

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
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.jallelor.railwayenqury.cls_Main;

public class SeatResultActivity_rpi extends AppCompatActivity {
    PostTask postTask;
    private Toolbar toolbar;
    cls_Main clsMain = new cls_Main();
    /**
     * Current query string; every PostTask started by this activity is executed with it, so
     * Refresh and Retry repeat whatever it last became.
     */
    String messT = "";
    private List<cls_AVL> myAVL = new ArrayList<cls_AVL>();
    /**
     * Ready-made queries for the adjacent dates, or "no" when the page offered none; rebuilt on
     * each successful parse.
     */
    String next = "";
    String pre = "";
    /**
     * Becomes 1 after the first successful parse so the layout is re-set and the toolbar
     * re-attached only once.
     */
    int rFlag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_result_rpi);
        messT = getIntent().getStringExtra("mess");
        postTask = new PostTask();
        // The request starts before setToolbar, but its result is applied later on the UI thread
        // in onPostExecute.
        postTask.execute(messT);
        setToolbar();
    }

    private void setToolbar(){
        //Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Seat Availability");
        setSupportActionBar(toolbar);
        //setToolBar Navigation
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    private void populateListView() {
        ListView list = (ListView) findViewById(R.id.AVL_list);
        final MyListAdapter adapter = new MyListAdapter();
        list.setAdapter(adapter);
    }

    /**
     * Sends the query stored in pre, or shows a toast when pre is "no".
     */
    public void getNext(View view){
        if(pre.equals("no")){
            Toast.makeText(SeatResultActivity_rpi.this, "Not Available", Toast.LENGTH_LONG).show();
        }else{
            messT = pre;
            postTask = new PostTask();
            postTask.execute(messT);
        }
    }

    /**
     * Sends the query stored in next; next is "no" when fewer than three lccp_month inputs were
     * found.
     */
    public void getPre(View view){
        if(next.equals("no")){
            Toast.makeText(SeatResultActivity_rpi.this, "Not Available", Toast.LENGTH_LONG).show();
        }else{
            messT = next;
            postTask = new PostTask();
            postTask.execute(messT);
        }
    }

    /**
     * Shown when the response holds neither a known error nor a "Class -" header; Retry resends
     * messT unchanged, Cancel closes the activity.
     */
    public void reTry() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                postTask = new PostTask();
                postTask.execute(messT);
            }
        };
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", listener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(SeatResultActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Runs one request off the UI thread and applies its HTML result on the UI thread.
     */
    public class PostTask extends AsyncTask<String, String, String> {


        /**
         * Created with each task, so every request shows and dismisses its own dialog.
         */
        public ProgressDialog progressDialog = new ProgressDialog(SeatResultActivity_rpi.this);

        @Override
        protected String doInBackground(String... data) {
            return clsMain.funSendGET("http://www.indianrail.gov.in/cgi_bin/inet_accavl_cgi_10251.cgi", data[0], "http://www.indianrail.gov.in");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new ProgressCancelListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String mess) {

            progressDialog.dismiss();
            // The dialog is dismissed first so it never stays up, even for a cancelled task.
            if (!isCancelled()) {
                // Each known error text ends in shMess, whose only button closes the activity; the
                // first match in this order wins.
                if (mess.contains("Class does not exist for the dstn on this date")) {
                    shMess("Class does not exist for the dstn on this date");
                } else if (mess.contains("Train does not run on the given day")) {
                    shMess("Train does not run on the given day");
                } else if (mess.contains("Invalid Train Number")) {
                    shMess("Invalid Train Number");
                } else if (mess.contains("Station is not in ISL Of the Train")) {
                    // Both station errors show the same message.
                    shMess("Invalid Form/To Sataion");
                } else if (mess.contains("The Station Code is Invalid")) {
                    shMess("Invalid Form/To Sataion");
                } else if (mess.contains("The CONC is not valid for this date")) {
                    shMess("The CONC is not valid for this date");
                } else if (mess.contains("Train Does Not Touch This Station")) {
                    shMess("Train Does Not Touch This Station");
                } else if (mess.contains("The Dates given were outside ARP")) {
                    shMess("The Dates given were outside ARP");
                } else if (mess.contains("Date Outside Advance Reservation Period")) {
                    shMess("Date Outside Advance Reservation Period");
                } else if (mess.contains("The Train Is Cancelled")) {
                    shMess("The Train Is Cancelled");
                } else if (mess.contains("Class -")) {
                    Document doc = Jsoup.parse(mess);
                    Elements td = doc.select("td.table_border_both");
                    Elements th = doc.select("th");
                    Elements nds = doc.select("input");
                    ArrayList<String> month = new ArrayList<String>();
                    ArrayList<String> day = new ArrayList<String>();
                    ArrayList<String> year = new ArrayList<String>();
                    // Collects the hidden date inputs in page order; index 0 is used for pre, and
                    // index 2 (year index 1) for next.
                    for (Element e : nds) {
                        if(e.attr("name").equals("lccp_month")){
                            month.add(e.val());
                        }else if(e.attr("name").equals("lccp_day")){
                            day.add(e.val());
                        }else if(e.attr("name").equals("lccp_year")){
                            year.add(e.val());
                        }
                    }
                    // Assumes lccp_day, lccp_month and lccp_year are the second to fourth
                    // parameters: for "a=1&lccp_day=5&lccp_month=6&lccp_year=7", tempSp[2] is
                    // "5&lccp_month", and split("&")[0] gives "5".
                    String[] tempSp = messT.split("=");
                    pre = "r23";
                    next = "r23";
                    // Both branches need at least one lccp_day, lccp_month and lccp_year input in
                    // the page. The first branch also needs a third day and month and a second
                    // year; without them next is "no", as there is no previous date.
                    if(month.size()>=3) {
                        pre = messT.replace("lccp_day=" + tempSp[2].split("&")[0], "lccp_day=" + day.get(0)).replace("lccp_month=" + tempSp[3].split("&")[0], "lccp_month=" + month.get(0)).replace("lccp_year=" + tempSp[4].split("&")[0], "lccp_year=" + year.get(0));
                        next = messT.replace("lccp_day=" + tempSp[2].split("&")[0], "lccp_day=" + day.get(2)).replace("lccp_month=" + tempSp[3].split("&")[0], "lccp_month=" + month.get(2)).replace("lccp_year=" + tempSp[4].split("&")[0], "lccp_year=" + year.get(1));
                    }else if(month.size()<=2){
                        pre = messT.replace("lccp_day=" + tempSp[2].split("&")[0], "lccp_day=" + day.get(0)).replace("lccp_month=" + tempSp[3].split("&")[0], "lccp_month=" + month.get(0)).replace("lccp_year=" + tempSp[4].split("&")[0], "lccp_year=" + year.get(0));
                        next = "no";
                    }
                    int flag = 0;
                    if(rFlag==0){
                        setContentView(R.layout.activity_seat_result_rpi);
                        setToolbar();
                        rFlag = 1;
                    }
                    ListView list = (ListView) findViewById(R.id.AVL_list);
                    // The list and the adapter are cleared before refilling, so rows from an
                    // earlier page never mix with new ones.
                    myAVL.clear();
                    list.setAdapter(null);
                    int k,rowFlag = 0;
                    // The first th containing "Class -" fills tvCL1 and the second fills tvCL2;
                    // only when a second one exists is rowFlag set, so with a single class the row
                    // loop adds nothing.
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
                    // If cell 6 reads "1", rows start at cell 6 and cell 5 names the quota;
                    // otherwise rows start at cell 5 and the quota is shown as Tatkal.
                    if(td.get(6).text().equals("1")) {
                        k = 6;
                        tClass.setText("Quota - "+td.get(5).text());
                    }else{
                        tClass.setText("Quota - Tatkal");
                        k = 5;
                    }
                    // With rowFlag 1 each pass reads four cells, for example k=6 reads 6 to 9, and
                    // the loop step moves to 10; with rowFlag 0 it only advances by three per
                    // pass.
                    for (; k < td.size(); k++) {
                        if(rowFlag == 1){
                            myAVL.add(new cls_AVL(td.get(k).text(), td.get(++k).text(), td.get(++k).text(), td.get(++k).text()));
                        }else{
                            ++k;++k;
                        }
                    }
                    ((TextView) findViewById(R.id.tnu)).setText(td.get(0).text());
                    ((TextView) findViewById(R.id.tna)).setText(td.get(1).text());
                    ((TextView) findViewById(R.id.tsrc)).setText(td.get(3).text());
                    ((TextView) findViewById(R.id.tdstn)).setText(td.get(4).text());
                    ((TextView) findViewById(R.id.tdate)).setText(td.get(2).text());
                    ((TextView) findViewById(R.id.txtAVLH)).setText("Seat Availability Enquiry");
                    populateListView();
                }else{
                    // Reached for any response that is neither a known error nor a result page.
                    reTry();
                }
            }
        }

        /**
         * Cancelling the dialog aborts the task, so onPostExecute is not called; the connection is
         * closed and the activity finished.
         */
        class ProgressCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }



    }

    /**
     * Adapts myAVL directly, so it must be rebuilt after myAVL is refilled, as populateListView
     * does.
     */
    private class MyListAdapter extends ArrayAdapter<cls_AVL> {
        public MyListAdapter() {
            super(SeatResultActivity_rpi.this, R.layout.seat, myAVL);}
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View itemView = view;
            // A recycled row view is reused; a new one is inflated only when none is given.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.seat, parent, false);}
            cls_AVL currentAVL = myAVL.get(position);
            ((TextView) itemView.findViewById(R.id.tvSr)).setText(currentAVL.getSno());
            ((TextView) itemView.findViewById(R.id.tvDate)).setText(currentAVL.getTrDate());
            TextView txtBS = ((TextView) itemView.findViewById(R.id.tvCL1));
            txtBS.setText(currentAVL.getCL1());
            // A class cell gets the highlight colour only when its text contains "AVAILABLE"
            // without "NOT", so "NOT AVAILABLE" stays white.
            if(currentAVL.getCL1().contains("AVAILABLE") && !currentAVL.getCL1().contains("NOT")){
                txtBS.setBackgroundColor(Color.parseColor("#03F858"));
            }else{
                txtBS.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            TextView txtCS =((TextView) itemView.findViewById(R.id.tvCL2));
            txtCS.setText(currentAVL.getCL2());
            if(currentAVL.getCL2().contains("AVAILABLE") && !currentAVL.getCL2().contains("NOT")){
                txtCS.setBackgroundColor(Color.parseColor("#03F858"));
            }else{
                txtCS.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return itemView;}
    }

    /**
     * Offers the quotas as "Name-CODE" entries and re-requests with the chosen code.
     */
    public void getQuota(View view){
        List<String> quotaList = new ArrayList<String>();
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Quota");
        builder.setItems(quotas, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                TextView txt = (TextView) findViewById(R.id.tvQu);
                String temp = txt.getText().toString();
                // Keeps the code after the hyphen, for example "Tatkal Quota-TQ" becomes "TQ".
                txt.setText(quotas[item].toString().split("-")[1]);
                // A new request is sent only when the code changed; the replace needs tvQu's old
                // text to match the lccp_quota value in messT.
                if(!temp.equals(txt.getText().toString())){
                    messT = messT.replace("lccp_quota=" + temp, "lccp_quota=" + txt.getText().toString());
                    postTask = new PostTask();
                    postTask.execute(messT);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    class CloseActivityListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            SeatResultActivity_rpi.this.finish();
        }
    }

    /**
     * Shows the message with a single Close button that finishes the activity.
     */
    public void shMess(String mess){
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(mess)
                .setIcon(R.drawable.fare)
                .setPositiveButton("Close", new CloseActivityListener())
                .show();
    }

    //onClick Refresh
    public void getRefresh(View view){
        // Resends the current messT.
        postTask = new PostTask();
        postTask.execute(messT);
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;}
        return false;}

    /**
     * The toolbar's back arrow simply finishes the activity.
     */
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SeatResultActivity_rpi.this.finish();
        }
    }
}
