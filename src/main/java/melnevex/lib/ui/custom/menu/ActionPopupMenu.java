package melnevex.lib.ui.custom.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of action entries under an anchor view; entries added to the list after show()
 * appear with the next layout. Tapping an entry with sub-items shows
 * them in its place; any other entry goes to the listener with its position and id. The layout
 * given is the popup's frame: a ListView, or a view holding one with the id android:id/list.
 */
public class ActionPopupMenu {

    public interface OnActionListener {
        void onAction(ActionPopupMenu menu, int position, int itemId, List<ActionMenuItem> items);
    }

    private final Context context;
    private final PopupWindow window;
    private final ListView listView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return shown.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(shown.get(position).getTitle());
            return view;
        }
    };
    private List<ActionMenuItem> items = new ArrayList<>();
    private List<ActionMenuItem> shown = items;
    private OnActionListener listener;
    private boolean dismissOnSelect = true;

    public ActionPopupMenu(Context context, int style, int layoutId) {
        this.context = context;
        View frame = LayoutInflater.from(context).inflate(layoutId, null);
        ListView list = frame instanceof ListView ? (ListView) frame : (ListView) frame.findViewById(android.R.id.list);
        if (list == null) {
            list = new ListView(context);
            frame = list;
        }
        listView = list;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        window = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    public void setItems(List<ActionMenuItem> items) {
        this.items = items;
        showItems(items);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** When off, the popup stays open after a choice. */
    public void setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
    }

    /** When off, only a choice closes the popup; the back key and outside taps do not. */
    public void setCancelable(boolean cancelable) {
        window.setFocusable(cancelable);
        window.setOutsideTouchable(cancelable);
    }

    /**
     * Adds the wish list entry (id 3), or relabels it: "remove" when the item is on the list.
     */
    public void setWishListed(boolean wishListed) {
        String title = wishListed ? ActionType.REMOVE_WISH_LIST : ActionType.ADD_WISH_LIST;
        List<ActionMenuItem> updated = new ArrayList<>();
        boolean replaced = false;
        for (ActionMenuItem item : items) {
            boolean wishEntry = ActionType.ADD_WISH_LIST.equals(item.getKey()) || ActionType.REMOVE_WISH_LIST.equals(item.getKey());
            if (wishEntry) {
                updated.add(new ActionMenuItem(item.getId(), title, item.getIcon()));
                replaced = true;
            } else {
                updated.add(item);
            }
        }
        if (!replaced) {
            updated.add(new ActionMenuItem(3, title, null));
        }
        boolean showingTop = shown == items;
        items.clear();
        items.addAll(updated);
        if (showingTop) {
            showItems(items);
        }
    }

    public void show(View anchor) {
        showItems(items);
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }

    private void showItems(List<ActionMenuItem> list) {
        shown = list;
        adapter.notifyDataSetChanged();
    }

    private void select(int position) {
        ActionMenuItem item = shown.get(position);
        if (item.getSubItems() != null && !item.getSubItems().isEmpty()) {
            showItems(item.getSubItems());
            return;
        }
        List<ActionMenuItem> current = shown;
        if (item.getId() == -1 && current != items) {
            // "Back" inside a sub-menu returns to the main entries.
            showItems(items);
            return;
        }
        if (dismissOnSelect) {
            window.dismiss();
        }
        if (listener != null) {
            listener.onAction(this, position, item.getId(), current);
        }
    }
}
