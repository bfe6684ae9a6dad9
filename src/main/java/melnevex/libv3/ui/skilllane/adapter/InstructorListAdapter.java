/*
 * Supplies list rows for a set of instructors, each row showing a circular image loaded with Glide
 * and the instructor's first and last name joined by a space. The list is swapped in with
 * setInstructors, and rows are recycled through a ViewHolder stored as the view's tag.
 */
package melnevex.libv3.ui.skilllane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.List;

import melnevex.lib.ui.transform.CircleTransform;
import melnevex.library.R;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

public class InstructorListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SkillLaneInstructorsInfoServiceV4> instructors;
	private Context ctx;

	public InstructorListAdapter(Context context) {
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setInstructors(
			List<SkillLaneInstructorsInfoServiceV4> instructors) {
		// The list reference is stored as given.
		this.instructors = instructors;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as zero rows.
		return instructors == null ? 0 : instructors.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or stable ids are exposed: every position reports null here and id 0
		// below.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SkillLaneInstructorsInfoServiceV4 instructor = instructors
				.get(position);
		// A null entry yields an empty plain View with no ViewHolder tag, which the instanceof
		// check below rejects if that view is later offered for reuse.
		if (instructor == null) {
			return new View(ctx);
		} else {
			final ViewHolder holder;
			// Inflates a fresh row when there is nothing to reuse or when the recycled view came
			// from the null-entry case.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = this.inflater.inflate(
						R.layout.skilllane_coach_row, null);
				holder = new ViewHolder();

				holder.nameView = (TextView) convertView
						.findViewById(R.id.skilllane_coach_name_text_view);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.skilllane_coach_image_view);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Runs on every bind, so a reused row is pointed at the current instructor's image
			// with the circle transform applied.
			Glide.with(ctx)
					.load(instructor.getImage())
					.transform(new BitmapTransformation[] { new CircleTransform(
							this.ctx) }).into(holder.imageView);
			holder.nameView.setText(instructor.getFirstName() + " " + instructor.getLastName());

			return convertView;
		}
	}

	static class ViewHolder {
		TextView nameView;
		ImageView imageView;
	}

}
