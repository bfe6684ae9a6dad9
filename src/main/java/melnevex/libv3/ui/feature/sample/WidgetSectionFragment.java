/*
 * Lays out each widget of the given result as a titled section with two rows of BookItemView cells
 * and a "more" view. renderSections rebuilds the rows from scratch on view creation, on
 * configuration changes and from refresh or setWidgets, sizing each row with the book_per_row
 * integer resource. Tapping a cell opens its deep link; tapping "more" shows a loading dialog,
 * looks up a widget list by the id query parameter of the section's link and, when it arrives,
 * puts a CategoryFragment into the activity's fragment container on the back stack. The
 * SpiceManager is shared with the click handler and every cell.
 */
package melnevex.libv3.ui.feature.sample;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetListRequestResult;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class WidgetSectionFragment extends Fragment {
    /**
     * Kept from onCreateView because renderSections, also called from onConfigurationChanged,
     * refresh and setWidgets, inflates section layouts with it.
     */
    private LayoutInflater inflater;
    private View rootView;
    private SwipeRefreshHelper swipeHelper;
    /**
     * Created in onCreate and dismissed in onStop and in each of the four reply paths of a "more"
     * request.
     */
    private LoadingDialogHelper progress;
    private int columns;
    private OnRefreshListener listener;

    private WidgetRequestResult result ;

    private boolean dirty = false;
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();

    private WidgetClickHandler clickHandler;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    public WidgetSectionFragment() {

    }

    @SuppressLint("ValidFragment")
    public WidgetSectionFragment(int columns, WidgetRequestResult object , OnRefreshListener listener) {
        this.columns = columns;
        this.listener = listener;
        result = object;
        // Only the first level is kept here; each entry's own sublist supplies the cells of its
        // section.
        widgets = object.getResult().getSubListSubwidgets();

        clickHandler = new WidgetClickHandler(this , spiceManager , columns );

    }


    private void ensureProgress() {
        if (progress == null) {
            progress = new LoadingDialogHelper(this.getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;
        this.rootView = inflater.inflate(AppResources.Layout.fragment_widget_section, container, false);
        setupSwipeRefresh(listener);
        renderSections();

        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        setRefreshing(false);
        spiceManager.shouldStop();
        // Clear imageLoader cache
        ImageLoader.getInstance().clearMemoryCache();
        // progress is created in onCreate, so this relies on onCreate having run.
        progress.dismiss();
        super.onStop();
    }

    private void setupSwipeRefresh(final OnRefreshListener refreshListener) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView.findViewById(AppResources.Id.swipe_refresh);
        swipeHelper = new SwipeRefreshHelper(getActivity(), refresh, refreshListener);
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeHelper != null) {
            swipeHelper.setRefreshing(refreshing);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding reads book_per_row again, so a value that differs for the new configuration
        // takes effect.
        renderSections();
    }

    /**
     * Holds each section container in order; cleared at the start of every render.
     */
    private List<View> sectionViews = new ArrayList<View>();

    private void renderSections() {

        LinearLayout layAllSection = (LinearLayout) rootView.findViewById(AppResources.Id.lay_all_section);
        // Width 0 with weight 1 splits each row evenly among its cells and placeholders; this one
        // LayoutParams object is given to every child.
        LinearLayout.LayoutParams lpHalf = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // The list and the layout are both emptied first, so a repeated render replaces the
        // sections instead of stacking new copies under the old ones.
        sectionViews.clear();
        layAllSection.removeAllViews();
        for (final WidgetInfo w : widgets) {
            ViewGroup container = (ViewGroup) inflater.inflate(AppResources.Layout.item_widget_section, layAllSection, false);
            TextView title = (TextView) container.findViewById(AppResources.Id.txt_section_title);
            title.setText(w.getTitle());

            // two rows of items per section
            int size = getResources().getInteger(AppResources.IntegerRes.book_per_row) * 2;

            LinearLayout layBook;
            // Example: with book_per_row 3, size is 6, indexes 0 to 2 go to the top row and 3 to 5
            // to the bottom; a widget with 4 sub-widgets fills 0 to 3 with cells and 4 and 5 with
            // placeholders, and sub-widgets past index 5 are not shown.
            for (int i = 0; i < size; i++) {
                if (i < getResources().getInteger(AppResources.IntegerRes.book_per_row)) {
                    layBook = (LinearLayout) container.findViewById(AppResources.Id.lay_book_top);
                } else {
                    layBook = (LinearLayout) container.findViewById(AppResources.Id.lay_book_bottom);
                }

                if (i < w.getSubListSubwidgets().size()) {
                    WidgetInfo info = w.getSubListSubwidgets().get(i);

                    WidgetInfoCopyItem copyItem = new WidgetInfoCopyItem(info, columns);

                    BookItemView itemView = new BookItemView(this.getActivity(), spiceManager, clickHandler, columns);

                    itemView.bindItem(copyItem);
                    // Copied into a final local so the click listener uses the index this cell was
                    // built with.
                    final int position = i;
                    // Opens the cell's deep link with the section's full sub-widget list and this
                    // index.
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DeepLinkHandler.openDeepLinkDefault(info.getLinkUrl(), w.getSubListSubwidgets(), position, getActivity(), spiceManager, columns,
                                    info.isMatureContent());
                        }
                    });
                    itemView.setLayoutParams(lpHalf);
                    layBook.addView(itemView);
                } else {
                    // empty placeholder keeps the row aligned
                    FrameLayout fl = new FrameLayout(this.getActivity());
                    fl.setLayoutParams(lpHalf);
                    layBook.addView(fl);
                }


            }

            View sectionMore = container.findViewById(AppResources.Id.love_it_too);
            sectionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays up until one of the reply paths below dismisses it.
                    progress.showMessage(false, getActivity().getString(AppResources.StringRes.loading));
                    // The code reads the id query parameter of the section's link;
                    // Uri.getQueryParameter gives null when it is absent, and that null is then
                    // sent as the code.
                    String q = Uri.parse(w.getLinkUrl()).getQueryParameter("id");

                    ServiceHub.Companion.getInstance().getObServiceAPI().getWidgetListByCode(q, new ResultListener<WidgetListRequestResult>() {
                        @Override
                        public void onSuccess(WidgetListRequestResult result) {
                            handleResult(result);
                        }

                        @Override
                        public void onNotModified(WidgetListRequestResult lastResult) {
                            handleEmpty(lastResult);
                        }

                        @Override
                        public void onFailure(String token) {
                            progress.dismiss();
                            // The dialog is dismissed in every case; only the toast is skipped
                            // once the fragment is no longer attached.
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
                        }

                        private void handleEmpty(WidgetListRequestResult lastResult) {
                            progress.dismiss();
                        }

                        private void handleResult(WidgetListRequestResult result) {
                            // Dismisses the dialog shown on click before the container is
                            // replaced. A fragment that the user has left by now replaces nothing.
                            progress.dismiss();
                            if (!isAdded()) return;
                            String title = getResources().getString(AppResources.StringRes.category_title);
                            CategoryFragment frag =
                                    new CategoryFragment(result.getResult(), columns, q);
                            // The category title is both set and pushed on FragmentTabs before the
                            // new fragment goes in.
                            FragmentTabs.setTitleText(title);
                            FragmentTabs.pushTitle(title);
                            FragmentTransaction xAction = getActivity().getSupportFragmentManager().beginTransaction();
                            xAction.replace(AppResources.Id.fragment_container, frag);
                            xAction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            // Putting the transaction on the back stack lets the back button
                            // return to these sections.
                            xAction.addToBackStack(null);
                            // The app may have been left, and its state saved, before the answer.
                            xAction.commitAllowingStateLoss();
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            progress.dismiss();
                            if (!isAdded()) return;
                            // A fixed retry message is shown instead of the ApiError's own text.
                            Toast.makeText(getActivity(), "Failed, Please try again", Toast.LENGTH_SHORT).show();
                        }

                    });

                }
            });

            sectionViews.add(container);
            layAllSection.addView(container);
        }
    }

    /**
     * Redraws from the current widgets; like setWidgets, it needs onCreateView to have set
     * rootView and inflater.
     */
    public void refresh() {
        renderSections();
    }

    /**
     * Replaces the widget list and redraws at once.
     */
    public void setWidgets(List<WidgetInfo> list) {
        widgets = list;
        dirty = false;
        renderSections();
    }
}
