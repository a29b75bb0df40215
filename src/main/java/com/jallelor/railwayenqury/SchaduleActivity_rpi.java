package com.jallelor.railwayenqury;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Train schedule form: a train number, or one of the schedules TrainSchaduleActivity_rpi saved in
 * the "TSA" preferences, opens TrainSchaduleActivity_rpi with it in "mess".
 */
public class SchaduleActivity_rpi extends AppCompatActivity {
    private ListView listView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schadule_rpi);
        setToolbar();
    }

    /**
     * The list is read again on every return, so a schedule saved meanwhile shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getInfo();
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Train Schedule");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new SchaduleToolbarBackListener());
    }

    class SchaduleToolbarBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    public void funGetSchadule(View v) {
        ClearableEditText txtTrainNo = (ClearableEditText) findViewById(R.id.txtSchaduleTrainNo);
        if (txtTrainNo.getText().toString().length() != 5)
            txtTrainNo.setError("Enter Valid 5 digit Train No");
        else
            getSchadule(txtTrainNo.getText().toString());
    }

    public void getInfo() {
        SharedPreferences pref = getSharedPreferences("TSA", Context.MODE_PRIVATE);
        // "id" holds the saved keys, "trainno- trainname", newest first and separated by '^'.
        String id = pref.getString("id", null);
        TextView txt = (TextView) findViewById(R.id.tvSavedSchaduleHead);
        listView = (ListView) findViewById(R.id.Schadule_list);
        if (id != null) {
            String[] temp = id.split("\\^");
            txt.setText("Saved Schedules");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, temp);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new SavedSchaduleItemClickListener());
        } else {
            txt.setText("");
            listView.setAdapter(null);
        }
    }

    class SavedSchaduleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A saved key contains "-", so TrainSchaduleActivity_rpi reads it from the preferences
            // instead of the network.
            String itemValue = (String) listView.getItemAtPosition(position);
            getSchadule(itemValue);
        }
    }

    public void getSchadule(String mess) {
        Intent intent = new Intent(this, TrainSchaduleActivity_rpi.class);
        intent.putExtra("mess", mess);
        startActivity(intent);
    }
}
