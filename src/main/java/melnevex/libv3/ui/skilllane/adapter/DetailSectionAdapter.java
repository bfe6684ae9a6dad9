/*
 * Builds a course detail list out of four sections: a header, buying-option glance rows, a coach
 * heading and the coach entry, each backed by a binder keyed by DetailSection. The header binder
 * is either supplied by the caller or created here and registered with the hosting activity as its
 * chapter listener. bindDetail spreads one SkillLaneInfoServiceV4 across the header, glance and
 * instructor binders. getSection uses the glance binder's item count to turn a list position into
 * a section.
 */
package melnevex.libv3.ui.skilllane.adapter;

import java.util.List;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.sections.adapter.EnumSectionAdapter;

import melnevex.library.R;
import melnevex.libv3.service.shop.SkillLaneInfo;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.skilllane.adapter2.DescriptionAdapter;
import melnevex.libv3.ui.skilllane.adapter2.GlancesAdapter;
import melnevex.libv3.ui.skilllane.adapter2.InstructorsAdapter;
import melnevex.libv3.ui.skilllane.adapter2.SkillLaneAdapter;

public class DetailSectionAdapter extends EnumSectionAdapter {

	enum DetailSection {
		HEADER_DETAIL, BUYING_OPTION, COACH_HEADER, COACH, DEFAULT;

		public static DetailSection[] getAllSections() {
			return (DetailSection[]) values().clone();
		}
	}

	private GlancesAdapter buyingOptionSection;
	private SkillLaneInfo info;

	public DetailSectionAdapter(FragmentActivity context, SpiceManager spiceManager, SkillLaneAdapter adapter) {
		super();
		// Creating the header adapter here casts context to SkillLaneDetailActivity, so a null
		// adapter only works when the activity is of that type; otherwise the cast throws
		// ClassCastException.
		if (adapter == null) {
			adapter = new SkillLaneAdapter(this, context, spiceManager);
			((SkillLaneDetailActivity)context).setChapterListener(adapter);
			addBinder(DetailSection.HEADER_DETAIL, adapter);
		} else {
			addBinder(DetailSection.HEADER_DETAIL, adapter);
		}

		// Held in a field because getSection needs its item count to place the coach positions
		// after the glance rows.
		buyingOptionSection = new GlancesAdapter(this, context);
		addBinder(DetailSection.BUYING_OPTION, buyingOptionSection);
		addBinder(DetailSection.COACH_HEADER, new DescriptionAdapter(this,
				context, context.getString(R.string.skilllane_course_detail_coach_text)));
		addBinder(DetailSection.COACH, new InstructorsAdapter(this,
				context));
	}

	/**
	 * detail must be non-null, since its glances and instructors are read from it directly after
	 * the header is bound.
	 */
	public void bindDetail(SkillLaneInfoServiceV4 detail) {
		bindHeader(detail);
		bindGlances(detail.getGlances());
		bindInstructors(detail.getInstructors());
	}

	public void setInfo(SkillLaneInfo info) {
		// The header binder receives the same SkillLaneInfo object that is stored in the info
		// field.
		this.info = info;
		((SkillLaneAdapter) getBinder(DetailSection.HEADER_DETAIL))
				.setLaneInfo(info);
	}

	private void bindHeader(SkillLaneInfoServiceV4 detail) {
		((SkillLaneAdapter) getBinder(DetailSection.HEADER_DETAIL)).setService(detail);
	}

	private void bindGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
		((GlancesAdapter) getBinder(DetailSection.BUYING_OPTION))
				.setGlances(glances);
	}

	private void bindInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
		((InstructorsAdapter) getBinder(DetailSection.COACH))
				.setInstructors(instructors);
	}

	// Layout: header, one row per glance, coach header, coach list.
	public DetailSection getSection(int index) {
		if (index == 0) {
			return DetailSection.HEADER_DETAIL;
		}
		// With 2 glances, position 0 is the header, 1 and 2 are glance rows, 3 is the coach
		// heading, 4 is the coach section and 5 onward gives DEFAULT.
		if (index > 0 && index < (1 + buyingOptionSection.getItemCount()) ) {
			return DetailSection.BUYING_OPTION;
		}
		if (index == (1 + buyingOptionSection.getItemCount())) {
			return DetailSection.COACH_HEADER;
		}
		// The coach section maps to this single position only, so the instructor binder is reached
		// through one list position rather than one per instructor.
		if (index ==  (2 + buyingOptionSection.getItemCount())) {
			return DetailSection.COACH;
		}
		
		return DetailSection.DEFAULT;
	}

	public DetailSection getSectionAt(int position) {
		// Ordinals follow the enum order from 0 to 4; anything else throws
		// ArrayIndexOutOfBoundsException.
		return DetailSection.getAllSections()[position];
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
