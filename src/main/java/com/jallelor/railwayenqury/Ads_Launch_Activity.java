package com.jallelor.railwayenqury;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher. It opens the home screen at once and stays under it; when the user leaves the
 * home screen and lands back here, it opens the exit screen and closes itself.
 */
public class Ads_Launch_Activity extends AppCompatActivity {
    /**
     * Set once the home screen has covered this activity, so the next resume is the user coming
     * back from it.
     */
    private boolean homeLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system after the home screen was left: the user is coming back.
        if (savedInstanceState == null)
            startActivity(new Intent(this, MainActivity_rpi.class));
        else
            homeLeft = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        homeLeft = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeLeft) {
            Intent intent = new Intent(this, Ads_Close_Activity.class);
            // An exit screen left in the stack by its No button is replaced, not stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
