/*
 * Fills list rows for product search results, each with a title and a thumbnail that Picasso loads
 * from the item's image URL. getView reuses the offered row when there is one, and clears any
 * pending or shown image before starting the new load.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class LiveSearchProductsAdapter extends ArrayAdapter<SearchResultItem> {
	List<SearchResultItem> items;
	Context context;

	public LiveSearchProductsAdapter(Context _context, int resource,
			List<SearchResultItem> _items) {
		super(_context, resource, _items);
		items = _items;
		context = _context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.live_search_products_item, null);
		}

		SearchResultItem p = getItem(position);

		if (p != null) {
			TextView titleView = (TextView) v.findViewById(R.id.label);
			ImageView imageView = (ImageView) v.findViewById(R.id.thumb_image);
			
			// Row contents are read from items by position, after getItem has confirmed that the
			// entry is not null.
			titleView.setText(items.get(position).getTilte());
			// set thumbnail
			String imageUrl = items.get(position).getImage();

			// Cancelling first stops an earlier load aimed at this reused ImageView from
			// overwriting the new item's image.
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageBitmap(null);
			
			// An empty URL leaves the thumbnail cleared.
			if (!imageUrl.isEmpty()) {
				Picasso.with(context).load(imageUrl).into(imageView);
			}
		}

		return v;
	}
}
