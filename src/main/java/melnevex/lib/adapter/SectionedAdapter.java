/*
 * Flattens several child adapters into one list view where each section shows a header row and
 * then its items. getItem, getItemViewType and getView all walk the sections in insertion order,
 * subtracting each section's size (item count + 1) until the position falls inside one. Header
 * rows are drawn by headerAdapter at the section's index, and view type 0 is kept for headers so
 * isEnabled can exclude them. Example: section A with 2 items and B with 3 gives header A at 0,
 * A's items at 1–2, header B at 3, B's items at 4–6, and getCount 7.
 */
package melnevex.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Each section takes one header row followed by the rows of its adapter.
public class SectionedAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Insertion order matters because every lookup iterates these keys in order, and it must match
     * the order of entries in headerAdapter. Re-adding an existing name replaces its adapter in
     * place while headerAdapter gains another entry.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headerAdapter;
    /**
     * The flat header position recorded when each section was added; it is not updated when child
     * counts change later.
     */
    private HashMap<String, Integer> positions;

    public SectionedAdapter(Context context, ArrayAdapter<String> headerAdapter) {
        this.headerAdapter = headerAdapter;
        positions = new HashMap<String, Integer>();
    }

    public void addSection(String section, Adapter adapter) {
        // Taken before the section is added, so it is where the new header lands. With A holding 2
        // items this is 3.
        int position = getCount();
        positions.put(section, position);
        headerAdapter.add(section);
        sections.put(section, adapter);
    }

    public Object getItem(int position) {
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // Position 0 relative to the current section is its header, so the section name is
            // returned as the item.
            if (position == 0) return section;
            // Subtracting 1 skips the header row to index the child adapter.
            if (position < size) return adapter.getItem(position - 1);

            position -= size;
        }
        // Positions past the last section give null.
        return null;
    }

    public int getCount() {
        int total = 0;
        for(Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 to count the single header view type.
        int total = 1;
        for(Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Child types are offset past type 0 and past earlier sections' types. Example: A with 1
        // type and B with 2 gives A items type 1 and B items types 2–3, matching getViewTypeCount
        // 4.
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0) return 0;
            if(position < size) return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Positions past the end give -1, which isEnabled treats as enabled.
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionNum = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // convertView is passed on unchanged; the list recycles by view type, so a header slot
            // only gets a recycled header view.
            if(position==0) return headerAdapter.getView(sectionNum, convertView, parent);
            if(position<size) return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionNum++;
        }
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Looks up the header name by index, then recomputes the offset from current child counts
        // rather than using the recorded one.
        String header = headerAdapter.getItem(sectionIndex);
        int position = 0;
        for(String section : this.sections.keySet()) {
            if(section.equals(header)) return position;
            position += sections.get(section).getCount() + 1;
        }
        // Only reached when the header name matches no section key.
        return positions.get(header);
    }

    @Override
    public Object[] getSections() {
        return this.sections.keySet().toArray();
    }

    @Override
    public long getItemId(int position) {
        // The flat position doubles as the id, so ids shift when sections change size.
        return position;
    }
}
