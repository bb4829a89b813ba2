/*
 * Keeps small pieces of app state in the default SharedPreferences (ad type, current fragment,
 * version, token and favourite post IDs) and offers device helpers alongside them. Favourites are
 * one string set of decimal post IDs under a single key: amendFavourite toggles an ID, isFavourite
 * checks it, and getFavourites turns the IDs into Post rows from the default Realm. loadDefaultAd
 * picks an ad image by type and, through isTablet, by screen size, and prefers a file already
 * saved in the app's files directory over the bundled drawable. No instance state is held; every
 * method works from the Context it is given.
 */
package com.galletix.teachmeanatomy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galletix.teachmeanatomy.R;
import com.galletix.teachmeanatomy.realms.Post;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GlobalFunctions {

    /**
     * Returns null when setAdType has never stored a value.
     */
    public String getAdType(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        return sharedPref.getString("currentAdType", null);
    }

    public void setAdType(String adString, Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("currentAdType", adString);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getAdType already sees the new value.
        editor.apply();
    }

    public void setCurrent(String current,Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("currentFragment", current);
        editor.apply();
    }

    /**
     * Returns null until setCurrent has stored a value.
     */
    public String getCurrent(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        return sharedPref.getString("currentFragment", null);
    }

    public void saveVersion(Context c,int version) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("version",version);
        editor.apply();
    }

    /**
     * Returns 0 when saveVersion has never been called.
     */
    public int getVersion(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        return sharedPref.getInt("version",0);
    }

    /**
     * Type 0 selects a banner sized by isTablet; any other value selects the interstitial. A saved
     * PNG of the matching size under files/teachmeanatomy wins over the bundled drawable: a tablet
     * with type 0 shows 728x90.png if present, otherwise bannerlarge.
     */
    public void loadDefaultAd(ImageView imageView,Context c,int type) {
        try {
            Drawable d = null;
            String adImagePath = null;
            if(type == 0) {
                if (isTablet(c)) {
                    d = c.getResources().getDrawable(R.drawable.bannerlarge);
                    adImagePath = c.getFilesDir().getPath() + "/teachmeanatomy/728x90.png";
                } else {
                    d = c.getResources().getDrawable(R.drawable.bannersmall);
                    adImagePath = c.getFilesDir().getPath() + "/teachmeanatomy/320x50.png";
                }
            } else {
                d = c.getResources().getDrawable(R.drawable.interstitial);
                adImagePath = c.getFilesDir().getPath() + "/teachmeanatomy/300x250.png";
            }
            File imgFile = new File(adImagePath);
            // Once the file exists the bundled drawable is not used in this branch, even if
            // decoding yields no bitmap.
            if(imgFile.exists()) {
                Log.v("LOADING AD","LOADING AD FROM SYNC");
                try{
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.v("LOADING AD", "LOADING AD FROM DRAWABLE");
                if(d !=null) {
                    imageView.setImageDrawable(d);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * IDs are compared as decimal strings, so post 42 matches the stored entry "42"; an empty or
     * missing set gives false.
     */
    public boolean isFavourite(int postId,Context c) {
        boolean result = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        Set<String> favourites = sharedPref.getStringSet("fav_tma",new HashSet<String>());
        if(favourites.size()!=0) {
            for(String fav:favourites) {
                if(fav.equals(postId+"")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no favourites are stored or on any exception, such as a stored entry that
     * is not an integer; otherwise a list, possibly empty, of the Posts found. IDs with no
     * matching Post are dropped, and the order follows the set's iteration order.
     */
    public ArrayList<Post> getFavourites(Context c) {
        ArrayList<Post> re = null;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
            Set<String> favourites = sharedPref.getStringSet("fav_tma", new HashSet<String>());
            if (favourites.size() == 0) {
                re = null;
            } else {
                Realm mRealm = Realm.getDefaultInstance();
                re = new ArrayList<Post>();
                for (String fav : favourites) {
                    Post p = mRealm.where(Post.class).equalTo("postId", Integer.parseInt(fav)).findFirst();
                    if (p!=null) {
                        re.add(p);
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            try {
                re = null;
            }
            catch(Exception r) {
                r.printStackTrace();
            }
        }
        return re;
    }

    /**
     * Toggles the ID: with {"3","7"} stored, passing 7 leaves {"3"} and passing 9 gives
     * {"3","7","9"}; an empty set becomes a set holding only this ID.
     */
    public void amendFavourite(int postId,Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPref.edit();
        // work on a copy, the set returned by getStringSet must not be modified
        Set<String> favourites = new HashSet<String>(sharedPref.getStringSet("fav_tma",new HashSet<String>()));
        if(favourites.size()==0) {
            Set<String> newSet = new HashSet<String>();
            newSet.add(postId+"");
            editor.putStringSet("fav_tma",newSet);
            editor.apply();
        }
        else {
            if(favourites.contains(postId+"")) {
                favourites.remove(postId+"");
                editor.putStringSet("fav_tma",favourites);
                editor.apply();
            }
            else {
                favourites.add(postId+"");
                editor.putStringSet("fav_tma",favourites);
                editor.apply();
            }
        }
    }

    /**
     * Estimates the screen diagonal in inches and reports a tablet only when it is strictly above
     * 6.0; any exception gives false.
     */
    public boolean isTablet(Context context) {
        boolean re = false;
        try {
            if (context.getResources() != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // The pixel sizes are read before the metrics object is refilled from the default
                // display below; the dpi values come from that refill.
                int heightPixels = metrics.heightPixels;
                int widthPixels = metrics.widthPixels;
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                // Dividing the int by the float dpi gives real division. Example: 1200x1920 at 240
                // dpi gives 5 and 8 inches, sqrt(25 + 64) ≈ 9.4, a tablet; 1080x1920 at 440 dpi
                // gives about 5.0, not a tablet.
                double x = Math.pow(widthPixels / metrics.xdpi, 2);
                double y = Math.pow(heightPixels / metrics.ydpi, 2);
                double screenInches = Math.sqrt(x + y);
                if (screenInches > 6.0) {
                    re = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public String getToken(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        return sharedPref.getString("token","");
    }

    public void setToken(Context c,String token) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor= sharedPref.edit();
        editor.putString("token",token);
        editor.apply();
    }
}
