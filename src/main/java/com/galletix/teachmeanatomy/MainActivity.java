/*
 * Runs the app's single activity: onCreate wires the toolbar and drawer, fills the drawer from a
 * fixed screen list plus Realm posts, listens for the local "syncComplete" broadcast to rebuild
 * that list, and binds the in-app billing service. A drawer tap or a submitted search becomes a
 * fragment, which showFragment swaps into the content area after clearing the back stack. The
 * remove-ads flow runs from launchStore through the billing service's buy intent to
 * onActivityResult. That method stores a flag in default shared preferences, where hasNoAds reads
 * it. onDestroy releases the receiver and the binding.
 */
package com.galletix.teachmeanatomy;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.galletix.teachmeanatomy.realms.Post;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts every screen of the app as a fragment in R.id.fragmentView. The drawer lists the screens,
 * then the posts marked for the side menu; the toolbar holds the search field. It also owns the
 * remove-ads purchase through the Play billing service.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Product id sent to getBuyIntent and compared with the "productId" of the returned purchase;
     * the flag is set only when both match.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * Request code passed with the purchase intent sender; onActivityResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_PURCHASE = 1001;
    /**
     * Fixed drawer entries, whose order must match cases 0 to 6 in openDrawerEntry. Their count is
     * the position where side-menu posts begin, so adding a screen here needs a matching case
     * there.
     */
    private static final String[] SCREENS = {"Home", "Browse by Region", "Quick Quiz", "Favourites",
            "Updates", "Newsletter", "Contact"};

    public FirebaseAnalytics mFirebaseAnalytics;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Posts listed after the fixed screens, in the same order as their titles in the drawer
     * adapter, so drawer position p from 7 up maps to index p − 7. Replaced as a whole on each
     * loadSideMenu.
     */
    private ArrayList<Post> sideMenuPosts;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; onDestroy unbinds
     * only when it is set.
     */
    private IInAppBillingService mService;

    /**
     * The callbacks only swap the billing interface in and out of mService; nothing waits for the
     * connection, so a call made before it arrives finds mService null.
     */
    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    // ActivityUpdates broadcasts "syncComplete" when new content is in Realm.
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds both sideMenuPosts and the adapter together, so drawer positions and list
            // indexes stay in step.
            loadSideMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toggle draws the drawer icon on the toolbar; syncState after adding the listener
        // makes the icon match the drawer's current open state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        drawerList = (ListView) findViewById(R.id.drawerList);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDrawerEntry(position);
            }
        });
        // Filled before the receiver is registered, so the first list comes from whatever Realm
        // already holds.
        loadSideMenu();
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("syncComplete"));

        // Setting the package makes this an explicit binding intent to the store app;
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Only on a fresh start; after recreation the fragment manager restores the shown
        // fragment, and adding the welcome screen again would put a second one on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentView, new ActivityWelcome()).commit();
        }
    }

    /**
     * Queries posts whose sideMenu equals 1, sorted by menuOrder, and appends each title after the
     * seven screen names. For example, with three such posts the drawer has ten rows, and position
     * 9 is the third post.
     */
    private void loadSideMenu() {
        sideMenuPosts = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>(Arrays.asList(SCREENS));
        for (Post p : Realm.getDefaultInstance().where(Post.class).equalTo("sideMenu", 1).findAllSorted("menuOrder")) {
            sideMenuPosts.add(p);
            titles.add(p.getTitle());
        }
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    private void openDrawerEntry(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new ActivityWelcome();
                break;
            case 1:
                fragment = new ActivityBrowse();
                break;
            case 2:
                fragment = new ActivityQuickQuiz();
                break;
            case 3:
                fragment = new Favourites();
                break;
            case 4:
                fragment = new ActivityUpdates();
                break;
            case 5:
                fragment = new ActivityRegister();
                break;
            case 6:
                fragment = new ActivityContact();
                break;
            default:
                // A region with children opens the next level, one without opens the post.
                Post post = sideMenuPosts.get(position - SCREENS.length);
                Bundle bundle = new Bundle();
                // The argument key differs by target: a leaf passes its id as "id" for the post
                // screen, a region as "parent" for the browse screen, and both also pass "title".
                if (post.getNumOfChildren() == 0) {
                    fragment = new ActivityPostDetail();
                    bundle.putInt("id", post.getPostId());
                } else {
                    fragment = new ActivityBrowse();
                    bundle.putInt("parent", post.getPostId());
                }
                bundle.putString("title", post.getTitle());
                fragment.setArguments(bundle);
                break;
        }
        showFragment(fragment);
        // Closed after the transaction is queued, so the new screen is already coming in as the
        // drawer slides away.
        drawerLayout.closeDrawers();
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE clears the whole back stack, so every drawer or
        // search choice starts a fresh history and Back does not walk through earlier screens.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first pair animates the forward replace; the second pair is used when a pop reverses
        // it.
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.replace(R.id.fragmentView, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search field is the action view of the menu item, so it exists only after the menu
        // is inflated here.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Fragment activityBrowse = new ActivityBrowse();
                Bundle bundle = new Bundle();
                bundle.putString("search", query);
                bundle.putString("title", query);
                activityBrowse.setArguments(bundle);
                showFragment(activityBrowse);
                // Returning false leaves the SearchView free to run its own default submit
                // handling after the results screen is queued.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No live filtering: only a submitted query opens results.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the drawer button first; any other item falls through to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * True only once the remove-ads purchase has been confirmed.
     */
    public static boolean hasNoAds(Context c) {
        // Reads the "noAds" flag written in onActivityResult; the default false covers a flag that
        // was never written.
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("noAds", false);
    }

    /**
     * Starts the Play purchase of the remove-ads item. Throws when billing is not bound or does
     * not offer the purchase; the callers show an error then.
     */
    public void launchStore() throws RemoteException, IntentSender.SendIntentException {
        // API version 3, type "inapp", empty developer payload. A non-zero RESPONSE_CODE aborts
        // before any screen opens.
        Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), SKU_REMOVE_ADS, "inapp", "");
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response != 0) {
            throw new IllegalStateException("Billing response " + response);
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // The answer comes back in onActivityResult under REQUEST_PURCHASE; the three zeros add no
        // flags or extras.
        startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: this request code, RESULT_OK, and a RESPONSE_CODE of 0, where a
        // missing code counts as 0. A cancelled or failed purchase leaves the flag as it was.
        if (requestCode == REQUEST_PURCHASE && resultCode == RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
            try {
                // Only productId is read from the purchase JSON; unparseable data is logged, and
                // the flag stays unset.
                JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                if (SKU_REMOVE_ADS.equals(purchase.getString("productId"))) {
                    // apply writes to disk in the background, but the in-memory preferences change
                    // at once, so hasNoAds sees true immediately.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("noAds", true).apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same LocalBroadcastManager used in onCreate; the mService check
        // skips unbinding when the service never connected.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }
}
