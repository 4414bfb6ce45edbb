/*
 * Pages slider images into a ViewPager, each page an ImageView loaded by Picasso from `imagesURL`
 * plus the item's image path. `typeSliding` decides what a tap does: 0 or 1 opens the item's link,
 * sending site links through `GetPageInfo` and then `getPageInfoFinished`, while 2 opens
 * `CategoryList` with the link as the parent id. After an image loads, the page and pager are
 * resized to its aspect ratio at screen width, and the height goes to `OnImageLoad`.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SlidingImageAdapter extends PagerAdapter implements GetPageInfo.GetInfo {

    /**
     * 0 and 1 open links on tap, 2 opens a category list, and 1 also presizes the image from the
     * container width.
     */
    int typeSliding = 0;
    boolean bannerSlider = false;
    ArrayList<SliderImageItem> sliderImagesList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Prefix joined to each item's image path to build the load URL.
     */
    String imagesURL;
    private final OnImageLoad imageLoad;
    private View mCurrentView;
    /**
     * Shared by all pages: it is true only for the first successful load's report, whichever page
     * that is.
     */
    boolean loadFirstImage = true;

    public SlidingImageAdapter(Context _context, ArrayList<SliderImageItem>  _sliderImagesList,
                               String _imagesURL, int _typeSliding, boolean _bannerSlider, OnImageLoad _imageLoad) {
        this.context = _context;
        this.sliderImagesList = _sliderImagesList;
        this.imagesURL = _imagesURL;
        this.typeSliding = _typeSliding;
        this.bannerSlider = _bannerSlider;
        inflater = LayoutInflater.from(context);
        this.imageLoad = _imageLoad;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return sliderImagesList.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup view, final int position) {
        // Inflated without attaching; the posted runnable below adds it to the container later.
        final View imageLayout = inflater.inflate(R.layout.slider_layout, view, false);

        assert imageLayout != null;

        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            imageView.setForeground(GC.getSelectedItemDrawable(context));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GC.monitorLog("This page was clicked: " + sliderImagesList.get(position).getLink());

                if (typeSliding == 0 || typeSliding == 1) {
                    // An empty link makes the tap do nothing.
                    if (sliderImagesList.get(position).getLink().isEmpty()) return;
                    // A link under `site_address` but not under `site_static_folder` is resolved
                    // through `GetPageInfo`; every other link opens as a web address.
                    if (sliderImagesList.get(position).getLink().startsWith(context.getString(R.string.site_address)) && !sliderImagesList.get(position).getLink().startsWith(context.getString(R.string.site_static_folder)))
                        getLinkInfo(sliderImagesList.get(position).getLink(), sliderImagesList.get(position).getTilte());
                    else GC.gotoWebAddress(sliderImagesList.get(position).getLink(), context);
                } else if (typeSliding == 2) {
                    SliderImageItem imageItem = sliderImagesList.get(position);

                    Intent categoryList = new Intent(context, CategoryList.class);
                    categoryList.putExtra("isFullCategory", false);
                    // For type 2 the item's link holds the parent category id, and its title
                    // serves as both parent title and menu title.
                    categoryList.putExtra("parentId", imageItem.getLink());
                    categoryList.putExtra("parentTitle", imageItem.getTilte());
                    categoryList.putExtra("parentMenuTitle", imageItem.getTilte());
                    context.startActivity(categoryList);
                }
            }
        });

        // The load, the type-1 sizing and `addView` run in a runnable posted to the main looper,
        // so `instantiateItem` returns the view before it joins the container, and
        // `view.getWidth()` is read at that later time.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

        Picasso.with(context)
                .load(imagesURL + sliderImagesList.get(position).getImageUrl())
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Drawable drawable = imageView.getDrawable();
                        int bitmapWidth = drawable.getIntrinsicWidth();
                        int bitmapHeight = drawable.getIntrinsicHeight();

                        // Height for the full screen width at the image's aspect ratio, in integer
                        // math: width 1080 and a 1200×600 image give 1080 * 600 / 1200 = 540 px.
                        int layoutHeight = (GC.screenWidth * bitmapHeight) / bitmapWidth;

                        RelativeLayout.LayoutParams sliderPagerParameters = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);
                        // The pager only grows: it takes the new height when its current height is
                        // no larger, while the image view always gets it.
                        if (view.getHeight() <= (GC.screenWidth * bitmapHeight) / bitmapWidth)
                            view.setLayoutParams(sliderPagerParameters);

                        imageView.setLayoutParams(sliderPagerParameters);
                        // `loadFirstImage` is cleared after the report, so later loads pass false.
                        imageLoad.onImageLoad(layoutHeight, loadFirstImage);
                        loadFirstImage = false;
                    }

                    @Override
                    public void onError() {

                    }
                });

        // Type 1 sets the image height to the container width times `GC.normalImage[2]`, rounded;
        // `onSuccess`, when it runs, replaces these params with its own.
        if (typeSliding == 1) {
            ViewGroup.LayoutParams pagerParams = imageView.getLayoutParams();
            pagerParams.height = Math.round(view.getWidth() * GC.normalImage[2]);
            imageView.setLayoutParams(pagerParams);
        }

        view.addView(imageLayout);
            }
        };
        mainHandler.post(myRunnable);
        return imageLayout;
    }

    /**
     * Records the page the pager now treats as current.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        //retrieve current view which is shown last
        // Called when the current position has changed
        mCurrentView = (View) object;
    }

    /**
     * Ignores `position` and returns the view last recorded by `setPrimaryItem`.
     */
    public View getViewAtPosition(int position) {
        //method to get the current view
        return mCurrentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and `restoreState` above ignores what it is given.
        return null;
    }

    /**
     * Runs `GetPageInfo` with this adapter as its callback, so the result arrives in
     * `getPageInfoFinished`, which navigates through `GC.gotoPageByInfo`.
     */
    private void getLinkInfo(String bannerUrl, String bannerTitle) {
        GetPageInfo getPageInfo = new GetPageInfo(this, context);
        getPageInfo.execute(bannerUrl, bannerTitle);
    }

    @Override
    public void getPageInfoFinished(String linkUrl, String linkType, String pageId, String postId, String moduleCode, String title, String brandId, String task, String entry) {
        GC.gotoPageByInfo(context, linkUrl, linkType, pageId, postId, moduleCode, title, brandId, task, entry);
    }

    public interface OnImageLoad {
        void onImageLoad(int layoutHeight, boolean loadFirstImage);
    }
}
