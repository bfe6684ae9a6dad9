/*
 * Builds the support screen, which offers email, two phone numbers and chat rows, each shown or
 * hidden by a boolean resource. The email and call buttons launch system intents, taking the
 * address and numbers from the resources of FragmentTabs.currentActivity, so that static must be
 * set before a button is tapped. The inflated layout is wrapped once in a full-size FrameLayout
 * that is kept and returned on later onCreateView calls. onStart reports the screen under the name
 * "help" to analytics.
 */
package melnevex.libv3.ui.base.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Observable;

import melnevex.lib.analytics.BaseFragment;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;

/**
 * Shows the support contact options (email and phone).
 */
public class HelpFragment extends BaseFragment {

	private View contentView;
	private FrameLayout containerLayout;
	private TextView emailText;

	private ImageView emailButton;
	private ImageView callButton;
	private ImageView secondCallButton;

	public HelpFragment() {
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// containerLayout is kept in a field, so the views and listeners are built only on the
		// first call, and later calls return the same wrapper.
		if (containerLayout == null) {
			contentView = inflater.inflate(R.layout.help, container, false);
			emailButton = (ImageView) contentView
					.findViewById(R.id.sendMailButton);
			callButton = (ImageView) contentView.findViewById(R.id.callButton);
			secondCallButton = (ImageView) contentView
					.findViewById(R.id.second_call_button);

			emailText = (TextView) contentView.findViewById(R.id.emailText);
			emailText
					.setText(FragmentTabs.currentActivity.getResources()
							.getString(R.string.help_email));
			emailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mailto: URI set below carries the recipient, and the chooser lets the
					// user pick the app; if no activity can handle it, the catch shows a toast
					// instead of crashing.
					Intent email = new Intent(Intent.ACTION_SENDTO);
					email.setType("message/rfc822");
					// Set email information.
					email.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
					email.putExtra(Intent.EXTRA_TEXT, "Body of email");
					email.setData(Uri.parse("mailto:"
							+ FragmentTabs.currentActivity.getResources()
									.getString(R.string.help_email)));
					email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(Intent.createChooser(email,
								"Send email via :"));
					} catch (android.content.ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "There are no email applications installed.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly and needs the call permission; without
					// it startActivity throws SecurityException, and the catch opens the dialer
					// with the same tel: number for the user to confirm.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ FragmentTabs.currentActivity
											.getResources().getString(
													R.string.phone_number)));
					try {
						startActivity(intent);
					} catch (SecurityException e) {
						startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
					}

				}
			});
			secondCallButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same call-then-dial fallback as the first button, using the second
					// number resource.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ FragmentTabs.currentActivity
											.getResources().getString(
													R.string.second_phone_number)));
					try {
						startActivity(intent);
					} catch (SecurityException e) {
						startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
					}
				}
			});
			containerLayout = new FrameLayout(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			containerLayout.setLayoutParams(params);
			// A clickable root consumes taps, so touches on empty areas of this screen do not
			// reach views underneath it.
			contentView.setClickable(true);
			LinearLayout btnEmail = (LinearLayout) contentView
					.findViewById(R.id.btnEmail);
			RelativeLayout btnPhone = (RelativeLayout) contentView
					.findViewById(R.id.btnPhone);
			LinearLayout btnPhone2 = (LinearLayout) contentView
					.findViewById(R.id.btnPhone2);
			LinearLayout btnChat = (LinearLayout) contentView
					.findViewById(R.id.btnChat);
			// Each row hidden by a false flag uses GONE, so it takes no space in the layout and
			// the remaining rows close up.
			if (!getResources().getBoolean(R.bool.support_email)) {
				btnEmail.setVisibility(View.GONE);
			}
			if (!getResources().getBoolean(R.bool.support_phone)) {
				btnPhone.setVisibility(View.GONE);
			}
			if (!getResources().getBoolean(R.bool.support_phone_2)) {
				btnPhone2.setVisibility(View.GONE);
			}
			if (!getResources().getBoolean(R.bool.support_chat)) {
				btnChat.setVisibility(View.GONE);
			}
			containerLayout.setLayoutParams(params);
			containerLayout.addView(contentView);
		}
		return containerLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Screen tracking is reported twice, once through the base class helper and once through
		// the tracker with the name from getScreenName.
		trackScreenView();
		getTracker().trackScreen(getScreenName());
	}

	@Override
	protected void createContent() {
	}

	@Override
	protected String getScreenName() {
		return "help";
	}

	@Override
	public void update(Observable observable, Object data) {

	}
}
