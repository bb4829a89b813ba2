/*
 * Lists option strings, one row per string, showing each in the txtQuestionOption text of the
 * item_post_quiz layout and reusing a recycled row when the list view passes one in.
 */
package com.galletix.teachmeanatomy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galletix.teachmeanatomy.R;

import java.util.List;

public class OptionsListAdapter extends ArrayAdapter<String> {

    /**
     * Each adapter has its own, so none keeps an earlier adapter's Activity alive.
     */
    private LayoutInflater inflater = null;
    private Context c;
    private List<String> items;

    public OptionsListAdapter(Context context, int textViewResourceId, List<String> items){
        super(context, textViewResourceId, items);
        this.items = items;
        c = context;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent){
        // A new row is inflated only when none is recycled, so the text below is set on every call
        // to overwrite a reused row.
        if(vi == null)
            vi = inflater.inflate(R.layout.item_post_quiz, null);
        TextView txtOption = (TextView) vi.findViewById(R.id.txtQuestionOption);
        // Reads from the same list object handed to the superclass, which supplies the row count.
        String option = items.get(position);
        txtOption.setText(option);
        return vi;
    }
}
