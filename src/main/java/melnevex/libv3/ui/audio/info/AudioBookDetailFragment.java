/*
 * Shows the detail screen for one audiobook and lets the user sample, buy, wishlist, share or open
 * it. The book arrives through setBookData, which must run before the view is created, because
 * onCreateView, initViews and bindBookData read bookData and the bookInfo taken from it.
 * bindBookData fills the text fields, starts the price lookup and switches the controls between
 * the owned and not-owned states; purchaseListener1 later flips them to owned. Sample playback
 * goes through the shared MediaPlayer from MediaPlayerHolder and pauses, then resumes, whatever
 * MusicService was playing. Network calls run either through spiceManager, which is started in
 * onStart and stopped in onStop, or through ServiceHub listeners; share data is fetched once and
 * cached in shareInfo.
 */
package melnevex.libv3.ui.audio.info;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.AppConfig;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.ShareCore;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfo;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleResponse;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.TimeFormatter;
import melnevex.lib.v3.data.adapter.facebookshare.AudioFacebookShareInfo;
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.library.DisplayOptions;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.tab.AudioTabFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.ExpandableTextView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.purchase.PurchaseListFragment;
import melnevex.libv3.ui.product.model.catalog.AudioCatalogItem;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.LinkOpener;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShopItemController;

/**
 * The lint suppression allows a fragment that is configured through setBookData rather than
 * through an arguments Bundle. The caller must therefore call setBookData on the instance before
 * it is shown.
 */
@SuppressLint("ValidFragment")
public class AudioBookDetailFragment extends BaseFragmentHost {

	/**
	 * Catalog response for the book on screen. It is read by most methods, including requestPrice
	 * and the price text, so it must be non-null before onCreateView or onStart runs.
	 */
	private AudioCatalogBookInfoCore bookData;
	/**
	 * Ownership flag set by checkPurchased and by purchaseListener1. It is passed into
	 * updateActionButtons so wishlist buttons stop being toggled once the book is owned.
	 */
	private boolean purchased;
	/**
	 * Built once in setBookData from bookData. Both listen-button handlers hand it to
	 * AudioOfflineHelper to start full playback.
	 */
	private ObAudioBookInfo shareBookInfo;

	private TextView titleText, countryText;
	private TextView descriptionText;
	private TextView priceText,priceDigitalText;
	private TextView publisherValue;
	private TextView authorValue;
	private TextView categoryValue;
	private TextView subCategoryValue;
	private TextView categoryLabel;
	private TextView subCategoryLabel;
	private TextView typeText;
    private TextView languageText;
    private TextView chapterText;
    private TextView narratorValue;
    private TextView narratorLabel;
    private TextView isbnText;
    private TextView durationText;
    private TextView sizeText;
    private TextView publisherLabel;
    private ImageView twitterButton;
    private ImageView line;
    private ImageView shareButton;
    private ImageView openBookImage;
    private ImageView infoButton;
	/**
	 * The sample_button image is kept in step with the separate play and stop sample buttons by
	 * toggleSamplePlayback, onPlayerPrepared, stopPlayback and onStop.
	 */
	private ImageView mainActionButton;
	private ImageView buyButton;
	
	private V3BookImageViewCustom coverImage;
	
	private ImageView leftIcon, rightIcon, playSampleButton, stopSampleButton;
	private View rootView;

	private LinearLayout detailsPanel;
	private TextView descriptionTab;
	private TextView detailsTab;

	private RelativeLayout addWishListButton, removeWishListButton;
	
