/*
 * Combines the course detail layout and the course outline into one list: header, glance rows,
 * coach heading, coach entry, outline heading and chapter rows, each bound by its own binder under
 * a FullDetailSection key. The header SkillLaneAdapter, whether supplied or created here, is also
 * handed to the ChaptersAdapter, so both sections work against the same header instance.
 * bindDetail, setInfo, bindChapters and bindChapterCallback push data into the binders. getSection
 * then turns a list position into a section from whatever glance and chapter counts those binders
 * hold at the time.
 */
package melnevex.libv3.ui.skilllane.adapter;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.sections.adapter.EnumSectionAdapter;
import com.async.task.TaskLoader;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;
import melnevex.library.R;
import melnevex.libv3.service.shop.SkillLaneInfo;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.skilllane.adapter2.ChaptersAdapter;
import melnevex.libv3.ui.skilllane.adapter2.DescriptionAdapter;
import melnevex.libv3.ui.skilllane.adapter2.GlancesAdapter;
import melnevex.libv3.ui.skilllane.adapter2.InstructorsAdapter;
import melnevex.libv3.ui.skilllane.adapter2.SkillLaneAdapter;

public class FullDetailSectionAdapter extends EnumSectionAdapter {

	enum FullDetailSection {
		HEADER_DETAIL, BUYING_OPTION, COACH_HEADER, COACH, 
		COURSE_OUTLINE_HEADER, COURSE_OUTLINE, 
		DEFAULT;

		public static FullDetailSection[] getAllSections() {
			return (FullDetailSection[]) values().clone();
		}
	}
	
	/**
	 * Both section adapters are kept as fields so getSection can read their item counts directly.
	 */
	private GlancesAdapter buyingOptionSection;
	private ChaptersAdapter courseOutlineSection;
	private SkillLaneInfo info;

	public FullDetailSectionAdapter(FragmentActivity context, SpiceManager spiceManager, SkillLaneAdapter adapter) {
		super();
		// A null adapter requires context to be a SkillLaneDetailActivity, because the new header
		// is registered as that activity's chapter listener through a cast.
		if (adapter == null) {
			adapter = new SkillLaneAdapter(this, context, spiceManager);
			((SkillLaneDetailActivity)context).setChapterListener(adapter);
			addBinder(FullDetailSection.HEADER_DETAIL, adapter);
		} else {
			addBinder(FullDetailSection.HEADER_DETAIL, adapter);
		}

		buyingOptionSection = new GlancesAdapter(this, context);
		addBinder(FullDetailSection.BUYING_OPTION, buyingOptionSection);
		addBinder(FullDetailSection.COACH_HEADER, new DescriptionAdapter(this,
						context, context.getString(R.string.skilllane_course_detail_coach_text)));
		addBinder(FullDetailSection.COACH, new InstructorsAdapter(this,
						context));
		addBinder(FullDetailSection.COURSE_OUTLINE_HEADER,
				new DescriptionAdapter(this, context,
						context.getString(R.string.skilllane_course_detail_course_outline_text)));
		// Receives the same adapter as the header section, including one created just above when
		// none was supplied.
		courseOutlineSection = new ChaptersAdapter(this, context, adapter);
		addBinder(FullDetailSection.COURSE_OUTLINE,
				courseOutlineSection);
	}

	/**
	 * The chapter binder gets the course info first, then the header, glance and instructor
	 * binders. detail must be non-null because its glances and instructors are read from it
	 * directly.
	 */
	public void bindDetail(SkillLaneInfoServiceV4 detail) {
		((ChaptersAdapter) getBinder(FullDetailSection.COURSE_OUTLINE))
			.setCourseInfo(detail);
		bindHeader(detail);
		bindGlances(detail.getGlances());
		bindInstructors(detail.getInstructors());
	}

	public void setInfo(SkillLaneInfo info) {
		// The same SkillLaneInfo object goes to both the header binder and the chapter binder.
		this.info = info;
		((SkillLaneAdapter) getBinder(FullDetailSection.HEADER_DETAIL))
				.setLaneInfo(info);
		((ChaptersAdapter) getBinder(FullDetailSection.COURSE_OUTLINE))
			.setLaneInfo(info);
	}

	private void bindHeader(SkillLaneInfoServiceV4 detail) {
		((SkillLaneAdapter) getBinder(FullDetailSection.HEADER_DETAIL)).setService(detail);
	}

	private void bindGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
		((GlancesAdapter) getBinder(FullDetailSection.BUYING_OPTION))
				.setGlances(glances);
	}

	private void bindInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
		((InstructorsAdapter) getBinder(FullDetailSection.COACH))
				.setInstructors(instructors);
	}

	/**
	 * chapters and purchaseId go to the ChaptersAdapter together, which changes the count that
	 * getSection uses for the outline positions.
	 */
	public void bindChapters(ArrayList<SkillLaneChaptersInfoServiceV4> chapters, String purchaseId) {
		((ChaptersAdapter) getBinder(FullDetailSection.COURSE_OUTLINE))
			.setChapters(chapters, purchaseId);
	}

	public void bindChapterCallback(TaskLoader.Callback<SkillLaneChaptersInfoServiceV4> listener) {
		((ChaptersAdapter) getBinder(FullDetailSection.COURSE_OUTLINE))
			.setCallback(listener);
	}
	
	// Layout: header, glance rows, coach header, coach list, outline header, chapter rows.
	public FullDetailSection getSection(int index) {
		if (index == 0) {
			return FullDetailSection.HEADER_DETAIL;
		}
		if (index > 0 && index < (1 + buyingOptionSection.getItemCount()) ) {
			return FullDetailSection.BUYING_OPTION;
		}
		if (index == (1 + buyingOptionSection.getItemCount())) {
			return FullDetailSection.COACH_HEADER;
		}
		if (index ==  (2 + buyingOptionSection.getItemCount())) {
			return FullDetailSection.COACH;
		} 
		// The outline heading sits right after the single coach position, at 3 plus the glance
		// count.
		if (index == (3 + buyingOptionSection.getItemCount())) {
			return FullDetailSection.COURSE_OUTLINE_HEADER;
		}
		// Reached only after the earlier checks fail. With 2 glances and 3 chapters, position 5 is
		// the outline heading, 6 to 8 are chapter rows (bound 3+2+3 = 8, inclusive) and 9 onward
		// gives DEFAULT.
		if (index <=  (3 + buyingOptionSection.getItemCount() + courseOutlineSection.getItemCount())) {
			return FullDetailSection.COURSE_OUTLINE;
		}
		
		return FullDetailSection.DEFAULT;
	}

	public FullDetailSection getSectionAt(int position) {
		// Ordinals run from 0 to 6 in enum order; anything else throws
		// ArrayIndexOutOfBoundsException.
		return FullDetailSection.getAllSections()[position];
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
