package melnevex.libv3.ui.topseller;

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

import melnevex.libv3.listener.FollowListener;
import melnevex.libv3.service.shop.GetUserFollowInfo;

/**
 * A popup under an anchor view listing the user's follow entries by name; tapping an entry goes
 * to the follow listener. The layout given is the popup's frame: a ListView, or a view holding one
 * with the id android:id/list.
 */
public class TopSellerTabsView {

    private final View anchor;
    private final PopupWindow window;
    private List<GetUserFollowInfo> followList = new ArrayList<>();
    private FollowListener followListener;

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
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(followList.get(position).getName());
            return view;
        }
    };

    public TopSellerTabsView(View anchor, int layoutId, boolean focusable) {
        this.anchor = anchor;
        View frame = LayoutInflater.from(anchor.getContext()).inflate(layoutId, null);
        ListView list = frame instanceof ListView ? (ListView) frame : (ListView) frame.findViewById(android.R.id.list);
        if (list == null) {
            list = new ListView(anchor.getContext());
            frame = list;
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (followListener != null) {
                    followListener.onFollowChanged(followList.get(position), position);
                }
            }
        });
        window = new PopupWindow(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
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
        if (!window.isShowing()) {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        window.dismiss();
    }
}
