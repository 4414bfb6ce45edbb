/*
 * Binds product thumbnails in a horizontal RecyclerView, with the constructor's theme number
 * choosing the row layout and some colours. onCreateViewHolder inflates the themed layout and,
 * when the fit_screen_thumbs flag is set, widens the thumbnail using a GC helper. ViewHolder.bind
 * fills the title and a price area driven by product status, including a struck-through old price
 * and a discount percentage. It then loads the image with Picasso and, after layout, sets the
 * image height from the cell width. Padding, animation position and last image height are adapter
 * fields shared by every holder. A tap opens ProductPage with the bound id and title.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductHorizontalAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Shared by all holders. Each new holder overwrites them with its old-price padding, and bind
     * reapplies them only when an old price is shown.
     */
    int leftPadding = 0, rightPadding = 0;
    /**
     * Highest adapter position that has animated so far. It only grows, so each position animates
     * at most once per forward scroll.
     */
    int lastPosition = 0;
    /**
     * Last computed image height, used as a fallback when a cell has no measured width yet.
     */
    int thumbImageHeight = 0;
    int theme;

    private ArrayList<ProductHorizontalItem> mDataSet;

    public ProductHorizontalAdapter(ArrayList<ProductHorizontalItem> _horizontalList, Context _context, int _theme) {
        context = _context;
        mDataSet = _horizontalList;
        theme = _theme;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = null;
        // Themes 4 and 6 share one layout, and any theme outside 1 to 6 falls back to the theme 1
        // layout.
        if (theme == 1){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_horizontal_theme1, parent, false);
        }else if(theme == 2){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_horizontal_theme2, parent, false);
        }else if(theme == 3){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_horizontal_theme3, parent, false);
        }else if(theme == 4 || theme == 6){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_horizontal_theme4, parent, false);
        }else if(theme == 5){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_horizontal_theme5, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_horizontal_theme1, parent, false);
        }

        // The chosen layout must contain a RelativeLayout with id product_thumb, or the cast and
        // lookup fail.
        if (context.getResources().getBoolean(R.bool.fit_screen_thumbs) && GC.screenWidthInDIP > 175){
            RelativeLayout productThumb = (RelativeLayout) v.findViewById(R.id.product_thumb);
            ViewGroup.LayoutParams params = productThumb.getLayoutParams();
            int thumbImageWith = (int) context.getResources().getDimension(R.dimen.product_thumb_width);
            params.width = Math.round(GC.getDynamicThumbWidthInPx(thumbImageWith, false, GC.dpToPx(5), GC.screenWidth));
            productThumb.setLayoutParams(params);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h,
                                 int position) {
        ViewHolder holder = (ViewHolder) h;

        // Out-of-range positions are skipped, so the holder keeps whatever it was last bound to.
        if (mDataSet != null) {
            if (position >= 0 && position < mDataSet.size()) {
                ProductHorizontalItem productHorizontalItem = mDataSet.get(position);
                holder.bind(productHorizontalItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too.
     * The full notify then rebinds every visible row.
     */
    public void addItems(List<ProductHorizontalItem> dataList) {
        mDataSet.addAll(dataList);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String id;
        private String title;

        private TypefacedTextView titleView, priceView, oldPriceView, offTextView;
        private ImageView imageView, placeHolder;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = (TypefacedTextView) view.findViewById(R.id.title);
            priceView = (TypefacedTextView) view.findViewById(R.id.price);
            oldPriceView = (TypefacedTextView) view.findViewById(R.id.old_price);
            imageView = (ImageView) view.findViewById(R.id.thumb_image);
            placeHolder = (ImageView) view.findViewById(R.id.place_holder);
            offTextView = (TypefacedTextView) view.findViewById(R.id.off_text);

            // Read before any bind changes the padding, so these are the layout's own values.
            leftPadding = oldPriceView.getPaddingLeft();
            rightPadding = oldPriceView.getPaddingRight();
        }

        @Override
        public void onClick(View view) {

            // Uses the id and title from this holder's most recent bind.
            Intent productIntent = new Intent(context, ProductPage.class);
            productIntent.putExtra("uniqueId", id);
            productIntent.putExtra("productTitle", title);
            context.startActivity(productIntent);
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void bind(ProductHorizontalItem data) {

            // Animates only positions past both lastPosition and 10. Scrolling forward to 11
            // animates and sets lastPosition to 11; returning to 11 or to 5 does not.
            if(context.getResources().getBoolean(R.bool.animation_tnumb_scroll)){
                if (getAdapterPosition() > lastPosition && getAdapterPosition() > 10) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.thumb_from_left);
                    itemView.startAnimation(animation);
                    lastPosition = getAdapterPosition();
                }
            }

            setId(data.getUniqueId());
            setTitle(data.getTilte());

            titleView.setText(data.getTilte());
            titleView.setTextColor(context.getResources().getColor(R.color.product_thumb_title));
            // Holders are recycled, so the discount tag is hidden first and shown again only when
            // a discount is computed below.
            offTextView.setVisibility(View.GONE);

            if (theme == 4 || theme == 5 || theme == 6){
                oldPriceView.setTextColor(Color.parseColor("#4a4a4a"));
                priceView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

            // Resets the no-old-price state on every bind; the old-price branch below undoes these
            // three settings.
            oldPriceView.setVisibility(View.GONE);
            priceView.setGravity(Gravity.CENTER_HORIZONTAL);
            oldPriceView.setPadding(0, 0, 0, 0);

            if (data.getProductStatus() == 1){
                priceView.setText(GC.toPersianMoney(data.getPrice()) + " " + context.getString(R.string.toman));
                // Only the exact text "0" means no old price; any other value is shown as
                // struck-through.
                if (data.getOldPrice().equalsIgnoreCase("0")){
                    // no old price
                    if (theme == 4 || theme == 5 || theme == 6){
                        priceView.setTextColor(Color.parseColor("#01aa15"));
                    }
                }else {
                    priceView.setGravity(Gravity.LEFT);
                    oldPriceView.setPadding(leftPadding, 0, rightPadding, 0);
                    oldPriceView.setText(GC.toPersianMoney(data.getOldPrice()));
                    oldPriceView.setVisibility(View.VISIBLE);
                    // strike
                    if (theme != 3) {
                        oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // show off
                    int price = Integer.parseInt(data.getPrice());
                    if (price > 0 && context.getResources().getBoolean(R.bool.hp_has_offTag)){
                        int oldPrice = Integer.parseInt(data.getOldPrice());
                        float off = ((float) (oldPrice - price) / oldPrice) * 100;
                        offTextView.setText(GC.toPersianNumber(String.format("%.1f", off)) + "%");
                        offTextView.setVisibility(View.VISIBLE);
                    }
                }

            }else if(data.getProductStatus() == 2){
                priceView.setText(context.getString(R.string.coming_soon));
            }else if(data.getProductStatus() == 0){
                priceView.setText(context.getString(R.string.dont_exist));
            }else if(data.getProductStatus() == 3){
                priceView.setText(context.getString(R.string.madking_finished));
            }else if(data.getProductStatus() == 4){
                priceView.setText(context.getString(R.string.contact_for_info));
            }

            // Cancels any pending load for this recycled view, so an image from a previous item
            // cannot land here, then clears the view back to the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageBitmap(null);
            placeHolder.setVisibility(View.VISIBLE);

            // With an empty URL the placeholder stays visible and no request is made.
            if(!data.getImageUrl().isEmpty()){
                Picasso.with(context).load(data.getImageUrl()).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                        placeHolder.setVisibility(View.GONE);
                        // Replaces Picasso's drawable with a copy rounded to radius 5; the cast
                        // assumes Picasso set a BitmapDrawable.
                        Bitmap bitmap = ImageHelper.getRoundedCornerBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap(), 5);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            // setting image dimensions
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, so the width is measured. Height is (width − 20 dp − 2
                    // px) × GC.thumbImage[2]; for example, a 300 px cell with 20 dp = 40 px and a
                    // factor of 1.0 gives round(258 × 1.0) = 258.
                    int cellWidth = itemView.getWidth();
                    RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    imageViewParams.height = Math.round((cellWidth - GC.dpToPx(20) - 2) * GC.thumbImage[2]);
                    // A zero width gives a non-positive height, so the last stored height is
                    // reused; it starts at 0.
                    if (imageViewParams.height <= 0){
                        imageViewParams.height = thumbImageHeight;
                    }
                    imageView.setLayoutParams(imageViewParams);
                    GC.monitorLog("cellWidth: " + cellWidth + ", imageViewParams.height: " + imageViewParams.height + ", thumbImageHeight: " + thumbImageHeight);
                    // Stores the height, including a reused one, for holders that lay out later.
                    thumbImageHeight = imageViewParams.height;
                }
            });
        }

    }
}
