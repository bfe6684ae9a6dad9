/*
 * Cell that shows a book's title and loads its cover with Glide from a WidgetDisplay. Views are
 * found once in the constructor, and bindBook refills them each time the cell is reused.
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
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class BookItemView extends BaseLinearLayout<WidgetDisplay> {
    /**
     * Keeps the cover view so bindBook does not search the layout on every bind.
     */
    static class ViewHolder{
        private V3BookImageViewCustom coverView;
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = DisplayOptions.getDefaultOptions();
    private ViewHolder holder;
    private TextView titleText;
    private ImageView coverImage;

    public BookItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.top_seller_book_item, this, true);
        // setupViews looks up views in the inflated layout, so it must follow the inflate.
        setupViews();
        if (holder == null) {
            holder = new ViewHolder();
            holder.coverView = (V3BookImageViewCustom) findViewById(AppResources.Id.cover_image);
        } else {
            holder = (ViewHolder) getTag();
        }
    }

    @Override
    protected void setupViews() {
        titleText = (TextView) findViewById(AppResources.Id.title_text);
        coverImage = (ImageView) findViewById(AppResources.Id.cover_image);
    }

    public void bindBook(WidgetDisplay bookInfo) {
        titleText.setText(bookInfo.getTitle());
        // Blanks the old cover first, so a reused cell does not show the previous book while Glide
        // loads the new one.
        holder.coverView.setImageBitmap(null);
        Glide.with(getContext())
                .load(bookInfo.getImageUrl())
                .asBitmap()
                .into(holder.coverView);

    }


}
