/*
 * Shows one book cover from a WidgetInfo in list form, with a selection overlay that callers
 * toggle. The constructor inflates the layout and then finds the cover and overlay in setupViews.
 * bind loads the item's image URL through the shared Universal Image Loader with the default
 * display options, and can run again whenever the view is reused.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseLinearLayout;

/**
 * This view shows a book cover in list form, with a marker for the selected item.
 */
public class BookListItemView extends BaseLinearLayout<WidgetInfo> {

    private DisplayImageOptions options = DisplayOptions.getDefaultOptions();

    /** The image view of the book cover. */
    private ImageView cover;
    /** A view that is visible when it is selected. */
    private LinearLayout selection;

    private ImageLoader imageLoader = ImageLoader.getInstance();


    public BookListItemView(Context context) {
        super(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view as root makes the layout's children its own, so setupViews can
        // find them right after.
        li.inflate(AppResources.Layout.book_list_item, this, true);

        setupViews();
    }

    @Override
    protected void setupViews() {

        cover = (ImageView) findViewById(AppResources.Id.book_cover);
        selection = (LinearLayout) findViewById(AppResources.Id.list_selection);
    }

    public void bind(WidgetInfo item) {

        // Cancel and clear before loading so a reused row neither shows nor receives the cover of
        // the item it held before.
        imageLoader.cancelDisplayTask(cover);
        cover.setImageBitmap(null);
        imageLoader.displayImage(item.getImageUrl(), cover, options);
    }

    public void showSelection(){
        selection.setVisibility(VISIBLE);
    }

    public void hideSelection(){
        selection.setVisibility(GONE);
    }
}
