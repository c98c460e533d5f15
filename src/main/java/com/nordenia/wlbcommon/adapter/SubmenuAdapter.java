/*
 * Shows SubmenuModel entries as rows of the submenu_item layout, each with an id label, a name and
 * an image. getView inflates a row only when no recycled view is given, keeps its three child
 * views in a ViewHolder set as the row's tag, and then fills them from the model at that position.
 * Count and items come straight from the list passed to the constructor.
 */
package com.nordenia.wlbcommon.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.model.SubmenuModel;

import java.util.ArrayList;

public class SubmenuAdapter extends ArrayAdapter<SubmenuModel> {

	private ArrayList<SubmenuModel> list;

	public SubmenuAdapter(Activity activity,
			ArrayList<SubmenuModel> submenuModel) {
		super(activity, 0, submenuModel);
		list = submenuModel;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SubmenuModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids equal positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.submenu_item, null);
			viewHolder = new ViewHolder();
			viewHolder.submenu_id = (TextView) convertView
					.findViewById(R.id.submenu_id);
			viewHolder.submenu_text = (TextView) convertView
					.findViewById(R.id.submenu_text);
			viewHolder.submenu_image = (ImageView) convertView
					.findViewById(R.id.submenu_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SubmenuModel submenuModel = getItem(position);
		viewHolder.submenu_id.setText(submenuModel.id);
		viewHolder.submenu_text.setText(submenuModel.name);
		// setImageResource takes an int resource id, so model.image is used as a drawable resource
		// id, not a bitmap or path.
		viewHolder.submenu_image.setImageResource(submenuModel.image);

		return convertView;
	}

	public class ViewHolder {
		public ImageView submenu_image=null;
		public TextView submenu_text=null;
		public TextView submenu_id=null;
	}

}
