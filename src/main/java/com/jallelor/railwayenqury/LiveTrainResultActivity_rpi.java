/*
 * Shows a train's live running status. onCreate takes the query from the "mess" extra and starts a
 * PostTask, which fetches the status page in the background behind a cancelable progress dialog.
 * onPostExecute parses the HTML with Jsoup and copies label/value rows of the ResTab table into
 * the layout's text views. Any failure while parsing opens a retry dialog. Retry and the refresh
 * button both rerun the fetch with the query saved in messT.
 */
package com.jallelor.railwayenqury;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LiveTrainResultActivity_rpi extends AppCompatActivity {

	/**
	 * Latest fetch, replaced on each refresh or retry; the progress dialog's cancel listener
	 * cancels whichever task this points to when it fires.
	 */
	PostTask postTask;
	private Toolbar toolbar;
	
	/**
	 * Shared by every task: doInBackground sends the request through it and the cancel listener
	 * closes its connection.
	 */
	cls_Main clsMain = new cls_Main();
	/**
	 * Kept so retry and refresh resend exactly the query the screen was opened with.
	 */
	String messT="";
	int rFlag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_train_result_rpi);
	
		setToolbar();
		// Becomes data[0] in doInBackground.
		messT=getIntent().getStringExtra("mess");	
		postTask=new PostTask();
		postTask.execute(messT);
	}
	
	class FinishOnClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{		
			finish();
		}
	}
	
	private void setToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Train Running Status");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
		toolbar.setNavigationOnClickListener(
			new ResultToolbarClickListener());
	}
	
	class ResultToolbarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	public class PostTask extends AsyncTask<String, String,String> {

		/**
		 * Built with each task, so every fetch gets its own dialog tied to this activity.
		 */
		public ProgressDialog progressDialog= new ProgressDialog(LiveTrainResultActivity_rpi.this);		
		
		class ProgressCancelListener implements DialogInterface.OnCancelListener {
		
		    @Override
		    public void onCancel(DialogInterface dialog) {
		         // A cancelled AsyncTask skips onPostExecute, so the page is never parsed; the
		         // connection is closed and the screen left.
		         postTask.cancel(true);	   
		         clsMain.closeConnect();
		         finish();
		    }
		}
		

		@Override
		protected String doInBackground(String... data) {
			
			// The path prefix is read from the liveURL preferences on every run; when nothing is
			// stored the built-in prefix is used.
			String param= getSharedPreferences("liveURL", Context.MODE_PRIVATE).getString("url", null);
			if(param==null) param="q?opt";
			
			// funSendGET receives the status address, the query and a second address on the same
			// service; its string result goes to onPostExecute.
			return clsMain.funSendGET("http://enquiry.indianrail.gov.in/mntes/"+param+"=TrainRunning&subOpt=ShowRunC",data[0],"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=TrainRunning&subOpt=FindStationList");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			
			progressDialog.setMessage("Loading Live Status...");			
			progressDialog.setOnCancelListener(new ProgressCancelListener());			
			progressDialog.show();	
		}

		@Override
		protected void onPostExecute(String mess) {
			// Dismissed before parsing so the dialog is gone even when the catch shows the retry
			// dialog.
			progressDialog.dismiss();
			Document doc;
			try {
		
				doc = Jsoup.parse(mess);
				// With no ResTab element, table is null and the select below throws, which lands
				// in the catch.
				Element table = doc.getElementById("ResTab");
				Elements rows = table.select("tr");
				
				// The train number comes from the first input with class ask4; if there is none,
				// get(0) throws after the rows are already shown.
				Elements rTrno=doc.select("input.ask4");
				
				// Indexed by table row number, one slot per row.
				String[] temp = new String[rows.size()];
				
				// Reinflating resets fields from an earlier refresh to layout defaults, and the
				// toolbar must be set up again on the new views.
				setContentView(R.layout.activity_live_train_result_rpi);
				setToolbar();
				
				for (int i = 0; i < rows.size(); i++) {
				    Element row = rows.get(i);
				    Elements cols = row.select("td");
				    
				    // Only two-cell rows are label/value pairs; cell 0 is compared exactly against
				    // each label.
				    if(cols.size()==2)
					{ 
					     temp[i]=cols.get(1).text();
					     
					     // Actual and Expected Departure both fill tedep, and Actual and Expected
					     // Arrival both fill tearr, so the later row in the table is what stays
					     // shown.
					     if(cols.get(0).text().equals("Delay Arrival"))
					     {
					    	 TextView tadel=(TextView)findViewById(R.id.tadel);
					    	 tadel.setText(cols.get(1).text());
					    	 
					    	 // The background marks whether the arrival text contains "Delayed",
					    	 // using one colour for delayed and another otherwise.
					    	 if(cols.get(1).text().contains("Delayed")) tadel.setBackgroundColor(Color.parseColor("#FF0000"));
					    	 else tadel.setBackgroundColor(Color.parseColor("#088a08"));
					     }
					     else if(cols.get(0).text().equals("Scheduled Departure"))		
					    	 ((TextView)findViewById(R.id.tsdep)).setText(cols.get(1).text());
					     else if(cols.get(0).text().equals("Actual Departure"))		
					    	 ((TextView)findViewById(R.id.tedep)).setText(cols.get(1).text());
					     else if(cols.get(0).text().equals("Delay Departure"))
					     {
					       TextView tddel=(TextView)findViewById(R.id.tddel);
					       tddel.setText(cols.get(1).text());
					    
					       // Same delayed/not-delayed background choice for departure, with its
					       // own pair of colours.
					       if(cols.get(1).text().contains("Delayed")) tddel.setBackgroundColor(Color.parseColor("#ffff0000"));
					       else tddel.setBackgroundColor(Color.parseColor("#E57373"));
					     }
					     else if(cols.get(0).text().equals("Exp. Platform No."))
					     {
						    	 ((TextView)findViewById(R.id.txttpf)).setText("PF. "+cols.get(1).text());
					     }
					     else if(cols.get(0).text().equals("Last Location"))
					     {
						    	 ((TextView)findViewById(R.id.tupdt)).setText(cols.get(1).text());
						    	 // Leaves the row loop, so rows after Last Location are not read.
						    	 break;
					     }
					     else if(cols.get(0).text().equals("Train Name"))		
					    	 ((TextView)findViewById(R.id.tna)).setText(cols.get(1).text());
					     else if(cols.get(0).text().equals("Journey Station"))		
					    	 ((TextView)findViewById(R.id.tstn)).setText("Journey Station- "+cols.get(1).text());
					     else if(cols.get(0).text().equals("Journey Date"))		
					    	 ((TextView)findViewById(R.id.tdt)).setText(cols.get(1).text());
					     else if(cols.get(0).text().equals("Scheduled Arrival"))		
					    	 ((TextView)findViewById(R.id.tsarr)).setText(cols.get(1).text());
					     else if(cols.get(0).text().equals("Expected Arrival"))		
					    	 ((TextView)findViewById(R.id.tearr)).setText(cols.get(1).text());
					     else if(cols.get(0).text().equals("Expected Departure"))		
					    	 ((TextView)findViewById(R.id.tedep)).setText(cols.get(1).text());
					     else if(cols.get(0).text().equals("Actual Arrival"))		
					    	 ((TextView)findViewById(R.id.tearr)).setText(cols.get(1).text());
					}
					   
				}
				((TextView)findViewById(R.id.tnu)).setText(rTrno.get(0).val()+"- Running Status");
	
			} catch (Exception e) {
				// Any exception from parsing or view lookup ends up here.
				reTry();
			}
	
		}
	}
	
	/**
	 * Retry starts a new fetch; Cancel shows a toast and closes the screen.
	 */
	public void reTry(){

		new AlertDialog.Builder(this)		
		    .setTitle("Attention")
		    .setMessage("Server Busy. Please retry after some time")
		    .setIcon(R.drawable.fare)
		    .setPositiveButton("Retry", new RetryClickListener())
		    .setNegativeButton("Cancel",new CancelClickListener())
		    .show();
	}
	
	
	class RetryClickListener implements  DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{			
			// A new PostTask is needed because an AsyncTask instance can execute only once.
			postTask=new PostTask();
			postTask.execute(messT);
		}
	}
	
	class CancelClickListener implements  DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{	
			Toast.makeText(LiveTrainResultActivity_rpi.this,"Try again after some time :(" , Toast.LENGTH_SHORT).show();	
			finish();
		}
	}
	
	/**
	 * Click handler for the refresh view; it needs a new task for the same reason as retry.
	 */
	public void getRefresh(View v){
		
		postTask=new PostTask();
		postTask.execute(messT);
	
	}

	/**
	 * Pressing Close finishes the activity.
	 */
	public void shMess(String mes){

		new AlertDialog.Builder(this)		
		    .setTitle("Attention")
		    .setMessage(mes)
		    .setIcon(R.drawable.fare)
		    .setPositiveButton("Close", new FinishOnClickListener())
		    .show();
	}

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
		{
			return true;
		}
		return false;
	}
}
