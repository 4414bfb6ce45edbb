/*
 * Shows live search results in a RecyclerView. The row at position 0 is styled as a heading, and
 * every later row is a bordered, clickable entry that shows a Picasso-loaded thumbnail when the
 * adapter's type is "brand". onBindViewHolder passes each SearchResultItem to
 * ModelViewHolder.bind, which sets the text, the styling, the image and a click listener. The
 * listener reports the item's title and unique id to OnItemClickListener.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LivePageSearchAdapter extends
		RecyclerView.Adapter<LivePageSearchAdapter.ModelViewHolder> {

	private List<SearchResultItem> dataList = new ArrayList<SearchResultItem>();
	Context context;
	/**
	 * Compared ignoring case against "brand" in bind; only that value turns on thumbnails for
	 * non-heading rows.
	 */
	String type = "page";

	public interface OnItemClickListener {
		void onItemClick(String title, final String uniqueId);
	}

	private final OnItemClickListener itemClickListener;

	public LivePageSearchAdapter(final List<SearchResultItem> data,
			Context _context, final OnItemClickListener listener, String _type) {
		// The list is kept by reference, so addItems also changes the caller's list.
		dataList = data;
		context = _context;
		itemClickListener = listener;
		type = _type;
	}

	@Override
	public ModelViewHolder onCreateViewHolder(final ViewGroup parent,
			final int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.page_search_holder, parent, false);
		return new ModelViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ModelViewHolder holder,
			final int position) {
		// Positions outside the list are skipped, leaving the holder as it was.
		if (dataList != null && position >= 0 && position < dataList.size()) {
			SearchResultItem data;
			data = dataList.get(position);
			holder.bind(data, itemClickListener);
		}
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	class ModelViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout searchItem;
		private TypefacedTextView searchText;
		private ImageView thumbImage;

		ModelViewHolder(final View itemView) {
			super(itemView);
			searchText = (TypefacedTextView) itemView
					.findViewById(R.id.search_text);
			searchItem = (LinearLayout) itemView
					.findViewById(R.id.search_item_layout);
			thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);

		}

		public void bind(final SearchResultItem data,
				final OnItemClickListener listener) {

			// view holder bind
			searchText.setText(data.getTilte());
			// Row 0 hides the image and gets getFont2 at 13sp with no left padding; other rows get
			// the border, getFont1 at 12sp and 10dp side padding.
			if (getLayoutPosition() == 0) {
				thumbImage.setVisibility(View.GONE);
				searchItem.setBackgroundColor(Color.TRANSPARENT);
				searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				searchText
						.setTypeface(((AppTrackerStarter) context
								.getApplicationContext()).getFont2());
				searchItem.setPadding(GC.dpToPx(0), GC.dpToPx(5),
						GC.dpToPx(5), GC.dpToPx(5));
			} else {
				searchItem
						.setBackgroundResource(R.drawable.search_text_border_around);
				searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				searchText
						.setTypeface(((AppTrackerStarter) context
								.getApplicationContext()).getFont1());
				searchItem.setPadding(GC.dpToPx(10), GC.dpToPx(5),
						GC.dpToPx(10), GC.dpToPx(5));

				// Image Section
				if (type.equalsIgnoreCase("brand")) {
					thumbImage.setVisibility(View.VISIBLE);

					// load thumb image in bitmap
					Picasso.with(context).cancelRequest(thumbImage);
					thumbImage.setImageBitmap(null);
					// An empty image string skips loading and leaves the thumbnail blank.
					if (!data.getImage().isEmpty()) {
						Picasso.with(context).load(data.getImage())
								.into(thumbImage);
					}
				}
			}

			// Clicks at position 0 are ignored, so only result rows reach the listener, with the
			// title and unique id captured at bind time.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Triggers click upwards to the adapter on click
					if (getAdapterPosition() > 0) {
						listener.onItemClick(data.getTilte(),
								data.getUniqueId());
					}
				}
			});
		}

	}

	public void addItems(final List<SearchResultItem> list) {
		// Appends to the shared list and rebinds all rows.
		dataList.addAll(list);
		notifyDataSetChanged();
	}

}
