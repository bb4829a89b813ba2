/*
 * Runs a sync screen: a fragment that cycles anatomy facts through a pager on a timer and, when
 * the sync button is pressed, starts a background file service and reacts to its progress
 * messages. The button checks connectivity, then download() sets a preference flag, builds a
 * Handler and starts the service with a Messenger wrapping that handler. Each reply Bundle carries
 * a "type" string that drives the progress bar, the status text and the stored preferences. A
 * "finish" reply records timestamps and flags, then sendNotification() sends a local
 * "syncComplete" broadcast and posts a system notification. A fixed-rate Timer advances the pager
 * until the fragment detaches.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.adapters.TextSwitchAdapter;
import com.galletix.teachmeanatomy.classes.FileIntentService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment whose instance is retained across configuration changes (see onCreate), so the timer,
 * handler and adapter fields outlive a rotation.
 */
public class ActivityUpdates extends Fragment {


    private ProgressBar progressBar;
    private Intent serviceIntent;
    public String downloadDir;
    private Button btnSync;
    private TextView txtInfoDownLoading;
    /**
     * Replaced on every download(); the service can reach this fragment only through the Messenger
     * built around it.
     */
    private Handler handler;
    private ProgressBar progressLoading;
    RelativeLayout linearBubble;
    /**
     * Index of the next pager item the timer shows; it is advanced by RemindTask and reset to 0
     * once it passes the last fact.
     */
    int page = 0;
    /**
     * Created by pageSwitcher and cancelled in onDetach; its task runs on the Timer's own thread,
     * not the UI thread.
     */
    Timer timer;
    TextSwitchAdapter switchAdapter;
    private ViewPager viewPager;
    /**
     * Filled on the loader's background thread and read by RemindTask for the wrap-around check.
     */
    private ArrayList<String> arrayListDidYou;

