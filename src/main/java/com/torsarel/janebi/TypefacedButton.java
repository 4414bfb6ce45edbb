/*
 * Button that draws its text in the app's primary font. Each constructor first fills the font name
 * on the application object from the fontName1 string resource if it is still empty, then creates
 * a Typeface from assets at fonts/<name>. A new Typeface is built for every button.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Locale;

public class TypefacedButton extends Button {
    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context must be AppTrackerStarter, or this cast throws; once the name is
        // stored, later views skip the resource read.
        if (((AppTrackerStarter) context.getApplicationContext()).getFontName1().isEmpty()) {
            ((AppTrackerStarter) context.getApplicationContext()).setFontName1(getResources().getString(R.string.fontName1));
        }
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", ((AppTrackerStarter) context.getApplicationContext()).getFontName1()));
        setTypeface(typeface);
    }

    public TypefacedButton(Context context) {
        super(context);
        if (((AppTrackerStarter) context.getApplicationContext()).getFontName1().isEmpty()) {
            ((AppTrackerStarter) context.getApplicationContext()).setFontName1(getResources().getString(R.string.fontName1));
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", ((AppTrackerStarter) context.getApplicationContext()).getFontName1()));
        setTypeface(typeface);
    }
}
