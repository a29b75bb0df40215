/*
 * PNR inquiry screen: it checks a typed PNR and opens PnrResultActivity_rpi with it, lists earlier
 * PNRs read from shared preferences, and can show ads. onCreate builds the banner and the
 * interstitial only when Const_vision.isActive_adMob is set, then fills the history with getInfo
 * and sets the toolbar. funGetPNR shows a loaded interstitial first and leaves the length check to
 * PnrAdClosedListener, which then requests the next interstitial; with no loaded ad it checks at
 * once. Both the typed entry and taps on history rows reach the result screen through getPNR.
 */
package com.jallelor.railwayenqury;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PnrMainActivity_rpi extends AppCompatActivity {
	private ListView listView;

	private Context context;
	private Context nContext;
	private Activity activity;
	private AdView adView;	
	/**
	 * Assigned at the start of onCreate even when ads are off, so funGetPNR can call isLoaded
	 * without a null check.
	 */
	private InterstitialAd mInterstitialAd;
	private Toolbar toolbar;
	
	/**
	 * An interstitial is shown once per load, so this runs again each time one closes.
	 */
	private void requestNewInterstitial() {
	    mInterstitialAd.loadAd(new AdRequest.Builder()
	    			.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
	            .build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pnr_main_rpi);
		nContext = this;
        activity = this;
        context = getApplicationContext();
		mInterstitialAd = new InterstitialAd(this);
		if (Const_vision.isActive_adMob){
		// Any exception during ad setup is ignored and the screen stays usable; the unconfigured
		// interstitial from before the try is kept unless the reassignment below has already run.
		try
	     { 
			RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
			adView = new AdView(this,Const_vision.FB_BANNER_PUB_ID, AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.loadAd();	        
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
			mInterstitialAd.setAdListener(new PnrAdClosedListener());
	        requestNewInterstitial();
		  }
	  catch (Exception e) {}	
		}
		getInfo();
		setToolbar();
	}	
	private void setToolbar() {		
		toolbar = (Toolbar) findViewById(R.id.toolbar);		
		toolbar.setTitle("PNR Inquiry");
		setSupportActionBar(toolbar);		
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);		
		toolbar.setNavigationOnClickListener(new PnrToolbarBackListener());
	}
	class PnrToolbarBackListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {		
			finish();
		}
	}
	class PnrAdClosedListener extends AdListener {
		    @Override
		    public void onAdClosed() {
		    	ClearableEditText txtPNRno = (ClearableEditText)findViewById(R.id.txtPNRno);			
				// Only the length is checked: any 10 characters pass, whether or not they are
				// digits.
				if (txtPNRno.getText().toString().length()!=10)
					txtPNRno.setError( "Enter Valid 10 digit PNR no" );
				else
					getPNR(txtPNRno.getText().toString());
		    	requestNewInterstitial();
		    }
	}
	    
	public void funGetPNR(View v){
		// When an ad is ready, the check and the navigation wait until the user closes it.
		if (mInterstitialAd.isLoaded())
			mInterstitialAd.show();
		else{
			ClearableEditText txtPNRno = (ClearableEditText)findViewById(R.id.txtPNRno);			
			if (txtPNRno.getText().toString().length()!=10)
				txtPNRno.setError( "Enter Valid 10 digit PNR no" );
			else
				getPNR(txtPNRno.getText().toString());
		}		
	}
	public void getInfo(){
		SharedPreferences pref = getSharedPreferences("PNR", Context.MODE_PRIVATE);	
		// Null when no history has been saved; that hides the clear button and blanks the heading.
		String id =pref.getString("id", null); 
		Button btn = (Button) findViewById(R.id.btnClear);
		TextView txt = (TextView) findViewById(R.id.fHead);
	    if(id!=null)
	    {
	    	// stored PNR numbers are separated by '^'
	    	String[] temp=id.split("\\^");
	    	btn.setVisibility(View.VISIBLE);
	    	txt.setText("PNR History");
	    	// Example: a stored value of two numbers joined by '^' becomes two rows, each shown as
	    	// stored.
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_dropdown_item,temp);
	    	listView = (ListView)findViewById(R.id.Pnr_list);
	    	listView.setAdapter(adapter);
	    	listView.setOnItemClickListener(new PnrHistoryItemClickListener());
	    }
	    else
	    {	
	    	btn.setVisibility(View.INVISIBLE);
	    	txt.setText("");
	    }
	}
	class PnrHistoryItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			 // A tapped history row goes straight to getPNR without the 10-character check.
			 String itemValue = (String) listView.getItemAtPosition(position);
			 getPNR(itemValue);
		}
	}	
	public void getPNR(String mess){		
		Intent intent = new Intent(this,PnrResultActivity_rpi.class);
		intent.putExtra("mess", mess); 
        startActivity(intent);    
	}
	public void funClear(View v){
		SharedPreferences pref = getSharedPreferences("PNR", Context.MODE_PRIVATE);
		// clear() removes every key in the PNR preferences file, not only id; the activity then
		// finishes.
		pref.edit().clear().commit();
		finish();
	}
	public boolean isOnline() {
    	ConnectivityManager connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = connMan.getActiveNetworkInfo();
    	// A connection that is still being set up also counts as online.
    	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    		return true;
    	}
    	return false;
    }
}
