/*
 * Shows one multiple-choice question per fragment instance and moves through a quiz by replacing
 * itself with a new instance whose arguments carry the next question number and the running
 * attempt count. Questions come either from the Realm database for a post id, or as a parcelable
 * list passed in the arguments for a random quiz, which also turns on a banner ad and its offline
 * fallback. Tapping an option plays a sound and shows a correct or incorrect dialog. Only Continue
 * on the correct dialog advances, and after the last question it opens the score fragment. The two
 * sound players are created per view and released on Continue or when the view is destroyed.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.adapters.OptionsListAdapter;
import com.galletix.teachmeanatomy.classes.QuestionItem;
import com.galletix.teachmeanatomy.customviews.AutoResizeTextView;
import com.galletix.teachmeanatomy.customviews.NonScrollListView;
import com.galletix.teachmeanatomy.customviews.SquareImageView;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Each instance handles exactly one question; every field below is rebuilt from the arguments
 * bundle in onCreateView and is not saved anywhere else.
 */
public class ActivityPostQuiz extends Fragment {

    /**
     * Full question list for the quiz, passed unchanged to the next instance in a random quiz so
     * later questions come from the same list.
     */
    private ArrayList<QuestionItem> questionsArrayList;
    /**
     * Set in onCreateView to the entry at numberOfQuestion - 1 and read again by the option click
     * listener to check the answer.
     */
    private QuestionItem question = null;
    private int postId = 0;
    private int totalOfQuestions = 0;
    /**
     * One-based position of the shown question; the list index is this value minus one.
     */
    private int numberOfQuestion = 1;
    /**
     * Counts every option tap over the whole quiz, wrong ones included, and is handed forward so
     * the score sees the total.
     */
    private int attempts = 0;
    private String type;
    private FragmentManager fragmentManager;
    /**
     * Becomes true only when the shown question is the last one, so Continue opens the score
     * screen instead of another question.
     */
    private Boolean finishQuiz = false;
    /**
     * True when the questions came in through the arguments rather than from the database; it
     * picks the ad block and the container used for replacement.
     */
    private boolean randomQuiz;
    private MediaPlayer mPlayerCorrect, mPlayerIncorrect;
    private GlobalFunctions globalFunctions;
    private Context mContext;

    /**
     * Gives the fragment an empty arguments bundle; the Continue handler in this class instead
     * creates instances directly and supplies a filled bundle.
     */
    public static ActivityPostQuiz newInstance() {
        ActivityPostQuiz fragment = new ActivityPostQuiz();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_post_quiz, container, false);

        mContext = view.getContext();

        //Getting the user volume
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The music stream's current volume index is read once and given to both players, which
        // also play on the music stream.
        int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        //Instantiate the FragmentManager
        fragmentManager = getActivity().getSupportFragmentManager();
        //Instantiate the sound effects for the correct and incorrect answers
        mPlayerCorrect = MediaPlayer.create(getContext(), R.raw.correct_sound);
        mPlayerCorrect.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //Setting the same volume as the user
        mPlayerCorrect.setVolume(volume_level, volume_level);

        mPlayerIncorrect = MediaPlayer.create(getContext(), R.raw.incorrect_sound);
        mPlayerIncorrect.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //Setting the same volume as the user
        mPlayerIncorrect.setVolume(volume_level, volume_level);

        //Instantiate the GlobalFunctions utility class
        globalFunctions = new GlobalFunctions();

        //Instantiate the views
        final NonScrollListView optionsListView = (NonScrollListView) view.findViewById(R.id.optionsListView);
        AutoResizeTextView txtQuestionTitle = (AutoResizeTextView) view.findViewById(R.id.txtQuestionTitle);
        TextView txtQuestionNumber = (TextView) view.findViewById(R.id.txtQUestionNumber);
        SquareImageView imgQuestion = (SquareImageView) view.findViewById(R.id.imageQuestion);
        final ImageView popoutIcon = (ImageView) view.findViewById(R.id.popoutIcon);

        //Create the arrayLists the adapters will use
        final ArrayList<String> optionsArrayList = new ArrayList<>();

