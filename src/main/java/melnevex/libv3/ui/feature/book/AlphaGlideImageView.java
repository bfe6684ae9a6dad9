/*
 * Shows a feature item's image in the rounded widget layout. The constructor inflates the layout
 * and finds the cover view, and bind loads the item's image URL into that view through Glide.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.libv3.ui.base.BaseLinearLayout;
import melnevex.libv3.ui.feature.FeatureItem;

public class AlphaGlideImageView extends BaseLinearLayout<FeatureItem> {

    private DisplayImageOptions displayOptions;

    private ImageView image;

    public AlphaGlideImageView(Context context) {
        super(context);

        displayOptions = DisplayOptions.getRoundedOptions(20, AppResources.DrawableRes.placeholder_cover);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.item_widget_image_rounded, this, true);
        setupViews();
    }

    @Override
    protected void setupViews() {
        image = (ImageView) findViewById(AppResources.Id.image_cover);
    }

    public void bind(FeatureItem data) {
        // Glide is keyed to the application context from LibraryManager, so the request follows
        // the application's lifecycle, not this view's screen. thumbnail(0.5f) first shows a
        // half-size version of the same image while the full one loads.
        Glide.with(LibraryManager.getDefault().getAppContext())
                .load(data.getImageUrl())
                .thumbnail(0.5f)
                .into(image);
    }
}
