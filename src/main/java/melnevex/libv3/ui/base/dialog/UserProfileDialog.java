/*
 * Shows the signed-in user's name, email and a subscription summary in a fragment that either runs
 * as its own dialog window or sits embedded in another layout, as the embedded flag decides.
 * onCreateView wraps the inflated layout in a code-built FrameLayout whose id later hosts the
 * profile-info and settings child fragments, then finds views, draws the logged-in or logged-out
 * state, wires clicks and may fetch missing profile detail. onStart requests the current
 * subscription to fill the text views, and starts the request service that onStop stops and that
 * is also handed to both child fragments. Login state comes from one SessionManager, while the
 * user token and profile detail come from a second one.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.auth.SessionManager;
import app.auth.model.Profile;
import app.auth.model.Subscription;

import com.app.AppConfig;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.util.Observable;

import melnevex.lib.UserStore;
import melnevex.lib.api.AsyncRequest;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ResultCallback;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.user.ProfileResponse;
import melnevex.lib.ui.transform.CircleTransform;
import melnevex.lib.v3.storage.FileStore;
import melnevex.lib.v3.ui.listener.AvatarListener;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.screens.ActionCallback;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.utilities.AppContext;

/**
 * Shows the signed-in user's profile and subscription, with entries to the
 * profile info and profile settings screens.
 */
public class UserProfileDialog extends BaseFragment {

    /**
     * Only the field initializer and the restore in onCreate write this value, and it is only read
     * when saving state, so it round-trips through the saved Bundle.
     */
    private static enum PendingAction {
        NONE,
        POST_STATUS_UPDATE
    }

    private View contentView;
    private FrameLayout rootLayout;
    private ProgressBar progressBar;
    private ImageView avatarView;
    private TextView emailView;
    private TextView nameView;
    private TextView infoView;
    private TextView phoneView;
    private TextView statusView;
    private ImageView closeButton;
    private TextView actionLabel;
    private ImageView settingsButton;
    private FrameLayout profileLayout;
    private FrameLayout loginLayout;
    private Activity activity;
    /**
     * When true, no dialog window is configured, the close button is hidden and login-layout
     * clicks call the ActionCallback instead of dismissing.
     */
    private boolean embedded;
    private PendingAction pendingAction = PendingAction.NONE;
    private boolean hasFragment = false;
    private Fragment fragment;
    /**
     * One request service per instance: started in onStart, cancelled and stopped in onStop, and
     * passed to the child fragments so their requests run on the same service.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private TabCallback dialogListener;
    private final String logTag = "UserProfileDialog ";
    private ActionCallback callback;
    /**
     * Null until the settings button is first clicked; kept so onActivityResult can forward
     * results to it.
     */
    private Fragment settingFragment;


    /**
     * Given to ProfileSettingFragment so this screen's UserStore entries and avatar follow changes
     * made there.
     */
    private AvatarListener avatarListener = new AvatarListener() {
        @Override
        public void onAvatarChanged(String url) {
            UserStore.getInstance().setAvatarUrl(url);
            UserStore.getInstance().setUsername(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getUserName());
            // skipMemoryCache makes Glide fetch the image again rather than take a bitmap from its
            // memory cache, so a new picture is shown even if the url matches an earlier one.
            Glide.with(activity)
                    .load(url)
                    .skipMemoryCache(true)
                    .transform(new CircleTransform(getActivity()))
                    .placeholder(AppResources.DrawableRes.defaultAvatar)
                    .into(avatarView);
        }

        @Override
        public void onProfileUpdated() {
            String name = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getProfileDetail().getFirstName();
            String email = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getProfileDetail().getEmailAddress();
            if (!name.isEmpty()) {
                email.isEmpty();
            }
        }
    };

    @Override
    protected void createContent() {
    }

    /**
     * Used when the framework recreates the fragment; activity, dialogListener and callback then
     * start null, embedded is false, and activity is filled in by onCreateView.
     */
    public UserProfileDialog() {
    }

    public UserProfileDialog(Activity activity, TabCallback dialogListener, boolean embedded) {
        this.activity = activity;
        this.dialogListener = dialogListener;
        this.embedded = embedded;
    }

    public void setFragment(Fragment fragment) {
        this.hasFragment = true;
        this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * loadProfile issues its request through ServiceManager, not through spiceManager, so it does
     * not depend on the start call that follows.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadProfile();
        spiceManager.start(activity);
    }

    /**
     * Fetches the current subscription asynchronously; a failed result changes nothing, so the
     * progress bar stays visible.
     */
    private void loadProfile() {
        AsyncRequest<Subscription> request = ServiceManager.getInstance().getApiClient().getCurrentSubscription();
        request.setListener(new ResultCallback<Subscription>() {

            @Override
            public void onResult(RequestResult<Subscription> result) {
                // make sure we have a valid state
                if (result.isSuccess()) {
                    // The result can arrive after the fragment has been detached, and getResources
                    // in showSubscription throws IllegalStateException when it is not attached.
                    if (!isAdded()) return;
                    Subscription s = result.getValue();
                    showSubscription(s);
                }
            }
        });
        request.start2(getActivity());
    }

