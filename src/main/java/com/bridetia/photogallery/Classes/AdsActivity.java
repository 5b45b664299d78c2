/*
 * Fetches a JSON list of ads over HTTP with Volley and shows them in a RecyclerView, opening an
 * ad's link in an outside viewer when it is tapped. onCreate binds the views and calls loadAds.
 * Volley delivers the response, and a worker thread parses it into adItems. messageHandler, back
 * on the main thread, then hides the progress bar and shows either linTop with the list or
 * linBottom. setupAdapter runs only after code 1 with at least one item.
 */
package com.bridetia.photogallery.Classes;

import adapters.AdAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridetia.photogallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.AdItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity {


    LinearLayout linTop,linBottom;
    RecyclerView recAds;
    AdAdapter adsAdapter;
    ProgressBar progressBar;


    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage may change views even though the parse thread sends the messages.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            progressBar.setVisibility(View.GONE);

            switch (msg.what) {
                case 1:
                    // A response with no "frame" key still sends code 1, but the list stays empty
                    // and this ends in the else branch.
                    if (adItems.size() > 0) {
                        linBottom.setVisibility(View.GONE);
                        linTop.setVisibility(View.VISIBLE);
                        setupAdapter();
                    } else {
                        linBottom.setVisibility(View.VISIBLE);
                        linTop.setVisibility(View.GONE);
                    }
                    break;

                // Codes 2 and 3 come from the parse thread: the response or an entry did not parse
                // as expected (2), or a null was hit (3). Items added before the failure stay in
                // adItems but are not shown.
                default:
                    linBottom.setVisibility(View.VISIBLE);
                    linTop.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });
    ArrayList<AdItem> adItems = new ArrayList<>();

    /**
     * Builds a new adapter over the shared adItems list each time it runs and attaches it; the
     * click listener reads the same list by position.
     */
    private void setupAdapter() {

        adsAdapter = new AdAdapter(AdsActivity.this, adItems, new AdAdapter.OnAdClickListener() {
            @Override
            public void onAdClick(int position) {
                // Any exception while parsing the link or starting the activity, such as no app
                // being able to open it, is dropped, so the tap does nothing.
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItems.get(position).getLinkUrl()));
                    startActivity(intent);
                } catch (Exception e) {

                }

            }
        });
        recAds.setAdapter(adsAdapter);
    }

    /**
     * Needs progressBar, linTop and linBottom already bound, which is why onCreate calls it only
     * after findViewById. Items are appended to adItems, which is not cleared here.
     */
    public void loadAds() {

        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://www.frames.example/photoframestore/servicecall.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs off the main thread; results reach the views only through
                        // messageHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    Log.d("JSON", "JSON");
                                    if (jsonObject.has("frame")) {
                                        JSONArray frameArray = jsonObject.getJSONArray("frame");
                                        for (int i = 0; i < frameArray.length(); i++) {
                                            JSONObject object = frameArray.getJSONObject(i);
                                            // getString throws JSONException when a key is absent,
                                            // so one incomplete entry stops the loop and sends
                                            // code 2.
                                            String name = object.getString("name_url");
                                            String imageurl = object.getString("img_url");
                                            String linkurl = object.getString("link_url");
                                            AdItem adModel = new AdItem(name, imageurl, linkurl);
                                            adItems.add(adModel);

                                        }
                                    }
                                    messageHandler.sendEmptyMessage(1);
                                } catch (JSONException e) {
                                    messageHandler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    messageHandler.sendEmptyMessage(3);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            // Volley calls this on the main thread, so it sets the views directly instead of going
            // through messageHandler.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                linBottom.setVisibility(View.VISIBLE);
                linTop.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Log.d("JSON", "getParams");
                return params;
            }
        };

        // The first attempt times out after 90 s. One retry is allowed, and the 1.0 multiplier
        // adds another 90 s to its timeout, so the retry waits up to 180 s.
        request.setRetryPolicy(
                new DefaultRetryPolicy(90000, 1, 1.0f));
        Volley.newRequestQueue(AdsActivity.this).add(request);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_actiity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linBottom = (LinearLayout) findViewById(R.id.linBottom);
        linTop = (LinearLayout) findViewById(R.id.linTop);
        recAds = (RecyclerView) findViewById(R.id.recAds);
        progressBar = (ProgressBar) findViewById(R.id.progresss);

        recAds.setLayoutManager(new LinearLayoutManager(this));


        loadAds();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
