/*
 * Seat-availability search screen: it takes a train number, the two station fields (which offer
 * autocomplete from a station-code list), a date and a travel class, then opens either a result
 * screen or a between-stations screen. onCreate sets up an optional interstitial ad, the toolbar,
 * today's date and the autocomplete, and runs the search at once when started with a "mess" extra.
 * A tap on search shows a loaded ad first, and the search then runs from the ad-close listener.
 * callAVLResult validates the fields and builds the query that the result screen receives.
 */
package com.fenvilin.railwayenqury;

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
import com.jallelor.railwayenqury.ClearableEditText;
import com.jallelor.railwayenqury.Const_vision;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeatMainActivity_rpi extends AppCompatActivity {

    private Context nContext;
    private Toolbar toolbar;
    private Activity activity;
    private Context context;
    private InterstitialAd mInterstitialAd;
    DatePickerDialog datePickerDialog;
    TextView date;


    /**
     * Builds a fresh ad request and loads it; it runs at start-up and again after each close, so a
     * later tap can find a loaded ad.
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
        setContentView(R.layout.activity_seat_main_rpi);

        nContext = this;
        activity = this;
        context=getApplicationContext();
        // The ad object is created even when ads are switched off, so getAVL can call isLoaded
        // without a null check; with nothing loaded it falls through to the direct search.
        mInterstitialAd = new InterstitialAd(this);
        if (Const_vision.isActive_adMob) {
            // Any failure in ad setup is swallowed so the screen still works without an ad.
            try {
                //***********AdMob ***********
                mInterstitialAd  = new InterstitialAd (this);
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
                mInterstitialAd.setAdListener(new InterstitialAdCloseListener());
                requestNewInterstitial();
            } catch (Exception e) {
            }

        }

        setToolbar();

        funSetDate();

        bindAutofill();


        // A "mess" extra marks a relaunch with known values: the fields are filled from the other
        // extras before callAVLResult reads them, and the search runs with no ad.
        Intent intent = getIntent();
        String tM = intent.getStringExtra("mess");
        if (tM != null) {
            ClearableEditText txt1 = (ClearableEditText)findViewById(R.id.stnCodeF);
            ClearableEditText txt2 = (ClearableEditText) findViewById(R.id.stnCodeT);
            TextView txtDate = (TextView) findViewById(R.id.tvDate);
            TextView txtCl = (TextView) findViewById(R.id.tvCl);

            AutoCompleteTextView trno = (AutoCompleteTextView) findViewById(R.id.trNo);
            trno.setText(tM);
            txt1.setText(intent.getStringExtra("fST"));
            txt2.setText(intent.getStringExtra("tST"));
            txtDate.setText(intent.getStringExtra("date"));
            txtCl.setText(intent.getStringExtra("cl"));
            callAVLResult();
        }



    }

    /**
     * ToolBar set
     */
    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Seat Availability");
       setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener());

    }


    /**
     * Autofill for autoCompleteTextVieW
     */
    public void bindAutofill() {
        ClearableEditText txt = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText txt1 = (ClearableEditText) findViewById(R.id.stnCodeT);
        // One adapter is shared by both station fields, so both offer the same station-code list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.station_codes));
        txt.setAdapter(adapter);
        txt1.setAdapter(adapter);

    }

    /**
     * SetDate To View
     */

    public void funSetDate() {

        // The same Calendar goes to the click listener; onDateSet changes only the text, so the
        // picker always reopens on today rather than on the last choice.
        Calendar c = Calendar.getInstance();

        date = (TextView) findViewById(R.id.tvDate);
        // Calendar.MONTH is zero-based, hence the +1: day 5 with MONTH 2 shows "5/3/" followed by
        // the year, with no zero padding.
        date.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        date.setOnClickListener(new DateFieldClickListener(c));

    }

    /**
     * Opens a date picker on the stored calendar's day and writes the picked date back into the
     * date field.
     */
    class DateFieldClickListener implements View.OnClickListener {
        final Calendar calendar;

        DateFieldClickListener(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        public void onClick(View v) {
            final int mYear = calendar.get(Calendar.YEAR);
            final int mMonth = calendar.get(Calendar.MONTH);
            final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(SeatMainActivity_rpi.this, new DatePickerSetListener(), mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        class DatePickerSetListener implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Keeps the d/m/y text format that callAVLResult later splits on "/".
                date.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

            }
        }
    }

public void getDate(View view){

}


    /**
     * call to check seat Availabilty
     *
     * @param view
     */
    public void getAVL(View view) {
       // With a loaded ad, the search runs from onAdClosed instead of here.
       if (mInterstitialAd.isLoaded()) {
          // Showing the ad postpones the search to onAdClosed instead of running it now.
          mInterstitialAd.show();
       } else {
            callAVLResult();
       }

    }


    class InterstitialAdCloseListener extends AdListener {

        @Override
        public void onAdClosed() {
            // Runs the search that the tap put off for the ad.
            callAVLResult();
            // Loads the next ad after the current one has been used.
            requestNewInterstitial();
        }
    }

    /**
     * Checks run in order and stop at the first failure: each station needs at least 2 characters,
     * then the train number decides the route. A number of any length other than 5 sends the raw
     * station texts to the between-stations screen with auto "1"; only a 5-character number builds
     * the availability query.
     */
    private void callAVLResult() {

        AutoCompleteTextView trno = (AutoCompleteTextView) findViewById(R.id.trNo);
        ClearableEditText tvF = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText tvT = (ClearableEditText) findViewById(R.id.stnCodeT);
        TextView tvCl = (TextView) findViewById(R.id.tvCl);
        if (tvF.getText().toString().length() < 2) {
            tvF.setError("Enter valid Station");
        } else if (tvT.getText().toString().length() < 2) {
            tvT.setError("Enter valid Station");
        } else if (trno.getText().toString().length() != 5) {

            Intent intent = new Intent(SeatMainActivity_rpi.this, TrainBtwStationActivity_rpi.class);
            intent.putExtra("F", tvF.getText().toString());
            intent.putExtra("T", tvT.getText().toString());
            intent.putExtra("auto", "1");
            startActivity(intent);

        } else {

            String tfST = "";
            // A station entry may read "Name - CODE": two parts take the trimmed second, so "Foo -
            // ABC" gives "ABC"; a plain "ABC" keeps its only part. Text with more than one "-"
            // keeps the first part.
            if (tvF.getText().toString().split("-").length == 2) {
                tfST = tvF.getText().toString().split("-")[1].trim();
            } else {
                tfST = tvF.getText().toString().split("-")[0].trim();
            }
            String ttST = "";
            if (tvT.getText().toString().split("-").length == 2) {
                ttST = tvT.getText().toString().split("-")[1].trim();
            } else {
                ttST = tvT.getText().toString().split("-")[0].trim();
            }

            // Day, month and year come from splitting the date text on "/", so it must hold three
            // parts as set by funSetDate, the picker or the "date" extra. The class is sent as
            // displayed, for example "SL" or "All Class", and the quota is always GN.
            String mess = "lccp_trnno="+trno.getText()+"&lccp_day="+date.getText().toString().split("/")[0]+"&lccp_month="+date.getText().toString().split("/")[1]+"&lccp_year="+date.getText().toString().split("/")[2]+"&lccp_srccode="+tfST+"&lccp_dstncode="+ttST+"&lccp_class1="+ tvCl.getText()+"&lccp_quota=GN&submit=Please+Wait...&lccp_classopt=ZZ&lccp_class2=ZZ&lccp_class3=ZZ&lccp_class4=ZZ&lccp_class5=ZZ&lccp_class6=ZZ&lccp_class7=ZZ&lccp_class6=ZZ&lccp_class7=ZZ";

            Intent intent = new Intent(SeatMainActivity_rpi.this, SeatResultActivity_rpi.class);
            intent.putExtra("mess", mess);
            startActivity(intent);

        }
    }


   /**
    * Offers "All Class" followed by the class codes; the chosen entry's text replaces the class
    * field.
    */
   public void getClass(View view) {
       List<String> classList = new ArrayList<String>();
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

       AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
       dialogBuilder.setTitle("Select Travel Class");
       dialogBuilder.setItems(classes, new TravelClassSelectListener(classes));
       AlertDialog dialog = dialogBuilder.create();
       dialog.show();
   }
    class TravelClassSelectListener implements DialogInterface.OnClickListener {
        final CharSequence[] classes;

        TravelClassSelectListener(CharSequence[] classes) {
            this.classes = classes;
        }

        @Override
        public void onClick(DialogInterface dialog, int item) {
           // item is the index of the tapped entry in the same array given to setItems.
           TextView tvCl = (TextView) findViewById(R.id.tvCl);
           tvCl.setText(classes[item].toString());
        }
    }



    class ToolbarBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
           // Closes this screen and returns to the previous one.
           finish();
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network the info is null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


}
