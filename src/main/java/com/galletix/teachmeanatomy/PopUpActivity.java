/*
 * Shows a pop-up ad and finishes with a result code that tells the caller how it was closed. When
 * the network is available, it requests a publisher ad, custom-targeted with the ad type from
 * GlobalFunctions whenever that is non-null. Otherwise, or if the ad fails to load, it shows a
 * default image through loadDefaultAd instead. The close button returns RESULT_CANCELED, and
 * tapping the default image returns RESULT_FIRST_USER.
 */
package com.galletix.teachmeanatomy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class PopUpActivity extends AppCompatActivity {
    private PublisherAdView mPublisherAdView;
    private GlobalFunctions globalFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);

        Button closeButton = (Button) findViewById(R.id.buttonAdClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Tells the calling activity that the pop-up was dismissed without a tap on
                    // the default image.
                    setResult(RESULT_CANCELED);
                    finish();
            }
        });

        /*
        * Google ad
        * */
        mPublisherAdView = (PublisherAdView) findViewById(R.id.publisherAdView);
        final ImageView imgView = (ImageView) findViewById(R.id.imgViewBigAd);
        //If ad is clicked
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on the default image reports RESULT_FIRST_USER, because this class
                // sets no result for the publisher ad view.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        // Stays hidden until it is known whether the default image is needed.
        imgView.setVisibility(View.GONE);

        globalFunctions = new GlobalFunctions();
        String adType = globalFunctions.getAdType(this);

        // When offline, no ad request is built and the default image is shown at once.
        if (globalFunctions.isNetworkAvailable(this)) {
            //if an ad type can be set
            PublisherAdRequest adRequest;
            //custom targeting
            if (adType != null) {
                // Targets the request under the key "ims1", using the stored ad type as the value.
                adRequest = new PublisherAdRequest.Builder().addCustomTargeting("ims1",adType).build();
            } else {
                //build a non targeted ad request
                adRequest = new PublisherAdRequest.Builder().build();
            }

            // The listener is attached before loadAd, so both outcomes reach it. Each callback
            // leaves exactly one of the two views visible.
            mPublisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    globalFunctions.loadDefaultAd(imgView,PopUpActivity.this,1);
                    mPublisherAdView.setVisibility(View.GONE);
                    imgView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mPublisherAdView.setVisibility(View.VISIBLE);
                    imgView.setVisibility(View.GONE);
                }
            });

            mPublisherAdView.loadAd(adRequest);

        } else {

            //if there is not internet connection
            globalFunctions.loadDefaultAd(imgView, this,1);
            mPublisherAdView.setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);

        }

    }
}
