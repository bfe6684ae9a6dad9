/*
 * Drives a bottom tab bar whose views already exist in a container. attach stores the container
 * and listener, resolves a Context and binds the tab views; binding also builds a six-button
 * BoomMenuButton inside the center holder. Clicks on the plain tabs are routed by view id to the
 * listener's callbacks. The center holder opens the boom menu instead, and each boom button
 * relabels the center title and reports a title string through onTabTextSelected. selectTab
 * disables the tab whose text matches and resets boom labels on the others, and attachToGrid makes
 * grid scrolling slide the container. Only attach sets the container, context and listener, so it
 * must run before selectTab, setCenterTitle or setupBoomMenu.
 */
package melnevex.libv3.ui.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceAlignmentEnum;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;

import melnevex.lib.CommonUtil;
import melnevex.library.AppResources;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BottomTabBar {

    /**
     * Six title string ids, first through sixth; entry i pairs with entry i of tabIconIds.
     */
    public static final int tabTitleIds[] = {
            AppResources.StringRes.tab_title_first, AppResources.StringRes.tab_title_second, AppResources.StringRes.tab_title_third,
            AppResources.StringRes.tab_title_fourth, AppResources.StringRes.tab_title_fifth, AppResources.StringRes.tab_title_sixth
    };

    public static final int tabIconIds[] = {
            AppResources.DrawableRes.ic_tab_first, AppResources.DrawableRes.ic_tab_second, AppResources.DrawableRes.ic_tab_third,
            AppResources.DrawableRes.ic_tab_fourth, AppResources.DrawableRes.ic_tab_fifth, AppResources.DrawableRes.ic_tab_sixth
    };

    private Context context;

    private ViewGroup container;

    /**
     * Filled by bindViews in child order, and selectTab reads both lists at the same index. For a
     * title to line up with its icon, each tab item should hold one TextView and one ImageView.
     */
    private ArrayList<TextView> titleViews;
    private ArrayList<ImageView> iconViews;

    /**
     * Set by attach and called directly by the click handler and by all six boom buttons.
     */
    private OnTabClickListener listener;

    // UI
    private LinearLayout tabFirst;
    private LinearLayout tabSecond;
    private LinearLayout boomHolder;
    private BoomMenuButton boomButton;
    private LinearLayout tabFourth;
    private LinearLayout tabFifth;
    /**
     * The boom_title label that the boom buttons write into. The loop in bindViews declares a
     * local of the same name, which leaves this field unchanged.
     */
    private TextView titleView;

    private final int buttonSizeDp = 48;


    /**
     * Created lazily by getInstance and shared by its callers.
     */
    private static BottomTabBar instance;

    public BottomTabBar() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The constructor is
     * public, so other instances can still be made directly.
     */
    public static synchronized BottomTabBar getInstance() {
        if (instance == null) {
            instance = new BottomTabBar();
        }
        return instance;
    }

    /**
     * The Context comes from the container, with FragmentTabs.currentActivity as the fallback when
     * it is null. Calling attach again recreates the lists and rebuilds the boom menu for the new
     * container.
     */
    public void attach(final ViewGroup container, final OnTabClickListener listener) {
        this.container = container;
        this.listener = listener;

        context = this.container.getContext();
        if (context == null) {
            context = FragmentTabs.currentActivity;
        }
        bindViews();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void attachToList(final ListView view, final AbsListView.OnScrollListener listener) {
    }

    /**
     * Returns without effect when the bar is not attached or the grid is null. The quick-return
     * listener replaces the grid's scroll listener and forwards scroll events to the caller's
     * listener, so that listener still receives them.
     */
    public void attachToGrid(final GridView view, final AbsListView.OnScrollListener listener) {
        if (container == null || view == null) {
            return;
        }

        com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener quickReturn = createQuickReturn(listener);

        view.setOnScrollListener(quickReturn);
    }

    public void attachToStickyList(final StickyListHeadersListView view, final AbsListView.OnScrollListener listener) {
    }

    public void attachToRecycler(final RecyclerView view, final RecyclerView.OnScrollListener listener) {
    }

    /**
     * Builds a snappable footer quick-return that moves the container as the list scrolls, with a
     * footer translation of 48 dp converted to pixels for the bound Context.
     */
    private com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener createQuickReturn(final AbsListView.OnScrollListener listener) {
        int quickReturn_height = CommonUtil.dpToPx(48, context);
        com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener quickReturn = new com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener.Builder(com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType.FOOTER)
                .footer(container)
                .isSnappable(true)
                .minFooterTranslation(quickReturn_height)
                .build();

        // The extra listener is optional; without one, only the footer behaviour runs.
        if (listener != null) {
            quickReturn.registerExtraOnScrollListener(listener);

        }

        return quickReturn;
    }

    /**
     * Animates translationY from its current value back to 0 over 100 ms, bringing a slid-away bar
     * back into view. Any exception is caught and ignored, so a call before attach, while
     * container is still null, has no effect.
     */
    public void slideIn() {
        try {
            ObjectAnimator tabAnimation = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), 0);
            tabAnimation.setDuration(100);
            tabAnimation.start();
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the five tab views and the center label by id and routes their clicks to
     * tabClickListener. It then builds the boom menu and walks every direct child of the container
     * to collect TextViews and ImageViews. Each direct child is cast to LinearLayout, so any other
     * child type throws ClassCastException.
     */
    private void bindViews() {

        // The lists are recreated on every call, so rebinding after a second attach does not
        // append duplicates.
        titleViews = new ArrayList<>();
        iconViews = new ArrayList<>();

        tabFirst = (LinearLayout) container.findViewById(AppResources.Id.tab_first);
        tabSecond = (LinearLayout) container.findViewById(AppResources.Id.tab_second);
        boomHolder = (LinearLayout) container.findViewById(AppResources.Id.boom_holder);
        tabFourth = (LinearLayout) container.findViewById(AppResources.Id.tab_fourth);
        tabFifth = (LinearLayout) container.findViewById(AppResources.Id.tab_fifth);
        titleView = (TextView) container.findViewById(AppResources.Id.boom_title);


        tabFirst.setOnClickListener(tabClickListener);
        tabSecond.setOnClickListener(tabClickListener);
        boomHolder.setOnClickListener(tabClickListener);
        tabFourth.setOnClickListener(tabClickListener);
        tabFifth.setOnClickListener(tabClickListener);

        setupBoomMenu();

        // Collection order defines the indexes: the third TextView found is the one setCenterTitle
        // writes.
        for (int index = 0; index < container.getChildCount(); index++) {
            LinearLayout item = (LinearLayout) container.getChildAt(index);
            for (int itemIndex = 0; itemIndex < item.getChildCount(); itemIndex++) {
                View child = item.getChildAt(itemIndex);
                if (child instanceof TextView) {
                    // The entry is looked up again by the child's id through the container, so the
                    // stored view is the first one in the container that carries that id.
                    TextView titleView = (TextView) container.findViewById(child.getId());
                    titleViews.add(titleView);
                }

                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) container.findViewById(child.getId());
                    iconViews.add(imageView);
                }
            }
        }
    }

    /**
     * Removes any earlier boom button from the holder, then creates a new one with a radius from
     * boom_button_size and adds six circle buttons. Each button is painted tab_highlight and shows
     * its tab icon. On click it writes a label into the center title and reports a title to the
     * listener, passing the holder as the view.
     */
    public void setupBoomMenu() {

        if (boomButton != null) {
            boomHolder.removeView(boomButton);
        }

        boomButton = null;
        boomButton = new BoomMenuButton(context);
        LinearLayout.LayoutParams boomLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        boomButton.setLayoutParams(boomLayout);
        boomButton.setButtonPlaceEnum(ButtonPlaceEnum.Horizontal);
        // A screen whose smallest width is at least 720 dp (e.g. 800 dp) places the buttons
        // Horizontal; a narrower one (e.g. 360 dp) uses SC_6_2. This choice overrides the setting
        // just above.
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 720) {
            boomButton.setButtonPlaceEnum(ButtonPlaceEnum.Horizontal);
        } else {
            boomButton.setButtonPlaceEnum(ButtonPlaceEnum.SC_6_2);
        }

        // getDimensionPixelSize converts the dimension resource to whole pixels.
        boomButton.setButtonRadius(context.getResources().getDimensionPixelSize(AppResources.DimenRes.boom_button_size));
        boomHolder.addView(boomButton);

        boomButton.setButtonEnum(com.nightonke.boommenu.ButtonEnum.SimpleCircle);
        boomButton.setPiecePlaceEnum(com.nightonke.boommenu.Piece.PiecePlaceEnum.DOT_6_2);
        boomButton.setBackgroundEffect(false);
        boomButton.setButtonPlaceAlignmentEnum(ButtonPlaceAlignmentEnum.Bottom);

        // One pass per boom button, where the index chooses the label, title and icon. The i
        // parameter of onBoomButtonClick shadows the loop index and is not read.
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                // A 30 dp radius gives a 60 dp circle. The image rect runs from 2 to 58 dp, so the
                // icon is a 56 dp square inset 2 dp on every side.
                com.nightonke.boommenu.BoomButtons.BoomButtonBuilder builder = (com.nightonke.boommenu.BoomButtons.BoomButtonBuilder) new com.nightonke.boommenu.BoomButtons.SimpleCircleButton.Builder()
                        .normalColor(context.getResources().getColor(AppResources.ColorIds.tab_highlight))
                        .listener(new OnBMClickListener() {
                            @Override
                            public void onBoomButtonClick(int i) {
                                titleView.setText(context.getString(AppResources.StringRes.tab_label_first));
                                // The listener receives the title string and not the label, i.e.
                                // the same string tabTitleIds[0] refers to.
                                listener.onTabTextSelected(boomHolder, context.getString(AppResources.StringRes.tab_title_first));
                            }
                        })
                        .buttonRadius(Util.dp2px(30.0f))
                        .imageRect(new Rect(Util.dp2px(2.0f), Util.dp2px(2.0f), Util.dp2px(58.0f), Util.dp2px(58.0f)))
                        .normalImageRes(AppResources.DrawableRes.ic_tab_first);
                boomButton.addBuilder(builder);
            } else if (i == 1) {
                com.nightonke.boommenu.BoomButtons.BoomButtonBuilder builder = (com.nightonke.boommenu.BoomButtons.BoomButtonBuilder) new com.nightonke.boommenu.BoomButtons.SimpleCircleButton.Builder()
                        .normalColor(context.getResources().getColor(AppResources.ColorIds.tab_highlight))
                        .listener(new OnBMClickListener() {
                            @Override
                            public void onBoomButtonClick(int i) {
                                titleView.setText(context.getString(AppResources.StringRes.tab_label_second));
                                listener.onTabTextSelected(boomHolder, context.getString(AppResources.StringRes.tab_title_second));
                            }
                        })
                        .buttonRadius(Util.dp2px(30.0f))
                        .imageRect(new Rect(Util.dp2px(2.0f), Util.dp2px(2.0f), Util.dp2px(58.0f), Util.dp2px(58.0f)))
                        .normalImageRes(AppResources.DrawableRes.ic_tab_second);
                boomButton.addBuilder(builder);
            } else if (i == 2) {
                com.nightonke.boommenu.BoomButtons.BoomButtonBuilder builder = (com.nightonke.boommenu.BoomButtons.BoomButtonBuilder) new com.nightonke.boommenu.BoomButtons.SimpleCircleButton.Builder()
                        .normalColor(context.getResources().getColor(AppResources.ColorIds.tab_highlight))
                        .listener(new OnBMClickListener() {
                            @Override
                            public void onBoomButtonClick(int i) {
                                titleView.setText(context.getString(AppResources.StringRes.tab_label_third));
                                listener.onTabTextSelected(boomHolder, context.getString(AppResources.StringRes.tab_title_third));
                            }
                        })
                        .buttonRadius(Util.dp2px(30.0f))
                        .imageRect(new Rect(Util.dp2px(2.0f), Util.dp2px(2.0f), Util.dp2px(58.0f), Util.dp2px(58.0f)))
                        .normalImageRes(AppResources.DrawableRes.ic_tab_third);
                boomButton.addBuilder(builder);
            } else if (i == 3) {
                com.nightonke.boommenu.BoomButtons.BoomButtonBuilder builder = (com.nightonke.boommenu.BoomButtons.BoomButtonBuilder) new com.nightonke.boommenu.BoomButtons.SimpleCircleButton.Builder()
                        .normalColor(context.getResources().getColor(AppResources.ColorIds.tab_highlight))
                        .listener(new OnBMClickListener() {
                            @Override
                            public void onBoomButtonClick(int i) {
                                titleView.setText(context.getString(AppResources.StringRes.tab_label_fourth));
                                listener.onTabTextSelected(boomHolder, context.getString(AppResources.StringRes.tab_title_fourth));
                            }
                        })
                        .buttonRadius(Util.dp2px(30.0f))
                        .imageRect(new Rect(Util.dp2px(2.0f), Util.dp2px(2.0f), Util.dp2px(58.0f), Util.dp2px(58.0f)))
                        .normalImageRes(AppResources.DrawableRes.ic_tab_fourth);
                boomButton.addBuilder(builder);
            } else if (i == 4) {
                com.nightonke.boommenu.BoomButtons.BoomButtonBuilder builder = (com.nightonke.boommenu.BoomButtons.BoomButtonBuilder) new com.nightonke.boommenu.BoomButtons.SimpleCircleButton.Builder()
                        .normalColor(context.getResources().getColor(AppResources.ColorIds.tab_highlight))
                        .listener(new OnBMClickListener() {
                            @Override
                            public void onBoomButtonClick(int i) {
                                titleView.setText(context.getString(AppResources.StringRes.tab_label_fifth));
                                listener.onTabTextSelected(boomHolder, context.getString(AppResources.StringRes.tab_title_fifth));
                            }
                        })
                        .buttonRadius(Util.dp2px(30.0f))
                        .imageRect(new Rect(Util.dp2px(2.0f), Util.dp2px(2.0f), Util.dp2px(58.0f), Util.dp2px(58.0f)))
                        .normalImageRes(AppResources.DrawableRes.ic_tab_fifth);
                boomButton.addBuilder(builder);
            } else if (i == 5) {
                // The sixth button differs from the others: it writes tab_title_sixth as the
                // center text and uses the ic_menu_sixth drawable. selectTab checks for that same
                // tab_title_sixth text when resetting labels.
                com.nightonke.boommenu.BoomButtons.BoomButtonBuilder builder = (com.nightonke.boommenu.BoomButtons.BoomButtonBuilder) new com.nightonke.boommenu.BoomButtons.SimpleCircleButton.Builder()
                        .normalColor(context.getResources().getColor(AppResources.ColorIds.tab_highlight))
                        .listener(new OnBMClickListener() {
                            @Override
                            public void onBoomButtonClick(int i) {
                                titleView.setText(context.getString(AppResources.StringRes.tab_title_sixth));
                                listener.onTabTextSelected(boomHolder, context.getString(AppResources.StringRes.tab_title_sixth));
                            }
                        })
                        .buttonRadius(Util.dp2px(30.0f))
                        .imageRect(new Rect(Util.dp2px(2.0f), Util.dp2px(2.0f), Util.dp2px(58.0f), Util.dp2px(58.0f)))
                        .normalImageRes(AppResources.DrawableRes.ic_menu_sixth);
                boomButton.addBuilder(builder);
            }
        }
    }

    /**
     * Writes the third collected title. This requires a prior attach, because titleViews is null
     * until bindViews runs.
     */
    public void setCenterTitle(final String title) {
        titleViews.get(2).setText(title);
    }

    /**
     * Rebinds first if no titles have been collected. The tab whose current text equals title is
     * disabled together with the icon at the same index, which marks it as selected. Every other
     * tab is re-enabled, and if its text is one of the boom labels it is reset to
     * tab_label_default. Example: after a boom pick sets the center text to tab_label_second,
     * selecting the first tab's title resets the center to the default label.
     */
    public void selectTab(final String title) {

        if (titleViews == null || titleViews.size() <= 0) {
            bindViews();
        }

        for (int index = 0; index < titleViews.size(); index++) {
            TextView titleView = titleViews.get(index);
            ImageView iconView = iconViews.get(index);

            String thisTitle = titleView.getText().toString();
            // A null title matches nothing, so every tab ends up enabled.
            if (thisTitle.equals(title)) {
                titleView.setEnabled(false);
                iconView.setEnabled(false);
            } else {
                titleView.setEnabled(true);
                iconView.setEnabled(true);

                if (titleView.getText().toString().equals(context.getResources().getString(AppResources.StringRes.tab_label_first))) {
                    titleView.setText(context.getResources().getString(AppResources.StringRes.tab_label_default));
                } else if (titleView.getText().toString().equals(context.getResources().getString(AppResources.StringRes.tab_label_second))) {
                    titleView.setText(context.getResources().getString(AppResources.StringRes.tab_label_default));
                } else if (titleView.getText().toString().equals(context.getResources().getString(AppResources.StringRes.tab_label_third))) {
                    titleView.setText(context.getResources().getString(AppResources.StringRes.tab_label_default));
                } else if (titleView.getText().toString().equals(context.getResources().getString(AppResources.StringRes.tab_label_fourth))) {
                    titleView.setText(context.getResources().getString(AppResources.StringRes.tab_label_default));
                } else if (titleView.getText().toString().equals(context.getResources().getString(AppResources.StringRes.tab_label_fifth))) {
                    titleView.setText(context.getResources().getString(AppResources.StringRes.tab_label_default));
                } else if (titleView.getText().toString().equals(context.getResources().getString(AppResources.StringRes.tab_title_sixth))) {
                    titleView.setText(context.getResources().getString(AppResources.StringRes.tab_label_default));
                }
            }
        }
    }

    /**
     * Mapping used by the bar: first tab → onTabSelected, second → onTabSecondary, fourth →
     * onTabThird, fifth → onTabFourth. Each boom button calls onTabTextSelected with a title
     * string.
     */
    public interface OnTabClickListener {
        public void onTabSelected(View view);

        public void onTabTextSelected(View view, String title);

        public void onTabSecondary(View view);

        public void onTabThird(View view);

        public void onTabFourth(View view);
    }


    /**
     * Dispatches by comparing the clicked view's id with each bound tab's id. The tab fields are
     * read at click time, so it works even though this field is initialized before bindViews
     * assigns them.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == tabFirst.getId()) {
                listener.onTabSelected(view);
            } else if (view.getId() == tabSecond.getId()) {
                listener.onTabSecondary(view);
            } else if (view.getId() == boomHolder.getId()) {
                // The center holder opens the boom menu rather than notifying the listener.
                boomButton.boom();
            } else if (view.getId() == tabFourth.getId()) {
                listener.onTabThird(view);
            } else if (view.getId() == tabFifth.getId()) {
                listener.onTabFourth(view);
            }
        }
    };

}
