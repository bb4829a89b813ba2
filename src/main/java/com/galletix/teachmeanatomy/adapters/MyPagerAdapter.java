/*
 * Shows a pager of HTML snippets, one page per snippet, each page holding an image and a caption
 * taken from the snippet's src and alt attributes. instantiateItem inflates the page, pulls both
 * attribute values by regex through getSrcTag and getAltTag, and loads the image through
 * getPostImage from the app's files directory, falling back to the default_img drawable. Tapping
 * the image starts ActivityImageZoom with the src value. The inflated page view is itself the key
 * object returned to the pager, which isViewFromObject and destroyItem rely on.
 */
package com.galletix.teachmeanatomy.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletix.teachmeanatomy.ActivityImageZoom;
import com.galletix.teachmeanatomy.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPagerAdapter extends PagerAdapter{

    private ArrayList<String> items;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public MyPagerAdapter(Context context, ArrayList<String> items){
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }
    @Override
    public int getCount(){
        return items.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object){
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View itemView = mLayoutInflater.inflate(R.layout.item_post_image, container, false);
        final String html = items.get(position);
        ImageView imageViewPost = (ImageView) itemView.findViewById(R.id.imageViewPost);
        // A snippet with no src gives "", so the path is the uploads folder itself, which does not
        // decode and ends in the default image.
        imageViewPost.setImageBitmap(getPostImage(this.getSrcTag(html)));

        TextView txtPostTitle = (TextView) itemView.findViewById(R.id.txtPostImageTitle);

        imageViewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityImageZoom.class);
                // Passes the relative src value, not the full path built in getPostImage.
                intent.putExtra("imageSrc", getSrcTag(html));
                mContext.startActivity(intent);
            }
        });

        txtPostTitle.setText(this.getAltTag(html));
        // The pager does not attach the page itself, so the adapter has to add the view before
        // returning it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // The object is the view added in instantiateItem, so removing it detaches that page.
        container.removeView((RelativeLayout) object);
    }

    private Bitmap getPostImage(String imageSrc){
        Bitmap bitmap = null;
        try {

            Log.v("imageName", imageSrc);
            // For example, src "img/a.png" gives
            // <filesDir>/teachmeanatomy/wp-content/uploads/img/a.png.
            String path = mContext.getFilesDir().getPath() + "/teachmeanatomy/wp-content/uploads/" + imageSrc;
            Bitmap realImage = BitmapFactory.decodeFile(path);
            // When decodeFile returns null, createBitmap throws, and the catch supplies
            // default_img instead.
            bitmap = Bitmap.createBitmap(realImage);
            if(bitmap == null)
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_img);

        } catch (Exception e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_img);
        }

        return bitmap;
    }

    private String getSrcTag(String html){
        String src = "";
        Pattern pattern = Pattern.compile("src=(\"|')([^\"']+)\\1");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            // group(2) is the value between the quotes, double or single, e.g. src="a/b.png" or
            // src='a/b.png' gives a/b.png. No match gives "".
            src = matcher.group(2);
        }

        return src.trim();
    }

    private String getAltTag(String html){
        String alt = "";
        // The backreference \1 makes the closing quote match the opening one, e.g. alt="Left
        // femur" gives Left femur; no match gives "", which leaves the caption blank.
        Pattern pattern = Pattern.compile("alt=(\"|')([^\"']+)\\1");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            alt = matcher.group(2);
        }

        return alt.trim();
    }
}
