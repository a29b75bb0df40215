/*
 * Lets the user enter a five-digit train number, loads that train's stations from the enquiry
 * site, and then builds a running-status query for a chosen station and day, which it hands to
 * LiveTrainResultActivity_rpi. A fifth typed digit, or a "mess" extra, calls gotoRun. gotoRun
 * starts PostTask, which parses the station options into the station spinner and into the shared
 * runDay list. If the response carries a FileNotFoundException, LiveUrlTask reads a new URL prefix
 * from the site, saves it under the "liveURL" preferences, and offers a retry that reruns PostTask
 * with mSt. The button click goes through an interstitial ad first whenever one is loaded.
 */
package com.jallelor.railwayenqury;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LiveTrainMainActivity_rpi extends AppCompatActivity implements View.OnClickListener {
    Button btnGetLiveTR1;
    cls_Main clsMain = new cls_Main();
    /**
     * Query string shared by the tasks and dialogs: gotoRun sets it for the station request,
     * getLiveTR1 overwrites it with the result query, and RetryClickListener resends whatever it
     * holds.
     */
    String mSt = "";
    PostTask postTask;
    LiveUrlTask liveUrlTask;
    /**
     * Title attribute of every option of the last station list, including the "Select"
     * placeholder, so index i+1 here matches spinner position i.
     */
    ArrayList<String> runDay = new ArrayList<String>();
    AutoCompleteTextView trno;
    private Spinner spinnerDateTime;
    private Activity activity;
    private Context context;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Activity context that both tasks use to open the "liveURL" preferences.
     */
    private Context nContext;
    private Toolbar toolbar;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    /**
     * Starts loading a native ad; NativeAdListener.onAdLoaded builds and shows its view once it
     * arrives.
     */
    private void showFBNativeAd() {
        nativeAd = new NativeAd(this, Const_vision.FB_NATIVE_PUB_ID);
        nativeAd.setAdListener(new NativeAdListener());
        nativeAd.loadAd();
    }

    @Override
    public void onClick(View v) {
        // While an interstitial is ready, a click only shows the ad and the lookup runs when it
        // closes. The lookup runs at once on a click made when no ad is loaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            switch (v.getId()) {
                case R.id.btnGetLiveTR1:
                    getLiveTR1();
                    break;
            }
        }
    }

    /**
     * Loads the next interstitial; onCreate calls it once and InterstitialCloseListener calls it
     * after each close, so onClick can find an ad ready again.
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
        setContentView(R.layout.activity_live_train_main_rpi);
        nContext = this;
        activity = this;
        context = getApplicationContext();

        // Created even when ads are off, so onClick can always call isLoaded; with no load
        // requested that returns false and clicks go straight to getLiveTR1.
        mInterstitialAd = new InterstitialAd(this);

        if (Const_vision.isActive_adMob) {
            // Any failure while setting up the banner or interstitial is swallowed, so the rest of
            // onCreate still runs without ads.
            try {
                mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
                mInterstitialAd.setAdListener(new InterstitialCloseListener());
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }

        // The native ad is gated by the same flag as AdMob.
        if (Const_vision.isActive_adMob)
            showFBNativeAd();

        bindDateTimeInSpinner();

        btnGetLiveTR1 = (Button) findViewById(R.id.btnGetLiveTR1);
        btnGetLiveTR1.setOnClickListener(this);
        hideKey();
        // The text watcher is attached here, before the extra is applied below. Setting a
        // 5-character value at that point triggers gotoRun through the watcher, so only other
        // lengths call it below.
        onBlur();

        setToolbar();

        // An optional train number passed in by the caller to prefill the field.
        String tM = getIntent().getStringExtra("mess");
        if (tM != null) {
            AutoCompleteTextView tv = (AutoCompleteTextView) findViewById(R.id.tvTrno);
            tv.setText(tM);
            if (tM.length() != 5)
                gotoRun();
        }
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Running Status");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    public void bindDateTimeInSpinner() {
        String[] longEntries = {"Today", "Yesterday", "Tomorrow"};
        spinnerDateTime = (Spinner) findViewById(R.id.ddlDate);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, longEntries);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDateTime.setAdapter(spinnerArrayAdapter);
    }

    public void hideKey() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Validates the inputs, shifts today by the chosen day, and checks the selected station's run
     * days before opening the result screen; any failed check shows a dialog instead.
     */
    public void getLiveTR1() {

        Spinner s = (Spinner) findViewById(R.id.ddlST);
        Date currentDate = new Date();
        if (trno.getText().toString().length() != 5) {
            trno.setError("Enter Valid 5 digit Train No");
        } else if (s.getSelectedItem() == null) {
            shMess("Invalid Train No");
        } else {
            // One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int, so "Yesterday" moves
            // the date back exactly one day, across month or year ends too.
            if (spinnerDateTime.getSelectedItem().toString().equals("Yesterday"))
                currentDate = new Date(currentDate.getTime() - 24 * 60 * 60 * 1000); // yesterday
            else if (spinnerDateTime.getSelectedItem().toString().equals("Tomorrow"))
                currentDate = new Date(currentDate.getTime() + 24 * 60 * 60 * 1000); // Tomorrow

            // Short English weekday name, such as "Mon". It is matched by substring
            // against the run-day title of an option.
            String tday = new SimpleDateFormat("EEE", Locale.ENGLISH).format(currentDate);

            // runDay holds one entry per option, including the "Select" placeholder that the
            // station spinner s leaves out, so its position is shifted by one here.
            if (runDay.get(s.getSelectedItemPosition() + 1).equals("Daily")
                    || runDay.get(s.getSelectedItemPosition() + 1).contains(tday)) {
                // Date in day, short English month and four-digit year form, used for both jDate
                // and jDateMap.
                String tdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(currentDate);
                // Station labels are built as "name -code" in PostTask, so the text after the last '-'
                // is the code. "%23" is the URL-encoded '#', restoring the "#false" suffix that was
                // cut off when the label was built.
                mSt = "trainNo=" + trno.getText().toString()
                        + "&jStation=" + s.getSelectedItem().toString().replaceAll(".*-", "") + "%23false&arrDepFlag=A"
                        + "&jDate=" + tdate
                        + "&jDateMap=" + tdate + "&jDateDay=" + tday;
                Intent intent = new Intent(this, LiveTrainResultActivity_rpi.class);
                intent.putExtra("mess", mSt);
                startActivity(intent);
            } else {
                shMess("Train touches given station on : " + runDay.get(s.getSelectedItemPosition() + 1));
            }

        }


    }

    /**
     * Builds the station-list query with an empty jStation and always today's date, then starts a
     * new PostTask; each call makes its own task and progress dialog.
     */
    public void gotoRun() {
        hideKey();
        Date currentDate = new Date();

        String tdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(currentDate);
        mSt = "trainNo=" + trno.getText().toString() + "&jStation=&jDate=" + tdate + "&jDateMap=" + tdate + "&jDateDay=" + new SimpleDateFormat("EEE", Locale.ENGLISH).format(currentDate);

        postTask = new PostTask();
        postTask.execute(mSt);
    }


    /**
     * Attaches the watcher that triggers gotoRun, and keeps the field in trno for getLiveTR1 and
     * gotoRun.
     */
    public void onBlur() {
        trno = (AutoCompleteTextView) findViewById(R.id.tvTrno);
        trno.addTextChangedListener(new TrainNoWatcher());
    }

    /**
     * Replaces the station spinner's adapter, so a later PostTask result discards the earlier
     * list.
     */
    public void bindST(ArrayList stName) {

        Spinner spinner = (Spinner) findViewById(R.id.ddlST);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, stName);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Retry resends the current mSt through a new PostTask; Cancel only shows a toast and leaves
     * the screen open.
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
     * The Close button ends the activity, so every message shown this way, validation errors
     * included, also leaves this screen.
     */
    public void shMess(String data) {

        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(data)
                .setIcon(R.drawable.fare)
                .setPositiveButton("Close", new CloseClickListener())
                .show();
    }


    //**********************************      CheckOnline   *****************************************************
    public boolean isOnline() {
        // True when an active network exists and is connected or connecting; false when there is
        // no active network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    //**********************************      STATION LIST *****************************************************
    public class PostTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainMainActivity_rpi.this);

        @Override
        protected String doInBackground(String... data) {

            SharedPreferences userPrefs = nContext.getSharedPreferences("liveURL", Context.MODE_PRIVATE);
            String url = userPrefs.getString("url", null);
            // The stored prefix must end just before an '=', since "=TrainRunning" is appended;
            // the default gives ".../mntes/q?opt=TrainRunning&subOpt=FindStationList".
            if (url == null) url = "q?opt";
            return clsMain.funSendGET("http://enquiry.indianrail.gov.in/mntes/" + url + "=TrainRunning&subOpt=FindStationList", data[0], "http://enquiry.indianrail.gov.in/mntes/" + url + "?opt=MainMenu&subOpt=spotTrain&excpType=");

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading Station Detail...");
            progressDialog.setOnCancelListener(new PostTaskCancelListener());
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            // The response text is checked as returned. A FileNotFoundException message is treated
            // as a stale URL prefix, so LiveUrlTask fetches a new one instead of parsing.
            if (message.contains("Invalid Train No"))
                shMess("Invalid Train No !!");
            else if (message.contains("java.io.FileNotFoundException:")) {
                liveUrlTask = new LiveUrlTask();
                liveUrlTask.execute(mSt);
            } else {
                try {

                    ArrayList<String> stName = new ArrayList<String>();
                    Document doc = Jsoup.parse(message);
                    // A page with no jStation element makes this throw, and the catch below shows
                    // the retry dialog.
                    Elements td1 = doc.getElementById("jStation").select("select > option");
                    runDay.clear();
                    for (Element e : td1) {
                        // The placeholder is kept out of the spinner but its title still goes into
                        // runDay, which is what keeps the one-step shift used in getLiveTR1. A
                        // value "ABC#x" under text "Some Station" gives the label "Some Station
                        // -ABC".
                        if (!e.text().contains("Select"))
                            stName.add(e.text() + " -" + e.val().split("#")[0]);
                        runDay.add(e.attr("title"));
                    }
                    bindST(stName);
                } catch (Exception e) {
                    reTry();
                }
            }
        }

        /**
         * Backing out of the progress dialog cancels the request, closes the connection held by
         * clsMain and closes the screen.
         */
        class PostTaskCancelListener implements DialogInterface.OnCancelListener {
            public void onCancel(DialogInterface dialog) {
                PostTask.this.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
    }


    //**********************************      GET LIVE URL PREFIX *****************************************************
    public class LiveUrlTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainMainActivity_rpi.this);



        @Override
        protected String doInBackground(String... data) {
            return clsMain.funSendGET("http://enquiry.indianrail.gov.in/mntes/", "http://www.indianrail.gov.in");

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading Station Detail...");
            progressDialog.setOnCancelListener(new LiveUrlTaskCancelListener());
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            try {
                Document doc = Jsoup.parse(message);
                // Looks for the first link whose text is exactly "Hindi"; if none exists, the
                // dialog just closes and nothing else is shown.
                Elements link = doc.getElementsByTag("A");

                for (int k = 0; k < link.size(); k++) {
                    if (link.get(k).text().equals("Hindi")) {
                        // Keeps the href only up to its first '=', so "x?opt=Lang" stores "x?opt",
                        // the form PostTask appends "=TrainRunning" to.
                        String url = link.get(k).attr("href").split("=")[0];
                        SharedPreferences userPrefs = nContext.getSharedPreferences("liveURL", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("url", url);
                        // commit writes the prefix synchronously, so the PostTask started from the
                        // retry dialog reads the new value.
                        editor.commit();
                        reTry();
                        break;
                    }
                }
            } catch (Exception e) {
                shMess("Error- Please try aftre some time !!");
            }


        }

        /**
         * Same as PostTask's cancel listener, but it reaches the task through the liveUrlTask
         * field.
         */
        class LiveUrlTaskCancelListener implements DialogInterface.OnCancelListener {
            public void onCancel(DialogInterface dialog) {
                liveUrlTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
    }


    class CloseClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    }

    /**
     * A new PostTask is made on each retry because an AsyncTask instance can be executed only
     * once.
     */
    class RetryClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            new PostTask().execute(mSt);
        }
    }


    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(LiveTrainMainActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts a station lookup whenever the field's length becomes 5. Typing a fifth digit,
     * deleting from six to five characters, or setting five characters in code all count, and each
     * time makes another request.
     */
    class TrainNoWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() == 5) {
                gotoRun();
            }

        }


        public void afterTextChanged(Editable s) {


        }
    }

    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    class InterstitialCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            // Closing the interstitial runs the lookup the click left for it. It then
            // starts loading the next interstitial so a later click can show one.
            getLiveTR1();
            requestNewInterstitial();
        }
    }

    /**
     * Fills the native ad layout once the ad loads; errors, clicks and impressions are ignored, so
     * a failed load leaves the container empty.
     */
    class NativeAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

            if(nativeAd.isAdLoaded()){
                // Unregister last ad
               nativeAd.unregisterView();
            }

            // Add the Ad view into the ad container.
            nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
            LayoutInflater inflater = LayoutInflater.from(LiveTrainMainActivity_rpi.this);
            // Inflate the Ad view.
            adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
            // The inflated view is added to the container instead of replacing earlier content, so
            // each load adds one more ad view.
            nativeAdContainer.addView(adView);


            // Create native UI using the ad metadata.
            ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdBody.setText(nativeAd.getAdBody());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

            // Download and display the ad icon.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

            // Display the ad media.
            nativeAdMedia.setNativeAd(nativeAd);

            // Add adChoices icon
            LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(LiveTrainMainActivity_rpi.this, nativeAd, true);
            // The AdChoices icon goes into its own container found in the activity layout, not
            // inside the inflated ad view.
            adChoicesContainer.addView(adChoicesView);

            // Register the Title and Call to Action to the ad view.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Only the title and call-to-action views respond to clicks, although the whole
            // container is registered with the ad.
            nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
