/*
 * Tests reading posts through Robolectric, with the app launched fresh before each test: opening
 * posts from the home grid or by browsing, the article's WebView content and link handling, the
 * images tab and the zoom screen, the favourites star, and the rating prompt. Posts are opened by
 * tapping grid cells by their title through Device.tap, and the result is read as the fragment in
 * the main container. Link handling is exercised by calling the WebView client's
 * shouldOverrideUrlLoading directly and then letting Device.run process any navigation or toast.
 * Favourites and the prompt counter are checked in the default SharedPreferences under fav_tma,
 * times and noMore.
 */
package com.galletix.teachmeanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;

/** Reading a post, its images, favourites and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    private Device device;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        device = new Device();
        main = device.startApp();
    }

    // ---- reading a post ----

    @Test
    public void readingAPostShowsTheDecodedArticleAndItsSiteLinksOpenThePost() throws Exception {
        // openFromHome casts the shown fragment, so the test fails with a ClassCastException if
        // the tap did not open a post.
        ActivityPostDetail ulnar = openFromHome("Ulnar Nerve");

        // The shadow records the last loadDataWithBaseURL call: data holds the generated HTML and
        // baseUrl the folder that relative paths resolve against.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(ulnar)).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains(">Ulnar Nerve</div>"));
        assertTrue("decoded text", page.data.contains(
                "<p>The ulnar nerve is the terminal branch of the medial cord of the brachial plexus (C8 and T1)."));
        assertTrue("decoded image", page.data.contains("<img src=\"2019/01/ulnar-nerve-diagram.png\" alt=\"Ulnar nerve at the elbow\" />"));
        assertTrue(page.data.contains("href=\"../../teachmeanatomy.css\""));
        // The relative href is resolved against the base URL to find a file on disk; new File(URI)
        // accepts only file URIs.
        File css = new File(URI.create(page.baseUrl).resolve("../../teachmeanatomy.css"));
        assertTrue("the stylesheet link reaches the copied stylesheet " + css, css.isFile() && css.length() > 0);

        // A true return means the client took the navigation itself and switched to post 111
        // instead of letting the WebView load the page.
        assertTrue(followLink(ulnar, "http://medsite.example/median-nerve/"));
        assertShowsPost(111, "Median Nerve");
    }

    @Test
    public void aLinkThroughARedirectOpensTheRedirectedPost() throws Exception {
        // First checks that the article really contains the link that is followed next.
        ActivityPostDetail valves = openFromHome("Heart Valves");
        assertTrue(shadowOf(webView(valves)).getLastLoadDataWithBaseURL().data
                .contains("href=\"http://medsite.example/coronary-circulation/\""));

        followLink(valves, "http://medsite.example/coronary-circulation/");
        // The link's target redirects, and the post that opens is the redirect's target, post 211.
        assertShowsPost(211, "Coronary Arteries");
    }

    @Test
    public void anUnknownSiteLinkShowsTheErrorAndStaysOnThePost() throws Exception {
        ActivityPostDetail ulnar = openFromHome("Ulnar Nerve");

        // The site link is handled but matches no post, so the error toast shows and the same
        // fragment instance stays on top.
        assertTrue(followLink(ulnar, "http://medsite.example/no-such-page/"));
        assertEquals("Error loading content, please try to update the app and try again", ShadowToast.getTextOfLatestToast());
        assertSame(ulnar, Device.shown(main));
    }

    @Test
    public void aLinkOutsideTheSiteIsNeitherFollowedNorReported() throws Exception {
        ActivityPostDetail ulnar = openFromHome("Ulnar Nerve");

        // Even for another host the client returns true, so the WebView never loads the page, and
        // no toast is shown.
        assertTrue("the page must not navigate away", followLink(ulnar, "http://elsewhere.example/median-nerve/"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertSame(ulnar, Device.shown(main));
    }

    // ---- post images ----

    @Test
    public void theImagesTabPagesThroughTheImagesAndATapZoomsUntilASingleTap() throws Exception {
        // Drawer position 10 opens a region grid; the two titles are tapped in turn down to the
        // Femur post.
        ActivityPostDetail femur = openByBrowse(10, "Bones of the Lower Limb", "Femur");
        FragmentTabHost tabs = (FragmentTabHost) femur.getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1); // what the tab's tap does; Robolectric's TabHost does not wire the indicator taps
        device.run(300);

        // The child fragment tagged tab_id2 is the images tab; tab_id1 holds the article WebView.
        View images = femur.getChildFragmentManager().findFragmentByTag("tab_id2").getView();
        assertEquals("Femur", ((TextView) images.findViewById(R.id.txtActivityBrowseTitle)).getText().toString());
        ViewPager pager = (ViewPager) images.findViewById(R.id.viewpager);
        assertEquals("one page per image", 2, pager.getAdapter().getCount());
        // The first page is kept so its image can be clicked after paging.
        View page = pager.getChildAt(0);
        assertEquals("Femur, anterior view", ((TextView) page.findViewById(R.id.txtPostImageTitle)).getText().toString());
        // Paging to the second image; device.run lets the pager settle before its page is read.
        pager.setCurrentItem(1);
        device.run(300);
        assertEquals("Head and neck of the femur", ((TextView) pager.getChildAt(1).findViewById(R.id.txtPostImageTitle)).getText().toString());

        page.findViewById(R.id.imageViewPost).performClick();
        // getNextStartedActivity returns the intent the click recorded and removes it, because
        // Robolectric does not launch the activity itself.
        Intent zoomIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityImageZoom.class.getName(), zoomIntent.getComponent().getClassName());
        assertEquals("2019/01/femur-diagram.png", zoomIntent.getStringExtra("imageSrc"));

        // The zoom activity is built by hand from the recorded intent, so its extras reach it as
        // the app set them.
        ActivityController<ActivityImageZoom> controller = Robolectric.buildActivity(ActivityImageZoom.class, zoomIntent).setup();
        ActivityImageZoom zoom = controller.get();
        ImageViewTouch image = (ImageViewTouch) zoom.findViewById(R.id.imageViewZoom);
        assertNotNull("the image shows", image.getDrawable());
        assertFalse(zoom.isFinishing());

        // A single tap finishes the zoom activity only after the double-tap wait has passed, which
        // singleTap idles through.
        singleTap(image);
        assertTrue("a single tap closes the zoom", zoom.isFinishing());
    }

    // ---- favourites ----

    @Test
    public void theStarAddsAPostToFavouritesWhichOpensItAndASecondTapRemovesIt() throws Exception {
        openFromHome("Ulnar Nerve");
        // clickMenuItem calls the activity's options item handler as a toolbar tap would.
        shadowOf(main).clickMenuItem(R.id.action_fav);
        device.run(100);
        // Favourites are stored as post ids in string form; Ulnar Nerve is post 112.
        assertEquals(Collections.singleton("112"), favourites());
        // starIcon gives the resource id the toolbar icon was created from, so the two drawables
        // can be told apart.
        assertEquals(R.drawable.favourite_on, starIcon());

        // Drawer position 3 shows the favourites grid.
        Fragment favouritesScreen = device.openDrawerEntry(main, 3);
        GridView grid = (GridView) favouritesScreen.getView().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        device.tap(grid, "Ulnar Nerve");
        assertShowsPost(112, "Ulnar Nerve");

        shadowOf(main).clickMenuItem(R.id.action_fav);
        device.run(100);
        assertTrue(favourites().isEmpty());
        assertEquals(R.drawable.favourite, starIcon());

        // The reset makes sure the toast checked below comes only from opening the empty
        // favourites screen.
        ShadowToast.reset();
        device.openDrawerEntry(main, 3);
        assertEquals("You have not selected any favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingOneFavouriteKeepsTheOthers() throws Exception {
        openFromHome("Ulnar Nerve");
        shadowOf(main).clickMenuItem(R.id.action_fav);
        // Back returns from the post to the home grid, which openFromHome needs.
        main.onBackPressed();
        device.run(300);
        openFromHome("Tibia");
        shadowOf(main).clickMenuItem(R.id.action_fav);
        device.run(100);
        // Tibia is post 412, so both ids are now stored in the set.
        assertEquals(Set.of("112", "412"), favourites());

        main.onBackPressed();
        device.run(300);
        openFromHome("Ulnar Nerve");
        // When the post is reopened, the star is drawn from the stored set, not from the earlier
        // tap.
        assertEquals("the star shows the post is a favourite", R.drawable.favourite_on, starIcon());
        shadowOf(main).clickMenuItem(R.id.action_fav);
        device.run(100);
        // Removing one id leaves the other id in the set.
        assertEquals(Collections.singleton("412"), favourites());

        GridView grid = (GridView) device.openDrawerEntry(main, 3).getView().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Tibia", Device.text(grid.getAdapter().getView(0, null, grid), R.id.txtViewPostName));
    }

    // ---- rating prompt ----

    @Test
    public void theTenthOpeningAsksForARatingAndDontShowAgainStopsIt() throws Exception {
        openAndClosePosts(9);
        // getLatestDialog is null only if no dialog of any kind has been shown since the test
        // began.
        assertNull("no rating prompt before the tenth opening", ShadowDialog.getLatestDialog());

        openFromHome("Tibia");
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the tenth opening asks for a rating", rate);
        assertTrue(rate.isShowing());
        // The negative button rates, the positive button postpones and the neutral button turns
        // the prompt off.
        assertEquals("Rate it", rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Later", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Don't show again", rate.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        device.run(100);
        // noMore is the stored flag that turns the prompt off.
        assertTrue(prefs().getBoolean("noMore", false));

        main.onBackPressed();
        device.run(100);
        // Ten more openings would be enough to trigger a prompt; the latest dialog staying the
        // same object proves none was shown.
        openAndClosePosts(10);
        assertTrue("the count went on", prefs().getInt("times", 0) >= 10);
        assertSame("never asked again", rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterLaterTheCountStartsAgainFromZero() throws Exception {
        openAndClosePosts(10);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(first);
        // times is reset to 0 when the prompt shows, not when a button is chosen.
        assertEquals("the counter is reset when the prompt shows", 0, prefs().getInt("times", -1));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.run(100);

        // After Later, nine openings bring the counter back to 9 without a new prompt; the tenth
        // brings a new dialog instance.
        openAndClosePosts(9);
        assertSame("not asked again before ten more openings", first, ShadowDialog.getLatestDialog());
        openAndClosePosts(1);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue("asked again on the tenth opening after Later", second != first && second.isShowing());
    }

    // Helpers

    private ActivityPostDetail openFromHome(String title) throws Exception {
        // Taps the cell with this title in the home screen's updated grid, then returns whatever
        // fragment the main container shows.
        device.tap((GridView) main.findViewById(R.id.gridViewUpdated), title);
        return (ActivityPostDetail) Device.shown(main);
    }

    /** Opens the side-menu region at the drawer position and taps down through the titles. */
    private ActivityPostDetail openByBrowse(int drawerPosition, String... titles) throws Exception {
        // Each title is looked up in the grid of the fragment that the previous tap showed; the
        // last fragment must be a post, otherwise the cast fails.
        Fragment shown = device.openDrawerEntry(main, drawerPosition);
        for (String title : titles) {
            device.tap((GridView) shown.getView().findViewById(R.id.gridView), title);
            shown = Device.shown(main);
        }
        return (ActivityPostDetail) shown;
    }


    /**
     * Each iteration opens Tibia from home and goes back, so each one adds one opening to the
     * prompt counter.
     */
    private void openAndClosePosts(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            openFromHome("Tibia");
            main.onBackPressed();
            device.run(100);
        }
    }

    private static WebView webView(ActivityPostDetail detail) {
        return (WebView) detail.getChildFragmentManager().findFragmentByTag("tab_id1").getView().findViewById(R.id.webView);
    }

    /**
     * Calls the installed client as the WebView would for a navigation; device.run then lets any
     * fragment switch or toast take place before the result is checked.
     */
    private boolean followLink(ActivityPostDetail detail, String url) throws Exception {
        WebView webView = webView(detail);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(webView, url);
        device.run(300);
        return handled;
    }

    /**
     * Checks the fragment type, its id argument and the title in the loaded HTML, so a post with
     * the wrong content still fails.
     */
    private void assertShowsPost(int id, String title) {
        Fragment shown = Device.shown(main);
        assertTrue("a post is shown, not " + shown, shown instanceof ActivityPostDetail);
        assertEquals(id, shown.getArguments().getInt("id"));
        assertTrue(title + " is shown", shadowOf(webView((ActivityPostDetail) shown)).getLastLoadDataWithBaseURL().data
                .contains(">" + title + "</div>"));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    private Set<String> favourites() {
        // An empty set is the default, so the check works before any favourite is stored.
        return prefs().getStringSet("fav_tma", Collections.<String>emptySet());
    }

    private int starIcon() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_fav).getIcon()).getCreatedFromResId();
    }

    /** A finger down and up on the image, then the wait in which no second tap comes. */
    private static void singleTap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
