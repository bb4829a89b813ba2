/*
 * A RecyclerView that carries one extra int, set and read by callers as an orientation. The view
 * itself never reads it, and it is 0 until set.
 */
package com.galletix.teachmeanatomy.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that remembers the screen orientation it was set up for.
 */
public class MyRecyclerView extends RecyclerView {

    private int orientation;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
