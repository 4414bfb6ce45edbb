/*
 * Lets ArrayAdapter build each row and drop-down row, then sets the typeface returned by the
 * application object's getFont1 on the view. This happens only if the view is a TextView; a layout
 * whose root is some other view is returned untouched.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter whose item and drop-down views, TextViews as ArrayAdapter makes them, use the
 * app's first font.
 */
public class TypefacedArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * Kept so each call can reach the application object. The cast in setFont requires that object
     * to be an AppTrackerStarter.
     */
    private Context context;

    public TypefacedArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The font is set again on every call, since a recycled convertView may come back from
        // elsewhere.
        setFont(view);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        setFont(view);
        return view;
    }

    private void setFont(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(((AppTrackerStarter) context.getApplicationContext()).getFont1());
        }
    }
}
