/*
 * Shows the top-level pages that `GC.db.getPages("0")` returns as a RecyclerView strip of
 * thumbnails with titles, in a "vertical" or "horizontal" scroll mode and one of two layout
 * themes. In vertical mode the constructor puts a made-up "all categories" entry with page id "-1"
 * at the front. That mode also keeps one highlighted row in `lastSelected`, which is seeded from
 * `selectedPageId` while binding and then moved by clicks. `onBindViewHolder` picks the thumb
 * background, applies the highlight, wires the click through `MyViewHolder.bind` to the caller's
 * `OnItemClickListener`, and loads the page image with Picasso. Picasso skips its caches when
 * `GC.clearPicassoPageImages` is set, and the icon is tinted white when a resource flag asks for
 * it in horizontal mode.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ScrollingCategoryAdapter extends RecyclerView.Adapter<ScrollingCategoryAdapter.MyViewHolder> {
    /**
     * Rows in display order, read by position in `getItemCount` and `onBindViewHolder`, so in
     * vertical mode index 0 is the all-categories entry.
     */
    private ArrayList<StickyPageItem> horizontalList;
    /**
     * Compared case-insensitively with "vertical" and "horizontal", and must be non-null because
     * the constructor calls `equalsIgnoreCase` on it; any other value loads the plain page list
     * and skips both modes' special cases.
     */
    String scrollType = null;
    Context context;
    private final OnItemClickListener listener;
    /**
     * Adapter position of the highlighted row, -1 while none; since `MyViewHolder` is an inner
     * class, every holder's click handler reads and writes this same field.
     */
    private int lastSelected = -1;
    private String selectedPageId = null;
    private String[] pageColor = {"#6aa2ff", "#62c15d",
            "#ffa05b", "#ff423d", "#505fa8", "#6a6b72", "#58653a"};
    /**
     * Theme 1 inflates `scrolling_category`, any other value `scrolling_category2`; theme 2 in
     * horizontal mode also turns on the cycling thumb backgrounds.
     */
    int theme;

    public ScrollingCategoryAdapter(Context _context, String _scrollType, String _selectedPageId, int _theme, OnItemClickListener _listener) {
        this.context = _context;
        this.scrollType = _scrollType;
        this.horizontalList = new ArrayList<>();
        this.listener = _listener;
        this.selectedPageId = _selectedPageId;
        this.theme = _theme;

        // The synthetic entry is added only when the database returns at least one page, so an
        // empty result leaves the list empty rather than showing a lone all-categories row.
        if (scrollType.equalsIgnoreCase("vertical")) {
            ArrayList<StickyPageItem> tmpHorizontalList = GC.db.getPages("0");
            if (tmpHorizontalList.size() > 0) {
                // Id "-1" is what `onBindViewHolder` checks to show the bundled `all_categories`
                // drawable, and the listener receives this entry like any real page, module "2102"
                // included.
                StickyPageItem allCategories = new StickyPageItem();
                allCategories.setPageId("-1");
                allCategories.setPageTitle(context.getResources().getString(R.string.all_category));
                allCategories.setMenuTitle(context.getResources().getString(R.string.all_category));
                allCategories.setPageImage("");
                allCategories.setPageModule("2102");
                allCategories.setPageOrder("-1");
                allCategories.setPageParent("0");
                horizontalList.add(allCategories);

                // Inserting at index 1 keeps the synthetic entry first, e.g. three pages from the
                // database give four rows with all-categories at position 0.
                horizontalList.addAll(1, tmpHorizontalList);
            }
        } else {
            // Horizontal mode uses the database list as is, replacing the empty list created
            // above.
            horizontalList = GC.db.getPages("0");
        }
    }

    /**
     * Inner (non-static) so its click handler can read `scrollType` and `lastSelected` and call
     * the adapter's `notifyItemChanged`; the id, title and other string fields are only written by
     * the setters.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TypefacedTextView titleView;
        private ImageView imageView;
        private LinearLayout thumbImageBox;
        private RelativeLayout categoryThumb;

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
            imageView = (ImageView) view.findViewById(R.id.thumb_image);
            thumbImageBox = (LinearLayout) view.findViewById(R.id.thumb_image_box);
            categoryThumb = (RelativeLayout) view.findViewById(R.id.category_thumb);
        }

        /**
         * Called on every bind, so the row's click listener is replaced with one that refers to
         * the item now shown. A click first notifies the listener; in vertical mode it then
         * whitens the clicked row at once and records its position, read at click time through
         * `getAdapterPosition`.
         */
        public void bind(final StickyPageItem item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                    if (scrollType.equalsIgnoreCase("vertical")) {
                        view.setBackgroundColor(Color.parseColor("#ffffff"));
                        // Clicking the row that is already selected skips the refresh, and with
                        // nothing selected yet (-1) there is no old row to rebind; otherwise the
                        // old row is rebound so it drops its white background.
                        if (lastSelected != -1 && lastSelected != getAdapterPosition())
                            notifyItemChanged(lastSelected);
                        lastSelected = getAdapterPosition();
                    }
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
        View itemView;
        if (theme == 1)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scrolling_category, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scrolling_category2, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        StickyPageItem currentItem = horizontalList.get(position);
        if (theme == 2 && scrollType.equalsIgnoreCase("horizontal")) {
            // Cycle through the seven thumb backgrounds (1..7)
            int whichColor = position % 7 + 1;

            // E.g. position 9 gives 9 % 7 + 1 = 3, so `scrolling_category_thumb3`, while positions
            // 0 and 7 both get thumb1.
            switch (whichColor) {
                case 1:
                    holder.thumbImageBox.setBackgroundResource(R.drawable.scrolling_category_thumb1);
                    break;
                case 2:
                    holder.thumbImageBox.setBackgroundResource(R.drawable.scrolling_category_thumb2);
                    break;
                case 3:
                    holder.thumbImageBox.setBackgroundResource(R.drawable.scrolling_category_thumb3);
                    break;
                case 4:
                    holder.thumbImageBox.setBackgroundResource(R.drawable.scrolling_category_thumb4);
                    break;
                case 5:
                    holder.thumbImageBox.setBackgroundResource(R.drawable.scrolling_category_thumb5);
                    break;
                case 6:
                    holder.thumbImageBox.setBackgroundResource(R.drawable.scrolling_category_thumb6);
                    break;
                case 7:
                    holder.thumbImageBox.setBackgroundResource(R.drawable.scrolling_category_thumb7);
                    break;
            }
        } else {
            // Resetting this background on every bind also clears a white highlight left on a
            // recycled view by an earlier selected row.
            holder.categoryThumb.setBackgroundResource(R.drawable.scrolling_category);
        }

        // The initial selection comes from selectedPageId and is taken only while nothing is
        // selected yet. After that, clicks drive lastSelected, whose row is drawn white on every
        // bind. selectedPageId must be non-null in vertical mode.
        if (lastSelected == -1 && scrollType.equalsIgnoreCase("vertical") && selectedPageId.equalsIgnoreCase(currentItem.getPageId())) {
            lastSelected = position;
        }
        // `lastSelected` only changes in vertical mode, so in horizontal mode it stays -1 and no
        // row is whitened.
        if (lastSelected == position)
            holder.categoryThumb.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.bind(horizontalList.get(position), listener);
        holder.setId(currentItem.getPageId());
        holder.setTitle(currentItem.getPageTitle());
        holder.setModule(currentItem.getPageModule());
        holder.setMenuTitle(currentItem.getMenuTitle());
        holder.setImageUrl(currentItem.getPageImage());
        holder.setOrder(currentItem.getPageOrder());
        holder.setParent(currentItem.getPageParent());
        // The visible title is the menu title, not the page title, and the text color is set again
        // on each bind.
        holder.titleView.setText(currentItem.getMenuTitle());
        holder.titleView.setTextColor(context.getResources().getColor(R.color.product_thumb_title));

        // A load still pending for the row's earlier page is dropped first.
        Picasso.with(context).cancelRequest(holder.imageView);
        // The all-categories entry shows a bundled drawable and starts no download.
        if (currentItem.getPageId().equalsIgnoreCase("-1")) {
            holder.imageView.setImageResource(R.drawable.all_categories);
        } else if (!currentItem.getPageImage().isEmpty()) {
            // With the global flag set, the cached copy is invalidated and the load uses
            // `NO_CACHE` for both memory and network, so the image is fetched afresh; the flag is
            // read from `GC` on each bind.
            if (GC.clearPicassoPageImages) {
                Picasso.with(context).invalidate(currentItem.getPageImage());
                // The white tint applies only when the resource flag is true and the strip is
                // horizontal, and it is applied in `onSuccess` because the bitmap exists only
                // after the load.
                if (context.getResources().getBoolean(R.bool.change_scrolling_category_image_theme) && scrollType.equalsIgnoreCase("horizontal")) {
                    Picasso.with(context)
                            .load(currentItem.getPageImage())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(holder.imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The loaded bitmap is wrapped in a new `BitmapDrawable`, so
                                    // the color filter is set on that drawable rather than on the
                                    // one Picasso supplied.
                                    Bitmap bitmap = ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap();
                                    Drawable iconDrawable = new BitmapDrawable(context.getResources(), bitmap);
                                    // Alpha is untouched, so the icon keeps its shape but renders
                                    // solid white.
                                    ColorFilter filter = new LightingColorFilter(Color.WHITE, Color.WHITE);
                                    iconDrawable.setColorFilter(filter);
                                    holder.imageView.setImageDrawable(iconDrawable);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {
                    Picasso.with(context)
                            .load(currentItem.getPageImage())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(holder.imageView);
                }
            } else {
                // Same choice as above, but with Picasso's default caching.
                if (context.getResources().getBoolean(R.bool.change_scrolling_category_image_theme) && scrollType.equalsIgnoreCase("horizontal")) {
                    Picasso.with(context)
                            .load(currentItem.getPageImage())
                            .into(holder.imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Bitmap bitmap = ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap();
                                    Drawable iconDrawable = new BitmapDrawable(context.getResources(), bitmap);
                                    ColorFilter filter = new LightingColorFilter(Color.WHITE, Color.WHITE);
                                    iconDrawable.setColorFilter(filter);
                                    holder.imageView.setImageDrawable(iconDrawable);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {
                    Picasso.with(context)
                            .load(currentItem.getPageImage())
                            .into(holder.imageView);
                }
            }
        } else {
            // A page with an empty image URL shows the placeholder.
            holder.imageView.setImageResource(R.drawable.placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    /**
     * Receives the `StickyPageItem` of the clicked row, including the synthetic "-1" entry in
     * vertical mode.
     */
    public interface OnItemClickListener {
        void onItemClick(StickyPageItem item);
    }
}
