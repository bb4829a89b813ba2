/*
 * Shows a welcome screen with a sliding title and logo above a grid of the most recently modified
 * posts that have no children, sized to the screen. onViewCreated opens a Realm instance, queries
 * posts newest first and measures the screen diagonal through getMetrics. It keeps up to 9 posts
 * on screens larger than tabSize inches and up to 4 otherwise. After the first global layout,
 * setupView splits the height between the top section and the grid and sets row height and column
 * count, and it runs again on configuration changes. Tapping a cell pushes a post detail fragment
 * onto the back stack, and the Realm is closed in onDestroyView.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletix.teachmeanatomy.adapters.GridViewLittleAdapter;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class ActivityWelcome extends Fragment {
    private GridView gridViewUpdated;
    private TextView txtWelcome;

    private LinearLayout topSection;
    /**
     * Screen height in pixels, refreshed on each getMetrics call and split by setupView between
     * the top section, the action bar and the grid.
     */
    private int height;

    /**
     * Posts shown in the grid, filled once in onViewCreated; item clicks index into it by grid
     * position.
     */
    private ArrayList<Post> arrayListPostUpdated;

    /**
     * Screen diagonal in inches from getMetrics; compared with tabSize to choose the larger or
     * smaller post limit, row count and portrait column count.
     */
    private double diagonalInches;
    /**
     * Diagonal threshold in inches, set to 7 in onViewCreated; only a diagonal strictly above it
     * counts as large.
     */
    private double tabSize;
    private GlobalFunctions globalFunctions;
    /**
     * Opened in onViewCreated and closed in onDestroyView; the Post objects in the list are read
     * through it, which is why clicks check isValid before using one.
     */
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, where the first menu item is hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.activity_welcome, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        globalFunctions = new GlobalFunctions();
        globalFunctions.setCurrent("other", getContext());
        tabSize = 7;

        txtWelcome = (TextView) view.findViewById(R.id.textViewWelcome);
        ImageView linearLogo = (ImageView) view.findViewById(R.id.linearLogo);
        topSection = (LinearLayout) view.findViewById(R.id.topSection);

        gridViewUpdated = (GridView) view.findViewById(R.id.gridViewUpdated);
        // Returning true only for ACTION_MOVE consumes drags so the grid does not scroll, while
        // down and up events still reach the grid, so item clicks keep working.
        gridViewUpdated.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        arrayListPostUpdated = new ArrayList<>();

        realm = Realm.getDefaultInstance();
        realm.setAutoRefresh(true);

        txtWelcome.startAnimation(inFromRightAnimation());
        linearLogo.startAnimation(inFromLeftAnimation());


        // Newest first by the modified field, so the loop below keeps the most recent posts.
        RealmResults<Post> postRealmResults = realm.where(Post.class).findAllSorted("modified", Sort.DESCENDING);

        // The analytics event is logged only when the host is MainActivity, because the analytics
        // instance is read from that class.
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString("item_name", "WELCOME");
            bundleAnalytics.putString("content_type", "SCREEN~WELCOME");
            MainActivity mainActivity = ((MainActivity) activity);
            mainActivity.mFirebaseAnalytics.logEvent("select_content", bundleAnalytics);
        }


        int count = 0;

        // The diagonal must be measured before the loop because it sets how many posts are kept.
        // Until getMetrics succeeds, diagonalInches is 0 and the smaller limit applies.
        getMetrics();

        for (Post p : postRealmResults) {

            // Only posts with no children are counted. On a 10-inch tablet the 10th such post
            // makes count 10, which is above 9 and ends the loop with 9 posts; on a 5-inch phone
            // the 5th one ends it with 4.
            if (p.getNumOfChildren() == 0) {
                count++;
                if (diagonalInches > tabSize) {
                    if (count <= 9) {
                        arrayListPostUpdated.add(p);
                    } else {
                        break;
                    }
                } else {
                    if (count <= 4) {

                        arrayListPostUpdated.add(p);
                    } else {
                        break;
                    }
                }

            }
        }

        // Sizes depend on the laid-out views and the action bar height, so setupView waits for the
        // first global layout pass; the listener removes itself so it runs only once.
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getMetrics();
                view.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

                setupView();
            }
        });

        gridViewUpdated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Post current = null;
                // Positions past the end of the list are ignored, and isValid skips posts whose
                // Realm object is no longer usable.
                if (position < arrayListPostUpdated.size()) {

                    current = arrayListPostUpdated.get(position);
                }
                if (current != null && current.isValid()) {
                    Bundle bundle = new Bundle();
                    globalFunctions.setCurrent("welcome", getContext());
                    Fragment activityPostDetail = new ActivityPostDetail();
                    bundle.putInt("id", current.getPostId());
                    bundle.putString("title", current.getTitle());
                    activityPostDetail.setArguments(bundle);

                    // add rather than replace keeps this fragment beneath the detail screen;
                    // pressing back pops the browseStack entry and shows this fragment again.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    fragmentTransaction.add(R.id.fragmentView, activityPostDetail)
                            .addToBackStack("browseStack").commit();


                }
            }
        });
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, 95 dp on a 480 dpi screen gives
     * 95 * 3 = 285 px.
     */
    public static float dp2px(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Expects the menu to already hold at least one item, since getItem(0) throws on an empty
        // menu.
        MenuItem item = menu.getItem(0);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When getSupportActionBar returns null, the grid gets no adapter and nothing is resized,
     * because every size here depends on the action bar height.
     */
    public void setupView() {

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        GridViewLittleAdapter gridViewPostAdapter = new GridViewLittleAdapter(getActivity(), arrayListPostUpdated);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getMetrics();

            if (actionBar != null) {
                int abHeight = actionBar.getHeight();
                // A third of the space below the action bar goes to the top section, and the rest,
                // minus a 95 dp allowance, is split across the rows. For example, height 1920 and
                // action bar 168 give top 584 and bottom 1168; on a 480 dpi phone the rows are
                // (1168 - 285) / 2 = 441 px.
                int topHeight = (height - abHeight) / 3;
                topSection.getLayoutParams().height = topHeight;
                int bottomHeight = height - topHeight - abHeight;
                int toMinus = (int) dp2px(95, getContext());
                if (diagonalInches > tabSize) {
                    // The large-screen layout uses three rows with an extra 20 px removed.
                    gridViewPostAdapter.setRowHeight((bottomHeight - toMinus - 20) / 3);
                } else {
                    gridViewPostAdapter.setRowHeight((bottomHeight - toMinus) / 2);
                }
                gridViewUpdated.setAdapter(gridViewPostAdapter);

                if (diagonalInches > tabSize) {
                    gridViewUpdated.setNumColumns(3);
                } else {
                    gridViewUpdated.setNumColumns(2);
                }
            }


        } else {
            getMetrics();
            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) txtWelcome.getLayoutParams();

            if (actionBar != null) {

                int abHeight = actionBar.getHeight();
                int topHeight = (height - abHeight) / 3;
                // The top margin places the welcome text at the top section height less two action
                // bar heights plus 30 px; the -30 bottom margin pulls the next view up by 30 px.
                params.setMargins(0, topHeight - abHeight - abHeight + 30, 0, -30);
                topSection.getLayoutParams().height = topHeight;
                int bottomHeight = height - topHeight - abHeight;
                int toMinus = (int) dp2px(95, getContext());

                // Landscape uses a single row of four cells that fills the bottom space less the
                // 95 dp allowance.
                gridViewPostAdapter.setRowHeight(bottomHeight - toMinus);
                gridViewUpdated.setAdapter(gridViewPostAdapter);
                gridViewUpdated.setNumColumns(4);
            }

        }

        gridViewPostAdapter.notifyDataSetChanged();
    }

    private Animation inFromRightAnimation() {

        // Starts one parent width to the right and ends in place over 600 ms, speeding up as it
        // goes.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(600);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation inFromLeftAnimation() {
        // Mirror of inFromRightAnimation, starting one parent width to the left.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(600);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    // Computes the screen diagonal in inches and stores it in diagonalInches.
    private void getMetrics() {
        // The work runs only while the fragment is attached; an IllegalStateException is logged
        // and leaves the previous values in place. height is read before getMetrics(dm) refreshes
        // dm. Each side is converted to inches by dividing by dpi. For example, 1080 and 1920 px
        // at 480 dpi give sqrt(2.25² + 4²) ≈ 4.59 in.
        try {
            if (isAdded() && getActivity() != null) {
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                height = dm.heightPixels;
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                double y = Math.pow(height / dm.ydpi, 2);
                diagonalInches = Math.sqrt(x + y);
                Log.v("CURRENT WIDTH IS", diagonalInches + "in");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redoes the layout for the new orientation without reloading the posts.
        setupView();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with getDefaultInstance in onViewCreated.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("DETACHING", "DETACHING");
        this.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
