/*
 * Shows the shopping cart as a full-screen dialog and drives checkout from it. Cart contents live
 * in the static CartStore, which keeps an item list and a payment list side by side with a running
 * price total. The dialog's list adapter, count label, tax line and total all read that store
 * directly rather than holding a copy. onCreateView binds the views and adapter, attaches the
 * adapter to the list and sends a price request for the cart codes. Removing a row edits the store
 * and refreshCart redraws from it, while checkout hands the cart to a PurchaseController whose
 * close callback dismisses this dialog.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.auth.SessionManager;
import com.app.AppConfig;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.cart.CartManager;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.AppResources;
import melnevex.library.DisplayOptions;
import melnevex.libv3.listener.DismissListener;
import melnevex.libv3.older.PurchaseController;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.utilities.AppContext;

/**
 * onCreate calls into the request service passed to the constructor, so it must not be null; the
 * activity is used for the adapters, alert dialogs, toasts and the purchase flow.
 */
public class CartDialogFragment extends DialogFragment {
    private FragmentActivity hostFragment;
    /**
     * One loader singleton and one set of display options serve every cart row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private View rootView;
    private DisplayImageOptions displayOptions = DisplayOptions.getDefaultOptions();
    private SpiceManager spiceManager;
    private ArrayAdapter<PriceInfo> adapter;
    private ListView listView;
    private TextView totalText;
    /**
     * Prices get grouping and exactly two decimals with the default locale's symbols, so 1234
     * prints as 1,234.00 with an English locale.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance());
    private TextView countText;
    /**
     * Attached in initViews to the close and checkout buttons only: close dismisses the dialog,
     * and checkout opens the payment choice.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.removeButton) {
                CartDialogFragment.this.onDismissed();
            } else if (v.getId() == AppResources.Id.closeButton) {
                CartDialogFragment.this.dismiss();
            } else if (v.getId() == AppResources.Id.checkoutButton) {
                CartDialogFragment.this.showPaymentMethods();
            }
        }
    };
    /**
     * Passed to PurchaseController.payCart. When the purchase flow reports it has closed,
     * dismissal is posted to the current thread's Handler queue so it runs after this callback
     * returns, and any exception thrown by dismiss is caught and dropped.
     */
    private DismissListener dismissListener = new DismissListener() {
        @Override
        public void onClose() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CartDialogFragment.this.dismiss();
                    } catch (Exception ex) {

                    }

                }
            });
        }
    };

    public CartDialogFragment(FragmentActivity hostFragment, SpiceManager spiceManager) {
        super();
        this.hostFragment = hostFragment;
        this.spiceManager = spiceManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 11 the Holo themes do not exist, so the plain dialog theme is used there.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        // The request service may be that of the screen that opened the cart (the purchase
        // options), which stops it when it closes: the cart's price and payment requests need it.
        if (!spiceManager.isStarted()) {
            spiceManager.start(hostFragment);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: initViews creates the adapter that setupList attaches, and
        // requestPrices runs only after the list is bound.
        rootView = inflater.inflate(AppResources.Layout.cartDialog, null, false);
        initViews();
        setupList();
        requestPrices();
        return rootView;
    }

    /**
     * Sends the cart's item codes, together with the logged-in user's id, to the cart price
     * service.
     */
    private void requestPrices() {
        // When storage is disabled, no request is sent.
        if (!StorageConfig.enabled) return;
        String userId = "";
        // The login check and the user id come from two different session singletons; the id stays
        // an empty string unless the first one reports a login.
        if (SessionManager.getInstance().isLoggedIn()) {
            userId = String.valueOf(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        }
        List<String> codes = new ArrayList<String>();
        // Type 1 items add only their own code, and other types add their parent code before their
        // own. For example, a type 1 item A and a type 2 item B with parent P give [A, P, B].
        for (CartItem item : CartStore.getItems()) {
            if (item.getType() == 1) {
                codes.add(item.getCode());
            } else {
                codes.add(item.getParentCode());
                codes.add(item.getCode());
            }
        }
        String[] codeArray = codes.toArray(new String[codes.size()]);
        // The request is built by the cart manager's request factory and then run on this dialog's
        // request service.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> response = CartManager.getInstance().getCartRequest().buildCartItemsRequest(codeArray, userId);
        executeRequest(response);
    }

    /**
     * The reply is not read back into the dialog; the views keep showing the prices already held
     * in CartStore.
     */
    private void executeRequest(com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> request) {
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object o) {

            }
        });
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(AppResources.Id.cartList);
        totalText = (TextView) rootView.findViewById(AppResources.Id.totalText);
        countText = (TextView) rootView.findViewById(AppResources.Id.countText);
        // Exactly one item uses the singular unit string, and any other count, including zero,
        // uses the plural one.
        int amountOfItemsOnCart = CartStore.getItems().size();
        if (amountOfItemsOnCart == 1) {
            countText.setText(getActivity().getString(AppResources.StringRes.cartLabel) + " (" + String.valueOf(amountOfItemsOnCart) + getActivity().getString(AppResources.StringRes.itemUnit) + ") ");
        } else {
            countText.setText(getActivity().getString(AppResources.StringRes.cartLabel) + " (" + String.valueOf(amountOfItemsOnCart) + getActivity().getString(AppResources.StringRes.itemUnitPlural) + ") ");
        }
        // The tax label resource doubles as the switch for tax: CartStore.getTotalPrice reads the
        // same string to decide whether to add tax.
        String countryName = LibraryManager.getDefault().getAppContext().getResources().getString(AppResources.StringRes.taxLabel);
        TextView contentTax = (TextView) rootView.findViewById(AppResources.Id.taxText);

        // The same rate of 6 appears in CartStore.getTotalPrice, so the tax line and the total
        // agree.
        int ContentTaxRate = 6;
        // The first item's currency labels the whole cart, and an empty cart gets no currency
        // text.
        String currency = CartStore.getItems().isEmpty() ? "" : CartStore.getItems().get(0).getCurrency();
        // The tax line is hidden only when the label is present and empty.
        if (countryName != null && countryName.isEmpty()) {
            contentTax.setVisibility(View.GONE);
        } else {
            // With a stored total of 200, calculateTax(6) gives 12.0, so the line reads the label,
            // a space, then 12.00 followed directly by the currency, with the colour attribute as
            // written.
            String contentText = "<font color='-65536'>" + countryName + " " + String.format("%.02f", CartStore.calculateTax(ContentTaxRate)) + currency + "</font>";
            contentTax.setText(Html.fromHtml(contentText));
            contentTax.setVisibility(View.VISIBLE);
        }
        // The total already includes tax when the label is set, so 200 shows as 212.00 followed by
        // a space and the currency.
        totalText.setText(priceFormat.format(CartStore.getTotalPrice()) + " " + currency);
        ((ImageView) rootView.findViewById(AppResources.Id.closeButton)).setOnClickListener(buttonClickListener);
        ((Button) rootView.findViewById(AppResources.Id.checkoutButton)).setOnClickListener(buttonClickListener);
        // The adapter is given layout 0 and no backing array: getView inflates its own rows, and
        // both getView and getCount read CartStore, so calling notifyDataSetChanged is enough to
        // show store changes.
        adapter = new ArrayAdapter<PriceInfo>(hostFragment, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View result = convertView;
                // Recycled rows are reused as they are, and only missing ones are inflated.
                if (result == null) {
                    LayoutInflater layoutInflater = (LayoutInflater)
                            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    result = layoutInflater.inflate(AppResources.Layout.cartItem, null, true);
                }
                TextView titleText = (TextView) result.findViewById(AppResources.Id.itemTitle);
                TextView priceText = (TextView) result.findViewById(AppResources.Id.itemPrice);
                TextView subtitleText = (TextView) result.findViewById(AppResources.Id.itemSubtitle);
                ImageView imageView = (ImageView) result.findViewById(AppResources.Id.itemImage);
                titleText.setText(CartStore.getItems().get(position).getTitle());
                subtitleText.setText(CartStore.getItems().get(position).getSubtitle());
                priceText.setText(CartStore.getItems().get(position).getCurrency() + " " + priceFormat.format(CartStore.getItems().get(position).getPrice()));
                // Cancelling the pending load before clearing the bitmap stops a recycled row from
                // receiving an image that was started for its earlier position.
                imageLoader.cancelDisplayTask(imageView);
                imageView.setImageBitmap(null);
                imageLoader.displayImage(CartStore.getItems().get(position).getImageUrl(), imageView,
                        displayOptions);
                // The listener is replaced on every bind, so it always holds the position this row
                // currently shows.
                result.findViewById(AppResources.Id.removeButton).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRemoveConfirm(position);
                    }
                });
                return result;
            }

            @Override
            public int getCount() {
                return CartStore.getItems().size();
            }
        };
    }

    /**
     * Asks for confirmation before removing a row; the position is the row index captured when the
     * row was last bound.
     */
    private void showRemoveConfirm(final int position) {

        String version = AppContext.getStringOrError(CartDialogFragment.this.getActivity(), AppResources.StringRes.removeItemMessage);
        AlertHelper.show(hostFragment, true, getActivity().getString(AppResources.StringRes.confirmTitle), version,
                getActivity().getString(AppResources.StringRes.confirmLabel), getActivity().getString(AppResources.StringRes.cancelLabel),
                true, true, new AlertHelper.AlertCallback() {
                    @Override
                    public void onConfirm() {
                        // Removing from the store first lets refreshCart recount, re-price and
                        // redraw from the updated lists.
                        CartStore.removeItem(position);
                        refreshCart();
                    }
                }, new AlertHelper.NegativeCallback() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * On cart updated
     */
    private void refreshCart() {
        int amountOfItemsOnCart = CartStore.getItems().size();
        // With no items left, the count label shows the empty-cart text and the total is cleared.
        if (amountOfItemsOnCart == 0) {
            countText.setText(AppContext.getStringOrError(getActivity(), AppResources.StringRes.emptyCart));
            totalText.setText("");
        } else {
            if (amountOfItemsOnCart == 1) {
                countText.setText(getActivity().getString(AppResources.StringRes.cartLabel) + "(" + String.valueOf(amountOfItemsOnCart) + " " + AppContext.getStringOrError(CartDialogFragment.this.getActivity(), AppResources.StringRes.itemUnit) + ") : ");
            } else {
                countText.setText(getActivity().getString(AppResources.StringRes.cartLabel) + "(" + String.valueOf(amountOfItemsOnCart) + " " + AppContext.getStringOrError(CartDialogFragment.this.getActivity(), AppResources.StringRes.itemUnitPlural) + ") : ");
            }

            String countryName = LibraryManager.getDefault().getAppContext().getResources().getString(AppResources.StringRes.taxLabel);
            TextView contentTax = (TextView) rootView.findViewById(AppResources.Id.taxText);

            int ContentTaxRate = 6;
            if (countryName != null && countryName.isEmpty()) {
                contentTax.setVisibility(View.GONE);
            } else {
                // Reading item 0 is in range here because this branch runs only for a non-empty
                // cart.
                contentTax.setText(Html.fromHtml("<font color='-65536'>" + countryName + " " + String.format("%.02f", CartStore.calculateTax(ContentTaxRate)) + CartStore.getItems().get(0).getCurrency() + "</font>"));
                contentTax.setVisibility(View.VISIBLE);
            }
            totalText.setText(priceFormat.format(CartStore.getTotalPrice()) + " " + CartStore.getItems().get(0).getCurrency());
        }
        // Makes the list call getCount and getView again, so the removed row disappears.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the payment method picker, or starts the payment directly when only one method exists.
     */
    private void showPaymentMethods() {
        // An empty cart only shows a toast, and no payment starts.
        if (CartStore.getItems().isEmpty()) {
            FragmentNavigator.showToast(hostFragment, AppContext.getStringOrError(CartDialogFragment.this.getActivity(), AppResources.StringRes.emptyCart), Toast.LENGTH_SHORT);
        } else {

            final StorageConfig.StorageOption[] options = StorageConfig.options;
            // With exactly one storage option the picker is skipped and that option's payment
            // starts at once.
            if (options.length == 1) {

                this.startPayment(0);
                return;
            } else {
                // Each row shows an option's label and, when it has one, its drawable on the left.
                ListAdapter storageAdapter = new ArrayAdapter<StorageConfig.StorageOption>(hostFragment, android.R.layout.select_dialog_item, android.R.id.text1, options) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv = (TextView) v.findViewById(android.R.id.text1);
                        // An id of 0 means the option has no icon.
                        if (options[position].id != 0) {
                            // The icon is sized to 48 by 30 dp and rounded to the nearest pixel,
                            // so a density of 2.0 gives 96 by 60 px.
                            float heightPixel = hostFragment.getResources().getDisplayMetrics().density * 30.0f;
                            float widthPixel = hostFragment.getResources().getDisplayMetrics().density * 48.0f;
                            int heightPixels = (int) (heightPixel + 0.5f);
                            int widthPixels = (int) (widthPixel + 0.5f);
                            Drawable d = hostFragment.getResources().getDrawable(options[position].id);
                            d.setBounds(0, 0, widthPixels, heightPixels);
                            tv.setCompoundDrawables(d, null, null, null);
                        }
                        tv.setTextSize(14);
                        // 5 dp of padding rounded to pixels: a density of 1.5 gives 7.5 + 0.5 = 8
                        // px.
                        tv.setCompoundDrawablePadding((int) (hostFragment.getResources().getDisplayMetrics().density * 5.0f + 0.5f));
                        return v;
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(hostFragment);
                LayoutInflater inflater = (LayoutInflater) hostFragment.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View titleView = inflater.inflate(AppResources.Layout.paymentTitle, null);
                TextView titleText = (TextView) titleView.findViewById(AppResources.Id.paymentTitleText);
                // The note text is 10 sp on phones and 14 sp on tablets.
                if (!AppConfig.isTablet) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                String keepItMind = AppContext.getStringOrError(CartDialogFragment.this.getActivity(), AppResources.StringRes.paymentNote);
                // When the payment note string is empty, the title text is hidden and the custom
                // title adds nothing visible.
                if (keepItMind.isEmpty()) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(Html.fromHtml("<font color='-65536'>" + keepItMind + "</font>"));
                    titleText.setPadding(30, 30, 30, 30);
                    titleText.setVisibility(View.VISIBLE);
                }
                builder.setCustomTitle(titleView);
                // The tapped row index maps straight to the same index in StorageConfig.options
                // inside startPayment.
                builder.setAdapter(storageAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPayment(which);
                    }

                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void startPayment(int position) {
        // The option's order value, not its list index, is the code handed to the purchase flow.
        int code = StorageConfig.options[position].order;
        // Each checkout builds a new controller on this dialog's request service and passes the
        // dismiss listener so that the cart closes when the flow ends.
        PurchaseController controller = new PurchaseController(hostFragment, spiceManager);
        controller.payCart(code, dismissListener);
    }

    /**
     * Set up list
     */
    private void setupList() {
        listView.setAdapter(adapter);
        // The divider height is given in pixels.
        listView.setDividerHeight(2);
    }

    private void onDismissed() {


    }

    /**
     * Contract for cart entries. getPrice is summed as an int into CartStore's total, and getType
     * decides which codes requestPrices sends.
     */
    public interface CartItem {
        String getName();

        String getTitle();

        String getSubtitle();

        String getImageUrl();

        int getPrice();

        String getCurrency();

        int getType();

        String getCode();

        String getParentCode();
    }

    /**
     * Cart store
     */
    public static class CartStore {
        /**
         * Running sum of item prices before tax: addItem and removeItem keep it in step with the
         * items, and clear resets it.
         */
        private static double total;
        /**
         * items and payItems are parallel lists, so index i in one belongs with index i in the
         * other; addItem and removeItem change both at the same index.
         */
        private static List<CartItem> items;
        private static List<PayItemInfo> payItems;

        static {
            items = new ArrayList<CartItem>();
            payItems = new ArrayList<PayItemInfo>();
            total = 0;
        }

        /**
         * Returns the live list, so changes made outside addItem and removeItem would leave total
         * and payItems out of step.
         */
        public static List<CartItem> getItems() {
            return items;
        }

        public static List<PayItemInfo> getPayItems() {
            return payItems;
        }

        // Adds 6% tax when a tax label is configured
        public static double getTotalPrice() {
            String countryName = LibraryManager.getDefault().getAppContext().getResources().getString(AppResources.StringRes.taxLabel);
            int ContentTaxRate = 6;
            double totalAmount;
            if (!countryName.isEmpty()) {
                // With a label set and a total of 250, the result is 250 * 6 / 100 + 250 = 265.
                totalAmount = (total * ContentTaxRate) / 100 + total;
            } else {
                totalAmount = total;
            }
            return totalAmount;
        }

        public static double calculateTax(int taxRate) {
            // With a total of 200 and a rate of 6, the tax is 12.0.
            return (total * taxRate) / 100;
        }

        public static void clear() {
            items.clear();
            payItems.clear();
            total = 0;
        }

        public static void addItem(CartItem cartItem, PayItemInfo payItemInfo) {
            // New entries go to the front, so the newest item is row 0 in the dialog.
            items.add(0, cartItem);
            payItems.add(0, payItemInfo);
            total += cartItem.getPrice();
        }

        public static void removeItem(int position) {
            // The price is read before removal. An out-of-range position throws from get before
            // any of the three fields changes.
            total -= items.get(position).getPrice();
            items.remove(position);
            payItems.remove(position);
        }
    }
}
