/*
 * Shows the trains between two stations from a '^'-separated response passed in the launching
 * intent, and lets the user pick a follow-up search for one train. onCreate splits the response,
 * builds the title from the first segment and one TBS from each later segment, sorts them by
 * getArr, then binds MyListAdapter to myTBS. Tapping a row stores that train's number, station
 * codes, first running date on or after the passed date and a single class code in fields. The
 * choice made in showPOP then starts another activity from those fields, so a row must be tapped
 * before any show method runs.
 */
package com.jallelor.railwayenqury;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TbsResultActivity_rpi extends AppCompatActivity {
    private Toolbar toolbar;
    String tSt = "";
    String fSt = "";
    /**
     * Rows in display order; getView and TrainItemClickListener both take the row at a list
     * position straight from this list, so its order must match what the adapter shows.
     */
    private List<TBS> myTBS = new ArrayList<>();
    /**
     * tDate1 is only given a value in TrainItemClickListener.
     */
    Date tDate1, tdate = null;
    /**
     * Set in TrainItemClickListener: trNo from the tapped row, trClass cut down to one code when
     * SL, 3A, CC, 2S or 3E is present.
     */
    String trClass = "", trNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_result_rpi);
        setToolbar();
        Intent i = getIntent();
        TextView tv;
        String[] temp2;
        // Unpadded day/month/year, the form TrainBtwStationActivity_rpi writes into its date
        // field; showAVL and showFare format the chosen date back with the same pattern.
        SimpleDateFormat sdfDate = new SimpleDateFormat("d/M/yyyy");
        String message = i.getStringExtra("mess");
        try {
            // If the extra is missing or not in this form, the exception is swallowed and tdate
            // stays null.
            tdate = sdfDate.parse(i.getStringExtra("date"));
        } catch (Exception e) {
        }
        // Segment 0 is a header and each later segment is one train whose fields are split on '~';
        // for example "H^A^B" gives three segments, one header and two trains.
        String[] temp = message.split("\\^");
        // More than one segment means at least one train row. Otherwise an error toast is shown
        // and the activity closes.
        if (temp.length > 1) {

            for (int k = 0; k < temp.length; k++) {
                temp2 = temp[k].split("~");
                if (k == 0) {
                    tv = (TextView) findViewById(R.id.header);
                    // The from part is field 2 then field 1 and the to part is field 4 then field
                    // 3, each pair joined by "- ".
                    tv.setText("Trains Between Station " + temp2[2] + "- " + temp2[1] + " to " + temp2[4] + "- " + temp2[3]);
                }
                if (k != 0) {

                    // Each train segment needs at least 33 '~' fields, because index 32 is read; a
                    // shorter one throws ArrayIndexOutOfBoundsException and stops onCreate. Fields
                    // 2 and 3, and fields 4 and 5, are joined with "- " into the two combined
                    // station texts.
                    myTBS.add(new TBS(temp2[0], temp2[1], temp2[32], temp2[13], temp2[6], temp2[7], temp2[10], temp2[8], temp2[9], temp2[11], temp2[12], temp2[2] + "- " + temp2[3], temp2[4] + "- " + temp2[5], temp2[21]));

                }
            }

        // The sort runs before the adapter is bound, because list positions index myTBS directly.
        Collections.sort(myTBS, new ArrivalTimeComparator());
        // Must follow the sort: getView and the click listener both read myTBS by position, so
        // sorting later would leave the rows and their taps out of step with what is shown.
        populateListView();
        registerClickCallback();
        Toast.makeText(
                TbsResultActivity_rpi.this,
                "Click on Train to get more details", Toast.LENGTH_LONG).show();
    }else{
            Toast.makeText(
                    TbsResultActivity_rpi.this,
                    "Error- plz try after some time", Toast.LENGTH_LONG).show();
            finish();
        }
}

    /**
     * Sets the title and back arrow; the arrow closes this activity through
     * ToolbarBackClickListener.
     */
    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Schedule");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener());
    }


        private void registerClickCallback () {
            ListView list = (ListView) findViewById(R.id.TBS_list);
            list.setOnItemClickListener(new TrainItemClickListener());
        }


        /**
         * Copies the tapped train's number, station codes, running date and class into the
         * activity fields, then opens the choice dialog; showAVL and showFare read those fields
         * later.
         */
        class TrainItemClickListener implements AdapterView.OnItemClickListener {
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                TBS clickedTBS = myTBS.get(position);
                trNo = clickedTBS.getTrNo();
                fSt = clickedTBS.getStCodeF();
                tSt = clickedTBS.getStCodeT();
                String runDays = getRunDays(clickedTBS.getRunon());
                // The loop below starts from the passed date. For example, a Wednesday date with
                // runDays "Fri Sun" checks Wed, then Thu, then Fri, so tDate1 ends two days later.
                // With empty runDays it ends six days after tdate.
                tDate1 = tdate;
                // "EEE" in English yields the same abbreviations that getRunDays builds, whatever
                // the device's language.
                String tday = new SimpleDateFormat("EEE", Locale.ENGLISH).format(tDate1);
                // advance to the next day on which the train runs, at most six days ahead
                for (int k = 0; k < 6; k++) {
                    if (runDays.contains(tday)) break;
                    tDate1 = new Date(tDate1.getTime() + DateUtils.DAY_IN_MILLIS);
                    tday = new SimpleDateFormat("EEE", Locale.ENGLISH).format(tDate1);
                }

                // getTrClass gives space-separated codes. The chain keeps the first match in the
                // order SL, 3A, CC, 2S, 3E, so "2A 3A SL " becomes "SL". With no match, for
                // example "1A 2A ", the whole string is kept, trailing space included.
                trClass = getTrClass(clickedTBS.getTrClass());
                if (trClass.contains("SL")) {
                    trClass = "SL";
                } else if (trClass.contains("3A")) {
                    trClass = "3A";
                } else if (trClass.contains("CC")) {
                    trClass = "CC";
                } else if (trClass.contains("2S")) {
                    trClass = "2S";
                } else if (trClass.contains("3E")) {
                    trClass = "3E";
                }
                showPOP();
            }
        }

        /**
         * Opens with item 0 checked. SearchOptionClickListener maps the tapped position to an
         * action, so the order of R.array.entries_list_preference_Search decides which action each
         * entry runs.
         */
        public void showPOP() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Search For");
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.entries_list_preference_Search));
            SearchOptionClickListener itemClickListener = new SearchOptionClickListener();
            dialogBuilder.setSingleChoiceItems(mAdapter, 0, itemClickListener);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }


        /**
         * Positions 0 to 3 call showTrainDetail, showAVL, showRun and showFare. The dialog is
         * dismissed after any tap, including one on a position with no action.
         */
        class SearchOptionClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                if (item == 0) {
                    showTrainDetail(trNo);
                } else if (item == 1) {
                    showAVL();
                } else if (item == 2) {
                    showRun();
                } else if (item == 3) {
                    showFare();
                }
                dialogInterface.dismiss();

            }
        }


        /**
         * Sends the tapped train's number, both station codes, tDate1 as d/M/yyyy and the single
         * class code, all set by TrainItemClickListener.
         */
        public void showAVL() {
            Intent i = new Intent(this, SeatMainActivity_rpi.class);
            i.putExtra("mess", trNo);
            i.putExtra("fST", fSt);
            i.putExtra("tST", tSt);
            i.putExtra("date", new SimpleDateFormat("d/M/yyyy").format(tDate1));
            i.putExtra("cl", trClass);
            startActivity(i);
        }

        /**
         * Uses the same five extras and keys as showAVL, so both target activities get identical
         * input.
         */
        public void showFare() {
            Intent i = new Intent(this, FareMainActivity_rpi.class);
            i.putExtra("mess", trNo);
            i.putExtra("fST", fSt);
            i.putExtra("tST", tSt);
            i.putExtra("date", new SimpleDateFormat("d/M/yyyy").format(tDate1));
            i.putExtra("cl", trClass);
            startActivity(i);
        }

        /**
         * Only the train number is passed; the dialog passes trNo.
         */
        public void showTrainDetail(String trainNo) {
            Intent i = new Intent(this, TrainSchaduleActivity_rpi.class);
            i.putExtra("mess", trainNo);
            startActivity(i);
        }
        public void showRun() {
            Intent i = new Intent(this, LiveTrainMainActivity_rpi.class);
            i.putExtra("mess", trNo);
            startActivity(i);
        }

        /**
         * Binds MyListAdapter, which reads myTBS, to the list; onCreate calls this once, after
         * sorting.
         */
        private void populateListView () {

            ArrayAdapter<TBS> adapter = new TbsResultActivity_rpi.MyListAdapter();
            ListView list = (ListView) findViewById(R.id.TBS_list);
            list.setAdapter(adapter);
        }

        /**
         * Reads Mon to Sun flags at indexes 0 to 6 of the split result.
         * "Sun" gets no trailing space, so all seven flags give exactly "Mon Tue Wed Thu Fri Sat
         * Sun", the string getView checks for. Fewer than seven elements throws
         * ArrayIndexOutOfBoundsException.
         */
        private String getRunDays (String runon){
            // Days are added in Mon to Sun order, each followed by a space except Sun. For
            // example, flags "1010100" give "Mon Wed Fri ".
            String days = "";
            String[] dayFlags = runon.split("");
            if (dayFlags[0].equals("1")) {
                days = days + "Mon ";
            }
            if (dayFlags[1].equals("1")) {
                days = days + "Tue ";
            }
            if (dayFlags[2].equals("1")) {
                days = days + "Wed ";
            }
            if (dayFlags[3].equals("1")) {
                days = days + "Thu ";
            }

            if (dayFlags[4].equals("1")) {
                days = days + "Fri ";
            }

            if (dayFlags[5].equals("1")) {
                days = days + "Sat ";
            }
            if (dayFlags[6].equals("1")) {
                days = days + "Sun";
            }


            return days;
        }

        /**
         * Indexes 0, 1, 2, 3, 5, 6 and 7 map to 1A, 2A, 3A, CC, SL, 2S and 3E, and index 4 is
         * never read. The split result needs at least eight elements.
         */
        private String getTrClass (String class1){
            // For example, flags "01100010" give "2A 3A 2S ". The result ends with a space unless
            // 3E is set.
            String clst = "";
            String[] tClss = class1.split("");
            if (tClss[0].equals("1")) {
                clst = clst + "1A ";
            }
            if (tClss[1].equals("1")) {
                clst = clst + "2A ";
            }

            if (tClss[2].equals("1")) {
                clst = clst + "3A ";
            }

            if (tClss[3].equals("1")) {
                clst = clst + "CC ";
            }
            if (tClss[5].equals("1")) {
                clst = clst + "SL ";
            }
            if (tClss[6].equals("1")) {
                clst = clst + "2S ";
            }
            if (tClss[7].equals("1")) {
                clst = clst + "3E";
            }

            return clst;
        }
        /**
         * Backed by myTBS itself, so the base adapter's count and getView's myTBS.get(position)
         * see the same rows.
         */
        private class MyListAdapter extends ArrayAdapter<TBS> {
            public MyListAdapter() {
                super(TbsResultActivity_rpi.this, R.layout.tbs_result_rpi, myTBS);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String runDays;
                View itemView = convertView;
                // A recycled row is reused as it is. Every field below is overwritten, so nothing
                // from its previous row stays visible.
                if (itemView == null)
                //checking if we have already created a view
                {
                    itemView = getLayoutInflater().inflate(R.layout.tbs_result_rpi, parent, false);
                    //if not we create a new one

                }
                //makes sure a view is there
                if (position % 2 != 0) {
                    itemView.setBackgroundColor(Color.rgb(243, 234, 243));
                } else {
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }



                //Finding current Train
                TBS currentTD = myTBS.get(position);

                //Fill the View with TRAIN NUMBER
                TextView textView = (TextView) itemView.findViewById(R.id.tvtnum);
                textView.setText(currentTD.getTrNo());

                //Fill the Train Name


                textView = (TextView) itemView.findViewById(R.id.tvtname);
                // The name is followed by every class code from getTrClass, not the single code
                // chosen on tap.
                textView.setText(currentTD.getTrName() +"- " +getTrClass(currentTD.getTrClass()));

                //Fill the Train  type
                textView = (TextView) itemView.findViewById(R.id.tvttype);
                textView.setText(currentTD.getTrType());

                //Fill the departure day
                textView = (TextView) itemView.findViewById(R.id.tvtdor);
                runDays = getRunDays(currentTD.getRunon());
                // Only all seven flags give this exact string, and it is replaced by "Run Daily".
                if(runDays.equals("Mon Tue Wed Thu Fri Sat Sun"))runDays= "Run Daily";
                textView.setText(runDays);
                //Fill the From station
                textView = (TextView) itemView.findViewById(R.id.tvtfrm);
                textView.setText(currentTD.getStNameF() + "- " + currentTD.getStCodeF());


                //Fill the departure from

                textView = (TextView) itemView.findViewById(R.id.tvtdepf);
                // This cell shows getArr, the value ArrivalTimeComparator sorts by.
                textView.setText( currentTD.getArr());

                //Fill the To station
                textView = (TextView) itemView.findViewById(R.id.tvtto);
                textView.setText(currentTD.getStNameT() + "- " + currentTD.getStCodeT());
                //Fill the Arrival Time
                textView = (TextView) itemView.findViewById(R.id.tvtarrt);
                textView.setText(currentTD.getDep());
                //Fill the Journey Time
                textView = (TextView) itemView.findViewById(R.id.tvtjtime);
                textView.setText(currentTD.getTravalTime());
                //Fill the source
                textView = (TextView) itemView.findViewById(R.id.tvtsrc);
                textView.setText(currentTD.getSource());
                //Fill the destination
                textView = (TextView) itemView.findViewById(R.id.tvtdstn);
                textView.setText(currentTD.getDes());
                return itemView;
            }
        }

        /**
         * Orders rows by getArr in natural String order, character by character. For example,
         * "09:15" comes before "10:00" because both have the same width. Collections.sort is
         * stable, so equal values keep their response order.
         */
        class ArrivalTimeComparator implements Comparator<TBS> {
            public int compare(TBS left, TBS right) {
                return left.getArr().compareTo(right.getArr());
            }
        }

        /**
         * Handles the back arrow by finishing this activity.
         */
        class ToolbarBackClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                finish();
            }
        }

        /**
         * True only when an active network exists and reports connected or connecting; with no
         * active network it returns false.
         */
        public boolean isOnline () {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }

    }
