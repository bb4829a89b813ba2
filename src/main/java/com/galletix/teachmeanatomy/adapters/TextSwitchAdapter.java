/*
 * Supplies a ViewPager with one TextView page per string in the list it was given. instantiateItem
 * inflates item_did_you on demand, and destroyItem removes the view when the pager drops the page.
 * The list is used as passed, so its current size is the page count.
 */
package com.galletix.teachmeanatomy.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletix.teachmeanatomy.R;

import java.util.ArrayList;

/**
 * Pager with one page per "did you know" fact.
 */
public class TextSwitchAdapter extends PagerAdapter {

    private ArrayList<String> items;
    private LayoutInflater mLayoutInflater;

    public TextSwitchAdapter(Context context, ArrayList<String> items) {
        mLayoutInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added by hand, because the pager expects
        // instantiateItem to add the view itself. The returned view is the page key that
        // isViewFromObject compares by identity.
        TextView txtDidYou = (TextView) mLayoutInflater.inflate(R.layout.item_did_you, container, false);
        txtDidYou.setText(items.get(position));
        container.addView(txtDidYou);
        return txtDidYou;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