    public static ActivityUpdates newInstance() {
        return new ActivityUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_updates, container, false);
        // Concatenates the external storage root path with the app folder name.
        downloadDir = Environment.getExternalStorageDirectory() + "/teachmeanatomy/";
        progressBar = (ProgressBar) view.findViewById(R.id.mainProgressBar);
        progressLoading = (ProgressBar) view.findViewById(R.id.progresLoading);
        // The small spinner stays hidden until download() starts a sync.
        progressLoading.setVisibility(View.GONE);
        linearBubble = (RelativeLayout) view.findViewById(R.id.bubbleBottom);
        txtInfoDownLoading = (TextView) view.findViewById(R.id.txtInfoDownLoading);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        setHasOptionsMenu(false);
        // loadInBackground builds the fact list and adapter off the main thread, and deliverResult
        // then attaches the adapter on the main thread. No LoaderManager manages this loader, so
        // forceLoad() below is what starts it.
        AsyncTaskLoader loader = new AsyncTaskLoader(getActivity()) {
            @Override
            public Object loadInBackground() {
                // The list is rebuilt on every load; it holds 18 entries, which sets where
                // RemindTask wraps.
                arrayListDidYou = new ArrayList<String>();
                arrayListDidYou.add("The gracilis muscle of the medial thigh can be transplanted to create a new anal sphincter.");
                arrayListDidYou.add("The plantaris muscle is also known as 'freshman's nerve', as its long tendon can be mistaken for the tibial nerve.");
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
                // The adapter is only created here; it reaches the pager in deliverResult, which
                // runs on the main thread.
                switchAdapter = new TextSwitchAdapter(getActivity(), arrayListDidYou);
                return null;
            }

            @Override
            public void deliverResult(Object data) {
                // Fake-drag mode plus a touch listener that consumes every event keeps users from
                // swiping, so only the timer changes pages.
                viewPager.beginFakeDrag();
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {
                        return true;
                    }
                });
                viewPager.setAdapter(switchAdapter);
                // The timer starts only after the list and adapter exist, because RemindTask reads
                // arrayListDidYou.size() on each tick; every 7 seconds a new fact is shown.
                pageSwitcher(7);

            }
        };
        loader.forceLoad();


        // Touches are blocked from the moment the view is created, before the loader has delivered
        // its result.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                return true;
            }
        });

        btnSync = (Button) view.findViewById(R.id.btnSync);
        btnSync.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no connection the user is asked first, but YES still calls the same
                // download(); the service's "fromAssets" reply then shows the backup-store toast.
                if (isNetworkAvailable()) {
                    download();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Choose an option");
                    builder.setMessage("Internet connection is not available, would you like to load from backup store?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), "Internet connection is not available please check it.", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }


        });
        calcInch();
        Activity activity = getActivity();
        // Analytics are logged only when the host is MainActivity, through its public
        // mFirebaseAnalytics field.
        if(activity instanceof MainActivity){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "UPDATES");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~UPDATES");
            MainActivity ma = (MainActivity) activity;
            ma.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        return view;

    }

    /**
     * Cancels any earlier timer so repeated calls never stack tasks. The period is seconds * 1000
     * ms, e.g. 7 gives 7000 ms, and the delay of 0 shows the first page at once.
     */
    public void pageSwitcher(int seconds) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(); //At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); //period in milliseconds
    }

    /**
     * Skips the tick when the fragment has no activity; otherwise it posts the page change to the
     * UI thread, since ViewPager must not be touched from the Timer thread.
     */
    private class RemindTask extends TimerTask {
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // wrap around to the first fact after the last one
                        if (page >= arrayListDidYou.size())
                            page = 0;
                        // The post-increment shows the current page and then advances; with 18
                        // facts it shows pages 0 to 17, then the check above resets page to 0.
                        viewPager.setCurrentItem(page++);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its fields, when the host activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * invalidateMenu is set to true here and cleared only on a "finish" reply, so a sync that
     * fails or stops midway leaves it true.
     */
    private void download() {
        System.gc();
        btnSync.setVisibility(View.GONE);
        progressLoading.setVisibility(View.VISIBLE);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("invalidateMenu", true);
        editor.apply();
        // download() runs from click callbacks on the main thread, so this Handler is bound to the
        // main looper and the service's messages are delivered there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final Bundle reply = msg.getData();
                // When the fragment is detached getActivity() is null and the reply is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (reply != null) {
                                // Every reply is expected to carry a "type" string; each branch
                                // compares it against one known value, and unknown types fall
                                // through with no effect.
                                if (reply.getString("type").equals("percent")) {
                                    progressBar.setProgress(reply.getInt("percent"));
                                } else if (reply.getString("type").equals("changeText")) {
                                    // An error is recognised only by this exact text; it resets
                                    // the progress, shows the sync button again and stores
                                    // firstLoad as false.
                                    if (reply.getString("text").equals("Error, please try again")) {
                                        txtInfoDownLoading.setText(reply.getString("text"));
                                        progressBar.setProgress(0);
                                        progressLoading.setVisibility(View.GONE);
                                        btnSync.setVisibility(View.VISIBLE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putBoolean("firstLoad", false);
                                        editor.apply();
                                    } else {
                                        txtInfoDownLoading.setText(reply.getString("text"));
                                    }
                                } else if (reply.getString("type").equals("finish")) {

                                    // Success stores lastChecked in seconds since the epoch, e.g.
                                    // 1500000000123 ms / 1000 gives 1500000000, resets changeCount
                                    // to the string "0", sets firstLoad and clears invalidateMenu.
                                    txtInfoDownLoading.setText("Sync Complete, press the menu icon to begin");
                                    SharedPreferences.Editor editor = sp.edit();
                                    //save the timestamp after the files have been downloaded
                                    long unixTime = System.currentTimeMillis() / 1000L;
                                    editor.putLong("lastChecked", unixTime);
                                    editor.putString("changeCount", "0");
                                    editor.putBoolean("firstLoad", true);
                                    editor.putBoolean("invalidateMenu", false);
                                    editor.apply();
                                    // sendNotification() also shows the sync button again and
                                    // hides the spinner.
                                    sendNotification();


                                } else if (reply.getString("type").equals("fromAssets")) {
                                    Toast.makeText(getActivity(), "App content has been loaded from the backup data store, please synchronize again when you have a internet connection.", Toast.LENGTH_LONG).show();
                                } else if (reply.getString("type").equals("fromInternet")) {
                                    // A successful online load stores fromAssets as 0.
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putInt("fromAssets", 0);
                                    editor.apply();

                                }
                            }
                        }


                    });
                }
                return true;
            }
        });


        // The task only starts the service from a background thread. The Messenger wraps the
        // handler so the service can send Message replies back into handleMessage above, and the
        // url extra names the archive it fetches.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                serviceIntent = new Intent(getActivity(), FileIntentService.class);
                serviceIntent.putExtra("url", "https://content-host.example/my-archive.zip");
                serviceIntent.putExtra("messenger", new Messenger(handler));
                getActivity().startService(serviceIntent);
                return null;
            }
        }.execute();
    }

    /**
     * Returns the screen diagonal in inches from the pixel size and the physical dpi on each axis.
     * E.g. 1080x1920 pixels at 480 dpi gives 2.25 and 4 inches, and sqrt(5.0625 + 16) is about
     * 4.59.
     */
    private double calcInch() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float widthDpi = dm.xdpi;
        float heightDpi = dm.ydpi;
        float widthInches = dm.widthPixels / widthDpi;
        float heightInches = dm.heightPixels / heightDpi;
        return Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
    }


    /**
     * Writes lastSync in seconds only while the fragment is attached, then sends a local
     * "syncComplete" broadcast for in-app receivers and posts the completion notification.
     */
    private void sendNotification() {
        btnSync.setVisibility(View.VISIBLE);
        progressLoading.setVisibility(View.GONE);
        if (getActivity() != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TeachMeAnatomy.getContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("lastSync", System.currentTimeMillis() / 1000L);
            editor.apply();
        }
        Intent intent = new Intent(getActivity(), MainActivity.class);
        Intent intentToSend = new Intent("syncComplete");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentToSend);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity()).setSmallIcon(R.drawable.icon).setContentTitle("TeachMeAnatomy").setContentText("Has finished loading data");
        // The back stack built from MainActivity's declared parents means that tapping the
        // notification opens MainActivity with normal back navigation.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT reuses any existing pending intent with request code 0 and replaces
        // its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so each completed sync replaces the previous notification
        // instead of adding another.
        mNotificationManager.notify(0, mBuilder.build());
        // Drops any queued messages with what == 0 that are still waiting for this handler.
        handler.removeMessages(0);
    }

    /**
     * Reports true only when there is an active network and it is connected; no active network
     * gives null, which counts as false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearBubble.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            linearBubble.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("DETACHING","DETACHING");
        // Cancelling the timer stops RemindTask from posting page changes once the fragment has
        // left its activity.
        try {
            if (timer !=null) {
                timer.cancel();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
