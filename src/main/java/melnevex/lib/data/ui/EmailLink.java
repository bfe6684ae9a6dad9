package melnevex.lib.data.ui;

import com.plist.android.xml.parser.model.PListDict;
import com.plist.android.xml.parser.model.PListString;

import melnevex.lib.data.PageInfo;

public class EmailLink extends WidgetInfo {

	private final static String RECIPIENT = "Recipient";
	private String _recipient = "";
	private final static String SUBJECT = "Subject";
	private String _subject;
	private final static String BODY = "Body";
	private String _body;

	/**
	 * Missing keys give empty strings: Recipient keeps its initial "", and Subject and Body are
	 * set to "".
	 */
	public EmailLink(PListDict box) {
		super(box);
		_widgetType = WidgetType.EmailLink;
		PListString R;
		try {
			R = (PListString) box.getString(RECIPIENT);
			_recipient = R.getValue();
		} catch (NullPointerException e) {
		}
		R = (PListString) box.getString(SUBJECT);
		if (R != null) {
			_subject = R.getValue();
		} else {
			_subject = "";
		}
		R = (PListString) box.getString(BODY);
		if (R != null) {
			_body = R.getValue();
		} else {
			_body = "";
		}
		// Needs no asset file, so it is complete once built, and verifyWidget has nothing to
		// check.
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
