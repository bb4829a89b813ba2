package com.galletix.teachmeanatomy.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletix.teachmeanatomy.R;
import com.galletix.teachmeanatomy.customviews.SquareImageView;
import com.galletix.teachmeanatomy.realms.Post;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of child posts that shows a tick on cells whose post id appears in selectedIDs.
 */
public class GridViewChildAdapter extends BaseAdapter {

    private Context mContext;
    private List<Post> items;
    /**
     * Ids are strings and are matched as "" + postId.
     */
    private ArrayList<String> selectedIDs; //IDs of items marked as selected

    public List<Post> getItems() {
        return items;
    }

    /**
     * Replaces the list by reference. The grid only redraws after notifyDataSetChanged().
     */
    public void setItems(List<Post> items) {
        this.items = items;
    }

    //Constructor
    public GridViewChildAdapter(Context c, List<Post> items) {
        mContext = c;
        this.items = items;
    }

    public ArrayList<String> getSelectIds() {
        return selectedIDs;
    }

    /**
     * Held by reference, not copied, so the caller's later changes show on the next getView.
     */
    public void setSelectIds(ArrayList<String> selectedIDs) {
        this.selectedIDs = selectedIDs;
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
    * and mark the selected items of the gridView with a tick
    * */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        GridHolder holder;
        // get the current post
        Post post = items.get(position);

        // The holder caches view lookups in the cell's tag. Every cell this adapter creates gets a
        // GridHolder tag, which the cast below relies on.
        if (convertView == null) {
            holder = new GridHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);

            convertView = layoutInflater.inflate(R.layout.item_grid_child_cell, parent, false);


            holder.tickView = (ImageView) convertView.findViewById(R.id.tickView);
            holder.textView = (TextView) convertView.findViewById(R.id.txtViewPostName);
            holder.imageView = (SquareImageView) convertView.findViewById(R.id.imageViewPost);

            convertView.setTag(holder);
        }  else {

            holder = (GridHolder) convertView.getTag();
        }

        //Setting the ID's of selected items
        if (selectedIDs==null) {
            // Created lazily so contains() below never sees null. After the first getView,
            // getSelectIds() is therefore non-null.
            selectedIDs = new ArrayList<>();
        }

        // Cleared first so a recycled cell doesn't keep the previous post's thumbnail, and its
        // earlier task no longer counts as the cell's current one.
        holder.imageView.setImageBitmap(null);
        holder.imageSetter = null;

        //check if post is valid
        if (post!= null && post.isValid()) {
            //Pre-display the grid views that have previously been selected
            if (selectedIDs.contains(""+post.getPostId())) {
                // Visibility is set on every bind because cells are recycled. INVISIBLE keeps the
                // tick's layout space.
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.INVISIBLE);
            }
            // set value into textview
            holder.textView.setText(items.get(position).getTitle());
            //get the path of the img in the files directory
            String finalSrc = post.getImage();
            if (finalSrc != null) {
                String filePath = mContext.getFilesDir().getPath() + "/teachmeanatomy/wp-content/uploads/" + finalSrc;
                //Load image and set image view
                ImageSetter imageSetter = new ImageSetter(holder);
                holder.imageSetter = imageSetter;
                imageSetter.execute(filePath);
            }

        }

        return convertView;

    }

    /*
    * Async method to load images into the grid views from file
    * */
    private class ImageSetter extends AsyncTask<String, Void, Bitmap> {
        private GridHolder gridHolder;

        //Constructor takes the gridholder object
        private ImageSetter(GridHolder gridHolder) {
            this.gridHolder = gridHolder;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap;

            File f = new File(params[0]);
            //Decode file from file system and scale the bitmap
            if (!f.isDirectory()) {
                bitmap = BitmapFactory.decodeFile(params[0]);
                //If image was not successfully retrieved setting default image
                if (bitmap!=null) {
                    // Child thumbnails are capped at 200 px on the longer side. For example,
                    // 800x400 becomes 200x100.
                    final int maxSize = 200;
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
                //if str is a directory
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_img);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A task whose cell has since been bound again leaves the cell's image alone.
            if (gridHolder!=null && gridHolder.imageSetter == this) {
               gridHolder.imageView.setImageBitmap(bitmap);
            }

        }
    }

    private static class GridHolder {
        ImageView tickView;
        TextView textView;
        SquareImageView imageView;
        ImageSetter imageSetter;
    }

}
