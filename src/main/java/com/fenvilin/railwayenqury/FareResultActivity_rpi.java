/*
 * Shows a fare enquiry result: the query string from the intent's "mess" extra is sent on a
 * background task through clsMain.funSendGET, and the reply becomes either an error dialog, a
 * retry prompt, or header fields plus a two-column fare list parsed with Jsoup. The quota spinner
 * rewrites the query's class parameter and sends it again. messT holds the current query, Qu the
 * quota last shown, and myFare the rows behind the list adapter. rFlag makes the first successful
 * reply re-inflate the layout and attach the spinner listener once.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import com.jallelor.railwayenqury.cls_Main;

public class FareResultActivity_rpi extends AppCompatActivity {
    /**
     * Text after the first '-' of the selected spinner entry, recorded by bindDDL and compared by
     * the spinner listener to tell a real quota change.
     */
    String Qu = "";
    cls_Main clsMain = new cls_Main();
    String messT = "";
    private List<cls_Fare> myFare= new ArrayList<cls_Fare>();
    /**
     * Stays 0 until the first parsed reply re-inflates the layout, then 1, so later replies reuse
     * the same views.
     */
    int rFlag=0;
    /**
     * Latest task started; the progress dialog's cancel listener cancels this one.
     */
    PostTask postTask;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_result_rpi);
        setToolbar();
        // Query sent by every PostTask run; the quota listener rewrites its class parameter in
        // place.
        this.messT =getIntent().getStringExtra("mess");
        postTask=new PostTask();
        postTask.execute(messT);
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Gen Fair");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    /**
     * Called only from the first successful reply, so the listener is attached to the freshly
     * inflated spinner once.
     */
    public void itSel() {
        Spinner s = (Spinner) findViewById(R.id.ddlQuta);
        s.setOnItemSelectedListener(new QuotaSpinnerListener());
    }

    private void populateListView() {
        ListView list=(ListView)findViewById(R.id.Fare_list);
        list.setAdapter(new MyListAdapter());
    }

    /**
     * Rebuilds the spinner adapter, then selects the entry matching the quota text that
     * onPostExecute just put in tClass; e.g. "Quota - TATKAL" selects index 1. Every entry in the
     * quota array needs a '-', because the piece at split index 1 is stored in Qu.
     */
    public void bindDDL(){
        Spinner s = (Spinner) findViewById(R.id.ddlQuta);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.entries_list_preference_Quota,
                R.layout.spinner);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        s.setAdapter(adapter);

        TextView tcl=(TextView)findViewById(R.id.tClass);
        if (tcl.getText().equals("Quota - GENERAL")){
            s.setSelection(0);
        }
        else if(tcl.getText().equals("Quota - TATKAL")){
            s.setSelection(1);
        }
        else if(tcl.getText().equals("Quota - PREMIUM TATKAL")){
            s.setSelection(2);
        }
        Qu=s.getSelectedItem().toString().split("-")[1];
    }

    /**
     * Shown when the reply has no known error text and no "Class -" marker; Retry re-sends the
     * same messT.
     */
    public void reTry(){
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryClickListener())
                .setNegativeButton("Cancel", new RetryCancelListener())
                .show();

    }

    public void shMess(String data){
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(data)
                .setIcon(R.drawable.fare)
                .setCancelable(false)
                .setPositiveButton("Close", new CloseMessageListener())
                .show();

    }

    /**
     * Sends the current query again with a new task, since an AsyncTask runs only once.
     */
    public void getRefresh(View view){
        postTask=new PostTask();
        postTask.execute(messT);
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public class PostTask extends AsyncTask<String, String, String> {

        /**
         * Each task owns its own dialog, shown before the request and dismissed when the reply
         * arrives.
         */
        public ProgressDialog progressDialog=new ProgressDialog(FareResultActivity_rpi.this);
        @Override
        protected String doInBackground(String... data) {
            return clsMain.funSendGET("http://www.indianrail.gov.in/cgi_bin/inet_frenq_cgi.cgi", data[0], "http://www.indianrail.gov.in");
        }

        /**
         * Cancelling the loading dialog cancels the task, calls clsMain.closeConnect, and closes
         * the activity.
         */
        class CancelDialogListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new CancelDialogListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            // Known error phrases are checked first, each shown in a dialog that closes the
            // activity; the two station errors share one message.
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
            } else if (message.contains("Invalid destination")) {
                shMess("Invalid destination");
            }else if (!message.contains("Class -")) {
                reTry();
            } else {
                Document doc = Jsoup.parse(message);
                Elements td = doc.select("td.table_border_both");
                Elements th = doc.select("tr.heading_table_top").select("td");
                // setContentView replaces every view, so the toolbar and spinner listener must be
                // set again; rFlag limits this to the first success.
                if (rFlag==0){
                    setContentView(R.layout.activity_fare_result_rpi);
                    setToolbar();
                    rFlag=1;
                    itSel();
                }
                ListView list=(ListView)findViewById(R.id.Fare_list);
                // Old rows are dropped before refilling, since the adapter reads myFare directly.
                myFare.clear();
                list.setAdapter(null);
                // Copies the first header cell containing "Class --" into txtClass.
                for(int k=0;k<th.size();k++){
                    if(th.get(k).text().contains("Class --")){
                        ((TextView)findViewById(R.id.txtClass)).setText(th.get(k).text());
                        break;
                    }
                }
                // Fare cells start after the first eight header cells; each row is a label and its amount,
                // and an odd last cell without its amount is not shown
                for (int k=8;k+1<td.size();k++){
                    // k moves two cells per pass; with 13 cells the pairs (8,9) and (10,11) are
                    // added, then k is 12 and 13 < 13 fails, so cell 12 is left out.
                    k++;
                    myFare.add(new cls_Fare(td.get(k-1).text(),td.get(k).text()));
                }
                ((TextView)findViewById(R.id.tnu)).setText(td.get(0).text());
                ((TextView)findViewById(R.id.tna)).setText(td.get(1).text());
                ((TextView)findViewById(R.id.tsrc)).setText(td.get(3).text());
                ((TextView)findViewById(R.id.tdstn)).setText(td.get(4).text());
                ((TextView)findViewById(R.id.tdate)).setText(td.get(2).text());
                ((TextView)findViewById(R.id.tClass)).setText("Quota - " + td.get(5).text());
                ((TextView)findViewById(R.id.txtAVLH)).setText("Fare Inquiry");
                // Fresh adapter over the refilled myFare.
                populateListView();
                // Must run after tClass is set from cell 5, so the spinner selection and Qu follow
                // the quota just shown.
                bindDDL();
            }
        }
    }

    /**
     * Backed by the shared myFare list; rows are rebuilt from it on every getView.
     */
    private class MyListAdapter extends ArrayAdapter<cls_Fare>{
        public MyListAdapter(){
            super(FareResultActivity_rpi.this,R.layout.fare,myFare);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View itemView=convertView;
            if (itemView==null){
                itemView=getLayoutInflater().inflate(R.layout.seat,parent,false);
            }

            // Every second row gets a light tint; the others clear the tint a recycled row may carry.
            if(position % 2 != 0){
                itemView.setBackgroundColor(Color.rgb(243,234,243));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            // Each row shows the label and amount of one fare pair.
            cls_Fare currentFare=myFare.get(position);
            TextView td1=(TextView)itemView.findViewById(R.id.tvCL1);
            td1.setText(currentFare.getC1());
            TextView td2=(TextView)itemView.findViewById(R.id.tvCL2);
            td2.setText(currentFare.getC2());
            return itemView;
        }
    }

    /**
     * The message dialog is not cancelable, so Close is the only way out and it ends the activity.
     */
    class CloseMessageListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            postTask=new PostTask();
            postTask.execute(messT);
        }
    }

    /**
     * Gives up: shows a toast and closes the activity.
     */
    class RetryCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(FareResultActivity_rpi.this,"Try again after some time :(",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    class QuotaSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Spinner s = (Spinner) findViewById(R.id.ddlQuta);
            // The selection that bindDDL makes matches Qu already, so it sends nothing; only a
            // choice different from the shown quota starts a request.
            if (!Qu.equals(s.getSelectedItem().toString().split("-")[1])) {
                // e.g. Qu "A" and new choice "B" turn "&lccp_frclass1=A" into "&lccp_frclass1=B".
                // Qu is not changed here; bindDDL updates it once the reply is shown.
                messT=messT.replace("&lccp_frclass1="+Qu,"&lccp_frclass1="+s.getSelectedItem().toString().split("-")[1]);
                postTask=new PostTask();
                postTask.execute(messT);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * The toolbar arrow closes the activity.
     */
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
}
