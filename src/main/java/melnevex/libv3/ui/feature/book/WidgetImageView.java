/*
 * Shows a widget's image with Universal Image Loader and default display options. The constructor
 * takes the shared loader, inflates the plain widget image layout and finds the image view.
 * bindWidget then loads the widget's image URL into that view.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseLinearLayout;

public class WidgetImageView extends BaseLinearLayout<WidgetInfo> {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private ImageView image;

    public WidgetImageView(Context context) {
        super(context);

        imageLoader = ImageLoader.getInstance();
        displayOptions = DisplayOptions.getDefaultOptions();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.item_widget_image, this, true);
        setupViews();
    }

    @Override
    protected void setupViews() {
        image = (ImageView) findViewById(AppResources.Id.image_cover);
    }

    public void bindWidget(WidgetInfo data) {
        // The order matters: the old task is cancelled and the bitmap cleared before the new
        // display starts, so a late result for the previous widget can't overwrite this one.
        imageLoader.cancelDisplayTask(image);
        image.setImageBitmap(null);
        imageLoader.displayImage(data.getImageUrl(), image, displayOptions);
    }
}
