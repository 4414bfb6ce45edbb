/*
 * Shows a list of products in a RecyclerView, in one of two cell layouts chosen by the global
 * GlobalCodes.categoryViewStatus (1 or 2). Each bind fills in the title and the price state, loads
 * the thumbnail with Picasso, and posts a task that sets the image height once the cell has been
 * laid out. The adapter and its holders share the global view status and the per-layout height
 * cache GlobalCodes.vrticalThumbImageHeight. Tapping a cell opens ProductPage with the id and
 * title of the product that holder last showed.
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

public class CategoryVerticalAdapter extends RecyclerView.Adapter<CategoryVerticalAdapter.MyViewHolder> {

    Context context;
    private ArrayList<ProductVerticalItem> verticalList;


    public CategoryVerticalAdapter(ArrayList<ProductVerticalItem> verticalList, Context context) {

        this.context = context;
        this.verticalList = verticalList;

    }

    /**
     * Keeps the cell's views plus the id and title of the bound product, so the click handler
     * needs no lookup in the list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TypefacedTextView titleView, priceView, oldPriceView;
        private ImageView imageView, placeHolder;
        private String id;
        private String title;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = (TypefacedTextView) view.findViewById(R.id.title);
            priceView = (TypefacedTextView) view.findViewById(R.id.price);
            oldPriceView = (TypefacedTextView) view.findViewById(R.id.old_price);
            imageView = (ImageView) view.findViewById(R.id.thumbImage);
            placeHolder = (ImageView) view.findViewById(R.id.place_holder);


        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        /**
         * id and title are set on every bind, so a recycled holder opens the product it currently
         * shows, not the one it was created for.
         */
        @Override
        public void onClick(View view) {

            Intent productIntent = new Intent(context, ProductPage.class);
            productIntent.putExtra("uniqueId", id);
            productIntent.putExtra("productTitle", title);
            context.startActivity(productIntent);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        // The layout is picked when the holder is created, so existing holders keep their old
        // layout if the global status changes later.
        if (GlobalCodes.categoryViewStatus == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_product_item1, parent, false);
        } else if (GlobalCodes.categoryViewStatus == 2) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_product_item2, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final ProductVerticalItem productItem = verticalList.get(position);
        holder.setId(productItem.getUniqueId());
        holder.setTitle(productItem.getTilte());
        holder.titleView.setText(productItem.getTilte());
        holder.titleView.setTextColor(context.getResources().getColor(R.color.product_thumb_title));
        holder.priceView.setTextColor(context.getResources().getColor(R.color.product_price_color));
        // Holders are recycled and an earlier bind may have hidden this view, so it is made
        // visible again before the status branches decide.
        holder.oldPriceView.setVisibility(View.VISIBLE);
        // Status 1 shows the price in toman; statuses 2 and 0 hide the old price and show a fixed
        // string resource in the price view instead.
        if (productItem.getProductStatus() == 1) {
            holder.priceView.setText(GlobalCodes.toPersianMoney(productItem.getPrice()) + " " + context.getString(R.string.toman));
            // An old price of "0" means there is no previous price, so the struck-through view is
            // hidden rather than showing "0".
            if (productItem.getOldPrice().equals("0")) {
                holder.oldPriceView.setVisibility(View.INVISIBLE);
            } else {
                holder.oldPriceView.setText(GlobalCodes.toPersianMoney(productItem.getOldPrice()) + " " + context.getString(R.string.toman));
                holder.oldPriceView.setTextColor(context.getResources().getColor(R.color.product_old_price_color));
                holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else if (productItem.getProductStatus() == 2) {
            holder.oldPriceView.setVisibility(View.INVISIBLE);
            holder.priceView.setText(context.getString(R.string.coming_soon));
        } else if (productItem.getProductStatus() == 0) {
            holder.oldPriceView.setVisibility(View.INVISIBLE);
            holder.priceView.setText(context.getString(R.string.dont_exist));
        }


        // Cancelling the pending load and clearing the bitmap keeps an image requested for an
        // earlier product from landing in this recycled cell.
        Picasso.with(context).cancelRequest(holder.imageView);
        holder.imageView.setImageBitmap(null);
        holder.placeHolder.setVisibility(View.VISIBLE);
        // With an empty URL no load is started and the placeholder stays visible.
        if (!productItem.getImageUrl().isEmpty()) {
            Picasso.with(context).load(productItem.getImageUrl()).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.placeHolder.setVisibility(View.GONE);
                    // Only the second layout gets rounded corners: the loaded bitmap is replaced
                    // with a rounded copy after Picasso sets it.
                    if (GlobalCodes.categoryViewStatus == 2) {
                        Bitmap roundedBitmap = ImageHelper.getRoundedCornerBitmap(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap(), 5);
                        holder.imageView.setImageBitmap(roundedBitmap);
                    }
                }

                @Override
                public void onError() {
                }
            });
        }


        // Size the image once the cell has been laid out; remember the last good height per view type
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                // Inside the posted task the cell has been laid out, so the width is real; for
                // example, a width of 300 with a factor of 1.5 gives a height of 450.
                int cellWidth = holder.imageView.getWidth();
                RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                if (GlobalCodes.categoryViewStatus == 1) {
                    imageViewParams.height = Math.round(cellWidth * GlobalCodes.thumbImageDependency);
                }else if (GlobalCodes.categoryViewStatus == 2) {
                    imageViewParams.height = Math.round(cellWidth * GlobalCodes.thumbImageDependency);
                }
                // A width of 0 gives a height of 0, so the last good height for this layout is
                // used (status 1 reads index 0); a positive height is stored for later cells.
                if (imageViewParams.height <= 0)
                    imageViewParams.height = GlobalCodes.vrticalThumbImageHeight[GlobalCodes.categoryViewStatus - 1];
                else
                    GlobalCodes.vrticalThumbImageHeight[GlobalCodes.categoryViewStatus - 1] = imageViewParams.height;
                holder.imageView.setLayoutParams(imageViewParams);
            }
        });

    }

    @Override
    public int getItemCount() {
        return verticalList.size();
    }

}
