/*
 * Drives the app's quizzes and score sharing end to end under Robolectric. Each test starts from
 * the Device and main activity set up in startApp. It reaches a quiz either through a post's third
 * tab (openNerve, then tabHost) or through the quick-quiz drawer entry and startWith, and answers
 * it with tapOption and continueWith or with answerByTrying. Fragments are looked up again after
 * every step through tabContent or Device.shown, because answering replaces the question fragment
 * with the next one or with the score. Some tests first add posts and questions to the default
 * Realm in a transaction, so their counts include that added data.
 */
package com.galletix.teachmeanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The post quiz, the quick quiz and sharing a score. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * The three Median Nerve questions in the order the post quiz asks them; the quick-quiz tests
     * compare them as sets because that quiz's order is not checked.
     */
    private static final List<String> MEDIAN_QUESTIONS = Arrays.asList(
            "Through which structure does the median nerve enter the hand?",
            "Which cords of the brachial plexus form the median nerve?",
            "The median nerve enters the forearm between the two heads of which muscle?");

    /**
     * Both fields are replaced before every test by startApp; the recreation test also swaps main
     * for the activity its own controller creates.
     */
    private Device device;
    private MainActivity main;

    /**
     * Runs before each test, so no state from a previous test's activity or dialogs carries over.
     */
    @Before
    public void startApp() throws Exception {
        device = new Device();
        main = device.startApp();
    }

    // ---- post quiz ----

    @Test
    public void postQuizScoresTheAttemptsAndGoesBackToThePost() throws Exception {
        // Tab tags count from 1, so setCurrentTab(2) below selects the third tab, the one tagged
        // tab_id3.
        FragmentTabHost tabs = tabHost(openNerve(0)); // Median Nerve, 3 questions
        assertNotNull("a post with questions has the quiz tab", shadowOf(tabs).getSpecByTag("tab_id3"));
        tabs.setCurrentTab(2);
        idle();
        assertTrue(tabContent() instanceof ActivityPostQuiz);
        assertEquals("1", Device.text(tabContent().getView(), R.id.txtQUestionNumber));
        assertEquals(MEDIAN_QUESTIONS.get(0), Device.text(tabContent().getView(), R.id.txtQuestionTitle));

        // Option 0 is wrong for question 1, so the dialog offers Try Again rather than Continue.
        Dialog incorrect = tapOption(tabContent(), 0);
        assertEquals("Incorrect, please try again", Device.text(incorrect.getWindow().getDecorView(), R.id.txtDialogExplanation));
        incorrect.findViewById(R.id.btnTryAgain).performClick();
        assertFalse(incorrect.isShowing());
        // The wrong tap counts as an attempt but does not advance to question 2.
        assertEquals("Try Again keeps the question", "1", Device.text(tabContent().getView(), R.id.txtQUestionNumber));

        // Option 1 is right, so question 1 took 2 attempts in all.
        Dialog correct = tapOption(tabContent(), 1);
        assertEquals("The median nerve enters the hand through the carpal tunnel, deep to the flexor retinaculum.",
                Device.text(correct.getWindow().getDecorView(), R.id.txtDialogExplanation));
        continueWith(correct);
        assertEquals("2", Device.text(tabContent().getView(), R.id.txtQUestionNumber));
        assertEquals(MEDIAN_QUESTIONS.get(1), Device.text(tabContent().getView(), R.id.txtQuestionTitle));
        continueWith(tapOption(tabContent(), 0));
        assertEquals("3", Device.text(tabContent().getView(), R.id.txtQUestionNumber));
        continueWith(tapOption(tabContent(), 2));

        assertTrue(tabContent() instanceof ActivityPostQuizScore);
        // Attempts were 2 on question 1, 1 on question 2 (option 0) and 1 on question 3 (option
        // 2): 3 correct out of 4 attempts, which is 3/4 = 75%.
        assertEquals("3 questions in 4 attempts", "75%", Device.text(tabContent().getView(), R.id.txtScorePercentage));
        // A post quiz's score hides the home button; the quick-quiz score shows it.
        assertEquals(View.GONE, tabContent().getView().findViewById(R.id.btnToTeachMeAnatomy).getVisibility());

        tabContent().getView().findViewById(R.id.btnBackToPost).performClick();
        idle();
        // Back to Post switches the tab host back to tab 0.
        assertEquals("Back to Post", 0, tabs.getCurrentTab());
    }

    @Test
    public void aQuestionWhoseImageIsMissingStillShows() throws Exception {
        // Gives post 112 (Ulnar Nerve, opened by openNerve(1)) a question whose image file is not
        // on disk.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        question(realm, 112, "Which muscle does the ulnar nerve pass between?");
        realm.where(Question.class).equalTo("postId", 112).findFirst().setQuestionImage("2019/01/not-unpacked.png");
        realm.commitTransaction();
        // With the default setting the shadow returns a bitmap even for unreadable data, so the
        // null result this test needs would never occur.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodeFile gives null for a missing file, as on a device
        // The added question is what gives the Ulnar Nerve post its quiz tab here.
        tabHost(openNerve(1)).setCurrentTab(2);
        idle();
        assertEquals("Which muscle does the ulnar nerve pass between?", Device.text(tabContent().getView(), R.id.txtQuestionTitle));
    }

    @Test
    public void aQuickQuizOutlivesRecreationAtAQuestionAndAtItsScore() throws Exception {
        // A controller owned by this test is needed so recreate can be called; the activity from
        // startApp is replaced.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Drawer entry 2 is the quick quiz; cell 0 of its grid is Nerves of the Upper Limb.
        device.tap(device.openDrawerEntry(main, 2).getView().findViewById(R.id.gridViewChild), 0);
        startWith(R.id.btn5);
        main = controller.recreate().get(); // e.g. a rotation at the first question
        idle();
        // After recreation at question 1, the quiz still runs to the score and asks exactly the
        // three Median Nerve questions.
        assertEquals(new HashSet<>(MEDIAN_QUESTIONS), new HashSet<>(answerByTrying(() -> Device.shown(main))));
        main = controller.recreate().get(); // and at the score
        idle();
        // After the second recreation, at the score, Start Again still works and restarts at
        // question 1.
        Device.shown(main).getView().findViewById(R.id.btnStartAgain).performClick();
        idle();
        assertEquals("1", Device.text(Device.shown(main).getView(), R.id.txtQUestionNumber));
    }

    @Test
    public void twoPickedSubRegionsStartOneQuiz() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Reparenting post 210 under 100 puts The Heart into the same grid as the nerves, so grid
        // cells 0 and 1 can both be picked.
        realm.where(Post.class).equalTo("postId", 210).findFirst().setParent(100); // The Heart next to the nerves
        realm.commitTransaction();
        GridView grid = device.openDrawerEntry(main, 2).getView().findViewById(R.id.gridViewChild);
        device.tap(grid, 0);
        device.tap(grid, 1);
        List<Fragment> quizzes = new ArrayList<>();
        // Registered after the picks and just before Start, so only fragments created by the start
        // are counted; the false argument leaves nested child fragments out.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
                quizzes.add(fragment);
            }
        }, false);
        startWith(R.id.btn10);
        assertEquals("one tap, one quiz", 1, quizzes.size());
        // Both picks feed one quiz: 3 + 2 = 5 questions, under the cap of 10.
        assertEquals("3 median nerve and 2 coronary artery questions", 5, answerByTrying(() -> Device.shown(main)).size());
    }

    @Test
    public void startAgainRestartsAtQuestionOneWithoutTheOldAttempts() throws Exception {
        tabHost(openNerve(0)).setCurrentTab(2);
        idle();
        // Option 1 on question 1 takes 2 attempts, option 0 on question 2 takes 1, option 2 on
        // question 3 takes 3: 3 correct out of 6 attempts, which is 3/6 = 50%.
        answerByTrying(this::tabContent); // 2 + 1 + 3 attempts
        assertEquals("50%", Device.text(tabContent().getView(), R.id.txtScorePercentage));

        // Start Again must also clear the attempt count, or the perfect run below would be scored
        // against all 9 attempts instead of 3.
        tabContent().getView().findViewById(R.id.btnStartAgain).performClick();
        idle();
        assertEquals("1", Device.text(tabContent().getView(), R.id.txtQUestionNumber));
        continueWith(tapOption(tabContent(), 1));
        continueWith(tapOption(tabContent(), 0));
        continueWith(tapOption(tabContent(), 2));
        // Only the new run counts: 3 first-tap answers out of 3 attempts, which is 3/3 = 100%.
        assertEquals("3 questions in 3 attempts", "100%", Device.text(tabContent().getView(), R.id.txtScorePercentage));
    }

    @Test
    public void postWithoutQuestionsHasNoQuizTab() throws Exception {
        FragmentTabHost tabs = tabHost(openNerve(1)); // Ulnar Nerve
        // The images tab (tab_id2) still exists; only the quiz tab depends on questions.
        assertNotNull(shadowOf(tabs).getSpecByTag("tab_id2"));
        assertNull("post and images only", shadowOf(tabs).getSpecByTag("tab_id3"));
    }

    // ---- quick quiz ----

    @Test
    public void quickQuizOfTheChosenSubRegionThenNewQuestionsAndHome() throws Exception {
        // Drawer entry 2 is the quick quiz; its carousel holds regions and its grid holds the
        // sub-regions of the region in the middle.
        ActivityQuickQuiz quickQuiz = (ActivityQuickQuiz) device.openDrawerEntry(main, 2);
        RecyclerView carousel = quickQuiz.getView().findViewById(R.id.recycleView);
        assertEquals("Upper Limb", Device.text(carousel.findViewHolderForAdapterPosition(1).itemView, R.id.txtViewPostName));
        GridView grid = quickQuiz.getView().findViewById(R.id.gridViewChild);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Nerves of the Upper Limb", Device.text(cell(grid, 0), R.id.txtViewPostName));

        device.tap(grid, 0);
        // A tap only ticks the cell; the quiz starts from the menu in startWith.
        assertEquals("the cell is ticked", View.VISIBLE, cell(grid, 0).findViewById(R.id.tickView).getVisibility());
        // A cap of 5 is above the 3 questions available, so every question is asked.
        startWith(R.id.btn5);

        assertTrue(Device.shown(main) instanceof ActivityPostQuiz);
        List<String> asked = answerByTrying(() -> Device.shown(main));
        assertEquals(new HashSet<>(MEDIAN_QUESTIONS), new HashSet<>(asked));

        View score = Device.shown(main).getView();
        // On a quick-quiz score, the back button reads New Questions and the home button is
        // visible, unlike a post quiz's score.
        assertEquals("New Questions", Device.text(score, R.id.btnBackToPost));
        Button home = score.findViewById(R.id.btnToTeachMeAnatomy);
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        idle();
        assertTrue(Device.shown(main) instanceof ActivityWelcome);
    }

    @Test
    public void newQuestionsOpensAFreshQuickQuiz() throws Exception {
        ActivityQuickQuiz quickQuiz = (ActivityQuickQuiz) device.openDrawerEntry(main, 2);
        device.tap(quickQuiz.getView().findViewById(R.id.gridViewChild), 0);
        startWith(R.id.btn5);
        answerByTrying(() -> Device.shown(main));
        Device.shown(main).getView().findViewById(R.id.btnBackToPost).performClick();
        idle();
        assertTrue(Device.shown(main) instanceof ActivityQuickQuiz);
        // New Questions opens a new quick-quiz fragment, not the one the quiz started from.
        assertFalse(Device.shown(main) == quickQuiz);
    }

    @Test
    public void onlyQuestionsOfLeafPostsAreAsked() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Builds 110 > 113 > 114: post 113 is given one child, and 114 is given none.
        post(realm, 113, 110, "Brachial Plexus", 1);
        post(realm, 114, 113, "Roots of the Plexus", 0);
        // Questions on 110 and 113 sit on posts with children and must be left out; only the one
        // on leaf 114 joins the three Median Nerve questions.
        question(realm, 110, "Asked on the chosen sub-region?");
        question(realm, 113, "Asked on a post with children?");
        question(realm, 114, "Which rami form the brachial plexus?");
        realm.commitTransaction();

        ActivityQuickQuiz quickQuiz = (ActivityQuickQuiz) device.openDrawerEntry(main, 2);
        device.tap(quickQuiz.getView().findViewById(R.id.gridViewChild), 0);
        // A cap of 20 is far above the 4 expected questions, so it cannot hide a wrongly included
        // question.
        startWith(R.id.btn20);

        List<String> expected = new ArrayList<>(MEDIAN_QUESTIONS);
        expected.add("Which rami form the brachial plexus?");
        assertEquals("the leaves under the sub-region, a grandchild too, and nothing else",
                new HashSet<>(expected), new HashSet<>(answerByTrying(() -> Device.shown(main))));
    }

    @Test
    public void theQuizIsCappedAtTheChosenNumber() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Adds four questions to Ulnar Nerve: 3 + 4 = 7 questions under the sub-region, above the
        // cap of 5.
        for (int i = 1; i <= 4; i++) {
            question(realm, 112, "Ulnar nerve question " + i + "?");
        }
        realm.commitTransaction();

        ActivityQuickQuiz quickQuiz = (ActivityQuickQuiz) device.openDrawerEntry(main, 2);
        device.tap(quickQuiz.getView().findViewById(R.id.gridViewChild), 0);
        startWith(R.id.btn5);

        List<String> asked = answerByTrying(() -> Device.shown(main));
        assertEquals("5 of the 7 questions", 5, asked.size());
        // Five distinct titles out of five asked shows that the cap draws no question twice.
        assertEquals("no question twice", 5, new HashSet<>(asked).size());
    }

    @Test
    public void swipingTheCarouselShowsTheNextRegionAndKeepsTheEarlierPicks() throws Exception {
        ActivityQuickQuiz quickQuiz = (ActivityQuickQuiz) device.openDrawerEntry(main, 2);
        GridView grid = quickQuiz.getView().findViewById(R.id.gridViewChild);
        device.tap(grid, 0); // Nerves of the Upper Limb
        RecyclerView carousel = quickQuiz.getView().findViewById(R.id.recycleView);
        // Scrolls a third of the carousel's width so the next region becomes the middle card;
        // run(1000) gives the smooth scroll and the grid refresh time to finish.
        carousel.smoothScrollBy(carousel.getWidth() / 3, 0);
        device.run(1000);
        assertEquals("Thorax is in the middle", "The Heart", Device.text(cell(grid, 0), R.id.txtViewPostName));
        // Picks The Heart while the earlier pick from Upper Limb stays selected.
        device.tap(grid, 0);
        startWith(R.id.btn10);

        List<String> asked = answerByTrying(() -> Device.shown(main));
        assertEquals("3 median nerve and 2 coronary artery questions", 5, new HashSet<>(asked).size());
        // The Median Nerve questions still appear, so the pick made before the swipe was kept.
        assertTrue(asked.containsAll(MEDIAN_QUESTIONS));
        assertTrue(asked.contains("Where do the coronary arteries arise?"));
    }

    @Test
    public void aSecondTapUnselectsTheCellAndNothingStarts() throws Exception {
        ActivityQuickQuiz quickQuiz = (ActivityQuickQuiz) device.openDrawerEntry(main, 2);
        GridView grid = quickQuiz.getView().findViewById(R.id.gridViewChild);
        device.tap(grid, 0);
        device.tap(grid, 0);
        // A second tap clears the pick and makes the tick INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cell(grid, 0).findViewById(R.id.tickView).getVisibility());
        startWith(R.id.btn5);
        // With no pick, Start opens no quiz and the same quick-quiz fragment stays shown.
        assertTrue(Device.shown(main) == quickQuiz);
    }

    // ---- share a score ----

    @Test
    public void shareOnFacebookOrTwitterWithoutTheApp() throws Exception {
        Dialog share = openShare();
        share.findViewById(R.id.imgFacebook).performClick();
        // The Facebook share opens a page with ACTION_VIEW rather than an app.
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertNotNull("the share page opens", facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString(), facebook.getDataString().contains("medsite.example"));

        // No Twitter activity is registered in this test, so the share shows a toast and starts
        // nothing.
        share.findViewById(R.id.imgTwitter).performClick();
        assertEquals("Twitter is not installed on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareOnTwitterWhenInstalledSendsTheScore() throws Exception {
        // Registers an activity for a plain-text ACTION_SEND in the Twitter package, so the share
        // finds it and targets that component.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerShareActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);

        openShare().findViewById(R.id.imgTwitter).performClick();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertNotNull(tweet);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // The 50% comes from openShare's 6-attempt run through the Median Nerve quiz.
        assertEquals("I just scored 50% on the TeachMeAnatomy quiz - Download the app and play yourself",
                tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRecycledCardOrCellOfAPostWithoutImageKeepsNoOldImage() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Both added posts have no image set; the position comments give where each lands in the
        // carousel and in the grid.
        post(realm, 500, 0, "Back", 0); // no image, carousel position 5
        post(realm, 120, 100, "Muscles of the Upper Limb", 0); // no image, grid position 1
        realm.commitTransaction();

        ActivityQuickQuiz quickQuiz = (ActivityQuickQuiz) device.openDrawerEntry(main, 2);
        RecyclerView carousel = quickQuiz.getView().findViewById(R.id.recycleView);
        RecyclerView.ViewHolder card = carousel.findViewHolderForAdapterPosition(1); // Upper Limb
        GridView grid = quickQuiz.getView().findViewById(R.id.gridViewChild);
        View cell = cell(grid, 0); // Nerves of the Upper Limb
        // Lets pending work run before rebinding, so the card and cell already show their first
        // posts.
        device.run(300);
        // Rebinding the Upper Limb card to position 5, and reusing cell 0's view for position 1,
        // mimics recycling; each must drop the earlier bitmap instead of keeping it.
        carousel.getAdapter().bindViewHolder(card, 5);
        grid.getAdapter().getView(1, cell, grid);
        assertNull("the card", bitmap(card.itemView));
        assertNull("the cell", bitmap(cell));
    }

    private static Bitmap bitmap(View root) {
        // The casts need an ImageView holding a BitmapDrawable; the tests then expect that
        // drawable's bitmap to be null.
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.imageViewPost)).getDrawable()).getBitmap();
    }

    // ---- helpers ----

    /** Opens a post under Upper Limb > Nerves of the Upper Limb: 0 Median Nerve, 1 Ulnar Nerve. */
    private ActivityPostDetail openNerve(int position) throws Exception {
        // Drawer entry 7 opens Upper Limb; the first grid tap opens Nerves of the Upper Limb and
        // the second opens the nerve at position.
        device.openDrawerEntry(main, 7); // Upper Limb, the first side-menu region
        device.tap(Device.shown(main).getView().findViewById(R.id.gridView), 0);
        device.tap(Device.shown(main).getView().findViewById(R.id.gridView), position);
        return (ActivityPostDetail) Device.shown(main);
    }

    /** Robolectric's TabHost shadow keeps the tabs as specs (its TabWidget stays empty), so tabs are read by tag. */
    private static FragmentTabHost tabHost(ActivityPostDetail detail) {
        return detail.getView().findViewById(android.R.id.tabhost);
    }

    /**
     * The fragment shown in the post's tab content: the tab's own fragment, or the question or
     * score that the quiz put there through the activity's fragment manager.
     */
    private Fragment tabContent() {
        // Tries the activity's fragment manager first, where the quiz puts a question or score,
        // then falls back to the shown fragment's child manager, where the tab's own fragment
        // lives.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        if (fragment == null) {
            fragment = Device.shown(main).getChildFragmentManager().findFragmentById(android.R.id.tabcontent);
        }
        return fragment;
    }

    /** A Median Nerve quiz answered by trying the options in order, then its score's share dialog. */
    private Dialog openShare() throws Exception {
        // Ends on the 50% score, as worked out in
        // startAgainRestartsAtQuestionOneWithoutTheOldAttempts.
        tabHost(openNerve(0)).setCurrentTab(2);
        idle();
        answerByTrying(this::tabContent);
        // Drains every activity start queued so far, so the share tests' getNextStartedActivity
        // sees only the starts that sharing makes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the interstitial the score opens
        }
        tabContent().getView().findViewById(R.id.btnShare).performClick();
        idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share.findViewById(R.id.imgTwitter));
        return share;
    }

    /** Taps the options of each question in order until one is right, up to the score; returns the questions asked. */
    private List<String> answerByTrying(Supplier<Fragment> shown) throws Exception {
        List<String> asked = new ArrayList<>();
        // The current fragment is fetched again each round, because Continue replaces the question
        // fragment with the next one or with the score.
        while (shown.get() instanceof ActivityPostQuiz) {
            Fragment question = shown.get();
            asked.add(Device.text(question.getView(), R.id.txtQuestionTitle));
            // Stops a runaway loop: 20 is the highest cap offered (btn20), so more questions means
            // the quiz never reached its score.
            assertTrue("too many questions", asked.size() <= 20);
            for (int option = 0; option < 4; option++) {
                Dialog answer = tapOption(question, option);
                // Only the dialog for a right answer has a Continue button; a wrong one has Try
                // Again, which closes it for the next option.
                if (answer.findViewById(R.id.btnContinue) != null) {
                    continueWith(answer);
                    break;
                }
                answer.findViewById(R.id.btnTryAgain).performClick();
                // Fails if all four options were wrong, instead of leaving the loop still on the
                // same question.
                assertTrue("no option is right", option < 3);
            }
        }
        assertTrue(shown.get() instanceof ActivityPostQuizScore);
        return asked;
    }

    private Dialog tapOption(Fragment question, int position) throws Exception {
        AbsListView options = question.getView().findViewById(R.id.optionsListView);
        device.tap(options, position);
        // Relies on every option tap opening a dialog, right or wrong.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void continueWith(Dialog correct) {
        correct.findViewById(R.id.btnContinue).performClick();
        idle();
    }

    private void startWith(int buttonId) {
        // The start menu item opens a dialog whose buttons (btn5, btn10, btn20) set the question
        // cap.
        shadowOf(main).clickMenuItem(R.id.action_start);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    private static View cell(GridView grid, int position) {
        // A null convertView makes the adapter build a new cell, so the cell always reflects
        // current data.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void idle() {
        // Runs the main-looper tasks already due, such as fragment transactions posted by the last
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void post(Realm realm, int id, int parent, String title, int children) {
        Post post = realm.createObject(Post.class);
        post.setPostId(id);
        post.setParent(parent);
        post.setTitle(title);
        post.setNumOfChildren(children);
        // Menu order equals the id, giving each added post its own order value.
        post.setMenuOrder(id);
    }

    private static void question(Realm realm, int postId, String text) {
        Question question = realm.createObject(Question.class);
        question.setPostId(postId);
        question.setQuestion(text);
        question.setQuestionImage("");
        question.setOption1("Right");
        question.setOption1Explanation("");
        question.setOption2("Wrong");
        question.setOption2Explanation("");
        question.setOption3("Wrong too");
        question.setOption3Explanation("");
        question.setOption4("Wrong as well");
        question.setOption4Explanation("");
        question.setGeneralExplanation("Because.");
        // Marks option 1, labelled Right, as correct, so answerByTrying answers these questions on
        // the first tap.
        question.setCorrectAnswer("Option 1");
    }
}
