/*
 * Lists basket products using one of two row layouts chosen by theme. Each row shows the title, an
 * optional variant, the count with its unit, the unit price and the total in toman, formatted
 * through GC. Tapping the top panel opens ProductPage for that product. The remove button gets no
 * listener here; instead its tag and view id encode the row's position, product and variant.
 * removeAt deletes an entry and rebinds the rows after it so their encoded positions stay current.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BasketItemAdapter extends RecyclerView.Adapter<BasketItemAdapter.MyViewHolder> {

    private ArrayList<BasketProductItem> basketList;
    Context activityContext;
    /**
     * 1 selects basket_list_item; any other value selects basket_list_item2, and only 2 also
     * adjusts padding.
     */
    int theme;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TypefacedTextView titleView, variantTitleView, variantView, countView, priceView, sumPriceView, countTitle, sumPriceTitle;
        private ImageButton btnRemove;
        private ImageView imageView;
        RelativeLayout basketTopPanel, basketItem;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.thumbImage);
            titleView =  (TypefacedTextView) view.findViewById(R.id.title);
            variantTitleView =  (TypefacedTextView) view.findViewById(R.id.variant_title);
            variantView =  (TypefacedTextView) view.findViewById(R.id.variant);
            countView = (TypefacedTextView) view.findViewById(R.id.count);
            priceView = (TypefacedTextView) view.findViewById(R.id.price);
            sumPriceView = (TypefacedTextView) view.findViewById(R.id.sum_price);
            btnRemove = (ImageButton) view.findViewById(R.id.remove);
            basketTopPanel = (RelativeLayout) view.findViewById(R.id.basket_top_panel);
            basketItem = (RelativeLayout) view.findViewById(R.id.basket_item);
            countTitle = (TypefacedTextView) view.findViewById(R.id.count_title);
            sumPriceTitle = (TypefacedTextView) view.findViewById(R.id.sum_price_title);
        }
    }


    public BasketItemAdapter(ArrayList<BasketProductItem> _basketList, Context _context, int _theme) {
        activityContext = _context;
        basketList = _basketList;
        theme = _theme;
    }

    @Override
    public BasketItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(theme == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.basket_list_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.basket_list_item2, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BasketProductItem newItem = basketList.get(position);

        // Extra bottom padding on the current last item in theme 2; a recycled row loses it.
        if(theme == 2 && position == basketList.size() - 1) {
            // Because rows are recycled, the else branch puts the normal 5 dp bottom back on every
            // theme-2 row that is not last.
            holder.basketItem.setPadding(GC.dpToPx(10), GC.dpToPx(5), GC.dpToPx(10), GC.dpToPx(75));
        } else if(theme == 2) {
            holder.basketItem.setPadding(GC.dpToPx(10), GC.dpToPx(5), GC.dpToPx(10), GC.dpToPx(5));
        }

        final String productId = newItem.getProductId();
        final String productTitle = newItem.getTilte();
        // An empty unit shows the count with the generic "number" label. Otherwise the unit itself
        // is used: count "3" with unit "kg" shows as 3 kg in Persian digits, with the same unit in
        // the total-price heading.
        if(newItem.getProductUnit().isEmpty()) {
            holder.countTitle.setText(activityContext.getString(R.string.count));
            holder.countView.setText(GC.toPersianNumber(newItem.getCount()) + " " + activityContext.getString(R.string.number));
            holder.sumPriceTitle.setText(activityContext.getString(R.string.full_price) + "(" + GC.toPersianMoney(newItem.getCount()) + " " + activityContext.getString(R.string.number) + "):");
        } else {
            holder.countTitle.setText(activityContext.getString(R.string.howmany));
            holder.sumPriceTitle.setText(activityContext.getString(R.string.full_price) + "(" + GC.toPersianMoney(newItem.getCount()) + " " + newItem.getProductUnit() + "):");
            holder.countView.setText(GC.toPersianNumber(newItem.getCount()) + " " + newItem.getProductUnit());
        }

        // Example: position 2, product "15", variant "4" gives the tag "2_15_4". The view id
        // becomes 15, so the product id must parse as an integer, or parseInt throws
        // NumberFormatException.
        holder.btnRemove.setTag(position + "_" + newItem.getProductId() + "_" + newItem.getVariantId());
        holder.btnRemove.setId(Integer.parseInt(newItem.getProductId()));

        holder.titleView.setText(newItem.getTilte());

        // Both variant views hide together when there is no variant title, and they are shown
        // again explicitly for recycled rows that have one.
        if(newItem.getVariantTitle().isEmpty()) {
            holder.variantView.setVisibility(View.GONE);
            holder.variantTitleView.setVisibility(View.GONE);
        } else {
            holder.variantView.setVisibility(View.VISIBLE);
            holder.variantTitleView.setVisibility(View.VISIBLE);
            holder.variantView.setText(newItem.getVariantTitle());
        }
        holder.priceView.setText(GC.toPersianMoney(newItem.getPrice()) + " " + activityContext.getString(R.string.toman));
        // The total is formatted from the string form of getSumPrice, followed by the toman label.
        holder.sumPriceView.setText(GC.toPersianMoney(newItem.getSumPrice().toString()) + " " + activityContext.getString(R.string.toman));

        // An empty image URL shows the bundled placeholder; otherwise Picasso loads the URL into
        // the image view.
        if (!newItem.getImageUrl().isEmpty()) {
            Picasso.with(activityContext)
                    .load(newItem.getImageUrl())
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.placeholder);
        }

        // The product id and title are captured at bind time and passed to ProductPage as uniqueId
        // and productTitle.
        holder.basketTopPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent productIntent = new Intent(activityContext, ProductPage.class);
                productIntent.putExtra("uniqueId", productId);
                productIntent.putExtra("productTitle", productTitle);
                activityContext.startActivity(productIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return basketList.size();
    }

    public void removeAt(int position) {
        basketList.remove(position);
        // Rebinding starts at the removed index because the later rows' remove-button tags contain
        // their old positions. For example, removing index 1 from four items rebinds from index 1
        // onward.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, basketList.size());
    }
}
