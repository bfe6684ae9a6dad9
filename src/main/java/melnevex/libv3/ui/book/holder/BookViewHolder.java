/*
 * Shows one featured item as a list row and routes the row's actions to a wish-list handler. The
 * constructor finds the child views, and bind then fills them from a FeatureItem: text, rating, a
 * price tag styled by highlight colour, and a cover loaded with Glide. bind also sets a row click
 * that opens the item as a widget. The menu button or menu area opens a popup built by
 * FeatureMenuBuilder, and popupListener maps each chosen action id to a handler call. Both
 * listeners read the bookInfo, issueCode and position fields, so bind (and setPosition for
 * removals) must run before the menu is used.
 */
package melnevex.libv3.ui.book.holder;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.lib.api.ServiceManager;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.custom.menu.ActionType;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.wishlist.WishListActions;

public class BookViewHolder extends RecyclerView.ViewHolder{
    public ImageView getCoverImage() {
        return coverImage;
    }

    private V3BookImageViewCustom coverImage;

    private TextView titleView, authorView, subtitleView;
    private RatingBar ratingBar;
    /**
     * Set only through setPosition by the caller; it is passed on when a wish-list entry is
     * removed.
     */
    private int position;

    private RelativeLayout menuLayout;
    private ImageView menuButton;
    private FeatureItem bookInfo;

    private WishListActions.WishListHandler actionListener;
    /**
     * Shared by both menu views, so a tap on the button and a tap on the surrounding layout fall
     * in the same one-second window.
     */
    private long lastClickTime = 0;
    private String bookId;
    /**
     * Filled from the item's highlight text in bind; it keys both the downloaded-copy check and
     * the library database lookup.
     */
    private String issueCode = "";

    private boolean clickable = true;
    private int pendingState = 0;

    private Context context;
    private com.octo.android.robospice.SpiceManager spiceManager;
    private int contentType;


    private Context getContext() {
        return context;
    }

    public BookViewHolder(View itemView, com.octo.android.robospice.SpiceManager spiceManager, WishListActions.WishListHandler actionListener, int contentType) {
        super(itemView);
        this.context = itemView.getContext();
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.actionListener = actionListener;
        bindViews(itemView);
    }

