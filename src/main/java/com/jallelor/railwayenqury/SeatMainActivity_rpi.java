/*
 * Collects a train number, two stations, a travel date and a class, then starts a
 * seat-availability search. If the train number is not exactly five characters, it opens a
 * trains-between-stations screen instead. Otherwise it builds a form-style query string and passes
 * it to a result screen. The shared date field holds day/month/year text; it is written by
 * funSetDate and the date picker, and read by callAVLResult. A tap on the check button shows a
 * loaded interstitial first and runs the search only when that ad closes.
 */
package com.jallelor.railwayenqury;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeatMainActivity_rpi extends AppCompatActivity {

    /**
     * Holds unpadded day/month/year text; callAVLResult splits it on "/" and expects exactly three
     * parts.
     */
    TextView date;
    DatePickerDialog datePickerDialog;
    private Activity activity;
    private Context context,nContext;
    private Toolbar toolbar;
    // The Interstitial Ad
    private InterstitialAd mInterstitialAd;

    /**
     * Loads a fresh ad into mInterstitialAd, marked for a test device; it runs once at setup and
     * again after each close so the next tap can have an ad ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                // Check the LogCat to get your test device ID
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

        mInterstitialAd.loadAd(adRequest);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_main_rpi);
        nContext=this;
        activity=this;
        context=getApplicationContext();
        // Created whether or not ads are on, so getAVL can call isLoaded; with ads off nothing is
        // loaded, isLoaded stays false and the search runs directly.
        mInterstitialAd = new InterstitialAd(this);
        if (Const_vision.isActive_adMob) {
            // Any exception during ad setup is swallowed, so the screen still opens without ads.
            try
            {
                // The Interstitial Ad
              mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(this.getString(R.string.admob_interstitial));
                mInterstitialAd.setAdListener(new InterstitialAdClosedListener());

                requestNewInterstitial();


            } catch (Exception e) {

            }
        }
        setToolbar();
        // Must run before callAVLResult below because it assigns the date field the search reads;
        // a prefilled date then overwrites today's text.
        funSetDate();
        bindAutofill();
        Intent intent=getIntent();
        // The caller passes the train number as "mess" plus "fST", "tST", "date" and "cl"; only
        // when "mess" is present are the fields filled and the search started at once, with no ad.
        String tM=intent.getStringExtra("mess");
        if(tM!=null)
        {
            ClearableEditText txt1 = (ClearableEditText) findViewById(R.id.stnCodeF);
            ClearableEditText txt2 = (ClearableEditText) findViewById(R.id.stnCodeT);
            TextView txtDate=(TextView)findViewById(R.id.tvDate);
            TextView txtCl=(TextView)findViewById(R.id.tvCl);
            AutoCompleteTextView txtR=(AutoCompleteTextView)findViewById(R.id.trNo);
            txtR.setText(tM);

            txt1.setText(intent.getStringExtra("fST"));
            txt2.setText(intent.getStringExtra("tST"));
            txtDate.setText(intent.getStringExtra("date"));
            txtCl.setText(intent.getStringExtra("cl"));
            callAVLResult();


        }

    }
    //To set Toolbar activity--------------------------------------------------------------
    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Seat Availability");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar
                .setNavigationOnClickListener(new ToolbarBackClickListener());
    }
    //--------------------------------------------------------------------------------------------

    public void bindAutofill()
    {
        ClearableEditText txt1 = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText txt2 = (ClearableEditText) findViewById(R.id.stnCodeT);
        // One adapter serves both station fields, suggesting entries from the station_codes array
        // resource.
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(SeatMainActivity_rpi.this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.station_codes));
        txt1.setAdapter(myAdapter);
        txt2.setAdapter(myAdapter);
    }

    //WORK WITH DATE ------------------------------------------------------------------------------------------------
    public void funSetDate() {
        // Calendar.MONTH is zero-based, hence the +1: day 5 with month index 2 is shown as 5/3/
        // followed by the year.
        Calendar c = Calendar.getInstance();
        date = (TextView) findViewById(R.id.tvDate);
        int doy = c.get(Calendar.DAY_OF_MONTH);
        int moy = c.get(Calendar.MONTH)+1;
        int yoy = c.get(Calendar.YEAR);
        date.setText(doy + "/" + moy + "/" + yoy);
        // The listener keeps this Calendar, so the picker always opens on the day the screen was
        // created, not on the last picked date.
        date.setOnClickListener(new DateFieldClickListener(c));

    }

    public void getDate(View view) {

    }
    //--------------------------------------------------------------------------------------------------------

    //When Check Button Click
    public void getAVL(View view) {
        // When an ad is ready it is shown and callAVLResult is not called here. It is then called
        // from InterstitialAdClosedListener.
        if(mInterstitialAd.isLoaded())
            mInterstitialAd.show();
        else
            callAVLResult();

    }


    /**
     * Checks run in order: from station, then to station, each needing at least two characters;
     * the first failure sets an error on that field and stops. A train number of any length other
     * than five opens the station-pair list with the raw station text and auto flag "1"; otherwise
     * the query is built.
     */
    private void callAVLResult()
    {
        AutoCompleteTextView trno = (AutoCompleteTextView) findViewById(R.id.trNo);
        ClearableEditText tvF = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText tvT = (ClearableEditText) findViewById(R.id.stnCodeT);
        TextView tvCl = (TextView) findViewById(R.id.tvCl);
        if (tvF.getText().toString().length() < 2) {
            tvF.setError("Enter valid Station");

        } else if (tvT.getText().toString().length() < 2) {
            tvT.setError("Enter valid Station");

        } else if (trno.getText().toString().length() != 5) {
            Intent trainBtStn = new Intent(SeatMainActivity_rpi.this, TrainBtwStationActivity_rpi.class);
            trainBtStn.putExtra("F", tvF.getText().toString());
            trainBtStn.putExtra("T", tvT.getText().toString());
            trainBtStn.putExtra("auto", "1");
            startActivity(trainBtStn);
        } else {
            String tfST;
            // An entry with exactly two dash-separated parts yields its trimmed second part, so "A
            // - B" gives "B"; any other text yields the trimmed part before the first dash, so "B"
            // stays "B".
            if (tvF.getText().toString().split("-").length == 2) {
                tfST = tvF.getText().toString().split("-")[1].trim();
            } else
                tfST = tvF.getText().toString().split("-")[0].trim();

            String ttST;
            if (tvT.getText().toString().split("-").length == 2) {
                ttST = tvT.getText().toString().split("-")[1].trim();
            } else
                ttST = tvT.getText().toString().split("-")[0].trim();

            // Day, month and year come from splitting the date text, so "5/3/…" gives lccp_day=5
            // and lccp_month=3; the class is the tvCl text as shown, quota is fixed to GN and the
            // other class options to ZZ.
            String mess = "lccp_trnno=" + trno.getText() +
                    "&lccp_day=" + date.getText().toString().split("/")[0] +
                    "&lccp_month=" + date.getText().toString().split("/")[1] +
                    "&lccp_year=" + date.getText().toString().split("/")[2] +
                    "&lccp_srccode=" + tfST +
                    "&lccp_dstncode=" + ttST +
                    "&lccp_class1=" + tvCl.getText() +
                    "&lccp_quota=GN&submit=Please+Wait...&lccp_classopt=ZZ&lccp_class2=ZZ&lccp_class3=ZZ&lccp_class4=ZZ&lccp_class5=ZZ&lccp_class6=ZZ&lccp_class7=ZZ&lccp_class6=ZZ&lccp_class7=ZZ";
            // The whole query string travels to the result screen as the "mess" extra.
            Intent seatRes = new Intent(SeatMainActivity_rpi.this, SeatResultActivity_rpi.class);
            seatRes.putExtra("mess", mess);

            startActivity(seatRes);
        }

    }


    //To set travel class
    public void getClass(View view) {
        // List order is the dialog item order, and the picked index maps back into this same
        // array; "All Class" is written to tvCl as is and later sent as lccp_class1.
        List<String> classList = new ArrayList<>();
        classList.add("All Class");
        classList.add("1A");
        classList.add("2A");
        classList.add("3A");
        classList.add("3E");
        classList.add("CC");
        classList.add("FC");
        classList.add("SL");
        classList.add("2S");

        final CharSequence[] classes = classList.toArray(new String[classList.size()]);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Select Travel Class");

        dialogBuilder.setItems(classes, new TravelClassSelectListener(classes));
        dialogBuilder.create().show();


    }


    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Closes the activity when the toolbar back arrow is tapped.
     */
    class ToolbarBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();

        }
    }

    /**
     * Keeps the array shown in the dialog so the clicked index i resolves to its label.
     */
    class TravelClassSelectListener implements DialogInterface.OnClickListener {
        final CharSequence[] classes;
        TravelClassSelectListener(final CharSequence[] classes)
        {
            this.classes=classes;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            TextView tvCl = (TextView) findViewById(R.id.tvCl);
            tvCl.setText(classes[i].toString());


        }
    }

    class DateFieldClickListener implements View.OnClickListener {
        final Calendar calendar;
        DateFieldClickListener(Calendar calendar) {
            this.calendar = calendar;
        }
        @Override
        public void onClick(View view) {
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            // DatePickerDialog takes a zero-based month, so Calendar.MONTH is passed unchanged.
            datePickerDialog = new DatePickerDialog(SeatMainActivity_rpi.this,new DatePickedListener(), mYear, mMonth, mDay);
            datePickerDialog.show();



        }

        class DatePickedListener implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Incremented before formatting so the text uses the same one-based month as
                // funSetDate.
                monthOfYear++;
                date.setText(dayOfMonth+"/"+monthOfYear+"/"+year);

            }
        }

    }



    /**
     * Pairs with getAVL: the postponed search runs once the ad is dismissed, then another ad is
     * loaded because a shown interstitial cannot be shown again.
     */
    class InterstitialAdClosedListener extends AdListener {
        @Override
        public void onAdClosed() {
            // Runs the search that the check tap put off for the ad.
            callAVLResult();
            requestNewInterstitial();
        }
    }
}
