/*
 * Drives the app through Robolectric against a local content server that is started before each
 * test, covering content sync, the newsletter form and the contact form. Each test opens a screen
 * by its drawer position (4 holds the sync button, 5 the newsletter form, 6 the contact form),
 * clicks the real buttons, and then polls with awaitToast or awaitText, which keep calling
 * Device.run until the expected text shows or 20 seconds pass. Failures are provoked by pointing
 * the server at another folder through withServerContent, or by clearing the active network with
 * goOffline. Server state such as subscribers and messages lasts across tests, so emails come from
 * uniqueEmail and checks read the newest entries.
 */
package com.galletix.teachmeanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** Content sync, the newsletter and the contact form, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * The text the download info label shows after a successful sync; awaitText polls
     * txtInfoDownLoading for it.
     */
    private static final String SYNC_COMPLETE = "Sync Complete, press the menu icon to begin";
    /**
     * System property that holds the folder the content server serves from; servedCopy and
     * aFailedDownload read it, and withServerContent swaps it for the duration of some steps.
     */
    private static final String CONTENT = "contentServer.content";

    private Device device;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // The server is started before the app is launched.
        ContentServer.start();
        // The Device constructor registers the media info provider and the billing bind, so it has
        // to run before startApp builds any activity.
        device = new Device();
        main = device.startApp();
    }

    // ---- sync content ----

    @Test
    public void syncDownloadsTheContentFromTheServer() throws Exception {
        // fromAssets is 1 after the first run, which loaded the bundled store; a successful sync
        // sets it to 0, which is checked further down.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("the first run came from the bundled store", 1, prefs.getInt("fromAssets", -1));
        // The adapter is kept only for an identity check, because a rebuilt menu gets a new
        // adapter object.
        ListAdapter menuBefore = drawerList().getAdapter();

        View updates = device.openDrawerEntry(main, 4).getView();
        updates.findViewById(R.id.btnSync).performClick();
        awaitText(updates, SYNC_COMPLETE);

        // Post 413 is present only in the served feed; the bundled store lacks it, as the backup
        // test asserts.
        Post patella = Realm.getDefaultInstance().where(Post.class).equalTo("postId", 413).findFirst();
        assertNotNull("feed3.json was loaded", patella);
        assertEquals("Patella", patella.getTitle());
        // Downloaded files are stored under filesDir/teachmeanatomy; the three ad images stand for
        // the whole download.
        File content = new File(main.getFilesDir(), "teachmeanatomy");
        for (String ad : new String[] {"728x90.png", "320x50.png", "300x250.png"}) {
            assertTrue(ad, new File(content, ad).isFile());
        }
        assertEquals("the fromInternet reply", 0, prefs.getInt("fromAssets", -1));
        // get(0) throws if the sync posted no notification, which also fails the test.
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Has finished loading data", shadowOf(notification).getContentText());
        // assertNotSame compares object identity, so an adapter that is merely refilled in place
        // would fail here.
        assertNotSame("syncComplete rebuilt the side menu", menuBefore, drawerList().getAdapter());
        assertEquals(7 + 4, drawerList().getAdapter().getCount());
    }

    @Test
    public void leavingTheNewsletterAndContactFormsBeforeTheServerAnswersStillShowsTheAnswer() throws Exception {
        // A PausedExecutorService queues work until runAll is called. overrideExecutor sends every
        // AsyncTask to it, so the upload runs only after the form has been replaced.
        PausedExecutorService uploads = new PausedExecutorService(); // each upload runs once the form is left
        ShadowPausedAsyncTask.overrideExecutor(uploads);
        View form = device.openDrawerEntry(main, 5).getView();
        fillRegister(form, "Ana", "Silva", uniqueEmail());
        form.findViewById(R.id.btnSignUp).performClick();
        // Opening entry 6 removes the newsletter form while its request is still queued; the
        // returned view is the contact form used below.
        form = device.openDrawerEntry(main, 6).getView();
        // The subscription runs now, after its fragment has gone, yet the success toast is still
        // expected.
        uploads.runAll();
        awaitToast("You have successfully subscribed to our newsletter");

        fillContact(form, uniqueEmail(), "Ana", "Hello");
        form.findViewById(R.id.btnSendMessage).performClick();
        // The contact form is left for entry 0 before its queued send has run.
        device.openDrawerEntry(main, 0);
        uploads.runAll();
        awaitToast("The email has been sent");
    }

    @Test
    public void offlineSyncLoadsTheBackupStoreWhenAccepted() throws Exception {
        View updates = device.openDrawerEntry(main, 4).getView();
        // The network is cleared after the screen is open, so only the sync button's check sees
        // the offline state.
        goOffline();
        updates.findViewById(R.id.btnSync).performClick();
        // The latest dialog is the offer to fall back to the backup store. The cast fails if a
        // different dialog type is shown.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());

        // An empty temp folder means the server has nothing to serve, so the toast and
        // SYNC_COMPLETE can only come from the backup path.
        withServerContent(Files.createTempDirectory("unreachable"), () -> {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitToast("App content has been loaded from the backup data store, please synchronize again when you have a internet connection.");
            awaitText(updates, SYNC_COMPLETE);
        });
        Realm realm = Realm.getDefaultInstance();
        // Post 111 is in the bundled feed and post 413 is not, so the two checks together show
        // that the backup store, and not the served feed, was loaded.
        assertNotNull(realm.where(Post.class).equalTo("postId", 111).findFirst());
        assertNull("the bundled feed has no Patella", realm.where(Post.class).equalTo("postId", 413).findFirst());
    }

    @Test
    public void offlineSyncDeclinedDownloadsNothing() throws Exception {
        View updates = device.openDrawerEntry(main, 4).getView();
        // The label text is captured before the sync is attempted, so it can be compared
        // afterwards to prove that no download started.
        String info = Device.text(updates, R.id.txtInfoDownLoading);
        goOffline();
        updates.findViewById(R.id.btnSync).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.run(1000);
        assertEquals("Internet connection is not available please check it.", ShadowToast.getTextOfLatestToast());
        assertEquals("no sync ran", info, Device.text(updates, R.id.txtInfoDownLoading));
        assertEquals(View.VISIBLE, updates.findViewById(R.id.btnSync).getVisibility());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aFailedDownloadOffersTheButtonAgain() throws Exception {
        // The temp folder gets every served file except the three ad images, so the download fails
        // partway through.
        Path noAds = Files.createTempDirectory("noAds");
        Path served = Paths.get(System.getProperty(CONTENT));
        for (String file : new String[] {"my-archive.zip", "feed3.json", "CSSpost.css"}) {
            Files.copy(served.resolve(file), noAds.resolve(file));
        }
        View updates = device.openDrawerEntry(main, 4).getView();
        withServerContent(noAds, () -> {
            updates.findViewById(R.id.btnSync).performClick();
            awaitText(updates, "Error, please try again");
        });
        assertEquals(View.VISIBLE, updates.findViewById(R.id.btnSync).getVisibility());
        assertTrue("no notification", notifications().getAllNotifications().isEmpty());
        // invalidateMenu stays true after a failed sync; the successful sync rebuilt the drawer
        // instead.
        assertTrue("the menu is still to be rebuilt",
                PreferenceManager.getDefaultSharedPreferences(main).getBoolean("invalidateMenu", false));
    }

    // ---- newsletter ----

    @Test
    public void newsletterChecksTheFormThenSubscribes() throws Exception {
        View form = device.openDrawerEntry(main, 5).getView();
        // Clicking with an empty form fails all three checks; the btnOK click below dismisses the
        // error dialog before the form is filled.
        form.findViewById(R.id.btnSignUp).performClick();
        assertFailingRows(true, true, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        String email = uniqueEmail();
        fillRegister(form, "Ana", "Silva", email);
        // The interests label opens a dialog whose list rows toggle a selection; after confirming,
        // the label shows the count, so tapping rows 2 and 10 gives Interests(2).
        form.findViewById(R.id.txtInterests).performClick();
        Dialog interests = ShadowDialog.getLatestDialog();
        ListView list = interests.findViewById(R.id.lstInterests);
        device.tap(list, 2);
        device.tap(list, 10);
        interests.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Interests(2)", Device.text(form, R.id.txtInterests));

        // Here the form passes validation, so the request reaches the server.
        form.findViewById(R.id.btnSignUp).performClick();
        awaitToast("You have successfully subscribed to our newsletter");
        for (int id : new int[] {R.id.editTxtFirstName, R.id.editTxtLastName, R.id.editTxtEmail, R.id.editTxtInstitution}) {
            assertEquals("the form is cleared", "", Device.text(form, id));
        }
        // subscriberEmails lists every email the server accepted during this run.
        assertTrue(ContentServer.subscriberEmails().contains(email));
    }

    @Test
    public void newsletterShowsTheServersErrorForAnEmailAlreadySubscribed() throws Exception {
        View form = device.openDrawerEntry(main, 5).getView();
        String email = uniqueEmail();
        fillRegister(form, "Ana", "Silva", email);
        form.findViewById(R.id.btnSignUp).performClick();
        awaitToast("You have successfully subscribed to our newsletter");

        // The form is filled again because the first success cleared it.
        fillRegister(form, "Ana", "Silva", email);
        form.findViewById(R.id.btnSignUp).performClick();
        awaitToast("This email is already subscribed");
        assertEquals("the form is kept", email, Device.text(form, R.id.editTxtEmail));
    }

    @Test
    public void newsletterShowsOnlyTheFailingRows() throws Exception {
        View form = device.openDrawerEntry(main, 5).getView();
        // With ("Ana", "", "ana.example.com") the email lacks an @ and the last name is empty, so
        // the email and third rows fail and the name row does not.
        fillRegister(form, "Ana", "", "ana.example.com");
        form.findViewById(R.id.btnSignUp).performClick();
        assertFailingRows(true, false, true);
        // Robolectric clears toasts between tests, so a null latest toast means no request was
        // answered.
        assertNull("nothing is posted", ShadowToast.getTextOfLatestToast());
    }

    // ---- contact ----

    @Test
    public void contactChecksTheFormThenSendsTheMessage() throws Exception {
        View form = device.openDrawerEntry(main, 6).getView();
        form.findViewById(R.id.btnSendMessage).performClick();
        assertFailingRows(true, true, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        String email = uniqueEmail();
        fillContact(form, email, "Ana", "A question about the femur");
        ((EditText) form.findViewById(R.id.editTxtSubject)).setText("Femur");
        form.findViewById(R.id.btnSendMessage).performClick();
        awaitToast("The email has been sent");
        for (int id : new int[] {R.id.editTxtEmail, R.id.editTxtName, R.id.editTxtSubject, R.id.editTxtMessage}) {
            assertEquals("the form is cleared", "", Device.text(form, id));
        }
        // The newest message on the server is taken as this test's message, because messages from
        // earlier tests stay in the list.
        JsonObject received = ContentServer.contactMessages().get(ContentServer.contactMessages().size() - 1);
        assertEquals(email, received.get("email").getAsString());
        assertEquals("A question about the femur", received.get("message").getAsString());
    }

    @Test
    public void contactWithABadEmailAloneShowsOnlyTheEmailRow() throws Exception {
        View form = device.openDrawerEntry(main, 6).getView();
        // "ana@" fails only the email check; the name and message are filled and pass.
        fillContact(form, "ana@", "Ana", "Hello");
        form.findViewById(R.id.btnSendMessage).performClick();
        assertFailingRows(true, false, false);
    }

    @Test
    public void contactRefusedByTheServerAsksToTryAgain() throws Exception {
        View form = device.openDrawerEntry(main, 6).getView();
        fillContact(form, uniqueEmail(), "Ana", "   "); // blank to the server, which trims it
        form.findViewById(R.id.btnSendMessage).performClick();
        awaitToast("The email has been not sent, please try it again");
        // On a refusal the fields stay filled, so the user can resend.
        assertEquals("the form is kept", "Ana", Device.text(form, R.id.editTxtName));
    }

    @Test
    public void syncEndsInAnErrorWhenTheArchiveCannotBeExtracted() throws Exception {
        Path served = servedCopy();
        // The archive is overwritten with plain text, so extraction fails while the other files
        // are still served.
        Files.write(served.resolve("my-archive.zip"), "not a zip".getBytes(StandardCharsets.UTF_8));
        View updates = device.openDrawerEntry(main, 4).getView();
        withServerContent(served, () -> {
            updates.findViewById(R.id.btnSync).performClick();
            awaitText(updates, "Error, please try again");
        });
        // A sync that fails posts no completion notification.
        assertTrue("no notification", notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void syncStoresAQuestionWhoseExplanationIsNull() throws Exception {
        Path feed = servedCopy().resolve("feed3.json");
        // The regex matches a quoted value with no inner quotes; replaceFirst swaps only the first
        // general_explanation for a JSON null. readString and writeString use UTF-8.
        Files.writeString(feed, Files.readString(feed).replaceFirst("\"general_explanation\": \"[^\"]*\"", "\"general_explanation\": null"));
        View updates = device.openDrawerEntry(main, 4).getView();
        // feed.getParent() is the copied folder, so every other file is served unchanged.
        withServerContent(feed.getParent(), () -> {
            updates.findViewById(R.id.btnSync).performClick();
            awaitText(updates, SYNC_COMPLETE);
        });
        Question question = Realm.getDefaultInstance().where(Question.class)
                .equalTo("question", "Through which structure does the median nerve enter the hand?").findFirst();
        // The question is looked up by its text; its postId shows that it was stored under post
        // 111 despite the null explanation.
        assertEquals(111, question.getPostId());
        assertNull(question.getGeneralExplanation());
    }

    /** A copy of the served files, to change one of them. */
    private static Path servedCopy() throws Exception {
        // Each call creates a new temp folder, so a change made for one test never reaches
        // another. Files.copy throws if a listed file is missing from the served folder.
        Path copy = Files.createTempDirectory("served");
        for (String file : new String[] {"my-archive.zip", "feed3.json", "CSSpost.css", "728x90.png", "320x50.png", "300x250.png"}) {
            Files.copy(Paths.get(System.getProperty(CONTENT)).resolve(file), copy.resolve(file));
        }
        return copy;
    }

    // ---- helpers ----

    private interface Steps {
        /**
         * Steps works like Runnable but may throw checked exceptions, so the test steps can call
         * Device.run.
         */
        void run() throws Exception;
    }

    /** Lets the content server serve another folder while the steps run: a way to make it fail. */
    private static void withServerContent(Path folder, Steps steps) throws Exception {
        // The old folder is read before it is replaced, so the finally block can restore it.
        String served = System.getProperty(CONTENT);
        System.setProperty(CONTENT, folder.toString());
        try {
            steps.run();
        } finally {
            // The restore runs even when an assertion inside the steps fails, so later tests see
            // the original content.
            System.setProperty(CONTENT, served);
        }
    }

    private void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active NetworkInfo, getActiveNetworkInfo returns null, which the app reads as
        // being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private ListView drawerList() {
        return main.findViewById(R.id.drawerList);
    }

    /**
     * The shadow records every notification posted, and that list is what the tests check.
     */
    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The three flags map to the three error rows of the latest dialog: true means the row must be
     * visible. The third row covers the last name on the newsletter form and the message on the
     * contact form.
     */
    private static void assertFailingRows(boolean email, boolean name, boolean message) {
        Dialog ops = ShadowDialog.getLatestDialog();
        assertTrue("the ops dialog shows", ops.isShowing());
        assertEquals("email row", email, ops.findViewById(R.id.txtFailEmail).getVisibility() == View.VISIBLE);
        assertEquals("name row", name, ops.findViewById(R.id.txtFailName).getVisibility() == View.VISIBLE);
        assertEquals("last name or message row", message, ops.findViewById(R.id.txtFailMessage).getVisibility() == View.VISIBLE);
    }

    /**
     * setText with an empty string leaves that field empty, so callers can make a single check
     * fail; the institution is always filled.
     */
    private static void fillRegister(View form, String firstName, String lastName, String email) {
        ((EditText) form.findViewById(R.id.editTxtFirstName)).setText(firstName);
        ((EditText) form.findViewById(R.id.editTxtLastName)).setText(lastName);
        ((EditText) form.findViewById(R.id.editTxtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.editTxtInstitution)).setText("Anatomy School");
    }

    private static void fillContact(View form, String email, String name, String message) {
        ((EditText) form.findViewById(R.id.editTxtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.editTxtName)).setText(name);
        ((EditText) form.findViewById(R.id.editTxtMessage)).setText(message);
    }

    /** The server keeps its subscribers for the whole test run. */
    private static String uniqueEmail() {
        // nanoTime gives a different value on each call within the run, so no two tests subscribe
        // the same address.
        return "ana." + System.nanoTime() + "@example.com";
    }

    /**
     * Only the latest toast is compared, so the expected toast must be the last one shown. The
     * final assertEquals reports whatever toast was seen when the 20 seconds ran out.
     */
    private void awaitToast(String expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            device.run(100);
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Works like awaitToast, but compares the download info label of the given screen.
     */
    private void awaitText(View root, String expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(Device.text(root, R.id.txtInfoDownLoading)) && System.currentTimeMillis() < end) {
            device.run(100);
        }
        assertEquals(expected, Device.text(root, R.id.txtInfoDownLoading));
    }
}
