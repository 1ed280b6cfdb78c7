/*
 * Backs a RecyclerView with a single row layout and an untyped item list. setItems replaces the
 * list, onCreateViewHolder inflates a bare row, and onBindViewHolder passes that row's root view
 * and item to bindItem.
 */
package com.draromex.utillib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout; subclasses fill each row in bindItem.
 */
public abstract class LAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int layoutId;
    private final List<Object> items = new ArrayList<>();

    public LAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setItems(List<?> list) {
        // The caller's list is copied, so later changes to it show only after another setItems.
        // Passing null empties the adapter.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public abstract void bindItem(View view, Object item, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass. viewType is ignored because
        // every row uses the same layout.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(holder.itemView, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
