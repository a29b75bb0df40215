/*
 * Shows a scrolling list of news headlines scraped from HTML pages, and opens a tapped headline in
 * NewsResultActivity_rpi. onCreate starts PostTask, whose background request returns the page
 * text; onPostExecute hands that text to fillData, which parses it with Jsoup into myNews and
 * attaches MyListAdapter. myNews is the shared state: the adapter renders it,
 * NewsItemClickListener reads it by position, and NextPageTask appends to it using the nextPage
 * token that fillData saved. A failed first-page parse opens reTry's dialog, which either starts a
 * fresh PostTask or closes the screen.
 */
package com.jallelor.railwayenqury;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NewsMainActivity_rpi extends AppCompatActivity {
	
    /**
     * Every request goes through this single instance, and the progress dialog's cancel handler
     * calls closeConnect on the same object.
     */
    cls_Main clsMain = new cls_Main();
    /**
     * Backing list of the adapter: fillData clears and refills it, NextPageTask only appends to
     * it, and the click and scroll handlers index into it.
     */
    private List<cls_News> myNews = new ArrayList<cls_News>();
    PostTask postTask;
    NextPageTask nextPageTask;
    /**
     * Null until fillData parses a first page; NextPageTask sends it as the nextUrl parameter.
     */
    String nextPage;
    private Toolbar toolbar;
    /**
     * NewsScrollListener sets this to 1 when it starts NextPageTask. NextPageTask resets it to 0, but
     * only after a next page parses without an exception.
     */
    int nextFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_main_rpi);
		// The list stays empty until PostTask finishes, so the listeners registered next are in
		// place before any row exists.
		loadNews();
		registerClickCallback();		
		setToolbar();		
    }
	private void setToolbar() {		
		toolbar = (Toolbar) findViewById(R.id.toolbar);		
		toolbar.setTitle("News");
		setSupportActionBar(toolbar);		
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);		
		toolbar.setNavigationOnClickListener(new ToolbarBackListener());
	}
	class ToolbarBackListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {		
			finish();
		}		
	}
    public void loadNews(){
    	// A new task is built on each call because an AsyncTask instance can be executed only
    	// once.
    	postTask = new PostTask();        
        postTask.execute();	    
    }
    private void populateListView() {
        // Each call sets a new MyListAdapter, but every adapter wraps the same myNews list.
        ListView list = (ListView) findViewById(R.id.list_News);
        list.setAdapter(new MyListAdapter());
    }
    private void fillData(String message) {
    	try{
    	Document doc= Jsoup.parse(message);
        Elements ul = doc.select("ul");
        Elements p,li,a;
        // Keeps the first hidden input named nxtPageUrl for NextPageTask. If it is missing, get(0)
        // throws and the catch shows the retry dialog.
        nextPage = doc.select("input[name=nxtPageUrl]").get(0).val();        
        String[] tempID;
        myNews.clear();
        for(int k=0;k<ul.size();k++)
        {
        	// Only the first ul whose id is newsHeadline is read, because the break leaves the
        	// outer loop. If no ul matches, no adapter is set and no dialog is shown.
        	if(ul.get(k).attr("id").equals("newsHeadline")){
        		li = ul.get(k).children();        		
	        	for(int j=0;j<li.size();j++){
	        		p = li.get(j).select("p");
	        		a = li.get(j).select("a"); 
	        		// the article id is the last '-'-separated part of the link
	        		tempID = a.get(0).attr("href").split("-");
	        		// Only items with exactly three links are kept: the image src inside them, the
	        		// second link's text as headline, and all paragraph text. An item with no link
	        		// throws at a.get(0); a retried parse clears the items added before that.
	        		if (a.size()==3)
	        			myNews.add(new cls_News(a.select("img").attr("src"),a.get(1).text(), p.text(),tempID[tempID.length-1]));
	        	}
	        	populateListView();
	        	break;
        	}
        }        
    	}catch(Exception e){reTry();}    		    	    		
	}   
    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.list_News);

        list.setOnItemClickListener(new NewsItemClickListener());
        list.setOnScrollListener(new NewsScrollListener());
    }
    public void openNews(String id,String head,String img){
    	Intent intent = new Intent(this,NewsResultActivity_rpi.class);
    	intent.putExtra("id", id);
    	intent.putExtra("head", head);
    	intent.putExtra("img", img);
    	startActivity(intent);
    }    
    /**
     * The Retry button starts a fresh PostTask. The Cancel button shows a toast and finishes the
     * activity.
     */
    public void reTry(){    	
		  new AlertDialog.Builder(this)
	          .setTitle("Attention")
	          .setMessage("Server Busy. Please retry after some time")
	          .setIcon(R.drawable.fare)		          
	          .setPositiveButton("Retry", new RetryClickListener())
	          .setNegativeButton("Cancel", new CancelClickListener())
	          .show();
    }
    public class PostTask extends AsyncTask<String,String,String> {
		public ProgressDialog progressDialog = new ProgressDialog(NewsMainActivity_rpi.this);
		@Override			  
		protected String doInBackground(String... toSend) {			
			String url="http://m.dailyhunt.in/news/india/hindi";
			// Whatever funSendGET returns is delivered to onPostExecute on the main thread.
			return clsMain.funSendGET(url,"");
			} 
		@Override
	      protected void onPreExecute () {
	             super.onPreExecute();
	             progressDialog.setMessage("Loading News...");
	             // A ProgressDialog is cancelable by default, so pressing Back while loading
	             // reaches this listener.
	             progressDialog.setOnCancelListener(new PostTaskCancelListener());
	             progressDialog.show();
	      }
		class PostTaskCancelListener implements DialogInterface.OnCancelListener  {
			  @Override
			  public void onCancel(DialogInterface dialog) {			  
				  // postTask is the outer field, so this cancels the most recently started task.
				  postTask.cancel(true);
				  clsMain.closeConnect();
				  finish();
			  }			    
		}
		@Override
		protected void onPostExecute (String message)
		  {	  
			   // The spinner is dismissed first, so the retry dialog that fillData may open is not
			   // shown beneath it.
			   progressDialog.dismiss();    
			   fillData(message);				
		  }
	  }    
    class RetryClickListener implements DialogInterface.OnClickListener {
    	@Override
    	public void onClick(DialogInterface dialog, int whichButton) {
    		postTask = new PostTask();        
            postTask.execute();	
    	}
    }
    class CancelClickListener implements DialogInterface.OnClickListener {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
          Toast.makeText(NewsMainActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
          finish();
      }
    }
    public class NextPageTask extends AsyncTask<String,String,String> {		
			@Override			  
			protected String doInBackground(String... toSend) {			
				String url="http://m.dailyhunt.in/desktop_site/news/ajax/headline_content.php";
				// Unlike PostTask, this request sends the saved nextPage token as the nextUrl
				// parameter and passes a third URL argument.
				return clsMain.funSendGET(url,"nextUrl="+nextPage,"http://m.dailyhunt.in/news/india/english");
				} 
			@Override
			protected void onPostExecute (String message)
			  {	  
				try{
		        	Document doc= Jsoup.parse(message);
		            Elements p,li,a;		            
		            String[] tempID;            
		            // Every li in the reply is read, not only those under a newsHeadline list, and
		            // myNews is not cleared, so new rows follow the existing ones.
		            li = doc.select("li");
			        	for(int j=0;j<li.size();j++){
			        		p = li.get(j).select("p");
			        		a = li.get(j).select("a"); 
			        		tempID = a.get(0).attr("href").split("-");
			        		if (a.size()==3)
			        			myNews.add(new cls_News(a.select("img").attr("src"),a.get(1).text(), p.text(),tempID[tempID.length-1]));
			        	}
				   nextFlag = 0;
				}catch(Exception e){}
				((ArrayAdapter<?>) ((ListView) findViewById(R.id.list_News)).getAdapter()).notifyDataSetChanged();
			  }
		  } 
    /**
     * A scroll that stops with the last row on screen starts NextPageTask, unless one is still
     * running.
     */
    class NewsScrollListener implements AbsListView.OnScrollListener {
    	@Override
    	public void onScrollStateChanged(AbsListView view, int scrollState) {
    		// Example: with 20 rows, a task starts only when scrolling stops with position 19
    		// visible. The isEmpty check keeps a scroll before the first page loads from
    		// triggering a request.
    		if (scrollState == SCROLL_STATE_IDLE && nextFlag == 0 && !myNews.isEmpty() && view.getLastVisiblePosition() == myNews.size() - 1) {
    			nextFlag = 1;
    			nextPageTask = new NextPageTask();
    			nextPageTask.execute();
    		}
    	}
    	@Override
    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	}
    }
    class NewsItemClickListener implements AdapterView.OnItemClickListener {
    	@Override
    	public void onItemClick(AdapterView<?> adapterView, View viewClicked, int position, long id) {
    		// position maps straight into myNews because the adapter is built over that same list.
    		cls_News clickedNews = myNews.get(position);            
    		openNews(clickedNews.getnID(),clickedNews.getHeadLine(),clickedNews.getImg());
    	}
    }
    public boolean isOnline() {
    	ConnectivityManager connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = connMan.getActiveNetworkInfo();
    	// Counts a network that is still connecting as online.
    	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    		return true;
    	}
    	return false;
    }   
    private class MyListAdapter extends ArrayAdapter<cls_News> {
        public MyListAdapter() {
            // The adapter is given myNews itself, not a copy, so items added to myNews show up
            // after notifyDataSetChanged.
            super(NewsMainActivity_rpi.this, R.layout.news, myNews);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {       	       
        	View itemView = convertView;
        	// A recycled row view is reused as is; a new one is inflated only when none is
        	// offered.
        	if (itemView == null) {
        		itemView = getLayoutInflater().inflate(R.layout.news, parent, false);
        	}        	        	        
            cls_News currentNews = myNews.get(position);
            ImageView img= (ImageView)itemView.findViewById(R.id.imgN);
            // "-" marks an item with no image, and Picasso is not called for it.
            if (!currentNews.getImg().equals("-"))
            	Picasso.with(getContext()).load(currentNews.getImg()).into(img);
            TextView headText = (TextView) itemView.findViewById(R.id.tvHead);
            headText.setText(currentNews.getHeadLine());
            TextView txtNSnn = (TextView) itemView.findViewById(R.id.tvSnn);
            txtNSnn.setText(currentNews.getSnippet());
            return itemView;
        }        
    }   
/**
 * Fetches a bitmap through clsMain.downIMG on a background thread and sets it on an ImageView. The
 * view is held through a WeakReference, so a pending download does not keep it alive.
 */
class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private String url;
    private final WeakReference<ImageView> imageViewReference;

    public BitmapDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return clsMain.downIMG(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }
        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            // The reference is empty once the view has been garbage-collected, and then the bitmap
            // is dropped.
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
}
