/*
 * Home menu that opens the app's feature screens, optionally by way of a Facebook Audience Network
 * interstitial. Ads are set up only when Const_vision.isActive_adMob is true: an AdMob banner is
 * loaded, then a Facebook interstitial is created with the configured placement id, loaded, and
 * given InterstitialDismissListener. When the flag is false, interstitialAd stays null and every
 * button opens its screen at once. The dismiss listener and the button handlers share nextScreen
 * and interstitialAd, and each dismissal loads a fresh ad for the next tap.
 */
package com.fenvilin.railwayenqury;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jallelor.railwayenqury.Const_vision;
import com.jallelor.railwayenqury.FareMainActivity_rpi;
import com.jallelor.railwayenqury.SchaduleActivity_rpi;

/**
 * Home menu. Each button stores its target in nextScreen. It shows the interstitial if one is loaded;
 * otherwise it opens the target screen directly.
 */
public class MainActivity_rpi extends AppCompatActivity {
    private AdView mAdView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    /**
     * Null unless the ad flag was on in onCreate; each button handler checks null before calling
     * isAdLoaded.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAdFB;
    /**
     * Holds this activity for the dismiss listener, where "this" would be the listener and not a
     * Context.
     */
    private Context nContext;
    private TextView txtMessage;
    LinearLayout btn1;
    private Toolbar toolbar;
    // Screen to open once the interstitial ad is dismissed
    int nextScreen;
    private NativeExpressAdView adView;

    private void requestNewInterstitial() {
        // Builds an AdMob request marked with addTestDevice and loads it into mInterstitialAd,
        // which no shown code assigns.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_rpi);

        setPageView("Home");

        setToolbar();

        nContext = this;


        if (Const_vision.isActive_adMob) {
            // The banner view must exist in activity_main_rpi, since findViewById's result is used
            // without a null check.
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);


            interstitialAd = new InterstitialAd(this, Const_vision.FB_INTRESTITIAL_AD_PUB_ID);
            if (Const_vision.isActive_adMob) {
                interstitialAd.loadAd();
                // Any exception from attaching the listener is caught and ignored, so onCreate
                // still finishes.
                try {
                    interstitialAd.setAdListener(new InterstitialDismissListener());
                } catch (Exception e) {
                }
            }

        }


    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Indian Train Inquiry");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        // On the home screen the back arrow finishes the activity itself.
        toolbar.setNavigationOnClickListener(new MainBackClickListener());
    }

    public void setPageView(String TagName) {
    }

    /**
     * nextScreen is set before show() because the dismiss listener reads it to pick the screen.
     */
    public void btnTrainSchadule(View v) {
        nextScreen = 1;
        // Tapping with no ad ready starts the screen straight away, without the
        // FLAG_ACTIVITY_CLEAR_TOP that the dismiss path adds.
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            setPageView("Schadule");
            startActivity(new Intent(this, SchaduleActivity_rpi.class));
        }
    }

    public void funAVL(View v) {
        nextScreen = 2;
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            setPageView("AVL");
            startActivity(new Intent(this, SeatMainActivity_rpi.class));
        }
    }

    public void btnbtnfndTrain(View v) {
        // Worked case: nextScreen 3 with an ad ready shows it, and dismissal then opens
        // TrainBtwStationActivity_rpi; with no ad ready it opens directly.
        nextScreen = 3;
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            setPageView("TBS");
            startActivity(new Intent(this, TrainBtwStationActivity_rpi.class));
        }
    }

    public void funPNR(View v) {
        nextScreen = 4;
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            setPageView("PNR");
            startActivity(new Intent(this, PnrMainActivity_rpi.class));
        }
    }

    public void funFare(View v) {
        nextScreen = 5;
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            setPageView("Fare");
            startActivity(new Intent(this, FareMainActivity_rpi.class));
        }
    }

    public void funLive(View v) {
        nextScreen = 6;
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            setPageView("Live");
            startActivity(new Intent(this, LiveTrainMainActivity_rpi.class));
        }
    }

    /**
     * Opens the news screen. Its nextScreen value 7 is handled by the listener's final else.
     */
    public void test(View v) {
        nextScreen = 7;
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {

            interstitialAd.show();
        } else {
            setPageView("News");
            startActivity(new Intent(this, NewsMainActivity_rpi.class));
        }
    }



    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Reports online only when an active network exists and is connected or connecting; a null
     * NetworkInfo counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    class BannerAdNoOpListener extends AdListener {
        // not used
        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLoaded() {
        }
    }

    /**
     * Every callback is empty, so attaching this listener would ignore all ad events, dismissal
     * included.
     */
    class InterstitialAdNoOpListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * On dismissal it opens the screen chosen by nextScreen. 1 is schedule, 2 seat, 3 trains between
     * stations, 4 PNR, 5 fare and 6 live. Any other value, including 7 or an unset 0, opens news.
     */
    class InterstitialDismissListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

            if(nextScreen==1) {
                Intent intent = new Intent(nContext, SchaduleActivity_rpi.class);
                // With CLEAR_TOP, a target already in the task is brought forward and the
                // activities above it are finished, so repeated taps do not stack copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Loads a new ad for the next tap; taps before it finishes loading take the direct
                // path in the button handlers.
                interstitialAd.loadAd();
            } else if(nextScreen==2) {
                Intent intent = new Intent(nContext, SeatMainActivity_rpi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                interstitialAd.loadAd();
            } else if(nextScreen==3) {
                Intent intent = new Intent(nContext, TrainBtwStationActivity_rpi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                interstitialAd.loadAd();
            } else if(nextScreen==4) {
                Intent intent = new Intent(nContext, PnrMainActivity_rpi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                interstitialAd.loadAd();
            } else if(nextScreen==5) {
                Intent intent = new Intent(nContext, FareMainActivity_rpi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                interstitialAd.loadAd();
            } else if(nextScreen==6) {
                Intent intent = new Intent(nContext, LiveTrainMainActivity_rpi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                interstitialAd.loadAd();
            } else {
                // Also reached when nextScreen is still 0, though every shown button sets it
                // before show().
                Intent intent = new Intent(nContext, NewsMainActivity_rpi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                interstitialAd.loadAd();
            }

        }

        /**
         * A failed load leaves isAdLoaded false, so the buttons simply open their screens
         * directly.
         */
        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    class MainBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Closing the home menu from the toolbar finishes this activity.
            finish();
        }
    }
}
