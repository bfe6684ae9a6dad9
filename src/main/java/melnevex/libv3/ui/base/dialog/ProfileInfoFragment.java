/*
 * Builds a read-only profile view in code as a white ScrollView around a vertical list of label
 * and value pairs. onCreateView first shows the profile the session already caches. onStart then
 * asks the server again and, on success, stores the result in the session and redraws. showProfile
 * depends on fieldsLayout, which only onCreateView assigns, so the two lifecycle steps must run in
 * that order.
 */
package melnevex.libv3.ui.base.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import melnevex.lib.api.ServiceManager;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.user.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.user.ProfileResponse;

/**
 * The signed-in user's profile details, shown over UserProfileDialog's content. The profile is
 * fetched again through the dialog's request service each time the screen starts.
 */
public class ProfileInfoFragment extends Fragment {

    /**
     * Null when the no-argument constructor is used; onStart then never requests a fresh profile.
     */
    private ApiRequestService spiceManager;
    private LinearLayout fieldsLayout;

    public ProfileInfoFragment() {
    }

    public ProfileInfoFragment(ApiRequestService spiceManager) {
        this.spiceManager = spiceManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundColor(Color.WHITE);
        // Touches stay on this screen instead of reaching the dialog content below it.
        scrollView.setClickable(true);
        fieldsLayout = new LinearLayout(getActivity());
        fieldsLayout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        fieldsLayout.setPadding(padding, padding, padding, padding);
        scrollView.addView(fieldsLayout);
        // Shows whatever the session holds right now; a null profile shows the single "Not loaded"
        // field.
        showProfile(SessionManager.getInstance().getSession().getUser().getProfileDetail());
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Session<ApiClient> session = SessionManager.getInstance().getSession();
        // No request is sent without a service or when the session is not logged in, so the cached
        // profile stays.
        if (spiceManager == null || !session.isLoggedIn()) {
            return;
        }
        final UserSession user = session.getUser();
        spiceManager.execute(session.getClient().getProfileApi().createProfileRequest(
                ServiceManager.getInstance().getAppCode(), user.getToken().getUserId(), user.getToken().getAccessToken()),
                new ApiCallback<ProfileResponse>() {
                    @Override
                    public void onSuccess(ProfileResponse response) {
                        // A null response or null data leaves the current display and the session
                        // untouched.
                        if (response != null && response.getData() != null) {
                            // Written back to the session so later readers, such as the settings
                            // form, start from the fresh values.
                            user.setProfileDetail(response.getData());
                            showProfile(response.getData());
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                    }
                });
    }

    private void showProfile(ProfileDetailInfo profile) {
        // The callback may arrive after the view was built for another activity or after detach;
        // with no layout or no activity there is nothing to draw into.
        if (fieldsLayout == null || getActivity() == null) {
            return;
        }
        // Cleared first so each redraw replaces the fields instead of appending a second copy.
        fieldsLayout.removeAllViews();
        if (profile == null) {
            addField("Profile", "Not loaded");
            return;
        }
        // Plain string concatenation, so a missing first or last name appears as the text "null".
        addField("Name", profile.getFirstName() + " " + profile.getLastName());
        addField("Email", profile.getEmailAddress());
        addField("Gender", profile.getGender());
        addField("Date of birth", profile.getDateOfBirth());
        addField("Mobile number", profile.getMobilePhoneNumber());
    }

    /**
     * Each field adds two views: a grey label, then a black 16 sp value with a 12 dp gap below it.
     */
    private void addField(String label, String value) {
        TextView labelView = new TextView(getActivity());
        labelView.setText(label);
        labelView.setTextColor(Color.GRAY);
        fieldsLayout.addView(labelView);
        TextView valueView = new TextView(getActivity());
        valueView.setText(value);
        valueView.setTextColor(Color.BLACK);
        valueView.setTextSize(16);
        valueView.setPadding(0, 0, 0, (int) (12 * getResources().getDisplayMetrics().density));
        fieldsLayout.addView(valueView);
    }
}
