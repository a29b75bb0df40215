/*
 * Fetches a page of news headlines in the background, parses its HTML with Jsoup into cls_News
 * rows shown in a ListView, and opens NewsResultActivity_rpi when a row is tapped. PostTask loads
 * the first page behind a progress dialog and hands the HTML to fillData, which also stores the
 * next-page token in nextPage. When the user stops scrolling on the last row, NewsScrollListener
 * runs NextPageTask, which sends that token and appends parsed rows to the same myNews list the
 * adapter wraps. nextFlag keeps a second NextPageTask from starting while one is running. A failed
 * first-page parse shows a retry dialog, and cancelling either dialog closes the activity.
 */
package com.fenvilin.railwayenqury;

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
import com.jallelor.railwayenqury.cls_Main;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NewsMainActivity_rpi extends AppCompatActivity {

    /**
     * Current first-page task, kept in a field so ProgressCancelListener can cancel it and
     * RetryClickListener can replace it with a fresh one.
     */
    PostTask postTask;
    cls_Main clsMain = new cls_Main();
    /**
     * fillData clears the list before it parses, so a retry after a partial parse starts afresh.
     */
    private List<cls_News> myNews = new ArrayList<cls_News>();
    private Toolbar toolbar;
    /**
     * Value of the hidden input named nxtPageUrl on the first page; NextPageTask sends it as the
     * nextUrl parameter. It stays null until fillData gets past that lookup.
     */
    String nextPage;
    // Set to 1 by NewsScrollListener when it starts NextPageTask.
    int nextFlag = 0;
    NextPageTask nextPageTask;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_main_rpi);
        // loadNews only starts the task; its result reaches fillData on the UI thread after
        // onCreate returns, so the list listeners below are already registered when rows arrive.
        loadNews();
        registerClickCallback();
        setToolbar();
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("News");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener());
    }

    public void loadNews(){

            postTask = new PostTask();
            postTask.execute();


    }

    /**
     * The adapter wraps myNews itself, so rows that NextPageTask later adds to myNews appear once
     * notifyDataSetChanged is called, without building a new adapter.
     */
    private void populateListView() {
        ArrayAdapter<cls_News> adapter = new MyListAdapter();

        ListView list = (ListView) findViewById(R.id.list_News);

        list.setAdapter(adapter);
    }

    private void fillData(String tempNewsData){

        try{

        Document doc = Jsoup.parse(tempNewsData);

        Elements ul = doc.select("ul");
        // get(0) throws when the page has no nxtPageUrl input, which jumps to reTry before the
        // clear below, leaving myNews as it was.
        nextPage = doc.select("input[name=nxtPageUrl]").get(0).val();
        myNews.clear();

        for (int k = 0; k < ul.size(); k++){
        // Only the first ul with id newsHeadline is read; the break after populateListView ends
        // the scan. If no ul matches, no adapter is set and no dialog is shown.
        if(ul.get(k).attr("id").equals("newsHeadline")) {

            Elements li = ul.get(k).children();

            for (int j = 0; j < li.size(); j++) {

                Elements p = li.get(j).select("p");
                Elements a = li.get(j).select("a");
                // The ID is the last dash-separated part of the first link's href, so "x-y-42"
                // gives "42". An item with no link throws and stops the scan; a retried parse
                // clears the rows added before it.
                String [] tempID=a.get(0).attr("href").split("-");
                // Only items with exactly three links become rows: the image is the src of the
                // first image inside the links, the headline is the second link's text, and the
                // snippet is the joined text of every p in the item.
                if (a.size() == 3)
                    myNews.add(new cls_News(a.select("img").attr("src"), a.get(1).text() , p.text() , tempID[tempID.length-1]));

            }

            populateListView();
            break;
        }
        }

        }catch (Exception e){
            // Any parse failure, including a null or non-page response, ends up here and offers a
            // retry.
            reTry();
        }
    }

    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.list_News);
        list.setOnItemClickListener( new NewsItemClickListener());
        list.setOnScrollListener(new NewsScrollListener());
    }



    /**
     * The extras keys id, head and img are the ones NewsResultActivity_rpi reads in its onCreate.
     */
    public void openNews (String id,String head , String img){
        Intent intent = new Intent(this, NewsResultActivity_rpi.class);
        intent.putExtra("id", id);
        intent.putExtra("head", head);
        intent.putExtra("img", img);

        startActivity(intent);
    }

    public void reTry() {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(R.drawable.fare)
                .setPositiveButton("Retry", new RetryClickListener())
                .setNegativeButton("Cancel", new CancelClickListener())
                .show();
    }


    /**
     * True when there is an active network that is connected or connecting; false when there is
     * none.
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


    //AsyncTasks



    public class PostTask extends AsyncTask< String , String , String> {

        /**
         * Each PostTask builds its own dialog, so a retry shows a new one rather than reusing a
         * dismissed one.
         */
        public ProgressDialog progressDialog = new ProgressDialog(NewsMainActivity_rpi.this);

        @Override
        protected String doInBackground(String... arg0) {
            String url = "http://m.dailyhunt.in/news/india/hindi";
            // The response string goes unchanged to onPostExecute and then to fillData.
            return clsMain.funSendGET(url , "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading News...");
            // Cancelling the dialog, for example with the back key, abandons the load and closes
            // the screen.
            progressDialog.setOnCancelListener(new ProgressCancelListener());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String tempNewsData) {
            progressDialog.dismiss();
            fillData(tempNewsData);

        }

        class ProgressCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Both the task and the open connection are stopped before finish, so no result
                // arrives for a finished activity.
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }

    }

    //AsyncTask1

    public class NextPageTask extends AsyncTask< String , String , String> {

        @Override
        protected String doInBackground(String... arg0) {
            // The page URL is sent with nextUrl set to the token saved by fillData, plus a second
            // page URL.
            return clsMain.funSendGET("http://m.dailyhunt.in/desktop_site/news/ajax/headline_content.php"
                    , "nextUrl=" + nextPage,
                    "http://m.dailyhunt.in/news/india/english");
        }


        @Override
        protected void onPostExecute(String tempNewsData) {

            try{

                Document doc = Jsoup.parse(tempNewsData);

                // Every li in the response is parsed as fillData parses a headline item and
                // appended to myNews, after the rows already shown.
                Elements li = doc.select("li");

                for (int k = 0; k < li.size(); k++) {


                    Elements p = li.get(k).select("p");
                    Elements a = li.get(k).select("a");
                    String [] tempID=a.get(0).attr("href").split("-");
                    if (a.size() == 3)
                        myNews.add(new cls_News(a.select("img").attr("src"), a.get(1).text() , p.text() , tempID[tempID.length-1]));

                }


                // Reached only when the whole response parses; clearing the flag lets the next
                // stop at the last row fetch another page.
                nextFlag = 0;
            }catch (Exception e){

            }
            ((ArrayAdapter<?>) ((ListView) findViewById(R.id.list_News)).getAdapter()).notifyDataSetChanged();

        }

    }

    //Listener Classes

    class ToolbarBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            finish();

        }
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
                postTask = new PostTask();
                postTask.execute();
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(NewsMainActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
            finish();

        }
    }

    // A scroll that stops with the last row on screen starts NextPageTask, unless one is still
    // running.
    class NewsScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // For example, with 20 rows the task starts only when the last visible position is 19.
            // With an empty list size-1 would be -1, which the isEmpty check excludes.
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

    class NewsItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick (AdapterView<?> parent, View viewClicked, int position, long id){
            // position indexes myNews directly because the adapter is built on that same list.
            cls_News clickedNews = myNews.get(position);
            openNews(clickedNews.getnID(),clickedNews.getHeadLine(),clickedNews.getImg());
        }
    }

    /**
     * Loads one bitmap in the background for an ImageView held only weakly, so a pending download
     * does not keep a discarded view alive.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

        private String url;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }


        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {

            return clsMain.downIMG(params[0]);


        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task still reaches here; its bitmap is replaced by null, which clears
            // the view's image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);

                }
            }
        }
    }

    //Adaptors

    private class MyListAdapter extends ArrayAdapter<cls_News> {
        public MyListAdapter() {
            // Passing myNews makes the adapter read the activity's list, so getCount follows its
            // size.
            super(NewsMainActivity_rpi.this, R.layout.news, myNews);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Make sure we have a view to work with (may have been given null)
            View itemView = convertView;
            // A recycled row view is reused when one is passed in; otherwise the news row layout
            // is inflated.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.news, parent, false);
            }

            //Find original news
            cls_News currentNews = myNews.get(position);


            ImageView img = (ImageView) itemView.findViewById(R.id.imgN);

            // "-" marks a row without an image, for which Picasso is not called.
            if (!currentNews.getImg().equals("-")) {
                Picasso.with(getContext()).load(currentNews.getImg()).into(img);
            }



            TextView temp = (TextView) itemView.findViewById(R.id.tvHead);
            temp.setText(currentNews.getHeadLine());

            temp = (TextView) itemView.findViewById(R.id.tvSnn);
            temp.setText(currentNews.getSnippet());




            return itemView;

        }
    }

}
