/*
 * Robolectric tests of finding content: the home grid, walking regions from the drawer down to a
 * post, a region opened from the side menu, and toolbar search order and word matching. Each test
 * starts the app through the shared Device harness and reads the shown screen through
 * Device.shown. The assertions read the grid cells actually laid out, so a post that is in the
 * adapter but off screen fails.
 */
package com.galletix.teachmeanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home grid, browsing by region and search, with the search rules. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final Device device = new Device();

    // ---- home grid ----

    @Test
    public void homeGridShowsNewestLeafPostsAndOpensOne() throws Exception {
        MainActivity main = device.startApp();
        GridView grid = (GridView) main.findViewById(R.id.gridViewUpdated);
        // Newest first, and only posts without children are listed.
        assertEquals(Arrays.asList("Tibia", "Trigeminal Nerve", "Heart Valves", "Ulnar Nerve"), titles(grid));

        // Index 1 is Trigeminal Nerve, whose post id is 312.
        device.tap(grid, 1);

        assertPostShown(main, 312);
    }

    // ---- browse by region ----

    @Test
    public void browseByRegionWalksDownToAPost() throws Exception {
        MainActivity main = device.startApp();
        Fragment regions = device.openDrawerEntry(main, 1);
        assertTrue(regions instanceof ActivityBrowse);
        assertEquals("Browse by Region", title(regions));
        assertEquals(Arrays.asList("Upper Limb", "Thorax", "Head and Neck", "Lower Limb"), titles(grid(regions)));

        // Index 1 is Thorax, which opens as a browse screen with parent 200.
        device.tap(grid(regions), 1);
        Fragment thorax = Device.shown(main);
        assertBrowse(thorax, 200, "Thorax", "The Heart");

        device.tap(grid(thorax), 0);
        Fragment heart = Device.shown(main);
        assertBrowse(heart, 210, "The Heart", "Coronary Arteries", "Heart Valves");

        // Index 1 of The Heart's children is Heart Valves, a leaf, so a post screen with id 212
        // opens.
        device.tap(grid(heart), 1);
        assertPostShown(main, 212);
    }

    @Test
    public void sideMenuRegionOpensItsChildren() throws Exception {
        MainActivity main = device.startApp();

        // Seven fixed screens come first, so 7 + 2 is index 2 of the side-menu posts. That post
        // has children, so it opens a browse screen with its id as parent rather than a post.
        Fragment shown = device.openDrawerEntry(main, 7 + 2); // the third side-menu post
        assertBrowse(shown, 300, "Head and Neck", "Cranial Nerves");
    }

    // ---- search ----

    @Test
    public void searchListsTitleHitsThenContentHits() throws Exception {
        MainActivity main = device.startApp();

        Fragment results = search(main, "femur");

        assertTrue(results instanceof ActivityBrowse);
        assertEquals("femur", title(results));
        // Femur matches title and content but is listed once, before the content-only hit.
        assertEquals(Arrays.asList("Femur", "Bones of the Lower Limb"), titles(grid(results)));

        device.tap(grid(results), 0);
        assertPostShown(main, 411);
    }

    // ---- rules: search words ----

    @Test
    public void searchMatchesAnyWordIgnoringCase() throws Exception {
        MainActivity main = device.startApp();

        Fragment results = search(main, "TIBIA valves");

        // Either word matches regardless of case; title hits (Heart Valves, Tibia) come before
        // content-only hits (Bones of the Lower Limb, Femur).
        assertEquals(Arrays.asList("Heart Valves", "Tibia", "Bones of the Lower Limb", "Femur"), titles(grid(results)));
    }

    @Test
    public void aMissingHomeImageSendsToSyncOnce() throws Exception {
        MainActivity main = device.startApp();
        // Removing one home cell's image file makes that cell fail to load.
        assertTrue(new File(main.getFilesDir(), "teachmeanatomy/wp-content/uploads/2019/01/trigeminal-nerve.png").delete());

        device.openDrawerEntry(main, 0); // home again: the other cells' images load after this one
        // Only one toast appears even though more cells load after the missing one, and the app
        // moves on to the updates screen.
        assertEquals("the other cells' images do not repeat it", 1, ShadowToast.shownToastCount());
        assertTrue(Device.shown(main) instanceof ActivityUpdates);
    }

    // ---- helpers ----

    private Fragment search(MainActivity main, String words) throws Exception {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, running the same listener as the keyboard's search key.
        searchView.setQuery(words, true);
        device.run(300);
        return Device.shown(main);
    }

    private static void assertBrowse(Fragment fragment, int parent, String title, String... children) {
        assertTrue("a browse screen, not " + fragment, fragment instanceof ActivityBrowse);
        // Checks the parent id argument, the shown title and the children in grid order.
        assertEquals(parent, fragment.getArguments().getInt("parent"));
        assertEquals(title, title(fragment));
        assertEquals(Arrays.asList(children), titles(grid(fragment)));
    }

    private static void assertPostShown(MainActivity main, int postId) {
        Fragment shown = Device.shown(main);
        assertTrue("a post screen, not " + shown, shown instanceof ActivityPostDetail);
        assertEquals(postId, shown.getArguments().getInt("id"));
    }

    private static GridView grid(Fragment fragment) {
        return (GridView) fragment.getView().findViewById(R.id.gridView);
    }

    private static String title(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.txtActivityBrowseTitle)).getText().toString();
    }

    /** The post names in the grid's cells as laid out on screen. */
    private static List<String> titles(GridView grid) {
        // GridView creates children only for cells on screen, so this check fails once a list
        // outgrows the screen.
        assertEquals("every listed post has a cell on screen", grid.getAdapter().getCount(), grid.getChildCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            titles.add(((TextView) cell.findViewById(R.id.txtViewPostName)).getText().toString());
        }
        return titles;
    }
}
