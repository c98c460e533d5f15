/*
 * Renders the activity's user list: each row shows a name, an avatar and a checkbox mirroring the
 * model's flag, plus a section header where the group changes. It keeps the list reference it is
 * given, so changes the activity makes to that list appear after notifyDataSetChanged.
 */
package com.nordenia.wlbcommon.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.LoginUserInfo;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbcommon.util.PinyinUtils;

import java.util.List;

public class CheckUserAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<LoginUserInfo> loginUserInfos;
	private Context context;

	public CheckUserAdapter(List<LoginUserInfo> loginUserInfos, Context context) {
		this.context = context;
		this.loginUserInfos = loginUserInfos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return loginUserInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return loginUserInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		String previousCatalog = null;
		if (view == null) {
			// A new row is inflated only when there is no recycled view; its holder goes in the
			// tag so the activity's click handler can reach the checkbox.
			view = (LayoutInflater.from(context)).inflate(R.layout.checkuser_listviewitem, null);  
			holder = new ViewHolder();
			view.setTag(holder);
			holder.tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.tv = (TextView) view.findViewById(R.id.item_tv);
			holder.cb = (CheckBox) view.findViewById(R.id.item_cb);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 分组标题：常用协作人员一组，其余按拼音首字母分组
		if(loginUserInfos.get(position).isCommonFlag()){
			
			String currentCatalog = "最常协作的同事";
			// Common users always come first, so only row 0 of that group shows the header.
			if (position == 0) {
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(currentCatalog);
			} else {
				// Hidden explicitly because a recycled row may still have a visible header.
				holder.tv_catalog.setVisibility(View.GONE);
			}
		}else{
			
			// The header is the fullname's first spell from PinyinUtils; a row shows it only when
			// it differs from the previous row's group.
			String currentCatalog = PinyinUtils.converterToFirstSpell(loginUserInfos.get(position).getFullname());
			if(position == 0){
				
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(currentCatalog);
			}else{
				
				previousCatalog = PinyinUtils.converterToFirstSpell(loginUserInfos.get(position-1).getFullname());
				// A previous common row counts as the common group, so the first non-common row,
				// e.g. position 4 after four common users, always shows its letter.
				if(loginUserInfos.get(position-1).isCommonFlag()){
					
					previousCatalog = "最常协作的同事";
				}
				if(currentCatalog.equals(previousCatalog)){
					
					holder.tv_catalog.setVisibility(View.GONE);
				}else{
					
					holder.tv_catalog.setVisibility(View.VISIBLE);
					holder.tv_catalog.setText(currentCatalog);
				}
			}
		}
		holder.tv.setText(loginUserInfos.get(position).getFullname());
		// Set on every bind from the model, since a recycled checkbox would otherwise keep another
		// user's state.
		holder.cb.setChecked(loginUserInfos.get(position).isFlag());
		CommonUtil.loadOperatorImage(context,holder.imageView, loginUserInfos.get(position).getPicpath(), loginUserInfos.get(position).getPicname());
		return view;
	}

	final class ViewHolder {

		TextView tv_catalog;
		ImageView imageView;
		TextView tv;
		CheckBox cb;
	}
}
