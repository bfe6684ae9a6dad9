/*
 * Shows a feature item's image in the feature image layout. The constructor inflates the layout
 * and finds the cover view, and bind loads the item's image URL into that view with Glide's
 * default settings.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.libv3.ui.base.BaseLinearLayout;
import melnevex.libv3.ui.feature.FeatureItem;

public class GlideImageView extends BaseLinearLayout<FeatureItem> {

    private DisplayImageOptions displayOptions;

    private ImageView image;

    public GlideImageView(Context context) {
        super(context);

        displayOptions = DisplayOptions.getDefaultOptions();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.item_feature_image, this, true);
        setupViews();
    }

    @Override
    protected void setupViews() {
        image = (ImageView) findViewById(AppResources.Id.image_cover);
    }

    public void bind(FeatureItem data) {
        // Keyed to this view's context, so Glide ties the request to the hosting screen's
        // lifecycle. The old image is not cleared first, but loading into the same view replaces
        // any earlier Glide request for it.
        Glide.with(getContext())
                .load(data.getImageUrl())
                .into(image);
    }
}
