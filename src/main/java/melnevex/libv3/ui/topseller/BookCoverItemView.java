/*
 * Shows one book cover from a WidgetInfo, loaded by URL through the shared Universal Image Loader,
 * with a selection overlay that callers show or hide. The constructor inflates the layout into
 * this view and then finds the cover and overlay. Because of that, bind, showSelection and
 * hideSelection depend on construction having finished. bind can run again each time the view is
 * reused for another item.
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
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

/**
 * Represents cover image of book, not much data shown in this layout.
 */
public class BookCoverItemView extends BaseLinearLayout<WidgetInfo> {


    private DisplayImageOptions options = DisplayOptions.getDefaultOptions();

    /** The image view of the book cover. */
    private ImageView cover;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private CoverHolder holder;

    public BookCoverItemView(Context context) {
        super(context);

        // Inflating with this view as root and attach set to true puts the layout's children
        // straight into this LinearLayout, which is why the findViewById calls that follow find
        // them.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(AppResources.Layout.book_cover_item, this, true);

        setupViews();

        // The holder keeps the cover and overlay found here, so bind and the selection methods
        // reach them without searching the view tree again.
        if (holder == null) {
            holder = new CoverHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(AppResources.Id.book_cover);
            holder.selection = (LinearLayout)findViewById(AppResources.Id.cover_selection);
        }else {
            holder = (CoverHolder)getTag();
        }
    }

    @Override
    protected void setupViews() {
        cover = (ImageView) findViewById(AppResources.Id.book_cover);
    }

    public void bind(WidgetInfo info) {

        // Cancelling any pending load for this image view and clearing it first keeps a reused
        // view from showing, or later receiving, the previous item's cover.
        imageLoader.cancelDisplayTask(holder.cover);
        holder.cover.setImageBitmap(null);
        imageLoader.displayImage(info.getImageUrl(), holder.cover, options);
    }

    public void showSelection()
    {
        holder.selection.setVisibility(VISIBLE);
    }

    public void hideSelection()
    {
        holder.selection.setVisibility(GONE);
    }

    static class CoverHolder{
        private V3BookImageViewCustom cover;
        private LinearLayout selection;
    }
}
