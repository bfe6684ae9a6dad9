package melnevex.lib.data.ui;

import com.plist.android.xml.parser.model.PListBoolean;
import com.plist.android.xml.parser.model.PListDict;
import com.plist.android.xml.parser.model.PListValue;

import java.io.File;

import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.BookFileUtils;

public class AudioPlayer extends WidgetInfo {

	private final static String AUDIOFILENAME = "AudioFileName";
	private String _audioFileName;
	private final static String REPEAT = "Repeat";
	private boolean _repeat = false;
	private final static String RUNWHENACTIVE = "RunWhenActive";
	private boolean _runWhenActive = false;

	/**
	 * Repeat and RunWhenActive are false when missing. A present value that is not boolean true
	 * also reads as false.
	 */
	public AudioPlayer(PListDict dict) {
		super(dict);
		_widgetType = WidgetType.AudioPlayer;
		_audioFileName = dict.getStringOrDefault(AUDIOFILENAME, PListInfo.DEFAULT_STRING).getValue();

		PListValue r = dict.getObject(REPEAT);
		if (r != null) {
			_repeat = r.getType() == PListBoolean.TRUE;
		}

		r = dict.getObject(RUNWHENACTIVE);
		if (r != null) {
			_runWhenActive = r.getType() == PListBoolean.TRUE;
		}
	}

	public String getAudioFileName() {
		return _audioFileName;
	}

	public boolean isRepeat() {
		return _repeat;
	}

	public boolean isAutoPlay() {
		return _runWhenActive;
	}

	/**
	 * Checks only once: after completion the file lookup is skipped. The audio file is looked for
	 * in the folder of the page's plist, using the source page index.
	 */
	@Override
	public void verifyWidget(PageInfo parent) {
		final File plist = new File(parent.getFilePath());
		if (!isComplete) {
			isComplete = BookFileUtils.hasInteractiveAsset(plist.getParentFile(), _audioFileName,
					parent.getSourcePageIndex());
		}
	}
}
