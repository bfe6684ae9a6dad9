/*
 * Describes an audio widget read from a plist dictionary: the sound file to play, whether it loops
 * and whether it starts when its page becomes active. verifyWidget marks it complete once the file
 * is found beside the page's plist.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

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

	public AudioPlayer(Dict dict) {
		super(dict);
		_widgetType = WidgetType.AudioPlayer;
		// A missing AudioFileName entry yields PListInfo.DEFAULT_STRING instead of null.
		_audioFileName = dict.getConfigurationWithDefault(AUDIOFILENAME, PListInfo.DEFAULT_STRING).getValue();

		// Only a plist true value sets the flag; a false value or no entry leaves it false.
		PListObject r = dict.getConfigurationObject(REPEAT);
		if (r != null) {
			_repeat = r.getType() == PListObjectType.TRUE;
		}

		r = dict.getConfigurationObject(RUNWHENACTIVE);
		if (r != null) {
			_runWhenActive = r.getType() == PListObjectType.TRUE;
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

	@Override
	public void verifyWidget(PageInfo parent) {
		final File plist = new File(parent.getFilePath());
		if (!isComplete) {
			isComplete = BookFileUtils.hasInteractiveAsset(plist.getParentFile(), _audioFileName,
					parent.getSourcePageIndex());
		}
	}
}
