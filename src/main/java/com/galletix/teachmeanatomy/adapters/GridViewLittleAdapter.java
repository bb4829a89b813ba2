package com.galletix.teachmeanatomy.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.ActivityUpdates;
import com.galletix.teachmeanatomy.R;
import com.galletix.teachmeanatomy.customviews.SquareImageView;
import com.galletix.teachmeanatomy.realms.Post;

import java.io.File;
import java.util.List;

/**
 * Compact post grid whose cells are forced to rowHeight after layout. A missing image file sends
 * the user to the updates screen to synchronize again.
 */
public class GridViewLittleAdapter extends BaseAdapter {

    private Context mContext;
    private List<Post> items;
    /**
     * Height in pixels applied to each cell. It stays 0 until setRowHeight is called, and while it
     * is 0 cells are laid out 0 px tall.
     */
    private int rowHeight;

    //Constructor
    public GridViewLittleAdapter(Context c, List<Post> items) {
        mContext = c;
        this.items = items;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
    * Use the viewHolder pattern
    * for better performance
    * */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder gridHolder;
        // get the current post
        final Post post = items.get(position);

        if (convertView == null) {
            gridHolder = new GridHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.item_grid_cell_little, parent, false);

            gridHolder.textView = (TextView) convertView.findViewById(R.id.txtViewPostName);
            gridHolder.imageView = (SquareImageView) convertView.findViewById(R.id.imageViewPost);

            convertView.setTag(gridHolder);

        } else {

            gridHolder = (GridHolder) convertView.getTag();
        }

        //check if post is valid
        if (gridHolder!=null) {
            // Cleared first so a recycled cell doesn't keep the previous post's bitmap, and its
            // earlier task no longer counts as the cell's current one.
            gridHolder.imageView.setImageBitmap(null);
            gridHolder.imageSetter = null;
            if (post!= null && post.isValid()) {
                // set value into textview
                gridHolder.textView.setText(post.getTitle());

                //get the path of the img in the files directory
                String finalSrc = post.getImage();
                if (finalSrc != null) {
                    String filePath = mContext.getFilesDir().getPath() + "/teachmeanatomy/wp-content/uploads/" + finalSrc;

                    //Load image and set image view
                    ImageSetter imageSetter = new ImageSetter(gridHolder);
                    gridHolder.imageSetter = imageSetter;
                    imageSetter.execute(filePath);
                }

            }
        }
        final View view = convertView;
        //Once laid out, set the cell's height to the row height
        ViewTreeObserver vto = convertView.getViewTreeObserver();
        // Each bind adds a one-shot listener. It replaces the cell's layout params with
        // MATCH_PARENT width and rowHeight height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first because setLayoutParams triggers another layout pass, which would
                // otherwise call this again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
                view.setLayoutParams(params);

            }
        });
        return view;
    }

    private void clearFragments() {
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        // popBackStack() is asynchronous, so the count stays the same during the loop. One pop is
        // queued per entry present at the start; for example, 3 entries give 3 pops.
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    /*
    * Async method to load images into the grid views from file
    * */
    private class ImageSetter extends AsyncTask<String, Void, Bitmap> {
        private GridHolder holder;
        // Set when this task's own file is missing, so only that task reports it.
        private boolean error = false;

        private ImageSetter(GridHolder holder) {
            this.holder = holder;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap;

            File f = new File(params[0]);
            //Decode file from file system and scale the bitmap
            if (!f.isDirectory()) {
                // Only a missing file sets error. A file that exists but won't decode just gets
                // default_img.
                if (f.exists()) {

                    bitmap = BitmapFactory.decodeFile(params[0]);
                    //If image was not successfully retrieved setting default image
                    if (bitmap!=null) {
                        // The longer side is capped at 350 px. For example, 600x900 becomes
                        // 233x350.
                        final int maxSize = 350;
                        int outWidth;
                        int outHeight;
                        int inWidth = bitmap.getWidth();
                        int inHeight = bitmap.getHeight();
                        if(inWidth > inHeight){
                            outWidth = maxSize;
                            outHeight = (inHeight * maxSize) / inWidth;
                        } else {
                            outHeight = maxSize;
                            outWidth = (inWidth * maxSize) / inHeight;
                        }

                        bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
                    } else {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_img);
                    }
                } else {
                    /*If the image can't be found at this point, flag an error
                    * so the user is sent back to synchronize again
                    * */
                    error = true;
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_img);
                }

            } else {
                //if str is a directory
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_img);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A task whose cell has since been bound again leaves the cell's image alone.
            if (holder!=null && holder.imageSetter == this) {
                Log.v("Setting images", "Setting");
                holder.imageView.setImageBitmap(bitmap);
            }
            // mContext must be a FragmentActivity here and in clearFragments.
            if (error) {
                Toast.makeText(mContext,"An error has occurred while loading the images, please synchronize again",Toast.LENGTH_SHORT).show();
                FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                android.support.v4.app.Fragment fragment = new ActivityUpdates();
                // Not added to the back stack, and clearFragments then pops the earlier entries,
                // so Back does not return to this grid.
                ft.replace(R.id.fragmentView, fragment).commit();
                clearFragments();

                //Flag that the menu should be invalidated
                SharedPreferences preferences  = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = preferences.edit();
                // Stores the flag asking for the menu to be invalidated.
                editor.putBoolean("invalidateMenu", true);
                editor.apply();
            }

        }
    }

    private static class GridHolder {
        TextView textView;
        ImageView imageView;
        ImageSetter imageSetter;
    }
}
