/*
 * AsyncTask that is built with a billing service handle and a Context, keeps both in fields, and
 * returns an empty string from its background step.
 */
package com.galletix.teachmeanatomy.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.android.vending.billing.IInAppBillingService;

public class InAppBillingService extends AsyncTask<String,Integer,String> {

    private IInAppBillingService mService;
    private Context mContext;
    private String mPremiumUpgradePrice;
    private String mGasPrice;

    protected InAppBillingService(IInAppBillingService service,Context c) {
        mService = service;
        mContext = c;
    }

    protected String doInBackground(String... strings) {
        return "";
    }


}
