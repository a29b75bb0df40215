/*
 * Shows one article: the header image and headline come from the launching intent, and the body
 * text is fetched by article ID in two pages whose p elements are joined into one TextView. pgId
 * holds the page being fetched and is read by each PostTask when it builds its URL. Page 1 runs
 * behind a progress dialog; the first paragraph bound from it sets the text, moves pgId to 2 and
 * starts the page-2 task. Every later paragraph from either page is appended, and any parse
 * failure offers a retry of the current page.
 */
package com.fenvilin.railwayenqury;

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
import com.jallelor.railwayenqury.cls_Main;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NewsResultActivity_rpi extends AppCompatActivity {

    PostTask  postTask;
    cls_Main clsMain = new cls_Main();
    /**
     * Page number, 1 or 2; PostTask uses it for the URL and to decide on the dialog, and
     * bindResult uses it to choose between setting and appending.
     */
    Integer pgId;
    String newsID;
    private Toolbar toolbar;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_result_rpi);

        Intent intent = getIntent();

        TextView temp = (TextView) findViewById(R.id.tvHead);

        ImageView img = (ImageView) findViewById(R.id.img);
        Picasso.with(this).load(intent.getStringExtra("img")).into(img);

        temp.setText(intent.getStringExtra("head"));
        pgId = 1;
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
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener());
    }


    /**
     * Called once per paragraph. Example: page 1 has paragraphs A and B. A sets the text to "A"
     * plus blank lines, sets pgId to 2 and starts page 2; B then sees pgId 2 and is appended, and
     * page-2 paragraphs follow.
     */
    public void bindResult(String str){
        TextView t = (TextView) findViewById(R.id.tvNew);

        if (pgId == 1){

        t.setText(str + "\n \n");
        pgId++;

        postTask = new PostTask();
        postTask.execute(newsID);

        }else if (pgId == 2){
            t.setText(t.getText() + str + "\n \n");
        }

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

        public ProgressDialog progressDialog = new ProgressDialog(NewsResultActivity_rpi.this);

        @Override
        protected String doInBackground(String... arg0) {
            // pgId is read when the background work runs, after bindResult has set it, so the
            // second task asks for pageNumber=2.
            return clsMain.funSendGET("http://api-news.dailyhunt.in/api/v1/news/article/content?pageNumber="+pgId+
                            "&articleId="+arg0[0]+"&newsPaperKey=thatshindi&includeExternalAds=true&referrerFlow=HEADLINES",""
                    );
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page shows the dialog; page 2 loads quietly under text already on
            // screen.
            if (pgId == 1) {
                progressDialog.setMessage("Loading News...");
                progressDialog.setOnCancelListener(new ProgressCancelListener());
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String tempData) {
            // The dialog is dismissed before the paragraphs are bound, because binding the first
            // paragraph changes pgId to 2.
            if (pgId == 1){
            progressDialog.dismiss();}
            try {
                Document doc = Jsoup.parse(tempData);
                Elements p = doc.select("p");

                for (int k = 0; k < p.size(); k++) {

                    bindResult(p.get(k).text());

                }
            }catch (Exception e){
                // A retry starts a new PostTask with pgId unchanged, so a failure on page 2
                // fetches page 2 again and appends to the text already shown.
                reTry();
            }

        }

        class ProgressCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancel stops the task and connection before finish so no result is delivered to
                // the closed screen.
                postTask.cancel(true);
                clsMain.closeConnect();
                finish();
            }
        }

    }

    class ToolbarBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            finish();

        }
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            postTask = new PostTask();
            postTask.execute(newsID);

        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(NewsResultActivity_rpi.this, "Try again after some time :(", Toast.LENGTH_LONG).show();
            finish();

        }
    }
}
