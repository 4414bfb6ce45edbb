/*
 * Shows search history strings in a RecyclerView, drawing the row at position 0 as a plain heading
 * and the rest as bordered, clickable entries. onCreateViewHolder inflates each row, and
 * onBindViewHolder hands the row's string to ModelViewHolder.bind. bind styles the row by its
 * position and sets a click listener that reports the string to OnItemClickListener.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HistorySearchAdapter extends
		RecyclerView.Adapter<HistorySearchAdapter.ModelViewHolder> {
	Context context;
	private List<String> dataList = new ArrayList<>();

	public interface OnItemClickListener {
		void onItemClick(String query);
	}

	private final OnItemClickListener itemClickListener;

	public HistorySearchAdapter(final List<String> data, Context context,
			final OnItemClickListener listener) {
		// The list passed in is kept by reference, so addItems also adds to the caller's list.
		dataList = data;
		this.context = context;
		itemClickListener = listener;
	}

	@Override
	public ModelViewHolder onCreateViewHolder(final ViewGroup parent,
			final int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.top_search_holder, parent, false);
		return new ModelViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ModelViewHolder holder, final int position) {
		// Positions outside the list are skipped, so the holder keeps whatever it showed before.
		if (dataList != null && position >= 0 && position < dataList.size()) {
			String data;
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

		ModelViewHolder(final View itemView) {
			super(itemView);
			searchText = (TypefacedTextView) itemView
					.findViewById(R.id.search_text);
			searchItem = (LinearLayout) itemView
					.findViewById(R.id.search_item_layout);

		}

		public void bind(final String data,
				final OnItemClickListener listener) {

			// view holder bind
			searchText.setText(data);
			// Row 0 gets a transparent background, getFont2 at 13sp and no left padding; every
			// other row gets the border drawable, getFont1 at 12sp and 15dp on both sides.
			if (getAdapterPosition() == 0) {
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
				searchItem.setPadding(GC.dpToPx(15), GC.dpToPx(5),
						GC.dpToPx(15), GC.dpToPx(5));
			}

			// A new listener is set on each bind, so a recycled row reports its current string;
			// clicks at position 0 are ignored, so the heading never fires onItemClick.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Triggers click upwards to the adapter on click
					if (getAdapterPosition() > 0) {
						listener.onItemClick(data);
					}
				}
			});
		}

	}

	public void addItems(final List<String> list) {
		// notifyDataSetChanged rebinds every row, which reapplies the heading style to whichever
		// string is at position 0.
		dataList.addAll(list);
		notifyDataSetChanged();
	}

}
