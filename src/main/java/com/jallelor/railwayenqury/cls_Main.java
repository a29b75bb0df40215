package com.jallelor.railwayenqury;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the pages the screens parse. The two-argument funSendGET sends a GET; the three-argument
 * one sends data, already encoded by the caller, as an application/x-www-form-urlencoded POST
 * body. Both return the body as UTF-8 text and never null: on failure they return the exception's
 * toString(), so a 404 gives "java.io.FileNotFoundException: <url>".
 */
public class cls_Main {
    /**
     * The request in progress, so closeConnect can end it from the UI thread.
     */
    private volatile HttpURLConnection conn;

    public String funSendGET(String url, String refer) {
        return sendRequest(url, null, refer);
    }

    public String funSendGET(String url, String data, String refer) {
        return sendRequest(url, data, refer);
    }

    private String sendRequest(String url, String data, String refer) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            conn = connection;
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
            // An empty refer sends no Referer header at all.
            if (refer != null && refer.length() > 0)
                connection.setRequestProperty("Referer", refer);
            if (data != null) {
                byte[] body = data.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getInputStream throws FileNotFoundException for a 404 and IOException for other
            // error codes.
            InputStream in = connection.getInputStream();
            String page = new String(readAll(in), "UTF-8");
            in.close();
            return page;
        } catch (Exception e) {
            return e.toString();
        } finally {
            if (connection != null)
                connection.disconnect();
            if (conn == connection)
                conn = null;
        }
    }

    /**
     * Ends the request in progress, if any. The blocked read then fails and funSendGET returns
     * the exception's text.
     */
    public void closeConnect() {
        HttpURLConnection connection = conn;
        if (connection != null)
            connection.disconnect();
    }

    /**
     * Downloads an image. Returns null when it cannot be fetched or decoded.
     */
    public Bitmap downIMG(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            byte[] img = readAll(in);
            in.close();
            return BitmapFactory.decodeByteArray(img, 0, img.length);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1)
            buf.write(chunk, 0, n);
        return buf.toByteArray();
    }
}
