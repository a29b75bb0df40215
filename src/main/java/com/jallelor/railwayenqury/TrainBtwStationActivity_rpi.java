/*
 * Collects a from station, a to station and a travel date, fetches the trains between them on a
 * background thread, and either opens TbsResultActivity_rpi with the response or shows a message
 * or retry dialog. A search starts from the button through getTrainsBtwStn, from onCreate when the
 * intent carries auto "1", or from the retry dialog. When an interstitial ad is loaded, fireButton
 * only shows it and InterstitialAdCloseListener runs the search after it closes; otherwise
 * fireButton searches at once. messT holds the last query so a retry resends it, and postTask
 * holds the latest task so cancelling the progress dialog can stop it.
 */
package com.jallelor.railwayenqury;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class TrainBtwStationActivity_rpi extends AppCompatActivity {

    private Context context;
    DatePickerDialog datePickerDialog;
    private Context nContext;
    private Activity activity;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Builds an ad request and loads it into mInterstitialAd. onCreate calls it once and
     * InterstitialAdCloseListener again after each close, so a later search can show another ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest= new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
        // Load ads into Interstitial Ads
    }
    TextView date ;
    PostTask postTask;
    /**
     * Shared by every PostTask and by ProgressCancelListener, which closes its connection.
     */
    cls_Main clsMain =new cls_Main();
    private Toolbar toolbar;
    /**
     * Last query URL built; RetryClickListener sends it again.
     */
    String messT="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_btw_station_rpi);
        nContext =this;
       activity=this;
        context =getApplicationContext();
        // Created before the ad check so fireButton's isLoaded call has an object even when ads
        // are off. An ad that was never loaded reports not loaded, so the search runs directly.
        mInterstitialAd = new InterstitialAd(this);
        if(Const_vision.isActive_adMob) {
            // Any failure while setting up ads is swallowed, so the screen still works without
            // them.
            try {
                mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);



                // Replaces the instance created above with one that has the unit ID and the close
                // listener.
                mInterstitialAd = new InterstitialAd(this);
                // set the ad unit ID
              mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
                mInterstitialAd.setAdListener(new InterstitialAdCloseListener());

                requestNewInterstitial();

            }catch (Exception e)
            {

            }
        }
        // The adapters and today's date are set before the automatic search below, which reads the
        // station fields and later tvDate.
        bindAutofill();
        funSetDate();
        setToolbar();

        Intent intent= getIntent();
        try {
            // With auto "1", the station fields are filled from the F and T extras and the search
            // starts at once. A missing extra skips this, and any exception is ignored.
            if (intent.getStringExtra("auto") != null) {
                if (intent.getStringExtra("auto").equals("1")) {
                    ClearableEditText T = (ClearableEditText) findViewById(R.id.stnCodeT);
                    ClearableEditText F = (ClearableEditText) findViewById(R.id.stnCodeF);
                    F.setText(intent.getStringExtra("F"));
                    T.setText(intent.getStringExtra("T"));
                    fireButton();
                }
            }
        }catch (Exception e)
        {
        }
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Availability");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener());
    }


    /**
     * Shows today's date as unpadded d/M/yyyy, the form TbsResultActivity_rpi parses, so March 5
     * appears as 5/3 followed by the year. Calendar months start at 0, hence the +1. The tap
     * listener keeps this same Calendar.
     */
    public void funSetDate() {
        final Calendar calendar=Calendar.getInstance();


        date = (TextView) findViewById(R.id.tvDate);
        date.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));


        date.setOnClickListener(new DateViewClickListener(calendar));
        }

    /**
     * The picker always opens at the Calendar captured in funSetDate, because DateSetListener
     * writes only the text and never updates the Calendar.
     */
    class DateViewClickListener implements View.OnClickListener {
        final Calendar calendar;
        DateViewClickListener(Calendar calendar) {
            this.calendar=calendar;
        }

        @Override
        public void onClick(View view) {
            int mYear;
            int mDay;
            int mMonth;
            // Get Current Date
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(TrainBtwStationActivity_rpi.this,
                    new DateSetListener(), mYear, mMonth,mDay);
            datePickerDialog.show();
        }

        class DateSetListener implements DatePickerDialog.OnDateSetListener {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // Same unpadded d/M/yyyy form as funSetDate; monthOfYear is zero-based, hence the
                // +1.
                date.setText(dayOfMonth + "/"
                        + (monthOfYear + 1) + "/" + year);

            }
        }
    }
    /**
     * Passes the raw '^'-separated response and the current text of tvDate, which
     * TbsResultActivity_rpi parses as d/M/yyyy.
     */
    public void populateListView(String mess) {

        Intent i=new Intent(this,TbsResultActivity_rpi.class);
        i.putExtra("mess",mess);
        date=(TextView)findViewById(R.id.tvDate);
        i.putExtra("date",date.getText());
        startActivity(i);

    }




    public void bindAutofill() {


        ClearableEditText txt = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText txt1 = (ClearableEditText)findViewById(R.id.stnCodeT);

        // Both fields share one adapter over R.array.station_codes, so they suggest the same
        // entries.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.station_codes));
        txt.setAdapter( mAdapter);
        txt1.setAdapter(mAdapter);



    }
    public void getTrainsBtwStn(View view){
        fireButton();
                            }
    /**
     * If an ad is ready, it is shown and the search waits for InterstitialAdCloseListener.
     * Otherwise each field needs at least two characters, and the first field that is too short
     * gets the error. The code is then cut from the text: "NAME - CODE" splits into two parts and
     * gives "CODE", text with no dash is used whole after trimming, and text with two or more
     * dashes, such as "A-B-C", gives the first part "A".
     */
    public void fireButton(){
        if (mInterstitialAd.isLoaded()) {
            // the search runs once the ad is closed
            mInterstitialAd.show();
        } else {
        ClearableEditText tvF=(ClearableEditText)findViewById(R.id.stnCodeF);
        ClearableEditText tvT=(ClearableEditText)findViewById(R.id.stnCodeT);
        String tfST,ttST;
        if(tvF.getText().toString().length()<2){
            tvF.setError("Enter valid Station");
        }else  if(tvT.getText().toString().length()<2){
            tvT.setError("Enter valid Station");
        }else {

            tfST = tvF.getText().toString().split("-").length == 2 ? tvF.getText().toString().split("-")[1].trim() : tvF.getText().toString().split("-")[0].trim();
            ttST = tvT.getText().toString().split("-").length == 2 ? tvT.getText().toString().split("-")[1].trim() : tvT.getText().toString().split("-")[0].trim();

            messT = "http://erail.in/rail/getTrains.aspx?Station_From=" + tfST + "&Station_To=" + ttST + "&DataSource=0&Language=0&Cache=true";

            postTask = new PostTask();
            postTask.execute(messT);

        }
        }
        }
    /**
     * Each search creates a new PostTask, because an AsyncTask can be executed only once. The
     * progress dialog is built in the constructor and shown before the request runs on the
     * background thread.
     */
    public class PostTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog;

        public PostTask() {
            progressDialog = new ProgressDialog(
                    TrainBtwStationActivity_rpi.this);

        }

        @Override
        protected String doInBackground(String... uri) {
            // Sends the query through cls_Main.funSendGET with a second fixed argument and returns
            // its text to onPostExecute.
            return clsMain.funSendGET(uri[0],
                    "http://erail.in");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new ProgressCancelListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

           if (!this.isCancelled()) {
            progressDialog.dismiss();

            // Checks run in this order: the no-trains text, then the station-not-found text (shown
            // with '~' removed), then at least two '^' segments, the same test
            // TbsResultActivity_rpi applies. Any other response offers a retry.
            if (result.contains("No direct trains found")) {
                shMess("No direct trains found");
            } else if (result.contains("station not found")) {
                shMess(result.replace("~",""));
            } else {
                if (result.split("\\^").length > 1) {
                    populateListView(result);
                } else {
                    reTry();
                }
            }
        }
        }

        /**
         * Cancelling the progress dialog closes cls_Main's connection and cancels the task held in
         * postTask, which is the most recently started one.
         */
        class ProgressCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                clsMain.closeConnect();
                postTask.cancel(true);
            }
        }

    }




    /**
     * Offers to resend the last query. Tapping Retry dismisses the dialog and starts a new task.
     */
    public void reTry() {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryClickListener())
                .show();
    }

    /**
     * A new PostTask is needed because a finished one cannot run again; messT still holds the
     * failed query.
     */
    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            postTask = new PostTask();
            postTask.execute(messT);
        }
    }

    public void shMess(String data) {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(data)
                .setIcon(R.drawable.fare)
                .setPositiveButton("Close", new CloseMessageClickListener())
                .show();
    }
    /**
     * Does nothing; AlertDialog buttons dismiss the dialog themselves, so Close still closes it.
     */
    class CloseMessageClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }

    }


    class ToolbarBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }


    /**
     * Repeats the validation and query building of fireButton's no-ad branch, so a change to one
     * must be copied to the other. The next ad is requested whether or not the search started.
     */
    class InterstitialAdCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            ClearableEditText tvF = (ClearableEditText) findViewById(R.id.stnCodeF);
            ClearableEditText tvT = (ClearableEditText) findViewById(R.id.stnCodeT);
            String tfST, ttST;
            if (tvF.getText().toString().length() < 2) {
                tvF.setError("Enter valid Station");
            } else if (tvT.getText().toString().length() < 2) {
                tvT.setError("Enter valid Station");
            } else {

                tfST = tvF.getText().toString().split("-").length == 2 ? tvF.getText().toString().split("-")[1].trim() : tvF.getText().toString().split("-")[0].trim();
                ttST = tvT.getText().toString().split("-").length == 2 ? tvT.getText().toString().split("-")[1].trim() : tvT.getText().toString().split("-")[0].trim();

                messT = "http://erail.in/rail/getTrains.aspx?Station_From=" + tfST + "&Station_To=" + ttST + "&DataSource=0&Language=0&Cache=true";

                postTask = new PostTask();
                postTask.execute(messT);


            }
            // Load the next interstitial.
            requestNewInterstitial();
        }
    }




    /**
     * True only when an active network exists and reports connected or connecting; with no active
     * network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
