/*
 * Shows a widget's image in the rounded widget layout using Universal Image Loader. The
 * constructor takes the shared loader, builds rounded display options with the placeholder cover,
 * inflates the layout and finds the image view. bindWidget then loads the widget's image URL with
 * those options.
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

public class RoundedWidgetImageView extends BaseLinearLayout<WidgetInfo> {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private ImageView image;

    public RoundedWidgetImageView(Context context) {
        super(context);

        imageLoader = ImageLoader.getInstance();
        // The options are built once per view, from 20 and the placeholder cover as given, and
        // reused on every bind.
        displayOptions = DisplayOptions.getRoundedOptions(20, AppResources.DrawableRes.placeholder_cover);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.item_widget_image_rounded, this, true);
        setupViews();
    }

    @Override
    protected void setupViews() {
        image = (ImageView) findViewById(AppResources.Id.image_cover);
    }

    public void bindWidget(WidgetInfo data) {
        // Cancelling the pending task and clearing the bitmap before display keeps a reused view
        // from briefly showing, or later receiving, the previous widget's image.
        imageLoader.cancelDisplayTask(image);
        image.setImageBitmap(null);
        imageLoader.displayImage(data.getImageUrl(), image, displayOptions);
    }
}
