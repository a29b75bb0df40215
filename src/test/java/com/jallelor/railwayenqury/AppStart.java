/*
 * Prints rather than asserts. The test starts the first launcher and follows the intent it fires
 * to its home screen, builds the second package's home screen directly, and prints each screen's
 * toolbar title and button labels. StandIn.start() runs first so that network calls from the
 * screens reach StandIn.
 */
package com.jallelor.railwayenqury;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric with the web server stand-in: launches each launcher activity and
 * prints what its home screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Activity launcher = Robolectric.buildActivity(Ads_Launch_Activity.class).setup().get();
        // The launcher only starts the home screen; its intent is replayed so the home activity
        // gets the same extras.
        Intent home = shadowOf(launcher).getNextStartedActivity();
        print("Ads_Launch_Activity", Robolectric.buildActivity(MainActivity_rpi.class, home).setup().get());
        print("com.fenvilin.railwayenqury.MainActivity_rpi",
                Robolectric.buildActivity(com.fenvilin.railwayenqury.MainActivity_rpi.class).setup().get());
    }

    private static void print(String launcher, Activity home) {
        System.out.println("Launcher " + launcher + " opened " + home.getClass().getName() + ":");
        System.out.println("  [" + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle() + "]");
        // Every Button under the decor view is printed, in the order StandIn.views returns them.
        for (Button button : StandIn.views(home.getWindow().getDecorView(), Button.class))
            System.out.println("  (" + button.getText() + ")");
    }
}
