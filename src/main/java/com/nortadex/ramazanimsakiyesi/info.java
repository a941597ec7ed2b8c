/*
 * Shows a scrolling list of title and description pairs, taken from two string-array resources
 * through infoAdapter. The screen also has a close button drawn with an icon font and a banner ad
 * that becomes visible only once it has loaded.
 */
package com.nortadex.ramazanimsakiyesi;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class info extends AppCompatActivity {

    private RecyclerView recyclerView;
    private infoAdapter iAdapter;
    String[] title, desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        // The button's text is drawn with the fontello.ttf font from the app assets.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontello.ttf");
        Button btnKapat = findViewById(R.id.info_btncikis);
        btnKapat.setTypeface(font);

        // The two arrays are matched by index in infoAdapter, which counts rows from title.
        title = getResources().getStringArray(R.array.info_title);
        desc = getResources().getStringArray(R.array.info_desc);
        recyclerView = findViewById(R.id.info_recycler_view);
        iAdapter = new infoAdapter(title, desc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(iAdapter);

        bannerReklam();
    }

    public void bannerReklam()
    {
        // Any failure here is swallowed, so the screen simply has no banner.
        try{
            final AdView mAdView = findViewById(R.id.info_adsbanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The banner is made visible only in onAdLoaded, so a failed load leaves it in
            // whatever visibility the layout gives it.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){}
    }

    /**
     * Acts only when the passed view is the close button; it finishes the activity.
     */
    public void Click(View view) {
        if (view.getId() == R.id.info_btncikis) {
            finish();
        }
    }
}
