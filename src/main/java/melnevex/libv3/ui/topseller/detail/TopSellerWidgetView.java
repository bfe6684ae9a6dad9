/*
 * Displays one top-seller book entry: cover with optional highlight, a numbered title,
 * description, price and rating, and, in the new layout, a button that opens an action popup. The
 * constructor picks one of two layouts from AppConfig.useNewLayout and finds the child views. bind
 * fills them from a WidgetInfoItem and stores its link URL as the code that each action passes on.
 * setIndex must follow bind, since it builds the title from the stored title. Menu choices reach
 * the action listener, which dispatches by item id to the WidgetClickHandler given at
 * construction.
 */
package melnevex.libv3.ui.topseller.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import app.auth.SessionManager;
import com.app.AppConfig;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.custom.menu.ActionType;
import melnevex.library.AppResources;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.ui.base.BaseLinearLayout;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;

public class TopSellerWidgetView extends BaseLinearLayout<WidgetInfoItem> {

    /**
     * Link URL of the bound item; each handler call below passes it as the item's code.
     */
    private String code;
    private String title;
    private long lastClickTime = 0;
    private WidgetInfoItem item;
    private ViewHolder holder;
    private WidgetClickHandler listener;
    /**
     * Zero-based list position from setIndex, passed on to onOpenCodeAt.
     */
    private int index;
    /**
     * Constructor's type argument: 1 makes the main action open, 2 or 3 makes it buy, and showMenu
     * also labels type 4.
     */
    private int contentType;

    /**
     * Dispatches a chosen item by the id showMenu gave it: 0 main action, 3 open elsewhere, 1
     * preview, 5 read, and 7, 8, 9, 10 and 15 for share, rate, comment, bookmark and download from
     * the preview's sub-items. The back item has id -1 and matches no branch, so choosing it calls
     * nothing. Each branch returns quietly when no handler was given.
     */
    private ActionPopupMenu.OnActionListener actionListener = new ActionPopupMenu.OnActionListener() {
        @Override
        public void onAction(ActionPopupMenu menu, int position, int flagId, List<ActionMenuItem> title) {

            // With contentType 4 neither call below runs, although showMenu gives the item a label
            // for that type.
            if (flagId == 0) {

                if (listener == null) {
                    return;
                }

                if (contentType == 1) {
                    listener.onOpenCode(code);
                } else if (contentType == 2 || contentType == 3) {
                    listener.onBuyCode(code);
                }

            } else if (flagId == 3) {

                if (listener == null) {
                    return;
                }

                // position indexes the item list passed in; only a title equal to OPEN_DEFAULT
                // goes to openWithType, and any other title opens at this view's list index.
                if (title.get(position).getTitle().equals(ActionType.OPEN_DEFAULT)) {
                    listener.openWithType(code, menu);
                } else {
                    listener.onOpenCodeAt(code, menu, index);
                }

            } else if (flagId == 1) {

                if (listener == null) {
                    return;
                }

            } else if (flagId == 5) {

                // Reading needs a login. Without one it shows a message, asks for the login and
                // stops.
                if(!SessionManager.getInstance().isLoggedIn()) {
                    Toast.makeText(getContext(), getResources().getString(AppResources.StringRes.login_required), Toast.LENGTH_SHORT).show();
                    AppStateHolder.getInstance().getDataProvider().showLogin(false);
                    return;
                }

                if (listener == null) {
                    return;
                }
                listener.onReadCode(code);

            } else if (flagId == 7) {

                if (listener == null) {
                    return;
                }

                listener.onShareCode(code);

            } else if (flagId == 8) {

                if (listener == null) {
                    return;
                }

                listener.onRateCode(code);

            } else if (flagId == 9) {

                if (listener == null) {
                    return;
                }

                listener.onCommentCode(code);

            } else if (flagId == 10) {

                if (listener == null) {
                    return;
                }

                listener.onBookmarkCode(code);

            } else if (flagId == 15) {

                if (listener == null) {
                    return;
                }

                listener.onDownloadCode(code);

            }

        }
    };

    public TopSellerWidgetView(Context context, com.octo.android.robospice.SpiceManager spiceManager, WidgetClickHandler listener, int type) {
        super(context);

        this.contentType = type;
        this.listener = listener;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two layouts differ in which views exist: only the new one has the menu button that
        // setupViews looks up.
        if (AppConfig.useNewLayout) {
            li.inflate(AppResources.Layout.top_seller_widget_new, this, true);
        } else {
            li.inflate(AppResources.Layout.top_seller_widget, this, true);
        }

        setupViews();
    }

