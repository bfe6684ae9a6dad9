/*
 * Shows WidgetInfo items in a grid, with pull-to-refresh and a progress bar, and turns taps into
 * WidgetActionListener calls. setWidgets copies items into the view's own list, which the adapter
 * reads in getCount and getView. updateFollow and refreshList change that list or redraw it.
 * Tapping an item calls onWidgetSelected or onWidgetCountChanged, and each row's menu button calls
 * onWidgetItemRemoved or onWidgetItemUpdated, so setActionListener must be called before either is
 * tapped.
 */
package melnevex.libv3.ui.category;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.auth.SessionManager;
import com.app.AppConfig;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.library.WidgetActionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.category.item.WidgetItemView;

public class WidgetGridView extends LinearLayout {

    public WidgetGridView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Inflating has to come first, since initGridView, initRefresh and the progress bar lookup
        // all search the inflated children.
        inflater.inflate(AppResources.Layout.widgetGrid, this, true);
        initGridView();
        // the Swipe to Refresh view.
        initRefresh();
        progressBar = (ProgressBar) this.findViewById(AppResources.Id.progressBar);
    }

    private ProgressBar progressBar;

    private OnRefreshListener refreshListener;

    private SwipeRefreshHelper refreshHelper;

    private int contentType;

    private Context context;

    private WidgetActionListener actionListener;

    private ArrayAdapter<WidgetInfo> adapter;

    private GridView gridView;

    /**
     * The grid's data source, into which setWidgets copies the caller's items.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();

    public void setActionListener(WidgetActionListener listener) {
        this.actionListener = listener;
    }

    public void showLoading() {
        // INVISIBLE, unlike GONE, keeps the grid's space in the layout while the progress bar
        // shows.
        gridView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        gridView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Refresh is switched off when the view leaves the window, and only enableRefresh switches
        // it back on.
        disableRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    private OnRefreshListener internalRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Swipes go to the listener from setOnRefreshListener, so one must be set before
            // refresh is used.
            refreshListener.onRefresh();
        }
    };

    private void initRefresh() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) this.findViewById(AppResources.Id.swipeRefresh);
        refreshHelper = new SwipeRefreshHelper(getContext(), swipe, internalRefreshListener);
    }

    public void enableRefresh() {
        if (refreshHelper != null) {
            refreshHelper.setRefreshEnabled(true);
        }
    }

    public void disableRefresh() {
        if (refreshHelper != null) {
            refreshHelper.setRefreshEnabled(false);
        }
    }

    public void setRefreshing(boolean enable) {
        if (refreshHelper != null) {
            refreshHelper.setRefreshing(enable);
        }
    }

    private void initGridView() {
        gridView = (GridView) this.findViewById(AppResources.Id.gridView);
        adapter = new ArrayAdapter<WidgetInfo>(getContext(), 0) {
            @Override
            public int getCount() {
                return widgets.size();
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                final View view;
                // A recycled item view is fully rebound below, including its click listener, so it
                // never keeps another position's widget.
                if (convertView == null) {
                    view = new WidgetItemView(getContext());
                } else {
                    view = convertView;
                }

                final WidgetItemView itemView = (WidgetItemView) view;
                itemView.setWidget(widgets.get(position));
                itemView.setContentType(contentType);
                // Backgrounds are set only when SDK_INT is above 10. With alternate rows, position
                // % 4 groups positions in pairs: 0 and 1 get the first color, 2 and 3 the second,
                // then 4 and 5 the first again. Otherwise even positions get the first color and
                // odd ones the second.
                if (Build.VERSION.SDK_INT > 10) {
                    if (AppConfig.useAlternateRows) {
                        int r = position % 4;
                        if (r == 0 || r == 1) {
                            view.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            view.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    } else {
                        if ((position % 2) == 0)
                            view.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        else view.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                    }
                }

                // A null sub-widget list throws inside the try and, like an empty list, hides the
                // sub-items.
                try {
                    if (widgets.get(position).getSubListSubwidgets().size() != 0) {
                        itemView.showSubItems();
                    } else {
                        itemView.hideSubItems();
                    }
                } catch (Exception ex) {
                    itemView.hideSubItems();
                }

                view.findViewById(AppResources.Id.menuButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When no user is logged in, the click only shows a toast and asks for the
                        // login. No widget action is sent.
                        if (!SessionManager.getInstance().isLoggedIn()) {
                            Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                            AppStateHolder.getInstance().getDataProvider().showLogin(
                                    false);
                            return;
                        }

                        // A row in the idle state ignores the tap. In any other state the action
                        // is sent and the row switches to loading.
                        if (itemView.getState() == WidgetItemView.STATE_IDLE) {
                            return;
                        }
                        // position is the one bound in this getView call, since each rebind
                        // replaces the listener.
                        notifyWidgetAction(widgets.get(position), position);
                        itemView.setLoading();
                    }
                });

                return view;
            }
        };
        gridView.setAdapter(adapter);
        FragmentTabs.getTabsHelper().attachScrollListener(gridView, (AbsListView.OnScrollListener) null);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Type 7 always calls onWidgetCountChanged. For other types, widgets with
                // sub-widgets call onWidgetSelected, and those with a null or empty list call
                // onWidgetCountChanged. Exceptions, such as when no action listener is set, are
                // swallowed, so the tap does nothing.
                if (contentType == 7) {
                    actionListener.onWidgetCountChanged(widgets.get(position), contentType);
                } else {
                    try {
                        if (widgets.get(position).getSubListSubwidgets() != null) {
                            if (widgets.get(position).getSubListSubwidgets().size() != 0) {
                                actionListener.onWidgetSelected(widgets.get(position));
                            } else {
                                actionListener.onWidgetCountChanged(widgets.get(position), contentType);
                            }
                        } else {
                            actionListener.onWidgetCountChanged(widgets.get(position), contentType);
                        }
                    } catch (Exception e) {

                    }
                }


            }
        });
    }

    public void setWidgets(List<WidgetInfo> widgets) {
        // Example: a grid holding 3 items and given 5 new ones calls notifyDataSetChanged, while
        // an empty grid given items calls notifyDataSetInvalidated. Passing null throws at addAll
        // after the old items are already cleared.
        boolean hadItems = this.widgets.size() != 0;
        this.widgets.clear();
        this.widgets.addAll(widgets);
        if (hadItems) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    /** Empties the grid, as before a full reload. */
    public void clearItems() {
        widgets.clear();
        adapter.notifyDataSetChanged();
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    private void notifyWidgetAction(WidgetInfo widget, int position) {
        // A followed widget triggers onWidgetItemRemoved and an unfollowed one
        // onWidgetItemUpdated, both with this view's content type and the row position.
        if (widget.getIsFollow()) {
            actionListener.onWidgetItemRemoved(this.contentType, widget, position);
        } else {
            actionListener.onWidgetItemUpdated(this.contentType, widget, position);
        }
    }

    public void updateFollow(int index, boolean isFollow) {
        // index must be a valid position in the current list, or get throws
        // IndexOutOfBoundsException before anything changes.
        widgets.get(index).setIsFollow(isFollow);
        //update data source
        new WidgetInfo();
        WidgetInfo local = widgets.get(index);
        widgets.remove(index);
        widgets.add(index, local);
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // Redraws the rows from the current list without changing it, such as after a WidgetInfo
        // was changed in place.
        adapter.notifyDataSetChanged();
    }

}
