/*
 * Shows one audio book row. The constructor inflates the item layout into this view and wires the
 * child views, and bind fills the title, price and cover for one ObAudioBookInfo. A self-reposting
 * task keeps a sample icon and the cover's dimming in step with the bound book's sample state.
 * Actions from the sample icon and the popup menu listener go to the AudioBookActionListener given
 * at construction. bind should run before those actions so they pass a real book, and setPosition
 * before link items that report a position.
 */
package melnevex.libv3.ui.audio.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.auth.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.custom.menu.ActionType;
import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.libv3.ui.base.BaseLinearLayout;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class AudioBookItemView extends BaseLinearLayout<ObAudioBookInfo> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = DisplayOptions.getDefaultOptions();
    private ViewHolder viewHolder;
    private TextView titleText;
    private TextView subtitleText;
    private TextView priceText;
    private RatingBar ratingBar;
    private ImageView coverImage;
    private String linkUrl;
    private String authorName;
    private RelativeLayout contentLayout;
    private com.octo.android.robospice.SpiceManager requestManager;
    private AudioBookActionListener actionListener;
    private ImageView sampleIcon;
    private ObAudioBookInfo audioBookInfo;
    private int position;

    /**
     * Reads audioBookInfo on each run, so after bind switches the row to another book, the next
     * pass shows that book's sample state; before the first bind it changes nothing. An active
     * sample shows the icon and sets the cover to half opacity; otherwise the icon is hidden and
     * the cover is back at full opacity.
     */
    private Runnable samplePoller = new Runnable() {
        @Override
        public void run() {
            // Keeps the sample indicator in sync with the sample state, re-posting itself
            if (audioBookInfo != null) {
                if (audioBookInfo.isActiveSample()) {
                    sampleIcon.setVisibility(View.VISIBLE);
                    coverImage.setAlpha(0.5f);
                } else {
                    sampleIcon.setVisibility(View.GONE);
                    coverImage.setAlpha(1.0f);
                }
            }

            // Posting itself again at the end of every run keeps the check repeating on the view's
            // message queue.
            AudioBookItemView.this.post(this);
        }
    };

    private long lastSampleCheck = 0;

    public AudioBookItemView(Context context,
                             AudioBookActionListener actionListener,
                             com.octo.android.robospice.SpiceManager requestManager) {
        super(context);


        this.actionListener = actionListener;
        this.requestManager = requestManager;
        // Inflates with attachToRoot true, so the layout's children become children of this view
        // and the findViewById calls in setupViews can find them.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(
                AppResources.Layout.item_audio_book,
                this, true);

        setupViews();
    }

    @Override
    protected void setupViews() {
        // On the first call viewHolder is still null, so the cover view is looked up and cached in
        // a new holder; on later calls the holder comes from this view's tag.
        if (viewHolder == null) {
            viewHolder = new AudioBookItemView.ViewHolder();
            viewHolder.imageView = (V3BookImageViewCustom) this
                    .findViewById(AppResources.Id.image_cover);
        } else {
            viewHolder = (AudioBookItemView.ViewHolder) getTag();
        }

        titleText = (TextView) findViewById(AppResources.Id.text_title);
        subtitleText = (TextView) findViewById(AppResources.Id.text_subtitle);
        priceText = (TextView) findViewById(AppResources.Id.text_price);
        ratingBar = (RatingBar) findViewById(AppResources.Id.rating_bar);
        // coverImage and viewHolder.imageView are found by the same id, so the poller's alpha
        // changes and bind's image loading act on the same cover view.
        coverImage = (ImageView) findViewById(AppResources.Id.image_cover);
        sampleIcon = (ImageView) findViewById(AppResources.Id.image_sample);
        sampleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the currently bound book, which is null if bind has not run yet.
                actionListener.onCoverClick(audioBookInfo, AudioBookItemView.this);
            }
        });
        ImageView imageViewNew = (ImageView) findViewById(AppResources.Id.image_new);
        imageViewNew.setVisibility(View.GONE);
        contentLayout = (RelativeLayout) findViewById(AppResources.Id.layout_content);

        // Started here because the poller dereferences sampleIcon and coverImage, which are only
        // assigned above.
        AudioBookItemView.this.post(samplePoller);
    }

    /**
     * @param audioBookInfo Must not be null
     */
    public void bind(ObAudioBookInfo audioBookInfo) {
        this.audioBookInfo = audioBookInfo;

        // linkUrl and authorName are cached so the menu listener can pass them without reading the
        // book again.
        this.linkUrl = audioBookInfo.getLinkUrl();

        this.titleText.setText(audioBookInfo.getTitle());
        this.subtitleText.setVisibility(View.GONE);
        this.priceText.setText(audioBookInfo.getPriceTextDigitalPrice());

        this.authorName = audioBookInfo.getAuthorName();

        this.viewHolder.imageView.setBookType("Audio", 2);
        // Clearing the previous bitmap first keeps a reused row from showing another book's cover
        // until Glide delivers the new image or its placeholder.
        viewHolder.imageView.setImageBitmap(null);
        // dontTransform stops Glide from resizing the bitmap, and DiskCacheStrategy.SOURCE caches
        // the downloaded original on disk.
        Glide.with(getContext()).load(audioBookInfo.getImageUrl()).asBitmap()
                .placeholder(AppResources.Drawable.placeholder_cover).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.imageView);
    }

    /**
     * Maps each action type code to one listener callback. Most branches return without effect
     * when no listener is set.
     */
    private ActionPopupMenu.OnActionListener itemMenuListener = new ActionPopupMenu.OnActionListener() {
        @Override
        public void onAction(ActionPopupMenu actionMenu, int menuId, int actionType,
                      List<ActionMenuItem> menuItemList) {
            if (actionType == 0) {
                if (actionListener == null) return;
                actionListener.onBookClick(audioBookInfo);
            } else if (actionType == 3) {
                if (actionListener == null) return;

                // menuId is used as an index into menuItemList, so it must lie between 0 and size
                // minus 1. A LINK item goes to onLinkMenuItem; any other type goes to
                // onLinkMenuItemAt with the position last given to setPosition, or 0 if it was
                // never set.
                if (menuItemList.get(menuId).getType()
                        .equals(ActionType.LINK)) {
                    actionListener
                            .onLinkMenuItem(linkUrl, actionMenu);
                } else {
                    actionListener.onLinkMenuItemAt(linkUrl,
                            actionMenu, position);
                }
            } else if (actionType == 1) {
                if (actionListener == null) return;
            } else if (actionType == 5) {
                // Without a session the user sees a toast and the login screen, and onBookAdd is
                // not called.
                if (!SessionManager.getInstance().isLoggedIn()) {
                    Toast.makeText(getContext(),getResources().getString(AppResources.StringRes.login_required),Toast.LENGTH_SHORT).show();
                    AppStateHolder.getInstance().getDataProvider().showLogin(false);
                    return;
                }
                if (actionListener == null) return;
                actionListener.onBookAdd(audioBookInfo);
            } else if (actionType == 7) {
                if (actionListener == null) return;
                actionListener.onAuthorClick(audioBookInfo, authorName);
            } else if (actionType == 8) {
                if (actionListener == null) return;
                actionListener.onBookShare(audioBookInfo);
            } else if (actionType == 9) {
                if (actionListener == null) return;
                actionListener.onBookDownload(audioBookInfo);
            } else if (actionType == 10) {
                if (actionListener == null) return;
                actionListener.onBookBuy(audioBookInfo);
            } else if (actionType == 15) {
                if (actionListener == null) return;
                actionListener.onBookRemove(audioBookInfo);
            } else if (actionType == 11) {
                if (actionListener == null) return;
                actionListener.onBookRead(audioBookInfo);
            } else if (actionType == 12) {
                // Shows a fixed alert through the shared data provider instead of calling the
                // listener.
                AppStateHolder.getInstance().getDataProvider().showMessage(
                        getContext().getResources().getString(AppResources.StringRes.alert_title),
                        getResources().getString(AppResources.StringRes.alert_message));
            } else if (actionType == 14) {
                actionListener.onBookPreview(audioBookInfo);
            }
        }
    };

    /**
     * Row index that onLinkMenuItemAt reports; it must be updated whenever the row is reused for
     * another index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    // Viewholder pattern
    static class ViewHolder {
        private V3BookImageViewCustom imageView;
    }
}
