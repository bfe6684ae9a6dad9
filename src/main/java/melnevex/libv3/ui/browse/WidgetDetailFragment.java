/*
 * Shows one widget's title and cover, a grid of its child widgets that loads more pages as the
 * user scrolls, and a follow button. Grid data lives in the shared `widgets` list: the constructor
 * supplies the first items, and the adapter reads the list directly. A scroll to the end calls
 * loadMoreWidgets, which appends the new page and calls updateWidgets to refresh the grid and
 * clear `loading`. A follow click is handed to followListener, and the fragment only shows
 * progress until its owner calls setFollowState. bindViews dereferences `widget`, so only the
 * argument constructor yields a usable view.
 */
package melnevex.libv3.ui.browse;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.library.LifecycleCallback;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class WidgetDetailFragment extends Fragment {

    // data
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    /**
     * Header widget whose title, image URL and follow flag drive the view; the no-arg constructor
     * leaves it null, so bindViews would fail.
     */
    private WidgetInfo widget;
    /**
     * Key passed to getSubWidgets for every extra page of children.
     */
    private String requestKey;
    private boolean compact;
    /**
     * Guards paging so one end-of-list scroll starts at most one request; set in onScroll and
     * cleared only in updateWidgets.
     */
    private boolean loading = false;
    private int listType;
    private int section;
    /**
     * Passed unchanged to the follow listener together with the widget.
     */
    private int followPosition;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    // ui
    private View rootView;
    private GridView gridView;
    private TextView titleView;
    private ImageView imageView;
    private TextView followLabel;
    private RelativeLayout followLayout;
    private ProgressBar followProgress;
    private ArrayAdapter<WidgetInfo> adapter;

    // core
    private WidgetClickHandler actionHandler;
    private LifecycleCallback followListener;
    /**
     * One manager per fragment, started in onStart and stopped in onStop; item views, the click
     * handler and deep links all run their requests through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Sets only the image loader and options; every data field keeps its default and actionHandler
     * stays null.
     */
    public WidgetDetailFragment() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = DisplayOptions.getRoundedOptions(10, AppResources.DrawableRes.defaultCover);
    }

    /**
     * Keeps the caller's list object itself, so pages appended later also appear in it; a null
     * list keeps the empty default.
     */
    public WidgetDetailFragment(List<WidgetInfo> widgets, WidgetInfo widget, String key, int listType,
                                int section, boolean compact, LifecycleCallback followListener,
                                int followPosition) {
        if (widgets != null) {
            this.widgets = widgets;
        }
        this.widget = widget;
        this.requestKey = key;
        this.listType = listType;
        this.section = section;
        this.compact = compact;
        this.followListener = followListener;
        this.followPosition = followPosition;

        // Built after listType is assigned because the handler takes that value.
        this.actionHandler = new WidgetClickHandler(this, spiceManager, this.listType);

        imageLoader = ImageLoader.getInstance();
        imageOptions = DisplayOptions.getRoundedOptions(10, AppResources.DrawableRes.defaultCover);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; bindViews must run before returning because
        // it looks up views under rootView.
        rootView = inflater.inflate(AppResources.Layout.widgetDetail, container, false);

        bindViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // Also clears the memory cache of the process-wide ImageLoader instance, not just this
        // fragment's images.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    //-----------------------------------------------------------------------------------

    protected void bindViews() {
        titleView = (TextView)rootView.findViewById(AppResources.Id.widgetTitle);
        imageView = (ImageView)rootView.findViewById(AppResources.Id.widgetImage);
        gridView = (GridView)rootView.findViewById(AppResources.Id.widgetGrid);
        followLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.followButton);
        followLabel = (TextView) rootView.findViewById(AppResources.Id.followLabel);
        followProgress = (ProgressBar) rootView.findViewById(AppResources.Id.followProgress);

        titleView.setText(widget.getTitle());
        // A null URL shows the bundled default cover instead of starting a load.
        if (widget.getImageUrl() == null) {
            imageView.setImageResource(AppResources.DrawableRes.defaultCover);
        }
        else {
            imageLoader.displayImage(widget.getImageUrl(), imageView, imageOptions);
        }

        // Resource id 0 is never used because getView is overridden; getCount and getView read the
        // fragment's `widgets` field, so replacing or appending to it plus notifyDataSetChanged is
        // all a refresh needs.
        adapter = new ArrayAdapter<WidgetInfo> (getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycles convertView on the assumption that every row view came from this
                // adapter as a BookItemView.
                BookItemView view = convertView == null ? new BookItemView(getContext(), spiceManager, actionHandler, listType) : (BookItemView) convertView;
                view.bindItem(new WidgetInfoCopyItem(widgets.get(position), listType));
                return view;
            }

            @Override
            public int getCount() {
                return widgets.size();
            }
        };

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The deep link gets the whole list and the tapped position, plus that item's
                // mature-content flag.
                DeepLinkHandler.openDeepLinkDefault(widgets.get(position).getLinkUrl(), widgets, position, getActivity(), spiceManager, listType, widgets.get(position).isMatureContent());
            }
        });

        FragmentTabs.getTabsHelper().attachScrollListener(gridView, new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 10, visible 6, total 16 gives lastItem 16, equal to the total, so
                // a page at offset 16 with limit 60 is requested. An empty grid gives lastItem 0,
                // which returns early instead of matching a total of 0.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == 0) {
                    return;
                }
                if (lastItem == totalItemCount) {
                    if (!loading) {
                        loading = true;
                        loadMoreWidgets(totalItemCount, 60);
                    }
                }
            }
        });

        // Hidden only for listType 2 with section 0; every other combination shows the button.
        if ((listType == 2) && (section == 0)) {
            followLayout.setVisibility(View.GONE);
        }
        else {
            followLayout.setVisibility(View.VISIBLE);
        }

        boolean followState = AppConfig.DEBUG ? widget.getIsFollow() : widget.getIsFollow();
        // Initial background and label come from the widget's stored follow flag.
        if (followState) {
            setBackgroundCompat(followLayout, getActivity().getResources().getDrawable(AppResources.DrawableRes.unfollowBackground));
            followLabel.setText("Unfollow");
        }
        else {
            setBackgroundCompat(followLayout, getActivity().getResources().getDrawable(AppResources.DrawableRes.followBackground));
            followLabel.setText("Follow");
        }


        rootView.findViewById(AppResources.Id.followButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress stays visible until setFollowState hides it.
                toggleFollow(widget, followPosition);
                followProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setBackgroundCompat(View view, Drawable drawable)
    {
        // setBackground exists from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }
        else {
            view.setBackgroundDrawable(drawable);
        }
    }

    //-----------------------------------------------------------------------------------
    // data

    public void updateWidgets(List<WidgetInfo> newWidgets) {
        // A null list keeps the current one. Needs the adapter from bindViews, so calling it
        // before onCreateView fails. Clearing `loading` lets the next scroll to the end fetch
        // again.
        if (newWidgets != null) {
            widgets = newWidgets;
        }
        adapter.notifyDataSetChanged();
        loading = false;
    }

    //-----------------------------------------------------------------------------------
    // service

    private void loadMoreWidgets(final int offset, final int limit) {
        // Offset is the current item count, so each page continues after the last item shown.
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(requestKey, offset, limit, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(SubWidgetRequestResult result) {
                // not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                // Skips the toast when the response arrives after the fragment has left its
                // activity.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(SubWidgetRequestResult result) {
                // An empty page returns before updateWidgets, so `loading` stays true.
                if (result.getResult().size() == 0) {
                    return;
                }
                // Appends to the same list the adapter reads, then passes that list back to
                // updateWidgets only to refresh and reset `loading`.
                widgets.addAll(result.getResult());
                updateWidgets(widgets);
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //-----------------------------------------------------------------------------------
    // follow

    private void toggleFollow(WidgetInfo widgetInfo, int position) {
        // Picks unfollow or follow from the widget's current flag; the flag itself changes only
        // when setFollowState is called.
        if (widgetInfo.getIsFollow()) {
            followListener.unfollow(listType, section, widgetInfo, position);
        }
        else {
            followListener.follow(listType, section, widgetInfo, position);
        }
    }

    /**
     * Sets background, label and hidden progress to match the state, then stores the flag on the
     * widget so the next click goes the other way. Needs an attached activity for getResources.
     */
    public void setFollowState(boolean state) {
        if (state) {
            setBackgroundCompat(followLayout, getActivity().getResources().getDrawable(AppResources.DrawableRes.unfollowBackground));
            followProgress.setVisibility(View.INVISIBLE);
            followLabel.setText("Unfollow");
            widget.setIsFollow(state);
        }
        else {
            setBackgroundCompat(followLayout, getActivity().getResources().getDrawable(AppResources.DrawableRes.followBackground));
            followProgress.setVisibility(View.INVISIBLE);
            followLabel.setText("Follow");
            widget.setIsFollow(state);
        }
    }
}
