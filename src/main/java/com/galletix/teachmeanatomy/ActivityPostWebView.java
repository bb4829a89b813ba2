/*
 * Renders one stored post, looked up in Realm by the id argument, as an HTML page in a WebView.
 * Taps on links to the site open ActivityPostDetail for the matching stored post. The post content
 * is stored URL-encoded; onCreateView decodes it, wraps it in a page with a title bar and a
 * stylesheet link, and loads it against a base URL in the app's files directory so the relative
 * stylesheet path resolves there. Link targets are resolved through Redirect records first and
 * then by slug. The options menu holds a favourite toggle whose icon follows the favourite state
 * kept by GlobalFunctions for the same id.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Redirect;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActivityPostWebView#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActivityPostWebView extends Fragment {

    /**
     * Post id from the arguments, 0 when absent; the page load and the favourite actions both use
     * it.
     */
    private int id;
    /**
     * Set in onCreateOptionsMenu; checkFavourites dereferences it, so it can only run once the
     * menu exists.
     */
    private Menu menu;
    private GlobalFunctions globalFunctions;

    public ActivityPostWebView() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @return A new instance of fragment ActivityPostWebView.
     */
    public static ActivityPostWebView newInstance(String param1, String param2) {
        ActivityPostWebView fragment = new ActivityPostWebView();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view;
        view = inflater.inflate(R.layout.activity_post_web, container, false);

        globalFunctions = new GlobalFunctions();

        // Same rule as other screens: the marker becomes "postDetail" unless it is "welcome".
        if(!globalFunctions.getCurrent(getContext()).equals("welcome")) {
            globalFunctions.setCurrent("postDetail", getContext());
        }

        final WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            // Returns true for every URL, so the WebView itself never navigates, and links outside
            // the site do nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the site are opened as posts inside the app

                if(url.startsWith("http://medsite.example/")) {

                    Log.v("IN HERE", "LOADED NEW LINK WHOOP ");

                    // Builds three candidate keys: the slug as given, the slug with a leading
                    // slash, and the slug without its trailing slash if it has one. For example,
                    // "heart/" gives "heart/", "/heart/" and "heart", while "heart" gives "heart",
                    // "/heart" and "".
                    String strippedSlug = url.replace("http://medsite.example/", "");
                    String strippedSlugAlt = "/" + strippedSlug;
                    String strippedSlugAlt2 = "";

                    if (strippedSlug != null && strippedSlug.length() > 0 && strippedSlug.charAt(strippedSlug.length() - 1) == '/') {
                        strippedSlugAlt2 = strippedSlug.substring(0, strippedSlug.length() - 1);
                    }

                    Realm realm = Realm.getDefaultInstance();

                    // Takes the first Redirect whose from field equals any of the three
                    // candidates.
                    Redirect resultRedirect = realm.where(Redirect.class)
                            .equalTo("from", strippedSlug)
                            .or()
                            .equalTo("from", strippedSlugAlt)
                            .or()
                            .equalTo("from", strippedSlugAlt2)
                            .findFirst();

                    if(resultRedirect != null) {

                        Log.v("FOUND RESULT", resultRedirect.getFrom());

                        // The first character of the redirect target is dropped, and the alternate
                        // key drops its last character. For example, "/lungs/" becomes "lungs/"
                        // with alternate "lungs".
                        strippedSlug = resultRedirect.getTo();

                        if(strippedSlug != null && strippedSlug.length() > 0) {
                            strippedSlug = strippedSlug.substring(1);
                        }

                        if(strippedSlug != null && strippedSlug.length() > 0) {
                            strippedSlugAlt2 = strippedSlug.substring(0, strippedSlug.length() - 1);
                        }
                    }

                    // Posts are matched on the slug or the trimmed alternate; the leading-slash
                    // form is used only for redirects.
                    Post resultPost = realm.where(Post.class)
                            .equalTo("slug", strippedSlug)
                            .or()
                            .equalTo("slug", strippedSlugAlt2)
                            .findFirst();

                    if (resultPost != null) {

                        Log.v("FOUND POST", resultPost.getTitle());

                        globalFunctions.setCurrent("browse", getContext());

                        Fragment activityPostDetail = null;
                        activityPostDetail = new ActivityPostDetail();

                        Bundle bundle = new Bundle();
                        bundle.putInt("id", resultPost.getPostId());
                        bundle.putString("title", resultPost.getTitle());
                        bundle.putString("type", resultPost.getAdCategory());

                        activityPostDetail.setArguments(bundle);

                        FragmentTransaction fragmentTransaction=null;
                        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                        // Added to the back stack as "browseStack", so Back returns to this page.
                        fragmentTransaction.replace(R.id.fragmentView, activityPostDetail).addToBackStack("browseStack").commit();

                    } else {

                        Context context = getContext();
                        CharSequence text = "Error loading content, please try to update the app and try again";
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();

                    }
                    // The Realm instance opened for this tap is closed on both the found and the
                    // not-found path.
                    realm.close();
                }

                return true;



            }

        });

        // The stylesheet href "../../teachmeanatomy.css" resolves against this base to
        // files/teachmeanatomy/teachmeanatomy.css.
        String cssDir = getContext().getFilesDir().getPath();// /data/data/<package>/files/
        cssDir = cssDir + "/teachmeanatomy/wp-content/uploads/";

        Post post = null;
        id = 0;

        Realm realm = Realm.getDefaultInstance();

        Bundle bundle=this.getArguments();

        if(bundle != null) {
            id = bundle.getInt("id");

            // An id of 0 is treated as "no post" and leads to the fallback page.
            if(id != 0) {
                post = realm.where(Post.class).equalTo("postId", id).findFirst();
            }
        }

        //LOG IT
        Activity activity = getActivity();
        // Analytics are logged only when the host is MainActivity and a post was found.
        if(activity instanceof MainActivity && post != null) {

            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, "POSTID:" + post.getPostId());
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "POSTWEBVIEW:" + post.getTitle());
            bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~POSTWEBVIEW:" + post.getTitle());

            MainActivity mainActivity = (MainActivity)activity;
            mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);

        }

        String html = "";

        if(post != null) {

            try {
                String document = post.getContent();

                // The "%@" marker is later replaced with the decoded body; the title is inserted
                // as is.
                html = "<html><head><link rel='stylesheet' type=\"text/css\" href=\"../../teachmeanatomy.css\"/><meta name=\"viewport\" content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no'> </head><body><div style=\"background-color:#4cb6ac; color:#fff; font-weight:bold; font-size:18px; padding:10px; text-align:center;\">"+post.getTitle()+"</div><div class='textContent'>%@</div></body></html>";

                // These escapes are replaced with plain characters before decoding, so they are
                // never decoded as UTF-8 bytes.
                document = document.replace("%A0", " ");
                document = document.replace("%96", "-");
                document = document.replace("%92", "'");
                // "+" is a space in the encoded content; replacing it before decoding keeps a
                // decoded "%2B" as a plus sign.
                document = document.replace("+", " ");

                // UnsupportedEncodingException turns the whole page into the plain text "Invalid
                // document".
                String HTMLDecoded = URLDecoder.decode(document, "UTF-8");
                // Any remaining replacement characters become spaces.
                HTMLDecoded = HTMLDecoded.replace("\ufffd", " ");

                html = html.replace("%@", HTMLDecoded);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                html = "Invalid document";
            }

        } else {

            // Fallback page shown when there is no id or no matching post.
            html = "<html><head><link rel='stylesheet' type=\"text/css\" href=\"../../teachmeanatomy.css\"/><meta name=\"viewport\" content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no'> </head><body><div class='textContent'>Invalid Document - Please try to sync to fix this issue</div></body></html>";

        }

        // Closed only after every post field has been read, since the post object comes from this
        // instance.
        realm.close();

        // File access is allowed so the local stylesheet loads. From API 16, scripts in file pages
        // may not read other files or cross origins.
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        // Loads the page with the uploads directory as its base, which is what the relative
        // stylesheet link depends on.
        webView.loadDataWithBaseURL("file://"+cssDir, html,"text/html", "charset=utf-8", "utf-8");

        return view;
    }

    public void checkFavourites() {
        // The icon is set from the stored favourite state each time, not flipped locally.
        if(globalFunctions.isFavourite(id, getContext())) {
            menu.findItem(R.id.action_fav).setIcon(R.drawable.favourite_on);
        } else {
            menu.findItem(R.id.action_fav).setIcon(R.drawable.favourite);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnBoolean;

        switch (item.getItemId()) {
            case R.id.action_fav:

                // After the toggle, a local "updateFavorites" broadcast tells other listeners to
                // refresh.
                changeFavourite();

                //Send intent to update favourites
                Intent broadcastIntent = new Intent("updateFavorites");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);

                returnBoolean = true;
                break;
            default:
                returnBoolean = super.onOptionsItemSelected(item);
                break;
        }
        return returnBoolean;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_post, menu);

        //Remove the quiz option from menu
        menu.getItem(1).setVisible(false);

        // Kept so that later favourite changes can update the icon.
        this.menu = menu;
        checkFavourites();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Remember to call super.onCreate()
        super.onCreate( savedInstanceState );
        // Tell the Android System that we have an options menu
        this.setHasOptionsMenu( true );
    }

    public void changeFavourite() {

        // Changes the stored state first, then re-reads it for the icon, so the menu must already
        // exist.
        globalFunctions.amendFavourite(id, getContext());

        checkFavourites();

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
        System.gc();
    }

}
