/*
 * Shows selectable product variants as bordered chips, with only one chip highlighted at a time.
 * The shared field lastSelected holds the highlighted adapter position. When nothing is chosen
 * yet, binding position 0 selects it without telling the listener. A tap on a different chip
 * reports its VariantItem to the listener, highlights the tapped view and rebinds the old chip so
 * it loses its highlight.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductModelAdapter extends RecyclerView.Adapter<ProductModelAdapter.ModelViewHolder> {

    // listener that's how we can send information from adapter to parent view or activity
    private final OnItemClickListener itemClickListener;

    // list view data set
    private List<VariantItem> dataList = new ArrayList<>();
    // context
    Context context;

    /**
     * -1 means nothing has been highlighted yet.
     */
    private int lastSelected = -1;

    // constructor
    public ProductModelAdapter(List<VariantItem> _dataList, Context _context, OnItemClickListener _listener){
        dataList = _dataList;
        context = _context;
        itemClickListener = _listener;
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_model_holder,
                parent, false);
        return new ModelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ModelViewHolder holder, int position) {

        if (dataList != null) {
            if (position >= 0 && position < dataList.size()) {
                VariantItem dataItem = dataList.get(position);
                holder.bind(dataItem, itemClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Appends into the list passed to the constructor, which is shared with the caller.
     */
    public void addItems(List<VariantItem> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    class ModelViewHolder extends RecyclerView.ViewHolder {

        private TypefacedTextView modelText;
        private LinearLayout modelLayout;

        ModelViewHolder(View itemView) {
            super(itemView);

            // This listener only works until the first bind, which replaces it with one that
            // captures the bound item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lastSelected != getAdapterPosition()) {
                        itemClickListener.onItemClick(dataList.get(getAdapterPosition()));
                        view.setBackgroundResource(R.drawable.radius_border_around_selected);
                        // Rebinding the old position happens after lastSelected moves below, so
                        // that chip takes the plain-border branch in bind.
                        notifyItemChanged(lastSelected);
                        lastSelected = getAdapterPosition();
                    }
                }
            });

            modelText = (TypefacedTextView) itemView.findViewById(R.id.model_text);
            modelLayout = (LinearLayout) itemView.findViewById(R.id.model_layout);
        }

        public void bind(final VariantItem data, final OnItemClickListener listener) {

            // binding model to textView
            modelText.setText(data.getTilte().replace("/", ","));

            // The first bind of position 0 highlights it and sets lastSelected to 0 without
            // calling the listener, so the default choice is never reported.
            if (lastSelected == -1 && getAdapterPosition() == 0){
                modelLayout.setBackgroundResource(R.drawable.radius_border_around_selected);
                lastSelected = getAdapterPosition();
            } else if (lastSelected == getAdapterPosition()){
                modelLayout.setBackgroundResource(R.drawable.radius_border_around_selected);
            } else {
                modelLayout.setBackgroundResource(R.drawable.radius_border_around);
            }

            // Captures this bind's data, so the reported item matches the one shown even after the
            // list changes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GC.monitorLog("lastSelected: " + lastSelected + ", getAdapterPosition(): " + getAdapterPosition());
                    if (lastSelected != getAdapterPosition()){
                        listener.onItemClick(data);
                        v.setBackgroundResource(R.drawable.radius_border_around_selected);
                        notifyItemChanged(lastSelected);
                        lastSelected = getAdapterPosition();
                    }
                }
            });
        }
    }

    // interface to handle clicks
    public interface OnItemClickListener {
        void onItemClick(VariantItem item);
    }
}
