/*
 * Shows one storage-usage row: a cover image loaded through the shared ImageLoader plus title,
 * size and download texts from a UsageItemTarget. The constructor inflates the layout and builds
 * the image options once. bindItem fills the row, and onSizeChanged reloads the cover once the
 * view has a width. setTouchListener attaches a SwipeDetector to the inner touch area and links it
 * back to this view.
 */
package melnevex.libv3.ui.base.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.library.R;
import melnevex.library.SwipeDetector;

/**
 * A view that shows one storage usage item with its cover image and texts.
 * 
 */
public class UsageItemView extends LinearLayout {
	private String viewTag = " UsageItemView ";
	private ImageView iconImage;
	private Context context;
	private TextView titleText;
	private TextView downloadText;
	private TextView sizeText;
	private ImageView coverImage;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private RelativeLayout rootLayout;
	private UsageItemTarget usageItem;
	private SwipeDetector touchListener;
	private LinearLayout touchArea;

	public UsageItemView(Context context, ImageLoader imageLoader) {
		super(context);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the row layout becomes the children of this LinearLayout, so the
		// findViewById calls below search inside it.
		layoutInflater.inflate(R.layout.usage_item_view, this, true);
		this.imageLoader = imageLoader;
		titleText = (TextView) findViewById(R.id.titleText);
		downloadText = (TextView) findViewById(R.id.downloadText);
		sizeText = (TextView) findViewById(R.id.sizeText);
		coverImage = (ImageView) findViewById(R.id.coverImage);
		touchArea = (LinearLayout) findViewById(R.id.touchArea);

		// The loading placeholder stays until bindItem starts an image load.
		coverImage.setImageResource(R.drawable.place_holder_loading);

		// Shows a stub while loading, clears the view before each load, caches in memory and on
		// disk, decodes at 2 bytes per pixel with RGB_565, downsamples by powers of two and fades
		// in over 250 ms. The Handler is bound to the thread that builds this view.
		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.bookbackground)
				.resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new FadeInBitmapDisplayer(250))
				.cacheOnDisc(true).handler(new Handler()).build();

		iconImage = (ImageView) findViewById(R.id.iconImage);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

	}

	public LinearLayout getTouchArea() {
		return touchArea;
	}

	/**
	 * This method sets touch listener for this view.
	 * 
	 * @param listener
	 *            SwipeDetector
	 */
	public void setTouchListener(SwipeDetector listener) {
		// The detector receives this view as its content provider and handles touches only on
		// touchArea. Setting a click listener, even an empty one, makes the whole view clickable.
		this.touchListener = listener;
		this.touchListener.setContentProvider(this);
		touchArea.setOnTouchListener(this.touchListener);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public ImageView getIconImage() {
		return iconImage;
	}

	public void bindItem(UsageItemTarget item) {
		this.usageItem = item;

		// Clearing the old bitmap first keeps a reused view from showing the previous item's cover
		// while the new one loads.
		coverImage.setImageBitmap(null);
		// Library items load from the issue's cover URL, and any other item loads from getPathPic.
		if (usageItem.isLibraryItem()) {
			imageLoader.displayImage(usageItem.getLibraryIssueInfo().getCoverImageUrl(), coverImage, displayOptions);
		} else {
			imageLoader.displayImage(usageItem.getPathPic(), coverImage, displayOptions);
		}
		titleText.setText(item.getText());
		sizeText.setText(item.getSizeText());
		downloadText.setText(item.getDownload());
		// An empty download string hides that text with GONE, so it takes no space in the row.
		if (item.getDownload().isEmpty()) {
			downloadText.setVisibility(View.GONE);
		} else {
			downloadText.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The cover load is repeated once the view has a nonzero width, and only after an item has
		// been bound; before that, usageItem is null and nothing loads.
		if (w > 0) {

			if (usageItem != null) {
				if (usageItem.isLibraryItem()) {
						imageLoader.displayImage(usageItem.getLibraryIssueInfo().getCoverImageUrl(), coverImage, displayOptions);
				} else {
						imageLoader.displayImage(usageItem.getPathPic(), coverImage, displayOptions);
				}
			}
		}
	}
}
