/*
 * Lists child pages under sticky headers that name their parent page, for a StickyListHeaders
 * list. Rows come from `listChildPages`; each row's header id and text come from matching the
 * child's parent id against `listParentPages` by integer value. `getView` reuses holders through
 * view tags and loads thumbnails with Picasso, skipping its caches when
 * `GC.clearPicassoPageImages` is set.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    Context context;
    ArrayList<StickyPageItem> listParentPages;
    ArrayList<StickyPageItem> listChildPages;
    private LayoutInflater inflater;

    public StickyAdapter(Context context, ArrayList<StickyPageItem> _listParentPages, ArrayList<StickyPageItem> _listChildPages) {
        inflater = LayoutInflater.from(context);
        this.listParentPages = _listParentPages;
        this.listChildPages = _listChildPages;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One row per child page; parent pages appear only as headers.
        return listChildPages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the child's title string, not the page item.
        StickyPageItem pageChildItem = listChildPages.get(position);
        return pageChildItem.getPageTitle();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.category_page_sticky_items, parent, false);
            holder.title = (TypefacedTextView) convertView.findViewById(R.id.text);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
            holder.stickyItemLayout = (LinearLayout) convertView.findViewById(R.id.sticky_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StickyPageItem pageChildItem = listChildPages.get(position);
        holder.title.setText(pageChildItem.getPageTitle());
        // A child with an empty image URL starts no image load.
        if (!pageChildItem.getPageImage().isEmpty()) {
            if (GC.clearPicassoPageImages) {
                Picasso.with(context).invalidate(pageChildItem.getPageImage());
                Picasso.with(context)
                        .load(pageChildItem.getPageImage())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(holder.thumbImage);
            } else
                Picasso.with(context)
                        .load(pageChildItem.getPageImage())
                        .into(holder.thumbImage);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.sticky_header, parent, false);
            holder.header = (TypefacedTextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        StickyPageItem pageChildItem = listChildPages.get(position);
        // Parent and page ids are parsed as ints, so a non-numeric id throws
        // `NumberFormatException`.
        int childParentId = Integer.parseInt(pageChildItem.getPageParent());
        int parentPlace = 0;
        // A child whose parent is not listed takes the first parent's header.
        for (int counter = 0; counter < listParentPages.size(); counter++) {
            StickyPageItem pageItem = listParentPages.get(counter);
            if (childParentId == Integer.parseInt(pageItem.getPageId())) {
                parentPlace = counter;
                break;
            }
        }

        // `listParentPages` must be non-empty, since `get(0)` is reached even when no parent
        // matches.
        StickyPageItem pageItem = listParentPages.get(parentPlace);
        String headerText = pageItem.getMenuTitle();
        holder.header.setText(headerText);
        return convertView;
    }

    /**
     * Rows with equal ids share a header, so children must be ordered by parent: parents 12, 12,
     * 15 give ids 12, 12, 15 and two headers. A child whose parent is not listed gets id 0.
     */
    @Override
    public long getHeaderId(int position) {

        StickyPageItem pageChildItem = listChildPages.get(position);
        int childParentId = Integer.parseInt(pageChildItem.getPageParent());
        long parentUniqueId = 0;
        int parentPlace = 0;
        for (parentPlace = 0; parentPlace < listParentPages.size(); parentPlace++) {
            StickyPageItem pageItem = listParentPages.get(parentPlace);
            if (childParentId == Integer.parseInt(pageItem.getPageId())) {
                // The matched parent's id, parsed again as a long, becomes the header id.
                parentUniqueId = Long.parseLong(pageItem.getPageId());
                break;
            }
        }

        return parentUniqueId;
    }

    class ViewHolder {
        TypefacedTextView title;
        ImageView thumbImage;
        LinearLayout stickyItemLayout;
    }

    class HeaderViewHolder {
        TypefacedTextView header;
    }

}
