/*
 * Shows the result of a finished quiz as a percentage and offers follow-ups: another round, a
 * restart of the same quiz, sharing the score, and, for random quizzes only, a return to the
 * welcome screen. onCreateView copies the score, post id, random flag and question list from the
 * arguments into fields, and the click listeners read those fields later. Random quizzes swap
 * fragments in the R.id.fragmentView container, while post quizzes use the tab host and its
 * tabcontent container. Each view creation may also open an interstitial screen, throttled by a
 * timestamp in shared preferences. Activity results are forwarded to the Facebook callback manager
 * so sharing can complete.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.classes.QuestionItem;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ActivityPostQuizScore extends Fragment {

    /**
     * Display text made from the integer score argument plus a percent sign; the share message
     * reuses it.
     */
    private String score;
    /**
     * Post whose quiz Start Again reopens in the non-random case; stays 0 when there are no
     * arguments.
     */
    private int postId;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Created in onCreateView and handed every activity result in onActivityResult, so
     * onActivityResult relies on onCreateView having run first.
     */
    private CallbackManager mCallbackManagerFacebook;
    /**
     * Questions of a random quiz, passed unchanged to a new ActivityPostQuiz when the quiz is
     * restarted; null if the arguments never held them.
     */
    private ArrayList<QuestionItem> questionsArrayList;
    /**
     * Decides between the random-quiz flow and the post-quiz flow for every button; false when
     * there are no arguments.
     */
    private boolean randomQuiz = false;
    private ShareLinkContent shareContent;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view;

        view = inflater.inflate(R.layout.activity_post_quiz_score, container, false);

        context = getContext();
        final GlobalFunctions globalFunctions = new GlobalFunctions();

        //LOG IT
        Activity activity = getActivity();
        // Analytics are logged only when the host is MainActivity, because the event goes through
        // its analytics instance.
        if(activity instanceof MainActivity) {

            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "POSTQUIZ SCORE");
            bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~POSTQUIZ SCORE");

            MainActivity mainActivity = (MainActivity)activity;
            mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);

        }

        final TextView txtViewScore = (TextView) view.findViewById(R.id.txtScorePercentage);

        // Runs on every view creation, so coming back to this screen can show the interstitial
        // again, subject to its time limit.
        requestNewInterstitial();

        mCallbackManagerFacebook = CallbackManager.Factory.create();

        // Marks the current screen as "score" unless it is "welcome", which is left as it is.
        if(!globalFunctions.getCurrent(TeachMeAnatomy.getContext()).equals("welcome")) {
            globalFunctions.setCurrent("score", getContext());
        }

        final Button btnShare = (Button) view.findViewById(R.id.btnShare);
        final Button btnBackToPost = (Button) view.findViewById(R.id.btnBackToPost);
        final Button btnStartAgain = (Button) view.findViewById(R.id.btnStartAgain);
        final Button btnToTeachMeAnatomy = (Button) view.findViewById(R.id.btnToTeachMeAnatomy);

        fragmentManager = getActivity().getSupportFragmentManager();

        Bundle bundle=this.getArguments();

        if(bundle != null) {

            // getInt returns 0 for a missing key, so an absent score shows "0%"; a score of 85
            // shows "85%".
            score = Integer.toString(bundle.getInt("score"));
            score = score + "%";
            postId = bundle.getInt("id");
            txtViewScore.setText(score);
            randomQuiz = bundle.getBoolean("randomQuiz");

            if (randomQuiz) {

                try {

                    // If the key is absent, questionsArrayList keeps its previous value, which is
                    // null on first creation. The list stays in the arguments, so a fragment
                    // recreated from them reads it again.
                    ArrayList<QuestionItem> tempQuestionList = bundle.getParcelableArrayList("questions");

                    if (tempQuestionList != null) {
                        questionsArrayList = bundle.getParcelableArrayList("questions");
                    }

                } catch (ClassCastException e) {
                    // A value of another type ends up here and the field keeps its previous value.
                    e.printStackTrace();
                }

            }

        }

        // Random quizzes relabel the back button to ask for new questions and show the welcome
        // button; post quizzes hide the welcome button.
        if(randomQuiz) {
            btnBackToPost.setText(R.string.scoreQuizButtonNewQuestions);
            btnToTeachMeAnatomy.setVisibility(View.VISIBLE);
        } else {
            btnToTeachMeAnatomy.setVisibility(View.GONE);
        }

        btnBackToPost.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A random quiz gets a fresh ActivityQuickQuiz in the main container. Otherwise
                // the tab host switches to its first tab, which needs a tab host with id tabhost
                // in the hosting activity.
                if (randomQuiz) {

                    Fragment activityQuickQuiz;
                    activityQuickQuiz = new ActivityQuickQuiz();

                    FragmentTransaction fragmentTransaction;
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    fragmentTransaction.replace(R.id.fragmentView, activityQuickQuiz).commit();

                } else {
                    FragmentTabHost mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
                    mTabHost.setCurrentTab(0);
                }
            }
        });

        btnStartAgain.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment activityPostQuiz = null;
                activityPostQuiz = new ActivityPostQuiz();

                FragmentTransaction fragmentTransaction=null;
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                Bundle bundle = new Bundle();

                // A random restart reuses the same questions in the main container. A post restart
                // reopens the same post id with attempts and question number reset to 0 inside the
                // tab content. Neither transaction is added to the back stack.
                if(randomQuiz) {
                    bundle.putParcelableArrayList("questions", questionsArrayList);
                    activityPostQuiz.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragmentView, activityPostQuiz).commit();
                } else {
                    bundle.putInt("id", postId);
                    bundle.putInt("attempts", 0);
                    bundle.putInt("questionNumber", 0);

                    activityPostQuiz.setArguments(bundle);

                    fragmentTransaction.replace(android.R.id.tabcontent, activityPostQuiz).commit();
                }

            }
        });

        btnShare.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(getContext());
                // The dialog has no title, and its window background is made transparent so the
                // dialog_share layout supplies the whole visual frame.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if(dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setContentView(R.layout.dialog_share);

                final ImageView imgFacebook = (ImageView) dialog.findViewById(R.id.imgFacebook);
                final ImageView imgTwitter = (ImageView) dialog.findViewById(R.id.imgTwitter);
                final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                dialog.show();

                // Built each time Share is pressed, from the score text, so it always matches what
                // is on screen.
                final String message = "I just scored " + score + " on the TeachMeAnatomy quiz - Download the app and play yourself";

                imgFacebook.setOnClickListener(new AdapterView.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // If the share dialog cannot show link content, the tap does nothing.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            shareContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse("http://medsite.example"))
                                    .setContentTitle("TeachMeAnatomy")
                                    .setContentDescription(message)
                                    .build();

                            ShareDialog.show(ActivityPostQuizScore.this.getActivity(), shareContent);
                        }

                    }
                });

                imgTwitter.setOnClickListener(new AdapterView.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                        tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
                        tweetIntent.setType("text/plain");

                        // Lists the activities that accept a plain-text send and takes the first
                        // whose package name starts with the Twitter app package. Pinning the
                        // intent to that class skips the system chooser.
                        final PackageManager packManager = context.getPackageManager();
                        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        boolean resolved = false;
                        for(ResolveInfo resolveInfo: resolvedInfoList){
                            if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                                tweetIntent.setClassName(
                                        resolveInfo.activityInfo.packageName,
                                        resolveInfo.activityInfo.name );
                                resolved = true;
                                break;
                            }
                        }
                        // With no match the user gets a toast instead of a generic share.
                        if(resolved){
                            startActivity(tweetIntent);
                        }else{
                            Toast.makeText(getContext(), "Twitter is not installed on this device.", Toast.LENGTH_LONG).show();
                        }


                    }
                });

                btnCancel.setOnClickListener(new AdapterView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only Cancel dismisses the dialog; the share icons leave it open.
                        dialog.dismiss();
                    }
                });



            }
        });

        btnToTeachMeAnatomy.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment activityWelcome = null;
                activityWelcome = new ActivityWelcome();

                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction=null;
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                // Pops the top back stack entry before the welcome fragment replaces the main
                // container. It uses the activity's manager directly rather than the stored field.
                fragmentManager1.popBackStack();

                fragmentTransaction.replace(R.id.fragmentView, activityWelcome).commit();

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands results to the Facebook callback manager so the share dialog flow can finish.
        mCallbackManagerFacebook.onActivityResult(requestCode, resultCode, data);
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


    /**
     * Opens PopUpActivity at most once every 180 seconds, and never when MainActivity reports that
     * ads are off.
     */
    private void requestNewInterstitial() {

        if(!MainActivity.hasNoAds(getContext())) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TeachMeAnatomy.getContext());
            Long lastAdDate = prefs.getLong("lastAd", 0);

            // Times are seconds since the epoch, and 0 means never shown. For example, with a last
            // showing at 1000, nothing happens at 1180, while at 1181 the screen opens and 1181 is
            // stored.
            if(lastAdDate == 0 || (System.currentTimeMillis()/1000) > (lastAdDate + 180)) {

                Intent intent = new Intent(getContext(), PopUpActivity.class);
                startActivity(intent);

                SharedPreferences.Editor prefEditor = prefs.edit();
                // Stored right after the launch request, so the 180-second gap counts from when
                // the screen was requested.
                prefEditor.putLong("lastAd", System.currentTimeMillis()/1000);
                prefEditor.apply();

            }
        }

    }

}
