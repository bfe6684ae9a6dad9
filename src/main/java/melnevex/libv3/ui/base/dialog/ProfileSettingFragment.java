/*
 * Builds an editable profile form in code, prefilled from the session's cached profile, with a
 * Save button. save reads the five fields that onCreateView created, so it needs the view to
 * exist. The update request goes through the injected ApiRequestService. On success the same
 * strings are copied into the session's profile before the listener is told and the fragment pops
 * itself off the back stack. On failure a toast shows the server message.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.user.ProfileDetailInfo;
import melnevex.lib.v3.ui.listener.AvatarListener;

/**
 * Lets the signed-in user change the profile details (name, gender, date of birth, mobile number).
 * Save sends them through the dialog's request service (PATCH melnevex/{id}/profile); on success
 * the session's profile is updated, the listener told, and the screen closed.
 */
public class ProfileSettingFragment extends Fragment {

    private ApiRequestService spiceManager;
    /**
     * May be null from the no-argument constructor; onCreateView then falls back to the hosting
     * activity, and every view and toast uses this field.
     */
    private Activity activity;
    private AvatarListener avatarListener;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText genderField;
    private EditText dateOfBirthField;
    private EditText mobileField;

    public ProfileSettingFragment() {
    }

    public ProfileSettingFragment(ApiRequestService spiceManager, Activity activity, AvatarListener avatarListener) {
        this.spiceManager = spiceManager;
        this.activity = activity;
        this.avatarListener = avatarListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(Color.WHITE);
        // Touches stay on this screen instead of reaching the dialog content below it.
        scrollView.setClickable(true);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        scrollView.addView(form);

        // A session without a cached profile gets a fresh ProfileDetailInfo here only to feed the
        // fields; it is not stored in the session.
        ProfileDetailInfo profile = SessionManager.getInstance().getSession().getUser().getProfileDetail();
        if (profile == null) {
            profile = new ProfileDetailInfo();
        }
        firstNameField = addField(form, "First name", profile.getFirstName());
        lastNameField = addField(form, "Last name", profile.getLastName());
        genderField = addField(form, "Gender", profile.getGender());
        // The hint names a format, but the typed text is sent exactly as entered, with no parsing
        // or checking here.
        dateOfBirthField = addField(form, "Date of birth (yyyy-MM-dd)", profile.getDateOfBirth());
        mobileField = addField(form, "Mobile number", profile.getMobilePhoneNumber());

        Button saveButton = new Button(activity);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(saveButton);
        return scrollView;
    }

    /**
     * Returns the EditText so the caller can keep a reference for save; single-line input keeps
     * Enter from adding line breaks.
     */
    private EditText addField(LinearLayout form, String label, String value) {
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextColor(Color.GRAY);
        form.addView(labelView);
        EditText field = new EditText(activity);
        field.setText(value);
        field.setSingleLine(true);
        form.addView(field);
        return field;
    }

    private void save() {
        // The user is read before the login check, so the session must have a user object even
        // when logged out.
        final UserSession user = SessionManager.getInstance().getSession().getUser();
        // Stops with a toast when no request service was injected or the session is logged out;
        // nothing is sent.
        if (spiceManager == null || !SessionManager.getInstance().isLoggedIn()) {
            Toast.makeText(activity, "Please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured once into finals so the callback stores exactly what was sent, even if the
        // fields are edited while the request runs.
        final String firstName = firstNameField.getText().toString();
        final String lastName = lastNameField.getText().toString();
        final String gender = genderField.getText().toString();
        final String dateOfBirth = dateOfBirthField.getText().toString();
        final String mobile = mobileField.getText().toString();

        // The request carries the token's app id together with the five field values.
        spiceManager.execute(SessionManager.getInstance().getApiClient().getBookApi().createProfileUpdateRequest(
                user.getToken().getAppId(), firstName, lastName, gender, dateOfBirth, mobile),
                new ApiCallback<SuccessResponse>() {
                    @Override
                    public void onSuccess(SuccessResponse result) {
                        ProfileDetailInfo profile = user.getProfileDetail();
                        // A missing profile, or the shared GUEST instance, is replaced by a new
                        // object stored in the session, so GUEST itself is never changed.
                        if (profile == null || profile == ProfileDetailInfo.GUEST) {
                            profile = new ProfileDetailInfo();
                            user.setProfileDetail(profile);
                        }
                        profile.setFirstName(firstName);
                        profile.setLastName(lastName);
                        profile.setGender(gender);
                        profile.setDateOfBirth(dateOfBirth);
                        profile.setMobilePhoneNumber(mobile);
                        // The listener is told only after the session holds the new values, so it
                        // reads the updated profile.
                        if (avatarListener != null) {
                            avatarListener.onProfileUpdated();
                        }
                        // Pops only while the fragment is attached; getParentFragmentManager
                        // throws an IllegalStateException once it is detached.
                        if (isAdded()) {
                            getParentFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (activity != null) {
                            // Shows the server's message, or "error" when there is no error object
                            // or it has no message.
                            Toast.makeText(activity, error != null && error.getMessage() != null ? error.getMessage() : "error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