    /**
     * Builds the detail with fixed counts, e.g. "<magazineLabel> 1 <unitLabel>, <bookLabel> 2
     * <unitLabel>, <newspaperLabel> 1 <unitLabel>, <audioLabel> 1 <unitLabel>", prefixed by the
     * subscription label; name and email come from the session profile.
     */
    private void showSubscription(Subscription subscription) {
        nameView.setText(getResources().getString(AppResources.StringRes.usernameLabel) + ": " + SessionManager.getInstance().getSession().getProfile().getUsername());
        emailView.setText(getResources().getString(AppResources.StringRes.emailLabel) + ": " + SessionManager.getInstance().getSession().getProfile().getEmail());
        StringBuilder detail = new StringBuilder();
        detail.append(getResources().getString(AppResources.StringRes.magazineLabel)).append(" 1 ").append(getResources().getString(AppResources.StringRes.unitLabel)).append(", ")
                .append(getResources().getString(AppResources.StringRes.bookLabel)).append(" 2 ").append(getResources().getString(AppResources.StringRes.unitLabel)).append(", ")
                .append(getResources().getString(AppResources.StringRes.newspaperLabel)).append(" 1 ").append(getResources().getString(AppResources.StringRes.unitLabel)).append(", ")
                .append(getResources().getString(AppResources.StringRes.audioLabel)).append(" 1 ").append(getResources().getString(AppResources.StringRes.unitLabel));
        infoView.setText(getResources().getString(AppResources.StringRes.subscriptionLabel) + ": " + detail.toString());
        // The progress bar is hidden only here, so only after a successful subscription load.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null Bundle means recreation, and onSaveInstanceState always writes this key, so a
        // constant name is found here.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
        // Tablets keep the default style; phones get a frameless style whose theme depends on the
        // API level.
        if (!AppConfig.isTablet) {
            // create dialog
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
            } else {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup runs only in dialog mode; requestFeature must come before any content is
        // added to the window, which is why it runs here before the view is returned.
        if (!embedded) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = AppResources.StyleIds.dialogAnimations;
            if (!AppConfig.isTablet) {
                // Phones stretch the dialog window to the full screen; tablets keep the theme's
                // size.
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        // Covers the no-argument-constructor path, where no activity was passed in.
        if (activity == null) activity = getActivity();
        // Built in code and given a fixed id because child fragment transactions use
        // rootLayout.getId() as their container.
        rootLayout = new FrameLayout(activity);
        rootLayout.setId(AppResources.Id.rootLayout);
        contentView = inflater.inflate(AppResources.Layout.dialogLayout, null);
        // Clickable, so touches on the content's empty areas are consumed here rather than passed
        // to views underneath.
        contentView.setClickable(true);
        rootLayout.addView(contentView);
        setupViews();
        return rootLayout;
    }

    /**
     * findViews must run first because the other three steps dereference the view fields;
     * refreshContainer draws the state before any profile request is sent.
     */
    private void setupViews() {
        findViews();
        refreshContainer();
        bindListeners();
        loadUserInfo();
    }

    /**
     * Returns false without a request when not logged in or when profile detail is already cached;
     * otherwise queues the profile request and returns true.
     */
    private boolean loadUserInfo() {
        final Session<ApiClient> session = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession();
        if (!SessionManager.getInstance().isLoggedIn()) {
            return false;
        }
        final UserSession user = session.getUser();
        // Detail fetched earlier is reused, so the network is hit only on the first open in a
        // session.
        if (user.getProfileDetail() != null) {
            return false;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getRequest = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getClient().getProfileApi()
                .createProfileRequest(ServiceManager.getInstance().getAppCode(), user.getToken().getUserId(), user.getToken().getAccessToken());
        spiceManager.execute(getRequest, new ApiCallback<ProfileResponse>() {
            @Override
            public void onError(ApiError error) {
                // Shows the error's message, falling back to toString; a null error shows nothing
                // but still refreshes.
                if (error != null) {
                    if (error.getMessage() != null) {
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                    } else if (error.toString() != null) {
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                refreshContainer();
            }

            @Override
            public void onSuccess(ProfileResponse response) {
                if (response != null && response.getData() != null) {
                    user.setProfileDetail(response.getData());
                    // Stores the updated user, now carrying profile detail, as JSON in "token.ob"
                    // under the app files directory; bytes use the default charset, which is UTF-8
                    // on Android.
                    FileStore.writeBytesAtomically(new File(activity.getFilesDir(), "token.ob"), melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().toJson().toString().getBytes());
                    refreshContainer();
                } else {
                    // An empty response dismisses, in embedded mode as well.
                    dismiss();
                }
            }
        });
        return true;
    }

    /**
     * When logged in, the settings button's visibility depends on whether a profile exists,
     * overriding the VISIBLE set by showLoggedInState; e.g. logged in with a null profile leaves
     * the profile row visible and hides settings.
     */
    private void refreshContainer() {
        boolean isLoggedIn = SessionManager.getInstance().isLoggedIn();
        final app.auth.model.Session session = SessionManager.getInstance().getSession();
        if (isLoggedIn) {
            showLoggedInState();
            Profile profile = session.getProfile();
            if (profile != null) {
                profile.getName();
                settingsButton.setVisibility(View.VISIBLE);
            } else {
                settingsButton.setVisibility(View.GONE);
            }
            // The avatar is reset to the default drawable on every refresh; only onAvatarChanged
            // loads a real image.
            avatarView.setImageResource(AppResources.DrawableRes.defaultAvatar);
        } else {
            showLoggedOutState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an app activation to the Facebook SDK's AppEventsLogger on each resume.
        AppEventsLogger.activateApp(activity);
    }

    @Override
    public void onStop() {
        // Pending requests are cancelled before the service stops, so their callbacks, which use
        // views and the activity, are not left queued.
        spiceManager.cancelAllRequests();
        spiceManager.shouldStop();
        super.onStop();

    }


    private void showLoggedOutState() {
        actionLabel.setText(AppContext.getStringOrError(getActivity(), AppResources.StringRes.notLoggedInText));
        settingsButton.setVisibility(View.GONE);
        profileLayout.setVisibility(View.GONE);
    }

    private void showLoggedInState() {
        actionLabel.setText(AppContext.getStringOrError(getActivity(), AppResources.StringRes.loggedInText));
        settingsButton.setVisibility(View.VISIBLE);
        profileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks do nothing beyond what the listeners guard: with no dialogListener, as after
     * recreation through the no-argument constructor, the login row click is ignored.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!embedded) dismiss();
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in asks the listener to refresh, logged out asks it to show login; both
                // then either notify the embedding screen or close the dialog.
                if (SessionManager.getInstance().isLoggedIn()) {
                    if (dialogListener != null) {
                        dialogListener.onRefresh();
                        if (embedded) {
                            if (callback != null) {
                                callback.onAction();
                            }
                        } else {
                            dismiss();
                        }
                    }
                } else {
                    if (dialogListener != null) {
                        dialogListener.showLogin(true);
                        if (embedded) {
                            if (callback != null) {
                                callback.onAction();
                            }
                        } else {
                            dismiss();
                        }
                    }
                }
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // The enter animation plays on push and the exit animation on pop; the zeros leave
                // the other two transitions unanimated.
                fragmentTransaction.setCustomAnimations(AppResources.AnimRes.enterAnim, 0, 0, AppResources.AnimRes.exitAnim);
                fragmentTransaction.replace(rootLayout.getId(), new ProfileInfoFragment(spiceManager));
                // Back-stack entry lets Back pop the child fragment and return to the profile
                // content.
                fragmentTransaction.addToBackStack("USER_PROFILE_DIALOG_FRAGMENT_TAG");
                fragmentTransaction.commit();

            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new settings fragment is made on each click and remembered for result
                // forwarding; the tag lets it be found in the child manager.
                settingFragment = new ProfileSettingFragment(spiceManager, activity, avatarListener);
                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(AppResources.AnimRes.enterAnim, 0, 0, AppResources.AnimRes.exitAnim);
                fragmentTransaction.replace(rootLayout.getId(), settingFragment, "USER_PROFILE_SETTING_FRAGMENT_TAG");
                fragmentTransaction.addToBackStack("USER_PROFILE_DIALOG_FRAGMENT_TAG");
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Lookups go through rootLayout, which holds the inflated content, so this must run after
     * addView in onCreateView.
     */
    private void findViews() {
        progressBar = (ProgressBar) rootLayout.findViewById(AppResources.Id.progressBar);
        avatarView = (ImageView) rootLayout.findViewById(AppResources.Id.avatarView);
        emailView = (TextView) rootLayout.findViewById(AppResources.Id.emailView);
        nameView = (TextView) rootLayout.findViewById(AppResources.Id.nameView);
        infoView = (TextView) rootLayout.findViewById(AppResources.Id.infoView);
        phoneView = (TextView) rootLayout.findViewById(AppResources.Id.phoneView);
        statusView = (TextView) rootLayout.findViewById(AppResources.Id.statusView);
        closeButton = (ImageView) rootLayout.findViewById(AppResources.Id.closeButton);
        settingsButton = (ImageView) rootLayout.findViewById(AppResources.Id.settingsButton);
        profileLayout = (FrameLayout) rootLayout.findViewById(AppResources.Id.profileLayout);
        loginLayout = (FrameLayout) rootLayout.findViewById(AppResources.Id.loginLayout);
        actionLabel = (TextView) rootLayout.findViewById(AppResources.Id.actionLabel);
        if (embedded) {
            closeButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected String getScreenName() {
        return "profile";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every result is passed on to the latest settings fragment, with no filtering on requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingFragment != null) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The same key is used to save and restore the pending action.
     */
    private static final String PENDING_ACTION_BUNDLE_KEY = "melnevex.libv3.ui.base.dialog.FacebookShareDialog:PendingAction";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    /**
     * Used only in embedded mode, after a login-row click.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }
}
