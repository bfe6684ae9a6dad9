/*
 * Builds on AdapterConfig: the item count is the sum of all registered sections, and the ordinal
 * serves as the view type. A list position becomes a row within its section by subtracting the
 * rows of every section with a lower ordinal. getEnumFromPosition must lay sections out in that
 * same order.
 */
package com.sections.adapter;

import com.recycler.adapter.AdapterConfig;
import com.recycler.adapter.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An AdapterConfig whose sections are the constants of an enum, shown in the order of their
 * ordinals. A subclass registers each section's BaseAdapter with addBinder and maps a list
 * position (getEnumFromPosition) and a view type, which is the ordinal (getEnumFromOrdinal), to
 * its section.
 */
public abstract class EnumSectionAdapter extends AdapterConfig {

    /**
     * put replaces any earlier entry, so each section has one adapter; insertion order does not
     * matter, because offsets are worked out from ordinals.
     */
    private final Map<Enum, BaseAdapter> binders = new LinkedHashMap<>();

    public abstract Enum getEnumFromPosition(int position);

    public abstract Enum getEnumFromOrdinal(int ordinal);

    public void addBinder(Enum section, BaseAdapter binder) {
        binders.put(section, binder);
    }

    public BaseAdapter getBinder(Enum section) {
        // Returns null for a section never added, so every section the subclass returns must be
        // registered.
        return binders.get(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (BaseAdapter binder : binders.values()) {
            count += binder.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // getEnumFromOrdinal must map this number back to the same section.
        return getEnumFromPosition(position).ordinal();
    }

    @Override
    protected BaseAdapter getBinderAt(int position) {
        return getBinder(getEnumFromPosition(position));
    }

    @Override
    protected BaseAdapter getBinderOfType(int viewType) {
        return getBinder(getEnumFromOrdinal(viewType));
    }

    /** The rows of the sections with a lower ordinal come first. */
    @Override
    protected int getBinderPosition(int position) {
        // For example, with section 0 holding 3 rows and section 1 holding 2, position 4 is in
        // section 1, the offset is 3, so the result is row 1.
        int section = getEnumFromPosition(position).ordinal();
        int offset = 0;
        for (Map.Entry<Enum, BaseAdapter> entry : binders.entrySet()) {
            if (entry.getKey().ordinal() < section) {
                offset += entry.getValue().getItemCount();
            }
        }
        return position - offset;
    }
}
