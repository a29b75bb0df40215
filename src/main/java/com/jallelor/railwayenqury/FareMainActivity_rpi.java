/*
 * Collects a fare query: a train number, source and destination stations with autocomplete from
 * the station_codes array, a travel date, and class, age and quota spinners. On Get Fare it
 * validates the fields, builds a form-encoded query string and starts FareResultActivity_rpi with
 * it in the "mess" extra. When an AdMob interstitial is loaded, the tap shows the ad instead, and
 * closing the ad runs getFare again with the ad no longer loaded. Another screen can prefill the
 * train number, stations and date through the extras "mess", "fST", "tST" and "date".
 */
package com.jallelor.railwayenqury;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class FareMainActivity_rpi extends AppCompatActivity {

    private Toolbar toolbar;

    private InterstitialAd mInterstitialAd;
    private Context nContext;
    private Context context;
    private Activity activity;
    DatePickerDialog datePickerDialog;
    TextView date;
    /**
     * Builds a request with a test device registered and starts an asynchronous load. getFare
     * later checks isLoaded to see whether it finished.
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
        setContentView(R.layout.activity_fare_main_rpi);
        // ads
        nContext=this;
        activity=this;
        context=getApplicationContext();
        // Create the InterstitialAd.
        mInterstitialAd = new InterstitialAd(this);

        if(Const_vision.isActive_adMob)
        {
            try {
                mInterstitialAd = new InterstitialAd(this);
                // set the ad unit ID
                mInterstitialAd.setAdUnitId(Ads_Static_Data.ADMOB_INTERSTITIAL_1);
                mInterstitialAd.setAdListener(new InterstitialCloseListener());
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }

        //Normal Page
        setToolbar();
        bindDDL();
        // Must run before the prefill below, because it writes today's date into tvDate and the
        // "date" extra then overwrites it.
        funSetDate();
        Intent intent=getIntent();

        String tM=intent.getStringExtra("mess");
        // Prefill happens only when "mess" is present. Here it carries a train number, not the
        // query string this screen later sends under the same key.
        if(tM!=null)
        {
            ClearableEditText txt1 =(ClearableEditText) findViewById(R.id.stnCodeF);
            ClearableEditText txt2 =(ClearableEditText) findViewById(R.id.stnCodeT);
            TextView txtDate =(TextView) findViewById(R.id.tvDate);
            Spinner spinner =(Spinner) findViewById(R.id.ddlClass);
            ClearableEditText txtTrno =(ClearableEditText) findViewById(R.id.tvTrno);
            txtTrno.setText(tM);
            txt1.setText(intent.getStringExtra("fST"));
            txt2.setText(intent.getStringExtra("tST"));
            txtDate.setText(intent.getStringExtra("date"));
            Toast.makeText(this, "Select Traval Class & Get Fare", Toast.LENGTH_LONG).show();
        }
        bindAutofill();

    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Get Fair");
        setSupportActionBar(toolbar);
        //Show back button
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }

    }

    /**
     * One adapter, built from the station_codes array, serves both station fields. getFare accepts
     * either a picked entry or typed text.
     */
    public void bindAutofill()
    {
        ClearableEditText txt =(ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText txt1 =(ClearableEditText) findViewById(R.id.stnCodeT);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item,
                this.getResources().getStringArray(R.array.station_codes));
        txt.setAdapter(adapter);
        txt1.setAdapter(adapter);
    }
    /**
     * getFare takes the part after "-" from the selected class and quota entries, so each of those
     * entries must contain a hyphen or indexing [1] throws. Age entries are instead matched by
     * exact text.
     */
    public void bindDDL()
    {
        ArrayAdapter<CharSequence> adapter;
        Spinner s =(Spinner) findViewById(R.id.ddlClass);
        Spinner s1 =(Spinner) findViewById(R.id.ddlAge);
        Spinner s2 =(Spinner) findViewById(R.id.ddlQuta);
        adapter = ArrayAdapter.createFromResource(this, R.array.entries_list_preference_travel_class, R.layout.spinner);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        s.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.entries_list_preference_age, R.layout.spinner);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        s1.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.entries_list_preference_Quota, R.layout.spinner);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        s2.setAdapter(adapter);
    }
    public void funSetDate()
    {
        final Calendar c = Calendar.getInstance();
        date= (TextView) findViewById(R.id.tvDate);
        // Writes day/month/year with no zero padding. Month adds 1 because Calendar.MONTH is
        // zero-based, so day 5 with month index 2 becomes "5/3/" followed by the year.
        date.setText(c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+  c.get(Calendar.YEAR));
        date.setOnClickListener(new DateClickListener(c));

    }
    /**
     * The captured calendar is never updated, so the picker always opens at the day the screen was
     * created, not at the last picked date.
     */
    class  DateClickListener implements View.OnClickListener {
        final Calendar calendar;
        DateClickListener(Calendar calendar){
            this.calendar=calendar;
        }
        @Override
        public void onClick(View view) {
            final int mYear = calendar.get(Calendar.YEAR); // current year
            final int mMonth = calendar.get(Calendar.MONTH); // current month
            final int mDay = calendar.get(Calendar.DAY_OF_MONTH); // current day

            datePickerDialog =new DatePickerDialog(FareMainActivity_rpi.this,new DateSetListener(),mYear, mMonth, mDay);

            datePickerDialog.show();
        }

        class DateSetListener implements DatePickerDialog.OnDateSetListener
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Uses the same format as funSetDate, so getFare's split("/") finds the day at
                // index 0 and the month at index 1.
                date.setText(dayOfMonth+ "/" + (monthOfYear + 1)+"/"+year);
            }
        }
    }
    /**
     * When an interstitial is loaded, this tap only shows the ad. The form is read only when no ad
     * is loaded, so closing the ad calls this again.
     */
    public void getFare(View view)
    {
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
        else
        {
            ClearableEditText trno =(ClearableEditText) findViewById(R.id.tvTrno);
            ClearableEditText tvF= (ClearableEditText) findViewById(R.id.stnCodeF);
            ClearableEditText tvT= (ClearableEditText) findViewById(R.id.stnCodeT);

            Spinner ddlClass=(Spinner)findViewById(R.id.ddlClass);
            Spinner ddlQuta=(Spinner)findViewById(R.id.ddlQuta);
            Spinner ddlAge=(Spinner)findViewById(R.id.ddlAge);
            String tfST, ttST,tAge;
            // The age label is read before validation, but it is only used once all three text
            // checks pass.
            tAge=ddlAge.getSelectedItem().toString();

            // The checks run in order and stop at the first failure, so only one field shows an
            // error per tap. A train number must be exactly 5 characters, and each station must be
            // at least 2.
            if(trno.getText().toString().length()!= 5)
            {
                trno.setError("Invalid Train no");
            }else if(tvF.getText().toString().length()<2)
            {
                tvF.setError("Enter valid Station");
            }else if(tvT.getText().toString().length()<2)
            {
                tvT.setError("Enter valid Station");
            }else {
                // "NEW DELHI - NDLS" splits into two parts, so "NDLS" is taken. Plain "NDLS" gives
                // one part and is used trimmed. "A-B-C" gives three parts, so the first, "A", is
                // taken.
                if(tvF.getText().toString().split("-").length==2)
                    tfST=tvF.getText().toString().split("-")[1].trim();
                else
                    tfST=tvF.getText().toString().split("-")[0].trim();
                if(tvT.getText().toString().split("-").length==2)
                    ttST=tvT.getText().toString().split("-")[1].trim();
                else
                    ttST=tvT.getText().toString().split("-")[0].trim();

                // Maps each age label to a representative age: 30, 8, 61 or 60. A label that
                // matches none of these is sent as its own text.
                if(tAge.equals("ADULT (12 and above)"))
                {
                    tAge="30";
                }else if(tAge.equals("CHILD (5 to 11)"))
                {
                    tAge="8";
                }else if(tAge.equals("SR CITIZEN(F)(58 and above)"))
                {
                    tAge="61";
                }else if(tAge.equals("SR CITIZEN(M)(60 and above)"))
                {
                    tAge="60";
                }
                // Only the day and month from the date text are sent, not the year. Class and
                // quota send the code after the hyphen, and every parameter after lccp_frclass1 is
                // fixed text.
                String mess="lccp_trnno="+trno.getText().toString()+
                               "&lccp_day=" +date.getText().toString().split("/")[0] +
                               "&lccp_month=" + date.getText().toString().split("/")[1] +
                               "&lccp_srccode=" + tfST +
                               "&lccp_dstncode=" + ttST +
                               "&lccp_classopt=" + ddlClass.getSelectedItem().toString().split("-")[1] +
                               "&lccp_age=" + tAge +
                               "&lccp_frclass1=" + ddlQuta.getSelectedItem().toString().split("-")[1] +
                               "&lccp_conc=ZZZZZZ&lccp_enrtcode=NONE&lccp_viacode=NONE&lccp_frclass2=ZZ&lccp_frclass3=ZZ&lccp_frclass4=ZZ&lccp_frclass5=ZZ&lccp_frclass6=ZZ&lccp_frclass7=ZZ&lccp_disp_avl_flg=1&getIt=Please+Wait...";
                Intent intent=new Intent(FareMainActivity_rpi.this,FareResultActivity_rpi.class);
                intent.putExtra("mess",mess);
                startActivity(intent);
            }
        }

    }

    // ad
    class InterstitialCloseListener extends AdListener
    {
        /**
         * Reads the form as the tap would have, now that no ad is loaded, then requests the next
         * ad, so a later getFare tap can show one again.
         */
        @Override
        public void onAdClosed()
        {
            getFare(null);
            // Requests a fresh ad after the form is handled, so the next getFare tap can show an
            // interstitial again.
            requestNewInterstitial();
        }
    }
    /**
     * Returns true only when an active network exists and is connected or connecting. With no
     * active network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
