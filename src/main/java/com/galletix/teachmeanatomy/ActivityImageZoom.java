/*
 * Shows one image full screen with pinch zoom, taken from the app's internal files under the path
 * named by the "imageSrc" intent extra. If the file can't be decoded, the activity closes. A
 * single tap on the image also closes it. A null or empty extra leaves the activity open with no
 * image and no tap handler.
 */
package com.galletix.teachmeanatomy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ActivityImageZoom extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        ImageViewTouch imgView=(ImageViewTouch) this.findViewById(R.id.imageViewZoom);
        String imgSrc=getIntent().getStringExtra("imageSrc");
        if(imgSrc!=null&&!imgSrc.equals("")){
            if(getPostImage(imgSrc)!=null){
                // ZOOM_INVALID for both limits with FIT_TO_SCREEN lets the view fit the bitmap to
                // the screen.
                imgView.setImageBitmap(getPostImage(imgSrc),null,ImageViewTouchBase.ZOOM_INVALID,ImageViewTouchBase.ZOOM_INVALID);
                imgView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            }else{
                finish();
            }
            imgView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    finish();
                }
            });
        }
    }

    private Bitmap getPostImage(String imageSrc){
        Log.v("imageName",imageSrc);
        // Resolves the name under teachmeanatomy/wp-content/uploads in the files directory;
        // decodeFile returns null when that file is missing or unreadable.
        String imgName=getFilesDir().getPath() +"/teachmeanatomy/wp-content/uploads/"+imageSrc;
        Bitmap srcBmp= BitmapFactory.decodeFile(imgName);
        if(srcBmp!=null){
            return Bitmap.createBitmap(srcBmp);
        }else{
            return null;
        }
    }
}
