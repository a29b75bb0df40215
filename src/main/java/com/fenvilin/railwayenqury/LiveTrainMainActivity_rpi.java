/*
 * Lets the user enter a five-digit train number, fetches that train's station list from the
 * enquiry site, then opens LiveTrainResultActivity_rpi with a query built from the chosen station
 * and day. Reaching five characters in the train-number field calls gotoRun, which starts
 * PostTask. PostTask fills the station spinner and the shared runDay list, and getLiveTR1 later
 * reads runDay by spinner position. When the fetch text reports a FileNotFoundException,
 * LiveUrlTask reads the site's start page, saves a new path fragment under the "liveURL"
 * preferences and offers a retry that reruns PostTask with the current mSt. Banner, interstitial
 * and native ads load alongside, and a loaded interstitial holds back the lookup until it closes.
 */
package com.fenvilin.railwayenqury;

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
import android.text.format.DateUtils;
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
import com.jallelor.railwayenqury.Const_vision;
import com.jallelor.railwayenqury.cls_Main;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The activity is its own click listener, for the lookup button only. Inner classes do the
 * background fetches and handle the dialog and ad callbacks.
 */
public class LiveTrainMainActivity_rpi extends AppCompatActivity implements View.OnClickListener {
    cls_Main clsMain = new cls_Main();
    Spinner spinnerDateTime;

    PostTask postTask;
    LiveUrlTask liveUrlTask;
    /**
     * Holds the last query string built by gotoRun or getLiveTR1. The retry dialog sends whatever
     * mSt holds at that moment, so after a refused or finished getLiveTR1 it is the full result
     * query rather than the station-list query.
     */
    String mSt = "";
    Button btnGetLiveTR1;
    /**
     * One option title per station-list option, in option order, placeholders included. It is
     * filled by PostTask and read by getLiveTR1.
     */
    ArrayList<String> runDay = new ArrayList<String>();
    private Toolbar toolbar;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private Context nContext;


    private NativeAd nativeAd;
    private LinearLayout adView, nativeAdContainer;
    private Activity activity;
    private Context context;


    /**
     * Loading is asynchronous. NativeAdListener.onAdLoaded builds the ad views once the ad
     * arrives.
     */
    private void showFBNativeAd() {

        nativeAd = new NativeAd(this, Const_vision.FB_NATIVE_PUB_ID);
        nativeAd.setAdListener(new NativeAdListener());
        nativeAd.loadAd();
    }

