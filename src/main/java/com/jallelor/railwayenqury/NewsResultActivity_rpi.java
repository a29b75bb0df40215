/*
 * Shows one news article: the headline and image URL come from the Intent extras set by the list
 * screen, and the body text is fetched in two pages by article id. onCreate starts PostTask with
 * pgId 1, and its onPostExecute parses the reply with Jsoup and feeds each paragraph's text to
 * bindResult. bindResult writes the body and, on the first paragraph, raises pgId to 2 and starts
 * the second-page task. pgId is therefore state shared by the request URL, the progress dialog and
 * bindResult. A parse failure opens reTry's dialog, which repeats the request or finishes.
 */
package com.jallelor.railwayenqury;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NewsResultActivity_rpi extends AppCompatActivity {
	
	PostTask postTask;
	String newsID;
	/**
	 * Holds 1 while the first page loads and 2 after that; bindResult raises it only from 1, so it
	 * never goes past 2.
	 */
	Integer pgId;	
	private Toolbar toolbar;
	cls_Main clsMain = new cls_Main();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_result_rpi);		
		Intent intent = getIntent();        
        TextView textView = (TextView)findViewById(R.id.tvHead);
        ImageView  image = (ImageView)findViewById(R.id.img);
        // The image is loaded straight from the URL that the list screen passed in the img extra.
        Picasso.with(this).load(intent.getStringExtra("img")).into(image);
        textView.setText(intent.getStringExtra("head"));
        pgId=1;
    	newsID = intent.getStringExtra("id");
        postTask = new PostTask();	        
        postTask.execute(newsID);	
        setToolbar();
	}
	
	private void setToolbar() {		
		toolbar = (Toolbar) findViewById(R.id.toolbar);		
		toolbar.setTitle("News");
		setSupportActionBar(toolbar);		
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);		
		toolbar.setNavigationOnClickListener(new ResultToolbarBackListener());
	}
	class ResultToolbarBackListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {		
			finish();
		}
	}
	// the first page replaces the text and starts loading the second page, which is appended
	public void bindResult(String data){
		TextView t = (TextView)findViewById(R.id.tvNew);
		// Example: if page 1 yields paragraphs A and B, A sets the text to "A\n \n", moves pgId to
		// 2 and requests page 2. B then takes the pgId==2 branch and is appended, and page 2's
		// paragraphs are appended when that task finishes.
		if (pgId==1){
			t.setText(data+"\n \n");
			pgId++;
			// A fresh task is needed because the first one is still inside its onPostExecute and
			// cannot run again.
			postTask = new PostTask();        
	        postTask.execute(newsID);
		}  
		else if (pgId==2)
			t.setText(t.getText()+data+"\n \n");		
	}
	public void reTry(){    	
		  new AlertDialog.Builder(this)
	          .setTitle("Attention")
	          .setMessage("Server Busy. Please retry after some time")
	          .setIcon(R.drawable.fare)		          
	          .setPositiveButton("Retry", new ResultRetryClickListener())
	          .setNegativeButton("Cancel", new ResultCancelClickListener())
	          .show();
    }
	public boolean isOnline() {
    	ConnectivityManager connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = connMan.getActiveNetworkInfo();
    	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    		return true;
    	}
    	return false;
    }
	public class PostTask extends AsyncTask<String,String,String> {
		public ProgressDialog progressDialog = new ProgressDialog(NewsResultActivity_rpi.this);
		@Override			  
		protected String doInBackground(String... toSend) {			
			// pgId is read when the request is built, so the task started from bindResult asks for
			// pageNumber=2.
			String url="http://api-news.dailyhunt.in/api/v1/news/article/content?pageNumber="+pgId+"&articleId="+toSend[0]+"&newsPaperKey=thatshindi&includeExternalAds=true&referrerFlow=HEADLINES";
			return clsMain.funSendGET(url,"");
			} 
		@Override
	      protected void onPreExecute () {
	             super.onPreExecute();	             
	             // Only the first page shows the dialog and its cancel handler; the second page
	             // loads without either.
	             if (pgId==1){
	            	 progressDialog.setMessage("Loading News...");
	            	 progressDialog.setOnCancelListener(new ResultPostTaskCancelListener());
	            	 progressDialog.show();
	             }
	             
	      }
		@Override
		protected void onPostExecute (String message)
		  {	  
			   if (pgId==1)
			   progressDialog.dismiss();
			   // An exception while parsing or binding opens the retry dialog. Paragraphs already
			   // bound stay on screen.
			   try{
		        	Document doc= Jsoup.parse(message);
		            Elements p = doc.select("p");
			        	for(int j=0;j<p.size();j++){			        		
			        		bindResult(p.get(j).text());
			        	}
				   	  
				}catch(Exception e){reTry();}								
		  }
		class ResultPostTaskCancelListener implements DialogInterface.OnCancelListener  {
			  @Override
			  public void onCancel(DialogInterface dialog) {			  
				  // postTask refers to the activity field, so this cancels whichever task was
				  // started last.
				  postTask.cancel(true);
				  clsMain.closeConnect();
				  finish();
			  }			    
		}
	  }
	class ResultRetryClickListener implements DialogInterface.OnClickListener {
	    	@Override
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		// The retry keeps the current pgId, so a failure after the first page asks for
	    		// page 2 again.
	    		postTask = new PostTask();        
	            postTask.execute(newsID);	
	    	}
	}
	class ResultCancelClickListener implements DialogInterface.OnClickListener {
	      @Override
	      public void onClick(DialogInterface dialog, int whichButton) {
	          Toast.makeText(NewsResultActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
	          finish();
	      }
	}
}