    @Override
    protected void setupViews() {

        if (holder == null) {
            holder = new ViewHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(AppResources.Id.book_cover);
            holder.titleView = (TextView) findViewById(AppResources.Id.title);
            holder.descriptionView = (TextView) findViewById(AppResources.Id.description);
            holder.priceOldView = (TextView) findViewById(AppResources.Id.price_old);
            holder.priceNewView = (TextView) findViewById(AppResources.Id.price_new);
            holder.ratingBar = (RatingBar) findViewById(AppResources.Id.rating_bar);
            holder.labelView = (TextView) findViewById(AppResources.Id.label);
            holder.coverImage = (ImageView) findViewById(AppResources.Id.book_cover);
            holder.badge = (ImageView) findViewById(AppResources.Id.badge);

            // The menu button is looked up and wired only for the new layout, so with the old
            // layout showMenu is never reached.
            if (AppConfig.useNewLayout) {
                holder.menuButton =  (LinearLayout) findViewById(AppResources.Id.menu_button);
            }
        }else {
            holder = (ViewHolder)getTag();
        }

        // In the new layout the one visible price lives in priceNewView, matching how bind fills
        // prices.
        if (AppConfig.useNewLayout) {
            holder.priceOldView.setVisibility(GONE);
            holder.priceNewView.setVisibility(VISIBLE);
            holder.ratingBar.setVisibility(GONE);

            holder.menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(view);
                }
            });

        }

        // These run after the layout branch, so the badge starts hidden and the rating bar ends up
        // visible in both layouts, replacing the GONE set just above.
        holder.badge.setVisibility(GONE);
        holder.ratingBar.setVisibility(VISIBLE);
    }

    public void bind(WidgetInfoItem item) {

        // Code and title are kept so menu actions and setIndex can use them after bind returns.
        this.item = item;
        this.code = item.getLinkUrl();
        this.title = item.getTitle();

        holder.descriptionView.setText(item.getDescription());

        String price = item.getPrice();

        // getPrice must not return null here. The exact string FREE is shown as is with no
        // currency symbol; any other price is trimmed and gets the symbol.
        if (price.equals("FREE")) {
            if (AppConfig.useNewLayout) {
                holder.priceNewView.setText(price);
            }else {
                holder.priceOldView.setText(price);
            }
        }else{

            // Keep at most two digits after the decimal point
            int index = price.indexOf(".");
            // Example: "12.3456" has its dot at 2 and ".3456" is 5 long, so it becomes "12.34";
            // "12.5" gives ".5" of length 2 and stays unchanged, and a price with no dot is left
            // alone.
            if(index != -1 &&  price.substring(index, price.length()).length() > 2){
                price = price.substring(0, index + 3);
            }

            // The new layout shows price and symbol only, whichever branch runs; the old layout
            // appends the saving text after the symbol when there is one.
            if (AppConfig.useNewLayout) {

                if(item.getSave() != null && !item.getSave().isEmpty()){
                    holder.priceNewView.setText(price + AppConfig.getCurrencySymbol());
                }else {
                    holder.priceNewView.setText(price + AppConfig.getCurrencySymbol());
                }

            }else {
                if(item.getSave() != null && !item.getSave().isEmpty()){
                    holder.priceOldView.setText(price + AppConfig.getCurrencySymbol() + item.getSave());
                }else {
                    holder.priceOldView.setText(price + AppConfig.getCurrencySymbol());
                }

            }
        }

        holder.ratingBar.setRating((float)item.getRate());

        // Known colour names map to highlight codes 1 to 4 and any other non-null colour passes 0;
        // a null colour leaves whatever highlight the cover already had.
        if(item.getHighLightColor() != null) {
                if (item.getHighLightColor().equals("red"))
                    holder.cover.setHighlight(item.getHightLightText(), 1);
                else if (item.getHighLightColor().equals("blue"))
                    holder.cover.setHighlight(item.getHightLightText(), 2);
                else if (item.getHighLightColor().equals("yellow"))
                    holder.cover.setHighlight(item.getHightLightText(), 3);
                else if (item.getHighLightColor().equals("green"))
                    holder.cover.setHighlight(item.getHightLightText(), 4);
                else
                    holder.cover.setHighlight(item.getHightLightText(), 0);
        }

        // Clearing the bitmap first keeps the previous cover off screen while Glide loads the new
        // one; dontTransform skips Glide's transformations and SOURCE caches the downloaded
        // original on disk.
        holder.cover.setImageBitmap(null);
        Glide
            .with(getContext())
            .load(item.getImageUrl())
            .asBitmap()
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(holder.cover);
    }

    /**
     * Call after bind, since the text uses the stored title. The int addition runs before the
     * string join, so index 0 with title "Atlas" gives "1. Atlas".
     */
    public void setIndex(int index){
        this.index = index;
        holder.titleView.setText(index + 1 + ". " + title);
    }


    /**
     * The Class that contain views
     */
    static class ViewHolder {

        private V3BookImageViewCustom cover;
        private TextView titleView;
        private TextView descriptionView;
        private TextView priceOldView;
        private TextView priceNewView;
        private RatingBar ratingBar;
        private LinearLayout menuButton;
        private ImageView badge;
        private TextView labelView;
        private ImageView coverImage;

    }

    /**
     * Builds the action popup for the bound item, so bind must have run, and it calls the handler
     * without a null check, so one is required here. The main item's label depends on whether the
     * item is a sample and on contentType: open for 1 and 4, buy for 2 or 3, or their sample
     * variants; any other type leaves the label empty.
     */
    private void showMenu(View view) {

        ActionMenuItem back = new ActionMenuItem(-1,
            "Back", getResources().getDrawable(AppResources.DrawableRes.ic_back));

        String openType = "";
        if(!item.getIsGetSample()) {
            if (contentType == 1) {
                openType = ActionType.OPEN;
            } else if (contentType == 2 || contentType == 3) {
                openType = ActionType.BUY;
            } else if (contentType == 4) {
                openType = ActionType.OPEN;
            }
        }else{
            if (contentType == 1) {
                openType = ActionType.READ_SAMPLE;
            } else if (contentType == 2 || contentType == 3) {
                openType = ActionType.BUY_SAMPLE;
            } else if (contentType == 4) {
                openType = ActionType.READ_SAMPLE_OTHER;
            }
        }

        ActionMenuItem open = new ActionMenuItem(0,
            openType,
            getResources().getDrawable(AppResources.DrawableRes.ic_open));

        ActionMenuItem openTypeItem = new ActionMenuItem(3,
                ActionType.OPEN_OTHER,
                getResources().getDrawable(AppResources.DrawableRes.ic_open_at));

        ActionMenuItem preview = new ActionMenuItem(1,
                ActionType.PREVIEW,
                getResources().getDrawable(AppResources.DrawableRes.ic_preview));

        ActionMenuItem read = new ActionMenuItem(5,
                ActionType.READ,
                getResources().getDrawable(AppResources.DrawableRes.ic_read));

        ActionMenuItem share = new ActionMenuItem(7,
                ActionType.SHARE,
                getResources().getDrawable(AppResources.DrawableRes.ic_share));

        ActionMenuItem rate = new ActionMenuItem(8,
                ActionType.RATE,
                getResources().getDrawable(AppResources.DrawableRes.ic_rate));

        ActionMenuItem comment = new ActionMenuItem(9,
                ActionType.COMMENT,
                getResources().getDrawable(AppResources.DrawableRes.ic_comment));

        ActionMenuItem bookmark = new ActionMenuItem(10,
                ActionType.BOOKMARK,
                getResources().getDrawable(AppResources.DrawableRes.ic_bookmark));

        String downloadText = getContext().getString(AppResources.StringRes.download);
        ActionMenuItem downloadItem = new ActionMenuItem(15,
                downloadText,
                getResources().getDrawable(AppResources.DrawableRes.ic_download));

        // These become the preview item's sub-items, so back, share, rate, comment, bookmark and
        // download sit under preview rather than at the top level.
        List<ActionMenuItem> chooseItems = new ArrayList<ActionMenuItem>();
        chooseItems.add(back);
        chooseItems.add(share);
        chooseItems.add(rate);
        chooseItems.add(comment);
        chooseItems.add(bookmark);
        chooseItems.add(downloadItem);

        preview.setSubItems(chooseItems);

        final List<ActionMenuItem> items = new ArrayList<>();

        ActionPopupMenu popupMenu = new ActionPopupMenu(getContext(), 1, AppResources.Layout.action_popup_menu);
        popupMenu.setDismissOnSelect(false);
        popupMenu.setOnActionListener(actionListener);
        popupMenu.setItems(items);
        popupMenu.show(view);

        // Items are added after show, in the order read, main action, open elsewhere, with preview
        // last.
        items.add(read);
        items.add(open);
        items.add(openTypeItem);

        // When the app mode differs from the default status string, onPrepareMenu runs once before
        // preview is added and again at the end, so the handler sees the menu twice in that mode
        // and once otherwise.
        String status = AppStateHolder.getInstance().getDataProvider().getAppMode();
        if(!status.equals(getResources().getString(AppResources.StringRes.default_status))) {
            listener.onPrepareMenu(code, popupMenu);
        }

        items.add(preview);

        listener.onPrepareMenu(code, popupMenu);
    }
}
