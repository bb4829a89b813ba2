/*
 * Checks the first-run setup from the launcher through ExtractActivity and FileIntentService into
 * MainActivity, and that a second launch skips setup. Further tests check the rotating-fact timer,
 * the records the feed parsing stores in the default Realm, and FileIntentService's extraction of
 * single zip entries. The first-run tests poll Robolectric's queues of started services and
 * activities against a 20-second real-time deadline. awaitStartedService only peeks, so the
 * service intent stays queued. The unzip test calls a non-public method by reflection and writes
 * into the rule's temporary folder.
 */
package com.galletix.teachmeanatomy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galletix.teachmeanatomy.classes.FileIntentService;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;
import com.galletix.teachmeanatomy.realms.Redirect;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The first-run setup, and the rules it rests on: feed parsing and safe unzipping. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * JUnit makes a new temporary folder for each test and deletes it afterward.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Device device = new Device();

    // ---- first-run setup from the launcher, then a second start ----

    @Test
    public void firstRunSetsUpContentAndOpensMainThenSecondStartSkipsSetup() throws Exception {
        // Built with the launcher intent so ExtractActivity runs just as on a real first start.
        ExtractActivity extract = Robolectric.buildActivity(ExtractActivity.class, launchIntent()).setup().get();
        assertEquals("Setting up your app...", ((TextView) extract.findViewById(R.id.txtInfoDownLoading)).getText().toString());

        // The service intent must carry fromAssets=true, and only peeking leaves it queued for
        // awaitStartedActivity to run.
        Intent service = awaitStartedService();
        assertEquals(FileIntentService.class.getName(), service.getComponent().getClassName());
        assertTrue("setup must use the bundled content", service.getBooleanExtra("fromAssets", false));

        // Runs the setup until MainActivity is started, and only then checks the progress bar, the
        // finish and the stored data.
        Intent next = awaitStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the setup screen closes", extract.isFinishing());
        assertEquals(100, ((ProgressBar) extract.findViewById(R.id.mainProgressBar)).getProgress());

        // 9 questions equals the per-post counts 3 + 2 + 2 + 2 checked in
        // feedTiesQuestionsAndRedirectsToTheirPosts.
        assertEquals(16, Realm.getDefaultInstance().where(Post.class).findAll().size());
        assertEquals(1, Realm.getDefaultInstance().where(Redirect.class).findAll().size());
        assertEquals(9, Realm.getDefaultInstance().where(Question.class).findAll().size());
        File content = new File(device.context().getFilesDir(), "teachmeanatomy");
        assertTrue(new File(content, "wp-content/uploads/2019/01/tibia.png").isFile());
        assertTrue(new File(content, "wp-content/uploads/2019/01/femur-diagram.png").isFile());
        // Once unpacked, the archive copied into the content folder is deleted, and the stylesheet
        // written there matches the CSSpost.css asset exactly.
        assertFalse("the copied archive is removed", new File(content, "teachmeanatomy.zip").exists());
        assertEquals(asset("CSSpost.css"), read(new File(content, "teachmeanatomy.css")));

        MainActivity main = device.launchUntil(next, MainActivity.class);
        assertEquals("Tibia", homeGridTitle(main, 0));

        // A restart: the application reopens the store, then the launcher runs again.
        Realm.init(device.context());
        ExtractActivity again = Robolectric.buildActivity(ExtractActivity.class, launchIntent()).setup().get();
        // Runs the launcher's posted work; with content already set up it finishes without
        // starting a service.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no setup on the second start", again.isFinishing());
        // startedServices drains the queue, so an empty list means no service was started.
        assertEquals(new ArrayList<String>(), startedServices());
        next = shadowOf(device.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        main = device.launchUntil(next, MainActivity.class);
        assertEquals("Tibia", homeGridTitle(main, 0));
        assertEquals(16, Realm.getDefaultInstance().where(Post.class).findAll().size());
        assertTrue(new File(content, "wp-content/uploads/2019/01/tibia.png").isFile());
    }

    @Test
    public void theFactTimerStopsWhenTheSetupScreenIsDestroyed() throws Exception {
        ActivityController<ExtractActivity> controller = Robolectric.buildActivity(ExtractActivity.class, launchIntent()).setup();
        awaitStartedActivity();
        // The timer field is read directly from the same package; it must exist while the setup
        // screen is showing facts.
        Timer timer = controller.get().timer;
        assertNotNull("the facts rotate", timer);
        controller.destroy();
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so
        // the throw proves destroy cancelled it.
        assertThrows("the timer is cancelled", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    // ---- rules: feed parsing in FileIntentService ----

    @Test
    public void feedSkipsNullValuesAndNonStringAdCategory() throws Exception {
        // Starting the app runs the setup, so the parsed feed is in the default Realm.
        device.startApp();

        Post headAndNeck = post(300);
        assertNull("a JSON null leaves the field unset", headAndNeck.getContent());
        // A JSON null skips only that field; the fields after it are still read into the same
        // post.
        assertEquals("fields after the null are still read", 3, headAndNeck.getMenuOrder());
        assertEquals(1546473600L, headAndNeck.getModified());
        assertEquals("otolaryngology", headAndNeck.getAdCategory());

        Post bones = post(410);
        // A number where a string adCategory belongs is skipped without dropping the rest of the
        // post.
        assertNull("a number as adCategory is skipped", bones.getAdCategory());
        assertEquals("Bones of the Lower Limb", bones.getTitle());
        assertEquals(1546905600L, bones.getModified());
        Post femur = post(411);
        // Post 411 gets its own title and category, so parsing stays aligned after the skipped
        // value.
        assertEquals("the next post is read in step", "Femur", femur.getTitle());
        assertEquals("orthopedic", femur.getAdCategory());
    }

    @Test
    public void feedTiesQuestionsAndRedirectsToTheirPosts() throws Exception {
        device.startApp();

        // A TreeMap keeps the post ids sorted, so its toString has a fixed order to compare; merge
        // counts the questions per postId.
        TreeMap<Integer, Integer> perPost = new TreeMap<>();
        for (Question q : Realm.getDefaultInstance().where(Question.class).findAll()) {
            perPost.merge(q.getPostId(), 1, Integer::sum);
        }
        assertEquals("{111=3, 211=2, 311=2, 411=2}", perPost.toString());

        Question femurHead = Realm.getDefaultInstance().where(Question.class)
                .equalTo("question", "The head of the femur forms which joint?").findFirst();
        assertNotNull(femurHead);
        assertEquals(411, femurHead.getPostId());
        assertEquals("2019/01/femur-diagram.png", femurHead.getQuestionImage());

        // The one redirect maps one path to another; its target slug coronary-arteries belongs to
        // post 211.
        Redirect redirect = Realm.getDefaultInstance().where(Redirect.class).findFirst();
        assertEquals("coronary-circulation/", redirect.getFrom());
        assertEquals("/coronary-arteries/", redirect.getTo());
        assertEquals(1, (int) redirect.getId());
        assertEquals(211, Realm.getDefaultInstance().where(Post.class)
                .equalTo("slug", "coronary-arteries").findFirst().getPostId());
    }

    // ---- rule: FileIntentService.unzipEntry stays inside the target folder ----

    @Test
    public void unzipEntryWritesNestedEntriesButNothingOutsideTheTarget() throws Exception {
        // "../evil.txt" resolves to the temporary root, and "../out-evil.txt" to a file beside out
        // whose path begins with the same characters as out's path; only the nested entry belongs
        // inside.
        File out = tmp.newFolder("out");
        File archive = tmp.newFile("test.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (String name : new String[] {"../evil.txt", "../out-evil.txt", "nested/dir/ok.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("data of " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        FileIntentService service = Robolectric.buildIntentService(FileIntentService.class).create().get();
        // unzipEntry is not public, so it is looked up with its exact parameter types and made
        // accessible.
        Method unzipEntry = FileIntentService.class.getDeclaredMethod("unzipEntry", ZipFile.class, ZipEntry.class, String.class);
        unzipEntry.setAccessible(true);

        try (ZipFile zip = new ZipFile(archive)) {
            for (String name : new String[] {"../evil.txt", "../out-evil.txt", "nested/dir/ok.txt"}) {
                // An exception from unzipEntry comes back wrapped in InvocationTargetException and
                // fails the test, so entries outside the target must be skipped without throwing.
                unzipEntry.invoke(service, zip, zip.getEntry(name), out.getPath());
            }
        }

        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse("a sibling folder sharing the prefix is outside too", new File(tmp.getRoot(), "out-evil.txt").exists());
        assertEquals("data of nested/dir/ok.txt", read(new File(out, "nested/dir/ok.txt")));
        // out holds only the nested folder, so nothing else was written inside the target either.
        assertArrayEquals(new String[] {"nested"}, out.list());
    }

    // ---- helpers ----

    private Intent launchIntent() {
        return device.context().getPackageManager().getLaunchIntentForPackage(device.context().getPackageName());
    }

    /** Waits for the setup screen's service start without running the service, so it can be read. */
    private Intent awaitStartedService() throws InterruptedException {
        // The deadline is on the real clock; each round advances the main looper by 20 ms and
        // sleeps 10 ms so work on other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        Intent service;
        while ((service = shadowOf(device.context()).peekNextStartedService()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no service was started");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return service;
    }

    /** Runs the started services and the main thread until an activity start shows. */
    private Intent awaitStartedActivity() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Peeks until a start appears, then takes it off the queue so the next lookup finds the
        // following start.
        while (shadowOf(device.context()).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no activity was started");
            }
            device.run(50);
        }
        return shadowOf(device.context()).getNextStartedActivity();
    }

    /** The class names of the services started so far (binds left out). */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(device.context()).getNextStartedService()) != null) {
            // Started intents with no component are skipped, so only named services are counted.
            if (service.getComponent() != null) {
                names.add(service.getComponent().getClassName());
            }
        }
        return names;
    }

    private static String homeGridTitle(MainActivity main, int position) {
        GridView grid = (GridView) main.findViewById(R.id.gridViewUpdated);
        // getChildAt indexes the grid's laid-out children, so position 0 is the first visible
        // cell.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.txtViewPostName)).getText().toString();
    }

    private static Post post(int postId) {
        Post post = Realm.getDefaultInstance().where(Post.class).equalTo("postId", postId).findFirst();
        assertNotNull("post " + postId, post);
        return post;
    }

    private String asset(String name) throws Exception {
        try (InputStream in = device.context().getAssets().open(name)) {
            // Decoded as UTF-8 so the text can be compared with read, which decodes the same way.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