    @Override
    public void onClick(View v) {
        // A loaded interstitial takes the whole click: the ad is shown and the lookup is not run
        // on this tap. InterstitialAdCloseListener runs it when the ad closes.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // The button is the only view registered to this listener, so other ids fall through
            // with no action.
            switch (v.getId()) {
                case R.id.btnGetLiveTR1:
                    getLiveTR1();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_train_main_rpi);
        nContext = this;
        activity = this;
        context = getApplicationContext();


        /*START ADMOB*/
        mInterstitialAd = new InterstitialAd(this);
        // The interstitial is created before this check so that onClick can call isLoaded even
        // with ads turned off. It then never loads, so every click goes straight to the lookup.
        if (Const_vision.isActive_adMob) {

            // Any exception during ad setup is caught with no action, so the screen still opens
            // without ads.
            try {
                //Locate the Banner Ad in the layout
                mAdView = (AdView) findViewById(R.id.adView);
                //Request for Ads
                AdRequest adRequest = new AdRequest.Builder().build();
                // Load ads into Banner Ads
                mAdView.loadAd(adRequest);

                // Prepare an Interstitial Ad Listener
                mInterstitialAd = new InterstitialAd(this);

                // The ad unit id is set before requestNewInterstitial calls loadAd, which the ads
                // library requires.
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

                mInterstitialAd.setAdListener(new InterstitialAdCloseListener());
                // Call for a new Ad
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }


         /* Create a new Native Ad and Display it */
        if (Const_vision.isActive_adMob) {
            showFBNativeAd();
        }

        /* END ADMOB*/

        bindDateTimeInSpinner();
        btnGetLiveTR1 = (Button) findViewById(R.id.btnGetLiveTR1);
        btnGetLiveTR1.setOnClickListener(this);
        hideKey();
        // onBlur assigns trno, so it must run before gotoRun below, which reads trno. setText
        // fires this watcher too, so a five-character extra runs gotoRun from the watcher alone.
        onBlur();
        setToolbar();
        // An incoming "mess" extra can preset the train number, for example when another screen
        // hands over a number.
        String tM = getIntent().getStringExtra("mess");
        if (tM != null) {
            ((AutoCompleteTextView) findViewById(R.id.tvTrno)).setText(tM);
            if (tM.length() != 5)
                gotoRun();
        }

    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Running Status");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener());
    }
    /* Toolbar    */


    public void bindDateTimeInSpinner() {
        // getLiveTR1 compares the selected item with these exact strings, so renaming an entry
        // here changes which date offset applies.
        String[] strArray = new String[]{"Today", "Yesterday", "Tomorrow"};
        spinnerDateTime = (Spinner) findViewById(R.id.ddlDate);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, strArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDateTime.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Keeps the soft keyboard hidden whenever the window gets focus. gotoRun calls it again after
     * a number is entered.
     */
    public void hideKey() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Fetches the station list for the query passed as data[0]. It runs once per instance, and
     * every caller creates a new one.
     */
    public class PostTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainMainActivity_rpi.this);

        @Override
        protected String doInBackground(String... data) {
            // The path fragment saved by LiveUrlTask, with a built-in default when none has been
            // stored yet. With no saved value, the first URL is the base plus "q?opt" plus
            // "=TrainRunning&subOpt=FindStationList".
            SharedPreferences preferences = getSharedPreferences("liveURL", MODE_PRIVATE);
            String url = preferences.getString("url", null);
            if (url == null) {
                url = "q?opt";
            }
            // onPostExecute reads the returned text only by substring checks and HTML parsing.
            return clsMain.funSendGET("http://enquiry.indianrail.gov.in/mntes/" + url + "=TrainRunning&subOpt=FindStationList", data[0],
                    "http://enquiry.indianrail.gov.in/mntes/" + url + "?opt=MainMenu&subOpt=spotTrain&excpType=");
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
            // Dismissing first means no branch below leaves the progress dialog on screen.
            progressDialog.dismiss();

            if (message.contains("Invalid Train No")) {
                shMess("Invalid Train No !!");
            } else if (message.contains("java.io.FileNotFoundException:")) {
                liveUrlTask = new LiveUrlTask();
                liveUrlTask.execute(mSt);

            } else {
                try {
                    ArrayList<String> stName = new ArrayList<String>();
                    // If the page has no element with id "jStation", datadiv is null. The select
                    // call then throws, and the catch shows the retry dialog.
                    Element datadiv = Jsoup.parse(message).getElementById("jStation");
                    Elements td1 = datadiv.select("select > option");

                    // Cleared before refilling, so a second lookup does not append to the previous
                    // train's titles.
                    runDay.clear();
                    for (Element e : td1) {

                        if (!e.text().contains("Select"))
                            stName.add(e.text() + " -" + e.val().split("#")[0]);
                        // This runs for every option, "Select" entries included, while only the station
                        // name is skipped for them. runDay therefore has one entry per option and
                        // is longer than stName by the number of placeholder options.
                        runDay.add(e.attr("title"));
                    }

                    bindST(stName);
                } catch (Exception e) {
                    reTry();
                }
            }
        }


        class PostTaskCancelListener implements DialogInterface.OnCancelListener {
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog stops the task, closes the connection in clsMain and
                // leaves the screen.
                PostTask.this.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
    }


    public class LiveUrlTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainMainActivity_rpi.this);

