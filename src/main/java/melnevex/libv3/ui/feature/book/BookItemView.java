/*
 * Renders one book row from either a BookItemInfo (bindItem) or a shop BookInfo (bindBookInfo),
 * filling in title, description, price text, rating, cover highlight and cover image. The
 * constructor picks the layout from the purchase state, then setupViews caches the child views in
 * a BookItemViewHolder that both bind methods write to. menuCallback turns popup action ids into
 * BookClickListener calls. It reads linkUrl, bookInfo, itemCode, purchaseState and the row
 * position from setPosition, so the row must be bound and positioned before an action arrives.
 * Whether a BookInfo has been bound decides which listener method several actions reach.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.auth.SessionManager;
import com.app.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.custom.menu.ActionType;
import melnevex.lib.v3.data.BookItemInfo;
import melnevex.library.AppResources;
import melnevex.libv3.listener.BookClickListener;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.base.BaseLinearLayout;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class BookItemView extends BaseLinearLayout<BookItemInfo> {

    /**
     * Code handed to the listener. bindItem sets it from the link URL and bindBookInfo overwrites
     * it with the BookInfo code, so whichever ran last wins.
     */
    private String linkUrl;
    private BookItemViewHolder holder;
    /**
     * Row index in the containing list, set by setPosition and passed to onOpenCodeAt; it is
     * separate from the menu-entry index the callback receives.
     */
    private int position;

    private BookClickListener listener;
    private BookItemInfo data;
    /**
     * Chooses the layout in the constructor (7 selects the purchased layout) and the branch for
     * actions 0 and 6: state 1 opens, while 2 or 3 buy.
     */
    private int purchaseState;
    /**
     * Stays null until bindBookInfo runs. Once it is set, actions 3, 7, 8, 9, 10 and 15 use its
     * code or the BookInfo itself instead of linkUrl.
     */
    private BookInfo bookInfo = null;
    private com.octo.android.robospice.SpiceManager spiceManager;
    private long lastClickTime = 0;
    /**
     * Issue code used by action 13 for the user-library lookup. Only bindItem sets it, so a row
     * bound through bindBookInfo alone keeps the empty string.
     */
    private String itemCode = "";
    private boolean clickable = true;
    private int count = 0;

    /**
     * Maps popup action ids to listener calls. Some actions need a session: opening under purchase
     * state 1, and actions 3 and 5. For a guest they show a toast and the login screen, then stop.
     * Ids not listed, such as 2, 4, 11 and 14, fall to default and do nothing.
     */
    private ActionPopupMenu.OnActionListener menuCallback = new ActionPopupMenu.OnActionListener() {
        @Override
        public void onAction(ActionPopupMenu popup, int position, int itemId, List<ActionMenuItem> menu) {
            switch (itemId) {
                case 0:
                case 6:
                    if (null == listener) return;
                    // Only purchase states 1, 2 and 3 act here; any other state, for example 7,
                    // leaves the listener uncalled.
                    if (purchaseState == 1) {
                        if(!SessionManager.getInstance().isLoggedIn()){
                            Toast.makeText(getContext(),"Please login first.",Toast.LENGTH_SHORT).show();
                            AppStateHolder.getInstance().getDataProvider().showLogin(false);
                            break;
                        }
                        listener.onOpenCode(linkUrl);
                    } else if (purchaseState == 2 || purchaseState == 3) {
                        listener.onBuyCode(linkUrl);
                    }
                    break;
                case 1:
                    if (null == listener) return;
                    break;
                case 3:
                    // Login is checked before the listener, so a guest sees the prompt even when
                    // no listener is set.
                    if(!SessionManager.getInstance().isLoggedIn()){
                        Toast.makeText(getContext(),getResources().getString(AppResources.StringRes.registeruser_guest_message),Toast.LENGTH_SHORT).show();
                        AppStateHolder.getInstance().getDataProvider().showLogin(false);
                        break;
                    }
                    if (null == listener) return;
                    // The tapped entry's type picks the call: a PRIMARY entry goes to
                    // onOpenCodeWithType, and any other entry goes to onOpenCodeAt with this row's
                    // list position, not the menu index.
                    if (menu.get(position).getType().equals(ActionType.PRIMARY)) {
                        if (bookInfo == null)
                            listener.onOpenCodeWithType(linkUrl, popup);
                        else
                            listener.onOpenCodeWithType(bookInfo.getCode(), popup);
                    } else {
                        if (bookInfo == null)
                            listener.onOpenCodeAt(linkUrl, popup, BookItemView.this.position);
                        else
                            listener.onOpenCodeAt(bookInfo.getCode(), popup, BookItemView.this.position);
                    }
                    break;
                case 5:
                    if(!SessionManager.getInstance().isLoggedIn()){
                        Toast.makeText(getContext(),getResources().getString(AppResources.StringRes.registeruser_guest_message),Toast.LENGTH_SHORT).show();
                        AppStateHolder.getInstance().getDataProvider().showLogin(false);
                        break;
                    }
                    if (null == listener) return;
                    listener.onReadCode(linkUrl);
                    break;
                case 7:
                    if (null == listener) return;
                    // From here on, each action has two targets. With no BookInfo bound it calls a
                    // code-based method with linkUrl; with one bound it calls a BookInfo method.
                    // For example, action 7 becomes onShareCode or onOpenBook.
                    if (bookInfo == null)
                        listener.onShareCode(linkUrl);
                    else
                        listener.onOpenBook(bookInfo);
                    break;
                case 8:
                    if (null == listener) return;
                    if (bookInfo == null)
                        listener.onRateCode(linkUrl);
                    else
                        listener.onReadBook(bookInfo);
                    break;
                case 9:
                    if (null == listener) return;
                    if (bookInfo == null)
                        listener.onCommentCode(linkUrl);
                    else
                        listener.onBuyBook(bookInfo);
                    break;
                case 10:
                    if (null == listener) return;
                    if (bookInfo == null)
                        listener.onBookmarkCode(linkUrl);
                    else
                        listener.onShareBook(bookInfo);
                    break;
                case 15:
                    if (null == listener) return;
                    if (bookInfo == null)
                        listener.onDownloadCode(linkUrl);
                    else
                        listener.onRateBook(bookInfo);
                    break;
                case 12:
                    // Action 12 only shows the offline-mode alert and needs no listener.
                    AppStateHolder.getInstance().getDataProvider().showAlert(BookItemView.this.getContext().getResources().getString(AppResources.StringRes.offline_mode_not_allow_action),
                            BookItemView.this.getResources().getString(AppResources.StringRes.button_ok));
                    break;
                case 13:
                    // Looks up the current user's library entry by itemCode. A hit opens it in a
                    // CoverOpenDialog that a tap outside won't dismiss, passing the entry's
                    // mature-content flag. A miss falls back to the same offline alert as action
                    // 12.
                    melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo libraryInfo = melnevex.lib.data.database.OrmUserLibraryDatabaseManager.getInstance(getContext(),melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId()).getUserLibraryInfoByIssueCode(BookItemView.this.itemCode);
                    if(libraryInfo!=null){
                        CoverOpenDialog dialog = new CoverOpenDialog(BookItemView.this.getContext());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.openCover(null, libraryInfo, libraryInfo.isMatureContent(), true);
                        break;
                    }
                    AppStateHolder.getInstance().getDataProvider().showAlert(BookItemView.this.getResources().getString(AppResources.StringRes.offline_mode_not_allow_action),
                            BookItemView.this.getResources().getString(AppResources.StringRes.button_ok));
                    break;
                default:
                    break;
            }
        }
    };

    public BookItemView(Context context, com.octo.android.robospice.SpiceManager spiceManager, BookClickListener listener, int purchaseState) {
        super(context);

        this.spiceManager = spiceManager;
        this.purchaseState = purchaseState;

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Purchase state 7 inflates the purchased-item layout and every other state uses the
        // standard book layout. Both must contain the ids looked up in setupViews, since the badge
        // is used straight away.
        if (purchaseState == 7)
            inflater.inflate(AppResources.Layout.item_book_purchased, this, true);
        else
            inflater.inflate(AppResources.Layout.item_book, this, true);
        setupViews();
    }

    @Override
    protected void setupViews() {
        // The constructor calls this with holder still null, so the views are looked up. The
        // getTag branch applies only on a later call and relies on a holder having been stored as
        // the tag.
        if (null == holder) {
            holder = new BookItemViewHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(AppResources.Id.image_cover);
            holder.title = (TextView) findViewById(AppResources.Id.text_title);
            holder.description = (TextView) findViewById(AppResources.Id.text_description);
            holder.price = (TextView) findViewById(AppResources.Id.text_price);
            holder.ratingBar = (RatingBar) findViewById(AppResources.Id.rating_bar);
            holder.footer = (RelativeLayout) findViewById(AppResources.Id.layout_footer);
            holder.bottomBar = (RelativeLayout) findViewById(AppResources.Id.layout_bottom_bar);
            holder.badge = (ImageView) findViewById(AppResources.Id.image_more);
        } else {
            holder = (BookItemViewHolder) this.getTag();
        }
        // The badge is hidden on every call, and nothing shown here makes it visible again.
        holder.badge.setVisibility(GONE);
    }

    public void bindItem(BookItemInfo data) {
        this.data = data;
        this.linkUrl = data.getLinkUrl();
        holder.title.setText(data.getTitle());
        holder.description.setVisibility(View.VISIBLE);
        holder.description.setText(data.getDescription());
        this.itemCode = data.getItemCode();
        String price = data.getPrice();
        // "FREE" is shown exactly as received, without the currency unit. Any other price gets the
        // unit appended, plus the save text when it is neither null nor empty.
        if (price.equals("FREE")) {
            holder.price.setText(price);
        } else {
            // Keep at most two digits after the decimal point
            String subStr;
            // Example: in "12.3456" the point is at index 2 and the tail ".3456" is longer than 2,
            // so the price becomes "12.34". "12.3" has the tail ".3" and stays unchanged.
            int lengthPrice = price.indexOf(".");
            if ((lengthPrice != -1) && (price.substring(lengthPrice, price.length()).length() > 2)) {
                subStr = price.substring(0, lengthPrice + 3);
                price = subStr;
            }

            if ((data.getSave() != null) && !data.getSave().isEmpty())
                holder.price.setText(price + AppConfig.getCurrencyUnit() + data.getSave());
            else
                holder.price.setText(price + AppConfig.getCurrencyUnit());
        }
        holder.ratingBar.setRating((float) data.getRate());
        // Colour names match case-sensitively: red gives style 1, blue 2, yellow 3 and green 4,
        // and any other non-null name gives 0. A null colour hides the highlight.
        if (data.getHighLightColor() != null) {
            if (data.getHighLightColor().equals("red")) {
                holder.cover.showHighlight(data.getHightLightText(), 1);
            } else if (data.getHighLightColor().equals("blue")) {
                holder.cover.showHighlight(data.getHightLightText(), 2);
            } else if (data.getHighLightColor().equals("yellow")) {
                holder.cover.showHighlight(data.getHightLightText(), 3);
            } else if (data.getHighLightColor().equals("green")) {
                holder.cover.showHighlight(data.getHightLightText(), 4);
            } else {
                holder.cover.showHighlight(data.getHightLightText(), 0);
            }
        } else {
            holder.cover.hideHighlight();
        }

        // Clearing the bitmap first keeps a reused row from showing the previous cover while Glide
        // loads the new one.
        holder.cover.setImageBitmap(null);
        // Loaded as a bitmap with no Glide transformation, faded in with the cover animation, and
        // with the source data kept in the disk cache.
        Glide.with(getContext())
                .load(data.getImageUrl())
                .asBitmap()
                .animate(AppResources.Anim.cover_fade_in)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.cover);
    }

    /**
     * GONE also removes the bar from layout, so the row's other views can take its space.
     */
    public void setRatingVisible(boolean visible) {
        if (visible) {
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the child views found once in setupViews, so binds don't search the view tree again.
     */
    static class BookItemViewHolder {

        private V3BookImageViewCustom cover;
        private TextView title;
        private TextView description;
        private TextView price;
        private RatingBar ratingBar;
        private RelativeLayout footer;
        private RelativeLayout bottomBar;
        private ImageView badge;
    }

    /**
     * Must be called for each row before menu actions, because action 3 reports this position to
     * onOpenCodeAt.
     */
    public void setPosition(int p){
        this.position = p;
    }

    /**
     * Binds from a shop BookInfo and sets linkUrl to its code. The rating bar, highlight and
     * itemCode are not touched, so they keep whatever an earlier bind left.
     */
    public void bindBookInfo(BookInfo bookInfo,boolean isPurchased){
        this.bookInfo = bookInfo;
        this.linkUrl = bookInfo.getCode();

        holder.title.setText(bookInfo.getMagazineName());
        holder.description.setText(bookInfo.getIssueName());
        // Price text order: purchased wins. Otherwise an empty parent code shows the first WEB_TH
        // price, or FREE when there is none, and a non-empty parent code shows "Bundled" followed
        // by the issue name.
        if(isPurchased){
            holder.price.setText("Purchased");
        }
        else {
            if (bookInfo.getParentCode().isEmpty()) {
                List<PriceInfo> webTHPrices = bookInfo.getSubListPricesByMethod("WEB_TH");
                if (webTHPrices.size() == 0) {
                    holder.price.setText("FREE");
                } else {
                    // Both prices are cut to ints before comparing. For example, 99.9 and 79.5
                    // become 99 and 79 and give (20*100)/99 = 20 percent saved. An equal or higher
                    // price adds no saving text.
                    int printListPrice = (int) bookInfo.getPrintListPrice();
                    int price = (int) webTHPrices.get(0).getPrice();
                    String priceText = "";
                    if (price < printListPrice)
                        priceText = " (Saved " + String.valueOf(discountPercent((int) bookInfo.getPrintListPrice(), (int) webTHPrices.get(0).getPrice()) + "%)");
                    holder.price.setText(webTHPrices.get(0).getPriceText() + priceText);
                }
            } else {
                holder.price.setText("Bundled " + bookInfo.getIssueName());
            }
        }
        holder.cover.setImageBitmap(null);
        Glide.with(getContext())
                .load(bookInfo.getCoverUrl())
                .asBitmap()
                .animate(AppResources.Anim.cover_fade_in)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.cover);
    }

    // Percentage saved against the list price
    private int discountPercent(int listPrice, int price) {
        // The arithmetic is all int, so it truncates before Math.round sees the value: listPrice
        // 300 and price 200 give 10000/300 = 33.
        return Math.round(((listPrice - price) * 100) / listPrice);
    }
}
