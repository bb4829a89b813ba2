package com.galletix.teachmeanatomy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The system's part for the start and the tests, nothing the app should hold: media info for the
 * raw sounds, the Play Store's billing service for the bind, launching activities and running the
 * services the app starts.
 */
class Device {

    Device() {
        this(new IInAppBillingService.Stub());
    }

    Device(IInAppBillingService.Stub billing) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(context()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main thread, background tasks and started services run for about the given time. */
    void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    void runStartedServices() throws Exception {
        Intent service;
        while ((service = shadowOf(context()).getNextStartedService()) != null) {
            if (service.getComponent() == null) {
                continue; // a bind, which the shadow hands over itself
            }
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app from the launcher, as on a fresh install, and returns the main screen. */
    MainActivity startApp() throws Exception {
        return launchUntil(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()), MainActivity.class);
    }

    /** Taps an entry of the main screen's drawer and returns the fragment it shows. */
    Fragment openDrawerEntry(MainActivity main, int position) throws Exception {
        ListView drawerList = (ListView) main.findViewById(R.id.drawerList);
        drawerList.performItemClick(drawerList.getAdapter().getView(position, null, drawerList), position, position);
        run(300);
        return shown(main);
    }

    /** Taps the row at position of a list or grid. */
    void tap(AdapterView<?> list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        run(300);
    }

    /** Taps the post cell of a grid whose title reads title. */
    void tap(AdapterView<?> grid, String title) throws Exception {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(text(grid.getAdapter().getView(i, null, grid), R.id.txtViewPostName))) {
                tap(grid, i);
                return;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The fragment on top of the main screen's container. */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentView);
    }

    /** Launches the activity of the intent and follows the activities the app starts until one of type wanted shows. */
    <T extends Activity> T launchUntil(Intent intent, Class<T> wanted) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (wanted.isInstance(activity)) {
                run(300);
                return wanted.cast(activity);
            }
            while ((intent = shadowOf(context()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
                run(50);
            }
        }
        throw new AssertionError("the app did not reach " + wanted.getSimpleName());
    }
}