        @Override
        protected String doInBackground(String... data) {
            // Fetches the site's base page so that the current path fragment can be read from its
            // links.
            return clsMain.funSendGET("http://enquiry.indianrail.gov.in/mntes/",
                    "http://www.indianrail.gov.in");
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
                Elements link = doc.getElementsByTag("A");
                // The first anchor whose text equals the literal wins. Its href up to the first
                // '=' is stored, so an href of "p?x=1" saves "p?x" and PostTask then builds the
                // base plus "p?x=TrainRunning...".
                for (int k = 0; k < link.size(); k++) {
                    if (link.get(k).text().equals("Hindi")) {
                        String url = link.get(k).attr("href").split("=")[0];
                        SharedPreferences.Editor editor = getSharedPreferences("liveURL", MODE_PRIVATE).edit();
                        editor.putString("url", url);
                        editor.commit();

                        // Shows the retry dialog rather than refetching at once, and the user's
                        // Retry starts a new PostTask with the saved fragment. When no anchor
                        // matches, the method ends with no message.
                        reTry();
                        return;
                    }
                }

            } catch (Exception e) {
                shMess("Error- Please try aftre some time !!");
            }
        }

        class LiveUrlTaskCancelListener implements DialogInterface.OnCancelListener {
            public void onCancel(DialogInterface dialog) {
                liveUrlTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }
    }

    public void getLiveTR1() {
        Spinner s = (Spinner) findViewById(R.id.ddlST);
        Date currentDate = new Date();
        // Only the length is checked here, not whether the five characters are digits.
        if (trno.getText().toString().length() != 5) {
            trno.setError("Enter Valid 5 digit Train No");
        } else if (s.getSelectedItem() == null) {
            shMess("Invalid Train No");
        } else {

            // The offset comes from the selected spinner text. "Today" matches neither branch and
            // keeps the current time.
            if (spinnerDateTime.getSelectedItem().toString().equals("Yesterday")) {
                // Yesterday and Tomorrow move the date by one day before it is formatted.
                currentDate = new Date(currentDate.getTime() - DateUtils.DAY_IN_MILLIS);
            } else if (spinnerDateTime.getSelectedItem().toString().equals("Tomorrow")) {
                currentDate = new Date(currentDate.getTime() + DateUtils.DAY_IN_MILLIS);
            }
            // "EEE" gives the short English weekday name. That name must match the
            // text in the option titles.
            String tday = new SimpleDateFormat("EEE", Locale.ENGLISH).format(currentDate);
            // The entry at the station's position + 1 (runDay also holds "Select") must be "Daily"
            // or contain the short weekday name from tday, for example "Mon", or it is refused.
            if (runDay.get(s.getSelectedItemPosition() + 1).equals("Daily") || runDay.get(s.getSelectedItemPosition() + 1).contains(tday)) {
                String tdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(currentDate);

                // jStation is the station label with everything through its last '-' removed, plus
                // "%23false", which is the URL-encoded '#' followed by "false". The date appears
                // twice in the same dd-MMM-yyyy form, and jDateDay carries the weekday checked
                // above.
                mSt = "trainNo=" + trno.getText().toString()
                        + "&jStation=" + s.getSelectedItem().toString().replaceAll(".*-", "") + "%23false" +
                        "&arrDepFlag=A" +
                        "&jDate=" + tdate +
                        "&jDateMap=" + tdate +
                        "&jDateDay=" + tday;


                // The whole query string goes to the result screen as the "mess" extra.
                Intent intent = new Intent(LiveTrainMainActivity_rpi.this, LiveTrainResultActivity_rpi.class);
                intent.putExtra("mess", mSt);
                startActivity(intent);

            } else {
                // Shows the raw run-day title. Closing the dialog finishes this activity through
                // CloseDialogListener.
                shMess("Train touches given station on : " + runDay.get(s.getSelectedItemPosition() + 1));
            }
        }
    }

    /**
     * Builds the station-list query with an empty jStation and today's date and weekday, then
     * fetches in the background. It does not use the date spinner.
     */
    public void gotoRun() {
        hideKey();
        Date currentDate = new Date();
        String tdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(currentDate);

        mSt = "trainNo=" + trno.getText().toString()
                + "&jStation=" +
                "&jDate=" + tdate +
                "&jDateMap=" + tdate +
                "&jDateDay=" + new SimpleDateFormat("EEE", Locale.ENGLISH).format(currentDate);

        // A new PostTask each time, because an AsyncTask instance can be executed only once.
        postTask = new PostTask();
        postTask.execute(mSt);

    }


    /**
     * Assigned in onBlur. It stays null until onCreate has called onBlur, and gotoRun and
     * getLiveTR1 both read it.
     */
    AutoCompleteTextView trno;

    public void onBlur() {
        trno = (AutoCompleteTextView) findViewById(R.id.tvTrno);

        trno.addTextChangedListener(new TrainNoTextWatcher());
    }

    class TrainNoTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every change that leaves exactly five characters, including setText and an
            // edit that goes from six back to five, so each such change starts another fetch.
            if (s.length() == 5) {
                gotoRun();
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Spinner position p here lines up with runDay index p + 1, because PostTask skips the
     * placeholder option only in stName.
     */
    public void bindST(ArrayList stName) {
        Spinner spinner = (Spinner) findViewById(R.id.ddlST);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, stName);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    public void reTry() {
        new AlertDialog.Builder(this).setTitle("Attention").
                setMessage("Server Busy. Please retry after some time").setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryDialogListener())
                .setNegativeButton("Cancel", new CancelDialogListener())
                .show();
    }

    class RetryDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            // Runs a new task because the earlier instance has already executed. It sends the
            // current mSt.
            new PostTask().execute(mSt);
        }
    }

    class CancelDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(LiveTrainMainActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closing this dialog finishes the activity, so every message shown through it ends the
     * screen.
     */
    public void shMess(String data) {
        new AlertDialog.Builder(this).setTitle("Attention").
                setMessage(data)
                .setIcon(R.drawable.fare)
                .setPositiveButton("Close", new CloseDialogListener())
                .show();

    }

    class CloseDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports connected or connecting. A null
        // active network returns false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /* admob method start   */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        // Loads in the background. onClick shows it only once isLoaded reports true.
        mInterstitialAd.loadAd(adRequest);
    }

    class InterstitialAdCloseListener extends AdListener {


        /**
         * Runs the lookup the click was held back for, then requests the next interstitial so a
         * later click can show one.
         */
        public void onAdClosed() {
            getLiveTR1();
            requestNewInterstitial();
        }
    }
    /* admob method end   */


    class ToolbarNavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The toolbar's back arrow closes this screen.
            finish();
        }
    }


      /* Start Facebook Ad */

    class NativeAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            // Ad error callback
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ad loaded callback
            if (nativeAd.isAdLoaded()) {

                // Releases any earlier view registration before the views are registered again
                // further down.
                nativeAd.unregisterView();

            }
            nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

            LayoutInflater inflater = LayoutInflater.from(nContext);
            // Each load adds another inflated ad_unit layout to the container without removing
            // earlier ones.
            adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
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
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            // Download and display the cover image.
            nativeAdMedia.setNativeAd(nativeAd);

            // Add adChoices icon
            LinearLayout adChoicesContainer1 = (LinearLayout) findViewById(R.id.ad_choices_container);
            // The choices icon is added to a container found in the activity layout, not inside
            // the inflated adView.
            AdChoicesView adChoicesView1 = new AdChoicesView(nContext, nativeAd, true);
            adChoicesContainer1.addView(adChoicesView1);

            // Add the clickable elements. Each view will be handled as a separate
            // clickable element. Individual elements should be wrapped in a parent
            // container, as done here with the LinearLayout.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // The whole container is registered, but only the title and the call-to-action button
            // are listed as clickable.
            nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);


        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }
    }
    /* End Facebook Ad APi*/

}
