/*
 * Takes a from-station, a to-station and a date, fetches the trains between the two stations, and
 * opens TbsResultActivity_rpi with the raw reply and the date text. Pressing the search button
 * shows an interstitial ad if one is loaded; the search then runs from the ad-close listener. If
 * no ad is loaded, the search runs at once. Each search builds a URL, stores it in messT and runs
 * a new PostTask. That task does the GET through clsMain and sends the reply to a message dialog,
 * the result screen, or a retry dialog that reissues messT.
 */
package com.fenvilin.railwayenqury;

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
import com.jallelor.railwayenqury.ClearableEditText;
import com.jallelor.railwayenqury.Const_vision;
import com.jallelor.railwayenqury.cls_Main;

import java.util.Calendar;

public class TrainBtwStationActivity_rpi extends AppCompatActivity {

    DatePickerDialog datePickerDialog;
    /**
     * The background GET and the cancel listener use the same instance, so closeConnect acts on
     * the object that runs the request.
     */
    cls_Main clsMain = new cls_Main();
    /**
     * Holds the last search URL so RetryClickListener can repeat it.
     */
    String messT = "";

    TextView date;

    private InterstitialAd mInterstitialAd;

    private Toolbar toolbar;
    private AdView mAdView;

    private Activity activity;
    private Context context;
    private Context nContext;

    /**
     * Runs the search when the ad is dismissed, so a search started while an ad is showing waits
     * until the ad closes.
     */
    class InterstitialAdCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            ClearableEditText tvF = (ClearableEditText) findViewById(R.id.stnCodeF);
            ClearableEditText tvT = (ClearableEditText) findViewById(R.id.stnCodeT);


