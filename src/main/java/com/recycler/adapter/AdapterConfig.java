/*
 * Routes RecyclerView's create and bind calls to the section adapters the subclass picks, with no
 * state of its own.
 */
package com.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter made of sections: each section is a BaseAdapter that makes and binds its
 * own rows. A subclass says which section shows a list position, which row of that section it is,
 * and which section makes the rows of a view type.
 */
public abstract class AdapterConfig extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected abstract BaseAdapter getBinderAt(int position);

    protected abstract int getBinderPosition(int position);

    protected abstract BaseAdapter getBinderOfType(int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getBinderOfType(viewType).createHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw BaseAdapter causes the unchecked warning. A holder made by one section must come
        // back to that same section here. So getBinderAt(position) must return the section chosen
        // for getItemViewType(position).
        getBinderAt(position).bindHolder(holder, getBinderPosition(position));
    }
}
