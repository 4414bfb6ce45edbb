/*
 * Binds a list of ProductHorizontalItem to product_horizontal cards in a RecyclerView. Each card
 * shows a title, a price chosen by product status, a struck-through old price with a discount
 * badge, and an image loaded by Picasso with rounded corners; tapping a card opens ProductPage.
 * Card width can be stretched to fill the screen through GlobalCodes.getDynamicThumbWidthInPx.
 * Image height is set after layout from the card width times GlobalCodes.thumbImageDependency, and
 * the last height is stored back into GlobalCodes.thumbImageHeight for use as a fallback. The list
 * is kept by reference, not copied.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

    private ArrayList<ProductHorizontalItem> horizontalList;
    Context context;

    /**
     * Every bind sets id and title, so a tap on a recycled holder opens the item it currently
     * shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String id;
        private String title;
        private TypefacedTextView titleView;
        private TypefacedTextView priceView;
        private TypefacedTextView oldPriceView;
        private TypefacedTextView offTextView;
        private ImageView imageView;
        private ImageView placeHolder;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = (TypefacedTextView) view.findViewById(R.id.title);
            priceView = (TypefacedTextView) view.findViewById(R.id.price);
            oldPriceView = (TypefacedTextView) view.findViewById(R.id.old_price);
            imageView = (ImageView) view.findViewById(R.id.thumb_image);
            placeHolder = (ImageView) view.findViewById(R.id.place_holder);
            offTextView = (TypefacedTextView) view.findViewById(R.id.off_text);
        }

        @Override
        public void onClick(View view) {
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
    }


    public HorizontalAdapter(ArrayList<ProductHorizontalItem> horizontalList, Context context) {
        this.context = context;
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_horizontal, parent, false);

        // ### Thumb Dynamic Width ###
        if (context.getResources().getBoolean(R.bool.fit_screen_thumbs) && GlobalCodes.screenWidthInDIP > 175) {
            RelativeLayout productThumb = (RelativeLayout) itemView.findViewById(R.id.product_thumb);
            ViewGroup.LayoutParams thumbParams = productThumb.getLayoutParams();

            int thumbImageWith = GlobalCodes.dpToPx(context.getResources().getInteger(R.integer.thumbImageWith));
            thumbParams.width = Math.round(GlobalCodes.getDynamicThumbWidthInPx(
                    thumbImageWith,
                    false,
                    GlobalCodes.dpToPx(5),
                    GlobalCodes.screenWidth
            ));
            productThumb.setLayoutParams(thumbParams);
        } // end if
        // ### Thumb Dynamic Width ###


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HorizontalAdapter.MyViewHolder holder, int position) {

        final ProductHorizontalItem productItem = horizontalList.get(position);

        holder.setId(productItem.getUniqueId());
        holder.setTitle(productItem.getTilte());
        holder.titleView.setText(productItem.getTilte());
        holder.titleView.setTextColor(context.getResources().getColor(R.color.product_thumb_title));
        holder.priceView.setTextColor(context.getResources().getColor(R.color.product_price_color));
        // Recycled holders may have had this padding zeroed by an earlier bind, so it is restored
        // before the status branches decide.
        holder.oldPriceView.setPadding(GlobalCodes.dpToPx(5), 0, 0, 0);

        // Hidden by default and shown only when an available product has a non-zero old price and
        // a positive price.
        holder.offTextView.setVisibility(View.GONE);
        if (productItem.getProductStatus() == 1) {
            holder.priceView.setText(GlobalCodes.toPersianMoney(productItem.getPrice()) + " " + context.getString(R.string.toman));

            int price;
            if (productItem.getOldPrice().equals("0")) {
                holder.oldPriceView.setText("");
                holder.oldPriceView.setPadding(0, 0, 0, 0);
            } else {
                holder.oldPriceView.setText(GlobalCodes.toPersianMoney(productItem.getOldPrice()) + " " + context.getString(R.string.toman));
                holder.oldPriceView.setTextColor(context.getResources().getColor(R.color.product_old_price_color));
                holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                price = Integer.parseInt(productItem.getPrice());
                if (price > 0) {
                    int oldPrice = Integer.parseInt(productItem.getOldPrice());
                    // Discount is the drop as a percentage of the old price, so price 80000 with
                    // old price 100000 gives 20.0. The locale's decimal separator ٫ would be
                    // turned into ، by toPersianNumber.
                    float off = ((float) (oldPrice - price) / (float) oldPrice) * 100;
                    holder.offTextView.setText(GlobalCodes.toPersianNumber(String.format("%.1f", off)) + "%");
                    holder.offTextView.setVisibility(View.VISIBLE);
                }
            }
        } else if (productItem.getProductStatus() == 2) {
            holder.oldPriceView.setText("");
            holder.oldPriceView.setPadding(0, 0, 0, 0);
            holder.priceView.setText(context.getString(R.string.coming_soon));
        } else if (productItem.getProductStatus() == 0) {
            holder.oldPriceView.setText("");
            holder.oldPriceView.setPadding(0, 0, 0, 0);
            holder.priceView.setText(context.getString(R.string.dont_exist));
        }

        // Cancelling the pending load and clearing the bitmap stops a late image for a previous
        // item from landing in this recycled view; the placeholder shows until the new image
        // arrives.
        Picasso.with(context).cancelRequest(holder.imageView);
        holder.imageView.setImageBitmap(null);
        holder.placeHolder.setVisibility(View.VISIBLE);

        if (!productItem.getImageUrl().isEmpty()) {
            Picasso.with(context)
                    .load(productItem.getImageUrl())
                    .into(holder.imageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            holder.placeHolder.setVisibility(View.GONE);

                            // The loaded image is replaced by a copy with rounded corners of
                            // radius 5, which depends on Picasso having set a BitmapDrawable.
                            Bitmap bitmap = ImageHelper.getRoundedCornerBitmap(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap(), 5);
                            holder.imageView.setImageBitmap(bitmap);
                        } // end onSuccess

                        @Override
                        public void onError() {
                        } // end onError
                    });
        } // end if

        // --- Set Image Height to Product List ---
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                int cellWidth = holder.itemView.getWidth();
                RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();

                imageViewParams.height = Math.round(
                        (cellWidth - GlobalCodes.dpToPx(20) - 2) *
                                GlobalCodes.thumbImageDependency
                );

                // A card not yet measured yields a height of zero or less, so the last good height
                // from an earlier bind is used instead.
                if (imageViewParams.height <= 0) {
                    imageViewParams.height = GlobalCodes.thumbImageHeight;
                } // end if
                holder.imageView.setLayoutParams(imageViewParams);

                GlobalCodes.thumbImageHeight = imageViewParams.height;
            }
        });
        // --- /Set Image Height to Product List ---
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }
}