            // Text shorter than two characters sets an error on that field and sends no request.
            if (tvF.getText().toString().length() < 2) {
                tvF.setError("Enter valid Station");
            } else if (tvT.getText().toString().length() < 2) {
                tvT.setError("Enter valid Station");
            } else {
                String tfST = "", ttST = "";
                // Text with exactly one hyphen, such as "Central - AB", gives the trimmed part
                // after it ("AB"). With no hyphen the whole trimmed text is used. With two or more
                // hyphens only the first part is used, so "A-B-C" gives "A".
                if (tvF.getText().toString().split("-").length == 2)
                    tfST = tvF.getText().toString().split("-")[1].trim();
                else
                    tfST = tvF.getText().toString().split("-")[0].trim();
                if (tvT.getText().toString().split("-").length == 2)
                    ttST = tvT.getText().toString().split("-")[1].trim();
                else
                    ttST = tvT.getText().toString().split("-")[0].trim();
                messT = "http://erail.in/rail/getTrains.aspx?Station_From=" + tfST + "&Station_To=" + ttST + "&DataSource=0&Language=0&Cache=true";
                // A new PostTask is made each time because an AsyncTask instance can be executed
                // only once.
                postTask = new PostTask();
                postTask.execute(messT);
            }
            // Reload the ad once it has been closed.
            requestNewInterstitial();
        }
    }

    /**
     * Loading again into the same object makes isLoaded true once the next ad arrives, so a later
     * button press shows an ad again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_btw_station_rpi);
        nContext = this;
        activity = this;
        context = getApplicationContext();

        // Create the InterstitialAd.
        mInterstitialAd = new InterstitialAd(this);
        // mInterstitialAd is created before this flag check so fireButton can always call
        // isLoaded. When the flag is off, no ad is loaded and each press goes straight to the
        // search.
        if (Const_vision.isActive_adMob) {
            try {
                // Create an ad.
                mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                // Begin loading your interstitial.
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
                mInterstitialAd.setAdListener(new InterstitialAdCloseListener());

                requestNewInterstitial();
            } catch (Exception e) {
            } // ignored
        } // if

        // Autofill and the date are set up before the auto-search below, so populateListView reads
        // a filled-in date field.
        bindAutofill();

        funSetDate();

        // Setting the toolbar
        setToolbar();

        Intent intent = getIntent();

        // Run the search right away when started with preset stations
        try {
            // Only the value "1" starts the search. The F and T extras fill the station fields,
            // then the same path as a button press runs.
            if (intent.getStringExtra("auto") != null && intent.getStringExtra("auto").equals("1")) {

                ClearableEditText T = (ClearableEditText) findViewById(R.id.stnCodeT);
                ClearableEditText F = (ClearableEditText) findViewById(R.id.stnCodeF);

                F.setText(intent.getStringExtra("F"));
                T.setText(intent.getStringExtra("T"));

                fireButton();

            }
        } catch (Exception e) {
        } // ignored
    }


    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Availability");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new BackClickListener());
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }


    /**
     * Today's date is shown in d/M/yyyy, the pattern TbsResultActivity_rpi parses. Calendar.MONTH
     * counts from zero, hence the +1.
     */
    public void funSetDate() {

        final Calendar c = Calendar.getInstance();

        date = (TextView) findViewById(R.id.tvDate);
        date.setText(c.get(Calendar.DAY_OF_MONTH) + "/" +
                (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

        // The listener keeps this Calendar, and onDateSet only changes the text, so the picker
        // always opens at the date captured here.
        date.setOnClickListener(new DateFieldClickListener(c));

    }



    class DateFieldClickListener implements View.OnClickListener {

        final Calendar c;

        DateFieldClickListener(Calendar c) {
            this.c = c;
        }

        @Override
        public void onClick(View v) {
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(TrainBtwStationActivity_rpi.this, new DateSetListener(), mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        class DateSetListener implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                date.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        }

    }



    /**
     * Passes the raw reply as "mess" and the current date text as "date", which the result screen
     * splits and parses.
     */
    public void populateListView(String mess) {

        Intent intent = new Intent(this, TbsResultActivity_rpi.class);
        intent.putExtra("mess", mess);
        date = (TextView) findViewById(R.id.tvDate);
        intent.putExtra("date", date.getText());
        startActivity(intent);
    }

    /**
     * Both station fields share one adapter, so both suggest entries from the station_codes array.
     */
    public void bindAutofill() {
        ClearableEditText txt = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText txt1 = (ClearableEditText) findViewById(R.id.stnCodeT);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item,
                getResources().getStringArray(R.array.station_codes));

        txt.setAdapter(adapter);
        txt1.setAdapter(adapter);
    }


    /**
     * Takes a View so it can serve as a click handler, and does the same as fireButton.
     */
    public void getTrainsBtwStn(View view) {
        fireButton();
    }

    // Shows the interstitial if one is loaded, otherwise runs the search.
    public void fireButton(){
        // Show the ad (if available) when the button is clicked.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Run the search immediately if no ad is ready.

            ClearableEditText tvF = (ClearableEditText) findViewById(R.id.stnCodeF);
            ClearableEditText tvT = (ClearableEditText) findViewById(R.id.stnCodeT);


            // This validation and URL building repeat InterstitialAdCloseListener's, so a change
            // here must be made in both places.
            if (tvF.getText().toString().length() < 2) {
                tvF.setError("Enter valid Station");
            } else if (tvT.getText().toString().length() < 2) {
                tvT.setError("Enter valid Station");
            } else {
                String tfST = "", ttST = "";
                if (tvF.getText().toString().split("-").length == 2)
                    tfST = tvF.getText().toString().split("-")[1].trim();
                else
                    tfST = tvF.getText().toString().split("-")[0].trim();
                if (tvT.getText().toString().split("-").length == 2)
                    ttST = tvT.getText().toString().split("-")[1].trim();
                else
                    ttST = tvT.getText().toString().split("-")[0].trim();
                messT = "http://erail.in/rail/getTrains.aspx?Station_From=" + tfST + "&Station_To=" + ttST + "&DataSource=0&Language=0&Cache=true";
                postTask = new PostTask();
                postTask.execute(messT);
            }
        }
    }

    /**
     * Holds the most recent task. The cancel listener cancels whatever task this field refers to.
     */
    public PostTask postTask;
    public class PostTask extends AsyncTask<String, String, String> {
        /**
         * Each task makes its own progress dialog, so a retry shows a new one.
         */
        public ProgressDialog progressDialog = new ProgressDialog(TrainBtwStationActivity_rpi.this);

        @Override
        protected String doInBackground(String... data) {
            // Runs off the UI thread. The returned text goes to onPostExecute on the UI thread.
            return clsMain.funSendGET(data[0], "http://erail.in");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            // The listener fires when the user cancels the progress dialog, for example with the
            // back key.
            progressDialog.setOnCancelListener(new DialogCancelListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String message) {

            if (isCancelled()) {return;}
            progressDialog.dismiss();
            // The checks run in this order: the no-trains phrase, then the station-not-found
            // phrase, then at least two "^"-separated parts. Two parts match
            // TbsResultActivity_rpi's temp.length > 1 check. Any other reply leads to the retry
            // dialog.
            if (message.contains("No direct trains found")) {
                shMess("No direct trains found");
            } else if (message.contains("station not found")) {
                // Tildes are removed so the reply is shown without its field separators.
                shMess(message.replace("~", ""));
            } else if (message.split("\\^").length > 1 ) {
                populateListView(message);
            }
            else{
                reTry();
            }

        }

        class DialogCancelListener implements DialogInterface.OnCancelListener {

            @Override
            public void onCancel(DialogInterface arg0) {

                // The connection is closed first so a blocked background read can end.
                // cancel(true) then interrupts the thread, and AsyncTask skips onPostExecute for a
                // cancelled task.
                clsMain.closeConnect();
                postTask.cancel(true);

            }
        }

    }

    public void reTry() {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryClickListener()
                )

                .show();
    }

    /**
     * Retry repeats messT, the URL of the last search, in a fresh task.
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
                .setPositiveButton("Close", new DismissClickListener())
                .show();

    }

    /**
     * Does nothing itself; the dialog's button closes the dialog on its own.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting.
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
