/*
 * Robolectric tests drive seat availability, fare and live running status from both launchers'
 * homes, and check error messages, ad-close paths, a German locale, and retry and cancel. Each
 * test starts StandIn and sets a property so spinner selections reach their listeners at layout;
 * the property is cleared afterwards. type and pickDate idle the main looper so field listeners
 * have run before the next step. rows waits for a new non-empty adapter, so every requery is
 * detected by adapter identity. chooseLive stores liveDate, which the live status test reads
 * afterwards.
 */
package com.jallelor.railwayenqury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs 3 (seat availability), 6 (fare) and 7 (live running status) from both launchers. */
@RunWith(RobolectricTestRunner.class)
public class SeatFareLiveTest {

    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
    /**
     * The date format the seat and fare result screens show, for example 18-03-2027.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** Run days of train 12627 at its five stations, in route order (stand-in data). */
    private static final String[] DAYS_12627 = {"Mon Wed Fri Sun", "Mon Tue Thu Sat", "Tue Wed Fri Sun",
            "Tue Wed Fri Sun", "Tue Wed Fri Sun"};

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
        // Spinner selections reach their listener on layout, as on a device, not at once in setSelection.
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void restoreSpinners() {
        System.clearProperty(REAL_SPINNER);
    }

    @Test
    public void seatAvailabilityFromBothLaunchers() {
        for (boolean jallelor : new boolean[] {true, false}) {
            Activity home = home(jallelor);
            Activity form = open(home, "Seat Availability");
            assertEquals(home.getClass().getPackage(), form.getClass().getPackage());
            type(form, R.id.stnCodeF, "NEW DELHI - NDLS");
            type(form, R.id.stnCodeT, "MUMBAI CENTRAL - MMCT");
            type(form, R.id.trNo, "12952");
            // Ten days ahead keeps the date in the future, and the result must show it in DMY
            // form.
            LocalDate day = LocalDate.now().plusDays(10);
            pickDate(form, day);
            click(form, "Class");
            choose("3A");
            click(form, "Check");
            Activity result = next(form);
            // Passing null accepts any filled adapter; each later call passes the one before, so
            // it waits for the requery.
            ListAdapter rows = rows(result, R.id.AVL_list, null);
            assertEquals("12952", text(result, R.id.tnu));
            assertEquals("NEW DELHI (NDLS)", text(result, R.id.tsrc));
            assertEquals("MUMBAI CENTRAL (MMCT)", text(result, R.id.tdstn));
            assertEquals(day.format(DMY), text(result, R.id.tdate));
            assertEquals("Class - 3A", text(result, R.id.tvCL1));
            assertEquals("Quota - GENERAL", text(result, R.id.tClass));
            // Six rows are expected, and the first must carry serial 1 and the chosen date.
            assertEquals(6, rows.getCount());
            assertEquals(List.of("1", day.format(DMY)), row(result, R.id.AVL_list, 0, R.id.tvSr, R.id.tvDate));

            click(result, "Quota");
            choose("Tatkal Quota-TQ");
            rows = rows(result, R.id.AVL_list, rows);
            assertEquals("Quota - TATKAL", text(result, R.id.tClass));
            // Next moves the date one day on, and Previous moves it back; the Tatkal quota stays
            // across both.
            click(result, "Next");
            rows = rows(result, R.id.AVL_list, rows);
            assertEquals(day.plusDays(1).format(DMY), text(result, R.id.tdate));
            assertEquals("Quota - TATKAL", text(result, R.id.tClass));
            click(result, "Previous");
            rows = rows(result, R.id.AVL_list, rows);
            assertEquals(day.format(DMY), text(result, R.id.tdate));
            click(result, "Refresh");
            rows(result, R.id.AVL_list, rows);
        }
    }

