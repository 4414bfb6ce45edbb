/*
 * Feeds a sticky-header list with attribute rows. Each StickyDetailsItem gives a label, a value, a
 * type and a header id, and the header id is an index into attributeHeaders. getHeaderId groups
 * neighbouring rows under one sticky header, and getHeaderView turns that id into a label. Each
 * newly inflated row and header slides in from the left once, in position order, unless
 * GC.scorllInProductDetails is set. Values are coloured and reshaped by their type.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DetailsStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    ArrayList<StickyDetailsHeader> attributeHeaders;
    ArrayList<StickyDetailsItem> attributeTitles;
    /**
     * Resource strings that yesno values are compared against, to choose the tick colours.
     */
    String yesTick, NoTick;
    Context context;
    /**
     * Highest position that has already animated. It starts at -1 so that position 0 is the first
     * to slide in.
     */
    Integer maxItemPosition = -1, maxHeaderPosition = -1;
    public DetailsStickyAdapter(Context context,ArrayList<StickyDetailsHeader> attributeHeaders, ArrayList<StickyDetailsItem> attributeTitles) {
        inflater = LayoutInflater.from(context);
        this.attributeHeaders = attributeHeaders;
        this.attributeTitles = attributeTitles;
        yesTick = context.getString(R.string.yes_tick);
        NoTick = context.getString(R.string.no_tick);
        this.context = context;

    }

    @Override
    public int getCount() {
        // Headers are not rows of their own; the list has exactly one row per item.
        return attributeTitles.size();
    }

    @Override
    public Object getItem(int position) {

        StickyDetailsItem attributeItem = new StickyDetailsItem();

        attributeItem = attributeTitles.get(position);
        // The text is the label, two spaces, then the value.
        return attributeItem.getLabel() + "  " + attributeItem.getValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.details_sticky_items, parent,
                    false);
            holder.label = (TypefacedTextView) convertView.findViewById(R.id.label);
            holder.value = (TypefacedTextView) convertView.findViewById(R.id.value);
            holder.splitter = convertView.findViewById(R.id.splitter);
            convertView.setTag(holder);
            // Only a newly inflated view whose position is exactly one past the last animated one
            // slides in. Views shown again while scrolling, and recycled views, are not replayed.
            // Position 0 starts after 250 ms and position 4 after 350 ms.
            if (position == maxItemPosition + 1 && !GC.scorllInProductDetails) {
                Animation animFlyInLeft1 = AnimationUtils.loadAnimation(context,
                        R.anim.push_left_in);
                animFlyInLeft1.setFillAfter(true);
                animFlyInLeft1.setStartOffset(position * 25 + 250);
                convertView.startAnimation(animFlyInLeft1);
                maxItemPosition = position;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StickyDetailsItem attributeItem = new StickyDetailsItem();

        attributeItem = attributeTitles.get(position);
        holder.label.setText(attributeItem.getLabel());
        holder.value.setText(attributeItem.getValue());

        // Gray is set again on every bind, because a recycled view may still carry a tick colour.
        holder.value.setTextColor(Color.GRAY);

        if(attributeItem.getType().equalsIgnoreCase("list")) {
            // list values are separated by '|', shown one bullet per line
            String[] separated = attributeItem.getValue().split("\\|");
            // For example, "a|b" becomes "• a" and "• b" on two lines.
            String outValue = "";
            for(int c = 0; c < separated.length; c++){
                if(c > 0)
                    outValue += "\n";
                outValue += "• " + separated[c];
            }
            holder.value.setText(outValue);
        }
        // The value must equal a tick string exactly; any other yesno value stays gray.
        if(attributeItem.getType().equalsIgnoreCase("yesno")) {
            if(yesTick.equals(attributeItem.getValue())){
                holder.value.setTextColor(context.getResources().getColor(R.color.tick_color));

            }else if(NoTick.equals(attributeItem.getValue())){
                holder.value.setTextColor(context.getResources().getColor(R.color.notick_color));
            }
        }


        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.sticky_header, parent,
                    false);
            holder.text = (TypefacedTextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);

            // Uses the same one-past-last rule as the rows, but with its own counter, and only the
            // text view animates.
            if (position == maxHeaderPosition + 1 && !GC.scorllInProductDetails) {
                Animation animFlyInLeft1 = AnimationUtils.loadAnimation(context,
                        R.anim.push_left_in);
                animFlyInLeft1.setFillAfter(true);
                animFlyInLeft1.setStartOffset(position * 25 + 250);
                holder.text.startAnimation(animFlyInLeft1);
                maxHeaderPosition = position;
            }
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        StickyDetailsItem attributeItem = new StickyDetailsItem();
        attributeItem = attributeTitles.get(position);

        StickyDetailsHeader headerItem = new StickyDetailsHeader();
        // A header id of 0 or more indexes attributeHeaders, so "2" shows attributeHeaders.get(2).
        // A negative id shows the dont_exist_title string.
        if(Integer.parseInt(attributeItem.getHeaderId()) >= 0) {
            headerItem = attributeHeaders.get(Integer.parseInt(attributeItem.getHeaderId()));

            String headerText = headerItem.getLabel();
            holder.text.setText(headerText);
        }else{
            holder.text.setText(context.getString(R.string.dont_exist_title));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        StickyDetailsItem attributeItem = new StickyDetailsItem();

        attributeItem = attributeTitles.get(position);
        // Header ids must be numeric strings. Neighbouring rows with the same id share one sticky
        // header.
        return Long.parseLong(attributeItem.getHeaderId());
    }

    class HeaderViewHolder {
        TypefacedTextView text;
    }

    class ViewHolder {
        TypefacedTextView label;
        TypefacedTextView value;
        View splitter;
    }
}
