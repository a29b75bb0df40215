/*
 * Displays a train's route. onCreate takes the "mess" extra and does one of two things: if the
 * extra contains "-", it reads a schedule JSON saved earlier in the "TSA" preferences; otherwise
 * it starts PostTask, which fetches the route for that train number on a background thread and
 * hands the response to fillData on the UI thread. fillData parses the station rows into myTrain,
 * which is the list the adapter reads, fills the header views, and saves the JSON through putInfo
 * under a "number- name" key. Any parse or lookup failure opens the retry dialog, whose Retry
 * button starts a new PostTask with pID and whose Cancel button closes the screen.
 */
package com.jallelor.railwayenqury;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainSchaduleActivity_rpi extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Shared by PostTask's background request and the progress dialog's cancel listener, which
     * closes its connection.
     */
    cls_Main clsMain = new cls_Main();
    /**
     * Backing list of the adapter built in populateListView; fillData refills it in place rather
     * than replacing it, so the adapter keeps seeing the same list.
     */
    private List<trainDetail_rpi> myTrain = new ArrayList<>();
    /**
     * Value the Retry button sends to a new PostTask; onCreate sets it from the extra, or from the
     * stored data for a saved entry.
     */
    private String pID="";
    /**
     * Current fetch, kept so the progress dialog's cancel listener can cancel it.
     */
    PostTask postTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_schadule_rpi);
        String mess=getIntent().getStringExtra("mess");
        setToolbar();
        pID=mess;
        if(mess.contains("-")){
            // A saved entry: the stored schedule data is loaded instead of querying the server
            pID = getSharedPreferences("TSA", Context.MODE_PRIVATE).getString(mess+"_data", null);
            // With nothing stored under that key, no fetch starts and the layout stays without
            // rows.
            if (pID != null) {
                fillData(pID);
            }
        }else {
            // An AsyncTask executes only once, so every fetch, retries included, creates a new
            // PostTask.
            postTask=new PostTask();
            postTask.execute(mess);
        }
    }

    /**
     * Must run after every setContentView, because the toolbar is looked up in the current layout;
     * its back arrow finishes the activity.
     */
    private void setToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Schedule");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }
    /**
     * The adapter wraps myTrain itself, so the rows show whatever myTrain holds when the list
     * draws.
     */
    private void populateListView() {
        ListView list = (ListView) findViewById( R.id.stn_list);
        ArrayAdapter<trainDetail_rpi> adapter = new MyListAdapter();
        list.setAdapter(adapter);
    }

    /**
     * Records a saved schedule: the JSON goes under id+"_data", overwriting any earlier copy, and
     * id is prepended to the "^"-separated "id" list, so the newest entry comes first.
     */
    public   void putInfo(String data,String id){
        SharedPreferences pref = getSharedPreferences("TSA", Context.MODE_PRIVATE);
        String tem = pref.getString("id", null);
        String dataID=id;
        if(tem!=null){
            // An id already in the list is not prepended again.
            if(("^"+tem+"^").contains("^"+id+"^")){
                id=tem;
            }else {
                id=id+"^"+tem;
            }
        }
        SharedPreferences.Editor editor = getSharedPreferences("TSA", Context.MODE_PRIVATE).edit();
        editor.putString("id",id);
        editor.putString(dataID+"_data", data);
        // commit writes synchronously, so the data is stored before putInfo returns.
        editor.commit();
    }
    /**
     * Expects the keys stations, trainno, trainname, fromname/fromcode, toname/tocode and a
     * traininfo object holding traintype and seven day flags; a missing key or a non-numeric dayno
     * or distance throws into the retry dialog.
     */
    public void fillData(String message){
        try{
            JSONObject core = new JSONObject(message);
            try{
                JSONArray arr = core.getJSONArray("stations");
                // Stations are put in myTrain in array order, after any rows left by a failed
                // attempt are cleared.
                myTrain.clear();
                for(int i = 0; i < arr.length(); i++){
                    JSONObject temp= arr.getJSONObject(i);
                    // Each value goes through toString, so JSON numbers are read as text; dayno
                    // and distance are then parsed as integers.
                    myTrain.add(new trainDetail_rpi(temp.get("stcode").toString(),
                            temp.get("stname").toString(), temp.get("arrival").toString(),
                            temp.get("departure").toString(), Integer.parseInt(temp.get("dayno").toString()),
                            Integer.parseInt(temp.get("distance").toString())));
                }
                // Re-inflating replaces every view, so the toolbar is set up again before the list
                // and header are bound.
                setContentView(R.layout.activity_train_schadule_rpi);
                setToolbar();
                populateListView();
                TextView tvTnum= (TextView) findViewById(R.id.tvtnum);
                tvTnum.setText(core.get("trainno").toString());
                TextView tvTname= (TextView) findViewById(R.id.tvtname);
                tvTname.setText(core.get("trainname").toString());
                String id=core.get("trainno").toString() +"- "+ core.get("trainname").toString();
                TextView tvtsrc= (TextView) findViewById(R.id.tvtsrc);
                tvtsrc.setText(core.get("fromname").toString() +"- "+ core.get("fromcode"));
                TextView tvtdstn= (TextView) findViewById(R.id.tvtdstn);
                tvtdstn.setText(core.get("toname").toString() +"- "+ core.get("tocode"));
                JSONObject temp= core.getJSONObject("traininfo");
                TextView tvttype= (TextView) findViewById(R.id.tvttype);
                tvttype.setText(temp.get("traintype").toString().toUpperCase());
                // Joins the names of days whose flag is "1", in Monday-to-Sunday order; mon=1 and
                // fri=1 give "Mon Fri ", and every name but Sun is followed by a space.
                String dor="";
                if(temp.get("mon").toString().equals("1")){
                    dor=dor+"Mon ";
                }
                if(temp.get("tue").toString().equals("1")){
                    dor=dor+"Tu ";
                }
                if(temp.get("wed").toString().equals("1")){
                    dor=dor+"Wen ";
                }
                if(temp.get("thr").toString().equals("1")){
                    dor=dor+"Th ";
                }
                if(temp.get("fri").toString().equals("1")){
                    dor=dor+"Fri ";
                }
                if(temp.get("sat").toString().equals("1")){
                    dor=dor+"Sat ";
                }
                if(temp.get("sun").toString().equals("1")){
                    dor=dor+"Sun";
                }
                TextView tvtdor= (TextView) findViewById(R.id.tvtdor);
                tvtdor.setText(dor);
                // Reached only after the whole screen is filled, so a response that fails to parse
                // is never stored.
                putInfo(message,id);
            }catch (Exception e){
                reTry();
            }
        }
        catch(Exception ex) {
            reTry();
        }
    }

    /**
     * Binds each myTrain entry to a tsd_rpi row.
     */
    private class MyListAdapter extends ArrayAdapter<trainDetail_rpi> {
        public MyListAdapter() {
            super(TrainSchaduleActivity_rpi.this, R.layout.tsd_rpi, myTrain);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if(itemView == null){
                itemView = getLayoutInflater().inflate(R.layout.tsd_rpi, parent, false);
            }
            // Both branches set a colour because recycled rows keep their previous background; odd
            // positions (the second and fourth rows, and so on) are tinted.
            if(position%2!=0){
                itemView.setBackgroundColor(Color.rgb(243,234,243));
            }else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            trainDetail_rpi currentTD = myTrain.get(position);
            // Link Serial Number
            TextView Sr = (TextView) itemView.findViewById(R.id.tvSr);
            // Serial numbers start at 1, counted from the zero-based position.
            Sr.setText(""+(position+1));

            // Link Station Name
            TextView StnName = (TextView) itemView.findViewById(R.id.tvStnName);
            StnName.setText(currentTD.getStName());

            // Link Station Code
            TextView StnCode = (TextView) itemView.findViewById(R.id.tvStnCode);
            StnCode.setText(currentTD.getStCode());

            // Link Arrival Time
            TextView Arrv = (TextView) itemView.findViewById(R.id.tvArr);
            Arrv.setText(currentTD.getArr());

            // Link Departure Time
            TextView Dtime = (TextView) itemView.findViewById(R.id.tvDep);
            Dtime.setText(currentTD.getDep());

            // Link Day Number
            TextView day = (TextView) itemView.findViewById(R.id.tvDay);
            // Day and distance are Integers and go through toString, since setText with an int
            // would be read as a resource id.
            day.setText(currentTD.getDay().toString());

            // Link Distance
            TextView distance = (TextView) itemView.findViewById(R.id.tvDistance);
            distance.setText(currentTD.getDis().toString());
            return itemView;
        }
    }

    //Navigation Click Listener for Toolbar
    class NavigationClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view){
            finish();
        }
    }

    //Retry Click Listener for re-try
    class RetryClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            postTask=new PostTask();
            postTask.execute(pID);
        }
    }
    class CancelClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(TrainSchaduleActivity_rpi.this,"Try again after some time :(",Toast.LENGTH_LONG).show();
            finish();
        }
    }
    /**
     * Shown for any failure in fillData; Retry starts a fresh PostTask with pID, and Cancel shows
     * a toast and finishes the activity.
     */
    public void reTry(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryClickListener())
                .setNegativeButton("Cancel", new CancelClickListener());
        alertDialog.show();
    }

    public class PostTask extends AsyncTask<String, String, String> {
        /**
         * Created along with the task, so each retry gets its own dialog.
         */
        public ProgressDialog progressDialog = new ProgressDialog(TrainSchaduleActivity_rpi.this);
        class ProgressCancelListener implements DialogInterface.OnCancelListener{
            @Override
            public void onCancel(DialogInterface dialog){
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // The train number is appended to the query without encoding; the returned string goes
            // to onPostExecute.
            return clsMain.funSendGET("http://railenquiry.in/enquiry/route.php?trainno="+params[0], "http://railenquiry.in");
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new ProgressCancelListener());
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String message) {
            // Dismissed before fillData, which may open the retry dialog.
            progressDialog.dismiss();
            fillData(message);
        }
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network the result is false.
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
