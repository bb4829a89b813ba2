package com.galletix.teachmeanatomy.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galletix.teachmeanatomy.R;
import com.galletix.teachmeanatomy.customviews.SquareImageView;
import com.galletix.teachmeanatomy.realms.Post;

import java.io.File;
import java.util.List;

/**
 * Grid of posts showing a title and a thumbnail, which is decoded from app file storage off the UI
 * thread.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Post> items;

    //Constructor
    public GridViewAdapter(Context c, List<Post> items) {
        mContext = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null. getItem and getItemId return placeholders, so callers index
        // their own post list.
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

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // get the current post
        Post post = items.get(position);

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View grid;

        // Reuses a recycled cell when one is given and inflates a new one otherwise.
        if (convertView == null) {

            grid = layoutInflater.inflate(R.layout.item_grid_cell, parent, false);

        } else {
            grid = convertView;
        }
            TextView textView = (TextView) grid.findViewById(R.id.txtViewPostName);
            SquareImageView imageView = (SquareImageView) grid.findViewById(R.id.imageViewPost);
            // Clears the image first so a recycled cell doesn't keep the previous post's bitmap.
            // Posts that are invalid or have no image stay blank. The tag marks the cell's current
            // task, so an earlier one finishing late leaves the cell alone.
            imageView.setImageBitmap(null);
            imageView.setTag(null);

            //check if post is valid
            if (post != null && post.isValid()) {
                // set value into textview
                textView.setText(post.getTitle());
                //get the path of the img in the files directory
                String finalSrc = post.getImage();
                if (finalSrc != null) {
                    // For example, an image value of "bones/femur.png" becomes
                    // <filesDir>/teachmeanatomy/wp-content/uploads/bones/femur.png.
                    String filePath = mContext.getFilesDir().getPath() + "/teachmeanatomy/wp-content/uploads/" + finalSrc;
                    //Load image and set image view
                    ImageSetter imageSetter = new ImageSetter(imageView);
                    imageView.setTag(imageSetter);
                    imageSetter.execute(filePath);
                }

        }

        return grid;
    }

    /*
    * Async method to load images into the grid views from file
    * */
    private class ImageSetter extends AsyncTask<String, Void, Bitmap> {
        private SquareImageView squareImageView;

        //Constructor takes the image view to fill
        private ImageSetter(SquareImageView squareImageView) {
            this.squareImageView = squareImageView;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap;

            // A directory, a missing file or an undecodable file all fall back to default_img.
            File f = new File(params[0]);
            //Decode file from file system and scale the bitmap
            if (!f.isDirectory()) {
                bitmap = BitmapFactory.decodeFile(params[0]);
                //If image was not successfully retrieved setting default image
                if (bitmap!=null) {
                    // The longer side is scaled to 350 px, keeping the aspect ratio and truncating
                    // by integer division. For example, 1000x600 becomes 350x210. Square images
                    // take the else branch and become 350x350.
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

                    // filter=false uses nearest-neighbour scaling.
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
                // Leaves the view untouched when no bitmap was produced or the cell was rebound.
                if (bitmap != null && squareImageView != null && squareImageView.getTag() == this) {
                    squareImageView.setImageBitmap(bitmap);
                }

        }
    }

}
