/*
 * Feeds an ExpandableListView menu where each group title keys a list of MenuItem2 children in the
 * map. Group views force their group open as they are drawn, so the menu always appears expanded.
 * Child views show the label, plus the user's first name on the profile row when logged in, and
 * show an icon only in the fourth group.
 */
package melnevex.libv3.ui.base.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.library.R;

public class MenuListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupTitles;
	private HashMap<String, ArrayList<MenuItem2>> childrenByGroup;

	/**
	 * Keeps the given list and map themselves rather than copies, so the caller's later changes
	 * show up once the list view is refreshed.
	 */
	public MenuListAdapter(Context context, List<String> groupTitles, HashMap<String, ArrayList<MenuItem2>> children) {
		this.context = context;
		this.groupTitles = groupTitles;
		this.childrenByGroup = children;
	}

	@Override
	public int getGroupCount() {
		return this.groupTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group title must be a key in the map; for a title with no entry, get returns null
		// and this call throws NullPointerException.
		return this.childrenByGroup.get(this.groupTitles.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupTitles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.childrenByGroup.get(this.groupTitles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String groupTitle = (String) getGroup(groupPosition);
		// A recycled convertView is reused as is, so every field below is set on each call to
		// clear values left by an earlier row.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.li_group, null);
		}

		// After the header text is set, the group is expanded from inside getGroupView, so the
		// user never sees it collapsed.
		TextView textView = (TextView) convertView.findViewById(R.id.lblListHeader);
		textView.setText(groupTitle);

		((ExpandableListView) parent).expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MenuItem2 item = (MenuItem2) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.li, null);
		}

		TextView titleText = (TextView) convertView.findViewById(R.id.menuTitleText);
		TextView displayNameText = (TextView) convertView.findViewById(R.id.displayNameText);
		ImageView iconImage = (ImageView) convertView.findViewById(R.id.menuIconImage);

		String label = item.getLabel();

		// When the profile row is logged in with a user, it keeps its label and shows the first
		// name; when logged out, the label becomes the sign-in text and the name is hidden. A
		// session with no user keeps the label and hides the name.
		if (label.equals(context.getString(R.string.profileMenuLabel))) {
			Session<ApiClient> session = SessionManager.getInstance().getSession();
			if (session != null && SessionManager.getInstance().isLoggedIn()) {
				UserSession userSession = session.getUser();
				if (userSession != null) {
					displayNameText.setVisibility(View.VISIBLE);
					displayNameText.setText(userSession.getProfileDetail().getFirstName());
				} else {
					displayNameText.setVisibility(View.GONE);
				}
			} else {
				label = context.getString(R.string.signInMenuLabel);
				displayNameText.setVisibility(View.GONE);
			}
		} else {
			displayNameText.setVisibility(View.GONE);
		}

		titleText.setText(label);

		// Needs at least four groups, or get(3) throws; the match is by title, so any group whose
		// title equals the fourth one's also shows icons.
		if (getGroup(groupPosition).equals(groupTitles.get(3))) {
			// Only the fourth group shows icons.
			iconImage.setVisibility(View.VISIBLE);
			int iconResId = item.getIconResId();
			// An id of 0 means no icon, which is the case for items built with the fragment
			// constructor, since iconResId keeps its default of 0.
			if (iconResId != 0) {
				iconImage.setImageResource(iconResId);
			} else {
				iconImage.setVisibility(View.GONE);
			}
		} else {
			iconImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
