/*
 * Adapts a flat list of ordered products into a list whose rows sit under sticky basket headers.
 * getView draws each product row from listPoducts, while getHeaderId and getHeaderView match the
 * row's basket id against listBaskets. getHeaderId uses the match to produce a group key, and
 * getHeaderView uses it to fill the header with the basket's date, family, status and order code.
 * Both lists are held by reference and read on every call, so the adapter must be notified after
 * the caller changes them. A product flagged as its basket's last item also shows the basket total
 * and gets extra bottom spacing.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyOrders extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Searched by basket id for headers; getHeaderView falls back to index 0, so this list must
     * hold at least one entry whenever headers are drawn.
     */
    ArrayList<BasketOrderItem> listBaskets;
    /**
     * One entry per list row; an adapter position in any method indexes this list directly.
     */
    ArrayList<BasketOrderProduct> listPoducts;
    Context context;
    private LayoutInflater inflater;

    public StickyOrders(Context context, ArrayList<BasketOrderItem> listBaskets, ArrayList<BasketOrderProduct> listPoducts) {
        inflater = LayoutInflater.from(context);
        this.listBaskets = listBaskets;
        this.listPoducts = listPoducts;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Rows count products only; headers add no positions of their own.
        return listPoducts.size();
    }

    @Override
    public Object getItem(int position) {
        BasketOrderProduct productItem = new BasketOrderProduct();
        // The freshly created product is replaced at once, so the stored element itself is
        // returned.
        productItem = listPoducts.get(position);
        return productItem;
    }

    /**
     * Ids follow positions, so a row's id shifts when items are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one product row, reusing the subviews cached in a recycled view's holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        BasketOrderProduct productItem = listPoducts.get(position);
        // A recycled view carries its ViewHolder in the tag, so the findViewById lookups below run
        // once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            if (productItem.getLastItem()) {
                convertView = inflater.inflate(R.layout.orders_sticky_lastitems, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.orders_sticky_lastitems, parent, false);
            }
            holder.fullPrice = (TypefacedTextView) convertView.findViewById(R.id.full_price);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
            holder.title = (TypefacedTextView) convertView.findViewById(R.id.title);
            holder.variantTitle = (TypefacedTextView) convertView.findViewById(R.id.variant_title);
            holder.variant = (TypefacedTextView) convertView.findViewById(R.id.variant);
            holder.count = (TypefacedTextView) convertView.findViewById(R.id.count);
            holder.price = (TypefacedTextView) convertView.findViewById(R.id.price);
            holder.sumPrice = (TypefacedTextView) convertView.findViewById(R.id.sum_price);
            holder.fullPriceBox = (RelativeLayout) convertView.findViewById(R.id.full_price_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Picasso rejects an empty path, so rows without a thumbnail skip the load. The row's
        // earlier picture and any load still pending for it go first.
        Picasso.with(context).cancelRequest(holder.thumbImage);
        holder.thumbImage.setImageDrawable(null);
        if (!productItem.getThumb().isEmpty()) {
            Picasso.with(context)
                    .load(productItem.getThumb())
                    .into(holder.thumbImage);
        }
        holder.title.setText(productItem.getTitle());
        // Label and value hide together; the other branch shows both again because a recycled row
        // may have hidden them.
        if (productItem.getVariantTitle().isEmpty()) {
            holder.variant.setVisibility(View.GONE);
            holder.variantTitle.setVisibility(View.GONE);
        } else {
            holder.variant.setVisibility(View.VISIBLE);
            holder.variantTitle.setVisibility(View.VISIBLE);
            holder.variant.setText(productItem.getVariantTitle());
        }
        holder.count.setText(GC.toPersianNumber(productItem.getCount()));
        holder.price.setText(GC.toPersianMoney(productItem.getPrice()) + " " + context.getString(R.string.toman));
        holder.sumPrice.setText(GC.toPersianMoney(productItem.getSumPrice()) + " " + context.getString(R.string.toman));
        // Reset first because the view may come from a last-item row; INVISIBLE rather than GONE
        // keeps the box's space in every row.
        holder.fullPriceBox.setVisibility(View.INVISIBLE);
        if (productItem.getLastItem()) {
            holder.fullPrice.setText(GC.toPersianMoney(productItem.getBasketPrice()) + " " + context.getString(R.string.toman));
            holder.fullPriceBox.setVisibility(View.VISIBLE);
        }
        // The last row of a basket gets a 25 dp bottom gap before the next header; other rows are
        // reset to zero because views are recycled.
        RelativeLayout listItem = (RelativeLayout) convertView.findViewById(R.id.list_item);
        if (productItem.getLastItem()) {
            listItem.setPadding(0, 0, 0, GC.dpToPx(25));
        } else {
            listItem.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    /**
     * Builds the header for the basket that owns the product at this position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.orders_sticky_header, parent, false);
            holder.date = (TypefacedTextView) convertView.findViewById(R.id.date);
            holder.family = (TypefacedTextView) convertView.findViewById(R.id.family);
            holder.status = (TypefacedTextView) convertView.findViewById(R.id.status);
            holder.ordercode = (TypefacedTextView) convertView.findViewById(R.id.order_code);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        BasketOrderProduct productItem = listPoducts.get(position);
        // Ids are compared as ints, so a non-numeric basket id throws NumberFormatException here.
        int basketId = Integer.parseInt(productItem.getBasketId());
        int parentPlace = 0;
        // Linear search where the first match wins; if no basket matches, parentPlace stays 0 and
        // the first basket's details are shown.
        for (int counter = 0; counter < listBaskets.size(); counter++) {
            BasketOrderItem basketItem = new BasketOrderItem();
            basketItem = listBaskets.get(counter);
            if (basketId == Integer.parseInt(basketItem.getBasketId())) {
                parentPlace = counter;
                break;
            }
        }
        BasketOrderItem basketItem = new BasketOrderItem();
        basketItem = listBaskets.get(parentPlace);
        LinearLayout headerRow = (LinearLayout) convertView.findViewById(R.id.header_row);
        headerRow.setPadding(0, 0, 0, GC.dpToPx(5));
        long basketDate = Long.parseLong(basketItem.getDate());
        // The stored date is in seconds, and GC.timeZone hours are subtracted as seconds before
        // scaling to milliseconds. For example, a timeZone of 3.5 removes 12600 s, so 1000000
        // becomes 987400 s, or 987400000 ms.
        Date date = new Date((basketDate - (int) (GC.timeZone * 3600.0)) * 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based and is passed unchanged. Hour and minute are appended
        // without zero-padding, so 9:05 comes out as "9:5".
        String basketDateStr = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))).toString() + ", " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
        // The conversion runs on the whole joined string, so date and time digits are both
        // converted.
        holder.date.setText(GC.toPersianNumber(basketDateStr));
        holder.family.setText(basketItem.getFamily());
        holder.status.setText(basketItem.getStatusTitle());
        holder.ordercode.setText(basketItem.getOrderCode());
        return convertView;
    }

    /**
     * The group key is the matched basket's id, or 0 when none matches. The header list starts a
     * new header wherever this key differs between neighbouring rows, so a basket's products must
     * be contiguous in listPoducts.
     */
    @Override
    public long getHeaderId(int position) {
        BasketOrderProduct productItem = new BasketOrderProduct();
        productItem = listPoducts.get(position);
        int basketId = Integer.parseInt(productItem.getBasketId());
        long parentUniqueId = 0;
        for (int counter = 0; counter < listBaskets.size(); counter++) {
            BasketOrderItem basketItem = new BasketOrderItem();
            basketItem = listBaskets.get(counter);
            if (basketId == Integer.parseInt(basketItem.getBasketId())) {
                // Parsed from the basket's own id string, so it equals basketId numerically.
                parentUniqueId = Long.parseLong(basketItem.getBasketId());
                break;
            }
        }
        return parentUniqueId;
    }

    /**
     * Row subviews found once at inflation and kept in the row's tag.
     */
    class ViewHolder {
        TypefacedTextView fullPrice;
        ImageView thumbImage;
        TypefacedTextView title;
        TypefacedTextView variantTitle;
        TypefacedTextView variant;
        TypefacedTextView count;
        TypefacedTextView price;
        TypefacedTextView sumPrice;
        RelativeLayout fullPriceBox;
    }

    /**
     * Header subviews cached the same way in the header view's tag.
     */
    class HeaderViewHolder {
        TypefacedTextView date;
        TypefacedTextView family;
        TypefacedTextView status;
        TypefacedTextView ordercode;
    }
}
