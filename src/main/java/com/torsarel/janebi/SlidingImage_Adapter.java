/*
 * Shows a list of slider images in a ViewPager, one inflated page per item, with each image loaded
 * by Picasso from imagesURL plus the item's image path. When an image loads, the callback resizes
 * the image view to full screen width with the image's aspect ratio, and grows the pager too when
 * it is shorter. Tapping an image follows the item's link: inside the app for links under the site
 * address, and through an external viewer otherwise. The adapter keeps the page the pager last
 * made primary, for getViewAtPosition.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// This is Sliding ViewPager Adapter For Slider Images
public class SlidingImage_Adapter extends PagerAdapter {

    /**
     * Backing list; each page's click and load handlers index into it by the position captured
     * when the page was created.
     */
    ArrayList<SliderImageItem>	sliderImagesList;
    String						imagesURL;
    private LayoutInflater		inflater;
    private Context				context;
    private View				mCurrentView;
    /**
     * When 1, a page gets a fixed height from the pager width before its image arrives.
     */
    int							typeSliding	= 0;
    boolean						bannerSlider= false;

    public SlidingImage_Adapter(Context context, ArrayList<SliderImageItem> sliderImagesList, String imagesURL, int typeSliding, boolean bannerSlider)
    {
        this.context = context;
        this.sliderImagesList = sliderImagesList;
        this.imagesURL= imagesURL;
        this.typeSliding= typeSliding;
        this.bannerSlider= bannerSlider;
        inflater = LayoutInflater.from(context);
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
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.slider_layout, view, false);

        assert imageLayout != null;
        final ImageView imageView 					= (ImageView) imageLayout.findViewById(R.id.image);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Me!!!", "This page was clicked: " + sliderImagesList.get(position).getLink());
                // An empty link makes the tap do nothing.
                if (!sliderImagesList.get(position).getLink().isEmpty()) {
                    // Links that start with the site address go to GetLinkInfo with the item's
                    // title; any other link goes to an ACTION_VIEW intent.
                    if (sliderImagesList.get(position).getLink().startsWith(context.getString(R.string.site_address))) {
                        GlobalCodes.GetLinkInfo getPageContent = new GlobalCodes.GetLinkInfo(context);
                        getPageContent.execute(sliderImagesList.get(position).getLink(), sliderImagesList.get(position).getTilte());

                    }
                    else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sliderImagesList.get(position).getLink()));
                        context.startActivity(browserIntent);
                    }
                }
            }});
        Picasso.with(context).load(imagesURL+sliderImagesList.get(position).getImageUrl()).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Drawable myDrawable = imageView.getDrawable();
                int imageWidth = myDrawable.getIntrinsicWidth();
                int imageHeight = myDrawable.getIntrinsicHeight();
                
                // Height is screenWidth * imageHeight / imageWidth in integer math, multiplied
                // first so little is lost: an 800x400 image on a 1080-pixel screen gives
                // 1080*400/800 = 540.
                RelativeLayout.LayoutParams sliderPagerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GlobalCodes.screenWidth * imageHeight / imageWidth);
                // The pager takes the new height only when it is no taller than that, so a taller
                // pager keeps its size while the image view still gets 540.
                if (view.getHeight() <= GlobalCodes.screenWidth * imageHeight / imageWidth) {
                    view.setLayoutParams(sliderPagerParameters);
                }
                imageView.setLayoutParams(sliderPagerParameters);
            }

            @Override
            public void onError() {
            }
        });
        // This runs before the image arrives, and a successful load later replaces these params in
        // the callback.
        if (typeSliding == 1){
            ViewGroup.LayoutParams pagerParams = imageView.getLayoutParams();
            pagerParams.height = Math.round(view.getWidth() * GlobalCodes.normalImageDependency);
            imageView.setLayoutParams(pagerParams);
        }
        view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this with its current page, and getViewAtPosition returns that view
        // whatever position it is given.
        mCurrentView = (View) object;
    }

    /**
     * return null or ViewPager's current view.
     */
    public View getViewAtPosition(int position) {
        return mCurrentView;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, since instantiateItem returns the view it added.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state, which matches the empty
        // restoreState.
        return null;
    }

}
