/*
 * Builds a book detail screen as a LinearLayout: it inflates one layout, looks up its child views,
 * and sends each tap to a ContentActionListener presenter through a single click listener that
 * branches on view id. The host fills the screen through setters for title, prices, ratings, names
 * and synopsis, and through state methods for the purchase buttons, progress icons, tabs and
 * banner. The host also supplies the book list and display mode, which the click handler reads
 * when it picks a presenter call. Most actions first check SessionManager and, for a signed-out
 * user, show a toast and ask for login. Reviews are kept in a list, drawn as ChatItemView rows,
 * and paged in from computeScroll when the scroll view reaches bottom, while swipes from
 * SwipeGestureListener show or hide a banner. setPresenter must run before any tap, rating change
 * or scroll reaches the presenter, and setBooks must run before a link button is tapped.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import com.app.AppConfig;
import app.auth.SessionManager;
import melnevex.lib.app.StorageConfig;
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.library.DisplayOptions;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ItemChatInfo;
import melnevex.libv3.service.shop.ItemChatRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.ExpandableTextView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.utilities.SwipeGestureListener;

public class Showdetailebook
  extends LinearLayout
  implements SwipeGestureListener.SwipeCallback
{
  private TextView creditText;
  private TextView ratingCountText;
  private TextView pageCountText;
  private TextView sizeText;
  private TextView pagesText;
  private TextView lengthText;
  private TextView dateText;
  private TextView countText;
  private TextView ratingText;
  private TextView favoriteView;
  private TextView detailsTab;
  private TextView reviewsTab;
  private TextView publisherLabel;
  private TextView secondaryCategoryTitle;
  private EditText reviewTitleInput;
  private EditText reviewBodyInput;
  private EditText commentInput;
  private RatingBar averageRatingBar;
  private RatingBar reviewScoreBar;
  /**
   * Holds the review title only while a submit tap reads the inputs and sends them; it is set back
   * to null once the presenter has the review.
   */
  private String reviewTitle;
  private String reviewBody;
  private RatingBar reviewRatingBar;
  private int reviewRating;
  public TextView creditView;
  private SwitchCompat anonymousSwitch;
  private ChatItemView reviewItemView;
  private View rootView;
  private TextView reviewsTabView;
  private TextView dividerView;
  private TextView detailsTabView;
  private Button readButton;
  private Button downloadButton;
  private Button buyNowButton;
  private Button previewButton;
  private Button rentButton;
  private Button addToCartButton;
  private Button shareButton;
  private TextView banner;
  private ProgressBar progressIndicator;
  private ImageView retryIcon;
  private ImageView readyIcon;
  /**
   * The four link-selected flags, for author, publisher, primary category and secondary category,
   * are written only by setLoadingState and setLoadingStateAlt (indexes 0 to 3). The matching link
   * button tap reads its flag to choose between two presenter calls.
   */
  private boolean authorLinkSelected;
  private boolean publisherLinkSelected;
  private V3BookImageViewCustom coverImage;
  private ImageView likeIcon;
  private ImageView shareIcon;
  private ImageView thirdIcon;
  private ImageView secondIcon;
  private ImageView firstIcon;
  private ImageView downloadIcon;
  private ImageView commentIcon;
  private ImageView favoriteIcon;
  private ImageView bookmarkIcon;
  private LinearLayout clubContainer;
  private LinearLayout tabContainer;
  private LinearLayout secondarySection;
  private LinearLayout reviewsPane;
  private LinearLayout extraContainer;
  private LinearLayout reviewContainer;
  private LinearLayout adminSection;
  private LinearLayout reviewsContainer;
  private LinearLayout detailsContainer;
  private LinearLayout delayedBannerContainer;
  /**
   * True while onSwipe has shown the banner and false once it has hidden it again; only onSwipe
   * changes it.
   */
  private boolean reviewsLoaded;
  /**
   * A scratch rectangle shared by bindViews and onSwipe. Each getLocalVisibleRect call overwrites
   * it, so it carries no value from one check to the next.
   */
  private Rect hitRect;
  private TextView charCountView;
  public Button submitReviewButton;
  private boolean primaryCategoryLinkSelected;
  private boolean secondaryCategoryLinkSelected;
  private TextView authorProgressLabel;
  private TextView publisherProgressLabel;
  private TextView categoryProgressLabel;
  private TextView secondCategoryProgressLabel;
  private ProgressBar authorProgress;
  private ProgressBar publisherProgress;
  private ProgressBar categoryProgress;
  private ProgressBar secondCategoryProgress;
  private View bannerView;
  /**
   * Only the first entry is ever read, by the four link button branches, so the list must be set
   * and non-empty before any of those buttons is tapped.
   */
  private List<BookInfo> books;
  public Button postCommentButton;
  public Button buyButton;
  private ContentActionListener presenter;
  /**
   * Stays 0 until setDisplayMode runs. Value 1 changes which presenter calls the category links
   * make, and value 4 changes the buy button, the action buttons and the icon layout.
   */
  private int displayMode;
  private ScrollView scrollView;
  private ExpandableTextView synopsisView;
  private SwipeGestureListener scrollHelper;
  private View reviewsSection;
  private View detailsSection;
  private TextView titleView;
  private TextView authorView;
  private TextView publisherView;
  private TextView categoryView;
  private TextView primaryCategoryView;
  private TextView secondaryCategoryView;
  private TextView secondaryCategoryLabel;
  private TextView secondaryCategoryLink;
  private TextView priceView;
  private TextView discountPriceView;
  private TextView headerView;
  private TextView languageView;
  private TextView fileSizeView;
  private TextView formatView;
  private TextView versionView;
  /**
   * Null until bindViews runs inside initView; computeScroll compares its measured height with the
   * scroll position.
   */
  private ViewGroup contentContainer = null;
  private boolean reviewsLoadedFlag = false;
  /**
   * Set to true whenever review rows are added and cleared when computeScroll asks for the next
   * page. Reaching the bottom therefore sends one request, and the next request waits until new
   * rows arrive.
   */
  private boolean canLoadMore = false;
  private long lastClickTime = 0L;
  /**
   * Offset passed to the presenter with each page request. It starts at 5, grows by 5 after each
   * request, and refreshReviews sets it back to 5.
   */
  private int reviewPageSize = 5;
  private ImageLoader imageLoader = ImageLoader.getInstance();
  private DisplayImageOptions imageOptions = DisplayOptions.getDefaultOptions();
  private TopSellerMarker clickDummy = new TopSellerMarker() {};
  /**
   * Serves every clickable view on the screen. The ids are compared in order and the first match
   * acts and returns, so each tap produces at most one presenter call.
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      if (view.getId() == AppResources.Id.favorite_view)
      {
        Showdetailebook.this.presenter.onRefresh();
        return;
      }
      if (view.getId() == AppResources.Id.like_icon)
      {
        Showdetailebook.this.presenter.onError();
        return;
      }
      if (view.getId() == AppResources.Id.share_icon)
      {
        Showdetailebook.this.presenter.onRetry();
        return;
      }
      if (view.getId() == AppResources.Id.favorite_icon)
      {
        Showdetailebook.this.presenter.onScrollBottom();
        return;
      }
      if (view.getId() == AppResources.Id.bookmark_icon)
      {
        Showdetailebook.this.presenter.onScrollTop();
        return;
      }
      if (view.getId() == AppResources.Id.submit_review_button)
      {
        // A signed-in user with AppConfig.enabled sends a full review. A signed-in user without it
        // is sent to onSubscribe instead, and a signed-out user gets the login prompt.
        if (SessionManager.getInstance().isLoggedIn())
        {
          if (AppConfig.enabled)
          {
            ((InputMethodManager)Showdetailebook.this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            Showdetailebook.this.reviewTitle = Showdetailebook.this.reviewTitleInput.getText().toString();
            Showdetailebook.this.reviewBody = Showdetailebook.this.reviewBodyInput.getText().toString();
            // Both the title and the body must be non-empty. Otherwise a toast is shown and
            // nothing reaches the presenter, and the inputs keep what the user typed.
            if ((Showdetailebook.this.reviewTitle.length() == 0) || (Showdetailebook.this.reviewBody.length() == 0))
            {
              Toast.makeText(Showdetailebook.this.getContext(), "Please insert review", Toast.LENGTH_SHORT).show();
              return;
            }
            // The float rating is cut to an int, so 4.0 becomes 4. initView sets the step size to
            // 1, so the bar only holds whole stars.
            Showdetailebook.this.reviewRating = ((int)Showdetailebook.this.reviewRatingBar.getRating());
            Showdetailebook.this.presenter.onTagSelected(Showdetailebook.this.reviewTitle, Showdetailebook.this.reviewBody, Showdetailebook.this.reviewRating);
            // The inputs are cleared only after the presenter call, so a second tap finds empty
            // fields and stops at the toast instead of sending the review again.
            Showdetailebook.this.reviewTitleInput.setText("");
            Showdetailebook.this.reviewBodyInput.setText("");
            Showdetailebook.this.reviewTitle = null;
            Showdetailebook.this.reviewBody = null;
            return;
          }
          Showdetailebook.this.presenter.onSubscribe();
          return;
        }
        Showdetailebook.this.showLoginRequired();
        return;
      }
      if (view.getId() == AppResources.Id.download_icon)
      {
        Showdetailebook.this.presenter.onHide();
        return;
      }
      if (view.getId() == AppResources.Id.reviews_tab)
      {
        // Switches the inline tabs: the chosen tab is drawn at full alpha and the other at 0.5,
        // and the synopsis and reviews pane trade visibility. The details branch below does the
        // reverse.
        Showdetailebook.this.detailsTab.setAlpha(0.5F);
        Showdetailebook.this.reviewsTab.setAlpha(1.0F);
        Showdetailebook.this.synopsisView.setVisibility(View.GONE);
        Showdetailebook.this.reviewsPane.setVisibility(View.VISIBLE);
        return;
      }
      if (view.getId() == AppResources.Id.details_tab)
      {
        Showdetailebook.this.detailsTab.setAlpha(1.0F);
        Showdetailebook.this.reviewsTab.setAlpha(0.5F);
        Showdetailebook.this.synopsisView.setVisibility(View.VISIBLE);
        Showdetailebook.this.reviewsPane.setVisibility(View.GONE);
        return;
      }
      if (view.getId() == AppResources.Id.credit_view)
      {
        return;
      }
      if (view.getId() == AppResources.Id.author_link_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        // The spinner is shown before the presenter call, and updateLoadingState hides it again
        // when the host reports the result. Index 0 is passed so that the host can report back
        // through setLoadingState with the same index.
        Showdetailebook.this.authorProgress.setVisibility(View.VISIBLE);
        if (!Showdetailebook.this.authorLinkSelected)
        {
          Showdetailebook.this.presenter.onCommentClick(view, ((BookInfo)Showdetailebook.this.books.get(0)).getAuthorLink(), ((BookInfo)Showdetailebook.this.books.get(0)).getAuthor(), 0);
          return;
        }
        Showdetailebook.this.presenter.onDownloadClick(view, ((BookInfo)Showdetailebook.this.books.get(0)).getAuthorLink(), ((BookInfo)Showdetailebook.this.books.get(0)).getAuthor(), 0);
        return;
      }
      if (view.getId() == AppResources.Id.publisher_link_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        // Works like the author branch, using the publisher flag, the publisher link and index 1.
        Showdetailebook.this.publisherProgress.setVisibility(View.VISIBLE);
        String publisherLink = ((BookInfo)Showdetailebook.this.books.get(0)).getPublisherLink();
        if (!Showdetailebook.this.publisherLinkSelected)
        {
          Showdetailebook.this.presenter.onShareClick(view, publisherLink, ((BookInfo)Showdetailebook.this.books.get(0)).getPublisher(), 1);
          return;
        }
        Showdetailebook.this.presenter.onReadClick(view, publisherLink, ((BookInfo)Showdetailebook.this.books.get(0)).getPublisher(), 1);
        return;
      }
      if (view.getId() == AppResources.Id.primary_category_link_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        // With displayMode 1, onBookClick or onLikeClick is called; in any other mode,
        // onAuthorClick or onFollowClick. The selected flag picks which of the pair is used, and
        // index 2 identifies this link.
        Showdetailebook.this.categoryProgress.setVisibility(View.VISIBLE);
        String primaryCategoryLink = ((BookInfo)Showdetailebook.this.books.get(0)).getPrimaryCategoryLink();
        if (!Showdetailebook.this.primaryCategoryLinkSelected)
        {
          if (Showdetailebook.this.displayMode == 1)
          {
            Showdetailebook.this.presenter.onBookClick(view, primaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getPrimaryCategoryName(), 2);
            return;
          }
          Showdetailebook.this.presenter.onAuthorClick(view, primaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getPrimaryCategoryName(), 2);
          return;
        }
        if (Showdetailebook.this.displayMode == 1)
        {
          Showdetailebook.this.presenter.onLikeClick(view, primaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getPrimaryCategoryName(), 2);
          return;
        }
        Showdetailebook.this.presenter.onFollowClick(view, primaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getPrimaryCategoryName(), 2);
        return;
      }
      if (view.getId() == AppResources.Id.secondary_category_link_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        // Uses the same mode and flag table as the primary category branch, with the secondary
        // link, its name and index 3.
        Showdetailebook.this.secondCategoryProgress.setVisibility(View.VISIBLE);
        String secondaryCategoryLink = ((BookInfo)Showdetailebook.this.books.get(0)).getSecondaryCategoryLink();
        if (!Showdetailebook.this.secondaryCategoryLinkSelected)
        {
          if (Showdetailebook.this.displayMode == 1)
          {
            Showdetailebook.this.presenter.onBookClick(view, secondaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getSecondaryCategoryName(), 3);
            return;
          }
          Showdetailebook.this.presenter.onAuthorClick(view, secondaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getSecondaryCategoryName(), 3);
          return;
        }
        if (Showdetailebook.this.displayMode == 1)
        {
          Showdetailebook.this.presenter.onLikeClick(view, secondaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getSecondaryCategoryName(), 3);
          return;
        }
        Showdetailebook.this.presenter.onFollowClick(view, secondaryCategoryLink, ((BookInfo)Showdetailebook.this.books.get(0)).getSecondaryCategoryName(), 3);
        return;
      }
      if (view.getId() == AppResources.Id.post_comment_button)
      {
        if (SessionManager.getInstance().isLoggedIn())
        {
          // An empty comment stops at a toast. Otherwise the text and the anonymous switch state
          // go to the presenter, and the input is cleared afterwards.
          if (Showdetailebook.this.commentInput.getText().toString().isEmpty())
          {
            Toast.makeText(Showdetailebook.this.getContext(), "Please review", Toast.LENGTH_SHORT).show();
            return;
          }
          Showdetailebook.this.presenter.onCheckedChanged(Showdetailebook.this.commentInput.getText().toString(), Showdetailebook.this.anonymousSwitch.isChecked());
          Showdetailebook.this.commentInput.setText("");
          return;
        }
        Showdetailebook.this.showLoginRequired();
        return;
      }
      // This branch has no return. Control still falls through the remaining checks, but none of
      // them can match the same id, so only onLogout runs.
      if (view.getId() == AppResources.Id.header_view) {
        Showdetailebook.this.presenter.onLogout();
      }
      // Tapping the reviews label runs showDetailsTab, which fades detailsContainer out and
      // reviewsContainer in. Tapping the details label does the reverse through showReviewsTab.
      if (view.getId() == AppResources.Id.reviews_tab_view)
      {
        Showdetailebook.this.showDetailsTab();
        return;
      }
      if (view.getId() == AppResources.Id.details_tab_view)
      {
        Showdetailebook.this.showReviewsTab();
        return;
      }
      // Each tappable name view sends its own code to onPageSelected: 11 for this view, 12 for the
      // secondary category view, 13 for the secondary link and 14 for the author view. That lets
      // the presenter tell the source apart.
      if (view.getId() == AppResources.Id.primary_category_view)
      {
        Showdetailebook.this.presenter.onPageSelected(11);
        return;
      }
      if (view.getId() == AppResources.Id.secondary_category_view)
      {
        Showdetailebook.this.presenter.onPageSelected(12);
        return;
      }
      if (view.getId() == AppResources.Id.secondary_category_link)
      {
        Showdetailebook.this.presenter.onPageSelected(13);
        return;
      }
      if (view.getId() == AppResources.Id.comment_icon)
      {
        Showdetailebook.this.presenter.onConnected();
        return;
      }
      if (view.getId() == AppResources.Id.author_view)
      {
        Showdetailebook.this.presenter.onPageSelected(14);
        return;
      }
      if (view.getId() == AppResources.Id.read_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        Showdetailebook.this.presenter.onSubscribe();
        return;
      }
      // Unlike the read, buy-now and preview buttons, this button calls the presenter without
      // checking login.
      if (view.getId() == AppResources.Id.download_button)
      {
        Showdetailebook.this.presenter.onUnsubscribe();
        return;
      }
      if (view.getId() == AppResources.Id.buy_now_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        Showdetailebook.this.presenter.onPause();
        return;
      }
      if (view.getId() == AppResources.Id.share_button)
      {
        Showdetailebook.this.presenter.onResume();
        return;
      }
      if (view.getId() == AppResources.Id.preview_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        Showdetailebook.this.presenter.onClose();
        return;
      }
      // In display mode 4 this button toggles preview playback without any login check: when
      // unlockAllChapters is true it sends false, otherwise true. In every other mode it needs a
      // signed-in user and then calls onEmpty.
      if (view.getId() == AppResources.Id.buy_button)
      {
        if (Showdetailebook.this.displayMode == 4)
        {
          if (Showdetailebook.this.unlockAllChapters)
          {
            Showdetailebook.this.presenter.onVisibilityChanged(false);
            return;
          }
          Showdetailebook.this.presenter.onVisibilityChanged(true);
          return;
        }
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        Showdetailebook.this.presenter.onEmpty();
        return;
      }
      if (view.getId() == AppResources.Id.add_to_cart_button)
      {
        if (!SessionManager.getInstance().isLoggedIn())
        {
          Showdetailebook.this.showLoginRequired();
          return;
        }
        Showdetailebook.this.presenter.onDataLoaded();
        return;
      }
      // The retry icon always sends false and the ready icon always sends true, the same values
      // the mode 4 buy button toggles between.
      if (view.getId() == AppResources.Id.retry_icon)
      {
        Showdetailebook.this.presenter.onVisibilityChanged(false);
        return;
      }
      if (view.getId() == AppResources.Id.ready_icon) {
        Showdetailebook.this.presenter.onVisibilityChanged(true);
      }
    }
  };
  /**
   * Written only by setUnlockAllState; the mode 4 branch of the buy button tap reads it.
   */
  private boolean unlockAllChapters = false;
  /**
   * Holds the current page of review data; setReviews replaces it, and addReviewViews and
   * refreshReviews turn it into rows.
   */
  private List<ItemChatInfo> reviews = new ArrayList();
  
  /**
   * The presenter is told onLogin as soon as it is attached, so setting a presenter has a side
   * effect as well as storing it.
   */
  public void setPresenter(ContentActionListener listener)
  {
    presenter = listener;
    presenter.onLogin();
  }
  
  /**
   * Both constructors run initView, so every child view and the gesture helper exist before the
   * caller gets the object back.
   */
  public Showdetailebook(Context context)
  {
    super(context);
    initView();
  }
  
  public Showdetailebook(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initView();
  }
  
  /**
   * Every touch goes to the swipe helper before normal dispatch. The helper therefore sees
   * gestures even when a child view consumes the event.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    scrollHelper.dispatchTouch(event);
    return super.dispatchTouchEvent(event);
  }
  
  /**
   * Order matters here. The layout must be inflated before any lookup, and bindViews must run
   * before contentContainer is used below. scrollHelper must exist before the first touch reaches
   * dispatchTouchEvent.
   */
  private void initView()
  {
    rootView = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(AppResources.Layout.book_detail_view, this, true);
    bindViews();
    scrollHelper = new SwipeGestureListener(getContext(), this);
    coverImage = ((V3BookImageViewCustom)findViewById(AppResources.Id.cover_image));
    likeIcon = ((ImageView)findViewById(AppResources.Id.like_icon));
    shareIcon = ((ImageView)findViewById(AppResources.Id.share_icon));
    favoriteIcon = ((ImageView)findViewById(AppResources.Id.favorite_icon));
    bookmarkIcon = ((ImageView)findViewById(AppResources.Id.bookmark_icon));
    titleView = ((TextView)findViewById(AppResources.Id.title_view));
    averageRatingBar = ((RatingBar)findViewById(AppResources.Id.average_rating_bar));
    authorView = ((TextView)findViewById(AppResources.Id.author_view));
    publisherView = ((TextView)findViewById(AppResources.Id.publisher_view));
    categoryView = ((TextView)findViewById(AppResources.Id.category_view));
    primaryCategoryView = ((TextView)findViewById(AppResources.Id.primary_category_view));
    publisherLabel = ((TextView)findViewById(AppResources.Id.publisher_label));
    secondaryCategoryView = ((TextView)findViewById(AppResources.Id.secondary_category_view));
    secondaryCategoryLabel = ((TextView)findViewById(AppResources.Id.secondary_category_label));
    secondaryCategoryLink = ((TextView)findViewById(AppResources.Id.secondary_category_link));
    secondaryCategoryTitle = ((TextView)findViewById(AppResources.Id.secondary_category_title));
    priceView = ((TextView)findViewById(AppResources.Id.price_view));
    discountPriceView = ((TextView)findViewById(AppResources.Id.discount_price_view));
    headerView = ((TextView)findViewById(AppResources.Id.header_view));
    synopsisView = ((ExpandableTextView)findViewById(AppResources.Id.synopsis_view));
    languageView = ((TextView)findViewById(AppResources.Id.language_view));
    fileSizeView = ((TextView)findViewById(AppResources.Id.file_size_view));
    formatView = ((TextView)findViewById(AppResources.Id.format_view));
    versionView = ((TextView)findViewById(AppResources.Id.version_view));
    creditText = ((TextView)findViewById(AppResources.Id.credit_text));
    ratingCountText = ((TextView)findViewById(AppResources.Id.rating_count_text));
    pageCountText = ((TextView)findViewById(AppResources.Id.page_count_text));
    sizeText = ((TextView)findViewById(AppResources.Id.size_text));
    reviewScoreBar = ((RatingBar)findViewById(AppResources.Id.review_score_bar));
    pagesText = ((TextView)findViewById(AppResources.Id.pages_text));
    lengthText = ((TextView)findViewById(AppResources.Id.length_text));
    dateText = ((TextView)findViewById(AppResources.Id.date_text));
    countText = ((TextView)findViewById(AppResources.Id.count_text));
    ratingText = ((TextView)findViewById(AppResources.Id.rating_text));
    thirdIcon = ((ImageView)findViewById(AppResources.Id.third_icon));
    secondIcon = ((ImageView)findViewById(AppResources.Id.second_icon));
    firstIcon = ((ImageView)findViewById(AppResources.Id.first_icon));
    reviewsContainer = ((LinearLayout)findViewById(AppResources.Id.reviews_container));
    detailsContainer = ((LinearLayout)findViewById(AppResources.Id.details_container));
    tabContainer = ((LinearLayout)findViewById(AppResources.Id.tab_container));
    reviewsTabView = ((TextView)findViewById(AppResources.Id.reviews_tab_view));
    dividerView = ((TextView)findViewById(AppResources.Id.divider_view));
    detailsTabView = ((TextView)findViewById(AppResources.Id.details_tab_view));
    clubContainer = ((LinearLayout)findViewById(AppResources.Id.club_container));
    favoriteView = ((TextView)findViewById(AppResources.Id.favorite_view));
    detailsTab = ((TextView)findViewById(AppResources.Id.details_tab));
    buyButton = ((Button)findViewById(AppResources.Id.buy_button));
    reviewsSection = findViewById(AppResources.Id.reviews_section);
    detailsSection = findViewById(AppResources.Id.details_section);
    delayedBannerContainer = ((LinearLayout)findViewById(AppResources.Id.delayed_banner_container));
    downloadIcon = ((ImageView)findViewById(AppResources.Id.download_icon));
    secondarySection = ((LinearLayout)findViewById(AppResources.Id.secondary_section));
    submitReviewButton = ((Button)findViewById(AppResources.Id.submit_review_button));
    reviewTitleInput = ((EditText)findViewById(AppResources.Id.review_title_input));
    reviewBodyInput = ((EditText)findViewById(AppResources.Id.review_body_input));
    reviewRatingBar = ((RatingBar)findViewById(AppResources.Id.review_rating_bar));
    charCountView = ((TextView)findViewById(AppResources.Id.char_count_view));
    reviewsTab = ((TextView)findViewById(AppResources.Id.reviews_tab));
    reviewsPane = ((LinearLayout)findViewById(AppResources.Id.reviews_pane));
    creditView = ((TextView)findViewById(AppResources.Id.credit_view));
    commentInput = ((EditText)findViewById(AppResources.Id.comment_input));
    postCommentButton = ((Button)findViewById(AppResources.Id.post_comment_button));
    extraContainer = ((LinearLayout)findViewById(AppResources.Id.extra_container));
    anonymousSwitch = ((SwitchCompat)findViewById(AppResources.Id.anonymous_switch));
    reviewContainer = ((LinearLayout)findViewById(AppResources.Id.review_container));
    adminSection = ((LinearLayout)findViewById(AppResources.Id.admin_section));
    commentIcon = ((ImageView)findViewById(AppResources.Id.comment_icon));
    readButton = ((Button)findViewById(AppResources.Id.read_button));
    downloadButton = ((Button)findViewById(AppResources.Id.download_button));
    buyNowButton = ((Button)findViewById(AppResources.Id.buy_now_button));
    previewButton = ((Button)findViewById(AppResources.Id.preview_button));
    rentButton = ((Button)findViewById(AppResources.Id.buy_button));
    shareButton = ((Button)findViewById(AppResources.Id.share_button));
    addToCartButton = ((Button)findViewById(AppResources.Id.add_to_cart_button));
    banner = ((TextView)findViewById(AppResources.Id.banner));
    progressIndicator = ((ProgressBar)findViewById(AppResources.Id.progress_indicator));
    retryIcon = ((ImageView)findViewById(AppResources.Id.retry_icon));
    readyIcon = ((ImageView)findViewById(AppResources.Id.ready_icon));
    if (displayMode == 4)
    {
      readyIcon.setVisibility(View.VISIBLE);
      retryIcon.setVisibility(View.GONE);
      progressIndicator.setVisibility(View.GONE);
    }
    readyIcon.setOnClickListener(clickListener);
    retryIcon.setOnClickListener(clickListener);
    readButton.setOnClickListener(clickListener);
    downloadButton.setOnClickListener(clickListener);
    buyNowButton.setOnClickListener(clickListener);
    previewButton.setOnClickListener(clickListener);
    rentButton.setOnClickListener(clickListener);
    shareButton.setOnClickListener(clickListener);
    addToCartButton.setOnClickListener(clickListener);
    // Hides four optional layouts before the click listeners are attached.
    hideOptionalLayouts();
    favoriteView.setOnClickListener(clickListener);
    buyButton.setOnClickListener(clickListener);
    likeIcon.setOnClickListener(clickListener);
    shareIcon.setOnClickListener(clickListener);
    favoriteIcon.setOnClickListener(clickListener);
    bookmarkIcon.setOnClickListener(clickListener);
    downloadIcon.setOnClickListener(clickListener);
    submitReviewButton.setOnClickListener(clickListener);
    reviewsTab.setOnClickListener(clickListener);
    detailsTab.setOnClickListener(clickListener);
    creditView.setOnClickListener(clickListener);
    postCommentButton.setOnClickListener(clickListener);
    headerView.setOnClickListener(clickListener);
    detailsTabView.setOnClickListener(clickListener);
    reviewsTabView.setOnClickListener(clickListener);
    commentIcon.setOnClickListener(clickListener);
    // The admin section is shown only when the app_name string resource equals
    // StorageConfig.appName; any other value hides it.
    if (getResources().getString(AppResources.StringRes.app_name).equals(StorageConfig.appName)) {
      adminSection.setVisibility(View.VISIBLE);
    } else {
      adminSection.setVisibility(View.GONE);
    }
    // The drawable is resolved by a name read from a string resource, at runtime. getIdentifier
    // returns 0 when no drawable in the package has that name.
    int iconId = getResources().getIdentifier(getResources().getString(AppResources.StringRes.download_icon_name), "drawable", getContext().getPackageName());
    downloadIcon.setImageResource(iconId);
    // The container gets the shared listener with its click sound turned off. No branch in
    // clickListener matches its id, so a tap on it produces no action.
    contentContainer.setSoundEffectsEnabled(false);
    contentContainer.setOnClickListener(clickListener);
    reviewRatingBar.setEnabled(true);
    reviewRatingBar.setClickable(true);
    reviewRatingBar.setStepSize(1.0F);
    // The rating is sent as soon as it changes, with an empty title and body, separately from the
    // full review submit. A signed-out user gets the login prompt instead.
    reviewRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
    {
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
      {
        ratingBar.setRating(rating);
        if (SessionManager.getInstance().isLoggedIn()) {
          Showdetailebook.this.presenter.onTagSelected("", "", (int)rating);
        } else {
          Showdetailebook.this.showLoginRequired();
        }
      }
    });
    // The remaining-character counter is wired only when AppConfig.enabled is true, the same
    // switch that enables the full review submit.
    if (AppConfig.enabled) {
      reviewBodyInput.addTextChangedListener(new TextWatcher()
      {
        public void afterTextChanged(Editable editable) {}
        
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
        
        // The count is recomputed from the whole text on each change, so 120 characters show 880,
        // and deleting characters raises the count again.
        public void onTextChanged(CharSequence text, int start, int before, int count)
        {
          // Remaining characters out of 1000
          charCountView.setText(String.valueOf(1000 - text.length()));
        }
      });
    }
    // Starts with the inline details tab at full alpha and the reviews tab dimmed. showReviewsTab
    // then brings detailsContainer into view and hides reviewsContainer.
    detailsTab.setAlpha(1.0F);
    reviewsTab.setAlpha(0.5F);
    showReviewsTab();
    // When FragmentTabs.tabsEnabled is false, both tab layouts are hidden for the life of this
    // view.
    if (!FragmentTabs.tabsEnabled)
    {
      LinearLayout tabLayout = (LinearLayout)findViewById(AppResources.Id.tab_layout);
      LinearLayout tabLayoutExtra = (LinearLayout)findViewById(AppResources.Id.tab_layout_extra);
      tabLayout.setVisibility(View.GONE);
      tabLayoutExtra.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    View lastChild = getChildAt(getChildCount() - 1);
    lastChild.getBottom();
    getHeight();
    getScrollY();
    lastChild.getTop();
    super.onScrollChanged(l, t, oldl, oldt);
  }
  
  /**
   * Checked on each scroll computation, with an exact equality between the content height and the
   * scroll position plus the viewport height. For a 2000 px container, scrollY 1200 and height
   * 800, the bottom is reached and the presenter gets (5, 5). reviewPageSize then becomes 10, so
   * the next request is (10, 5).
   */
  @Override
  public void computeScroll()
  {
    // Requests the next page of reviews once the scroll view reaches the bottom
    if ((contentContainer.getMeasuredHeight() == scrollView.getScrollY() + scrollView.getHeight()) && (canLoadMore))
    {
      canLoadMore = false;
      presenter.onProgressChanged(reviewPageSize, 5);
      reviewPageSize += 5;
    }
    super.computeScroll();
  }
  
  public void setHeaderText(String text)
  {
    headerView.setText(text);
  }
  
  public void setBannerVisible(boolean visible)
  {
    if (visible)
    {
      banner.setVisibility(View.VISIBLE);
      return;
    }
    banner.setVisibility(View.GONE);
  }
  
  /**
   * Owned-book state: read and preview are shown, buy-now, share and download are hidden, and
   * updateActionButtons then sets the cart and rent buttons.
   */
  public void showPurchasedState(boolean owned, boolean hideRent, int mode)
  {
    buyNowButton.setVisibility(View.GONE);
    shareButton.setVisibility(View.GONE);
    readButton.setVisibility(View.VISIBLE);
    downloadButton.setVisibility(View.GONE);
    previewButton.setVisibility(View.VISIBLE);
    updateActionButtons(owned, hideRent, mode);
  }
  
  /**
   * Unlike the other three state methods, this one does not call updateActionButtons. It hides the
   * cart and rent buttons directly, whatever the ownership or mode.
   */
  public void showDownloadedState()
  {
    buyNowButton.setVisibility(View.GONE);
    shareButton.setVisibility(View.GONE);
    readButton.setVisibility(View.GONE);
    downloadButton.setVisibility(View.VISIBLE);
    previewButton.setVisibility(View.VISIBLE);
    addToCartButton.setVisibility(View.GONE);
    rentButton.setVisibility(View.GONE);
  }
  
  /**
   * Free state: only buy-now stays among the first five buttons, and updateActionButtons decides
   * the rest.
   */
  public void showFreeState(boolean owned, boolean hideRent, int mode)
  {
    buyNowButton.setVisibility(View.VISIBLE);
    shareButton.setVisibility(View.GONE);
    readButton.setVisibility(View.GONE);
    downloadButton.setVisibility(View.GONE);
    previewButton.setVisibility(View.GONE);
    updateActionButtons(owned, hideRent, mode);
  }
  
  /**
   * Paid state: only share stays among the first five buttons, and updateActionButtons decides the
   * rest.
   */
  public void showPaidState(boolean owned, boolean hideRent, int mode)
  {
    buyNowButton.setVisibility(View.GONE);
    shareButton.setVisibility(View.VISIBLE);
    readButton.setVisibility(View.GONE);
    downloadButton.setVisibility(View.GONE);
    previewButton.setVisibility(View.GONE);
    updateActionButtons(owned, hideRent, mode);
  }
  
  /**
   * An owned book hides the cart button and shows rent unless hideRent is true. An unowned book in
   * mode 4 shows rent with the preview label and hides the cart. Any other unowned book shows the
   * cart and hides rent. rentButton and buyButton are looked up by the same id, so both names
   * point to one view.
   */
  public void updateActionButtons(boolean owned, boolean hideRent, int mode)
  {
    if (owned)
    {
      addToCartButton.setVisibility(View.GONE);
      if (hideRent)
      {
        rentButton.setVisibility(View.GONE);
        return;
      }
      rentButton.setVisibility(View.VISIBLE);
      return;
    }
    if (mode == 4)
    {
      rentButton.setVisibility(View.VISIBLE);
      addToCartButton.setVisibility(View.GONE);
      buyButton.setText("เล่นตัวอย่าง");
      return;
    }
    addToCartButton.setVisibility(View.VISIBLE);
    rentButton.setVisibility(View.GONE);
  }
  
  /**
   * Hides the spinner and the retry icon but leaves the ready icon as it was.
   */
  public void hideProgress()
  {
    progressIndicator.setVisibility(View.GONE);
    retryIcon.setVisibility(View.GONE);
  }
  
  /**
   * The next three methods each leave exactly one of spinner, retry icon and ready icon visible.
   */
  public void showLoadingProgress()
  {
    progressIndicator.setVisibility(View.VISIBLE);
    retryIcon.setVisibility(View.GONE);
    readyIcon.setVisibility(View.GONE);
  }
  
  public void showReadyIndicator()
  {
    retryIcon.setVisibility(View.GONE);
    readyIcon.setVisibility(View.VISIBLE);
    progressIndicator.setVisibility(View.GONE);
  }
  
  public void showRetryIndicator()
  {
    retryIcon.setVisibility(View.VISIBLE);
    readyIcon.setVisibility(View.GONE);
    progressIndicator.setVisibility(View.GONE);
  }
  
  /**
   * Swaps the buy button between two looks, each with its own label, icon, text colour and
   * background. The stored flag decides which value the next mode 4 tap sends to the presenter.
   */
  public void setUnlockAllState(boolean playing)
  {
    unlockAllChapters = playing;
    if (unlockAllChapters)
    {
      buyButton.setText("หยุดเล่นตัวอย่าง");
      buyButton.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableRes.stop_preview_icon, 0, 0, 0);
      buyButton.setTextColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.stop_preview_text));
      buyButton.setBackgroundResource(AppResources.DrawableRes.stop_preview_background);
      return;
    }
    buyButton.setText("เล่นตัวอย่าง");
    buyButton.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableRes.play_preview_icon, 0, 0, 0);
    buyButton.setTextColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.play_preview_text));
    buyButton.setBackgroundResource(AppResources.DrawableRes.play_preview_background);
  }
  
  /**
   * Also asks the host for a login each time the toast shows.
   */
  private void showLoginRequired()
  {
    Toast.makeText(getContext(), getContext().getResources().getString(AppResources.StringRes.login_required_message), Toast.LENGTH_SHORT).show();
    AppStateHolder.getInstance().getDataProvider().showLogin(false);
  }
  
  public void hideBuyButton()
  {
    buyButton.setVisibility(View.GONE);
  }
  
  public void loadCoverImage(String url)
  {
    imageLoader.displayImage(url, coverImage, imageOptions);
  }
  
  public void setTitle(String text)
  {
    titleView.setText(text);
  }
  
  public void setAverageRating(double rating)
  {
    averageRatingBar.setRating((float)rating);
  }
  
  /**
   * A clickable name gets the shared listener and a blue colour; a non-clickable name turns black,
   * though a listener attached by an earlier call stays in place. Null or empty text hides the
   * view, and nothing in this method makes it visible again later.
   */
  public void setAuthorName(String text, boolean clickable)
  {
    if (!clickable) {
      authorView.setTextColor(Color.parseColor("#000000"));
    } else {
      authorView.setOnClickListener(clickListener);
      authorView.setTextColor(Color.parseColor("#0099ff"));
    }
    if ((text != null) && (!text.isEmpty())) {
      authorView.setText(text);
    } else {
      authorView.setVisibility(View.GONE);
      authorView.setVisibility(View.GONE);
    }
  }
  
  public void setPublisherName(String text)
  {
    publisherView.setText(text);
  }
  
  public void setPrimaryCategoryName(String text)
  {
    categoryView.setText(text);
  }
  
  /**
   * Writes primaryCategoryView and hides publisherLabel with it when the text is null or empty.
   * Making it clickable attaches the listener, which sends code 11, but leaves the colour
   * unchanged.
   */
  public void setPublisherLinkText(String text, boolean clickable)
  {
    if (!clickable) {
      primaryCategoryView.setTextColor(Color.parseColor("#000000"));
    } else {
      primaryCategoryView.setOnClickListener(clickListener);
    }
    if ((text != null) && (!text.isEmpty()))
    {
      primaryCategoryView.setText(text);
      return;
    }
    publisherLabel.setVisibility(View.GONE);
    primaryCategoryView.setVisibility(View.GONE);
  }
  
  /**
   * Same pattern for secondaryCategoryView and its label; a tap sends code 12.
   */
  public void setPrimaryCategoryText(String text, boolean clickable)
  {
    if (!clickable) {
      secondaryCategoryView.setTextColor(Color.parseColor("#000000"));
    } else {
      secondaryCategoryView.setOnClickListener(clickListener);
    }
    if ((text != null) && (!text.isEmpty()))
    {
      secondaryCategoryView.setText(text);
      return;
    }
    secondaryCategoryView.setVisibility(View.GONE);
    secondaryCategoryLabel.setVisibility(View.GONE);
  }
  
  /**
   * Same pattern for secondaryCategoryLink and its title; a tap sends code 13.
   */
  public void setSecondaryCategoryText(String text, boolean clickable)
  {
    if (!clickable) {
      secondaryCategoryLink.setTextColor(Color.parseColor("#000000"));
    } else {
      secondaryCategoryLink.setOnClickListener(clickListener);
    }
    if ((text != null) && (!text.isEmpty()))
    {
      secondaryCategoryLink.setText(text);
      return;
    }
    secondaryCategoryTitle.setVisibility(View.GONE);
    secondaryCategoryLink.setVisibility(View.GONE);
  }
  
  public void setPriceText(String text)
  {
    priceView.setText(text);
  }
  
  public void setDiscountText(String text)
  {
    discountPriceView.setText(text);
  }
  
  /**
   * The flag is ORed into the existing paint flags, so other flags stay set. setDiscountText does
   * not clear it, so the same view keeps the strike once this has run.
   */
  public void setStrikePriceText(String text)
  {
    TextView strikeView = discountPriceView;
    strikeView.setPaintFlags(strikeView.getPaintFlags() | 0x10);
    discountPriceView.setText(text);
  }
  
  public void setSubheaderText(String text)
  {
    headerView.setText(text);
  }
  
  /**
   * Non-empty text is trimmed and shown with the expand colour and a "+ " prefixed expand label.
   * Null or empty text clears the view but leaves its visibility unchanged.
   */
  public void setSynopsis(String text)
  {
    if ((text != null) && (!text.isEmpty()))
    {
      synopsisView.setExpandColor(Color.parseColor("#3498db"));
      ExpandableTextView expandableView = synopsisView;
      expandableView.setExpandText("+ " + getContext().getResources().getString(AppResources.StringRes.expand_label));
      synopsisView.setText(text.trim());
      return;
    }
    synopsisView.setText("");
  }
  
  public void setLanguage(String text)
  {
    languageView.setText(text);
  }
  
  public void setFileSize(String text)
  {
    fileSizeView.setText(text);
  }
  
  public void setFormat(String text)
  {
    formatView.setText(text);
  }
  
  public void setVersion(String text)
  {
    versionView.setText(text);
  }
  
  public void setCreditText(String text)
  {
    creditText.setText(text);
  }
  
  public void setRatingCountText(String text)
  {
    ratingCountText.setText(text);
  }
  
  public void setPageCountText(String text)
  {
    pageCountText.setText(text);
  }
  
  public void setReviewScore(double score)
  {
    reviewScoreBar.setRating((float)score);
  }
  
  public void setSizeText(String text)
  {
    sizeText.setText(text);
  }
  
  public void setRatingText(String text)
  {
    ratingText.setText(text);
  }
  
  public void setCountText(String text)
  {
    countText.setText(text);
  }
  
  public void setDateText(String text)
  {
    dateText.setText(text);
  }
  
  public void setLengthText(String text)
  {
    lengthText.setText(text);
  }
  
  public void setPagesText(String text)
  {
    pagesText.setText(text);
  }
  
  public void setReviewsTabLabel(String text)
  {
    reviewsTabView.setText(text);
  }
  
  public void setDetailsTabLabel(String text)
  {
    detailsTabView.setText(text);
  }
  
  /**
   * Uses INVISIBLE rather than GONE, so the hidden view keeps its space in the layout.
   */
  public void setFavoriteVisible(boolean visible)
  {
    if (visible)
    {
      favoriteView.setVisibility(View.VISIBLE);
      return;
    }
    favoriteView.setVisibility(View.INVISIBLE);
  }
  
  /**
   * Any non-zero count shows the icon, including a negative one, and zero hides it; the two
   * methods below follow the same rule.
   */
  public void setFirstIconVisible(int count)
  {
    if (count != 0)
    {
      firstIcon.setVisibility(View.VISIBLE);
      return;
    }
    firstIcon.setVisibility(View.GONE);
  }
  
  public void setSecondIconVisible(int count)
  {
    if (count != 0)
    {
      secondIcon.setVisibility(View.VISIBLE);
      return;
    }
    secondIcon.setVisibility(View.GONE);
  }
  
  public void setThirdIconVisible(int count)
  {
    if (count != 0)
    {
      thirdIcon.setVisibility(View.VISIBLE);
      return;
    }
    thirdIcon.setVisibility(View.GONE);
  }
  
  /**
   * One zero-by-zero params object is shared by all three icons. This collapses them to no size
   * without changing their visibility.
   */
  public void resetIconLayout()
  {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
    firstIcon.setLayoutParams(params);
    secondIcon.setLayoutParams(params);
    thirdIcon.setLayoutParams(params);
  }
  
  /**
   * Mode 4 shows only the first icon; every other mode collapses all three through
   * resetIconLayout.
   */
  public void updateIconLayout()
  {
    if (displayMode == 4)
    {
      firstIcon.setVisibility(View.VISIBLE);
      secondIcon.setVisibility(View.GONE);
      thirdIcon.setVisibility(View.GONE);
      return;
    }
    resetIconLayout();
  }
  
  /**
   * Fades the reviews area and its label and divider out, then empties the container. The rows are
   * removed right away, while the fade-out animation plays.
   */
  public void clearTabContents()
  {
    fadeOut(reviewsContainer);
    fadeOut(reviewsTabView);
    fadeOut(dividerView);
    clearReviewContainer();
  }
  
  public void clearReviewContainer()
  {
    reviewsContainer.removeAllViews();
  }
  
  public void clearDetailContainer()
  {
    detailsContainer.removeAllViews();
  }
  
  /**
   * Replaces whatever the reviews container held with the given view. The divider fades in only
   * when the other tab label is already visible, so it appears only once both labels are showing.
   */
  public void showReviews(View view)
  {
    clearReviewContainer();
    reviewsContainer.addView(view);
    fadeIn(tabContainer);
    fadeIn(reviewsTabView);
    if (detailsTabView.getVisibility() == View.VISIBLE) {
      fadeIn(dividerView);
    }
  }
  
  /**
   * The reviews container is hidden at once, without animation, before the details view is added;
   * the divider uses the same both-labels rule.
   */
  public void showDetails(View view)
  {
    clearDetailContainer();
    reviewsContainer.setVisibility(View.GONE);
    fadeIn(tabContainer);
    fadeIn(detailsTabView);
    detailsContainer.addView(view);
    if (reviewsTabView.getVisibility() == View.VISIBLE) {
      fadeIn(dividerView);
    }
  }
  
  /**
   * Returns early for a view that is already visible, so repeated calls do not replay the
   * animation. The animation id is a platform resource loaded through AnimationUtils.
   */
  private void fadeIn(View view)
  {
    if (view.getVisibility() == View.VISIBLE) {
      return;
    }
    view.startAnimation(AnimationUtils.loadAnimation(getContext(), 17432576));
    view.setVisibility(View.VISIBLE);
  }
  
  /**
   * Same early return for a view that is already gone.
   */
  private void fadeOut(View view)
  {
    if (view.getVisibility() == View.GONE) {
      return;
    }
    view.startAnimation(AnimationUtils.loadAnimation(getContext(), 17432577));
    view.setVisibility(View.GONE);
  }
  
  /**
   * Dims detailsTabView and shows reviewsContainer; the clickListener branch for the reviews label
   * calls this method.
   */
  public void showDetailsTab()
  {
    detailsTabView.setAlpha(0.5F);
    reviewsTabView.setAlpha(1.0F);
    fadeOut(detailsContainer);
    fadeIn(reviewsContainer);
  }
  
  /**
   * Dims reviewsTabView and shows detailsContainer; initView calls this to set the starting tab.
   */
  public void showReviewsTab()
  {
    detailsTabView.setAlpha(1.0F);
    reviewsTabView.setAlpha(0.5F);
    fadeOut(reviewsContainer);
    fadeIn(detailsContainer);
  }
  
  private void hideOptionalLayouts()
  {
    LinearLayout firstLayout = (LinearLayout)findViewById(AppResources.Id.first_optional_layout);
    LinearLayout secondLayout = (LinearLayout)findViewById(AppResources.Id.second_optional_layout);
    LinearLayout thirdLayout = (LinearLayout)findViewById(AppResources.Id.third_optional_layout);
    LinearLayout fourthLayout = (LinearLayout)findViewById(AppResources.Id.fourth_optional_layout);
    firstLayout.setVisibility(View.GONE);
    secondLayout.setVisibility(View.GONE);
    thirdLayout.setVisibility(View.GONE);
    fourthLayout.setVisibility(View.GONE);
  }
  
  public void scrollToTop()
  {
    scrollView.smoothScrollTo(0, 0);
  }
  
  /**
   * Runs before any other lookup in initView, so contentContainer and scrollView are ready for
   * computeScroll and scrollToTop. The first hit rect read here is only a starting value for the
   * shared rectangle.
   */
  private void bindViews()
  {
    contentContainer = ((ViewGroup)findViewById(AppResources.Id.content_container));
    hitRect = new Rect();
    scrollView = ((ScrollView)findViewById(AppResources.Id.scroll_view));
    scrollView.getHitRect(hitRect);
  }
  
  /**
   * Shows the banner after 800 ms, hides it 800 ms after that, and only then enables the swipe
   * helper, for 1600 ms in total. new Handler() binds to the calling thread's Looper, so this must
   * be called on a thread that has one.
   */
  public void showDelayedBanner(View view)
  {
    bannerView = view;
    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        Showdetailebook.this.showBanner();
        handler.postDelayed(new Runnable()
        {
          public void run()
          {
            hideBanner();
            scrollHelper.setEnabled(true);
          }
        }, 800L);
      }
    }, 800L);
  }
  
  /**
   * Removes the banner from its container as well as hiding it. Android refuses to add a view that
   * already has a parent, so the same bannerView could not be added again by the next showBanner
   * without this.
   */
  private void hideBanner()
  {
    reviewsSection.setVisibility(View.GONE);
    detailsSection.setVisibility(View.GONE);
    delayedBannerContainer.setVisibility(View.GONE);
    delayedBannerContainer.removeAllViewsInLayout();
  }
  
  /**
   * Adds the stored bannerView, so showDelayedBanner must have supplied one before this runs from
   * a swipe.
   */
  private void showBanner()
  {
    delayedBannerContainer.addView(bannerView);
    delayedBannerContainer.setVisibility(View.VISIBLE);
    reviewsSection.setVisibility(View.VISIBLE);
    detailsSection.setVisibility(View.VISIBLE);
  }
  
  /**
   * Empties clubContainer; hideReviewContainer also hides it.
   */
  public void clearReviews()
  {
    clubContainer.removeAllViews();
  }
  
  public void hideReviewContainer()
  {
    clubContainer.setVisibility(View.GONE);
    clearReviews();
  }
  
  public void setDisplayMode(int mode)
  {
    displayMode = mode;
  }
  
  public void setBooks(List<BookInfo> bookList)
  {
    books = bookList;
  }
  
  /**
   * Index 0 to 3 selects the author, publisher, primary category or secondary category label and
   * spinner. The view gets the selected or unselected background and label, and the spinner
   * started by the link tap is hidden. Any other index changes only the background.
   */
  private void updateLoadingState(int index, boolean selected, View view)
  {
    if (selected)
    {
      setBackgroundCompat(view, getResources().getDrawable(AppResources.DrawableRes.selected_background));
      if (index == 0)
      {
        authorProgressLabel.setText(getContext().getString(AppResources.StringRes.selected_label));
        authorProgress.setVisibility(View.GONE);
        return;
      }
      if (index == 1)
      {
        publisherProgressLabel.setText(getContext().getString(AppResources.StringRes.selected_label));
        publisherProgress.setVisibility(View.GONE);
        return;
      }
      if (index == 2)
      {
        categoryProgressLabel.setText(getContext().getString(AppResources.StringRes.selected_label));
        categoryProgress.setVisibility(View.GONE);
        return;
      }
      if (index == 3)
      {
        secondCategoryProgressLabel.setText(getContext().getString(AppResources.StringRes.selected_label));
        secondCategoryProgress.setVisibility(View.GONE);
      }
      return;
    }
    setBackgroundCompat(view, getResources().getDrawable(AppResources.DrawableRes.unselected_background));
    if (index == 0)
    {
      authorProgressLabel.setText(getContext().getString(AppResources.StringRes.unselected_label));
      authorProgress.setVisibility(View.GONE);
      return;
    }
    if (index == 1)
    {
      publisherProgressLabel.setText(getContext().getString(AppResources.StringRes.unselected_label));
      publisherProgress.setVisibility(View.GONE);
      return;
    }
    if (index == 2)
    {
      categoryProgressLabel.setText(getContext().getString(AppResources.StringRes.unselected_label));
      categoryProgress.setVisibility(View.GONE);
      return;
    }
    if (index == 3)
    {
      secondCategoryProgressLabel.setText(getContext().getString(AppResources.StringRes.unselected_label));
      secondCategoryProgress.setVisibility(View.GONE);
    }
  }
  
  /**
   * Stores the flag that the next link tap reads, then updates the view. For example,
   * setLoadingState(1, v, true) makes the next publisher tap call onReadClick instead of
   * onShareClick.
   */
  public void setLoadingState(int index, View view, boolean selected)
  {
    if (index == 0)
    {
      authorLinkSelected = selected;
    }
    else if (index == 1)
    {
      publisherLinkSelected = selected;
    }
    else if (index == 2)
    {
      primaryCategoryLinkSelected = selected;
    }
    else if (index == 3)
    {
      secondaryCategoryLinkSelected = selected;
    }
    updateLoadingState(index, selected, view);
  }
  
  /**
   * Runs the same steps as setLoadingState, with the same argument order.
   */
  public void setLoadingStateAlt(int index, View view, boolean selected)
  {
    if (index == 0)
    {
      authorLinkSelected = selected;
    }
    else if (index == 1)
    {
      publisherLinkSelected = selected;
    }
    else if (index == 2)
    {
      primaryCategoryLinkSelected = selected;
    }
    else if (index == 3)
    {
      secondaryCategoryLinkSelected = selected;
    }
    updateLoadingState(index, selected, view);
  }
  
  /**
   * setBackground needs API 16 or later; older devices use the deprecated setBackgroundDrawable.
   */
  private void setBackgroundCompat(View view, Drawable drawable)
  {
    if (Build.VERSION.SDK_INT >= 16) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }
  
  /**
   * Direction 2 with the banner hidden shows it when detailsSection is at least partly on screen.
   * Direction 2 with the banner shown hides it under the same check. Direction 5 with the banner
   * shown hides it when reviewsSection is fully off screen. Every change resets the helper's
   * horizontal limit to 100, and all other directions are ignored.
   */
  @Override
  public void onSwipe(int direction)
  {
    if (direction != 2)
    {
      if ((direction == 5) && (reviewsLoaded) && (!reviewsSection.getLocalVisibleRect(hitRect)))
      {
        hideBanner();
        reviewsLoaded = false;
        scrollHelper.setMaxDeltaX(100);
      }
    }
    else if (reviewsLoaded)
    {
      if (detailsSection.getLocalVisibleRect(hitRect))
      {
        hideBanner();
        reviewsLoaded = false;
        scrollHelper.setMaxDeltaX(100);
      }
    }
    else if (detailsSection.getLocalVisibleRect(hitRect))
    {
      showBanner();
      reviewsLoaded = true;
      scrollHelper.setMaxDeltaX(100);
    }
  }
  
  /**
   * Replaces the stored data only; the rows on screen change when addReviewViews or refreshReviews
   * runs.
   */
  public void setReviews(ItemChatRequestResult result)
  {
    reviews.clear();
    reviews.addAll(result.getResult());
  }
  
  /**
   * Appends one row per stored review under the existing rows, so calling it twice without new
   * data shows each review twice. canLoadMore turns true only if at least one row was added.
   */
  public void addReviewViews()
  {
    for (int i = 0; i < reviews.size(); i++)
    {
      reviewItemView = new ChatItemView(getContext());
      reviewItemView.bindBook((ItemChatInfo)reviews.get(i));
      reviewContainer.addView(reviewItemView);
      canLoadMore = true;
    }
  }
  
  /**
   * Rebuilds the rows from scratch and resets the paging offset to 5, so the next bottom reach
   * asks for the page after the first five again.
   */
  public void refreshReviews()
  {
    reviewPageSize = 5;
    reviewContainer.removeAllViews();
    for (int i = 0; i < reviews.size(); i++)
    {
      reviewItemView = new ChatItemView(getContext());
      reviewItemView.bindBook((ItemChatInfo)reviews.get(i));
      reviewContainer.addView(reviewItemView);
      canLoadMore = true;
    }
  }
}