        Bundle bundle = getArguments();

        // Without arguments, questionsArrayList stays null and the size call further down cannot
        // run, so callers must always supply a bundle.
        if (bundle != null) {
            //Getting the data from the arguments
            type = bundle.getString("type");
            // A missing "questions" list marks a quiz tied to one post, whose questions are then
            // loaded from Realm by its id.
            if (bundle.getParcelableArrayList("questions") == null) {
                //Get the id of the post
                postId = bundle.getInt("id");
                //The questionsArrayList that came from the previous fragment is null, an ArrayList must be initialized
                questionsArrayList = new ArrayList<>();

                getQuestions();

                // Bundle.getInt returns 0 for a missing key, so the first question keeps the
                // defaults of question 1 and 0 attempts.
                if (bundle.getInt("questionNumber") != 0) {
                    numberOfQuestion = bundle.getInt("questionNumber");
                }
                if (bundle.getInt("attempts") != 0) {
                    attempts = bundle.getInt("attempts");
                }
            } else {
                // In a random quiz postId stays 0, which skips the post lookup and analytics
                // below.
                randomQuiz = true;

                questionsArrayList = bundle.getParcelableArrayList("questions");

                if (bundle.getInt("questionNumber") != 0) {
                    numberOfQuestion = bundle.getInt("questionNumber");
                }
                if (bundle.getInt("attempts") != 0) {
                    attempts = bundle.getInt("attempts");
                }
            }
        }

        Realm realm = Realm.getDefaultInstance();