    @Test
    public void fareFromBothLaunchers() {
        for (boolean jallelor : new boolean[] {true, false}) {
            Activity form = open(home(jallelor), "Fare Enquiry");
            type(form, R.id.tvTrno, "12956");
            type(form, R.id.stnCodeF, "JAIPUR - JP");
            type(form, R.id.stnCodeT, "VADODARA JN - BRC");
            LocalDate day = LocalDate.now().plusDays(10);
            pickDate(form, day);
            ((Spinner) form.findViewById(R.id.ddlClass)).setSelection(1);
            click(form, "Get Fare");
            Activity result = next(form);
            ListAdapter rows = rows(result, R.id.Fare_list, null);
            assertEquals("12956", text(result, R.id.tnu));
            assertEquals("JAIPUR (JP)", text(result, R.id.tsrc));
            assertEquals("VADODARA JN (BRC)", text(result, R.id.tdstn));
            assertEquals(day.format(DMY), text(result, R.id.tdate));
            assertEquals("Class -- 3A (AC 3 TIER)", text(result, R.id.txtClass));
            assertEquals("Quota - GENERAL", text(result, R.id.tClass));
            // fareLabels also checks that the amounts above the last row add up to the total.
            assertEquals(List.of("Base Fare", "Reservation Charges", "Superfast Charges", "GST", "Total Fare"),
                    fareLabels(result));

            ((Spinner) result.findViewById(R.id.ddlQuta)).setSelection(1);
            rows = rows(result, R.id.Fare_list, rows);
            assertEquals("Quota - TATKAL", text(result, R.id.tClass));
            assertTrue(fareLabels(result).contains("Tatkal Charges"));
            click(result, "Refresh");
            rows(result, R.id.Fare_list, rows);
        }
    }

