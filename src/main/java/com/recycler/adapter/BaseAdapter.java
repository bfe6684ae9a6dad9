/*
 * The base class that sections extend; it keeps a reference to the owning AdapterConfig for them.
 */
package com.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of an AdapterConfig: makes and binds the rows of the section, counted from 0.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * The adapter this section belongs to, fixed at construction.
     */
    protected final AdapterConfig config;

    public BaseAdapter(AdapterConfig config) {
        this.config = config;
    }

    public abstract VH createHolder(ViewGroup parent);

    public abstract void bindHolder(VH holder, int position);

    public abstract int getItemCount();
}
