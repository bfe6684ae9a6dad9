/*
 * Shows a book's preview pages in a swipeable gallery of two-page spreads. A trial button opens
 * the purchase dialog, and share buttons hand the book to a ShareHelper. On the first start it
 * fills `pages` with one empty FileUrls per page, then requests previews one page at a time. Each
 * response swaps the real page into its slot and triggers the next request. The gallery adapter
 * reads `pages` directly. Refreshes are batched through `loadedCount` and `pageLimit`. An empty
 * response or any failed image shows a single error alert and closes the dialog.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.auth.SessionManager;
import melnevex.lib.analytics.BaseActivity;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.data.FileUrls;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.library.ContentActionListener;
import melnevex.library.DisplayOptions;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.PreviewRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.purchase.PurchaseDialogFragment;
import melnevex.libv3.ui.product.model.catalog.BookCatalogItem;
import melnevex.libv3.utilities.ShareHelper;

public class BookPreviewDialog extends DialogFragment {
    private FragmentActivity host;
    private BookInfo book;
    private FragmentManager fragmentManager;
    private MagazineRequestResult magazine;
    /**
     * Passed to DeviceInfo.getBookTypeName only to label the preview-tracking event in onCreate.
     */
    private final int trackingType;
    /**
     * Set once by showLoadError, so the alert and dismiss happen at most once even when several
     * images fail.
     */
    private boolean errorShown;
    /**
     * Keeps the host activity and fragment manager given by the caller, and uses them instead of
     * getActivity() for tracking, resources, sharing and the purchase dialog.
     */
    public BookPreviewDialog(FragmentActivity context, BookInfo book,FragmentManager fm,
                             MagazineRequestResult magazine,int trackingType) {
        super();
        host = context;
        this.book = book;
        this.fragmentManager = fm;
        this.trackingType =  trackingType;
        this.magazine = magazine;
    }
    
    /**
     * Started in onStart and stopped in onStop, so it is only live while the dialog is visible.
     */
    protected ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = DisplayOptions.getDefaultOptions();

    /**
     * Built in setupGallery from onCreateView, so it exists before any preview response calls
     * notifyDataSetChanged on it.
     */
    private ArrayAdapter<WidgetInfo> previewAdapter;

    /**
     * Scratch fields that getView overwrites for each position it draws; they are not tied to any
     * one gallery item.
     */
    private FileUrls rightPage;
    private FileUrls leftPage;

    private View rootView;

    private RelativeLayout footerLayout;
    
    private boolean isSubscriber;

    private ContentActionListener callback;

    private ShareHelper pageNavigator;

    public void setCallback(ContentActionListener callback) {
        this.callback = callback;
    }

    /**
     * Shared by all five footer buttons and told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.trial_button) {
                // This dialog is dismissed first, then the purchase dialog is shown on the stored
                // fragment manager.
                dismiss();
                showPurchaseDialog();
            } else if (view.getId() == R.id.btn_prev) {
                onPreviousClick();
            } else if (view.getId() == R.id.btn_next) {
                onNextClick();
            } else if (view.getId() == R.id.btn_line) {
                pageNavigator.shareByLine();
            }else if (view.getId() == R.id.btn_facebook) {
                pageNavigator.shareByOther();
            }
        }
    };

    /**
     * Both lists are cleared and refilled by loadPrices each time the trial button is pressed.
     */
    private List<PriceInfo> nonTestPrices = new ArrayList<PriceInfo>();
    private List<PriceInfo> userTestPrices = new ArrayList<PriceInfo>();
    /**
     * Only set when getView draws the last spread of a book with an even page count, as the index
     * of its lone left page.
     */
    private int lastPageIndex;
    /**
     * Counts successful preview responses, used with pageLimit to decide when to refresh the
     * gallery.
     */
    private int loadedCount = 0;
    /**
     * Refresh threshold that grows by 5 each time it is passed. With the start value of 5, the
     * gallery refreshes at the 6th response and then the limit becomes 10.
     */
    private int pageLimit = 5;
    /**
     * One slot per book page, filled with empty FileUrls by addPlaceholderPages and replaced in
     * place as previews arrive. Its size drives the adapter's count and spread layout.
     */
    private List<FileUrls> pages =  new ArrayList<FileUrls>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API levels below 11 use the platform dialog theme; newer ones use the app's
        // PreviewDialog style.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PreviewDialog);
        }
        // Any exception is swallowed, including a host that is not a BaseActivity, so tracking
        // cannot stop the dialog from being created.
        try {
            ((BaseActivity) host).getTracker().trackIssuePreviewed(book,
                DeviceInfo.getBookTypeName(trackingType));
        }catch (Exception e) {
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        rootView = inflater.inflate(R.layout.dialog_book_preview, null,false);
        final ImageView trialTextView = (ImageView) rootView.findViewById(R.id.trial_button);
        // Hidden until the first preview page arrives; its click listener is set below.
        trialTextView.setVisibility(View.GONE);

        final ImageView btnPrev = (ImageView) rootView.findViewById(R.id.btn_prev);
        final ImageView btnNext = (ImageView) rootView.findViewById(R.id.btn_next);
        final ImageView btnLine = (ImageView) rootView.findViewById(R.id.btn_line);
        final ImageView btnFacebook = (ImageView) rootView.findViewById(R.id.btn_facebook);

        btnPrev.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);
        btnLine.setOnClickListener(clickListener);
        btnFacebook.setOnClickListener(clickListener);
        trialTextView.setOnClickListener(clickListener);


        footerLayout = (RelativeLayout)rootView.findViewById(R.id.footer_layout);
        // Tapping the footer background, outside its buttons, closes the preview.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setupGallery(getActivity());
        return rootView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Pages are only built and requested when the list is empty, so a stop and restart does
        // not add duplicate placeholders or restart the request chain.
        if (pages.isEmpty()) {
            initPages();
        }
        // Recreated on every start with the host, the book and a fixed type of 2.
        pageNavigator = new ShareHelper(host, book, 2);
    }

    @Override
    public void onStop() {
        // Pending preview requests are cancelled before the service is stopped.
        spiceManager.cancelAllRequests();
        spiceManager.shouldStop();
        super.onStop();
    }
    
    /**
     * Placeholders must exist before the first request, because handleResult replaces slots by
     * index and would fail on an empty list.
     */
    private void initPages() {
        
        int pageCount = book.getPageCount();
        addPlaceholderPages(pageCount);
        loadPreview(0, book.getCode());
        
    }

    private void addPlaceholderPages(int pageCount) {
        for (int i = 0; i < pageCount; i++) {
            pages.add(new FileUrls());
        }
    }

    /**
     * Prices and subscriber state are refreshed first, then a PurchaseDialogFragment of type 2 is
     * opened for this book with the same ContentActionListener set through setCallback.
     */
    private void showPurchaseDialog() {
        loadPrices();
        List<BookInfo> books = new ArrayList<BookInfo>();
        books.add(book);
        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(2);
        purchaseDialog.setPurchaseListener(callback);
        purchaseDialog.setBook(new BookCatalogItem(books.get(0),2));
        purchaseDialog.show(fragmentManager,"");
    }

    /**
     * Sets isSubscriber from the current session and refills the two price lists from the book's
     * price getters.
     */
    private void loadPrices() {
        userTestPrices.clear();
        nonTestPrices.clear();
        
        if (melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().isSubscribed()) {
            isSubscriber = true;
        }else {
            isSubscriber = false;
        }

        final List<PriceInfo> userTestPrice = book.getSubListPricesAllMethodForUserTest();

        userTestPrices.addAll(userTestPrice);

        final List<PriceInfo> nonTestPrice ;
        // The AISWEB_TH root uses its own getter; any other root is passed as the method key.
        if (StorageConfig.customRoot.equals("AISWEB_TH")) {
            nonTestPrice = book.getSubListPricesForNonUsertest_AIS_WEBTH_Method();
        }else {
            nonTestPrice = book.getSubListPricesForNonUsertestByMethod(StorageConfig.customRoot);
        }
        nonTestPrices.addAll(nonTestPrice);
        
    }

    private void onPreviousClick() {
        pageNavigator.shareByFacebook();
    }

    private void onNextClick() {
        pageNavigator.shareByTwitter();
    }

    /**
     * Requests the preview for one page; on success handleResult requests the next one, so pages
     * load strictly in sequence. Failures, API errors and not-modified responses end the chain
     * without touching the UI.
     */
    private void loadPreview(final int pageId, final String bookId) {
        // Without a logged-in session, a toast is shown and nothing is requested, so all slots
        // stay placeholders.
        if (!SessionManager.getInstance().isLoggedIn()) {
            Toast.makeText(getActivity(), "Please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        ServiceHub.Companion.getInstance().getObUserLibraryAPI()
                .previewMagazinePages(pageId, bookId,
                        SessionManager.getInstance().getSession().getToken().getAccessToken(), new ResultListener() {
                            @Override
                            public void onSuccess(Object result) {
                                PreviewRequestResult response = (PreviewRequestResult) result;
                                handleResult(response);
                            }

                            @Override
                            public void onFailure(String reason) {

                            }

                            @Override
                            public void onNotModified(Object result) {
                                PreviewRequestResult response = (PreviewRequestResult) result;
                                handleNotModified(response);
                            }

                            @Override
                            public void onApiError(ApiError error) {

                            }

                            public void handleResult(PreviewRequestResult response) {
                                List<FileUrls> results = response.getResult();
                                // An empty result shows the load error, which dismisses the
                                // dialog; the block below is then skipped.
                                if(results.size() == 0){
                                    showLoadError();
                                }
                                if (results.size() > 0) {
                                    rootView.findViewById(R.id.trial_button).setVisibility(View.VISIBLE);
                                    FileUrls fileUrls = results.get(0);
                                    // The slot index comes from the returned file id, not from the
                                    // requested pageId, and the next request follows on from it.
                                    int pid = Integer.parseInt(fileUrls.getFileId());
                                    // Removing and reinserting at pid replaces the placeholder
                                    // while keeping the list size equal to the page count.
                                    pages.remove(pid);
                                    pages.add(pid , fileUrls);
                                    // Slots 0 to 4 fall in the first spreads, so they are
                                    // refreshed at once for the user to see.
                                    if (pid < 5) {
                                        previewAdapter.notifyDataSetChanged();
                                    }
                                    loadedCount++;
                                    // The gallery is also refreshed when loadedCount reaches the
                                    // slot count. For a 3-page book, the 3rd response triggers it
                                    // even though the limit of 5 is not yet passed.
                                    if (loadedCount > pageLimit || loadedCount >= pages.size()) {
                                        previewAdapter.notifyDataSetChanged();
                                        pageLimit += 5;
                                    }
                                    // pages are requested one after another
                                    pid++;
                                    // The chain stops after the book's last page, at pid ==
                                    // getPageCount().
                                    if (pid < book.getPageCount()) {
                                        loadPreview(pid, book.getCode());
                                    }
                                }

                            }

                            public void handleNotModified(PreviewRequestResult response) {
                                
                            }
                        });
    }
    /**
     * Must run after rootView is inflated. The adapter holds no items of its own: getCount and
     * getView are overridden to read `pages`.
     */
    private void setupGallery(final Context context) {
        final Gallery gallery = (Gallery) rootView.findViewById(R.id.gallery_preview);
        gallery.setVisibility(View.VISIBLE);
        previewAdapter = new ArrayAdapter<WidgetInfo>(context, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {


                View view = convertView;
                if (view == null) {
                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = li.inflate(R.layout.item_book_preview_page, null);
                }
                ProgressBar pLeft = (ProgressBar) view.findViewById(R.id.progress_left);
                ProgressBar pRight = (ProgressBar) view.findViewById(R.id.progress_right);
                ImageView rlLeft = (ImageView) view.findViewById(R.id.layout_left);
                ImageView rlRight = (ImageView) view.findViewById(R.id.layout_right);

                ImageLoader loader = ImageLoader.getInstance();

                // each item shows a spread of two pages; the first item shows only the first page
                int index = position * 2;
                if (position == 0) {
                    rightPage = pages.get(index);
                    leftPage = null;
                } else if (position == (pages.size() / 2)) {
                    // With an even count, the last spread holds only the final page on the left.
                    // With 4 pages, position 2 shows pages[3] alone; with 5 pages, it shows
                    // pages[3] and pages[4].
                    if (pages.size() % 2 == 0) {
                        leftPage = pages.get(index - 1);
                        rightPage = null;
                        lastPageIndex = index - 1;
                    } else {
                        leftPage = pages.get(index - 1);
                        rightPage = pages.get(index);
                    }
                } else {
                    leftPage = pages.get(index - 1);
                    rightPage = pages.get(index);
                }

                // Recycled item views may have had a side hidden before, so each side's visibility
                // is set on both branches.
                if(leftPage != null){
                    ImageView imgLeft = (ImageView) view.findViewById(R.id.img_left);
                    loader.displayImage(leftPage.getPrimaryUrl(), imgLeft, displayOptions, imageListener);
                    rlLeft.setVisibility(View.VISIBLE);
                }else {
                    rlLeft.setVisibility(View.GONE);
                    pLeft.setVisibility(View.GONE);
                }
                if (rightPage != null) {
                    ImageView imgRight = (ImageView) view.findViewById(R.id.img_right);                    
                    loader.displayImage(rightPage.getPrimaryUrl(), imgRight, displayOptions, imageListener);
                    rlRight.setVisibility(View.VISIBLE);
                } else {
                    rlRight.setVisibility(View.GONE);
                    pRight.setVisibility(View.GONE);
                }
                return view;
            }

            // Shared by every image in the gallery.
            private ImageLoadingListener imageListener = new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    // A failure on any single page image closes the whole preview through
                    // showLoadError.
                    showLoadError();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
            
            @Override
            public int getCount() {

                // The first spread holds one page and each later spread two, so the count is 1 +
                // size/2. For example, 5 pages give 3 items (0 | 1,2 | 3,4) and 4 pages give 3
                // items (0 | 1,2 | 3).
                if (pages != null) {
                    if (pages.isEmpty()) {
                        return 0;
                    }
                    return 1 + (pages.size() / 2);
                }
                return 0;
            }

        };

        gallery.setAdapter(previewAdapter);

    }

    /**
     * Shows the preview error alert using the host's resources, cancels pending requests so the
     * chain stops, and dismisses the dialog.
     */
    private void showLoadError() {
        if (!errorShown) {
            errorShown = true;
            Resources res = host.getResources();
            AlertHelper.showAlert(host, false, res.getString(R.string.preview_error_title), res.getString(R.string.preview_error_message),
                res.getString(R.string.preview_error_button), null, true, true, null, null);
            spiceManager.cancelAllRequests();
            dismiss();
        }
    }
    
}
