/*
 * Renders one audio book as a list row and turns taps into calls on an AudioBookActionListener.
 * The constructor inflates one of two layouts, chosen by AppConfig.useMenuLayout. setupViews looks
 * up the child views and starts a self-reposting ticker that dims the cover and shows the sample
 * icon while the bound book's sample is active. setBook binds a book and starts the cover load,
 * and setIndex then puts a number in front of the title. With the menu layout, tapping the row
 * builds an ActionPopupMenu in showMenu, and menuListener routes the chosen item's id to the
 * listener.
 */
package melnevex.libv3.ui.audio.list2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.app.AppConfig;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.custom.menu.ActionType;
import melnevex.library.AppResources;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.base.BaseLinearLayout;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.utilities.DownloadedBookManager;

public class AudioBookItemView extends BaseLinearLayout<ObAudioBookInfo> {

    /**
     * Passed to onLinkMenuItemAt; nothing in this class assigns it, so it keeps its default of 0.
     */
    private int position;
    /**
     * Copied from the book in setBook and handed to the link callbacks and to onLinkMenuSelect.
     */
    private String linkUrl;
    private AudioBookActionListener itemListener;
    /**
     * Kept by setBook so that setIndex can rebuild the title text with a number in front.
     */
    private String title;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView coverView;
    private RatingBar ratingBar;
    private TextView priceView;
    private RelativeLayout containerLayout;
    private TextView authorView;
    private String authorName;
    private ObAudioBookInfo book;
    private ImageView sampleIcon;
    private ImageHolder holder;
    private com.octo.android.robospice.SpiceManager spiceManager;
    private int mode;
    private long lastClickTime = 0;

    // Keeps the sample indicator in sync with the book's preview state
    private Runnable updateTicker = new Runnable() {

        @Override
        public void run() {
            // The ticker starts in setupViews, before any setBook call, so it has to tolerate a
            // missing book.
            if (book != null) {
                // While the sample is active, the icon is shown and the cover is drawn at half
                // opacity; otherwise the icon is hidden and full opacity is restored.
                if (book.isActiveSample()) {
                    sampleIcon.setVisibility(VISIBLE);
                    coverView.setAlpha(0.5f);
                } else {
                    sampleIcon.setVisibility(GONE);
                    coverView.setAlpha(1f);
                }
            }
            // Because the ticker reposts itself, it keeps running while the view's message queue
            // processes it. A change to the book's active-sample flag, such as stopPreview
            // clearing it in the list fragment, therefore shows up without rebinding the row.
            post(this);
        }
    };

    /**
     * Maps the id of the chosen menu item to a listener call; the ids match the items built in
     * showMenu. The Back item's id -1 matches no branch, so choosing it does nothing. Branch 12
     * needs no listener, and branch 5 checks login before the listener; every other branch returns
     * quietly when no listener is set.
     */
    private ActionPopupMenu.OnActionListener menuListener = new ActionPopupMenu.OnActionListener() {

        @Override
        public void onAction(ActionPopupMenu actionPopupMenu, int position, int actionId, List<ActionMenuItem> menuItems) {

            // Id 0 is the play/stop sample item, and choosing it is reported as onBookClick.
            if (actionId == 0)
            {
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookClick(book);

            } else if (actionId == 3)
            {
                if (itemListener == null) {
                    return;
                }
                // Here position is the menu's parameter and indexes the menuItems list the popup
                // passes in, not this view's position field.
                ActionMenuItem selectedItem = menuItems.get(position);
                // Items titled ActionType.LINK go to onLinkMenuItem; any other title goes to
                // onLinkMenuItemAt together with the view's position field.
                if (selectedItem.getTitle().equals(ActionType.LINK)) {
                    itemListener.onLinkMenuItem(linkUrl, actionPopupMenu);
                } else {
                    itemListener.onLinkMenuItemAt(linkUrl, actionPopupMenu, AudioBookItemView.this.position);
                }

            } else if (actionId == 1) // More
            {
                if (itemListener == null) {
                    return;
                }
            } else if (actionId == 5) // Add to library
            {
                // Login is checked before the listener. A logged-out user therefore gets the
                // login-required toast and the login screen even when no listener is set, and
                // onBookAdd is not called.
                if (SessionManager.getInstance().isLoggedIn() == false) {

                    Toast.makeText(
                            getContext(),getResources().getString(AppResources.StringRes.loginRequired),
                            Toast.LENGTH_SHORT).show();
                    AppStateHolder.getInstance().getDataProvider().showLogin(false);

                    return;
                }
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookAdd(book);

            } else if (actionId == 7) // View Author
            {
                if (itemListener == null) {
                    return;
                }
                itemListener.onAuthorClick(book, authorName);
            } else if (actionId == 8) // Share
            {
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookShare(book);
            } else if (actionId == 9) // Download
            {
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookDownload(book);
            } else if (actionId == 10) // Buy
            {
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookBuy(book);
            } else if (actionId == 15) // Remove
            {
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookRemove(book);
            } else if (actionId == 11) // Read
            {
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookRead(book);
            } else if (actionId == 12)
            {
                // Id 12 shows the notice title and message through the app's data provider.
                AppStateHolder.getInstance().getDataProvider().showMessage(getContext()
                                .getResources().getString(AppResources.StringRes.noticeTitle),
                        AudioBookItemView.this.getResources().getString(AppResources.StringRes.noticeMessage));
            } else if (actionId == 14)
            {
                // Id 14 is the in-library item that showMenu offers for books already in the
                // library; it is routed to onBookPreview.
                if (itemListener == null) {
                    return;
                }
                itemListener.onBookPreview(book);
            }
        }
    };

