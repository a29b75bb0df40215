/*
 * PNR entry screen: the user types a 10-character PNR or taps one from the saved history, and
 * PnrResultActivity_rpi is opened with it in the extra "mess". The history is read from the "PNR"
 * shared preferences under key "id" as one ^-separated string. When ads are active, a banner is
 * added and an interstitial is loaded. A submit while the interstitial is loaded shows the ad
 * instead, and AdClosedListener submits the number once the ad closes and then loads another.
 * funClear erases the history and closes the screen.
 */
package com.fenvilin.railwayenqury;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jallelor.railwayenqury.ClearableEditText;
import com.jallelor.railwayenqury.Const_vision;
import com.jallelor.railwayenqury.PnrResultActivity_rpi;

public class PnrMainActivity_rpi extends AppCompatActivity {


    private ListView listView;
    private Toolbar toolbar;
    private Activity activity;
    private Context context, nContext;
    /**
     * Created in onCreate even when ads are off, so funGetPNR can always call isLoaded; an ad that
     * was never loaded reports false and the number is checked at once.
     */
    private InterstitialAd mInterstitialAd;
    // A reference to the ad view
    private AdView adView;

    /**
     * Called at start and after each close so a loaded ad is ready for the next submit.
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
        setContentView(R.layout.activity_pnr_main_rpi);
        this.nContext = this;
        this.activity = this;
        this.context = getApplicationContext();
        mInterstitialAd = new InterstitialAd(this);
        if (Const_vision.isActive_adMob) {
            // Any exception during ad setup is caught and the screen carries on without ads.
            try {
                RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
                adView = new AdView(this, Const_vision.FB_BANNER_PUB_ID, AdSize.BANNER_320_50);

                adViewContainer.addView(adView);
                adView.loadAd();
                // Replaces the instance made above with one that has an ad unit and close
                // listener.
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
                mInterstitialAd.setAdListener(new AdClosedListener());
                requestNewInterstitial();
            } catch (Exception e) {

            }
        }

        getInfo();

        setToolbar();
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("PNR Inquiry");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener());
    }

    public void funGetPNR(View v) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            ClearableEditText txtPNRno = (ClearableEditText) findViewById(R.id.txtPNRno);
            // Only the length is checked: "1234567890" passes, while "12345" gets the error on the
            // field.
            if (txtPNRno.getText().toString().length() == 10)
                getPNR(txtPNRno.getText().toString());
            else {
                txtPNRno.setError("Enter Valid 10 digit PNR no");
            }
        }
    }

    public void getInfo() {
        SharedPreferences sharedPref = getSharedPreferences("PNR", Context.MODE_PRIVATE);
        // null when no history has been saved or after funClear, which hides the clear button
        // below.
        String id = sharedPref.getString("id", null);

        Button btn = (Button) findViewById(R.id.btnClear);
        TextView txt = (TextView) findViewById(R.id.fHead);

        if (id == null) {
            btn.setVisibility(Button.INVISIBLE);
            txt.setText("");
        } else {
            // split takes a regex, so ^ is escaped; "1111111111^2222222222" gives two history
            // rows.
            String[] temp = id.split("\\^");
            btn.setVisibility(Button.VISIBLE);
            txt.setText("PNR History");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, temp);
            listView = (ListView) findViewById(R.id.Pnr_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new PnrHistoryItemClickListener());

        }


    }

    public void getPNR(String pnr) {
        Intent intent = new Intent(this, PnrResultActivity_rpi.class);
        intent.putExtra("mess", pnr);
        startActivity(intent);
    }

    public void funClear(View V) {
        SharedPreferences sharedPref = getSharedPreferences("PNR", Context.MODE_PRIVATE);
        // clear removes every key in the "PNR" preferences and commit writes it before finish
        // closes the screen.
        sharedPref.edit().clear().commit();
        finish();

    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    class AdClosedListener extends AdListener {
        @Override
        public void onAdClosed() {

            ClearableEditText txtPNRno = (ClearableEditText) findViewById(R.id.txtPNRno);
            // Same check as funGetPNR, run here because showing the ad took the place of the
            // submit.
            if (txtPNRno.getText().toString().length() == 10)
                getPNR(txtPNRno.getText().toString());
            else {
                txtPNRno.setError("Enter Valid 10 digit PNR no");
            }
            requestNewInterstitial();
        }
    }

    class PnrHistoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            // The item text is the saved PNR string, passed on unchanged.
            getPNR((String) listView.getItemAtPosition(position));

        }
    }

    class ToolbarBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            finish();

        }
    }

}
