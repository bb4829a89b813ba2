/*
 * Shows Post items as fixed-width cards, each with a title and a thumbnail read from the app's
 * files directory. onCreateViewHolder sizes every new card to cellWidth, so setCellWidth must be
 * called before cards are created. onBindViewHolder sets the title and starts an ImageSetter
 * AsyncTask that decodes and scales the image off the main thread. The ImageView's tag links a
 * card to its latest task, so a slow result from an earlier binding cannot overwrite a recycled
 * card. Posts with a null title keep their slot but are hidden.
 */
package com.galletix.teachmeanatomy.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletix.teachmeanatomy.R;
import com.galletix.teachmeanatomy.realms.Post;

import java.io.File;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.PostViewHolder> {

    private Context mContext;

    public static final class PostViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView image;
        private PostViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.txtViewPostName);
            image = (ImageView) itemView.findViewById(R.id.imageViewPost);
        }
    }

    private List<Post> items;
    /**
     * Used as the layout width in pixels of each card; it stays 0 until setCellWidth is called.
     */
    private int cellWidth;

    public void setCellWidth(int w){
        cellWidth  = w;
    }

    public RecyclerViewAdapter(List<Post> items, Context context) {
        this.items = items;
        mContext = context;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_card, viewGroup, false);
        // Only newly inflated cards get this width; recycled cards keep the width they were
        // created with.
        itemView.getLayoutParams().width = this.cellWidth;
        return new PostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PostViewHolder viewHolder, int i) {
        Post post = items.get(i);
        if(post.getTitle() != null) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.label.setText(post.getTitle());

            String finalSrc = post.getImage();
            // Cleared first, so with no image name no load starts and the card stays blank
            // instead of keeping a recycled card's bitmap; the tag marks the card's current task.
            viewHolder.image.setImageBitmap(null);
            viewHolder.image.setTag(null);
            if(finalSrc != null) {
                // The same folder layout MyPagerAdapter reads from, with the post's image name
                // appended.
                String path = mContext.getFilesDir().getPath() + "/teachmeanatomy/wp-content/uploads/" + finalSrc;
                ImageSetter setter = new ImageSetter(viewHolder.image);
                viewHolder.image.setTag(setter);
                // Each binding starts its own task; an older task for this card still runs, but
                // its result is dropped by the tag check in onPostExecute.
                setter.execute(path);
            }
        }else {
            // INVISIBLE rather than GONE keeps the card's space, so the neighbouring cards do not
            // shift.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ImageSetter extends AsyncTask<String, Void, Bitmap>{

        private final ImageView imageView;

        ImageSetter(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            File f = new File(params[0]);
            // A directory, such as the uploads folder when the image name is "", cannot be decoded
            // and gets the default image.
            if(!f.isDirectory()) {
                Bitmap realImage = BitmapFactory.decodeFile(params[0]);
                if (realImage != null) {
                    // Thumbnail whose longer side is 200 px
                    int maxImageSize = 200;

                    int width = realImage.getWidth();
                    int height = realImage.getHeight();
                    int newWidth, newHeight;
                    // Keeps the aspect ratio with integer division: 800x600 gives 200x150,
                    // 333x1000 gives 66x200, a square goes to the else branch as 200x200, and a
                    // smaller image such as 100x50 is scaled up to 200x100.
                    if (width > height) {
                        newWidth = maxImageSize;
                        newHeight = (height * maxImageSize) / width;
                    } else {
                        newHeight = maxImageSize;
                        newWidth = (width * maxImageSize) / height;
                    }
                    // false turns off filtering, so pixels are sampled without smoothing.
                    bitmap = Bitmap.createScaledBitmap(realImage, newWidth, newHeight, false);
                } else
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_img);
            }else
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_img);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A task whose card has since been bound again leaves the card's image alone.
            if(bitmap != null && imageView != null && imageView.getTag() == this)
                imageView.setImageBitmap(bitmap);
        }
    }
}
