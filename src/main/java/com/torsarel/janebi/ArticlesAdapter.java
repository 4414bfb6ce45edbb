/*
 * Binds a list of articles into cards, choosing a vertical-list or widget layout by adapterType.
 * Tapping a card opens Article with the article's id and title. Thumbnails load through Picasso
 * behind a placeholder that hides once the image arrives. After each bind, a posted runnable sizes
 * the thumbnail from its measured width and caches the height in GC.articlesThumbImageHeight,
 * which every row shares. addItems appends to the list and refreshes all rows.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticlesViewHolder> {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so addItems appends to that
     * same caller-owned list.
     */
    private List<ArticleItem> dataList = new ArrayList<>();
    String adapterType;

    /**
     * The click listener is created once per holder but reads id and titleText, which each bind
     * updates, so a recycled card opens the article it currently shows.
     */
    class ArticlesViewHolder extends RecyclerView.ViewHolder {
        private String id;
        private String titleText;
        private ImageView thumbImage;
        private TypefacedTextView title, date;
        private TypefacedTextView subtitle;
        private ImageView placeHolder;
        private int position;

        ArticlesViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GC.monitorLog("Articles Item Clicks: " + id);
                    Intent articleIntent = new Intent(context, Article.class);
                    articleIntent.putExtra("uniqueId", id);
                    articleIntent.putExtra("title", titleText);
                    context.startActivity(articleIntent);
                }
            });
            thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);
            title = (TypefacedTextView) itemView.findViewById(R.id.title);
            subtitle = (TypefacedTextView) itemView.findViewById(R.id.subtitle);
            placeHolder = (ImageView) itemView.findViewById(R.id.place_holder);
            date = (TypefacedTextView) itemView.findViewById(R.id.date);
        }

        public void setId(String _id) {
            id = _id;
        }

        public void setTitleText(String _titleText) {
            titleText = _titleText;
        }

        public void setPosition(int _position) {
            position = _position;
        }
    }

    public ArticlesAdapter(List<ArticleItem> _dataList, Context _context, String _adapterType) {
        super();
        dataList = _dataList;
        context = _context;
        adapterType = _adapterType;
    }

    @Override
    public ArticlesViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Only "vertical", in any letter case, selects the list layout; any other value selects
        // the widget layout.
        return adapterType.equalsIgnoreCase("vertical") ? new ArticlesViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.articles_items, parent, false)) :
                new ArticlesViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.widget_articles_items, parent, false));
    }

    @Override
    public void onBindViewHolder(final ArticlesViewHolder holder, int position) {
        final ArticleItem dataItem = dataList.get(position);

        holder.setId(dataItem.getId());
        holder.setTitleText(dataItem.getTitle());
        holder.setPosition(position);
        holder.title.setText(dataItem.getTitle());
        // An empty subtitle falls back to the page text with its HTML removed by GC.removeHtml.
        if(!dataItem.getSubTitle().isEmpty()) {
            holder.subtitle.setText(dataItem.getSubTitle());
        } else {
            holder.subtitle.setText(GC.removeHtml(dataItem.getPageText()));
        }

        holder.date.setText(GC.numberToDate(dataItem.getDate()));
        // Puts the date icon on the right side of the text, 3 pixels away from it.
        holder.date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_today_black_24dp, 0);
        holder.date.setCompoundDrawablePadding(3);

        // A recycled view may still have a load running for its previous article. Cancelling it,
        // clearing the bitmap and showing the placeholder stops an old image from landing on this
        // row.
        Picasso.with(context).cancelRequest(holder.thumbImage);
        holder.thumbImage.setImageBitmap(null);
        holder.placeHolder.setVisibility(View.VISIBLE);
        if (!dataItem.getThumb().isEmpty()) {
            Picasso.with(context)
                    .load(dataItem.getThumb())
                    .into(holder.thumbImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.placeHolder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {}
                    });
        }

        // Size the thumbnail once the cell has been laid out and its width is known
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                int cellWidth = holder.thumbImage.getWidth();
                RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) holder.thumbImage
                        .getLayoutParams();
                // A width of 0 means the view is not laid out yet, so the previously cached height
                // is reused, which may come from another row or still be 0.
                if (cellWidth > 0) {
                    // The height is the measured width times GC.thumbArticlesImage[2]. For
                    // example, a 400 px width and a factor of 0.75 give 300.
                    GC.articlesThumbImageHeight = Math.round(cellWidth * GC.thumbArticlesImage[2]);
                }
                imageViewParams.height = GC.articlesThumbImageHeight;
                holder.thumbImage.setLayoutParams(imageViewParams);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void addItems(List<ArticleItem> dataList) {
        // Appends the new items and rebinds every row, not only the new ones.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }
}