    public void bind(FeatureItem bookItem) {
        bookInfo = bookItem;
        // The link URL is kept as the book id.
        bookId = bookItem.getLinkUrl();
        titleView.setText(bookItem.getTitle());
        authorView.setText(bookItem.getDescription());
        issueCode = bookItem.getHighlightText();
        subtitleView.setText(bookItem.getItemCode());
        ratingBar.setRating((float) bookItem.getRate());
        // The colour picks the tag style: red 1, blue 2, yellow 3, green 4, and any other non-null
        // value 0. A null colour hides the tag. The match is case sensitive, so "Red" gets style 0
        // and "green" calls showPriceTag(price, 4).
        if (bookItem.getHighlightColor() != null) {
            if (bookItem.getHighlightColor().equals("red")) {
                coverImage.showPriceTag(bookItem.getPrice(), 1);
            } else if (bookItem.getHighlightColor().equals("blue")) {
                coverImage.showPriceTag(bookItem.getPrice(), 2);
            } else if (bookItem.getHighlightColor().equals("yellow")) {
                coverImage.showPriceTag(bookItem.getPrice(), 3);
            } else if (bookItem.getHighlightColor().equals("green")) {
                coverImage.showPriceTag(bookItem.getPrice(), 4);
            } else {
                coverImage.showPriceTag(bookItem.getPrice(), 0);
            }
        } else {
            coverImage.hidePriceTag();
        }
        // A recycled holder still shows the previous row's cover, so it is cleared before the new
        // load starts.
        coverImage.setImageBitmap(null);
        // Loads the cover as a bitmap without transformation, caches the source image on disk and
        // fades it in.
        com.bumptech.glide.Glide.with(getContext()).load(bookItem.getImageUrl()).asBitmap()
                .dontTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in).into(coverImage);
        // The listener is replaced on every bind and reads the bookInfo field at click time, so it
        // always opens the item bound most recently.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openWidget(bookInfo,bookInfo.getTitle());
            }
        });

    }


    protected void bindViews(View itemView) {
        coverImage = (V3BookImageViewCustom) itemView.findViewById(AppResources.Id.imgCover);
        titleView = (TextView) itemView.findViewById(AppResources.Id.txtTitle);
        authorView = (TextView) itemView.findViewById(AppResources.Id.txtAuthor);
        subtitleView = (TextView) itemView.findViewById(AppResources.Id.txtSubtitle);
        ratingBar = (RatingBar) itemView.findViewById(AppResources.Id.ratingBar);
        menuLayout = (RelativeLayout) itemView.findViewById(AppResources.Id.layoutMenu);
        menuButton = (ImageView) itemView.findViewById(AppResources.Id.btnMenu);
        // Both views share one listener, which tells them apart by view id.
        menuButton.setOnClickListener(clickListener);
        menuLayout.setOnClickListener(clickListener);

    }

    public void setPosition(int position) {
        this.position = position;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ignore clicks within one second of the previous one
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            // Only accepted clicks move the window, so ignored taps do not extend it.
            lastClickTime = SystemClock.elapsedRealtime();
            if (v.getId() == AppResources.Id.btnMenu) {
                showPopupMenu(v);
            } else if (v.getId() == AppResources.Id.layoutMenu) {
                // A tap on the surrounding layout still anchors the popup to the menu button.
                showPopupMenu(menuButton);
            }
        }
    };

    /**
     * Method for show PopupMenu.
     */
    private void showPopupMenu(View v) {
        // Asks whether this issue is already in the signed-in user's library for the row's content
        // type. The result decides which entries the menu builder offers.
        boolean isDownload = DownloadedBookManager.getInstance2().isAvailableOnLibrary2(getContext(),contentType,issueCode, SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        ActionPopupMenu popup = new ActionPopupMenu(getContext(), 1, AppResources.Layout.popupMenu);
        // The popup is not cancelable and reports choices to popupListener.
        popup.setCancelable(false);
        popup.setOnActionListener(popupListener);
        popup.setItems(FeatureMenuBuilder.buildMenu(getContext(), contentType, isDownload, bookInfo.getIsGetSample()));
        popup.show(v);
        // The popup is shown first and then handed to checkWishStatus so the handler can adjust
        // it. The check runs only when the app mode is not the no-wish-list mode, the wish-list
        // resource flag is on, a handler exists, the user is logged in and the content type is not
        // DISNEYBOOK.
        if (!AppStateHolder.getInstance().getDataProvider().getAppMode().equals(getContext().getString(AppResources.StringRes.noWishListMode)) && LibraryManager.getDefault().getAppContext().getResources().getBoolean(AppResources.Bool.wishListEnabled) && actionListener != null && SessionManager.getInstance().getSession().isLoggedIn()&& contentType != ContentType.DISNEYBOOK.getIntValue()) {
            actionListener.checkWishStatus(bookInfo, popup);
        }
    }

    private ActionPopupMenu.OnActionListener popupListener = new ActionPopupMenu.OnActionListener() {
        @Override
        public void onAction(ActionPopupMenu popupMenu, int position, int actionId, List<ActionMenuItem> menuItems) {
            // Ids 0 and 6 act the same way. Books, novels and Disney books go to onItemClicked,
            // and magazines and newspapers go to onPause. Any other content type does nothing.
            if (actionId == 0 || actionId == 6) {
                if(actionListener == null){
                    return;
                }
                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                    actionListener.onItemClicked(bookInfo);
                } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                    actionListener.onPause(bookInfo);
                }
            } else if (actionId == 3) {
                // The login check comes before the handler check, so a logged-out user gets the
                // toast and the login screen even without a handler.
                if(!SessionManager.getInstance().getSession().isLoggedIn()){
                    Toast.makeText(getContext(),getContext().getString(AppResources.StringRes.loginRequired),Toast.LENGTH_SHORT).show();
                    AppStateHolder.getInstance().getDataProvider().showLogin(false);
                    return;
                }
                if(actionListener == null){
                    return;
                }
                // The key of the tapped menu entry decides between adding and removing. Removal
                // also passes the position set through setPosition.
                if (menuItems.get(position).getKey().equals(ActionType.ADD_WISH_LIST)) {
                    actionListener.addWish(bookInfo);
                } else {
                    actionListener.removeWish(bookInfo, BookViewHolder.this.position);
                }
            } else if (actionId == 1) {
                // no action for this item
            } else if (actionId == 5) {
                // Action 5 has the same login gate as the wish-list action before onResume is
                // called.
                if(!SessionManager.getInstance().getSession().isLoggedIn()){
                    Toast.makeText(getContext(),getContext().getString(AppResources.StringRes.loginRequired),Toast.LENGTH_SHORT).show();
                    AppStateHolder.getInstance().getDataProvider().showLogin(false);
                    return;
                }
                if(actionListener == null){
                    return;
                }
                actionListener.onResume(bookInfo);
            } else if (actionId == 7) {
                // Ids 7, 8, 9, 10 and 15 each call one handler method, onStop, onDestroy,
                // onCreate, onAttach and onDetach in that order. Each returns quietly when there
                // is no handler.
                if(actionListener == null){
                    return;
                }
                actionListener.onStop(bookInfo);
            } else if (actionId == 8) {
                if(actionListener == null){
                    return;
                }
                actionListener.onDestroy(bookInfo);
            } else if (actionId == 9) {
                if(actionListener == null){
                    return;
                }
                actionListener.onCreate(bookInfo);
            } else if (actionId == 10) {
                if(actionListener == null){
                    return;
                }
                actionListener.onAttach(bookInfo);
            } else if (actionId == 15) {
                if(actionListener == null){
                    return;
                }
                actionListener.onDetach(bookInfo);
            } else if (actionId == 12) {
                // Id 12 needs no handler; it shows a message dialog built from string resources.
                AppStateHolder.getInstance().getDataProvider().showMessage(getContext().getResources().getString(AppResources.StringRes.dialogTitle),getContext().getString(AppResources.StringRes.dialogMessage));
            } else if (actionId == 13) {
                // Id 13 looks up the library record for this row's issue code in the database of
                // the service's current user.
                OrmUserLibraryDatabaseManager.getInstance(getContext(), ServiceManager.getInstance().getStatus().getUserId()).getUserLibraryInfoByIssueCode(issueCode);
            }

        }
    };
}
