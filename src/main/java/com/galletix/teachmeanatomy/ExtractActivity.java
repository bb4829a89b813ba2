/*
 * Runs first-time setup. If setup is already marked done and the saved version is outside 1 to 4,
 * it goes straight to MainActivity. Otherwise it starts FileIntentService with an archive URL and
 * a fromAssets flag, while showing a progress bar and a pager of anatomy facts that turns by
 * itself. A loader builds the facts and their adapter off the main thread, then deliverResult
 * attaches the adapter and starts a Timer that turns the page every 7 seconds. The service reports
 * through a Messenger wrapping a Handler, whose messages update progress, offer a retry on error,
 * or on finish store the load flags and version 5 and open MainActivity.
 */
package com.galletix.teachmeanatomy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletix.teachmeanatomy.adapters.TextSwitchAdapter;
import com.galletix.teachmeanatomy.classes.FileIntentService;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ExtractActivity extends AppCompatActivity {


    private ProgressBar progressBar;
    private ProgressBar progressLoading;


    private Button btnSync;
    private TextView txtInfoDownLoading;
    private GlobalFunctions globalFunctions;
    /**
     * Created in extract and wrapped in the Messenger sent to the service; each extract call
     * replaces it.
     */
    private Handler handler;
    /**
     * Fact strings filled by the loader; RemindTask reads the list size to wrap the pager back to
     * the start.
     */
    private ArrayList<String> arrayListDidYou;
    private ViewPager viewPager;
    RelativeLayout linearBubble;
    TextSwitchAdapter switchAdapter;
    /**
     * Created by pageSwitcher; onDestroy cancels the Timer held here.
     */
    Timer timer;
    /**
     * Index of the next pager page to show; RemindTask advances it on each tick.
     */
    int page = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract);

        globalFunctions = new GlobalFunctions();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.topTool);
        setSupportActionBar(toolbar);
        Window window = this.getWindow();

        // change the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        checkUpdates();

        // Set true by the finish message and false by the error message, so a setup that failed or
        // never finished runs again on the next launch.
        Boolean mainLoad = preferences.getBoolean("mainLoad", false);

        // Setup is skipped only when "mainLoad" is set and the saved version is not 1 to 4.
        if (mainLoad && !checkUpdates()) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {


            btnSync = (Button) findViewById(R.id.btnSync);
            progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
            progressLoading = (ProgressBar) findViewById(R.id.progresLoading);
            progressLoading.setVisibility(View.GONE);
            linearBubble = (RelativeLayout) findViewById(R.id.bubbleBottom);
            txtInfoDownLoading = (TextView) findViewById(R.id.txtInfoDownLoading);


            viewPager = (ViewPager) findViewById(R.id.view_pager);

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            progressLoading = (ProgressBar) findViewById(R.id.progresLoading);
            progressLoading.setVisibility(View.GONE);
            txtInfoDownLoading = (TextView) findViewById(R.id.txtInfoDownLoading);

            // forceLoad runs loadInBackground on a worker thread, and deliverResult then runs on
            // the main thread, so the pager is set up there. The returned null is not used; the
            // real result is the switchAdapter field.
            AsyncTaskLoader asyncTaskLoader = new AsyncTaskLoader(this) {
                @Override
                public Object loadInBackground() {
                    arrayListDidYou = new ArrayList<>();
                    arrayListDidYou.add("The gracilis muscle of the medial thigh can be transplanted to create a new anal sphincter.");
                    arrayListDidYou.add("The plantaris muscle is also known as 'freshman's nerve', as its long tendon can be mistaken for the tibial nerve.");
                    arrayListDidYou.add("The sartorius muscle takes its name from the Latin ‘sartor’, meaning tailor. This is because the sartorius muscle is responsible for flexing the knee and laterally rotating the hip to place the leg in the classical tailor’s position");
                    arrayListDidYou.add("There are 45 miles of nerves in the average human.");
                    arrayListDidYou.add("It wasn’t until William Harvey published “De Moto Cordis” in 1628 that it was accepted that blood circulated around the body ");
                    arrayListDidYou.add("Harvey Cushing, regarded as the father of modern neuroscience, gives his name to both Cushing’s disease of the pituitary and Cushing’s triad of raised intracranial pressure.");
                    arrayListDidYou.add("The triradiate cartilage of the acetabulum fuses at the age of 12 for girls and 14 for boys.");
                    arrayListDidYou.add("The use of the term tennis elbow to describe the lateral epicondylitis was first seen in a paper by H.P. Major in the British Journal of Sports Medicine entitled 'Lawn Tennis Elbow' in 1883.");
                    arrayListDidYou.add("There are approximately 9,000 taste buds on the surface of the tongue, in the throat, and on the roof of the mouth; all contributing to our sense of taste.");
                    arrayListDidYou.add("The anterior cruciate ligament can withstand forces up to 250kg - that's enough to suspend 2-3 people or a sports motorbike!");
                    arrayListDidYou.add("Based on force produced for its weight, the strongest muscle in the body is the masseter muscle. It drives the action of the jaw, clamping the molar teeth together and producing forces of around 200 psi.");
                    arrayListDidYou.add("In 1929, German physician Werner Forssman put himself under local anesthetic, inserted a catheter into a vein of his arm and passed the catheter into his heart. 27 years later he shared the Nobel Prize with Andre Cournand and Dickinson Richards for developing the procedure of cardiac catheterisation.");
                    arrayListDidYou.add("The smallest muscle of the human body is the tiny stapedius muscle of the middle ear, while the largest is the gluteus maximus.");
                    arrayListDidYou.add("The study of anatomy goes back as far as 1600BC, in Ancient Egypt. The Edwin Smith Surgical Papyrus was produced around this time, and contained studies of the heart, liver, spleen, kidneys, hypothalamus, uterus and bladder.");
                    arrayListDidYou.add("Charles Bell was a surgeon and anatomist famous for describing Bell's palsy. He was also a keen artist and produced detailed paintings of surgical procedures.");
                    arrayListDidYou.add("The hyoid bone of the neck is the only bone in the human body not to be connected to any other.");
                    arrayListDidYou.add("If you laid all the blood vessels from your body end to end, they would measure around 60,000 miles - or 2.5 times the circumference of the Earth.");
                    switchAdapter = new TextSwitchAdapter(ExtractActivity.this, arrayListDidYou);
                    return null;
                }


                @Override
                public void deliverResult(Object data) {

                    // The listener returns true for every event so the user cannot swipe; pages
                    // change only through the timer.
                    viewPager.beginFakeDrag();
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    viewPager.setAdapter(switchAdapter);
                    // The first tick happens at once, then one every 7 seconds.
                    pageSwitcher(7);
                }
            };
            asyncTaskLoader.forceLoad();

            // Blocks swiping while the loader is still running, before deliverResult installs its
            // own listener.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            extract();

            calcInch();
        }


    }

    /**
     * Runs RemindTask on the Timer's background thread with no initial delay; a value of 7 seconds
     * gives a 7000 ms period.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer(); // At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    /**
     * Divides each pixel dimension by its dpi to get inches, then takes the hypotenuse; 720 x 1280
     * at 320 dpi gives sqrt(2.25² + 4²) ≈ 4.59 in.
     */
    private double calcInch() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float y = dm.heightPixels / dm.ydpi;
        float x = dm.widthPixels / dm.xdpi;
        return Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fact timer's thread would otherwise keep running and holding this screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    private boolean checkUpdates() {
        // A successful finish saves version 5, so after a completed setup this returns false; a
        // version of 0 also gives false.
        return globalFunctions.getVersion(this) > 0 && globalFunctions.getVersion(this) < 5;
    }

    private void extract() {
        System.gc();

        // Hides the retry button and shows the spinner while the service works; the error message
        // reverses both.
        btnSync.setVisibility(View.GONE);
        progressLoading.setVisibility(View.VISIBLE);
        txtInfoDownLoading.setText("Setting up your app...");

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Stays true until a finish message clears it, so an interrupted setup leaves it set.
        editor.putBoolean("invalidateMenu", true);
        editor.apply();

        //Create our handler which gets information
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {


                // Every message's data must carry a non-null type string, or the equals calls
                // below throw. handler is created on the main thread, so handleMessage already
                // runs there and runOnUiThread runs the runnable at once.
                final Bundle reply = msg.getData();

                //We do interface work here, like updating text views
                //this runs on same thread as activity
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (reply.getString("type").equals("percent")) {
                            // The service sends the completion value, and it is applied to the bar
                            // as is.
                            progressBar.setProgress(reply.getInt("percent"));
                        } else if (reply.getString("type").equals("changeText")) {
                            // Only this exact error text triggers a reaction; it resets the load
                            // flags and shows the sync button again, whose tap runs setup again.
                            // Any other changeText message is ignored.
                            if (reply.getString("text").equals("Error, please try again")) {
                                txtInfoDownLoading.setText(reply.getString("text"));
                                SharedPreferences.Editor spEditor = preferences.edit();
                                spEditor.putBoolean("firstLoad", false);
                                spEditor.putBoolean("mainLoad", false);
                                spEditor.apply();
                                progressLoading.setVisibility(View.GONE);
                                btnSync.setVisibility(View.VISIBLE);
                                btnSync.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        extract();
                                    }
                                });
                            }
                        } else if (reply.getString("type").equals("finish")) {

                            SharedPreferences.Editor spEditor = preferences.edit();

                            // Unix time in seconds; for example, 1,700,000,000,000 ms becomes
                            // 1,700,000,000.
                            long lastCheckedTrue = System.currentTimeMillis() / 1000L;
                            spEditor.putLong("lastChecked", lastCheckedTrue);

                            spEditor.putString("changeCount", "0");
                            spEditor.putBoolean("firstLoad", true);
                            spEditor.putBoolean("mainLoad", true);
                            spEditor.putBoolean("invalidateMenu", false);
                            spEditor.apply();
                            // Saving version 5 makes checkUpdates return false, so with mainLoad
                            // now true the next launch skips setup.
                            globalFunctions.saveVersion(ExtractActivity.this, 5);

                            // Finishing first takes this screen off the back stack, so back from
                            // MainActivity does not return here.
                            finish();
                            Intent intent = new Intent(ExtractActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (reply.getString("type").equals("fromAssets")) {

                            SharedPreferences.Editor spEditor = preferences.edit();
                            // Records that the service reported an asset-based load; nothing else
                            // changes on screen.
                            spEditor.putInt("fromAssets", 1);
                            spEditor.apply();

                        } else if (reply.getString("type").equals("firstLoad")) {
                        }
                    }
                });
            }
        };

        // startService is called from a background task. Replies still come only through handler
        // via the Messenger in the intent.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void[] params) {

                Intent i = new Intent(ExtractActivity.this, FileIntentService.class);
                i.putExtra("url", "http://archive.example/my-archive.zip");
                //Create a new Messenger for the communication back
                //From the Service to the Activity
                Messenger messenger = new Messenger(handler);
                i.putExtra("messenger", messenger);
                // Passed to the service together with the URL; what it changes is decided inside
                // FileIntentService.
                i.putExtra("fromAssets", true);
                startService(i);
                return null;
            }
        }.execute();
    }

    /**
     * Each tick on the Timer thread moves the pager one page forward.
     */
    private class RemindTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    // As the TimerTask run on a separate thread from UI thread
                    // we have to call runOnUiThread to do work on UI thread.
                    // After the last fact the first one shows, and the next tick goes on to the
                    // second.
                    if (page >= arrayListDidYou.size()) {
                        // With the 17 facts, pages 0 to 16 show on successive ticks. page then
                        // reaches 17, so page 0 shows and page is set to 1.
                        page = 1;
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(page++);
                    }
                }
            });
        }

    }


}
