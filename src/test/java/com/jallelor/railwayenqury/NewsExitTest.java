/*
 * Robolectric tests that drive the news screens of both home screens and the exit screen reached
 * from Ads_Launch_Activity through real views and touches. Each test runs after StandIn.start().
 * Results arrive from background work, so settle keeps running the main looper until the views
 * show what is expected. servingOnce points one request at a local one-shot server to feed an
 * unusual page, such as one without a headline list or a feed with an incomplete entry. shown,
 * texts, drag, tap and next read rows, send touches and take started intents.
 */
package com.jallelor.railwayenqury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.ads.InterstitialAdListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** Job 8 (news, both launchers) and job 9 (the exit screen of the jallelor launcher). */
@RunWith(RobolectricTestRunner.class)
public class NewsExitTest {

    /**
     * The five headlines in feed order. The first page shows the first three and the next page
     * adds the last two, as checkNews asserts.
     */
    static final List<String> HEADLINES = List.of("New coaches added to the Mumbai Rajdhani",
            "Karnataka Express gets a stop change at Nagpur", "Platform works at Howrah this week",
            "More sleeper berths on the Jaipur Mumbai route", "Fog may delay trains to New Delhi");

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void newsListsHeadlinesAddsNextPageOnceAndOpensBothPagesOfAnArticle() {
        // The launcher's started intent is replayed to build the home screen that it opens.
        Intent home = shadowOf(Robolectric.buildActivity(Ads_Launch_Activity.class).setup().get()).getNextStartedActivity();
        checkNews(Robolectric.buildActivity(MainActivity_rpi.class, home).setup().get(),
                NewsMainActivity_rpi.class, NewsResultActivity_rpi.class);
        checkNews(Robolectric.buildActivity(com.fenvilin.railwayenqury.MainActivity_rpi.class).setup().get(),
                com.fenvilin.railwayenqury.NewsMainActivity_rpi.class, com.fenvilin.railwayenqury.NewsResultActivity_rpi.class);
    }

