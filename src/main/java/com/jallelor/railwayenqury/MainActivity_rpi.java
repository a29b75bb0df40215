/*
 * Home menu that opens one of seven feature screens and routes each through an interstitial ad
 * when one is ready. Only when Const_vision.isActive_adMob is set does onCreate load a banner and
 * create and load the interstitial with AdDismissRedirectListener attached. When the flag is off,
 * interstitialAd stays null and every button opens its screen directly. The button handlers and
 * the dismissal listener share nextScreen: values 1 to 6 map to fixed screens and any other value
 * to the news screen.
 */
package com.jallelor.railwayenqury;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Home screen. Each button stores its destination in nextScreen and shows the interstitial if one is
 * loaded, otherwise it opens the screen directly. Dismissing the ad opens the stored destination.
 */
public class MainActivity_rpi extends AppCompatActivity {

	private AdView mAdView;
	private InterstitialAd interstitialAd;
	private InterstitialAd interstitialAdFB;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	private NativeExpressAdView adView;
	private Toolbar toolbar;
	/**
	 * Written by each button before show() and read on dismissal, for example funFare sets 5 and
	 * dismissal then opens FareMainActivity_rpi.
	 */
	int nextScreen;
	LinearLayout btn1;
	private TextView txtMessage;
	private Context nContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_rpi);
	
		setPageView("Home");
		setToolbar();
		// Used by the listener classes to build intents for this activity.
		nContext=this;
		
		// Banner and interstitial are set up only under this flag; with it off, interstitialAd
		// stays null, which every button handler checks.
		if(Const_vision.isActive_adMob)
		{
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			
			interstitialAd = new InterstitialAd(this, Const_vision.FB_INTRESTITIAL_AD_PUB_ID);
		}
		
		// Runs under the same flag as the block above, so interstitialAd has already been created
		// here.
		if(Const_vision.isActive_adMob) 
		{
			 interstitialAd.loadAd();	
             try
             {
	               // An exception while attaching the listener is ignored, leaving the ad without
	               // the redirect on dismissal.
	               interstitialAd.setAdListener(new AdDismissRedirectListener());
             } catch (Exception e) {}		
		}
	}
	
	 class NoOpInterstitialAdListener implements InterstitialAdListener{
	 	    
    	  @Override
	      public void onError(Ad ad, AdError adError) { }
	      
	      @Override
	      public void onAdLoaded(Ad ad) { }
	      
	      @Override
	      public void onAdClicked(Ad ad) { }
	      
	      @Override
	      public void onLoggingImpression(Ad ad) { }
	      
	      @Override
	      public void onInterstitialDisplayed(Ad ad) { }
	      
	      @Override
	      public void onInterstitialDismissed(Ad ad) { }

	 }  
	 
	 class NoOpAdListener extends AdListener{
		 	    
	      @Override
	      public void onAdLoaded() { }
	      
	      @Override
	      public void onAdOpened() { }
	}  
	 
	 private void requestNewInterstitial() {
		    AdRequest adRequest = new AdRequest.Builder()
		            .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
		            .build();

		    mInterstitialAd.loadAd(adRequest);
	 }
	 
	 
	/**
	 * The navigation arrow finishes this activity through MainToolbarClickListener.
	 */
	private void setToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Indian Train Inquiry");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
		toolbar.setNavigationOnClickListener(
			new MainToolbarClickListener());
	}
	
	class MainToolbarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	public void setPageView(String mess) 
	{
	}
	 
	 /**
	  * On dismissal, opens the screen stored in nextScreen and loads a fresh ad so a later tap can show
	  * one again.
	  */
	 class AdDismissRedirectListener implements InterstitialAdListener {
	        @Override
	        public void onInterstitialDisplayed(Ad ad) {
	        }

	        @Override
	        public void onInterstitialDismissed(Ad ad) {
	        	// Each branch starts its screen and then reloads the ad, so a later button tap can
	        	// find one loaded and show it again.
	        	if(nextScreen==1)
	    		{
	            	Intent intent=new Intent(nContext,SchaduleActivity_rpi.class);
	            	// CLEAR_TOP reuses an existing instance of the target in this task and
	            	// finishes the activities above it, instead of stacking another copy.
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					interstitialAd.loadAd();
	    		}
	        	else if(nextScreen==2)
	    		{
	            	Intent intent=new Intent(nContext,SeatMainActivity_rpi.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					interstitialAd.loadAd();
	    		}
	        	else if(nextScreen==3)
	    		{
	            	Intent intent=new Intent(nContext,TrainBtwStationActivity_rpi.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					interstitialAd.loadAd();
	    		}
	        	else if(nextScreen==4)
	    		{
	            	Intent intent=new Intent(nContext,PnrMainActivity_rpi.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					interstitialAd.loadAd();
	    		}
	        	else if(nextScreen==5)
	    		{
	            	Intent intent=new Intent(nContext,FareMainActivity_rpi.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					interstitialAd.loadAd();
	    		}
	        	else if(nextScreen==6)
	    		{
	            	Intent intent=new Intent(nContext,LiveTrainMainActivity_rpi.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					interstitialAd.loadAd();
	    		}
	        	else
	    		{
	            	// Reached for nextScreen 7, set by test, and for any value not matched above.
	            	Intent intent=new Intent(nContext,NewsMainActivity_rpi.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					interstitialAd.loadAd();
	    		}
	        }

	        @Override
	        public void onError(Ad ad, AdError adError) {
	        }

	        @Override
	        public void onAdLoaded(Ad ad) {
	        }

	        @Override
	        public void onAdClicked(Ad ad) {
	        }

	        @Override
	        public void onLoggingImpression(Ad ad) {
	        }
	    }


	/**
	 * nextScreen must be set before show(), because the dismissal callback reads it to choose the
	 * screen.
	 */
	public void btnTrainSchadule(View v)
	{
		 nextScreen=1;
		 // The null check covers the flag-off case. Without a loaded ad the screen opens at once,
		 // without the CLEAR_TOP flag that the dismissal path adds.
		 if(interstitialAd != null && interstitialAd.isAdLoaded()) 
		 {
		   interstitialAd.show();
		 }
		 else
		 {
			 setPageView("Schadule");
		     startActivity(new Intent(this,SchaduleActivity_rpi.class));		
         }
		
	}
	
	public void funAVL(View v)
	{
		 // 2 makes dismissal open SeatMainActivity_rpi.
		 nextScreen=2;
		 if(interstitialAd != null && interstitialAd.isAdLoaded()) 
		 {
		   interstitialAd.show();
		 }
		 else
		 {
			 setPageView("AVL");
		     startActivity(new Intent(this,SeatMainActivity_rpi.class));
         }
	}
	
	public void btnbtnfndTrain(View v)
	{
		 // 3 makes dismissal open TrainBtwStationActivity_rpi.
		 nextScreen=3;
		 if(interstitialAd != null && interstitialAd.isAdLoaded()) 
		 {
		   interstitialAd.show();
		 }
		 else
		 {
			 setPageView("TBS");
		     startActivity(new Intent(this,TrainBtwStationActivity_rpi.class));		
          }
		 
	}
	
	public void funPNR(View v)
	{
		 // 4 makes dismissal open PnrMainActivity_rpi.
		 nextScreen=4;
		 if(interstitialAd != null && interstitialAd.isAdLoaded()) 
		 {
		   interstitialAd.show();
		 }
		 else
		 {
			 setPageView("PNR");
		     startActivity(new Intent(this,PnrMainActivity_rpi.class));
          }
		 
	}
	
	public void funFare(View v)
	{
		 // 5 makes dismissal open FareMainActivity_rpi.
		 nextScreen=5;
		 if(interstitialAd != null && interstitialAd.isAdLoaded()) 
		 {
		   interstitialAd.show();
		 }
		 else
		 {
			 setPageView("Fare");
		     startActivity(new Intent(this,FareMainActivity_rpi.class));
         }
		 
	}
	
	public void funLive(View v)
	{
		 // 6 makes dismissal open LiveTrainMainActivity_rpi.
		 nextScreen=6;
		 if(interstitialAd != null && interstitialAd.isAdLoaded()) 
		 {
		   interstitialAd.show();
		 }
		 else
		 {
			 setPageView("Live");
		     startActivity(new Intent(this,LiveTrainMainActivity_rpi.class));
         }
		 
	}
	
    public void test(View v)
	{
		 // 7 has no branch of its own in the dismissal listener and falls through to the news
		 // screen.
		 nextScreen=7;
		 if(interstitialAd != null && interstitialAd.isAdLoaded()) 
		 {
		   interstitialAd.show();
		 }
		 else
		 {
			 setPageView("News");
		     startActivity(new Intent(this,NewsMainActivity_rpi.class));
         }
	}
    
	/**
	 * Only calls super; no ad or view state is refreshed on return to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	
    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network netInfo is null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
