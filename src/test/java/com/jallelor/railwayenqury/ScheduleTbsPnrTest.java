/*
 * Robolectric tests drive the train schedule, trains-between-stations and PNR screens, starting
 * from the home screen of either launcher package. Buttons are found by their label. Each next
 * screen is built from the intent its predecessor recorded, and the tests assert on shown texts
 * and list rows. Lists and dialogs that appear only after a reply are awaited with StandIn.waitFor
 * before anything is checked. The helpers share no state: home, open and controller start screens,
 * click presses buttons, row reads a list row, and waitForDialog hands back a newer AlertDialog.
 */
package com.jallelor.railwayenqury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs 2 (train schedule), 4 (trains between stations) and 5 (PNR) from both launchers. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTbsPnrTest {

    /**
     * Runs once for the whole class, so every test here shares the StandIn started before the
     * first one.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        StandIn.start();
    }

    /**
     * true builds the jallelor home through Ads_Launch_Activity, and false builds the fenvilin
     * home directly; each train comes with its saved-list key, end station codes and number of
     * stops.
     */
    @Test
    public void scheduleFromEachHomeIsShownSavedAndReopenedFromTheSavedList() {
        schedule(home(true), "12952", "12952- MUMBAI RAJDHANI", "NDLS", "MMCT", 4);
        schedule(home(false), "12627", "12627- KARNATAKA EXPRESS", "SBC", "NDLS", 5);
    }

    /**
     * The form is kept as a controller rather than a bare activity, so that it can later be taken
     * through its lifecycle again.
     */
    private static void schedule(Activity home, String no, String key, String first, String last, int stops) {
        click(home, "Train Schedule");
        // Both homes are expected to open the same SchaduleActivity_rpi class of this package.
        ActivityController<? extends Activity> form = controller(shadowOf(home).getNextStartedActivity());
        assertEquals(SchaduleActivity_rpi.class, form.get().getClass());
        ((TextView) form.get().findViewById(R.id.txtSchaduleTrainNo)).setText(no);
        click(form.get(), "Get Schedule");
        Activity shown = open(form.get());
        ListView stations = shown.findViewById(R.id.stn_list);
        // The station list has no adapter until the schedule is in, so the route is checked only
        // after one is set.
        StandIn.waitFor(() -> stations.getAdapter() != null);
        checkRoute(shown, no, first, last, stops);

        // Restarting and resuming the form makes it show its saved list, whose first row must be
        // the key of the schedule just fetched.
        form.pause().stop().restart().start().resume();
        ListView saved = form.get().findViewById(R.id.Schadule_list);
        assertEquals(key, saved.getItemAtPosition(0));
        // The latest dialog is remembered so the assertSame below can show that reopening from the
        // saved list opened no new dialog.
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        shadowOf(saved).performItemClick(0);
        Activity reopened = open(form.get());
        checkRoute(reopened, no, first, last, stops);
        assertSame("read from the saved schedule, no request", lastDialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Column 2 of each row holds the station code; the last row is at stops - 1, for example row 3
     * for the four stops of 12952.
     */
    private static void checkRoute(Activity shown, String no, String first, String last, int stops) {
        assertEquals(no, text(shown, R.id.tvtnum));
        ListView stations = shown.findViewById(R.id.stn_list);
        assertEquals(stops, stations.getCount());
        assertEquals(first, row(stations, 0).get(2));
        assertEquals(last, row(stations, stops - 1).get(2));
    }

    @Test
    public void scheduleErrors() throws Exception {
        ActivityController<SchaduleActivity_rpi> form = Robolectric.buildActivity(SchaduleActivity_rpi.class).setup();
        TextView trainNo = form.get().findViewById(R.id.txtSchaduleTrainNo);
        // Four digits give a field error, and no screen is started.
        trainNo.setText("1295");
        click(form.get(), "Get Schedule");
        assertEquals("Enter Valid 5 digit Train No", trainNo.getError().toString());
        assertNull(shadowOf(form.get()).getNextStartedActivity());

        // 99999 does open the result screen, but it shows a Retry alert; pressing Retry must lead
        // to another alert, and nothing is stored under "id" in the "TSA" preferences.
        trainNo.setText("99999");
        click(form.get(), "Get Schedule");
        Activity shown = open(form.get());
        AlertDialog retry = waitForDialog(null);
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(retry);
        assertNull(shown.getSharedPreferences("TSA", 0).getString("id", null));

        // A reply that fails after its first station, then a retry that succeeds: each station once.
        Dialog last = ShadowDialog.getLatestDialog();
        // The body served once holds only the first station; a Retry then loads the full route,
        // which must count 4 rows, not 5 with NEW DELHI twice.
        Activity half = NewsExitTest.servingOnce("http", "{\"stations\":[{\"stcode\":\"NDLS\",\"stname\":\"NEW DELHI\",\"arrival\":\"-\","
                + "\"departure\":\"16:25\",\"dayno\":\"1\",\"distance\":\"0\"}]}",
                () -> Robolectric.buildActivity(TrainSchaduleActivity_rpi.class, new Intent().putExtra("mess", "12952")).setup().get());
        // The dialog awaited here is the one newer than last, so the Retry pressed belongs to this
        // screen.
        waitForDialog(last).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> text(half, R.id.tvtnum).equals("12952"));
        assertEquals(4, ((ListView) half.findViewById(R.id.stn_list)).getCount());
    }

    @Test
    public void trainsBetweenStationsFromEachHomeListTrainsWhoseMenuOpensEachScreenPrefilled() throws Exception {
        // The form, result and opened screens must all come from the launcher's own package, which
        // pkg and cls compute.
        for (boolean jallelor : new boolean[] {true, false}) {
            Activity home = home(jallelor);
            click(home, "Trains Between Stations");
            Activity form = open(home);
            assertEquals(pkg(jallelor) + ".TrainBtwStationActivity_rpi", form.getClass().getName());
            ((TextView) form.findViewById(R.id.stnCodeF)).setText("NAGPUR - NGP");
            ((TextView) form.findViewById(R.id.stnCodeT)).setText("AGRA CANTT - AGC");
            form.findViewById(R.id.tvDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Months are zero-based here, so 2 means March: Wednesday 17/3/2027. The seat and fare
            // screens later expect 18/3/2027, the next day 12627 runs at Nagpur, a Thursday.
            picker.updateDate(2027, 2, 17); // a Wednesday; at Nagpur 12627 runs Mon Tue Thu Sat
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            click(form, "Find Trains");
            // The result screen is started only once the reply is in, so the test waits for the
            // recorded intent before opening it.
            StandIn.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
            Activity result = open(form);
            assertEquals(pkg(jallelor) + ".TbsResultActivity_rpi", result.getClass().getName());
            assertEquals("Trains Between Station NAGPUR- NGP to AGRA CANTT- AGC", text(result, R.id.header));
            ListView trains = result.findViewById(R.id.TBS_list);
            assertEquals(1, trains.getCount());
            assertEquals(Arrays.asList("12627", "KARNATAKA EXPRESS- 2A 3A SL 2S ", "Superfast", "Mon Tue Thu Sat ",
                    "NAGPUR- NGP", "18:05", "AGRA CANTT- AGC", "08:05", "KSR BENGALURU- SBC", "NEW DELHI- NDLS", "14:00"),
                    row(trains, 0));

            // Index i of this array is the screen that menu item i must start; fare is this
            // package's FareMainActivity_rpi for both launchers.
            Class<?>[] screens = {cls(jallelor, "TrainSchaduleActivity_rpi"), cls(jallelor, "SeatMainActivity_rpi"),
                    cls(jallelor, "LiveTrainMainActivity_rpi"), FareMainActivity_rpi.class};
            for (int item = 0; item < 4; item++) {
                // The row menu is opened again for each item, and the item is clicked by position.
                shadowOf(trains).performItemClick(0);
                AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
                menu.getListView().performItemClick(null, item, item);
                Intent opened = shadowOf(result).peekNextStartedActivity();
                assertEquals(screens[item].getName(), opened.getComponent().getClassName());
                Activity screen = open(result);
                if (item == 0) {
                    ListView stations = screen.findViewById(R.id.stn_list);
                    StandIn.waitFor(() -> stations.getAdapter() != null);
                    assertEquals("12627", text(screen, R.id.tvtnum));
                    assertEquals(5, stations.getCount());
                    Toolbar bar = screen.findViewById(R.id.toolbar);
                    assertEquals("Train Schedule", String.valueOf(bar.getTitle()));
                    // The first ImageButton in the toolbar is its navigation button, and pressing
                    // it must finish the screen.
                    StandIn.views(bar, ImageButton.class).get(0).performClick();
                    assertTrue(screen.isFinishing());
                } else {
                    // The seat screen (item 1) keeps the train number in trNo; the other screens
                    // use tvTrno.
                    assertEquals("12627", text(screen, item == 1 ? R.id.trNo : R.id.tvTrno));
                }
                if (item % 2 == 1) { // seats and fare: stations and the train's next run day
                    assertEquals("NGP", text(screen, R.id.stnCodeF));
                    assertEquals("AGC", text(screen, R.id.stnCodeT));
                    assertEquals("18/3/2027", text(screen, R.id.tvDate));
                }
                if (item == 1)
                    assertEquals("SL", text(screen, R.id.tvCl));
                // Waits until no progress dialog is showing, so a request from this screen is done
                // before the next item is opened.
                StandIn.waitFor(() -> !busy());
            }
            Locale locale = Locale.getDefault(); // run days match in any device language
            // The default locale is put back in finally, even if the assert fails, so later tests
            // are not run in German.
            Locale.setDefault(Locale.GERMANY);
            try {
                shadowOf(trains).performItemClick(0);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
                assertEquals("18/3/2027", shadowOf(result).getNextStartedActivity().getStringExtra("date"));
            } finally {
                Locale.setDefault(locale);
            }
        }
    }

    @Test
    public void trainsBetweenStationsErrors() {
        Activity form = Robolectric.buildActivity(TrainBtwStationActivity_rpi.class).setup().get();
        // Each case holds the from text, the to text and the message expected; "XYZ" lacks the
        // "NAME - CODE" form.
        String[][] cases = {{"XYZ", "NDLS", "XYZ station not found"}, {"MUMBAI CENTRAL - MMCT", "NEW DELHI - NDLS", "No direct trains found"}};
        Dialog last = null;
        for (String[] c : cases) {
            ((TextView) form.findViewById(R.id.stnCodeF)).setText(c[0]);
            ((TextView) form.findViewById(R.id.stnCodeT)).setText(c[1]);
            click(form, "Find Trains");
            // Each case waits for an alert newer than the one before it, so the message read is
            // never the previous case's.
            AlertDialog message = waitForDialog(last);
            assertEquals(c[2], ((TextView) message.findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(form).getNextStartedActivity());
            last = message;
        }
    }

    @Test
    public void pnrFromEachHomeShowsPassengersAndItsHistoryReopensAndClears() throws Exception {
        pnr(true, "2417385960", "Passenger 2", "B2,32,GN", "CNF B2 32", 2);
        pnr(false, "6130952874", "Passenger 3", "TQWL,6", "TQWL 3", 3);
    }

    /**
     * After a lookup, PNR Status opens the history form. Picking its one entry shows the same
     * result; Clear finishes the form, after which the heading is empty and Clear is hidden.
     */
    private static void pnr(boolean jallelor, String no, String sno, String booking, String current, int passengers) throws Exception {
        Activity home = home(jallelor);
        click(home, "PNR Status");
        Activity form = open(home);
        assertEquals(pkg(jallelor) + ".PnrMainActivity_rpi", form.getClass().getName());
        ((TextView) form.findViewById(R.id.txtPNRno)).setText(no);
        click(form, "Get Status");
        checkPnr(open(form), no, sno, booking, current, passengers);

        click(home, "PNR Status");
        Activity again = open(home);
        assertEquals("PNR History", text(again, R.id.fHead));
        ListView history = again.findViewById(R.id.Pnr_list);
        assertEquals(1, history.getCount());
        shadowOf(history).performItemClick(0);
        checkPnr(open(again), no, sno, booking, current, passengers);

        click(again, "Clear");
        assertTrue(again.isFinishing());
        click(home, "PNR Status");
        Activity cleared = open(home);
        assertEquals("", text(cleared, R.id.fHead));
        assertEquals(View.INVISIBLE, cleared.findViewById(R.id.btnClear).getVisibility());
    }

    /**
     * Only the last passenger row is compared: serial, booking status and current status.
     */
    private static void checkPnr(Activity result, String no, String sno, String booking, String current, int passengers) {
        assertEquals(PnrResultActivity_rpi.class, result.getClass());
        assertEquals("PNR No - " + no, text(result, R.id.tvPnrNo));
        ListView rows = result.findViewById(R.id.Pnr_status_list);
        StandIn.waitFor(() -> rows.getAdapter() != null);
        assertEquals(passengers, rows.getCount());
        assertEquals(Arrays.asList(sno, booking, current), row(rows, passengers - 1));
    }

    @Test
    public void pnrErrors() {
        // The fenvilin form is used here; nine digits give a field error and start nothing.
        Activity form = Robolectric.buildActivity(com.fenvilin.railwayenqury.PnrMainActivity_rpi.class).setup().get();
        TextView pnr = form.findViewById(R.id.txtPNRno);
        pnr.setText("241738596");
        click(form, "Get Status");
        assertEquals("Enter Valid 10 digit PNR no", pnr.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        // This number opens the result screen, which shows only the message, and nothing is stored
        // under "id" in the "PNR" preferences.
        pnr.setText("1234567890");
        click(form, "Get Status");
        Activity result = open(form);
        AlertDialog message = waitForDialog(null);
        assertEquals("FLUSHED PNR / PNR NOT YET GENERATED", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertNull(result.getSharedPreferences("PNR", 0).getString("id", null));
    }

    // ------------------------------------------------------------------ helpers

    private static String pkg(boolean jallelor) {
        // Class names built from this prefix pick the same screen in the chosen launcher's
        // package.
        return jallelor ? "com.jallelor.railwayenqury" : "com.fenvilin.railwayenqury";
    }

    private static Class<?> cls(boolean jallelor, String name) throws ClassNotFoundException {
        // Throws ClassNotFoundException when the launcher lacks a screen of that name.
        return Class.forName(pkg(jallelor) + "." + name);
    }

    /** The home screen of the launcher: jallelor's through Ads_Launch_Activity, fenvilin's directly. */
    private static Activity home(boolean jallelor) {
        if (!jallelor)
            return Robolectric.buildActivity(com.fenvilin.railwayenqury.MainActivity_rpi.class).setup().get();
        // The jallelor home is the screen that Ads_Launch_Activity starts, built from its recorded
        // intent.
        Activity launcher = Robolectric.buildActivity(Ads_Launch_Activity.class).setup().get();
        return open(launcher);
    }

    private static ActivityController<? extends Activity> controller(Intent intent) {
        try {
            // The intent is passed on, so the new screen gets its extras. A missing class becomes
            // an AssertionError, which fails the test.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that from opened last. */
    private static Activity open(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // once; with none recorded it returns null and the call fails.
        return controller(shadowOf(from).getNextStartedActivity()).get();
    }

    private static void click(Activity screen, String label) {
        // Presses the first button in the window whose text equals the label exactly, and fails
        // when none does.
        for (Button b : StandIn.views(screen.getWindow().getDecorView(), Button.class))
            if (b.getText().toString().equals(label)) {
                b.performClick();
                return;
            }
        throw new AssertionError("no button " + label);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of one list row, as the screen's adapter draws it. */
    private static List<String> row(ListView list, int position) {
        // The row is drawn without a recycled view, so the texts come from a fresh row, in the
        // order StandIn.views yields its TextViews.
        List<String> texts = new ArrayList<>();
        for (TextView t : StandIn.views(list.getAdapter().getView(position, null, list), TextView.class))
            texts.add(t.getText().toString());
        return texts;
    }

    private static boolean busy() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only while the latest dialog is a ProgressDialog that is still showing.
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }

    /** Waits until a dialog other than the given one is shown and no request is running. */
    private static AlertDialog waitForDialog(Dialog previous) {
        // Dialogs are compared by identity, so passing null accepts the first AlertDialog of any
        // kind.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
