/*
 * Describes an email-link widget built from a plist dictionary: recipient, subject and body, each
 * falling back to an empty string when absent.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class EmailLink extends WidgetInfo {

	private final static String RECIPIENT = "Recipient";
	private String _recipient = "";
	private final static String SUBJECT = "Subject";
	private String _subject;
	private final static String BODY = "Body";
	private String _body;

	/**
	 * Marks the widget complete at once. verifyWidget checks no file, so an email link never waits
	 * on an asset.
	 */
	public EmailLink(Dict box) {
		super(box);
		_widgetType = WidgetType.EmailLink;
		com.longevitysoft.android.xml.plist.domain.String R;
		try {
			// A missing Recipient raises a NullPointerException here; it is caught, so the
			// empty-string default stays.
			R = (com.longevitysoft.android.xml.plist.domain.String) box.getConfiguration(RECIPIENT);
			_recipient = R.getValue();
		} catch (NullPointerException e) {
		}
		R = (com.longevitysoft.android.xml.plist.domain.String) box.getConfiguration(SUBJECT);
		if (R != null) {
			_subject = R.getValue();
		} else {
			_subject = "";
		}
		R = (com.longevitysoft.android.xml.plist.domain.String) box.getConfiguration(BODY);
		if (R != null) {
			_body = R.getValue();
		} else {
			_body = "";
		}
		isComplete = true;
	}

	public String getReipient() {
		return _recipient;
	}

	public String getSubject() {
		return _subject;
	}

	public String getBody() {
		return _body;
	}

	@Override
	public void verifyWidget(PageInfo parent) {
	}
}
