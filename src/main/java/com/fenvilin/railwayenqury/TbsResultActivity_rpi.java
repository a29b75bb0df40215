/*
 * Shows the trains found by a station-to-station search as a sorted, striped list, and lets the
 * user pick one train for a follow-up screen. onCreate splits the "mess" extra into records: the
 * first record fills the header and every later record becomes a TBS row in myTBS, sorted by
 * getArr text. A row click copies that train's number, station codes, a reduced class code and a
 * run-day-adjusted date into activity fields. It then opens a choice dialog whose listener starts
 * another activity from those fields, so the fields must be set before showPOP runs.
 */
package com.fenvilin.railwayenqury;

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
import com.jallelor.railwayenqury.FareMainActivity_rpi;

public class TbsResultActivity_rpi extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Binds each TBS in myTBS to a tbs_result_rpi row. The adapter is built on myTBS itself, so
     * the order of myTBS is the order of the rows.
     */
    private class MyListAdapter extends ArrayAdapter<TBS> {
        public MyListAdapter() {
            super(TbsResultActivity_rpi.this, R.layout.tbs_result_rpi, myTBS);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Make sure we have a view to work with (may have been given null)
            View itemView = convertView;
            // A new row is inflated only when no recycled row is offered. A recycled row is reused
            // as it is, and every field below is overwritten.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.tbs_result_rpi,
                        parent, false);
            }
            // Odd positions get a tint and even positions are reset to transparent. The reset is
            // needed because a recycled row may still carry the tint from an earlier odd position.
            if(position % 2 != 0){
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Find the train to work with.
            TBS currentTD = myTBS.get(position);

            // Fill the view


            TextView tvtnum = (TextView) itemView.findViewById(R.id.tvtnum);
            tvtnum.setText(currentTD.getTrNo());

            TextView tvtname = (TextView) itemView.findViewById(R.id.tvtname);
            tvtname.setText(currentTD.getTrName() + "- " + getTrClass(currentTD.getTrClass()));

            TextView tvttype = (TextView) itemView.findViewById(R.id.tvttype);
            tvttype.setText(currentTD.getTrType());

            TextView tvtdor = (TextView) itemView.findViewById(R.id.tvtdor);

            String runDays = getRunDays(currentTD.getRunon());
            // This matches only when all seven day flags are set, because getRunDays adds no space
            // after "Sun". Any other mix, such as Mon and Wed only ("Mon Wed "), is shown as
            // listed.
            if(runDays.equals("Mon Tue Wed Thu Fri Sat Sun")){
                runDays="Run Daily";
            }
            tvtdor.setText(runDays);

            TextView tvtfrm = (TextView) itemView.findViewById(R.id.tvtfrm);
            tvtfrm.setText(currentTD.getStNameF() +"- "+ currentTD.getStCodeF());

            TextView tvtdepf = (TextView) itemView.findViewById(R.id.tvtdepf);
            tvtdepf.setText(currentTD.getArr());

            TextView tvtto = (TextView) itemView.findViewById(R.id.tvtto);
            tvtto.setText(currentTD.getStNameT() +"- "+ currentTD.getStCodeT());

            TextView tvtarrt = (TextView) itemView.findViewById(R.id.tvtarrt);
            tvtarrt.setText(currentTD.getDep());

            TextView tvtjtime = (TextView) itemView.findViewById(R.id.tvtjtime);
            tvtjtime.setText(currentTD.getTravalTime());

            TextView tvtsrc = (TextView) itemView.findViewById(R.id.tvtsrc);
            tvtsrc.setText(currentTD.getSource());

            TextView tvtdstn = (TextView) itemView.findViewById(R.id.tvtdstn);
            tvtdstn.setText(currentTD.getDes());


            return itemView;
        }
    }


    /**
     * fSt, tSt, trNo, trClass and tDate1 are written by the row click listener and read by
     * showAVL, showFare, showRun and showTrainDetail.
     */
    String fSt = "";
    String tSt;

    /**
     * Filled in onCreate and shared by the adapter, the sort and the click listener, so a clicked
     * position indexes the same list that is shown.
     */
    private List<TBS> myTBS = new ArrayList<TBS>();

    /**
     * Field initializers run before this body, so tdate is already null here and tDate1 starts as
     * null. Both get their values later, in onCreate and on a row click.
     */
    public TbsResultActivity_rpi() {
        tDate1 = tdate;
        tSt = "";
    }

    /**
     * tdate is the searched date from the "date" extra. tDate1 is that date moved forward to a day
     * the clicked train runs.
     */
    Date tDate1, tdate = null;
    String trClass = "", trNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_result_rpi);
        setToolbar();

        Intent intent = getIntent();

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "d/M/yyyy");

        String message = intent.getStringExtra("mess");
        // If the extra is missing or does not fit d/M/yyyy, the exception is dropped and tdate
        // stays null.
        try {
            tdate = dateFormat.parse(intent.getStringExtra("date"));
        } catch (Exception e) {
        }
        // Records are separated by "^", which is escaped because split takes a regex. Fields
        // inside a record are separated by "~".
        String[] temp = message.split("\\^");

        // At least a header plus one train record is needed. Otherwise the user gets an error
        // toast and the screen closes.
        if (temp.length > 1) {

            for(int k = 0; k < temp.length; k++){

                String[] temp2 = temp[k].split("~");

                // The header record must have at least five fields, since indexes 1 to 4 are read.
                if(k==0){
                    TextView tvtnum = (TextView) findViewById(R.id.header);
                    tvtnum.setText("Trains Between Station " + temp2[2] + "- " + temp2[1] + " to " + temp2[4] + "- " + temp2[3]);
                }
                else {

                    // Each train record must have at least 33 fields, because index 32 is read; a
                    // shorter record throws ArrayIndexOutOfBoundsException.
                    myTBS.add(new TBS(temp2[0], temp2[1], temp2[32],
                            temp2[13], temp2[6], temp2[7],
                            temp2[10], temp2[8], temp2[9],
                            temp2[11], temp2[12],temp2[2] + "- " + temp2[3], temp2[4] + "- " + temp2[5], temp2[21]));
                }

            }

            // The sort runs before the adapter is attached, so positions in the list and in myTBS
            // stay the same for the click listener.
            Collections.sort(myTBS, new ArrivalTimeComparator());

            populateListView();

            registerClickCallback();

            Toast toast = Toast.makeText(this,
                    "Click on Train to get more details", Toast.LENGTH_LONG);
            toast.show();

        } else {
            Toast toast = Toast.makeText(this, "Error- plz try after some time",
                    Toast.LENGTH_LONG);
            toast.show();

            finish();
        }
    }



    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Schedule");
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

    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.TBS_list);
        list.setOnItemClickListener(new TrainItemClickListener());
    }

    class TrainItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View viewClicked,
                                int position, long id) {
            // The position is also the index in myTBS, because the adapter wraps that list.
            TBS clickedTrain = myTBS.get(position);


            trNo = clickedTrain.getTrNo();
            fSt = clickedTrain.getStCodeF();
            tSt = clickedTrain.getStCodeT();

            String runOn = getRunDays(clickedTrain.getRunon());
            // Each click starts again from the searched date, so a shift made by an earlier click
            // does not build up.
            tDate1 = tdate;

            // Move forward to the next day on which the train runs
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("EEE", Locale.ENGLISH);
            String tday = dateFormat1.format(tDate1);

            // Steps forward at most six days, so all seven weekdays are covered. Matching uses
            // English "EEE" names against the English names from getRunDays.
            // Example: a Friday search for a train running "Mon Wed" moves three days to Monday.
            // If nothing matches, the date ends six days later.
            for (int k = 0; k < 6 && !runOn.contains(tday); k++) {
                tDate1 = new Date(tDate1.getTime() + 1000 * 60 * 60 * 24);
                tday = dateFormat1.format(tDate1);
            }
            trClass = getTrClass(clickedTrain.getTrClass());

            // The first match in this order wins, so "2A 3A SL " becomes "SL". If none of these
            // five codes appears, for example "1A 2A ", trClass keeps the whole getTrClass text
            // with its spaces.
            if(trClass.contains("SL"))
                trClass = "SL";
            else if(trClass.contains("3A"))
                trClass = "3A";
            else if(trClass.contains("CC"))
                trClass = "CC";
            else if(trClass.contains("2S"))
                trClass = "2S";
            else if(trClass.contains("3E"))
                trClass = "3E";
            showPOP();

        }
    }


    /**
     * Item 0 is preselected, and picking any entry fires the listener at once; there is no confirm
     * button.
     */
    public void showPOP() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Search For");
        dialogBuilder.setSingleChoiceItems(new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, getResources()
                .getStringArray(R.array.entries_list_preference_Search)), 0, new SearchOptionClickListener()
        );
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    class SearchOptionClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // Indexes follow the order of the entries_list_preference_Search array. Any index
            // above 3 only closes the dialog.
            if (item == 0) {
                showTrainDetail(trNo);
            } else if (item == 1) {
                showAVL();
            } else if (item == 2) {
                showRun();
            } else if (item == 3) {
                showFare();
            }
            dialog.dismiss();
        }
    }

    public void showAVL() {

        Intent intent = new Intent(this, SeatMainActivity_rpi.class);
        intent.putExtra("mess", trNo);
        intent.putExtra("fST", fSt);
        intent.putExtra("tST", tSt);
        // The date is formatted with the same d/M/yyyy pattern used in onCreate, so day and month
        // have no leading zeros.
        intent.putExtra("date",
                new SimpleDateFormat("d/M/yyyy").format(tDate1));
        intent.putExtra("cl", trClass);
        startActivity(intent);
    }

    public void showFare() {

        Intent intent = new Intent(this, FareMainActivity_rpi.class);
        intent.putExtra("mess", trNo);
        intent.putExtra("fST", fSt);
        intent.putExtra("tST", tSt);
        intent.putExtra("date",
                new SimpleDateFormat("d/M/yyyy").format(tDate1));
        intent.putExtra("cl", trClass);
        startActivity(intent);
    }


    /**
     * The parameter hides the trNo field. The dialog listener passes that field in.
     */
    public void showTrainDetail(String trNo) {
        Intent intent = new Intent(this, TrainSchaduleActivity_rpi.class);
        intent.putExtra("mess", trNo);
        startActivity(intent);
    }

    /**
     * Only the train number is passed; station codes, date and class are not.
     */
    public void showRun() {
        Intent intent = new Intent(this, LiveTrainMainActivity_rpi.class);
        intent.putExtra("mess", trNo);
        startActivity(intent);
    }

    /**
     * Compares getArr values as strings, not as times. "10:05" sorts before "9:30" because '1' <
     * '9', so the order is by time only when all values have the same zero-padded width.
     */
    class ArrivalTimeComparator implements Comparator<TBS> {

        @Override
        public int compare(final TBS left, final TBS right) {
            return left.getArr().compareTo(right.getArr());
        }
    }

    /**
     * Each call builds a new adapter over the same myTBS list.
     */
    private void populateListView() {

        ArrayAdapter<TBS> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.TBS_list);
        list.setAdapter(adapter);
    }

    /**
     * Reads seven day flags, Monday first, from array positions 0 to 6; "1" adds that day's name.
     * Input that splits into fewer than seven elements throws ArrayIndexOutOfBoundsException.
     */
    private String getRunDays(String runon) {
        String[] dayFlags = runon.split("");

        String s = "";
        if (dayFlags[0].equals("1"))
            s = s + "Mon ";
        if (dayFlags[1].equals("1"))
            s = s + "Tue ";
        if (dayFlags[2].equals("1"))
            s = s + "Wed ";
        if (dayFlags[3].equals("1"))
            s = s + "Thu ";
        if (dayFlags[4].equals("1"))
            s = s + "Fri ";
        if (dayFlags[5].equals("1"))
            s = s + "Sat ";
        // "Sun" has no trailing space, so the all-days result is exactly the string that getView
        // checks for. Other results end with a space.
        if (dayFlags[6].equals("1"))
            s = s + "Sun";

        return s;
    }


    /**
     * Reads class flags from positions 0 to 3 and 5 to 7; position 4 is never read. Each set flag
     * appends its code, and only "3E" has no trailing space.
     */
    private String getTrClass(String cls) {
        String[] tClss = cls.split("");

        String s = "";
        if (tClss[0].equals("1"))
            s = s + "1A ";
        if (tClss[1].equals("1"))
            s = s + "2A ";
        if (tClss[2].equals("1"))
            s = s + "3A ";
        if (tClss[3].equals("1"))
            s = s + "CC ";
        if (tClss[5].equals("1"))
            s = s + "SL ";
        if (tClss[6].equals("1"))
            s = s + "2S ";
        if (tClss[7].equals("1"))
            s = s + "3E";

        return s;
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
