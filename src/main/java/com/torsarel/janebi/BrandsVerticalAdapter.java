/*
 * Binds a list of brands to RecyclerView rows. Each row shows the brand's name and a logo loaded
 * with Picasso from the image base URL plus the brand's image name. Each holder records the
 * position it was last bound to, so its click handler can look up that brand in dataList and open
 * CategoryProducts filtered by the brand's id. addItems appends more brands and redraws every row.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BrandsVerticalAdapter extends RecyclerView.Adapter<BrandsVerticalAdapter.BrandViewHolder> {
    private List<BrandItem> dataList = new ArrayList<>();
    Context context;
    String imageUrl;

    /**
     * Keeps the caller's list itself, not a copy, so addItems also grows that list and outside
     * changes show up on the next redraw.
     */
    public BrandsVerticalAdapter(List<BrandItem> _dataList, Context _context, String _imageUrl) {
        this.dataList = _dataList;
        this.context = _context;
        this.imageUrl = _imageUrl;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BrandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_brand_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {
        BrandItem dataItem = this.dataList.get(position);
        // Saved so the click listener, set once in the constructor, opens the brand currently
        // shown and not the one first bound.
        holder.setPostion(position);

        // The URL is empty only when both the base URL and the image name are empty; the logo is
        // then cleared so a recycled row does not keep another brand's image.
        String Url = this.imageUrl + dataItem.getImageName();
        if (!Url.isEmpty()) {
            Picasso.with(this.context).load(Url).into(holder.brandLogo);
        } else {
            holder.brandLogo.setImageBitmap(null);
        }

        holder.brandName.setText(dataItem.getName());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void addItems(List<BrandItem> dataList) {
        this.dataList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    class BrandViewHolder extends RecyclerView.ViewHolder {
        ImageView brandLogo;
        TypefacedTextView brandName;
        private int position;

        BrandViewHolder(View itemView) {
            super(itemView);
            brandLogo = (ImageView) itemView.findViewById(R.id.brand_logo);
            brandName = (TypefacedTextView) itemView.findViewById(R.id.brand_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GC.monitorLog("Brand Clicked!!!");

                    Intent categoryProducts = new Intent(context, CategoryProducts.class);
                    // Passes the brand filter as a query fragment starting with an ampersand, plus
                    // a title made of the brand-products label and the brand name.
                    categoryProducts.putExtra("categoryUrlExtra", "&brand_id=" + dataList.get(position).getId());
                    categoryProducts.putExtra("pageTitle", context.getString(R.string.brand_products_list) + " " + dataList.get(position).getName());
                    categoryProducts.putExtra("order", "new");
                    context.startActivity(categoryProducts);
                }
            });
        }

        public void setPostion(int position) {
            this.position = position;
        }
    }
}