	/**
	 * RoboSpice request runner. It is started in onStart, stopped in onStop, and also lent to
	 * ShopItemController, AudioPriceLoader, PurchaseListFragment and DeepLinkHandler.
	 */
	private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);

	private ImageView listenButton,facebookButton;
	/**
	 * progressDialog is created in initViews and covers the price load triggered by a buy click.
	 * loadingDialog is created lazily by ensureLoadingDialog for share-info and widget requests.
	 */
	private LoadingDialogHelper progressDialog,loadingDialog;
	private final String logTag = "AudioBookDetailFragment";

	/**
	 * Cleared and refilled on each bindBookData, so it holds at most the one current response.
	 */
	private List<AudioCatalogBookInfoCore> bookCores = new ArrayList<>();
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = DisplayOptions.getDefaultOptions();
	/**
	 * Play or stop toggle read by toggleSamplePlayback. The play and stop buttons preset it to the
	 * opposite value so that their click always starts or always stops.
	 */
	private boolean samplePlaying;
    private String authorName;
	private String contentType;
	private boolean loggedIn;
    private ExpandableTextView descriptionView;
	private AudioCatalogBookInfo bookInfo;
	/**
	 * Cached share response, null until requestShareInfo2 succeeds. Each share entry point checks
	 * it and fetches it only when missing.
	 */
	private ShareCore shareInfo;
	/**
	 * Code of the linked book found by loadBookCode. It stays null unless the cross-sale response
	 * names a book.
	 */
	private String bookCode;
	private TimeFormatter timeFormatter;
	private ProgressBar loadingProgress;
    /**
     * True when MusicService reported audio playing at the moment the sample became ready.
     * onPause, sample completion and the stop button then resume that audio.
     */
    private boolean samplePrepared;

    /**
     * Gates buyBook. While false, a buy click first loads the price and then re-enters the buy
     * flow.
     */
    private boolean priceLoaded = false;
    @Override
	public void onStart() {
		super.onStart();
		sendAnalyticsEvent(getScreenName());
		spiceManager.start(getActivity());
        // The wishlist state is only asked for with a session, because requestWishListStatus reads
        // the user's access token and id.
        if (SessionManager.getInstance().isLoggedIn())
            requestWishListStatus(bookData.getData().getId());
        loadBookCode();
        Log.d("audiodetail","1");
	}
	
	@Override
	public void onStop() {
		// Stops the request runner and returns the sample controls to their idle look.
		// refreshContainer stops and resets the shared player so a later sample can set a new data
		// source.
		super.onStop();
		spiceManager.shouldStop();
		loadingProgress.setVisibility(View.GONE);
		stopSampleButton.setVisibility(View.GONE);
		mainActionButton.setImageResource(AppResources.DrawableRes.sample_play);
        refreshContainer();
	}

    /**
     * Every call goes back to the MediaPlayerHolder singleton, so all sample code in this class
     * acts on the same shared player instance.
     */
    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getPlayer();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view was already inflated, the same rootView is returned with its bound
		// listeners. initViews and bindBookData then run only once per fragment instance.
		if(rootView != null)
			return rootView;
	    
		rootView = inflater.inflate(AppResources.Layout.fragment_audio_book_detail, container, false);
		
		initViews();
		return rootView;
	}
	
	/**
	 * Left empty; content is built by initViews from onCreateView.
	 */
	@Override
	protected void createContent() {
	}
	
	/**
	 * Sends a Google Analytics screen view under getScreenName with custom dimension 6 set to
	 * "audio", 8 to the book id and 12 to the title. Nothing is sent when the id is 0 or the title
	 * is empty. bookInfo must already be bound, which holds when bindBookData got past its early
	 * return.
	 */
	private void sendAnalyticsEvent(String text) {
		if(bookData.getData().getId() == 0 || "".equals(bookInfo.getTitle()))
			return;
		Tracker tracker = ((AnalyticsTracker) getActivity().getApplication()).getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
		tracker.setScreenName(getScreenName());
		tracker.send(
				new HitBuilders.ScreenViewBuilder()
						.setCustomDimension(6, "audio")
						.setCustomDimension(8, String.valueOf(bookData.getData().getId()))
						.setCustomDimension(12,bookInfo.getTitle())
						.build()
		);
	}
	
	@Override
	protected String getScreenName() {
		return "shop-detail";
	}
	
	/**
	 * Returns at once when the app_name string resource differs from StorageConfig.appName.
	 * Otherwise it calls the catalog API chosen by bookType: 1 fetches a book, 4 fetches audio,
	 * and any other value fetches a magazine issue. The three success handlers are identical and
	 * show the info button bound to the book id. Failure, API-error and not-modified results
	 * change nothing on screen.
	 */
	public void loadBookStatus(final String bookCode , int bookType, RequestListener<ObMeFreeRequestResult> obMeFreeRequestListener ){
        // Resources and the package name come from FragmentTabs.currentActivity, not this
        // fragment's activity, so that static must already be set.
        Context context = FragmentTabs.currentActivity;

		if( !context.getResources().getString(AppResources.StringRes.app_name ).equals( StorageConfig.appName)) {
			return;
		}
		if(bookType == 1) {
            ServiceHub.Companion.getInstance().getObMeClientCatalogServiceAPI().fetchBook(bookCode, new ResultListener<ObMeFreeRequestResult>() {
                @Override
                public void onSuccess(ObMeFreeRequestResult result) {
                    // The id is taken from bookData at response time, not from the bookCode
                    // argument. The info dialog therefore always targets the book on this screen.
                    String id = String.valueOf(((AudioCatalogBookInfo) bookData.getData()).getId());
                    if (!id.isEmpty()) {
                        Resources resources = getResources();
                        // The info_icon string resource holds a drawable name, which getIdentifier
                        // resolves to a drawable id in the current activity's package.
                        String name = resources.getString(AppResources.StringRes.info_icon);
                        int resourceId = resources.getIdentifier(name, "drawable", FragmentTabs.currentActivity.getPackageName());
                        infoButton.setImageResource(resourceId);
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    // The click handler captures this id and opens the info link through
                    // showInfoDialog.
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(id);
                        }
                    });
                }

                @Override
                public void onFailure(String description) {
                }

                @Override
                public void onApiError(ApiError apiError) {
                }

                @Override
                public void onNotModified(ObMeFreeRequestResult obMeFreeRequestResult) {

                }
            });
        }else if(bookType == 4){
            ServiceHub.Companion.getInstance().getObMeClientCatalogServiceAPI().fetchAudio(bookCode, new ResultListener<ObMeFreeRequestResult>() {
                @Override
                public void onSuccess(ObMeFreeRequestResult result) {
                    String id = String.valueOf(((AudioCatalogBookInfo) bookData.getData()).getId());
                    if (!id.isEmpty()) {
                        Resources resources = getResources();
                        String name = resources.getString(AppResources.StringRes.info_icon);
                        int resourceId = resources.getIdentifier(name, "drawable", FragmentTabs.currentActivity.getPackageName());
                        infoButton.setImageResource(resourceId);
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(id);
                        }
                    });
                }

                @Override
                public void onFailure(String description) {
                }

                @Override
                public void onApiError(ApiError apiError) {
                }

                @Override
                public void onNotModified(ObMeFreeRequestResult obMeFreeRequestResult) {

                }
            });
        }else {
            ServiceHub.Companion.getInstance().getObMeClientCatalogServiceAPI().fetchMagazineIssue(bookCode, new ResultListener<ObMeFreeRequestResult>() {
                @Override
                public void onSuccess(ObMeFreeRequestResult result) {
                    String id = String.valueOf(((AudioCatalogBookInfo) bookData.getData()).getId());
                    if (!id.isEmpty()) {
                        Resources resources = getResources();
                        String name = resources.getString(AppResources.StringRes.info_icon);
                        int resourceId = resources.getIdentifier(name, "drawable", FragmentTabs.currentActivity.getPackageName());
                        infoButton.setImageResource(resourceId);
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(id);
                        }
                    });
                }

                @Override
                public void onFailure(String description) {
                }

                @Override
                public void onApiError(ApiError apiError) {
                }

                @Override
                public void onNotModified(ObMeFreeRequestResult obMeFreeRequestResult) {

                }
            });
        }


	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		// Login state is captured once here from the session user.
		loggedIn = SessionManager.getInstance().getSession().getUser().isLoggedIn();
		progressDialog = new LoadingDialogHelper(getActivity());
        // The stream type is set before any setDataSource or prepareAsync on the shared player,
        // because MediaPlayer applies it only before preparation.
        getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);

		leftIcon = (ImageView) rootView.findViewById(AppResources.Id.left_icon);
		rightIcon = (ImageView) rootView.findViewById(AppResources.Id.right_icon);
		buyButton = (ImageView) rootView.findViewById(AppResources.Id.buy_button);
		listenButton = (ImageView) rootView.findViewById(AppResources.Id.listen_button);



		titleText = (TextView) rootView.findViewById(AppResources.Id.title_text);
		publisherValue = (TextView) rootView.findViewById(AppResources.Id.publisher_text);
		publisherLabel = (TextView) rootView.findViewById(AppResources.Id.publisher_label);
		authorValue = (TextView) rootView.findViewById(AppResources.Id.author_text);
		descriptionText = (TextView) rootView.findViewById(AppResources.Id.description_text);
		categoryValue = (TextView) rootView.findViewById(AppResources.Id.category_text);
		subCategoryLabel = (TextView) rootView.findViewById(AppResources.Id.sub_category_label);
		subCategoryValue = (TextView) rootView.findViewById(AppResources.Id.sub_category_text);
		categoryLabel = (TextView) rootView.findViewById(AppResources.Id.category_label);
		typeText = (TextView) rootView.findViewById(AppResources.Id.type_text);
		priceDigitalText = (TextView) rootView.findViewById(AppResources.Id.digital_price_text);
		priceText = (TextView) rootView.findViewById(AppResources.Id.price_text);
		coverImage = (V3BookImageViewCustom) rootView.findViewById(AppResources.Id.cover_image);

		mainActionButton = (ImageView) rootView.findViewById(AppResources.Id.sample_button);
		languageText = (TextView) rootView.findViewById(AppResources.Id.language_text);
		chapterText = (TextView) rootView.findViewById(AppResources.Id.chapter_text);
		narratorValue = (TextView) rootView.findViewById(AppResources.Id.narrator_text);
		narratorLabel = (TextView) rootView.findViewById(AppResources.Id.narrator_label);
		durationText = (TextView) rootView.findViewById(AppResources.Id.duration_text);
		sizeText = (TextView) rootView.findViewById(AppResources.Id.size_text);
		facebookButton = (ImageView) rootView.findViewById(AppResources.Id.facebook_button);
		twitterButton = (ImageView) rootView.findViewById(AppResources.Id.twitter_button);
        line = (ImageView) rootView.findViewById(AppResources.Id.line_button);
        shareButton = (ImageView) rootView.findViewById(AppResources.Id.share_button);
        openBookImage = (ImageView) rootView.findViewById(AppResources.Id.open_book_button);
        infoButton = (ImageView) rootView.findViewById(AppResources.Id.info_button);
		
		detailsTab = (TextView) rootView.findViewById(AppResources.Id.details_tab);
		detailsPanel = (LinearLayout) rootView.findViewById(AppResources.Id.details_panel);
		descriptionTab = (TextView) rootView.findViewById(AppResources.Id.description_tab);
		
		// Same view id as descriptionText, so descriptionView and descriptionText are one widget.
		// The tab handlers show and hide it while bindBookData writes its text.
		descriptionView = (ExpandableTextView) rootView.findViewById(AppResources.Id.description_text);
		
		loadingProgress = (ProgressBar) rootView.findViewById(AppResources.Id.sample_progress);
		stopSampleButton = (ImageView) rootView.findViewById(AppResources.Id.stop_sample_button);
		playSampleButton = (ImageView) rootView.findViewById(AppResources.Id.play_sample_button);
		isbnText=(TextView) rootView.findViewById(AppResources.Id.isbn_text);
		countryText=(TextView) rootView.findViewById(AppResources.Id.country_text);
		
		// The description tab starts selected, at full alpha with the details panel hidden. The
		// two tab handlers below swap the alphas and the visible panel.
		descriptionTab.setAlpha(1f);
		detailsTab.setAlpha(.5f);
        addWishListButton=(RelativeLayout) rootView.findViewById(AppResources.Id.add_wishlist_button);
        removeWishListButton=(RelativeLayout) rootView.findViewById(AppResources.Id.remove_wishlist_button);
        // Both wishlist buttons share actionClickListener, which dispatches on view id. They stay
        // disabled until updateActionButtons enables them after the wishlist status or a change
        // arrives.
        addWishListButton.setOnClickListener(actionClickListener);
        removeWishListButton.setOnClickListener(actionClickListener);
        addWishListButton.setEnabled(false);
        removeWishListButton.setEnabled(false);
		
		// Neutral starting state. bindBookData then shows either the buy and sample controls or
		// the listen button, depending on ownership.
		buyButton.setVisibility(View.GONE);
        listenButton.setVisibility(View.GONE);
		playSampleButton.setVisibility(View.VISIBLE);
		stopSampleButton.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					onBuyClick();
			}
		});
		// Must run after every findViewById above, since it writes into these views and sets the
		// play, stop, listen and sample listeners.
		bindBookData(bookData);
		detailsTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				descriptionTab.setAlpha(.5f);
				detailsTab.setAlpha(1f);
				descriptionView.setVisibility(View.GONE);
				detailsPanel.setVisibility(View.VISIBLE);
			}
		});

		descriptionTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				descriptionTab.setAlpha(1f);
				detailsTab.setAlpha(.5f);
				descriptionView.setVisibility(View.VISIBLE);
				detailsPanel.setVisibility(View.GONE);
			}
		});

        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });
        twitterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTwitterShareClick();
            }
        });
        // Checks audio status with type code 4, the same code this class passes to checkPurchased,
        // ShopItemController and LinkOpener. The info button is shown by loadBookStatus's own
        // success handler.
        loadBookStatus(String.valueOf(bookData.getData().getId()), 4, new RequestListener<ObMeFreeRequestResult>() {
            @Override
            public void onRequestSuccess(ObMeFreeRequestResult result) {
                String id = String.valueOf(((AudioCatalogBookInfo) bookData.getData()).getId());
                if (!id.isEmpty()) {
                    Resources resources = getResources();
                    String name = resources.getString(AppResources.StringRes.info_icon);
                    int resourceId = resources.getIdentifier(name, "drawable", FragmentTabs.currentActivity.getPackageName());
                    infoButton.setImageResource(resourceId);
                    infoButton.setVisibility(View.VISIBLE);
                }
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(id);
                    }
                });
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {}
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLineShareClick();
            }
        });
        openBookImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deep link is the fixed prefix with bookCode appended. The open-book controls
                // are only made visible in loadBookCode's success handler, which sets bookCode at
                // the same time.
                String opensubbook = "melnevex.melnevex://shop/book/issue?id=";
                opensubbook+= bookCode;
                openBookUrl(1,opensubbook,"");
            }
        });

        // Prefetches share info without a loading dialog so a later share click usually finds
        // shareInfo cached. The callback is empty because requestShareInfo2 already stores the
        // result.
        requestShareInfo2(false, new ShareInfoCallback() {
            @Override
            public void onShareInfoLoaded(ShareCore shareInfo) {
            }
        });
	}

    /**
     * Opens the info link with the localized info title, the book id and content code 4.
     */
    private void showInfoDialog(String id) {
        LinkOpener opener = new LinkOpener(getActivity());
        opener.open(getActivity().getResources().getString(AppResources.StringRes.info_title),id,4);
    }

    /**
     * Hands the link to DeepLinkHandler with the product id, using spiceManager for any request it
     * needs. The image argument is not passed on.
     */
    private void openBookUrl(int productId,String url,String image){
        DeepLinkHandler.openDeepLinkDefault(url, null, 0, getActivity(), spiceManager , productId, false);
    }

	/**
	 * Looks the book up in the local library as content type 4, with the id as a string, for the
	 * current user's id. The answer is stored in purchased and also returned. A session user with
	 * a token must exist.
	 */
	private boolean checkPurchased() {
		purchased = DownloadedBookManager.getInstance2()
				.isAvailableOnLibrary2(getActivity(), 4, "" + bookData.getData().getId(),
                        SessionManager.getInstance().getSession().getUser().getToken().getUserId());
		return purchased;
	}

	/**
	 * One listener for the add-wishlist, remove-wishlist and sample buttons, chosen by view id.
	 * The sample button is attached in bindBookData.
	 */
	private OnClickListener actionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == AppResources.Id.add_wishlist_button) {
				addToWishList();
			} else if (v.getId() == AppResources.Id.remove_wishlist_button) {
                removeFromWishList();
			} else if (v.getId() == AppResources.Id.sample_button) {
                toggleSamplePlayback();
			} 
		}
	};
	
	/**
	 * Given to MusicService when the sample player is attached, so the service can stop the
	 * sample. That call resets the sample controls and the shared player.
	 */
	private MusicService.PlaybackControl playerListener = new MusicService.PlaybackControl() {
		@Override
		public void onPlaybackStopped() {
			stopPlayback();
		}

	};

	@Override
	public void onPause() {
		// If other audio was playing when the sample became ready, it is resumed before the screen
		// is left.
		if( samplePrepared) MusicService.resumeIfNotPlaying();
		super.onPause();
	}
	
	
	/**
	 * Points the shared player at the sample URL and starts async preparation. When the player is
	 * ready, it attaches to MusicService, records whether that service was playing, pauses it,
	 * then starts the sample through onPlayerPrepared. On completion the player is detached and
	 * the earlier audio resumed. Any exception, such as an IOException for the data source or an
	 * IllegalStateException from a player not in its idle state, is only printed.
	 */
	private void startSamplePlayback() {
		try {
            getPlayer().setDataSource(bookInfo.getSampleFileUrl());
            getPlayer().prepareAsync();

            Log.d("Audio.Sample","Preparing");

            getPlayer().setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Without a running MusicService the attach is skipped and samplePrepared
					// keeps its previous value.
					if( MusicService.getInstance() != null) {
						MusicService.getInstance().attachPlayer( mp, playerListener);
						if( MusicService.getInstance().isAudioPlaying()) {
							samplePrepared = true;
						} else
						samplePrepared = false;
					}
					// Called whether or not a service instance exists, so any playing audio is
					// paused before the sample starts.
					MusicService.pauseIfPlaying();
					onPlayerPrepared(mp);
				}
			});

            getPlayer().setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Detaching passes a null player with the same listener. Audio is resumed only
					// when it was playing at prepare time.
					if( MusicService.getInstance() != null) MusicService.getInstance().attachPlayer( null, playerListener);
					if(samplePrepared) MusicService.resumeIfNotPlaying();
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Flips samplePlaying. Stopping resets the controls and the player through stopPlayback.
	 * Starting shows the progress bar, hides both sample buttons, swaps the main button to its
	 * loading image and begins async preparation. For example, the play button presets false, so
	 * this branch starts playback; the stop button presets true, so it stops.
	 */
	private void toggleSamplePlayback() {
		if(samplePlaying) {
			samplePlaying = false;
			stopPlayback();
			playSampleButton.setVisibility(View.VISIBLE);
			stopSampleButton.setVisibility(View.GONE);
		}
		else {
			samplePlaying = true;
			loadingProgress.setVisibility(View.VISIBLE);
			stopSampleButton.setVisibility(View.GONE);
			playSampleButton.setVisibility(View.GONE);
			mainActionButton.setImageResource(AppResources.DrawableRes.sample_loading);

			startSamplePlayback();
		}
	}

	/**
	 * Asks the audio API whether the book is on the user's wishlist, using the access token, the
	 * user id, the app name and the fixed value 2. The boolean in the reply is passed on with the
	 * current purchased flag. A failed request leaves the buttons disabled.
	 */
	private void requestWishListStatus(int bookId) {
        String userSession = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        int profileId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance()
				.getApiClient()
				.getAudioApi()
				.requestAudioIsWishListV2(userSession, 2,
						profileId, StorageConfig.appName, bookId);
		spiceManager.execute(request, new RequestListener<AudioGeneralCore>() {

			@Override
			public void onRequestSuccess(AudioGeneralCore result) {
				updateActionButtons(result.getData().getValue(), purchased);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {}
		});
	}
	
	/**
	 * Enables both wishlist buttons on every call. Their visibility changes only while the book is
	 * not owned: in the wishlist shows remove and hides add, and not in the wishlist shows add and
	 * hides remove, each with a fade. When purchased is true, visibility is left as bindBookData
	 * or purchaseListener1 set it.
	 */
	public void updateActionButtons(boolean present, boolean purchased) {
        addWishListButton.setEnabled(true);
        removeWishListButton.setEnabled(true);
		if( !purchased) {
			if (present) {
                addWishListButton.setVisibility(View.GONE);
                addWishListButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                removeWishListButton.setVisibility(View.VISIBLE);
                removeWishListButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			} else {
                addWishListButton.setVisibility(View.VISIBLE);
                addWishListButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                removeWishListButton.setVisibility(View.GONE);
                removeWishListButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
		}
	}


	/**
	 * Asks the catalog cross-sale API, for content type "audio" and this book's id, for a linked
	 * book. When one is returned, its code is stored and the open-book layout and button are shown
	 * with an icon resolved by name. When no book comes back or the request fails, the controls
	 * are left as they are. bookInfo must be bound first.
	 */
	private void loadBookCode(){
		contentType = "audio";
		String bookId = Integer.toString(bookInfo.getId());
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance()
				.getApiClient().getCatalogApi()
				.createCrossSaleRequest(StorageConfig.appName, contentType, bookId);
		spiceManager.execute(request, new RequestListener<CrossSaleResponse>() {

			@Override
			public void onRequestSuccess(CrossSaleResponse result) {

				if (result.getData().getBook() != null)
				{
					bookCode = result.getData().getBook().getBookCode();


                    LinearLayout openbook =(LinearLayout) rootView.findViewById(AppResources.Id.open_book_layout);
                    openbook.setVisibility(View.VISIBLE);
                    ImageView inviewId = (ImageView) rootView.findViewById(AppResources.Id.open_book_button);
                    inviewId.setVisibility(View.VISIBLE);
                    Resources resourcesv1 = getResources();
                    String namev1 = resourcesv1.getString(AppResources.StringRes.open_book_icon);
                    // The open_book_icon string holds a drawable name, which is resolved in the
                    // application's package.
                    int resourceIdv1 = resourcesv1.getIdentifier(namev1, "drawable", getActivity().getApplicationContext().getPackageName());
                    inviewId.setImageResource(resourceIdv1);
				}
				
			}
			
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				

			}
		});
	}
	
	/**
	 * Sends the add request through a ShopItemController built with content code 4 and this
	 * fragment's request runner. Only the added callback is handled: it switches the buttons to
	 * the in-wishlist state.
	 */
	public void addToWishList() {
        ShopItemController shopItem = new ShopItemController(getActivity(), 4, 3, spiceManager);
        shopItem.addAudioWishList(bookData.getData().getId());
        shopItem.setChangeListener(new ShopItemController.WishListChangeListener() {
            @Override
            public void onWishAdded() {
                updateActionButtons(true, purchased);
            }

            @Override
            public void onWishRemoved() {

            }
        });
	}

	/**
	 * Mirror of addToWishList. A confirmed removal switches the buttons back to the
	 * not-in-wishlist state.
	 */
	public void removeFromWishList() {
        ShopItemController shopItem = new ShopItemController(getActivity(), 4, 4, spiceManager);
        shopItem.removeAudioWishList(bookData.getData().getId());
        shopItem.setChangeListener(new ShopItemController.WishListChangeListener() {
            @Override
            public void onWishRemoved() {
                updateActionButtons(false, purchased);
            }

            @Override
            public void onWishAdded() {
            }
        });
	}



	/**
	 * Called only when the share request succeeds, so a failed fetch ends a share action with no
	 * further effect beyond closing the loading dialog.
	 */
	private interface ShareInfoCallback {
		void onShareInfoLoaded(ShareCore shareInfo);
	}
	
	/**
	 * Loads share data for the bound book, optionally behind the loading dialog. RoboSpice's
	 * default cache flag applies under a key built from the book id. On success the response is
	 * stored in shareInfo before the callback runs, so share helpers can read the field. Both
	 * outcomes dismiss the dialog; when none is showing, the dismiss does nothing.
	 */
	private void requestShareInfo2(boolean showLoading, final ShareInfoCallback callback) {
        if(showLoading)
            showLoading("");
		
		String bookId = "" + bookInfo.getId();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance()
				.getApiClient().getAudioCatalogApi()
				.requestShareInfo(bookId, StorageConfig.appName);
		// The key is a fixed prefix followed by the id, so for id 123 the prefix ends in "123".
		// Each book gets its own cache entry.
		String cacheKey = "key_v3_melnevex_audio_share_detial" + bookId;
		spiceManager.execute(request, cacheKey, AppConfig.RequestFlags.DEFAULT_CACHE , new RequestListener<ShareCore>() {

			@Override
			public void onRequestSuccess(ShareCore result) {
                dismissLoadingDialog();
                AudioBookDetailFragment.this.shareInfo = result;
                callback.onShareInfoLoaded(result);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
                dismissLoadingDialog();
			}
		});
	}

    /**
     * Shares at once with cached data; otherwise it loads the data behind a loading dialog and
     * then shares.
     */
    public void shareToFacebook() {
        if (shareInfo != null)
            shareWithFacebook();
        else {
            requestShareInfo2(true, new ShareInfoCallback() {
                @Override
                public void onShareInfoLoaded(ShareCore shareInfo) {
                    shareWithFacebook();
                }
            });
        }
    }

    /**
     * Wraps the share data for Facebook and shares a link with name, description, picture and link
     * URL under the audio content type. The success, cancel and error results are all ignored.
     */
    private void shareWithFacebook() {
        ShareInfo shareInfo = this.shareInfo.getData();
        AudioFacebookShareInfo facebookShareInfo = new AudioFacebookShareInfo(shareInfo);
        FacebookShareHelper helper = new FacebookShareHelper(getActivity(), ContentType.AUDIO.getIntValue());

        helper.shareLink(facebookShareInfo.getName(), facebookShareInfo.getDescription(), facebookShareInfo.getPictureURL(), Uri.parse(facebookShareInfo.getShareLink()), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {}

            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException e) {}
        });
    }

    /**
     * Same cached-or-fetch pattern as shareToFacebook, ending in shareToTwitter.
     */
    public void onTwitterShareClick() {
        if (shareInfo != null)
            shareToTwitter();
        else {
            requestShareInfo2(true, new ShareInfoCallback() {
                @Override
                public void onShareInfoLoaded(ShareCore shareInfo) {
                    shareToTwitter();
                }
            });
        }
    }

    /**
     * The link URL is sent as both title and text to the Twitter app. String concatenation turns a
     * null link into the text "null".
     */
    private void shareToTwitter() {
        String url = "" + shareInfo.getData().getLinkUrl();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, url);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");

        shareIntent.setPackage("com.twitter.android");

        Intent intent = null;
        try {
            getActivity().startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(url, "UTF-8") + "&t=" + URLEncoder.encode(String.valueOf(url), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * Same cached-or-fetch pattern, ending in the generic chooser.
     */
    public void onShareClick() {
        if (shareInfo != null)
            shareWithChooser();
        else {
            requestShareInfo2(true, new ShareInfoCallback() {
                @Override
                public void onShareInfoLoaded(ShareCore shareInfo) {
                    shareWithChooser();
                }
            });
        }
    }

    /**
     * Builds a chooser whose base intent is an email-type send of the title and link. Every app
     * that accepts a text/plain send is added as a labeled extra entry, except those skipped
     * below. A package whose name contains "android.email" becomes the base intent's target and is
     * still listed too.
     */
    private void shareWithChooser() {
        ShareCore shareInfo = this.shareInfo;
        Resources resources = getResources();

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TITLE, shareInfo.getData().getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareInfo.getData().getLinkUrl());
        sharingIntent.setType("message/rfc822");

        PackageManager pm = getActivity().getPackageManager();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(sharingIntent, resources.getString(AppResources.StringRes.share_chooser_title));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            if (packageName.contains("android.email")) {
                sharingIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("line")) {
                continue;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, shareInfo.getData().getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getData().getLinkUrl());
            intent.setType("text/plain");

            // Each entry targets one exact activity, and its label and icon come from the resolved
            // app.
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

        // With no activity able to handle the chooser, nothing happens and no message is shown.
        try {
            startActivity(openInChooser);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Same cached-or-fetch pattern, ending in shareToLine.
     */
    public void onLineShareClick() {
        if (shareInfo != null)
            shareToLine();
        else {
            requestShareInfo2(true, new ShareInfoCallback() {
                @Override
                public void onShareInfoLoaded(ShareCore shareInfo) {
                    shareToLine();
                }
            });
        }
    }

    /**
     * Sends a fixed title and the link to the Line app. When it is not installed, an alert asks
     * the user to install it.
     */
    private void shareToLine() {
        String url = shareInfo.getData().getLinkUrl();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Melnevex");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("jp.naver.line.android");
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            AlertHelper.showAlert(getActivity(), false, "You don't have Line application!", "Please install some application Line..", "OK", "",true, false, new AlertHelper.AlertCallback() {
                @Override
                public void onConfirm() {}
            },null);
        }
    }

	/**
	 * Returns without binding when the response is null or its file size is zero or negative.
	 * Otherwise it binds bookInfo, starts the price lookup, checks ownership and fills every
	 * field. The price text and requestPrice read the bookData field rather than result, so
	 * callers pass bookData itself, as initViews does.
	 */
	public void bindBookData(AudioCatalogBookInfoCore result) {

        if (result == null || result.getData().getSize() <= 0)
            return;

        bookInfo = result.getData();
        // Starts the price lookup early so priceLoaded is usually true by the time the user taps
        // buy.
        requestPrice(bookInfo.getPaysBuyProductId(), false);

        bookCores.clear();
        bookCores.add(result);

		purchased = checkPurchased();

		// When owned, the buy, sample and add-wishlist controls are hidden and listen is shown.
		// Listen plays the book from shareBookInfo, or shows an alert when that is null.
		if(purchased) {
            buyButton.setVisibility(View.GONE);
            mainActionButton.setVisibility(View.GONE);
            listenButton.setVisibility(View.VISIBLE);

            addWishListButton.setVisibility(View.GONE);
            listenButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if( shareBookInfo != null) {
                        AudioOfflineHelper.playAudioBook(getActivity(), shareBookInfo, spiceManager, new CoverOpenDialog(getActivity()));
                    } else {
                        AppStateHolder.getInstance().getDataProvider().showMessage(getActivity().getResources().getString(AppResources.StringRes.alert_title), getResources().getString(AppResources.StringRes.alert_message));
                    }
                }
            });
        } else {
            buyButton.setVisibility(View.VISIBLE);
            mainActionButton.setVisibility(View.VISIBLE);
            addWishListButton.setVisibility(View.VISIBLE);
            listenButton.setVisibility(View.GONE);
        }

        // Presetting true makes toggleSamplePlayback take its stop branch. Audio that was playing
        // before the sample is then resumed.
        stopSampleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                samplePlaying = true;
                toggleSamplePlayback();
                if( samplePrepared) MusicService.resumeIfNotPlaying();
            }
        });
        // Presetting false makes toggleSamplePlayback take its start branch.
        playSampleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                samplePlaying = false;
                toggleSamplePlayback();
            }
        });


        // The sale date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss'Z' and written back as
        // yyyy-MM-dd. Both formats use the default time zone, with the Z taken as a literal
        // letter, so the output is the input's own date part. A null or malformed value leaves the
        // field unchanged.
        TextView created_date = (TextView) rootView.findViewById(AppResources.Id.sale_date_text);
        String text = result.getData().getSaleDate();
        try {
            String input = text;
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date inputDate = inputFormat.parse(input);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            String outputDate = outputFormat.format(inputDate);
            created_date.setText(outputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        titleText.setText(result.getData().getTitle());
        descriptionText.setText(result.getData().getDescription());
        // A price of -1 shows "N/A". Otherwise it shows two decimals in the default locale
        // followed by the currency, so 49.5 becomes "49.50" and then the currency.
        if( bookData.getData().getPrice() == -1) {
            priceText.setText("N/A");
        } else {
            String price = String.format("%.02f", bookData.getData().getPrice());
            priceText.setText(price + " " + bookData.getData().getCurrency());
        }

        authorName = result.getData().getAuthor();
        bindLinkLabel(publisherLabel, publisherValue, result.getData().getPublisher(), result.getData().getPublisherUrl());
        // The author has no label row, so null is passed for it. The first author URL, and below
        // the first narrator URL, is read with get(0), which assumes each list has at least one
        // entry.
        bindLinkLabel(null, authorValue, authorName, ((AudioCatalogBookInfo)result.getData()).getAuthorURLs().get(0));
        bindLinkLabel(categoryLabel, categoryValue, result.getData().getCategory(), result.getData().getCategoryUrl());
        bindLinkLabel(subCategoryLabel, subCategoryValue, result.getData().getSubCategory(), result.getData().getSubCategoryUrl());
        bindLinkLabel(narratorLabel, narratorValue, result.getData().getNarrator(), ((AudioCatalogBookInfo)result.getData()).getNarratorUrls().get(0));

        final String categoryUrl = result.getData().getCategoryUrl();
        final String subCategoryUrl = result.getData().getSubCategoryUrl();

        // When category and subcategory share the same non-empty URL, the subcategory row and its
        // label are hidden.
        if (categoryUrl != null && !categoryUrl.isEmpty() && subCategoryUrl != null && !subCategoryUrl.isEmpty() && categoryUrl.equals(subCategoryUrl)) {
            subCategoryLabel.setVisibility(View.GONE);
            subCategoryValue.setVisibility(View.GONE);
        }
        typeText.setText("AUDIO");

        imageLoader.displayImage(result.getData().getCoverUrl(), coverImage, displayOptions);

        languageText.setText(result.getData().getLanguage());
        chapterText.setText(String.valueOf(result.getData().getChapter()));
        isbnText.setText(result.getData().getIsbn());
        countryText.setText(result.getData().getCountry());

        timeFormatter = new TimeFormatter();
        long totalDuration = result.getData().getDuration();
        // Duration arrives in seconds and the formatter takes milliseconds, so 3600 is passed as
        // 3,600,000.
        durationText.setText(timeFormatter.formatTime(totalDuration * 1000));
        float sizeFile = result.getData().getSize();
        Log.d("duration",""+sizeFile);
        DecimalFormat decimal = new DecimalFormat("###,##0.00");

        // Size in bytes is divided by 1024 twice and formatted with thousands grouping and two
        // decimals. 5,242,880 bytes shows "5.00 Mb" and 1,572,864 shows "1.50 Mb".
        String showSize = decimal.format((float)sizeFile/1024/1024) + " Mb";
        sizeText.setText(showSize);
        // The sample button is wired last and goes through actionClickListener to
        // toggleSamplePlayback.
        mainActionButton.setOnClickListener(actionClickListener);
	}
	
	/**
	 * Switches the controls to the playing look before starting the prepared player.
	 */
	private void onPlayerPrepared(MediaPlayer mp) {
		loadingProgress.setVisibility(View.GONE);
		stopSampleButton.setVisibility(View.VISIBLE);
		playSampleButton.setVisibility(View.GONE);
		mainActionButton.setImageResource(AppResources.DrawableRes.sample_pause);

        mp.start();
	}
	
	/**
	 * Returns the controls to the idle look, then stops and resets the shared player so the next
	 * sample starts from the idle state.
	 */
	private void stopPlayback() {
		loadingProgress.setVisibility(View.GONE);
		stopSampleButton.setVisibility(View.GONE);
		playSampleButton.setVisibility(View.VISIBLE);
		mainActionButton.setImageResource(AppResources.DrawableRes.sample_play);
	    refreshContainer();
	}
	
	/**
	 * Must be called before the fragment's view is created. It also builds shareBookInfo, whose
	 * link URL is the book id as a string, with the author, title and cover URL copied from the
	 * data.
	 */
	public void setBookData(AudioCatalogBookInfoCore data) {
		this.bookData = data;

        shareBookInfo = new ObAudioBookInfo();
        shareBookInfo.setLinkUrl(String.valueOf(bookData.getData().getId()));
        shareBookInfo.setAuthorName(bookData.getData().getAuthor());
        shareBookInfo.setTitle(bookData.getData().getTitle());
        shareBookInfo.setImageUrl(bookData.getData().getCoverUrl());
	}

	/**
	 * When at least one price comes back, the first is parsed and stored on bookData. The digital
	 * price text is then refreshed from bookData, so an empty list keeps whatever price was
	 * already there.
	 */
	private void onPriceInfoReceived(ArrayList<PriceInfo> priceInfos){
		if( !priceInfos.isEmpty()) bookData.getData().setPaysbuyPriceInfo(priceInfos.get(0).parseToolderPrice());

		priceDigitalText.setText(bookData.getData().getPriceTextDigitalPrice());
	}

	/**
	 * Paid books load the price for this single product id through AudioPriceLoader. Free books
	 * mark the price loaded at once. With procceedToPurchase true, success closes the progress
	 * dialog and re-enters onBuyClick, which now finds priceLoaded true and opens the purchase
	 * list. A load error clears priceLoaded.
	 */
	private void requestPrice( String productId, final boolean procceedToPurchase){
		if( !bookData.getData().isFree()) {
			AudioPriceLoader priceLoader = new AudioPriceLoader(getActivity(), spiceManager);
			ArrayList<String> productIds = new ArrayList<>();
			productIds.add(productId);
			priceLoader.loadPrices(productIds, new AudioPriceLoader.PriceLoadCallback() {
				@Override
				public void onPricesLoaded(ArrayList<PriceInfo> prices) {
                    Log.i(logTag, "onRequestPriceSuccess : ");
                    priceLoaded = true;

                    onPriceInfoReceived(prices);
                    if(procceedToPurchase){
						if( progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

						onBuyClick();
					}
				}

				@Override
				public void onError() {
                    priceLoaded = false;
					Log.i(logTag , "onRequestPriceFail");
				}
			});
		} else {
            priceLoaded = true;
			priceDigitalText.setText(bookData.getData().getPriceTextDigitalPrice());
			if(procceedToPurchase){
				if( progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

				onBuyClick();
			}
		}
	}

	private void onBuyClick(){
		buyBook();
	}

    /**
     * Without a session it shows a toast and the login screen and stops. With a loaded price it
     * opens PurchaseListFragment as a child dialog for this book, reporting back through
     * purchaseListener1. Otherwise it shows the progress dialog and loads the price with purchase
     * continuation.
     */
    private void buyBook() {
		if( !SessionManager.getInstance().isLoggedIn()) {
			Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes.login_required), Toast.LENGTH_SHORT).show();
			AppStateHolder.getInstance().getDataProvider().showLogin(false);
			return;
		}

        if( priceLoaded) {
            SessionManager.getInstance().getSession().getUser().isLoggedIn();
            PurchaseListFragment purchaseListFragment = new PurchaseListFragment(spiceManager);
            purchaseListFragment.setPurchaseListener(purchaseListener1);
            purchaseListFragment.setBook(new AudioCatalogItem(bookData.getData()));
            purchaseListFragment.show(getChildFragmentManager(), "");
        } else {
            progressDialog.showMessage(false, getResources().getString(AppResources.StringRes.loading));
            requestPrice(bookData.getData().getPaysBuyProductId(), true);
        }
	}

	/**
	 * Stops, then resets, the shared player. Reset returns it to the idle state that setDataSource
	 * requires for the next sample.
	 */
	public void refreshContainer() {
        getPlayer().stop();
        getPlayer().reset();
	}

	/**
	 * Of all the ContentActionListener callbacks, only onShow has behavior; every other method is
	 * empty.
	 */
	private ContentActionListener purchaseListener1 = new ContentActionListener() {

		// Called once the purchase has finished: switch the screen to the purchased state.
		@Override
		public void onShow() {
			// Setting purchased here makes later updateActionButtons calls leave the wishlist
			// buttons hidden.
			purchased = true;

            addWishListButton.setVisibility(View.GONE);
			listenButton.setVisibility(View.VISIBLE);
			mainActionButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			listenButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

                    if( shareBookInfo != null) {
                        AudioOfflineHelper.playAudioBook(getActivity(), shareBookInfo, spiceManager, new CoverOpenDialog(getActivity()));
                    } else {
                        AppStateHolder.getInstance().getDataProvider().showMessage(getActivity().getResources().getString(AppResources.StringRes.alert_title), getResources().getString(AppResources.StringRes.alert_message));
                    }
				}
			});
		}

        @Override
        public void onHide() {

        }

		@Override
		public void onPageSelected(int index) {
		}

		@Override
		public void onProgressChanged(int from, int to) {
		}

		@Override
		public void onAuthorClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onSearch(String text) {
		}

		@Override
		public void onTagSelected(String itemId, String title, int position) {
		}

		@Override
		public void onCheckedChanged(String itemId, boolean checked) {
		}

		@Override
		public void onBookSelected(BookInfo book, int position) {
		}

		@Override
		public void onWidgetClicked(WidgetInfo widget, int position) {
		}

		@Override
		public void onVisibilityChanged(boolean loading) {
		}

        @Override
		public void onConnected() {
		}

		@Override
		public void onLikeClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onDisconnected() {
		}

		@Override
		public void onShareClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onRefresh() {
		}

		@Override
		public void onCommentClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onDownloadClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onReadClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onBookClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onFollowClick(View view, String itemId, String title, int position) {
		}

		@Override
		public void onSubscribe() {
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onLogin() {
		}

		@Override
		public void onLogout() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onScrollBottom() {
		}

		@Override
		public void onScrollTop() {
		}

		@Override
		public void onUnsubscribe() {
		}

		@Override
		public void onDataLoaded() {
		}

		@Override
		public void onEmpty() {
		}
	};
	
	/**
	 * A non-empty URL colors the value as a link and opens the widget dialog for that URL on
	 * click; otherwise the value is shown in black. A null or empty text hides the value and, when
	 * given, its label.
	 */
	private void bindLinkLabel(final TextView labelField, final TextView view, String text, final String url) {
		if(view == null)
			return;
		
		if(url != null && !url.isEmpty()) {
			view.setTextColor(getResources().getColor(AppResources.ColorIds.link_text));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showWidgetDialog(url);
				}
			});
		} else {
			view.setTextColor(getResources().getColor(android.R.color.black));
		}
		
		if(text != null && !text.isEmpty()) {
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
			if(labelField != null)
				labelField.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the loading dialog on first use, so showLoading and showWidgetDialog can run before
	 * any share request.
	 */
	private void ensureLoadingDialog() {
		if(loadingDialog == null)
			loadingDialog = new LoadingDialogHelper(getActivity());
	}
	
	/**
	 * An empty message falls back to the localized loading string. Nothing is shown once the
	 * fragment has no activity.
	 */
	private void showLoading(String loadingMessage) {
		ensureLoadingDialog();
		if(getActivity() == null)
			return;
		
		if(loadingMessage.isEmpty()) {
			loadingDialog.showMessage(false, getActivity().getString(AppResources.StringRes.loading));
		} else {
			loadingDialog.showMessage(false, loadingMessage);
		}
	}
	
	/**
	 * Only dismisses a dialog that exists and is showing, so it is called after every request
	 * outcome, including requests that never showed it.
	 */
	private void dismissLoadingDialog() {
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

    /**
     * Shows the loading dialog and fetches the audio widget behind a category, publisher or
     * similar link. On success a child AudioTabFragment opens with the result's title, the result
     * itself, content code 4 and the URL. Every other outcome only closes the dialog.
     */
    private void showWidgetDialog(String url) {
        ensureLoadingDialog();
        showLoading("");
        final String url1 = url;
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidget(url, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                dismissLoadingDialog();
                AudioTabFragment fragment = new AudioTabFragment(result.getResult().getTitle(), true, result, 4, url1);
                fragment.show(getChildFragmentManager(), "");
            }

            @Override
            public void onFailure(String description) {
                dismissLoadingDialog();
            }

            @Override
            public void onApiError(ApiError apiError) {
                dismissLoadingDialog();
            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult obAudioWidgetCoreRequestResult) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Observer callback: a CONFIG_REFRESH analytics event stops any sample and resets the player.
     * Other data is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof  AnalyticsEvent) {
            AnalyticsEvent evt = (AnalyticsEvent) data;
            if (evt.getType() == AnalyticsEvent.CONFIG_REFRESH) {
                stopPlayback();
            }
        }
    }
}
