/*
 * Describes a video widget: the video file id, the rectangle it plays in, and repeat and autoplay
 * flags. It is built either from a plist dictionary or from a PopupVideoButton. verifyWidget marks
 * it complete once the file is found beside the page's plist. setUnuse sets a flag that only
 * isunUse reports.
 */
package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.BookFileUtils;

public class EmbeddedVideo extends WidgetInfo {

	private final static String ID = "Id";
	private String _id = "";
	private final static String VIDEOFRAME = "VideoFrame";
	private RectF _videoFrame = new RectF(0, 0, 0, 0);
	private boolean _unUse = false;
	private boolean _repeat;
	private final static String REPEAT = "Repeat";
	private boolean _runWhenActive;
	private final static String RUNWHENACTIVE = "RunWhenActive";

	/**
	 * Missing entries keep the defaults: an empty id, a zero frame and both flags false. A
	 * VideoFrame that fails to parse is ignored the same way.
	 */
	public EmbeddedVideo(Dict box) {
		super(box);
		_widgetType = WidgetType.EmbeddedVideo;
		com.longevitysoft.android.xml.plist.domain.String R;
		try {
			R = (com.longevitysoft.android.xml.plist.domain.String) box.getConfiguration(ID);
			_id = R.getValue();
		} catch (NullPointerException e) {
		}

		try {
			R = (com.longevitysoft.android.xml.plist.domain.String) box.getConfiguration(VIDEOFRAME);
			_videoFrame = stringToRectF(R.getValue());
		} catch (Exception ignore) {
		}

		PListObject r = box.getConfigurationObject(REPEAT);
		if (r != null) {
			_repeat = r.getType() == PListObjectType.TRUE;
		}

		r = box.getConfigurationObject(RUNWHENACTIVE);
		if (r != null) {
			_runWhenActive = r.getType() == PListObjectType.TRUE;
		}
	}

	/**
	 * Builds a video from a popup button's file name with a fixed frame from (100,100) to
	 * (400,300), which is 300 by 200. It plays at once and does not repeat.
	 */
	public EmbeddedVideo(PopupVideoButton popupVideoButton) {
		_widgetType = WidgetType.EmbeddedVideo;
		_id = popupVideoButton.getVideoFileName();
		_videoFrame = new RectF(100, 100, 400, 300);
		_runWhenActive = true;
	}

	public void setUnuse() {
		_unUse = true;
	}

	public boolean isunUse() {
		return _unUse;
	}

	public String getID() {
		return _id;
	}

	public RectF getVideoFrame() {
		return _videoFrame;
	}

	@Override
	public void verifyWidget(PageInfo parent) {
		final File plist = new File(parent.getFilePath());
		if (!isComplete) {
			isComplete = BookFileUtils.hasInteractiveAsset(plist.getParentFile(), _id, parent.getSourcePageIndex());
		}
	}

	public boolean isAutoPlay() {
		return _runWhenActive;
	}

	public boolean isRepeat() {
		return _repeat;
	}

}
