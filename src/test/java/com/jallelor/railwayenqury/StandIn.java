package com.jallelor.railwayenqury;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: starts the web server stand-in once and points the JVM's proxy settings at it, runs
 * the main looper while the screens' background tasks finish, collects a screen's views, and makes
 * a screen's inner listener, such as the one the ad SDK calls when an ad closes.
 */
public final class StandIn {

    public static synchronized void start() throws java.io.IOException {
        if (System.getProperty("http.proxyHost") != null)
            return;
        String port = String.valueOf(standin.RailwayStandIn.start(0));
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/standin.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every view of the given type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** A new instance of the screen's inner class of that name, made for that screen. */
    @SuppressWarnings("unchecked")
    public static <T> T listener(Activity screen, String name) {
        try {
            Constructor<?> c = Class.forName(screen.getClass().getName() + "$" + name).getDeclaredConstructor(screen.getClass());
            c.setAccessible(true);
            return (T) c.newInstance(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
