/*
 * Shows a fare lookup result. onCreate reads the "mess" query string from the launching intent and
 * starts a PostTask, which sends it through clsMain off the main thread and parses the reply with
 * Jsoup. A known error phrase in the reply opens a dialog that closes the screen. A reply
 * containing "Class -" fills the header text views and the fare list, and any other reply offers a
 * retry. The shared state is messT (the query), Qu (the quota shown), myFare (the list rows) and
 * rFlag (one-time layout reset). A quota change in the spinner rewrites messT and posts again with
 * a new task.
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

public class FareResultActivity_rpi extends AppCompatActivity {

    /**
     * Text after the first "-" of the spinner selection, set by bindDDL. It is compared with later
     * selections so only a real change sends a request, and it is the old value replaced in messT.
     */
    String Qu = "";
    /**
     * Performs the request in doInBackground and is told to closeConnect when the progress dialog
     * is cancelled.
     */
    cls_Main clsMain = new cls_Main();
    /**
     * Latest task started; PostTaskCancelListener cancels whichever task this field holds at that
     * moment.
     */
    PostTask postTask;
    /**
     * Query sent on every request; quota changes edit it in place, so later retries and refreshes
     * send the new quota.
     */
    String messT = "";
    private Toolbar toolbar;
    /**
     * Backing list for MyListAdapter; onPostExecute clears and refills it before a fresh adapter
     * is attached.
     */
    private List<cls_Fare> myFare = new ArrayList<>();
    /**
     * 0 until the first fare page arrives, then 1, so the layout reset and the itSel listener
     * registration happen only once.
     */
    int rFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_result_rpi);
        setToolbar();
        messT = this.getIntent().getStringExtra("mess");

        postTask = new PostTask();
        postTask.execute(messT);
    }

    private void setToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Gen Fair");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        // The back arrow finishes the activity instead of navigating elsewhere.
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

    }

    /**
     * Registers the quota listener before bindDDL sets the adapter; the selection event that
     * follows then finds Qu already set.
     */
    public void itSel() {

        Spinner sp = (Spinner) findViewById(R.id.ddlQuta);
        sp.setOnItemSelectedListener(new QuotaSelectListener());
    }

    /**
     * Each call wraps myFare in a new adapter, so it must run after the list is refilled.
     */
    private void populateListView() {
        ListView list = (ListView) findViewById(R.id.Fare_list);
        //Build adapter
        ArrayAdapter<cls_Fare> adapter = new FareResultActivity_rpi.MyListAdapter();

        //Configure the list view
        list.setAdapter(adapter);
    }


    /**
     * Maps the "Quota - X" label in tClass to spinner positions 0, 1 or 2; a label matching none
     * keeps the default first entry.
     */
    public void bindDDL() {
        Spinner s = (Spinner) findViewById(R.id.ddlQuta);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.entries_list_preference_Quota, R.layout.spinner);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        s.setAdapter(adapter);
        TextView tcl = ((TextView) findViewById(R.id.tClass));
        if (tcl.getText().equals("Quota - GENERAL")) {
            s.setSelection(0);
        } else if (tcl.getText().equals("Quota - TATKAL")) {
            s.setSelection(1);
        } else if (tcl.getText().equals("Quota - PREMIUM TATKAL")) {
            s.setSelection(2);
        }
        // Each quota entry needs a "-", since index 1 is read; for an entry written "X-Y", Qu
        // becomes "Y".
        Qu = s.getSelectedItem().toString().split("-")[1];

    }


    /**
     * Fills each row from myFare by position, putting the first cell of a pair in tvCL1 and the
     * second in tvCL2.
     */
    private class MyListAdapter extends ArrayAdapter<cls_Fare> {
        public MyListAdapter() {
            super(FareResultActivity_rpi.this, R.layout.fare, myFare);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Inflates only when no recycled row is offered.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.seat, parent, false);
            }
            // Odd rows get a tinted background to alternate row colours; even rows clear the tint a
            // recycled row may carry.
            if (position % 2 != 0) {
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            cls_Fare currentFare = myFare.get(position);

                TextView c1 = (TextView) itemView.findViewById(R.id.tvCL1);
                c1.setText(currentFare.getC1());

                TextView c2 = (TextView) itemView.findViewById(R.id.tvCL2);
                c2.setText(currentFare.getC2());

            return itemView;
        }
    }


    /**
     * Shown when the reply has no known error and no "Class -". Retry resends the same messT, and
     * Cancel shows a toast and finishes.
     */
    public void reTry() {
        new AlertDialog.Builder(this)

                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare).setPositiveButton("Retry", new RetryListener())
                .setNegativeButton("Cancel", new TryAgainCancelListener())
                .show();
    }

    /**
     * Not cancelable, so Close, which finishes the activity, is the only way out; every matched
     * error ends the screen.
     */
    public void shMess(String data) {
        new AlertDialog.Builder(this)

                .setTitle("Attention")
                .setMessage(data)
                .setIcon(R.drawable.fare)
                .setCancelable(false)
                .setPositiveButton("Close", new CloseDialogListener()).show();
    }

    /**
     * Resends the current messT with a new task, since a task instance can execute only once.
     */
    public void getRefresh(View view) {
        postTask = new PostTask();
        postTask.execute(messT);
    }

    /**
     * An absent active network counts as offline, as does one neither connected nor connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

//AsyncTask Section

    public class PostTask extends AsyncTask<String, String, String> {
        /**
         * Each task builds its own dialog; cancelling it ends the whole activity through
         * PostTaskCancelListener.
         */
        public ProgressDialog progressDialog = new ProgressDialog(FareResultActivity_rpi.this);
        @Override
        protected String doInBackground(String... data) {
            // data[0] is messT; the returned text is what onPostExecute searches and parses.
            return clsMain.funSendGET("http://www.indianrail.gov.in/cgi_bin/inet_frenq_cgi.cgi", data[0], "http://www.indianrail.gov.in");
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
            //check for error
            progressDialog.dismiss();
            // Phrases are checked in order and the first match wins; the two station phrases share
            // one message.
            if(message.contains("Class does not exist for the dstn on this date"))
                shMess("Class does not exist for the dstn on this date");
            else if (message.contains("Train does not run on the given day"))
                shMess("Train does not run on the given day");
            else if(message.contains("Invalid Train Number"))
                shMess("Invalid Train Number");
            else if(message.contains("Station is not in ISL Of the Train"))
                shMess("Invalid Form/To Sataion");
            else if(message.contains("The Station Code is Invalid"))
                shMess("Invalid Form/To Sataion");
            else if (message.contains("The CONC is not valid for this date"))
                shMess("The CONC is not valid for this date");
            else if (message.contains("Train Does Not Touch This Station"))
                shMess("Train Does Not Touch This Station");
            else if (message.contains("Invalid destination"))
                shMess("Invalid destination");
            else {
                // "Class -" marks a fare page; without it the user is offered a retry.
                if (message.contains("Class -")) {
                    Document doc = Jsoup.parse(message);
                    // Data cells in document order: cells 0 to 5 fill the header views, and pairs
                    // from cell 8 fill the list.
                    Elements td = doc.select("td.table_border_both");
                    // Cells of the top heading rows, scanned only for the "Class --" title.
                    Elements th = doc.select("tr.heading_table_top").select("td");

                        // Reloads the layout and re-binds the toolbar, because the new layout has
                        // its own toolbar view.
                        if (rFlag == 0) {
                            setContentView(R.layout.activity_fare_result_rpi);
                            setToolbar();
                            rFlag = 1;
                            itSel();
                        }
                        ListView list = (ListView) findViewById(R.id.Fare_list);
                        myFare.clear();
                        // Detached while myFare is rebuilt; populateListView attaches a fresh
                        // adapter once the list is complete.
                        list.setAdapter(null);

                        // Only the first heading cell containing "Class --" is used; with none,
                        // txtClass keeps its previous text.
                        for( int k=0; k<th.size(); k++ )
                        {
                            if(th.get(k).text().contains("Class --"))
                            {
                                TextView tc=(TextView) findViewById(R.id.txtClass);
                                tc.setText(th.get(k).text());
                                break;
                            }
                        }
                        // Each pass reads a label and its amount: cells 8 and 9, 10 and 11, and so
                        // on, while both cells exist. Cells 0 to 7 hold the header fields read below.
                        for( int k=8; k+1<td.size(); k++ )
                        {
                            // Together with the loop's own k++, this advances two cells per pass.
                            // With 12 cells the passes add (8,9) and (10,11) and then stop; with
                            // 11 cells only (8,9) is added and cell 10 is ignored.
                            k++;
                            myFare.add(new cls_Fare(td.get(k-1).text(),
                                    td.get(k).text()));
                        }
                        TextView tnu = (TextView) findViewById(R.id.tnu);
                        // Needs at least six data cells, since indexes up to 5 are read; cells 6
                        // and 7 are not shown.
                        tnu.setText(td.get(0).text());

                        TextView tna = (TextView) findViewById(R.id.tna);
                        tna.setText(td.get(1).text());

                        TextView tsrc = (TextView) findViewById(R.id.tsrc);
                        tsrc.setText(td.get(3).text());

                        TextView tdstn = (TextView) findViewById(R.id.tdstn);
                        tdstn.setText(td.get(4).text());

                        TextView tdate = (TextView) findViewById(R.id.tdate);
                        tdate.setText(td.get(2).text());

                        TextView tcl = ((TextView) findViewById(R.id.tClass));
                        // bindDDL reads this label next, so its "Quota - " prefix must match the
                        // strings bindDDL compares.
                        tcl.setText("Quota - " + td.get(5).text());

                        TextView txtAVLH = ((TextView) findViewById(R.id.txtAVLH));
                        txtAVLH.setText("Fare Inquiry");
                        populateListView();
                        // Runs after tClass is set, so the spinner selection follows the quota in
                        // the reply.
                        bindDDL();



                }
                else
                    reTry();
            }
        }


        // User cancelled the dialog
        class PostTaskCancelListener implements
                DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A task cancelled here does not run onPostExecute; the connection is closed and
                // the screen ends.
                postTask.cancel(true);
                clsMain.closeConnect();
                FareResultActivity_rpi.this.finish();
            }
        }
    }

    class TryAgainCancelListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Declining a retry ends the screen after a toast.
            Toast.makeText(FareResultActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
            FareResultActivity_rpi.this.finish();
        }
    }

    class RetryListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {

            // A fresh task is needed, since the failed one has already executed.
            postTask = new PostTask();
            postTask.execute(messT);
        }
    }

    class CloseDialogListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            FareResultActivity_rpi.this.finish();
        }
    }

    class NavigationClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            FareResultActivity_rpi.this.finish();
        }
    }

    class QuotaSelectListener implements
            AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Spinner s = (Spinner) findViewById(R.id.ddlQuta);
            // On the first layout, the event for the selection bindDDL set matches Qu and sends
            // nothing.
            if (!Qu.equals(s.getSelectedItem().toString().split("-")[1]))
            {
                // Swaps the value after "&lccp_frclass1=" from the old quota to the new one; if
                // messT lacks that exact pair it stays unchanged. Qu itself is updated only by
                // bindDDL once a fare page arrives.
                messT=messT.replace("&lccp_frclass1="+Qu,"&lccp_frclass1="+s.getSelectedItem().toString().split("-")[1]);
                postTask = new PostTask();
                postTask.execute(messT);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
