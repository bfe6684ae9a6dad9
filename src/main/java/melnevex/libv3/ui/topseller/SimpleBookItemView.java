/*
 * Minimal book cell with a title and a cover. Views are found once after inflating, and bindBook
 * refills them from a WidgetDisplay each time the cell is reused, loading the cover through Glide.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.libv3.service.widget.WidgetDisplay;
import melnevex.libv3.ui.base.BaseLinearLayout;

public class SimpleBookItemView extends BaseLinearLayout<WidgetDisplay> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = DisplayOptions.getDefaultOptions();
    private TextView titleView;
    private ImageView coverView;
    public SimpleBookItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.top_seller_simple_book_item, this, true);
        setupViews();
    }

    @Override
    protected void setupViews() {
        titleView = (TextView) findViewById(AppResources.Id.title_text);
        coverView = (ImageView) findViewById(AppResources.Id.cover_image);
    }

    public void bindBook(WidgetDisplay bookInfo) {
        titleView.setText(bookInfo.getTitle());
        // Cancels any ImageLoader display still pending on this view and blanks the cover. This
        // way neither a late ImageLoader result nor the previous bitmap appears over the Glide
        // load.
        imageLoader.cancelDisplayTask(coverView);
        coverView.setImageBitmap(null);
        Glide.with(getContext())
                .load(bookInfo.getImageUrl())
                .asBitmap()
                .into(coverView);
    }
}
