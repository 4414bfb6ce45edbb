package com.torsarel.janebi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Html.ImageGetter that gives an empty drawable at once, loads the image with Picasso and then
 * shows it, scaled down to the TextView's width, by setting the text again.
 */
public class HtmlRemoteImageGetter implements Html.ImageGetter {
    private final TextView container;
    /**
     * Picasso keeps only weak references to targets, so they are held here until loaded.
     */
    private final List<Target> targets = new ArrayList<>();

    public HtmlRemoteImageGetter(TextView textView) {
        container = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, new ColorDrawable(Color.TRANSPARENT));
        drawable.setBounds(0, 0, 0, 0);
        if (source == null || source.isEmpty()) {
            return drawable;
        }
        // Relative sources are taken as addresses on the site.
        if (!source.startsWith("http")) {
            source = container.getContext().getString(R.string.site_address) + (source.startsWith("/") ? source.substring(1) : source);
        }

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                BitmapDrawable image = new BitmapDrawable(container.getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.addLevel(1, 1, image);
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                // Setting the same text again lays it out with the image's size.
                container.setText(container.getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
                GC.monitorLog("Html image not loaded");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.with(container.getContext()).load(source).into(target);
        return drawable;
    }
}
