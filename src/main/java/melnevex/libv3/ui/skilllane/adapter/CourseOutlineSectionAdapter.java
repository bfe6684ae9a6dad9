/*
 * Splits a course-outline list into a heading row followed by chapter rows. Each section is served
 * by its own binder, registered under a CourseOutlineSection key. The setters pass course data,
 * chapters, the purchase id and a chapter callback straight to the ChaptersAdapter binder.
 * getSection then reads that binder's item count to map list positions to sections. Positions past
 * the chapter rows map to DEFAULT, which has no binder registered here.
 */
package melnevex.libv3.ui.skilllane.adapter;

import java.util.ArrayList;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.sections.adapter.EnumSectionAdapter;
import com.async.task.TaskLoader;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;
import melnevex.library.R;
import melnevex.libv3.service.shop.SkillLaneInfo;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.skilllane.adapter2.ChaptersAdapter;
import melnevex.libv3.ui.skilllane.adapter2.DescriptionAdapter;
import melnevex.libv3.ui.skilllane.adapter2.SkillLaneAdapter;

public class CourseOutlineSectionAdapter extends EnumSectionAdapter {

	/**
	 * Constant order matters because getSectionAt picks these constants by ordinal, so reordering
	 * them changes which section an ordinal resolves to.
	 */
	enum CourseOutlineSection {
		COURSE_OUTLINE_HEADER, COURSE_OUTLINE, DEFAULT;

		public static CourseOutlineSection[] getAllSections() {
			return (CourseOutlineSection[]) values().clone();
		}
	}
	
	private ChaptersAdapter outlineSection;
	private SkillLaneInfo selectedInfo;

	public CourseOutlineSectionAdapter(FragmentActivity context, SpiceManager spiceManager, SkillLaneAdapter headerDetail) {
		super();
		addBinder(CourseOutlineSection.COURSE_OUTLINE_HEADER,
				new DescriptionAdapter(this, context,
						context.getString(R.string.skilllane_course_detail_course_outline_text)));
		// Kept in a field as well as registered, because getSection reads its item count on every
		// position lookup.
		outlineSection = new ChaptersAdapter(this, context, headerDetail);
		addBinder(CourseOutlineSection.COURSE_OUTLINE,
				outlineSection);
	}

	/**
	 * The chapter binder receives the same object that is stored in selectedInfo.
	 */
	public void setInfo(SkillLaneInfo info) {
		this.selectedInfo = info;
		((ChaptersAdapter) getBinder(CourseOutlineSection.COURSE_OUTLINE))
			.setLaneInfo(info);
	}

	public void setInfoV4(SkillLaneInfoServiceV4 info) {
		((ChaptersAdapter) getBinder(CourseOutlineSection.COURSE_OUTLINE))
			.setCourseInfo(info);
	}

	public void setChapters(ArrayList<SkillLaneChaptersInfoServiceV4> chapters, String purchaseId) {
		((ChaptersAdapter) getBinder(CourseOutlineSection.COURSE_OUTLINE))
			.setChapters(chapters, purchaseId);
	}
	
	public void setChapterCallback(TaskLoader.Callback<SkillLaneChaptersInfoServiceV4> listener) {
		((ChaptersAdapter) getBinder(CourseOutlineSection.COURSE_OUTLINE))
			.setCallback(listener);
	}

	// Position 0 is the header, the chapter rows follow it.
	public CourseOutlineSection getSection(int index) {
		if (index == 0) {
			return CourseOutlineSection.COURSE_OUTLINE_HEADER;
		}
		// The upper bound works out to 1 plus the chapter count. With 3 chapters, positions 1 to 3
		// are chapter rows and position 4 falls through to DEFAULT.
		if (index > 0 && index < (2 + outlineSection.getItemCount() - 1)) {
			return CourseOutlineSection.COURSE_OUTLINE;
		}
		return CourseOutlineSection.DEFAULT;
	}

	public CourseOutlineSection getSectionAt(int position) {
		// Builds a fresh copy of the constants on each call; an ordinal outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return CourseOutlineSection.getAllSections()[position];
	}

	@Override
	public Enum getEnumFromPosition(int arg0) {
		return getSection(arg0);
	}

	@Override
	public Enum getEnumFromOrdinal(int arg0) {
		return getSectionAt(arg0);
	}
}
