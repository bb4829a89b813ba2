/*
 * Shows a horizontal carousel of top-level posts above a grid of the children of whichever post
 * sits in the carousel's centre cell, lets the user toggle grid items into a selection, and starts
 * a quiz from them. onCreateView opens the realm field, finds the views and calls setupView, which
 * builds the padded carousel list and child adapter and loads the first post's children. Scroll
 * callbacks and onConfigurationChanged then refresh the grid through loadChildren. The start menu
 * item asks for a question count, and getQuestions walks the selected posts' descendants, shuffles
 * and trims their questions, and hands them to ActivityPostQuiz. The realm field stays open from
 * onCreateView to onDestroy and backs getQuestions, getChildren, postChildren and getRandomAdType.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galletix.teachmeanatomy.adapters.GridViewChildAdapter;
import com.galletix.teachmeanatomy.adapters.RecyclerViewAdapter;
import com.galletix.teachmeanatomy.classes.QuestionItem;
import com.galletix.teachmeanatomy.customviews.MyRecyclerView;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ActivityQuickQuiz extends Fragment{

    /**
     * Single adapter for the child grid; it holds the selected post ids as strings. setupView
     * replaces it, while loadChildren only swaps its items, so selections made under one carousel
     * post survive moving to another.
     */
    GridViewChildAdapter gridViewPostChildAdapter;
    LinearLayout topView;
    /**
     * Carousel list for portrait: top-level posts with one blank Post at each end, so the first
     * and last real posts can sit in the middle of three visible cells.
     */
    private ArrayList<Post> postsArrayListPort;
    ArrayList<Post> postsChildArrayListPort;
    /**
     * Landscape counterpart, padded with two blank Posts at each end to centre posts among five
     * visible cells.
     */
    private ArrayList<Post> postsArrayListLand;
    ArrayList<Post> postsChildArrayListLand;
    ArrayList<Question> finalQuestions;

    private View view;
    /**
     * Running sum of horizontal scroll in pixels, updated in onScrolled.
     */
    private int overallXScroll = 0;
    private MyRecyclerView recView;
    private GridView gridView;

    private GlobalFunctions globalFunctions;
    /**
     * Opened in onCreateView and closed in onDestroy; the query helpers that use it are only valid
     * between those two calls.
     */
    private Realm realm;

    public static ActivityQuickQuiz newInstance() {
        ActivityQuickQuiz fragment = new ActivityQuickQuiz();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_quick_quiz, container, false);

        // The realm must be open before getRandomAdType runs below, and the views must be found
        // before setupView, which resizes topView and fills recView and gridView.
        realm = Realm.getDefaultInstance();
        recView = (MyRecyclerView) view.findViewById(R.id.recycleView);
        recView.setOrientation(getResources().getConfiguration().orientation);
        gridView = (GridView) view.findViewById(R.id.gridViewChild);
        postsArrayListPort = new ArrayList<>();
        postsArrayListLand = new ArrayList<>();
        globalFunctions = new GlobalFunctions();

        topView = (LinearLayout) view.findViewById(R.id.topGreen);

        //set up view
        setupView();

        //record firebase screen analytics
        Activity activity = getActivity();
        // The analytics instance lives on MainActivity, so the event is only logged when that is
        // the host.
        if (activity instanceof MainActivity) {
            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "QUICKQUIZ");
            bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~QUICKQUIZ");
            ((MainActivity) activity).mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);
        }

        //set ad type
        globalFunctions.setAdType(getRandomAdType(), getContext());
        // getQuestions passes "quickQuiz" to the same setter just before it navigates to the quiz.
        globalFunctions.setCurrent("other", getContext());

        // A span count of 1 in horizontal orientation gives a single-row carousel.
        final GridLayoutManager lManager = new GridLayoutManager(view.getContext(), 1);
        lManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fragment.getResources throws once the fragment is detached, and scroll callbacks
                // can still arrive then.
                if(isAdded()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The first fully visible cell is the left one of three, so +1 is the
                        // centre. With 5 real posts (indices 1 to 5) and the last one centred, the
                        // first visible index is 4 and 4 + 1 = 5; the trailing blank keeps index 6
                        // in range for that view.
                        int position = lManager.findFirstCompletelyVisibleItemPosition() + 1;
                        // Loading on both SETTLING and IDLE refreshes the grid as soon as a fling
                        // starts to settle and again when it stops.
                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_IDLE:
                                loadChildren(postsArrayListPort.get(position).getPostId());
                                break;
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                loadChildren(postsArrayListPort.get(position).getPostId());
                                break;
                            default:break;
                        }
                    } else {
                        // Five cells are visible in landscape, so the centre is two past the first
                        // fully visible one, matching the two blank Posts of padding.
                        int position = lManager.findFirstCompletelyVisibleItemPosition() + 2;
                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_IDLE:
                                loadChildren(postsArrayListLand.get(position).getPostId());
                                break;
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                loadChildren(postsArrayListLand.get(position).getPostId());
                                break;
                            default:break;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                overallXScroll = overallXScroll + dx;
            }
        });

        // Cell width is fixed per orientation in setupView, so item changes don't resize the
        // RecyclerView.
        recView.setHasFixedSize(true);
        recView.setLayoutManager(lManager);
        return view;
    }

    /**
     * Rebuilds the carousel and grid for the current orientation. It runs on first display and
     * after every configuration change, and it uses its own realm instance, closed at the end.
     */
    public void setupView() {
        Realm realm = Realm.getDefaultInstance();
        // Only top-level posts (parent 0), ordered by menuOrder, appear in the carousel.
        RealmResults<Post> postRealmResults = realm.where(Post.class)
                .equalTo("parent", 0)
                .findAllSorted("menuOrder");
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recView.setOrientation(Configuration.ORIENTATION_PORTRAIT);

            ViewGroup.LayoutParams topParams = topView.getLayoutParams();
            // The header height equals one carousel cell width: a 1080-pixel-wide portrait screen
            // gives 360 for both this height and setCellWidth below.
            topParams.height = width / 3;
        } else {
            recView.setOrientation(Configuration.ORIENTATION_LANDSCAPE);

            ViewGroup.LayoutParams topParams = topView.getLayoutParams();
            topParams.height = width / 5;
        }

        //set adapter
        if (recView.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

            postsArrayListPort = new ArrayList<>();
            // The grid column count matches the number of visible carousel cells: 3 here, 5 in
            // landscape.
            gridView.setNumColumns(3);

            //Add blank posts
            postsArrayListPort.add(new Post());
            for (Post p : postRealmResults) {
                postsArrayListPort.add(p);
            }

            //Add blank post as trailing padding
            postsArrayListPort.add(new Post());

            postsChildArrayListPort = new ArrayList<>();

            // The adapter has to exist before loadChildren, which calls setItems on it.
            gridViewPostChildAdapter = new GridViewChildAdapter(getContext(), postsChildArrayListPort);
            gridViewPostChildAdapter.notifyDataSetChanged();
            // Index 1 is the first real post, centred when the carousel starts. With no top-level
            // posts, index 1 is the trailing blank Post.
            loadChildren(postsArrayListPort.get(1).getPostId());

        } else {

            postsArrayListLand = new ArrayList<>();
            gridView.setNumColumns(5);

            //Add blank posts
            postsArrayListLand.add(new Post());
            postsArrayListLand.add(new Post());
            for (Post p : postRealmResults) {
                postsArrayListLand.add(p);
            }

            //Add blank posts as trailing padding
            postsArrayListLand.add(new Post());
            postsArrayListLand.add(new Post());

            postsChildArrayListLand = new ArrayList<>();

            gridViewPostChildAdapter = new GridViewChildAdapter(getContext(), postsChildArrayListLand);
            gridViewPostChildAdapter.notifyDataSetChanged();
            // Index 2 is the first real post after the two leading blanks.
            loadChildren(postsArrayListLand.get(2).getPostId());
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RecyclerViewAdapter adapterPort = new RecyclerViewAdapter(postsArrayListPort, view.getContext());
            adapterPort.setCellWidth(width / 3);
            recView.setAdapter(adapterPort);
        } else {
            RecyclerViewAdapter adapterLand = new RecyclerViewAdapter(postsArrayListLand, view.getContext());
            adapterLand.setCellWidth(width / 5);
            recView.setAdapter(adapterLand);
        }

        // Tapping a child toggles its id in the adapter's selection: post 42 is stored as "42" and
        // removed again on a second tap. Re-setting the adapter after notifyDataSetChanged forces
        // the grid to redraw.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Post currentPost;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    currentPost = postsChildArrayListPort.get(position);
                } else {
                    currentPost = postsChildArrayListLand.get(position);
                }

                if (gridViewPostChildAdapter.getSelectIds().contains(""+currentPost.getPostId())) {
                    ArrayList<String> tempArray = gridViewPostChildAdapter.getSelectIds();
                    tempArray.remove(currentPost.getPostId()+"");
                    gridViewPostChildAdapter.setSelectIds(tempArray);

                    //redraw
                    gridViewPostChildAdapter.notifyDataSetChanged();
                    gridView.setAdapter(gridViewPostChildAdapter);
                }
                else {
                    ArrayList<String> tempArray = gridViewPostChildAdapter.getSelectIds();
                    tempArray.add(currentPost.getPostId()+"");
                    gridViewPostChildAdapter.setSelectIds(tempArray);

                    //redraw
                    gridViewPostChildAdapter.notifyDataSetChanged();
                    gridView.setAdapter(gridViewPostChildAdapter);
                }
            }
        });
        realm.close();
    }

    /**
     * Replaces the grid contents with the children of the given post, sorted by menuOrder, in the
     * list for the current orientation. The selection list on the adapter is left as it is.
     */
    private void loadChildren(int parent) {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            postsChildArrayListPort = new ArrayList<>();

            Realm realm = Realm.getDefaultInstance();
            RealmResults<Post> postRealmResults = realm.where(Post.class)
                    .equalTo("parent", parent)
                    .findAllSorted("menuOrder");

            // Results are copied into a plain list before this local realm instance is closed.
            for (Post p : postRealmResults) {
                postsChildArrayListPort.add(p);
            }
            realm.close();

            gridViewPostChildAdapter.setItems(postsChildArrayListPort);
            gridViewPostChildAdapter.notifyDataSetChanged();
            gridView.setAdapter(gridViewPostChildAdapter);

        } else {
            postsChildArrayListLand = new ArrayList<>();

            Realm realm = Realm.getDefaultInstance();
            RealmResults<Post> postRealmResults = realm.where(Post.class)
                    .equalTo("parent", parent)
                    .findAllSorted("menuOrder");

            for (Post p : postRealmResults) {
                postsChildArrayListLand.add(p);
            }
            realm.close();

            gridViewPostChildAdapter.setItems(postsChildArrayListLand);
            gridViewPostChildAdapter.notifyDataSetChanged();
            gridView.setAdapter(gridViewPostChildAdapter);
        }
    }

    /**
     * The start item opens a dialog with four buttons. Each one starts a quiz of at most 5, 10, 15
     * or 20 questions and then dismisses the dialog. Returns true once the item is handled and
     * defers other items to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_start:
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_questions);

                Button btn5 = (Button) dialog.findViewById(R.id.btn5);
                Button btn10 = (Button) dialog.findViewById(R.id.btn10);
                Button btn15 = (Button) dialog.findViewById(R.id.btn15);
                Button btn20 = (Button) dialog.findViewById(R.id.btn20);

                dialog.show();

                btn5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestions(5);
                        dialog.dismiss();
                    }
                });

                btn10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestions(10);
                        dialog.dismiss();
                    }
                });

                btn15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestions(15);
                        dialog.dismiss();
                    }
                });

                btn20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestions(20);
                        dialog.dismiss();
                    }
                });


                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment receives neither onPrepareOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // findItem returns null if the menu has no such item, so the host menu must define both
        // action_invisible and action_start.
        MenuItem invis = menu.findItem(R.id.action_invisible);
        invis.setVisible(false);

        MenuItem btnStart = menu.findItem(R.id.action_start);
        btnStart.setVisible(true);
        btnStart.setTitle(R.string.navigation_action_start);
        btnStart.setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs when the host activity handles the change itself instead of being recreated, so the
     * layout is rebuilt here for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recView.setOrientation(newConfig.orientation);
        setupView();
    }

    /**
     * Builds a quiz from every selected id and navigates to ActivityPostQuiz. It does nothing
     * beyond a log line when the selection is empty, and it does not navigate when no questions
     * are found.
     */
    private void getQuestions(int num) {
        // getChildren appends to this list, so it must be reset before the loop below.
        finalQuestions = new ArrayList<>();
        if (gridViewPostChildAdapter.getSelectIds() != null) {
            if (gridViewPostChildAdapter.getSelectIds().size() > 0) {

                // The questions of every selected id are gathered first, then shuffled and trimmed
                // once, so one quiz starts.
                for (String selected : gridViewPostChildAdapter.getSelectIds()) {
                    // Ids are stored as strings and parsed back here. A post reached through two
                    // selected ids adds its questions twice.
                    Post post = realm.where(Post.class)
                            .equalTo("postId", Integer.parseInt(selected))
                            .findFirst();

                    if (post != null) {
                        getChildren(post.getPostId());
                    }
                }

                long seed = System.nanoTime();
                Collections.shuffle(finalQuestions, new Random(seed));
                ArrayList<Question> trimmedQs = new ArrayList<>();
                // Takes the first num after the shuffle: 12 questions with num 10 keeps 10, while
                // 7 questions with num 10 keeps all 7.
                if (finalQuestions.size() > num) {
                    for(int i = 0; i < num; i++) {
                        trimmedQs.add(finalQuestions.get(i));
                    }
                } else {
                    trimmedQs = finalQuestions;
                }

                if (trimmedQs.size() > 0) {

                    // Realm Question objects are copied into QuestionItem because
                    // putParcelableArrayList needs Parcelable elements.
                    ArrayList<QuestionItem> questionItems = new ArrayList<>();
                    for (Question q : trimmedQs) {
                        QuestionItem item = new QuestionItem();
                        item.setPostId(q.getPostId());
                        item.setQuestion(q.getQuestion());
                        item.setQuestionImage(q.getQuestionImage());
                        item.setOption1(q.getOption1());
                        item.setOption1Explanation(q.getOption1Explanation());
                        item.setOption2(q.getOption2());
                        item.setOption2Explanation(q.getOption2Explanation());
                        item.setOption3(q.getOption3());
                        item.setOption3Explanation(q.getOption3Explanation());
                        item.setOption4(q.getOption4());
                        item.setOption4Explanation(q.getOption4Explanation());
                        item.setCorrectAnswer(q.getCorrectAnswer());
                        item.setGeneralExplanation(q.getGeneralExplanation());
                        questionItems.add(item);
                    }

                    globalFunctions.setCurrent("quickQuiz", getContext());
                    Fragment activityPostQuiz = new ActivityPostQuiz();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("questions", questionItems);
                    activityPostQuiz.setArguments(bundle);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    // The quiz replaces this fragment in the fragmentView container, with custom
                    // enter, exit and pop animations.
                    fragmentTransaction.replace(R.id.fragmentView, activityPostQuiz).commit();
                }
            } else {
                Log.v("POSTS", "NO POST SELECTED");
            }
        }
    }

    /**
     * Depth-first walk below postId that adds the questions of every leaf descendant to
     * finalQuestions. Questions attached to postId itself or to posts that still have children are
     * not queried. For a tree A, then B, then C, only C's questions are added when called with A.
     */
    public void getChildren(int postId) {

        RealmResults<Post> currentChildren = postChildren(postId);
        for (Post p : currentChildren) {
            // postChildren is queried twice for each child: once here for the test and once more
            // inside the recursive call.
            if (postChildren(p.getPostId()).size() > 0) { //this means the post has more children
                getChildren(p.getPostId());
            } else {

                //get the questions for this post
                RealmResults<Question> questions = realm.where(Question.class)
                        .equalTo("postId", p.getPostId())
                        .findAll();
                if (questions.size() > 0) {
                    for (Question singleQ : questions) {
                        finalQuestions.add(singleQ);
                    }
                }

            }
        }

    }

    /**
     * Unsorted direct children of postId from the realm field.
     */
    public RealmResults<Post> postChildren(int postId) {
        return realm.where(Post.class)
                .equalTo("parent", postId)
                .findAll();

    }

    //get random ad type if any at all
    private String getRandomAdType() {
        // Holds one entry per post, so a category shared by more posts is more likely to be
        // chosen: 3 posts with category A and 1 with B pick A three times in four.
        ArrayList<String> adTypeArrayList = new ArrayList<>();

        RealmResults<Post> postRealmResults = realm.where(Post.class).findAll();
        for (Post p : postRealmResults) {
            adTypeArrayList.add(p.getAdCategory());
        }

        //shuffle items for randomness
        long seed = System.nanoTime();
        Collections.shuffle(adTypeArrayList, new Random(seed));

        // With no posts, falls back to the ad type already stored through GlobalFunctions, and to
        // the literal default only when that is null.
        return adTypeArrayList.size() > 0 ? adTypeArrayList.get(0) : (globalFunctions.getAdType(getContext()) != null ? globalFunctions.getAdType(getContext()) : "s45");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("DETACHING", "DETACHING");
        // Calls onDestroy directly, so the realm field is also closed here.
        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each Realm.getDefaultInstance call needs its own close; this one pairs with the instance
        // opened in onCreateView.
        realm.close();
    }
}
