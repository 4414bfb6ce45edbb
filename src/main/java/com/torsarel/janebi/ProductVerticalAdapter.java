/*
 * Binds products in a category list laid out as one or two columns, chosen by
 * GC.categoryViewStatus (1 or 2). onCreateViewHolder picks the row layout, and onBindViewHolder
 * fills the title and a status-driven price area with a struck-through old price. It then loads
 * the image with Picasso, rounding corners only in two-column mode, and sets the image height
 * after layout. The last good height for each mode is kept in a two-slot array as a fallback. A
 * tap opens ProductPage with the bound id and title.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductVerticalAdapter extends RecyclerView.Adapter<ProductVerticalAdapter.MyViewHolder> {

    private ArrayList<ProductVerticalItem> verticalList;
    Context context;
    int lastPosition = 0;
    /**
     * Slot 0 is for single view and slot 1 for double, indexed by categoryViewStatus − 1, so the
     * status must be 1 or 2.
     */
    private int[] vrticalThumbImageHeight = new int[2];

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String id;
        private String title;

        private TypefacedTextView titleView, priceView, oldPriceView;
        private ImageView imageView, placeHolder;
        RelativeLayout productThumb;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = (TypefacedTextView) view.findViewById(R.id.title);
            priceView = (TypefacedTextView) view.findViewById(R.id.price);
            oldPriceView = (TypefacedTextView) view.findViewById(R.id.old_price);
            imageView = (ImageView) view.findViewById(R.id.thumbImage);
            placeHolder = (ImageView) view.findViewById(R.id.place_holder);
            productThumb = (RelativeLayout) view.findViewById(R.id.product_thumb);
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

    public ProductVerticalAdapter(ArrayList<ProductVerticalItem> verticalList, Context context) {

        this.context = context;
        this.verticalList = verticalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        // The layout is fixed when a holder is created, while bind reads the status again each
        // time.
        if (GC.categoryViewStatus == 1){ //  single view
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_product_item1, parent, false);
        } else if (GC.categoryViewStatus == 2){ // double view
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_product_item2, parent, false);
        }

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // There is no bounds check, so the position must be inside verticalList.
        ProductVerticalItem productItem = verticalList.get(position);

        holder.setId(productItem.getUniqueId());
        holder.setTitle(productItem.getTilte());

        //setting title for view
        holder.titleView.setText(productItem.getTilte()); // passing title name to this view
        // set the color of title
        holder.titleView.setTextColor(context.getResources().getColor(R.color.product_thumb_title));

        // Recycled holders may still show an old price, so it is hidden until the branch below
        // shows it again.
        holder.oldPriceView.setVisibility(View.GONE);
        holder.priceView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Status 1 shows prices, and 0, 2, 3 and 4 show fixed strings; any other value leaves the
        // previous price text.
        if (productItem.getProductStatus() == 1){
            // Exist
            holder.priceView.setText(GC.toPersianMoney(productItem.getPrice()) + " " + context.getString(R.string.toman));
            if (!productItem.getOldPrice().equalsIgnoreCase("0")){
                // Single view appends the toman unit to the old price, while double view shows the
                // number alone.
                if (GC.categoryViewStatus == 1) {
                    holder.oldPriceView.setText(GC.toPersianMoney(productItem.getOldPrice()) + " " + context.getString(R.string.toman));
                }else {
                    holder.oldPriceView.setText(GC.toPersianMoney(productItem.getOldPrice()));
                }
                // The strike flag is added with OR and never cleared, so it stays on for recycled
                // holders.
                holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceView.setGravity(Gravity.LEFT);
                holder.oldPriceView.setVisibility(View.VISIBLE);
            }
        }else if(productItem.getProductStatus() == 2){
            holder.priceView.setText(context.getString(R.string.coming_soon));
        }else if(productItem.getProductStatus() == 0){
            holder.priceView.setText(context.getString(R.string.dont_exist));
        }else if(productItem.getProductStatus() == 3){
            holder.priceView.setText(context.getString(R.string.madking_finished));
        }else if(productItem.getProductStatus() == 4){
            holder.priceView.setText(context.getString(R.string.contact_for_info));
        }

        // Cancels any load still pending for the recycled view and resets it to the placeholder
        // before a new request.
        Picasso.with(context).cancelRequest(holder.imageView);
        holder.imageView.setImageBitmap(null);
        holder.placeHolder.setVisibility(View.VISIBLE);

        if(!productItem.getImageUrl().isEmpty()) {
            Picasso.with(context).load(productItem.getImageUrl()).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.placeHolder.setVisibility(View.GONE);
                    // Rounding to radius 5 happens only in double view; the cast assumes Picasso
                    // set a BitmapDrawable.
                    if (GC.categoryViewStatus == 2) { // double grid style
                        // draw round shapes
                        Bitmap bitmap = ImageHelper.getRoundedCornerBitmap(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap(), 5);
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

        // setting image dimensions
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                // Uses the image view's own width, not the row's. Both modes compute width ×
                // GC.thumbImage[2]; for example, 500 px with a factor of 0.75 gives 375.
                int cellWidth = holder.imageView.getWidth();
                RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                if (GC.categoryViewStatus == 1){
                    imageViewParams.height = Math.round(cellWidth * GC.thumbImage[2]);
                } else if (GC.categoryViewStatus == 2){
                    imageViewParams.height = Math.round(cellWidth * GC.thumbImage[2]);
                }
                // Before layout the width is 0, so the stored height for the current mode is
                // reused; a positive height replaces the stored one.
                if (imageViewParams.height <= 0){
                    imageViewParams.height = vrticalThumbImageHeight[GC.categoryViewStatus - 1];
                }else {
                    vrticalThumbImageHeight[GC.categoryViewStatus - 1] = imageViewParams.height;
                }
                holder.imageView.setLayoutParams(imageViewParams);
            }
        });
    }

    @Override
    public int getItemCount() {
        return verticalList.size();
    }
}
