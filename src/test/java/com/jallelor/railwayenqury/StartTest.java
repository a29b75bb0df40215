package com.jallelor.railwayenqury;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void manifestDeclaresBothLaunchers() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Set<String> launchers = new HashSet<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
            launchers.add(info.activityInfo.name);
        assertEquals(Set.of(Ads_Launch_Activity.class.getName(), com.fenvilin.railwayenqury.MainActivity_rpi.class.getName()), launchers);
    }

    @Test
    public void jallelorLauncherOpensHomeWhoseButtonsOpenTheirScreens() {
        Activity launcher = Robolectric.buildActivity(Ads_Launch_Activity.class).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity_rpi.class.getName(), home.getComponent().getClassName());
        checkHome(Robolectric.buildActivity(MainActivity_rpi.class, home).setup().get(),
                SchaduleActivity_rpi.class, SeatMainActivity_rpi.class, TrainBtwStationActivity_rpi.class,
                PnrMainActivity_rpi.class, FareMainActivity_rpi.class, LiveTrainMainActivity_rpi.class,
                NewsMainActivity_rpi.class);
    }

    @Test
    public void fenvilinHomeButtonsOpenTheirScreens() {
        checkHome(Robolectric.buildActivity(com.fenvilin.railwayenqury.MainActivity_rpi.class).setup().get(),
                SchaduleActivity_rpi.class, com.fenvilin.railwayenqury.SeatMainActivity_rpi.class,
                com.fenvilin.railwayenqury.TrainBtwStationActivity_rpi.class,
                com.fenvilin.railwayenqury.PnrMainActivity_rpi.class, FareMainActivity_rpi.class,
                com.fenvilin.railwayenqury.LiveTrainMainActivity_rpi.class,
                com.fenvilin.railwayenqury.NewsMainActivity_rpi.class);
    }

    /** The home screen has one button per screen; each opens its screen, which then starts. */
    private static void checkHome(Activity home, Class<?>... screens) {
        List<Button> buttons = StandIn.views(home.getWindow().getDecorView(), Button.class);
        assertEquals(screens.length, buttons.size());
        for (int i = 0; i < screens.length; i++) {
            buttons.get(i).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
        }
    }
}
