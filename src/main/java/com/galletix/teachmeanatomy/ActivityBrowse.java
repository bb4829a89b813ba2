/*
 * Shows a grid of Post records from the default Realm and lets the user drill down through them.
 * Each level lists either the direct children of a parent id, ordered by menuOrder, or, when a
 * search string is passed, posts whose title or content contains any of its words. Tapping a leaf
 * post opens ActivityPostDetail. Tapping a post with children stacks a new ActivityBrowse for that
 * post on top of this one. The Realm is opened in onViewCreated and closed in onDestroyView, and
 * postsArrayList holds the Posts read from it. Column counts come from isTablet and the
 * orientation, in onViewCreated and again in onConfigurationChanged.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galletix.teachmeanatomy.adapters.GridViewAdapter;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ActivityBrowse extends Fragment {
    private GridView gridView;
    /**
     * Posts shown in the grid, in display order. The click listener indexes it by grid position,
     * so it must stay in step with the list given to the adapter.
     */
    ArrayList<Post> postsArrayList;
    private int data;
    /**
     * Opened per view in onViewCreated and closed in onDestroyView; every Post in postsArrayList
     * is read through this instance.
     */
    private Realm realm;

    public static ActivityBrowse newInstance() {
        ActivityBrowse fragment = new ActivityBrowse();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_browse, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        realm = Realm.getDefaultInstance();
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtActivityBrowseTitle);
        this.gridView=(GridView) view.findViewById(R.id.gridView);

        GlobalFunctions globalFunctions=new GlobalFunctions();
        // Tablets get one extra column. Any other orientation keeps the layout's column count.
        // These counts must match onConfigurationChanged.
        if(isTablet()&&getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            gridView.setNumColumns(3);
        }else if(isTablet()&&getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            gridView.setNumColumns(4);
        }else if(!isTablet()&&getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            gridView.setNumColumns(2);
        }else if(!isTablet()&&getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            gridView.setNumColumns(3);
        }

        Activity activity=getActivity();

        if(activity instanceof MainActivity) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BROWSE");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~BROWSE");
            MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        postsArrayList = new ArrayList<>();
        // Defaults describe the top level: parent 0 and no search. A bundle without these keys,
        // like the empty one from newInstance, still leaves parent at 0 because getInt falls back
        // to 0, while search becomes null and so takes the parent branch below.
        int parent = 0;
        String search="";
        txtTitle.setText("Browse by Region");
        Bundle bundle=getArguments();
        if(bundle!=null){
            parent = bundle.getInt("parent");
            txtTitle.setText(bundle.getString("title"));
            search=bundle.getString("search");
        }
        // The title now on screen decides which screen name is passed to setCurrent: any title
        // other than the top-level one counts as "browse".
        if(!txtTitle.getText().equals("Browse by Region")) {
            globalFunctions.setCurrent("browse", getContext());
        }else{
            globalFunctions.setCurrent("other",getContext());
        }
        if(search!=null&&!search.equals("")){
            RealmQuery<Post> titleRealmQuery = realm.where(Post.class);
            // Words are split on single spaces and joined with or(), so a post matches when its
            // title contains any word, ignoring case; "left arm" becomes title contains "left" or
            // title contains "arm".
            String []splitQuery=search.split(" ");
            int count=0;
            for(String s: splitQuery){
                if(count==0){
                    titleRealmQuery.contains("title", s, Case.INSENSITIVE);
                }else{
                    titleRealmQuery.or().contains("title", s, Case.INSENSITIVE);
                }
                count++;
            }
            RealmResults<Post>titleResults=titleRealmQuery.findAllSorted("title");

            // Same any-word match, run on the content field.
            RealmQuery<Post> contentRealmQuery = realm.where(Post.class);

            int count1=0;
            for(String s: splitQuery){
                if(count1==0){
                    contentRealmQuery.contains("content", s, Case.INSENSITIVE);
                }else{
                    contentRealmQuery.or().contains("content", s, Case.INSENSITIVE);
                }
                count1++;
            }
            RealmResults<Post>contentResults=contentRealmQuery.findAllSorted("title");
            // Title hits come first in title order, then content hits not yet listed, so a post
            // matching both appears once, among the title hits.
            postsArrayList=new ArrayList<>();
            for(Post p: titleResults){
                postsArrayList.add(p);
            }
            for (Post p:contentResults){
                if(!postsArrayList.contains(p)){
                    postsArrayList.add(p);
                }

            }

        }else{
            // Without a search the grid lists the direct children of parent, ordered by menuOrder.
            RealmResults<Post> postRealmResults = realm.where(Post.class).equalTo("parent", parent).findAllSorted("menuOrder");

            for(Post p:postRealmResults){
                postsArrayList.add(p);
            }
        }

        // The adapter and click handler are attached only when some post has this parent id;
        // otherwise the grid gets no adapter and stays empty, in search mode too.
        Post post=realm.where(Post.class).equalTo("parent",parent).findFirst();

        if(post!=null){
            GridViewAdapter gridViewPostAdapter=new GridViewAdapter(view.getContext(),postsArrayList);
            gridView.setAdapter(gridViewPostAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Post current=postsArrayList.get(position);
                    // isValid skips a Post that has been deleted or whose Realm is closed, since
                    // reading its fields would fail.
                    if(current!=null&&current.isValid()){

                        // Posts with no children open their detail page; posts with children push
                        // another browse level with their id as the new parent.
                        if(current.getNumOfChildren()==0){// no children
                            Fragment activityPostDetail=new ActivityPostDetail();
                            Bundle bundle=new Bundle();
                            bundle.putInt("id",current.getPostId());
                            bundle.putString("title",current.getTitle());
                            bundle.putString("type",current.getAdCategory());
                            activityPostDetail.setArguments(bundle);
                            FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                            // add keeps this fragment under the new one, and addToBackStack lets
                            // Back pop to it with the reverse animations.
                            fragmentTransaction.add(R.id.fragmentView,activityPostDetail).addToBackStack("browseStack").commit();
                        }else{// has children
                            Fragment activityBrowse=new ActivityBrowse();
                            Bundle bundle=new Bundle();
                            bundle.putInt("parent",current.getPostId());
                            bundle.putString("title",current.getTitle());
                            bundle.putString("type",current.getAdCategory());
                            activityBrowse.setArguments(bundle);
                            FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                            fragmentTransaction.add(R.id.fragmentView,activityBrowse).addToBackStack("browseStack").commit();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with getDefaultInstance in onViewCreated, so each created view opens and closes
        // one Realm instance.
        realm.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the first item of the host's options menu; getItem(0) throws if the menu has no
        // items.
        MenuItem menuItem=menu.getItem(0);
        menuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment keeps this object across activity recreation while its view is
        // rebuilt, so onViewCreated runs again and reopens the Realm. setHasOptionsMenu is needed
        // for onCreateOptionsMenu to be called.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setData(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    /**
     * Reapplies the same counts as onViewCreated when the orientation changes. Other orientation
     * values leave the current count in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            if(isTablet()){
                gridView.setNumColumns(4);
            }else{
                gridView.setNumColumns(3);
            }
        }else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            if(isTablet()){
                gridView.setNumColumns(3);
            }else{
                gridView.setNumColumns(2);
            }
        }
    }
    /**
     * Needs an attached activity. The diagonal is found from pixel size over dpi per axis:
     * 1600x2560 at 320 dpi gives 5 by 8 inches, about 9.4, so tablet; 1080x1920 at 440 dpi gives
     * about 2.5 by 4.4, near 5.0, so not a tablet.
     */
    private boolean isTablet(){
        DisplayMetrics displayMetrics= new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float yInches = displayMetrics.heightPixels/displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels/displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        return diagonalInches >= 6.5;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Logs the detach, then calls onDestroy, which here only forwards to the superclass.
        Log.v("DETACHING","DETACHING");
        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
