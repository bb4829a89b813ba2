/*
 * Shows the user's favourite posts in a grid and opens the next screen when one is tapped.
 * onCreateView loads the favourites through GlobalFunctions.getFavourites, records a "favourites"
 * flag in the default shared preferences, and binds the list to a GridViewAdapter. A tapped post
 * with no children opens an ActivityPostDetail, and any other post opens an ActivityBrowse,
 * replacing the fragmentView container. The column count comes from isTablet plus the orientation,
 * set in onCreateView and set again in onConfigurationChanged. The instance is retained across
 * configuration changes, but the grid view is looked up again each time the view is created.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.adapters.GridViewAdapter;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class Favourites extends Fragment {
    private GridView gridView;
    /**
     * Set only when the host activity is a MainActivity, and the item click handler reads it to
     * log analytics.
     */
    private MainActivity mainActivity;
    /**
     * The adapter is built from this same list, so the click handler can use the grid position
     * directly as an index into it.
     */
    ArrayList<Post> postsArrayList;
    /**
     * Starts at 0 and changes only through setData.
     */
    private int data = 0;

    // newInstance constructor for creating fragment with arguments
    public static Favourites newInstance() {
        // The arguments bundle is empty, but setting it means getArguments() returns a bundle
        // rather than null.
        Favourites fragment = new Favourites();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the browse screen layout, and its title is overwritten with "Favourites" further
        // down.
        View view = inflater.inflate(R.layout.activity_browse, container, false);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtActivityBrowseTitle);
        gridView = (GridView) view.findViewById(R.id.gridView);

        // Number of columns depends on device size and orientation
        if (isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(3);
        } else if (isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(4);
        } else if (!isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(2);
        } else if (!isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(3);
        }
        //Firebase analytics
        Activity activity = getActivity();
        // Analytics is logged and mainActivity is assigned only inside this branch.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FAVOURITES");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~FAVOURITES");
            ((MainActivity) activity).mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        }

        txtTitle.setText("Favourites");
        postsArrayList = new ArrayList<>();
        GlobalFunctions globalFunctions = new GlobalFunctions();
        // Replaces the empty list created above, and the result may be null, which is checked
        // below.
        postsArrayList = globalFunctions.getFavourites(getContext());
        //Getting shared prefs and storing a value to show if favourites are being shown
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        // apply() writes the preference in the background and does not report failure.
        editor.putBoolean("favourites", true);
        editor.apply();

        // With a null or empty list no adapter or click listener is attached, so the grid stays
        // empty and only the toast appears.
        if (postsArrayList != null && postsArrayList.size() != 0) {

            GridViewAdapter gridViewPostAdapter = new GridViewAdapter(view.getContext(), postsArrayList);
            gridView.setAdapter(gridViewPostAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Post current = postsArrayList.get(position);
                    //Sending analytic information on item selected
                    Bundle bundleAnalytics = new Bundle();
                    // The item id joins the "BROWSE:" prefix with the post id, for example
                    // "BROWSE:42" for post 42.
                    bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, "BROWSE:" + current.getPostId());
                    bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "BROWSE");
                    bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~BROWSE" + current.getTitle());
                    mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);

                    // Posts with no children open a detail screen keyed by "id". Posts with
                    // children open a browse screen that receives the same post id under "parent".
                    if (current.getNumOfChildren() == 0) {

                        android.support.v4.app.Fragment detail = new ActivityPostDetail();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", current.getPostId());
                        bundle.putString("title",current.getTitle());
                        bundle.putString("type",current.getAdCategory());
                        detail.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                        // Adding to the "browseStack" back stack lets Back return to this
                        // favourites grid.
                        fragmentTransaction.replace(R.id.fragmentView, detail).addToBackStack("browseStack").commit();

                    } else {
                        android.support.v4.app.Fragment browse = new ActivityBrowse();
                        Bundle bundle = new Bundle();
                        bundle.putInt("parent", current.getPostId());
                        bundle.putString("title",current.getTitle());
                        bundle.putString("type",current.getAdCategory());
                        browse.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                        fragmentTransaction.replace(R.id.fragmentView, browse).addToBackStack("browseStack").commit();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(),"You have not selected any favourites",Toast.LENGTH_SHORT).show();
        }

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as data
        // survive a rotation.
        setRetainInstance(true);
    }

    public void setData(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Uses the same table as onCreateView: landscape gives 4 columns on a tablet and 3 on a
        // phone, and portrait gives 3 and 2.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTablet()) {
                gridView.setNumColumns(4);
            } else {
                gridView.setNumColumns(3);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTablet()) {
                gridView.setNumColumns(3);
            } else {
                gridView.setNumColumns(2);
            }
        }
    }

    /*
    * To detect if tablet is being used
    * */
    private boolean isTablet() {
        // Needs an attached activity, since the metrics come from its window's default display.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Dividing pixels by dots per inch gives the physical size in inches. For example,
        // 1080×1920 at 420 dpi is about 2.57 by 4.57 inches, a 5.24-inch diagonal, which counts as
        // a phone. 800×1280 at 160 dpi is 5 by 8 inches, a 9.43-inch diagonal, which counts as a
        // tablet.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        // The threshold includes 6.5, so a diagonal of exactly 6.5 inches counts as a tablet.
        if (diagonalInches >= 6.5) {
            //6.5inch device or bigger
            return true;
        } else {
            //less that a 6.5inch device
            return false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("DETACHING", "DETACHING");
        onDestroy();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
