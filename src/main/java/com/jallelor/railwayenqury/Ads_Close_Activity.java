/*
 * Runs a full-screen exit screen with four text buttons, a four-column grid of app entries and,
 * when Ads_Static_Data.is_Ads_Active is on, a Facebook native ad and interstitial. The buttons
 * leave to the home screen, return into the app through the interstitial, open the developer's
 * store page, or open this app's store page for rating. The grid starts empty. A background task
 * fetches a JSON feed, and its result is appended to data_list on the main thread before the
 * adapter is told to refresh. Tapping an entry opens its link. The returnToApp field is the state
 * shared between the "no" button and the interstitial's dismissal callback.
 */
package com.jallelor.railwayenqury;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads_Close_Activity extends AppCompatActivity
{

    private RecyclerView recyclerView;
    private CustomAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private List<MyData> data_list;
    private static String INSTALL_PREF = "install_pref_infius";

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private View v;
    int returnToApp;


    RecyclerView ad_exit_recycle_view;
    TextView tvrate,tvmoreapps,tvexit,tvno;


    private InterstitialAd interstitialAd;
    String result="";
    int success=0;


    /**
     * Returns false the first time it runs against this package's preferences and true on every
     * later call. It stores true before returning the value it read, so only the first call sees
     * the missing flag.
     */
    private boolean checkNewInstall() {
        // Uses the package name as the preferences file name. The flag key is INSTALL_PREF.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean installed = prefs.getBoolean(INSTALL_PREF, false);
        if (!installed) {
            prefs.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return installed;
    }
    /**
     * Creates the native ad with the placement id from Ads_Static_Data and starts loading it.
     * Loading is asynchronous, so the layout is filled later in NativeAdListener.onAdLoaded, not
     * here.
     */
    private void showFBNativeAd()
    {
        nativeAd = new NativeAd(this, Ads_Static_Data.FACEBOOK_NATIVE_1);
        nativeAd.setAdListener(new NativeAdListener());
        nativeAd.loadAd();
    }

    /**
     * Fetches the feed off the main thread into fetched. onPostExecute runs on the main thread,
     * appends the entries to data_list and refreshes the grid.
     */
    private void load_data_from_server(int id){

        AsyncTask<Integer,Void,Void> task=new AsyncTask<Integer, Void, Void>() {
            // The task owns this list and fills it only on the background thread. onPostExecute
            // then copies it into data_list on the main thread, so data_list and the adapter are
            // never touched off the main thread.
            List<MyData> fetched=new ArrayList<MyData>();
            @Override
            protected Void doInBackground(Integer... integers) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://apps-feed.example/json.json")
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The whole response body is read as a string and must be a JSON array at the
                    // top level. Each element needs the keys INDX (int), description, image and
                    // applink. A missing key throws JSONException.
                    JSONArray array=new JSONArray(response.body().string());
                    for(int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        MyData data=new MyData(object.getInt("INDX"), object.getString("description"), object.getString("image"),object.getString("applink"));
                        fetched.add(data);
                    }
                } catch (IOException e) {
                    // IOException can only come from executing the call or reading the body, both
                    // of which happen before parsing, so fetched stays empty and the grid shows
                    // nothing new.
                    e.printStackTrace();
                }
                 catch (JSONException e) {
                    // If the body is not an array, nothing is added. If element i is malformed,
                    // the loop stops there and elements 0 to i−1 are kept. In every case
                    // onPostExecute still runs.
                    System.out.println("End of content");
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Appends rather than replaces, so a second call would add its entries after the
                // existing ones, including repeats.
                data_list.addAll(fetched);
                adapter.notifyDataSetChanged();
            }
        };
        task.execute(id    );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ads_activity_close);
        if (Ads_Static_Data.is_Ads_Active)
        {
            showFBNativeAd();
        }
        tvexit = (TextView) findViewById(R.id.tvexit);
        tvmoreapps = (TextView) findViewById(R.id.tvmoreapps);
        tvno = (TextView) findViewById(R.id.tvno);
        tvrate = (TextView) findViewById(R.id.tvrate);
        // The font is applied to three of the four buttons. tvrate keeps its default typeface.
        Typeface type1= Typeface.createFromAsset(getAssets(),"BreeSerif-Regular.ttf");
        tvmoreapps.setTypeface(type1);
        tvexit.setTypeface(type1);
        tvno.setTypeface(type1);

        // Initializing the attributes
        ad_exit_recycle_view = (RecyclerView) findViewById(R.id.ad_inter_recycle_view);
        ad_exit_recycle_view.setHasFixedSize(true);
        ad_exit_recycle_view.setLayoutFrozen(true);
        // Four columns, filled row by row from top to bottom.
        GridLayoutManager llm = new GridLayoutManager(this, 4);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        ad_exit_recycle_view.setLayoutManager(llm);

        // tvexit leaves to the home screen, tvno goes back into the app through the interstitial,
        // tvmoreapps opens the developer page, and tvrate opens the rating page.
        tvexit.setOnClickListener(new HomeClickListener());
        tvno.setOnClickListener(new ShowInterstitialClickListener());
        tvmoreapps.setOnClickListener(new MoreAppsClickListener());
        tvrate.setOnClickListener(new RateAppClickListener());

        // This finds the same view as ad_exit_recycle_view, so the layout manager set below
        // replaces the one set above, and setAdapter below undoes setLayoutFrozen(true) above.
        recyclerView=(RecyclerView) findViewById(R.id.ad_inter_recycle_view);
        // The list must exist before load_data_from_server starts, because its onPostExecute
        // appends to it. adapter is assigned further down, but onPostExecute runs on the main
        // thread only after onCreate returns, so adapter is set by then.
        data_list=new ArrayList<MyData>();
        load_data_from_server(0);
        gridLayoutManager=new GridLayoutManager(this,4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter=new CustomAdapter(this,data_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(gridLayoutManager.findLastCompletelyVisibleItemPosition()==data_list.size()-1){
                }
            }
        });

        // Positions reported here index directly into data_list, which the adapter renders in the
        // same order.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this,recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The toast text is the position followed directly by the link. For example,
                    // position 2 with link "abc" shows "2abc".
                    Toast.makeText(getApplicationContext(),Integer.toString(position)+data_list.get(position).getApp_link(),Toast.LENGTH_SHORT).show();
                    String url = data_list.get(position).getApp_link();
                    try
                    {
                        // Opens the entry's applink with whatever app handles its URI scheme.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                    catch (ActivityNotFoundException e) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data_list.get(position).getApp_link()));
                        startActivity(marketIntent);
                    }
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            })
        );

                // When ads are off, interstitialAd stays null. ShowInterstitialClickListener
                // checks for that and navigates directly.
                if (Ads_Static_Data.is_Ads_Active)
                {
                    interstitialAd = new InterstitialAd(this, Ads_Static_Data.FACEBOOK_INTERSTITIAL_1);
                interstitialAd.loadAd();
                try
                {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial displayed callback
                        }

                        // Navigates only when returnToApp is 1, which ShowInterstitialClickListener
                        // sets before showing the ad. A dismissal from any other trigger does
                        // nothing.
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            if (returnToApp == 1)
                            {
                                Intent intent = new Intent(getApplicationContext(), Ads_Launch_Activity.class);
                                // If Ads_Launch_Activity is already in the task, the activities
                                // above it are closed and it comes to the front instead of being
                                // stacked again.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // Starts loading the next ad, so a later tap on tvno can show one
                                // again.
                                interstitialAd.loadAd();
                            }

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad is loaded and ready to be displayed
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }
                    });
                } catch (Exception e)
                {
                }
            }


    }





    /**
     * Tries the developer page built from Ads_Static_Data.DEVELOPER_ID. If no app can open it, it
     * falls back to a store search for this package name.
     */
    class  MoreAppsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            try {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Ads_Static_Data.DEVELOPER_ID)));
            }
            catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + getPackageName() + "&hl=en")));
            }


        }
    }



    /**
     * The market scheme needs an installed store app to handle it. When none does, the same
     * details page is opened over http instead.
     */
    class  RateAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
            catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        }
    }

    /**
     * returnToApp is set first so that onInterstitialDismissed opens Ads_Launch_Activity. When no ad
     * is loaded, Ads_Launch_Activity is started directly.
     */
    class ShowInterstitialClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Set on every tap, before either branch, so the dismissal callback navigates once the
            // ad shown below is closed.
            returnToApp = 1;
            // interstitialAd is null when ads are inactive, and isAdLoaded is false while the ad
            // is still loading or after it failed.
            if (interstitialAd == null || !interstitialAd.isAdLoaded())
            {
                Intent i = new Intent(Ads_Close_Activity.this, Ads_Launch_Activity.class);
                startActivity(i);
            }
            else
              interstitialAd.show();
            }

    }

    /**
     * Sends the user to the launcher with a home intent, then finishes, so this screen is not on
     * the back stack when the app is reopened.
     */
    class HomeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();

        }
    }


    /**
     * Only onAdLoaded acts. On error the native_ad_container stays empty and the rest of the
     * screen is unaffected.
     */
    class NativeAdListener implements AdListener
    {
        @Override
        public void onError(Ad ad, AdError error)
        {
        }
        @Override
        public void onAdLoaded(Ad ad)
        {
            if (nativeAd.isAdLoaded())
            {
                // Drops any views previously registered to this ad before
                // registerViewForInteraction at the end of this method binds the new container.
                nativeAd.unregisterView();
            }
            // Add the Native Ad to your Android layout
            nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
            // The view is inflated with the container as parent so it gets the container's layout
            // params, but not attached yet (false). addView below attaches it exactly once.
            adView = (LinearLayout) LayoutInflater.from(Ads_Close_Activity.this).inflate(R.layout.ad_unit, nativeAdContainer, false);
            nativeAdContainer.addView(adView);

            ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

            // Setting text
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdBody.setText(nativeAd.getAdBody());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

            // Downloading and setting the ad icon.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

            // Downloading and setting the ad cover image.
            nativeAdMedia.setNativeAd(nativeAd);

            // Add the AdChoices icon
            LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(Ads_Close_Activity.this, nativeAd, true);
            // The AdChoices icon goes into its own container outside the inflated ad_unit view.
            adChoicesContainer.addView(adChoicesView);

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            // Register the Native Ad View and its children views to report impressions and handle
            // clicks.
            nativeAd.registerViewForInteraction(
                    nativeAdContainer,
                    clickableViews);
        }

        @Override
        public void onAdClicked(Ad ad)
        {

        }

        @Override
        public void onLoggingImpression(Ad ad)
        {

        }

    }

}