    private static void checkNews(Activity home, Class<? extends Activity> newsClass, Class<? extends Activity> articleClass) {
        // The button is found by its label, so the same helper works for the home screens of both
        // packages.
        for (Button b : StandIn.views(home.getWindow().getDecorView(), Button.class))
            if (b.getText().toString().equals("Rail News"))
                b.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(newsClass.getName(), opened.getComponent().getClassName());
        Activity news = Robolectric.buildActivity(newsClass, opened).setup().get();
        ListView list = news.findViewById(R.id.list_News);
        // shown returns -1 until every row has its image, so this waits for a full first page,
        // images included, and not just its text.
        settle(() -> shown(list, R.id.imgN) == 3);
        assertEquals(HEADLINES.subList(0, 3), texts(list, R.id.tvHead));
        // Scrolled to its end twice while the next page loads: the page is added once.
        drag(list);
        drag(list);
        settle(() -> shown(list, R.id.imgN) == 5);
        assertEquals(HEADLINES, texts(list, R.id.tvHead));
        // A count of five rather than seven shows the two-row second page was appended only once.
        assertEquals(5, list.getCount());

        // Position 4 is the fifth headline, so the article screen must show HEADLINES.get(4).
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(articleClass.getName(), article.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(articleClass, article).setup().get();
        TextView body = result.findViewById(R.id.tvNew);
        // Waits for both the last paragraph and the image, since the article's pages and picture
        // load in the background.
        settle(() -> body.getText().toString().contains("along the route.")
                && ((ImageView) result.findViewById(R.id.img)).getDrawable() != null);
        assertEquals(HEADLINES.get(4), ((TextView) result.findViewById(R.id.tvHead)).getText().toString());
        // Each paragraph ends in a newline, a space and a newline, across both pages of the
        // article.
        assertEquals("Morning fog may delay trains reaching New Delhi this month.\n \n"
                + "Check the running status before leaving for the station.\n \n"
                + "The running status shows the expected arrival at each station.\n \n"
                + "Delays are updated along the route.\n \n", body.getText().toString());
    }

    @Test
    public void newsPageWithoutHeadlineListOffersRetry() throws Exception {
        // Only the first request gets the page without a headline list; the retry goes back to
        // StandIn and gets the normal first page.
        Activity news = servingOnce("http", "<html><body><p>Service Unavailable</p></body></html>",
                () -> Robolectric.buildActivity(NewsMainActivity_rpi.class).setup().get());
        ListView list = news.findViewById(R.id.list_News);
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Server Busy. Please retry after some time",
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three children means the retried first page has been bound.
        settle(() -> list.getChildCount() == 3);
        assertEquals(HEADLINES.subList(0, 3), texts(list, R.id.tvHead));
    }

    @Test
    public void leavingHomeOpensExitScreenWhoseGridAndButtonsDoTheirJobs() {
        ActivityController<Ads_Launch_Activity> launcher = Robolectric.buildActivity(Ads_Launch_Activity.class).setup();
        assertEquals(MainActivity_rpi.class.getName(), next(launcher.get()).getComponent().getClassName());
        // Stopping and restarting the launcher is what happens when the user leaves the home
        // screen; the resume then starts the exit screen.
        launcher.pause().stop().restart().start().resume();
        Intent exit = next(launcher.get());
        assertEquals(Ads_Close_Activity.class.getName(), exit.getComponent().getClassName());
        Activity close = Robolectric.buildActivity(Ads_Close_Activity.class, exit).setup().get();
        RecyclerView grid = close.findViewById(R.id.ad_inter_recycle_view);
        // Four feed entries, each counted only once its image has loaded.
        settle(() -> shown(grid, R.id.app_image) == 4);
        assertEquals(List.of("Metro Route Finder", "Bus Timetable", "Station Maps", "Travel Checklist"),
                texts(grid, R.id.app_description));
        // A tap through the grid's own touch handling; the second item must open its app link.
        tap(grid, grid.getChildAt(1));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.bustimes", next(close).getDataString());

        close.findViewById(R.id.tvmoreapps).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=example_developer", next(close).getDataString());
        close.findViewById(R.id.tvrate).performClick();
        assertEquals("market://details?id=com.jallelor.railwayenqury", next(close).getDataString());
        // No returns to the launcher, which is built from that intent and must again open the home
        // screen.
        close.findViewById(R.id.tvno).performClick();
        Intent back = next(close);
        assertEquals(Ads_Launch_Activity.class.getName(), back.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(Ads_Launch_Activity.class, back).setup().get();
        assertEquals(MainActivity_rpi.class.getName(), next(again).getComponent().getClassName());
        // Exit goes to the device home screen and finishes the exit screen.
        close.findViewById(R.id.tvexit).performClick();
        Intent leave = next(close);
        assertEquals(Intent.ACTION_MAIN, leave.getAction());
        assertTrue(leave.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(close.isFinishing());
    }

    @Test
    public void exitScreenNoButtonOpensTheLauncherOnceWithOrWithoutAds() throws Exception {
        // No ad has to load, because the test calls the interstitial's dismiss callback directly.
        Ads_Close_Activity close = Robolectric.buildActivity(Ads_Close_Activity.class).setup().get();
        close.returnToApp = 1; // as the No button sets it before showing the ad
        int n = 1; // the anonymous listener that the ad SDK calls when the interstitial closes
        // Anonymous classes are named with $1, $2 and so on; the loop stops at the first one that
        // implements InterstitialAdListener, and Class.forName throws if none does.
        while (!InterstitialAdListener.class.isAssignableFrom(Class.forName(Ads_Close_Activity.class.getName() + "$" + n)))
            n++;
        StandIn.<InterstitialAdListener>listener(close, String.valueOf(n)).onInterstitialDismissed(null);
        assertEquals(Ads_Launch_Activity.class.getName(), next(close).getComponent().getClassName());
        // A second null shows the dismiss callback started the launcher only once.
        assertNull(next(close));

        // With ads off, No must start the launcher directly. The flag is static, so the finally
        // block restores it for the other tests.
        Ads_Static_Data.is_Ads_Active = false;
        try {
            Activity plain = Robolectric.buildActivity(Ads_Close_Activity.class).setup().get();
            plain.findViewById(R.id.tvno).performClick();
            assertEquals(Ads_Launch_Activity.class.getName(), next(plain).getComponent().getClassName());
        } finally {
            Ads_Static_Data.is_Ads_Active = true;
        }
    }

    @Test
    public void feedEntryMissingAKeyEndsTheGridThere() throws Exception {
        // The third entry has no applink. Only the two entries before it must appear, so the grid
        // stops at the first incomplete entry.
        String feed = "[{\"INDX\":1,\"description\":\"First\",\"image\":\"http://apps-feed.example/img/a.png\",\"applink\":\"https://a.example/1\"},"
                + "{\"INDX\":2,\"description\":\"Second\",\"image\":\"http://apps-feed.example/img/b.png\",\"applink\":\"https://a.example/2\"},"
                + "{\"INDX\":3,\"description\":\"No link\",\"image\":\"http://apps-feed.example/img/c.png\"},"
                + "{\"INDX\":4,\"description\":\"Fourth\",\"image\":\"http://apps-feed.example/img/d.png\",\"applink\":\"https://a.example/4\"}]";
        Activity close = servingOnce("https", feed, () -> Robolectric.buildActivity(Ads_Close_Activity.class).setup().get());
        RecyclerView grid = close.findViewById(R.id.ad_inter_recycle_view);
        settle(() -> shown(grid, R.id.app_image) == 2);
        assertEquals(List.of("First", "Second"), texts(grid, R.id.app_description));
    }

    /**
     * Runs the step with the scheme's proxy pointed at a one-request server that answers with the
     * body (for https it accepts the CONNECT and speaks TLS with the stand-in's key, as the
     * stand-in does), then points the proxy back at the stand-in.
     */
    static <T> T servingOnce(String scheme, String body, java.util.concurrent.Callable<T> step) throws Exception {
        // Loads the key from stubs/server for the TLS side of the answer.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free loopback port, with a backlog of one since only one request is
        // answered.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread answer = new Thread(() -> {
            try (Socket s = server.accept()) {
                Socket c = s;
                // For https the client first sends CONNECT. The 200 reply opens the tunnel, the
                // same socket is wrapped in TLS as the server side, and the tunnelled request head
                // is read and ignored.
                if (head(s.getInputStream()).startsWith("CONNECT")) {
                    s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    c = tls.getSocketFactory().createSocket(s, null, s.getPort(), false);
                    ((SSLSocket) c).setUseClientMode(false);
                    head(c.getInputStream());
                }
                // Content-Length is the UTF-8 byte count, not the char count, and Connection:
                // close ends the exchange after this body.
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = c.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + b.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(b);
                out.flush();
                c.close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        answer.start();
        // The current port is saved so that the finally block puts it back even if the step
        // throws.
        String standIn = System.getProperty(scheme + ".proxyPort");
        System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        try {
            T result = step.call();
            // Waits up to ten seconds for the answer thread to finish writing before returning.
            answer.join(10000);
            return result;
        } finally {
            System.setProperty(scheme + ".proxyPort", standIn);
            server.close();
        }
    }

    /** Reads a request head, up to its blank line. */
    private static String head(InputStream in) throws java.io.IOException {
        StringBuilder b = new StringBuilder();
        // Reads byte by byte so that no byte after the blank line is taken from the stream, which
        // the TLS handshake or the response still needs.
        for (int c; !b.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; )
            b.append((char) c);
        return b.toString();
    }

    /** Runs the main looper, moving its clock on, until the condition holds; fails after ten seconds. */
    private static void settle(BooleanSupplier condition) {
        // Sleeping lets background threads post their results. idleFor then runs them and moves
        // the clock on 100 ms so delayed messages fire too.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The rows (children) of a list or grid whose image has loaded. */
    private static int shown(ViewGroup rows, int imageId) {
        int n = 0;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((ImageView) rows.getChildAt(i).findViewById(imageId)).getDrawable() != null)
                n++;
        // Returns -1 unless every row has its image, so a wait for a count of 3 passes only when
        // all three rows have loaded; with no rows the result is 0.
        return n == rows.getChildCount() ? n : -1;
    }

    private static List<String> texts(ViewGroup rows, int textId) {
        List<String> texts = new ArrayList<>();
        // Reads only the laid-out children, so rows scrolled out of view are not included.
        for (int i = 0; i < rows.getChildCount(); i++)
            texts.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** A finger drawn up the list: the list reports a scroll that stops. */
    private static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        // The finger moves 100 pixels up from the middle in two steps and lifts without pausing,
        // which the list takes as a scroll that then stops.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    /** A tap on the middle of a grid item, through the grid's own touch handling. */
    private static void tap(View grid, View item) {
        long t = SystemClock.uptimeMillis();
        // The coordinates are in the grid's frame, taken from the item's bounds. The 50 ms between
        // down and up stays well under the long-press timeout, so this counts as a tap.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
