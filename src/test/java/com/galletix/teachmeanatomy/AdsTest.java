/*
 * Robolectric tests that start the app on a Device harness and drive it through taps, drawer
 * entries and the quiz, checking which ad shows: the banner, the built-in default ad or the
 * interstitial activity. The purchase tests swap in a billing stub, feed the activity a hand-made
 * result, then read the flag through MainActivity.hasNoAds. Each test calls start first, because
 * every helper reads the device and main fields it sets.
 */
package com.galletix.teachmeanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Banners, the default ad, the interstitial and the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Billing as Play answers once the remove-ads item can be bought. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Answers RESPONSE_CODE 0 with an immutable PendingIntent on an empty intent, so
         * launchStore passes its check and starts an intent sender that the shadow activity
         * records.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(TeachMeAnatomy.getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    private Device device;
    private MainActivity main;

    /**
     * Stores both the harness and the started activity, which every helper below reads.
     */
    private void start(Device device) throws Exception {
        this.device = device;
        main = device.startApp();
    }

    // ---- ads ----

    @Test
    public void aPostBannerWithNoFillShowsTheDefaultAdWhoseTapTriesThePurchase() throws Exception {
        start(new Device());
        View post = openFromHome("Ulnar Nerve").getView();
        View banner = post.findViewById(R.id.publisherAdView);
        View defaultAd = post.findViewById(R.id.linearAdsNoInternet);
        // The default ad appears only after the banner gets no fill, so this polls instead of
        // checking once.
        waitFor("the default ad", () -> defaultAd.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(R.drawable.bannersmall, shadowOf(((ImageView) post.findViewById(R.id.adHolderQuiz)).getDrawable()).getCreatedFromResId());

        // With the no-argument Device the purchase cannot start, so the tap ends in an error toast
        // and no intent sender request.
        defaultAd.performClick();
        assertEquals("Error launching purchase.", ShadowToast.getTextOfLatestToast());
        assertNull("no purchase screen", shadowOf(main).getLastIntentSenderRequest());
    }

    @Test
    public void offlineThePostShowsTheDefaultAdAtOnce() throws Exception {
        start(new Device());
        // Clearing the active network sends the post into its offline branch.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GridView grid = (GridView) main.findViewById(R.id.gridViewUpdated);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // Tibia, the newest post
        // builds the post without running anything posted (online, the default ad would still be hidden here)
        main.getSupportFragmentManager().executePendingTransactions();
        View post = Device.shown(main).getView();

        assertEquals(View.VISIBLE, post.findViewById(R.id.linearAdsNoInternet).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.publisherAdView).getVisibility());
        post.findViewById(R.id.linearAdsNoInternet).performClick();
        assertEquals("Error launching purchase.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishingAPostQuizShowsTheInterstitialWhoseDefaultAdTapClosesIt() throws Exception {
        start(new Device());
        // Position 8 is the second side-menu post: 7 fixed screens, then index 1.
        Fragment post = openByBrowse(8, "The Heart", "Coronary Arteries");
        ((FragmentTabHost) post.getView().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        device.run(300);
        // The first question's right option is 3 and the second's is 1; after the second answer,
        // the score screen replaces the quiz in tabcontent.
        answer(post.getChildFragmentManager().findFragmentByTag("tab_id3"), 3);
        answer(main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent), 1);
        Fragment score = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        assertTrue("the score shows, not " + score, score instanceof ActivityPostQuizScore);

        // The interstitial is a separate activity, so it shows up as the next started intent
        // rather than as a fragment.
        Intent popUp = nextStartedActivity();
        assertNotNull("the interstitial opens", popUp);
        assertEquals(PopUpActivity.class.getName(), popUp.getComponent().getClassName());

        // Built from the captured intent, so the ad activity receives the same extras the app
        // sent.
        PopUpActivity ad = Robolectric.buildActivity(PopUpActivity.class, popUp).setup().get();
        View bigAd = ad.findViewById(R.id.imgViewBigAd);
        waitFor("the default interstitial", () -> bigAd.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ad.findViewById(R.id.publisherAdView).getVisibility());
        assertEquals(R.drawable.interstitial, shadowOf(((ImageView) bigAd).getDrawable()).getCreatedFromResId());
        // Tapping the default interstitial finishes it with result code 1.
        bigAd.performClick();
        assertTrue(ad.isFinishing());
        assertEquals(1, shadowOf(ad).getResultCode());
    }

    @Test
    public void theInterstitialWaitsAtLeast180SecondsBetweenScores() throws Exception {
        start(new Device());
        openFromHome("Ulnar Nerve");
        showScore();
        assertNotNull("the first score opens the interstitial", nextStartedActivity());
        // lastAd holds seconds since the epoch; the check allows up to a minute from now.
        long lastAd = prefs().getLong("lastAd", 0);
        assertTrue("lastAd is in seconds", Math.abs(lastAd - System.currentTimeMillis() / 1000) < 60);

        showScore();
        assertNull("none within 180 s", nextStartedActivity());

        // Moving lastAd back 181 s, one past the 180 s gap, makes the next score eligible; commit
        // writes synchronously before showScore reads it.
        prefs().edit().putLong("lastAd", System.currentTimeMillis() / 1000 - 181).commit();
        showScore();
        Intent popUp = nextStartedActivity();
        assertNotNull("one again once the last is older than 180 s", popUp);
        assertEquals(PopUpActivity.class.getName(), popUp.getComponent().getClassName());
    }

    // ---- remove-ads purchase ----

    @Test
    public void withUnpaidBillingThePurchaseFailsAndAdsStay() throws Exception {
        start(new Device());
        // The no-argument Device's billing does not offer the item, so launchStore throws before
        // requesting any screen.
        assertThrows(IllegalStateException.class, main::launchStore);
        assertNull("no purchase screen", shadowOf(main).getLastIntentSenderRequest());
        assertFalse(MainActivity.hasNoAds(main));
    }

    @Test
    public void aPaidRemoveAdsPurchaseHidesEveryAd() throws Exception {
        // PaidBilling lets the buy intent succeed, so buy can reach onActivityResult.
        start(new Device(new PaidBilling()));
        buy(Activity.RESULT_OK, 0, "remove_ads");
        assertTrue(MainActivity.hasNoAds(main));

        View post = openFromHome("Ulnar Nerve").getView();
        // Gives the post time to settle its ads before both are checked as hidden.
        device.run(300);
        assertEquals(View.GONE, post.findViewById(R.id.publisherAdView).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.linearAdsNoInternet).getVisibility());
        showScore();
        assertNull("no interstitial", nextStartedActivity());
    }

    @Test
    public void anotherItemOrAFailedPurchaseKeepsTheAds() throws Exception {
        start(new Device(new PaidBilling()));
        // Each case fails a different condition in onActivityResult: first the product id, then
        // the non-zero RESPONSE_CODE, then the cancelled result code.
        buy(Activity.RESULT_OK, 0, "another_item");
        assertFalse("another item", MainActivity.hasNoAds(main));
        buy(Activity.RESULT_OK, 1, "remove_ads");
        assertFalse("a failed response", MainActivity.hasNoAds(main));
        buy(Activity.RESULT_CANCELED, 0, "remove_ads");
        assertFalse("a cancelled purchase", MainActivity.hasNoAds(main));
    }

    // Helpers

    /** Starts the purchase and hands the activity the result as Play would. */
    private void buy(int resultCode, int response, String productId) throws Exception {
        // Needs billing that answers 0; otherwise launchStore throws here.
        main.launchStore();
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertNotNull("the purchase screen opens", request);
        nextStartedActivity(); // Play's purchase screen, which the result below stands for
        // The purchase data holds only productId, the one field onActivityResult reads.
        Intent data = new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
        // Delivers the result with the request code the activity used, as the system would when
        // the purchase screen closes.
        shadowOf(main).internalCallDispatchActivityResult(null, request.requestCode, resultCode, data);
        device.run(100);
    }

    private Fragment openFromHome(String title) throws Exception {
        // Taps the home grid cell by its title, then returns whatever fragment is shown next.
        device.tap((GridView) main.findViewById(R.id.gridViewUpdated), title);
        return Device.shown(main);
    }

    /**
     * Opens a drawer entry, then taps each title in turn in the browse grid on screen, and returns
     * the last screen reached.
     */
    private Fragment openByBrowse(int drawerPosition, String... titles) throws Exception {
        Fragment shown = device.openDrawerEntry(main, drawerPosition);
        for (String title : titles) {
            device.tap((GridView) shown.getView().findViewById(R.id.gridView), title);
            shown = Device.shown(main);
        }
        return shown;
    }

    /** Taps the right option of the shown quiz question and Continue. */
    private void answer(Fragment quiz, int rightOption) throws Exception {
        ListView options = (ListView) quiz.getView().findViewById(R.id.optionsListView);
        // Position and id are both the option index.
        options.performItemClick(options.getAdapter().getView(rightOption, null, options), rightOption, rightOption);
        // Each answer opens a dialog whose Continue button moves on to the next question or to the
        // score.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        device.run(300);
    }

    /** The score screen of a post quiz, placed as the quiz places it. */
    private void showScore() throws Exception {
        // Score 100 and post id 112 are placed directly in tabcontent, skipping the quiz itself.
        Fragment score = new ActivityPostQuizScore();
        Bundle args = new Bundle();
        args.putInt("score", 100);
        args.putInt("id", 112);
        score.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, score).commit();
        device.run(300);
    }

    private Intent nextStartedActivity() {
        return shadowOf(main).getNextStartedActivity();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    /**
     * Repeats device.run(50) until the condition holds, failing with the given name once 20 s of
     * wall time have passed.
     */
    private void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " did not show");
            }
            device.run(50);
        }
    }
}
