/*
 * Renders one feature item as a book row and routes its popup-menu actions to a WishListHandler.
 * The constructor inflates getLayoutId(), and setupViews caches the child views and attaches one
 * click listener to the more icon and the bottom bar. bindItem stores the item that every later
 * action and the wish-status check pass to the handler. A tap opens an ActionPopupMenu through
 * showPopupMenu, and selections come back to menuCallback. The content type given to the
 * constructor decides what actions 0 and 6 do and whether the wish status is fetched.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.custom.menu.ActionType;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.AppResources;
import melnevex.libv3.wishlist.WishListActions;
import melnevex.libv3.ui.base.BaseLinearLayout;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.utilities.DownloadedBookManager;

public class ContentItemView extends BaseLinearLayout<FeatureItem> {

    private String itemId;
    private ContentItemViewHolder holder;
    private int position;

    private WishListActions.WishListHandler presenter;
    private FeatureItem item;
    /**
     * ContentType int value. It picks the open behaviour in menuCallback, gates the wish-status
     * check and is passed to the library check in showPopupMenu.
     */
    private int contentType;

    private com.octo.android.robospice.SpiceManager spiceManager;
    private FragmentActivity activity;

    /**
     * Shared by both click targets, so a tap on the bottom bar also blocks a tap on the more icon
     * for the next second.
     */
    private long lastClickTime = 0;
    private String itemCode = "";
    private boolean clickable = true;
    private int count = 0;

    /**
     * The handler is called without a null check, so the constructor must receive a non-null
     * presenter for any handled action.
     */
    private ActionPopupMenu.OnActionListener menuCallback = new ActionPopupMenu.OnActionListener() {
        @Override
        public void onAction(ActionPopupMenu popup, int position, int itemId, List<ActionMenuItem> menu) {
            switch (itemId) {
                case 0:
                case 6:
                    // Book, novel and Disney-book types need a logged-in session and go to
                    // onItemClicked. Magazine and newspaper go to onPause with no login check, and
                    // any other type does nothing.
                    if (ContentType.BOOK.getIntValue() != contentType && ContentType.NOVEL.getIntValue() != contentType && ContentType.DISNEYBOOK.getIntValue() != contentType) {
                        if (ContentType.MAGAZINE.getIntValue() == contentType || ContentType.NEWSPAPER.getIntValue() == contentType) {
                            presenter.onPause(item);
                        }
                    } else {
                        if (!SessionManager.getInstance().getSession().isLoggedIn()) {
                            Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                            AppStateHolder.getInstance().getDataProvider().showLogin(false);
                            break;
                        }
                        presenter.onItemClicked(item);
                    }
                    break;
                case 1:
                    break;
                case 3:
                    // Actions 3 and 5 need a logged-in session. A guest gets the registration
                    // toast and the login screen, and the handler is not called.
                    if (!SessionManager.getInstance().getSession().isLoggedIn()) {
                        Toast.makeText(getContext(), getResources().getString(AppResources.StringRes.registeruser_guest_message), Toast.LENGTH_SHORT).show();
                        AppStateHolder.getInstance().getDataProvider().showLogin(false);
                        break;
                    }
                    // The tapped entry's type chooses between adding the item to the wish list
                    // and removing it at this row's position.
                    if (menu.get(position).getType().equals(ActionType.PRIMARY)) {
                        presenter.addWish(item);
                    } else {
                        presenter.removeWish(item, ContentItemView.this.position);
                    }
                    break;
                case 5:
                    if (!SessionManager.getInstance().getSession().isLoggedIn()) {
                        Toast.makeText(getContext(), getResources().getString(AppResources.StringRes.registeruser_guest_message), Toast.LENGTH_SHORT).show();
                        AppStateHolder.getInstance().getDataProvider().showLogin(false);
                        break;
                    }
                    presenter.onResume(item);
                    break;
                // Actions 7, 8, 9, 10 and 15 each forward the item to one handler method, with no
                // login check.
                case 7:
                    presenter.onStop(item);
                    break;
                case 8:
                    presenter.onDestroy(item);
                    break;
                case 9:
                    presenter.onCreate(item);
                    break;
                case 10:
                    presenter.onAttach(item);
                    break;
                case 15:
                    presenter.onDetach(item);
                    break;
                case 12:
                    AppStateHolder.getInstance().getDataProvider().showAlert(ContentItemView.this.getContext().getResources().getString(AppResources.StringRes.offline_mode_not_allow_action),
                            ContentItemView.this.getResources().getString(AppResources.StringRes.button_ok));
                    break;
                // Action 13 leaves the library lookup to the handler, while action 12 above only
                // shows the offline-mode alert.
                case 13:
                    presenter.queryLibraryIssue(item);
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;

            lastClickTime = SystemClock.elapsedRealtime();
            // The more icon anchors the popup on itself, and a bottom-bar tap anchors it on the
            // more icon too, so the menu opens in the same place either way.
            if (v.getId() == AppResources.Id.image_more)
                showPopupMenu(v);
            else if (v.getId() == AppResources.Id.layout_bottom_bar)
                showPopupMenu(holder.overlay);
        }
    };

    public ContentItemView(FragmentActivity activity, com.octo.android.robospice.SpiceManager spiceManager, WishListActions.WishListHandler presenter, int type) {
        super(activity);
        this.spiceManager = spiceManager;
        this.presenter = presenter;
        this.contentType = type;
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutId is called during construction, so a subclass override runs before that
        // subclass's fields are initialised and must not depend on them.
        inflater.inflate(getLayoutId(), this, true);
        setupViews();
    }

    protected int getLayoutId() {
        return AppResources.Layout.item_book;
    }

    @Override
    protected void setupViews() {
        // The constructor calls this with holder still null, so the views are looked up here. The
        // getTag branch relies on a holder having been stored as the tag.
        if (null == holder) {
            holder = new ContentItemViewHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(AppResources.Id.image_cover);
            holder.title = (TextView) findViewById(AppResources.Id.text_title);
            holder.description = (TextView) findViewById(AppResources.Id.text_description);
            holder.price = (TextView) findViewById(AppResources.Id.text_price);
            holder.ratingBar = (RatingBar) findViewById(AppResources.Id.rating_bar);
            holder.footer = (RelativeLayout) findViewById(AppResources.Id.layout_bottom_bar);
            holder.overlay = (ImageView) findViewById(AppResources.Id.image_more);
        } else {
            holder = (ContentItemViewHolder) this.getTag();
        }

        // Listeners are attached only when the layout has the more icon. When it does, it must
        // also have the bottom bar, since footer is used without a check.
        if (null != holder.overlay) {
            holder.overlay.setOnClickListener(clickListener);
            holder.footer.setOnClickListener(clickListener);
        }
    }

    /**
     * The item is kept for every menu action and the wish check. itemCode comes from the highlight
     * text and is later sent to the library availability check. The price is shown exactly as
     * given, with no unit or rounding.
     */
    public void bindItem(FeatureItem data) {
        this.item = data;
        this.itemId = item.getLinkUrl();
        holder.title.setText(item.getTitle());
        holder.description.setVisibility(View.VISIBLE);
        holder.description.setText(item.getDescription());
        this.itemCode = item.getHighlightText();
        holder.price.setText(item.getPrice());
        holder.ratingBar.setRating((float) data.getRate());
        // Colour names map case-sensitively to codes 1 to 4 for red, blue, yellow and green, and
        // any other non-null name maps to 0. A null colour hides the highlight.
        if (item.getHighlightColor() != null) {
            if (item.getHighlightColor().equals("red")) {
                holder.cover.showHighlight(item.getHighlightText(), 1);
            } else if (item.getHighlightColor().equals("blue")) {
                holder.cover.showHighlight(item.getHighlightText(), 2);
            } else if (item.getHighlightColor().equals("yellow")) {
                holder.cover.showHighlight(item.getHighlightText(), 3);
            } else if (item.getHighlightColor().equals("green")) {
                holder.cover.showHighlight(item.getHighlightText(), 4);
            } else {
                holder.cover.showHighlight(item.getHighlightText(), 0);
            }
        } else {
            holder.cover.hideHighlight();
        }

        // Clearing first keeps a reused row from showing the previous cover while the new one
        // loads.
        holder.cover.setImageBitmap(null);

        // Uses the platform fade_in animation; otherwise this is a bitmap load with no
        // transformation and the source data disk-cached.
        Glide.with(getContext())
                .load(item.getImageUrl())
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(holder.cover);
    }

    /**
     * Reads the user id from the current session, so a session with a user and token must exist
     * whenever the popup opens. The menu is shown before the wish status is requested.
     */
    private void showPopupMenu(View v) {

        DownloadedBookManager.getInstance2().isAvailableOnLibrary2(getContext(), contentType, itemCode, SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        ActionPopupMenu popupMenu = new ActionPopupMenu(getContext(), 1, AppResources.Layout.popup_action_menu);
        popupMenu.setCancelable(false);
        popupMenu.setOnActionListener(menuCallback);
        popupMenu.show(v);

        // Wish status is requested only when the app is not in offline mode, the
        // show_popup_extra_actions flag is true, the user is logged in and the type is not a
        // Disney book. The popup that is already showing is handed to the handler.
        if (!AppStateHolder.getInstance().getDataProvider().getAppMode().equals(getResources().getString(AppResources.StringRes.mode_offline)) &&
                LibraryManager.getDefault().getAppContext().getResources().getBoolean(AppResources.Bool.show_popup_extra_actions) &&
                SessionManager.getInstance().getSession().isLoggedIn() &&
                contentType != ContentType.DISNEYBOOK.getIntValue()) {
            presenter.checkWishStatus(item, popupMenu);
        }
    }

    /**
     * footer holds the bottom-bar view and overlay holds the more icon; both are click targets.
     */
    static class ContentItemViewHolder {

        private V3BookImageViewCustom cover;
        private TextView title;
        private TextView description;
        private TextView price;
        private RatingBar ratingBar;
        private RelativeLayout footer;
        private ImageView overlay;
    }
}