    @Test
    public void passedPreviousDateIsNotAvailable() {
        LocalDate today = LocalDate.now();
        // Day and month go in unpadded, for example 5 March 2027 gives lccp_day=5&lccp_month=3.
        Intent intent = new Intent().putExtra("mess", "lccp_trnno=12952&lccp_day=" + today.getDayOfMonth() + "&lccp_month="
                + today.getMonthValue() + "&lccp_year=" + today.getYear() + "&lccp_srccode=NDLS&lccp_dstncode=MMCT&lccp_class1=3A&lccp_quota=GN");
        for (Class<? extends Activity> screen : List.of(SeatResultActivity_rpi.class, com.fenvilin.railwayenqury.SeatResultActivity_rpi.class)) {
            // Toasts are reset for each screen, so the latest toast comes from its own Previous
            // press.
            ShadowToast.reset();
            Activity result = Robolectric.buildActivity(screen, intent).setup().get();
            rows(result, R.id.AVL_list, null);
            click(result, "Previous");
            // Stepping back from today would reach a past date, which gives the toast instead of a
            // new query.
            assertEquals("Not Available", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void closingTheAdRunsTheQueryTheTapPutOff() {
        for (boolean jallelor : new boolean[] {true, false}) {
            Activity seat = open(home(jallelor), "Seat Availability");
            type(seat, R.id.stnCodeF, "NEW DELHI - NDLS");
            type(seat, R.id.stnCodeT, "MUMBAI CENTRAL - MMCT");
            type(seat, R.id.trNo, "12952");
            click(seat, "Class");
            choose("3A");
            // Calling the close listener directly, with no Check pressed, must still start the
            // result for the choices made; its name differs between the two launchers.
            StandIn.<AdListener>listener(seat, jallelor ? "InterstitialAdClosedListener" : "InterstitialAdCloseListener").onAdClosed();
            Activity result = next(seat);
            rows(result, R.id.AVL_list, null);
            assertEquals("12952", text(result, R.id.tnu));
        }
        // The fare part runs only with this package's FareMainActivity_rpi.
        Activity fare = Robolectric.buildActivity(FareMainActivity_rpi.class).setup().get();
        type(fare, R.id.tvTrno, "12956");
        type(fare, R.id.stnCodeF, "JAIPUR - JP");
        type(fare, R.id.stnCodeT, "VADODARA JN - BRC");
        ((Spinner) fare.findViewById(R.id.ddlClass)).setSelection(1);
        StandIn.<AdListener>listener(fare, "InterstitialCloseListener").onAdClosed();
        Activity result = next(fare);
        rows(result, R.id.Fare_list, null);
        assertEquals("12956", text(result, R.id.tnu));
    }

    @Test
    public void fareCellWithoutItsAmountIsLeftOut() throws Exception {
        Activity form = Robolectric.buildActivity(FareMainActivity_rpi.class).setup().get();
        type(form, R.id.tvTrno, "12956");
        type(form, R.id.stnCodeF, "JP");
        type(form, R.id.stnCodeT, "BRC");
        ((Spinner) form.findViewById(R.id.ddlClass)).setSelection(1);
        click(form, "Get Fare");
        // The Get Fare intent is kept and reused to build the result screen of each package.
        Intent query = shadowOf(form).getNextStartedActivity();
        // After the class heading, the row has 13 cells. Base Fare/900 and Total Fare/900 form
        // pairs, and Note has no amount after it, so only 2 rows must remain.
        StringBuilder page = new StringBuilder("<table><tr class='heading_table_top'><td>Class -- 3A</td></tr><tr>");
        for (String cell : "12956,JAIPUR MUMBAI SF EXP,1-1-2027,JP,BRC,GENERAL,1,1,Base Fare,900,Total Fare,900,Note".split(","))
            page.append("<td class='table_border_both'>").append(cell).append("</td>");
        for (Class<? extends Activity> screen : List.of(FareResultActivity_rpi.class, com.fenvilin.railwayenqury.FareResultActivity_rpi.class)) {
            Activity result = Robolectric.buildActivity(screen, query).setup().get();
            ListAdapter shown = rows(result, R.id.Fare_list, null);
            // The private postTask is reached by reflection, and onPostExecute is called with the
            // hand-made page; a renamed field or method throws and fails the test.
            Field field = screen.getDeclaredField("postTask");
            field.setAccessible(true);
            Object task = field.get(result);
            Method post = task.getClass().getDeclaredMethod("onPostExecute", String.class);
            post.setAccessible(true);
            post.invoke(task, page + "</tr></table>");
            // rows waits for an adapter other than the one from the served reply, so the count is
            // the hand-made page's.
            assertEquals(2, rows(result, R.id.Fare_list, shown).getCount());
        }
    }

    @Test
    public void liveStatusFromBothLaunchers() {
        for (boolean jallelor : new boolean[] {true, false}) {
            Activity home = home(jallelor);
            Activity form = open(home, "Live Train Status");
            assertEquals(home.getClass().getPackage(), form.getClass().getPackage());
            // Picks a day and station where 12627 runs; the name and code are split at " -" to
            // build the journey station line.
            String station = chooseLive(form, true);
            click(form, "Get Status");
            Activity result = next(form);
            StandIn.waitFor(() -> text(result, R.id.tnu).length() > 0);
            assertEquals("12627- Running Status", text(result, R.id.tnu));
            assertEquals("12627 KARNATAKA EXPRESS", text(result, R.id.tna));
            String[] nameCode = station.split(" -");
            assertEquals("Journey Station- " + nameCode[0] + " (" + nameCode[1] + ")", text(result, R.id.tstn));
            // liveDate was set by chooseLive for the chosen day option and is shown in English,
            // for example 18-Mar-2027.
            assertEquals(liveDate.format(DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH)), text(result, R.id.tdt));
            // The status table's header row puts Last Location at row 11.
            assertTrue(text(result, R.id.tupdt).matches("(Yet to start from|Arrived at|Departed from|Reached) .+"));

            // Refresh sets the layout anew, so the wait is for a tnu view other than this one that
            // has text.
            View shown = result.findViewById(R.id.tnu);
            click(result, "Refresh");
            StandIn.waitFor(() -> result.findViewById(R.id.tnu) != shown && text(result, R.id.tnu).length() > 0);
            // The layout shown anew keeps the toolbar's title and back arrow.
            Toolbar bar = result.findViewById(R.id.toolbar);
            assertEquals("Train Running Status", String.valueOf(bar.getTitle()));
            StandIn.views(bar, ImageButton.class).get(0).performClick();
            assertTrue(result.isFinishing());
        }
    }

    @Test
    public void wrongInputsGetFieldErrors() {
        Activity fare = Robolectric.buildActivity(FareMainActivity_rpi.class).setup().get();
        // Four-digit train numbers are rejected with each form's own wording.
        type(fare, R.id.tvTrno, "1295");
        click(fare, "Get Fare");
        assertEquals("Invalid Train no", ((TextView) fare.findViewById(R.id.tvTrno)).getError().toString());

        Activity live = Robolectric.buildActivity(LiveTrainMainActivity_rpi.class).setup().get();
        type(live, R.id.tvTrno, "1295");
        click(live, "Get Status");
        assertEquals("Enter Valid 5 digit Train No", ((TextView) live.findViewById(R.id.tvTrno)).getError().toString());

        Activity seat = Robolectric.buildActivity(SeatMainActivity_rpi.class).setup().get();
        // With a train number but no stations, the seat form flags the from station and starts
        // nothing.
        type(seat, R.id.trNo, "12952");
        click(seat, "Check");
        assertEquals("Enter valid Station", ((TextView) seat.findViewById(R.id.stnCodeF)).getError().toString());
        assertNull(shadowOf(seat).getNextStartedActivity());
    }

    @Test
    public void errorPhrasesAndWrongDaysGiveTheirMessages() {
        // A station not on the route of 12952.
        Activity seat = Robolectric.buildActivity(SeatMainActivity_rpi.class).setup().get();
        type(seat, R.id.stnCodeF, "HOWRAH JN - HWH");
        type(seat, R.id.stnCodeT, "MUMBAI CENTRAL - MMCT");
        type(seat, R.id.trNo, "12952");
        click(seat, "Check");
        // The result screen itself shows the alert once its reply is read.
        next(seat);
        assertEquals("Train Does Not Touch This Station", message(alert()));

        // A class that 12952 lacks.
        Activity fare = Robolectric.buildActivity(FareMainActivity_rpi.class).setup().get();
        type(fare, R.id.tvTrno, "12952");
        type(fare, R.id.stnCodeF, "NEW DELHI - NDLS");
        type(fare, R.id.stnCodeT, "KOTA JN - KOTA");
        click(fare, "Get Fare");
        next(fare);
        assertEquals("Class does not exist for the dstn on this date", message(alert()));

        // A train number the live status pages do not know.
        Activity live = Robolectric.buildActivity(LiveTrainMainActivity_rpi.class).setup().get();
        type(live, R.id.tvTrno, "99999");
        // No button is pressed: the form looks up the number as it is typed, since type idles the
        // looper.
        assertEquals("Invalid Train No !!", message(alert()));

        // A station where 12627 does not run on the chosen day: the message names its days there.
        live = Robolectric.buildActivity(LiveTrainMainActivity_rpi.class).setup().get();
        // Computed like chooseLive's own call, so DAYS_12627[dayStation[1]] names the days of the
        // station it picks.
        int[] dayStation = chooseLiveIndexes(false);
        chooseLive(live, false);
        click(live, "Get Status");
        assertEquals("Train touches given station on : " + DAYS_12627[dayStation[1]], message(alert()));
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void unreadablePageOffersRetry() {
        // The stand-in answers a station off the route with an error line and no status table.
        Intent intent = new Intent().putExtra("mess", "trainNo=12627&jStation=LKO%23false&arrDepFlag=A&jDate="
                + new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date()));
        Robolectric.buildActivity(LiveTrainResultActivity_rpi.class, intent).setup();
        AlertDialog retry = alert();
        assertEquals("Server Busy. Please retry after some time", message(retry));
        Button button = retry.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Retry", button.getText().toString());
        button.performClick();
        // Waits for a new AlertDialog, so the second message comes from the retried lookup.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != retry && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Server Busy. Please retry after some time", message(alert()));
    }

    @Test
    public void liveLookupRunsWhenTheAdClosesInAGermanLocale() {
        Locale locale = Locale.getDefault();
        // Weekday and month names must still match the English run days and reach the server in English.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (boolean jallelor : new boolean[] {true, false}) {
                Activity form = open(home(jallelor), "Live Train Status");
                chooseLive(form, true);
                // A tap while an interstitial is loaded only shows the ad; the SDK calls this when it closes.
                String closed = jallelor ? "InterstitialCloseListener" : "InterstitialAdCloseListener";
                StandIn.<AdListener>listener(form, closed).onAdClosed();
                Activity result = next(form);
                assertNotNull(result.getIntent().getStringExtra("mess"));
                StandIn.waitFor(() -> text(result, R.id.tnu).length() > 0);
                assertEquals("12627- Running Status", text(result, R.id.tnu));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cancellingARetriedStationLookupStopsIt() {
        for (boolean jallelor : new boolean[] {true, false}) {
            Activity form = open(home(jallelor), "Live Train Status");
            // A stale stored URL prefix: the lookup fetches the current one, then offers Retry.
            form.getSharedPreferences("liveURL", 0).edit().putString("url", "old?opt").commit();
            type(form, R.id.tvTrno, "12627");
            AlertDialog retry = alert();
            // Retry's listener runs as the dialog runs it; the user then cancels the new lookup's progress dialog.
            String retryListener = jallelor ? "RetryClickListener" : "RetryDialogListener";
            ((DialogInterface.OnClickListener) StandIn.listener(form, retryListener)).onClick(retry, DialogInterface.BUTTON_POSITIVE);
            Dialog progress = ShadowDialog.getLatestDialog();
            shadowOf(progress).getOnCancelListener().onCancel(progress);
            AtomicBoolean done = new AtomicBoolean();
            // SERIAL_EXECUTOR runs tasks one at a time in order, so when this marker has run,
            // every task queued before it has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            StandIn.waitFor(done::get);
            // After the cancel, the form must be finishing, its station spinner must have no
            // adapter, and no dialog may have followed the progress dialog.
            assertTrue(form.isFinishing());
            assertNull(((Spinner) form.findViewById(R.id.ddlST)).getAdapter());
            assertTrue(ShadowDialog.getLatestDialog() == progress);
        }
    }

    // ---------------------------------------------------------------- helpers

    private LocalDate liveDate;

    /** Types 12627, waits for its stations, then picks a day and a station (see chooseLiveIndexes). */
    private String chooseLive(Activity form, boolean runs) {
        type(form, R.id.tvTrno, "12627");
        Spinner stations = form.findViewById(R.id.ddlST);
        // Waits until the station spinner holds all five stations of 12627 before any selection is
        // made.
        StandIn.waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == DAYS_12627.length);
        int[] dayStation = chooseLiveIndexes(runs);
        ((Spinner) form.findViewById(R.id.ddlDate)).setSelection(dayStation[0]);
        stations.setSelection(dayStation[1]);
        // The offsets follow the option order Today, Yesterday, Tomorrow; for example option 2
        // gives tomorrow's date.
        liveDate = LocalDate.now().plusDays(new int[] {0, -1, 1}[dayStation[0]]);
        return stations.getSelectedItem().toString();
    }

    /**
     * A day option (Today, Yesterday, Tomorrow) and a station of 12627 where the train runs on that
     * day or not, as asked, while at the station whose index is the day option's the opposite holds.
     */
    private static int[] chooseLiveIndexes(boolean runs) {
        // For each day option, the English weekday one day (86400000 ms) either side of now is
        // matched against the run days. If today is Wednesday and runs is true, options 0 and 1
        // fail, because station 0 or 1 itself runs then. Option 2 (Thursday) passes, since station
        // 2 lacks Thu and station 1 has it, giving {2, 1}.
        for (int d = 0; d < 3; d++) {
            String day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date(System.currentTimeMillis()
                    + new long[] {0, -86400000L, 86400000L}[d]));
            for (int s = 0; s < DAYS_12627.length; s++)
                if (DAYS_12627[s].contains(day) == runs && DAYS_12627[d].contains(day) != runs)
                    return new int[] {d, s};
        }
        // Reached only if no day option in the three fits.
        throw new AssertionError("no such day");
    }

    private static Activity home(boolean jallelor) {
        if (!jallelor)
            return Robolectric.buildActivity(com.fenvilin.railwayenqury.MainActivity_rpi.class).setup().get();
        Activity launcher = Robolectric.buildActivity(Ads_Launch_Activity.class).setup().get();
        // The main screen is built straight from the intent the launcher recorded.
        return Robolectric.buildActivity(MainActivity_rpi.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static Activity open(Activity home, String button) {
        click(home, button);
        return next(home);
    }

    /** Starts the screen that the activity last asked for. */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a plain message when the screen started nothing.
        assertNotNull("no screen opened", intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(Activity activity, String label) {
        for (Button b : StandIn.views(activity.getWindow().getDecorView(), Button.class))
            if (b.getText().toString().equals(label)) {
                b.performClick();
                return;
            }
        // Fails the test when no button has this exact text.
        fail("no button " + label);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Idling runs the work the text change posted, such as a lookup started by a number typed
        // in.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the date field's picker and sets the day there. */
    private static void pickDate(Activity form, LocalDate day) {
        form.findViewById(R.id.tvDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in the picker, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks an item of the list dialog on screen. */
    private static void choose(String item) {
        // Matches items by their toString text and clicks the first one found.
        ListView items = alert().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(null, i, i);
                return;
            }
        fail("no item " + item);
    }

    private static AlertDialog alert() {
        // Accepts any showing AlertDialog, including one shown before the call.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the list to show rows from an adapter other than the given one. */
    private static ListAdapter rows(Activity activity, int listId, ListAdapter old) {
        StandIn.waitFor(() -> {
            ListAdapter a = ((ListView) activity.findViewById(listId)).getAdapter();
            // A new adapter with no rows does not count yet; the wait goes on until rows arrive.
            return a != null && a != old && a.getCount() > 0;
        });
        return ((ListView) activity.findViewById(listId)).getAdapter();
    }

    private static List<String> row(Activity activity, int listId, int position, int... ids) {
        ListView list = activity.findViewById(listId);
        // Reads only the given view ids from a freshly drawn row, in the order the ids are passed.
        View row = list.getAdapter().getView(position, null, list);
        List<String> cells = new ArrayList<>();
        for (int id : ids)
            cells.add(((TextView) row.findViewById(id)).getText().toString());
        return cells;
    }

    /** The fare rows' labels; checks that each amount is a number and that the total adds them up. */
    private static List<String> fareLabels(Activity result) {
        List<String> labels = new ArrayList<>();
        // Every row but the last is added to the sum, and the last row must equal it; with the
        // hand-made page, Base Fare 900 gives a total of 900.
        int sum = 0, count = ((ListView) result.findViewById(R.id.Fare_list)).getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            List<String> cells = row(result, R.id.Fare_list, i, R.id.tvCL1, R.id.tvCL2);
            labels.add(cells.get(0));
            // parseInt fails the test if an amount is not a whole number.
            int amount = Integer.parseInt(cells.get(1));
            if (i < count - 1)
                sum += amount;
            else
                assertEquals(sum, amount);
        }
        return labels;
    }
}