        // Logs a content-selection event to Firebase Analytics only when the post exists and the
        // host is MainActivity.
        if (postId != 0) {
            Post post = realm.where(Post.class).equalTo("postId", postId).findFirst();

            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                if (post != null) {
                    Bundle bundleAnalytics = new Bundle();
                    bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, "POSTID:" + post.getPostId());
                    bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "POSTGALLERY:" + post.getTitle());
                    bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "POSTWEBVIEW:" + post.getTitle());
                    bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~POSTGALLERY:" + post.getTitle());
                    bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~POSTWEBVIEW:" + post.getTitle());

                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);
                }
            }
        }
        // The Post object is only read before this close; nothing from it is kept afterwards.
        realm.close();

        // Ads and the current-screen marker are only handled for random quizzes.
        if (randomQuiz) {
            //Make the current screen known by the app
            globalFunctions.setCurrent("quickQuiz", getContext());

            // The ad type may be null, in which case the request is built without custom
            // targeting.
            String adType = globalFunctions.getAdType(getContext());
            final PublisherAdView mPublisherAdView;
            mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);

            final LinearLayout linearAdsNoInternet = (LinearLayout) view.findViewById(R.id.linearAdsNoInternet);

            //Hide the ads for users who have removed them
            if (MainActivity.hasNoAds(getContext())) {
                // Users who removed ads get neither the ad view nor the layout that holds it.
                mPublisherAdView.setVisibility(View.GONE);
                LinearLayout holder = (LinearLayout) view.findViewById(R.id.holderBrowse);
                holder.setVisibility(View.GONE);
            } else {
                // Online, a banner request is made; offline, the default ad image and the store
                // link are shown directly without a request.
                if (isNetworkAvailable(getContext())) {
                    mPublisherAdView.setAdSizes(AdSize.BANNER);

                    PublisherAdRequest adRequest;

                    // A non-null ad type is sent as custom targeting value "ims1" on the request.
                    if (adType != null) {
                        adRequest = new PublisherAdRequest.Builder()
                                .addCustomTargeting("ims1", adType)
                                .build();
                    } else {
                        adRequest = new PublisherAdRequest.Builder()
                                .build();
                    }

                    // On a failed load the banner is hidden and replaced by the same fallback as
                    // the offline branch.
                    mPublisherAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            ImageView adHolder = (ImageView) view.findViewById(R.id.adHolderPost);
                            globalFunctions.loadDefaultAd(adHolder, getContext(), 0);
                            mPublisherAdView.setVisibility(View.GONE);
                            linearAdsNoInternet.setVisibility(View.VISIBLE);

                            // Tapping the fallback opens the store through MainActivity; any
                            // exception from that call is reported with a toast instead of
                            // stopping the app.
                            linearAdsNoInternet.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Activity activity = getActivity();

                                    try {

                                        if (activity instanceof MainActivity) {
                                            MainActivity mainActivity = (MainActivity) activity;
                                            mainActivity.launchStore();
                                        }

                                    } catch (Exception e) {

                                        Toast.makeText(activity, "Error launching purchase.", Toast.LENGTH_SHORT).show();

                                    }

                                }
                            });

                        }
                    });
                    mPublisherAdView.loadAd(adRequest);

                    if (MainActivity.hasNoAds(getContext())) {
                        mPublisherAdView.setVisibility(View.GONE);
                    }
                } else {
                    // The offline fallback mirrors the failed-load handler: it loads a default ad
                    // image and makes the layout open the store.
                    ImageView adHolder = (ImageView) view.findViewById(R.id.adHolderPost);
                    globalFunctions.loadDefaultAd(adHolder, getContext(), 0);
                    linearAdsNoInternet.setVisibility(View.VISIBLE);

                    linearAdsNoInternet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Activity activity = getActivity();

                            try {

                                if (activity instanceof MainActivity) {
                                    MainActivity mainActivity = (MainActivity) activity;
                                    mainActivity.launchStore();
                                }

                            } catch (Exception e) {

                                Toast.makeText(activity, "Error launching purchase.", Toast.LENGTH_SHORT).show();

                            }

                        }
                    });
                }
            }
        }

        // Must run after the argument handling, since the list comes either from getQuestions or
        // from the bundle.
        totalOfQuestions = questionsArrayList.size();

        // Every question except the last is shown by this branch; for example, question 3 of 10
        // reads index 2 and leaves finishQuiz false.
        if (numberOfQuestion < totalOfQuestions) {

            question = questionsArrayList.get(numberOfQuestion - 1);
            optionsArrayList.add(question.getOption1());
            optionsArrayList.add(question.getOption2());
            optionsArrayList.add(question.getOption3());
            optionsArrayList.add(question.getOption4());

            // HTML entities in the stored text are replaced before display.
            txtQuestionTitle.setText(question.getQuestion().replace("&#039;", "'").replace("&quot;", "\"").replace("&amp;", "&"));
            txtQuestionNumber.setText(String.valueOf(numberOfQuestion));
        }

        // The last question fills the view the same way and also sets finishQuiz; a
        // numberOfQuestion outside 1..totalOfQuestions matches neither branch and leaves question
        // null.
        if (numberOfQuestion == totalOfQuestions) {
            question = questionsArrayList.get(numberOfQuestion - 1);
            optionsArrayList.add(question.getOption1());
            optionsArrayList.add(question.getOption2());
            optionsArrayList.add(question.getOption3());
            optionsArrayList.add(question.getOption4());

            txtQuestionTitle.setText(question.getQuestion().replace("&#039;", "'").replace("&quot;", "\"").replace("&amp;", "&"));
            txtQuestionNumber.setText(String.valueOf(numberOfQuestion));
            finishQuiz = true;
        }

        // An image is shown only when the question has a non-empty image name; otherwise the image
        // and pop-out icon keep their layout visibility.
        final String questionImg = question.getQuestionImage();

        if (questionImg != null && questionImg.length() > 0) {
            popoutIcon.setVisibility(View.VISIBLE);
            imgQuestion.setVisibility(View.VISIBLE);
            // The file name is resolved inside app storage by getPostImage, which can return null
            // when the file is missing.
            imgQuestion.setImageBitmap(getPostImage(questionImg));

            imgQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image opens a zoom screen with the same file name, so that
                    // screen resolves the path itself.
                    Intent intent = new Intent(mContext, ActivityImageZoom.class);
                    intent.putExtra("imageSrc", questionImg);
                    mContext.startActivity(intent);
                }
            });

        }

        // The list rows are the four option texts in order, so a row position maps directly to an
        // option number.
        optionsListView.setAdapter(new OptionsListAdapter(view.getContext(), 0, optionsArrayList));

        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Counted before the answer is checked, so wrong taps lower the final score.
                attempts++;

                // Row positions 0 to 3 become "Option 1" to "Option 4", the format compared with
                // the stored correct answer; tapping the third row gives "Option 3".
                String optionChosen = "Option " + (position + 1);

                // Both dialogs are built fresh on each tap and are non-cancelable, so only their
                // own buttons close them.
                final Dialog dialogIncorrect = new Dialog(view.getContext());

                // hide to default title for Dialog
                dialogIncorrect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialogIncorrect.getWindow() != null) {
                    dialogIncorrect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialogIncorrect.setContentView(R.layout.dialog_incorrect);
                dialogIncorrect.setCancelable(false);

                final TextView txtExplanation = (TextView) dialogIncorrect.findViewById(R.id.txtDialogExplanation);
                final Button btnTryAgain = (Button) dialogIncorrect.findViewById(R.id.btnTryAgain);

                final Dialog dialogCorrect = new Dialog(view.getContext());

                // hide to default title for Dialog
                dialogCorrect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialogCorrect.getWindow() != null) {
                    dialogCorrect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialogCorrect.setContentView(R.layout.dialog_correct);
                dialogCorrect.setCancelable(false);

                final TextView txtExplanationCorrect = (TextView) dialogCorrect.findViewById(R.id.txtDialogExplanation);
                final Button btnContinue = (Button) dialogCorrect.findViewById(R.id.btnContinue);


                // Exact string comparison: the stored correct answer must match the "Option N"
                // text exactly, or every tap counts as incorrect.
                if (optionChosen.equals(question.getCorrectAnswer())) {

                    try {
                        // An IllegalStateException from start, such as after the player was
                        // released, is caught so the dialog still appears.
                        mPlayerCorrect.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // Explanation priority is the general explanation, then the tapped option's
                    // own explanation, then the generic correct text; on this path the tapped
                    // option is the correct one.
                    if (question.getGeneralExplanation() != null && !question.getGeneralExplanation().equals("")) {
                        txtExplanationCorrect.setText(question.getGeneralExplanation());
                    } else {
                        switch (position) {
                            case 0:

                                // The per-option explanations are compared with "" directly, so
                                // they are expected to be non-null when there is no general
                                // explanation.
                                if (!question.getOption1Explanation().equals("")) {
                                    txtExplanationCorrect.setText(question.getOption1Explanation());
                                } else {
                                    txtExplanationCorrect.setText(getString(R.string.correct));
                                }
                                break;
                            case 1:

                                if (!question.getOption2Explanation().equals("")) {
                                    txtExplanationCorrect.setText(question.getOption2Explanation());
                                } else {
                                    txtExplanationCorrect.setText(getString(R.string.correct));
                                }
                                break;
                            case 2:

                                if (!question.getOption3Explanation().equals("")) {
                                    txtExplanationCorrect.setText(question.getOption3Explanation());
                                } else {
                                    txtExplanationCorrect.setText(getString(R.string.correct));
                                }
                                break;
                            case 3:

                                if (!question.getOption4Explanation().equals("")) {
                                    txtExplanationCorrect.setText(question.getOption4Explanation());
                                } else {
                                    txtExplanationCorrect.setText(getString(R.string.correct));
                                }
                                break;
                        }
                    }
                    dialogCorrect.show();

                    // Continue either finishes the quiz or opens a new instance for the next
                    // question, reusing the fragment manager captured in onCreateView.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment activityPostQuiz = new ActivityPostQuiz();
                            Fragment activityPostQuizScore = new ActivityPostQuizScore();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                            Bundle bundle = new Bundle();

                            // Released before the fragment is replaced, since the next instance
                            // creates its own players.
                            mPlayerCorrect.release();
                            mPlayerIncorrect.release();

                            //Figuring out if the user has finished all the questions
                            if (finishQuiz) {
                                // On the last question the score screen receives the score, post
                                // id and type, plus the question list when the quiz is random.
                                dialogCorrect.dismiss();

                                // attempts already includes this final correct tap.
                                bundle.putInt("score", calculateScore(totalOfQuestions, attempts));
                                bundle.putInt("id", postId);
                                bundle.putString("type", type);

                                if (randomQuiz) {
                                    bundle.putBoolean("randomQuiz", true);
                                    bundle.putParcelableArrayList("questions", questionsArrayList);
                                }

                                activityPostQuizScore.setArguments(bundle);


                                //Replace current fragment with the ActivityPostQuizScore.java
                                if (!randomQuiz) {
                                    // Post quizzes live in the tab host's content container;
                                    // random quizzes use the fragmentView container below.
                                    fragmentTransaction.replace(android.R.id.tabcontent, activityPostQuizScore).commit();
                                } else {
                                    fragmentTransaction.replace(R.id.fragmentView, activityPostQuizScore).commit();
                                }

                            } else {
                                //Take user to next question

                                dialogCorrect.dismiss();

                                //Figuring out if the quiz is a random quiz or a quiz from the Home menu
                                if (!randomQuiz) {

                                    // The next instance reloads the questions from Realm using
                                    // this id, and starts at the next number with the attempts so
                                    // far.
                                    bundle.putInt("id", postId);
                                    bundle.putInt("attempts", attempts);
                                    bundle.putInt("questionNumber", numberOfQuestion + 1);
                                    bundle.putString("type", type);

                                    activityPostQuiz.setArguments(bundle);

                                    fragmentTransaction.replace(android.R.id.tabcontent, activityPostQuiz).commit();

                                } else {

                                    // A random quiz passes the same list forward instead of an id,
                                    // which makes the next instance take the random branch again.
                                    bundle.putInt("attempts", attempts);
                                    bundle.putString("type", type);
                                    bundle.putInt("questionNumber", numberOfQuestion + 1);

                                    bundle.putParcelableArrayList("questions", questionsArrayList);

                                    activityPostQuiz.setArguments(bundle);

                                    fragmentTransaction.replace(R.id.fragmentView, activityPostQuiz).commit();

                                }
                            }
                        }
                    });
                } else {
                    try {
                        // A wrong answer plays the incorrect sound; the attempt is already
                        // counted.
                        mPlayerIncorrect.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // No per-option explanation is shown for wrong answers, only the generic
                    // incorrect text.
                    txtExplanation.setText(getString(R.string.incorrect));

                    dialogIncorrect.show();

                    btnTryAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the dialog keeps the same question on screen so the user can
                            // tap again.
                            dialogIncorrect.dismiss();
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Looks for the image under the app's files directory in the teachmeanatomy/wp-content/uploads
     * folder; returns null when decoding fails or the file is absent.
     */
    private Bitmap getPostImage(String imageSrc) {

        String filePath = mContext.getFilesDir().getPath() + "/teachmeanatomy/wp-content/uploads/" + imageSrc;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return bitmap == null ? null : Bitmap.createBitmap(bitmap);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("DETACHING", "DETACHING");
        onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The players belong to the view; leaving without Continue releases them here.
        mPlayerCorrect.release();
        mPlayerIncorrect.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc only suggests a collection to the runtime; it does not force one.
        System.gc();
    }

    //Method that allows for the calculation of the percentage grade of the user
    private int calculateScore(int totalOfQuestions, int attemps) {
        // Questions divided by attempts, as a truncated percentage: 10 questions in 12 attempts
        // gives 10 / 12 = 0.833, times 100 is 83.3, cast to 83. Each question needs at least one
        // tap, so on the Continue path attempts is at least the question count and the result is
        // at most 100.
        return (int) (((double) totalOfQuestions / attemps) * 100);
    }

    /**
     * Copies each Realm Question for postId into a plain QuestionItem, so the list stays usable
     * after the Realm instance is closed; the order is whatever the unsorted query returns.
     */
    private void getQuestions() {

        Realm realm = Realm.getDefaultInstance();
        RealmResults<Question> questions = realm.where(Question.class).equalTo("postId", postId).findAll();

        for (Question q : questions) {
            QuestionItem item = new QuestionItem();
            item.setPostId(postId);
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

            questionsArrayList.add(item);
        }
        realm.close();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
