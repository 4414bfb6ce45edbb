/*
 * Shows the pages that GC.db.getPages("0") returns when the adapter is built, as a row of buttons
 * labelled with each page's menu title. Tapping a button hands its StickyPageItem to the
 * OnItemClickListener the caller supplied, which decides what happens. Each bind also copies the
 * page's fields into the holder.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ButtonsGroupAdapter extends RecyclerView.Adapter<ButtonsGroupAdapter.MyViewHolder> {

    Context context;
    private ArrayList<StickyPageItem> horizontalList;
    /**
     * Supplied at construction and passed to every holder on bind; the adapter itself takes no
     * action on a tap.
     */
    private final OnItemClickListener listener;
    int theme;

    public ButtonsGroupAdapter(Context _context, int _theme, OnItemClickListener _listener)
    {
        this.context = _context;
        this.horizontalList = new ArrayList<>();
        this.listener = _listener;
        this.theme = _theme;

        // The list is loaded only here and never reloaded, so the count and rows follow this
        // snapshot, and pages written to the database later appear only in a new adapter.
        this.horizontalList = GC.db.getPages("0");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TypefacedTextView titleView;
        private LinearLayout item_layout;

        private String id;
        private String title;
        private String module;
        private String menuTitle;
        private String imageUrl;
        private String order;
        private String parent;

        public MyViewHolder(View view) {
            super(view);
            titleView = (TypefacedTextView) view.findViewById(R.id.title);
            item_layout = (LinearLayout) view.findViewById(R.id.item_layout);

        }

        /**
         * A new click listener is set on each bind, so a recycled holder reports the item it now
         * shows rather than the one it showed before.
         */
        public void bind(final StickyPageItem item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setMenuTitle(String menuTitle) {
            this.menuTitle = menuTitle;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.buttons_group_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StickyPageItem currentItem = horizontalList.get(position);

        // The background is set on every bind, so each recycled row gets the same item background.
        holder.item_layout.setBackgroundResource(R.drawable.buttons_group_item_bg);

        holder.bind(horizontalList.get(position), listener);

        holder.setId(currentItem.getPageId());
        holder.setTitle(currentItem.getPageTitle());
        holder.setModule(currentItem.getPageModule());
        holder.setMenuTitle(currentItem.getMenuTitle());
        holder.setImageUrl(currentItem.getPageImage());
        holder.setOrder(currentItem.getPageOrder());
        holder.setParent(currentItem.getPageParent());

        // The button shows the page's menu title, not its page title.
        holder.titleView.setText(currentItem.getMenuTitle());

        holder.titleView.setTextColor(context.getResources().getColor(R.color.product_thumb_title));
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }
    /**
     * Callers implement this to receive the tapped page.
     */
    public interface OnItemClickListener {
        void onItemClick(StickyPageItem item);
    }
}