    /**
     * spiceManager and mode are only stored here. The listener is the target of every menu action
     * and of the sample-icon click.
     */
    public AudioBookItemView(Context context, com.octo.android.robospice.SpiceManager spiceManager, AudioBookActionListener listener, int mode) {
        super(context);

        this.spiceManager = spiceManager;
        this.mode = mode;
        this.itemListener = listener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both layouts must provide the ids looked up in setupViews, including sampleIcon and
        // menuButton; only the menu layout needs the container id.
        if (AppConfig.useMenuLayout == true) {
            inflater.inflate(AppResources.Layout.audioItemWithMenu, this, true);
        } else {
            inflater.inflate(AppResources.Layout.audioItem, this, true);
        }

        setupViews();

        // holder.cover is looked up by the same id as coverView, so both fields point at the
        // cover; setBook loads the image through holder.cover.
        if (holder == null) {
            holder = new ImageHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(AppResources.Id.cover);

        } else {
            holder = (ImageHolder) getTag();
        }
    }

    @Override
    protected void setupViews() {

        titleView = (TextView) findViewById(AppResources.Id.title);
        descriptionView = (TextView) findViewById(AppResources.Id.description);
        priceView = (TextView) findViewById(AppResources.Id.price);
        ratingBar = (RatingBar) findViewById(AppResources.Id.rating);
        authorView = (TextView) findViewById(AppResources.Id.author);
        coverView = (ImageView) findViewById(AppResources.Id.cover);
        ratingBar.setVisibility(GONE);
        sampleIcon = (ImageView) findViewById(AppResources.Id.sampleIcon);
        // This click calls itemListener without the null check that the menu actions use, so rows
        // need a listener for this tap.
        sampleIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemListener.onCoverClick(book, AudioBookItemView.this);
            }
        });

        // Only in the menu layout does tapping the whole row open the popup menu; in the other
        // layout no row click handler is set here.
        if (AppConfig.useMenuLayout) {
            containerLayout = (RelativeLayout) findViewById(AppResources.Id.container);
            containerLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
        }

        // The menu button is hidden in both layouts, so the container tap is the only way into the
        // menu.
        ImageView menuButton = (ImageView) findViewById(AppResources.Id.menuButton);
        menuButton.setVisibility(View.GONE);
        post(updateTicker);
    }

    public void setBook(ObAudioBookInfo book) {

        // showMenu, menuListener and setIndex read the fields set here, so setBook must run before
        // any of them.
        this.book = book;
        linkUrl = book.getLinkUrl();
        title = book.getTitle();
        descriptionView.setText(book.getDescription());
        titleView.setText(book.getTitle());
        authorView.setText(book.getAuthorName());
        priceView.setText(book.getPriceTextDigitalPrice());
        authorName = book.getAuthorName();

        holder.cover.setMediaType("Audio", 2);
        // Clearing the bitmap first keeps a recycled row from showing the previous book's cover
        // while the new one loads.
        holder.cover.setImageBitmap(null);

        // Glide loads the cover as a plain bitmap with no transformation and caches the downloaded
        // source on disk.
        com.bumptech.glide.Glide.with(getContext()).load(book.getImageUrl()).asBitmap().dontTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(holder.cover);

    }

    public void setIndex(int index) {
        // Overwrites the title set by setBook: index 0 with title "Songs" shows "1. Songs".
        // Because it uses the stored title, it must follow setBook.
        this.titleView.setText((index + 1) + ". " + title);
    }

    static class ImageHolder {

        private V3BookImageViewCustom cover;

    }

    /**
     * Builds the popup for the bound book. The top level holds the add/in-library item, the
     * play/stop sample item, the favourite item and More. More's sub-items are Back, author,
     * share, download, buy and remove. The library check reads the user id from the current
     * session's token.
     */
    private void showMenu(View anchor) {

        ActionMenuItem backItem = new ActionMenuItem(-1, "Back",
                getResources().getDrawable(AppResources.DrawableRes.icBack));
        // The label follows the book's active-sample flag: STOP_SAMPLE while its sample plays,
        // PLAY_SAMPLE otherwise. Both use id 0.
        ActionMenuItem previewItem = new ActionMenuItem(0, book.isActiveSample() ? ActionType.STOP_SAMPLE
                : ActionType.PLAY_SAMPLE, getResources().getDrawable(AppResources.DrawableRes.icPreview));

        ActionMenuItem addFavouriteItem = null;
        // The data provider's current title decides the favourite item: on the favourites tab it
        // offers removal, elsewhere adding. Both keep id 3 for menuListener.
        String selectedTab = AppStateHolder.getInstance().getDataProvider().getTitle();
        if (selectedTab.equals(getResources().getString(AppResources.StringRes.favoritesTab)))
        {

            addFavouriteItem = new ActionMenuItem(3, ActionType.FAVORITE_REMOVE,
                    getResources().getDrawable(AppResources.DrawableRes.icFavorite));
        } else {
            addFavouriteItem = new ActionMenuItem(3, ActionType.FAVORITE_ADD,
                    getResources().getDrawable(AppResources.DrawableRes.icFavorite));
        }

        ActionMenuItem moreItem = new ActionMenuItem(1, ActionType.MORE,
                getResources().getDrawable(AppResources.DrawableRes.icMore));

        String idLogin = String.valueOf(SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        ActionMenuItem addLibraryItem = null;

        // A book already in the user's library gets IN_LIBRARY with id 14, which is routed to
        // onBookPreview. Otherwise it gets ADD_TO_LIBRARY with id 5, which requires login before
        // onBookAdd.
        if (DownloadedBookManager.getInstance2().isAvailableOnLibrary2(getContext(), 4, book.getAudioIdFromLinkUrl(), SessionManager.getInstance().getSession().getUser().getToken().getUserId())) {
            addLibraryItem = new ActionMenuItem(14, ActionType.IN_LIBRARY,
                    getResources().getDrawable(AppResources.DrawableRes.icLibrary));
        } else {
            addLibraryItem = new ActionMenuItem(5, ActionType.ADD_TO_LIBRARY,
                    getResources().getDrawable(AppResources.DrawableRes.icLibrary));
        }

        ActionMenuItem authorItem = new ActionMenuItem(7, ActionType.AUTHOR,
                getResources().getDrawable(AppResources.DrawableRes.icAuthor));

        ActionMenuItem shareItem = new ActionMenuItem(8, ActionType.SHARE,
                getResources().getDrawable(AppResources.DrawableRes.icShare));

        ActionMenuItem downloadItem = new ActionMenuItem(9, ActionType.DOWNLOAD,
                getResources().getDrawable(AppResources.DrawableRes.icDownload));

        ActionMenuItem buyItem = new ActionMenuItem(10, ActionType.BUY,
                getResources().getDrawable(AppResources.DrawableRes.icBook));

        ActionMenuItem readItem = new ActionMenuItem(11, getResources().getString(AppResources.StringRes.readLabel),
                getResources().getDrawable(AppResources.DrawableRes.icBook));

        ActionMenuItem removeItem = new ActionMenuItem(15, getContext().getString(AppResources.StringRes.removeLabel),
                getResources().getDrawable(AppResources.DrawableRes.icRemove));

        List<ActionMenuItem> subMenuItems = new ArrayList<ActionMenuItem>();
        subMenuItems.add(backItem);
        subMenuItems.add(authorItem);
        subMenuItems.add(shareItem);
        subMenuItems.add(downloadItem);

        subMenuItems.add(buyItem);
        subMenuItems.add(removeItem);

        moreItem.setSubItems(subMenuItems);

        List<ActionMenuItem> menuItems = new ArrayList<ActionMenuItem>();

        ActionPopupMenu menu = new ActionPopupMenu(getContext(), 1, AppResources.Layout.actionPopupMenu);
        menu.setCancelable(false);
        menu.setOnActionListener(menuListener);
        // setItems and show run while menuItems is still empty; the items below are added
        // afterwards to that same list object.
        menu.setItems(menuItems);
        menu.show(anchor);

        menuItems.add(addLibraryItem);
        menuItems.add(previewItem);

        menuItems.add(addFavouriteItem);

        // Outside the favourites tab, the listener receives the menu through onLinkMenuSelect.
        // This happens after the library, sample and favourite items are in the list and before
        // More is added.
        if (!AppStateHolder.getInstance().getDataProvider().getTitle()
                .equals(getResources().getString(AppResources.StringRes.favoritesTab)))
        {
            itemListener.onLinkMenuSelect(linkUrl, menu);
        }

        menuItems.add(moreItem);
    }
}
