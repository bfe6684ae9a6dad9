/*
 * Shows a fixed list of widgets, passed to the constructor, in a grid of BookItemView cells. One
 * SpiceManager is shared by the cells, the click handler and the deep-link opener. It runs between
 * onStart and onStop. A cell tap hands the item's link, the whole list and the position to
 * DeepLinkHandler.
 */
package melnevex.libv3.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.app.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import melnevex.library.AppResources;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.utilities.DeepLinkHandler;

/**
 * All the items of one category list ("See all" of a widget section) in a grid; a tap opens the
 * item as the other widget grids do.
 */
public class CategoryFragment extends Fragment {

    private final List<WidgetInfo> items;
    private final int contentType;
    /** The id of the list the items came from. */
    private final String categoryId;
    /**
     * Started in onStart and told to stop in onStop, so requests from cells and taps work only
     * while the fragment is started.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private final WidgetClickHandler clickHandler;
    private GridView gridView;

    public CategoryFragment(List<WidgetInfo> items, int contentType, String categoryId) {
        // A null list becomes an empty one, so the grid simply shows no cells.
        this.items = items == null ? new ArrayList<WidgetInfo>() : items;
        this.contentType = contentType;
        this.categoryId = categoryId;
        // Built in the constructor with the same SpiceManager the cells and taps use.
        this.clickHandler = new WidgetClickHandler(this, spiceManager, contentType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        // Tablets take their column count from a resource; phones always use 2.
        gridView.setNumColumns(AppConfig.isTablet ? getResources().getInteger(AppResources.IntegerRes.grid_columns) : 2);
        // Resource id 0 is never inflated, since getView is overridden and builds every cell
        // itself.
        gridView.setAdapter(new ArrayAdapter<WidgetInfo>(getActivity(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled BookItemView is reused and only rebound; anything else is replaced by
                // a new cell.
                BookItemView view = convertView instanceof BookItemView
                        ? (BookItemView) convertView : new BookItemView(getContext(), spiceManager, clickHandler, contentType);
                // The item is wrapped again on every bind, together with the grid's content type.
                view.bindItem(new WidgetInfoCopyItem(items.get(position), contentType));
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Besides the item's link and mature flag, the handler receives the full list and
                // the tapped position.
                DeepLinkHandler.openDeepLinkDefault(items.get(position).getLinkUrl(), items, position, getActivity(),
                        spiceManager, contentType, items.get(position).isMatureContent());
            }
        });
        return gridView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The SpiceManager needs the activity as its context, so it starts here and not in the
        // constructor.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }
}
