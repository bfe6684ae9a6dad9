/*
 * Drives two different UIs from one object, and show chooses between them by whether a price tab
 * or section listener has been set. The constructor always builds the popup: its list is backed by
 * a BaseAdapter over followList, and a tap passes the entry to followListener. The tabs are built
 * on the first showTabs and read the shared sectionTitles and sectionKeys, which setWidgets and
 * setBooks refill. show must run again after a refill for the picker to redraw. The listeners are
 * read when their events fire, so they can be set before or after the tabs exist.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.library.R;
import melnevex.libv3.listener.FollowListener;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.follow.BaseWidgetFragment;

/**
 * Either a popup under an anchor view listing the user's follow entries by name, where tapping an
 * entry goes to the follow listener; the layout given is the popup's frame: a ListView, or a view
 * holding one with the id android:id/list. Or, once price tab or section listeners are set, the
 * tabs of a list screen: paid and free tabs and a picker of the screen's sections, put at the top
 * of the anchor, the screen's content column. The picker starts on its first entry (the sections'
 * header on the top-seller and new-release screens) and reports each change of section.
 */
public class TopSellerTabsView {

    /**
     * In the popup mode this is the view the popup drops below. In the tabs mode it must be a
     * ViewGroup, because showTabs casts it and adds the bar as its first child.
     */
    private final View anchor;
    private final PopupWindow window;
    private List<GetUserFollowInfo> followList = new ArrayList<>();
    private FollowListener followListener;

    private BaseWidgetFragment.PriceTabListener tabListener;
    private BaseWidgetFragment.SectionListener sectionListener;
    /** The sections: their titles, and the keys the section listener gets (null for a header). */
    private final List<String> sectionTitles = new ArrayList<>();
    /**
     * Kept index-aligned with sectionTitles: setWidgets and setBooks clear and fill both together,
     * and the picker's position indexes both.
     */
    private final List<String> sectionKeys = new ArrayList<>();
    /**
     * Null until the first showTabs, which builds the bar only while it is still null. paidTab,
     * freeTab and sectionAdapter are set in the same step, so selectPriceTab and the redraw in
     * showTabs depend on that call having run.
     */
    private LinearLayout tabsBar;
    private Button paidTab;
    private Button freeTab;
    private ArrayAdapter<String> sectionAdapter;
    /** The section picked last: the picker reports only a change from it. */
    private int sectionShown = 0;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return followList.size();
        }

        @Override
        public Object getItem(int position) {
            return followList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is; simple_list_item_1 is a single TextView, which
            // is what the cast relies on.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(followList.get(position).getName());
            return view;
        }
    };

    public TopSellerTabsView(View anchor, int layoutId, boolean focusable) {
        this.anchor = anchor;
        // Inflated without a parent, because the popup window, not a layout, holds the frame.
        View frame = LayoutInflater.from(anchor.getContext()).inflate(layoutId, null);
        ListView list = frame instanceof ListView ? (ListView) frame : (ListView) frame.findViewById(android.R.id.list);
        // When the layout is neither a ListView nor holds android:id/list, it is dropped and a
        // plain ListView becomes the whole frame.
        if (list == null) {
            list = new ListView(anchor.getContext());
            frame = list;
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (followListener != null) {
                    // The entry is read from the list last set, at its position at the moment of
                    // the tap.
                    followListener.onFollowChanged(followList.get(position), position);
                }
            }
        });
        window = new PopupWindow(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        // An opaque white background together with outside touches lets a tap outside the popup
        // close it.
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
    }

    /** Told when the paid (0) or free (1) tab is chosen. */
    public void setTabListener(BaseWidgetFragment.PriceTabListener listener) {
        this.tabListener = listener;
    }

    /** Told the key of the section picked. */
    public void setSectionListener(BaseWidgetFragment.SectionListener listener) {
        this.sectionListener = listener;
    }

    /** The sections are the widgets, picked by their ids. */
    public void setWidgets(List<WidgetInfo> widgets) {
        // Both lists are cleared and refilled in place rather than replaced, because
        // sectionAdapter holds sectionTitles itself.
        sectionTitles.clear();
        sectionKeys.clear();
        if (widgets != null) {
            for (WidgetInfo widget : widgets) {
                sectionTitles.add(widget.getTitle());
                // A key that is null makes its section one the picker shows but never reports.
                sectionKeys.add(widget.getId());
            }
        }
    }

    /** The sections are the books, picked by their links. */
    public void setBooks(List<ObAudioBookInfo> books) {
        sectionTitles.clear();
        sectionKeys.clear();
        if (books != null) {
            for (ObAudioBookInfo book : books) {
                sectionTitles.add(book.getTitle());
                sectionKeys.add(book.getLinkUrl());
            }
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /** The list is kept, not copied, so changes the caller makes show on the next redraw. */
    public void setFollowList(List<GetUserFollowInfo> followList) {
        this.followList = followList;
        adapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // Once either listener is set, show builds or refreshes the tabs and never opens the
        // popup.
        if (tabListener != null || sectionListener != null) {
            showTabs();
        } else if (!window.isShowing()) {
            window.showAsDropDown(anchor);
        }
    }

    /** Puts the tabs at the top of the anchor on the first call; later calls redraw the sections. */
    private void showTabs() {
        if (tabsBar == null) {
            Context context = anchor.getContext();
            tabsBar = new LinearLayout(context);
            tabsBar.setOrientation(LinearLayout.HORIZONTAL);
            paidTab = newPriceTab(context, R.string.top_seller_paid, 0);
            freeTab = newPriceTab(context, R.string.top_seller_free, 1);
            tabsBar.addView(paidTab);
            tabsBar.addView(freeTab);
            Spinner sectionPicker = new Spinner(context);
            sectionAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sectionTitles);
            sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sectionPicker.setAdapter(sectionAdapter);
            sectionPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A spinner reports its selected entry once it is laid out. Because
                    // sectionShown starts at 0, that first report is dropped, and so is any repeat
                    // of the current pick. For example, picking entry 2 stores 2 and passes
                    // sectionKeys.get(2), and picking 2 again passes nothing.
                    if (position == sectionShown) {
                        return;
                    }
                    // Stored even for a header, so leaving the header afterwards is seen as a
                    // change.
                    sectionShown = position;
                    String key = sectionKeys.get(position);
                    if (key != null && sectionListener != null) {
                        sectionListener.onSectionSelected(key);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The picker takes the width left over by the two tabs, and the bar goes in at index
            // 0, before the anchor's other children.
            tabsBar.addView(sectionPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ((ViewGroup) anchor).addView(tabsBar, 0);
            // The paid tab starts chosen, and the tab listener is not told.
            selectPriceTab(0);
        }
        // Runs on every call, so setWidgets or setBooks followed by show refreshes the picker with
        // the new titles.
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * index is the value selectPriceTab and the tab listener receive: 0 for paid, 1 for free.
     */
    private Button newPriceTab(Context context, int title, final int index) {
        Button tab = new Button(context);
        tab.setText(title);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are updated before the listener runs. The chosen tab is disabled, so
                // tapping it again does nothing.
                selectPriceTab(index);
                if (tabListener != null) {
                    tabListener.onPriceTabSelected(index);
                }
            }
        });
        return tab;
    }

    /** The tab chosen is shown disabled, the other one can be tapped. */
    private void selectPriceTab(int index) {
        // For index 0, paid is disabled and free enabled; for 1 it is the reverse; any other index
        // enables both.
        paidTab.setEnabled(index != 0);
        freeTab.setEnabled(index != 1);
    }

    public void dismiss() {
        window.dismiss();
    }
}
