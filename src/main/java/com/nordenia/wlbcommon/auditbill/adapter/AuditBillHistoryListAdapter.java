/*
 * Binds audit history entries to list rows that form a vertical timeline. Each row shows the
 * auditor, the date, and content text chosen by the entry's type, and the type also selects the
 * row's flag icon. The connector image above the first row and the one below the last row are
 * hidden so the timeline stops at both ends. Rows are recycled, with a ViewHolder stored in each
 * view's tag.
 */
package com.nordenia.wlbcommon.auditbill.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.model.AuditBillHistoryModel;
import com.nordenia.wlbmiddleware.adapter.ParentAdapter;

import java.util.List;

/**
 * 审核件审核历史List的适配器
 * @ClassName: AuditBillHistoryListAdapter
 *
 */
public class AuditBillHistoryListAdapter extends ParentAdapter<AuditBillHistoryModel> {

	public AuditBillHistoryListAdapter(Context context, List<AuditBillHistoryModel> list) {
		super(context, list);
	}

	/**
	 * Indexed by type + 1: "-1" gives not_pass, "0" gives antiaudit and "1" gives pass. Any other
	 * or non-numeric type throws at the lookup in getView.
	 */
	int[] resDrawable = { R.drawable.order_not_pass, R.drawable.order_antiaudit, R.drawable.order_pass };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuditBillHistoryModel historyModel = getItem(position);
		if (convertView == null) {
			// Inflated with a null parent; the ViewHolder is created only for new views and is
			// reused from the tag afterwards.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_auditbillhistory_item, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.auditer.setText(historyModel.auditer);
		viewHolder.date.setText(historyModel.date);
		// Type "0" falls back to a fixed label when the content is empty; otherwise the entry's
		// own content is shown.
		if ("0".equals(historyModel.type)) {
			if (TextUtils.isEmpty(historyModel.content)) {
				viewHolder.content.setText("反审核");
			} else {
				viewHolder.content.setText(historyModel.content);

			}
		} else if ("-1".equals(historyModel.type)) {
			if (TextUtils.isEmpty(historyModel.content)) {
				viewHolder.content.setText("驳回");
			} else {
				viewHolder.content.setText(historyModel.content);
			}
		} else if ("1".equals(historyModel.type)) {
			// Type "1" always shows the content; a null content would appear as the text "null",
			// because StringBuilder.append writes it that way.
			viewHolder.content.setText(new StringBuilder().append(historyModel.content).toString());
		}
		viewHolder.auditHistoryFlag.setBackgroundResource(resDrawable[Integer.parseInt(historyModel.type) + 1]);
		// With a single item, position 0 is also the last position, so both connectors are hidden.
		if (position == 0) {
			viewHolder.topFlag.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.topFlag.setVisibility(View.VISIBLE);
		}

		if (position == getCount() - 1) {
			viewHolder.bottomFlag.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.bottomFlag.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView auditer;
		public TextView date;
		public TextView content;
		public ImageView auditHistoryFlag;
		public ImageView topFlag;
		public ImageView bottomFlag;

		public ViewHolder(View root) {
			this.auditer = (TextView) root.findViewById(R.id.item_auditer);
			this.date = (TextView) root.findViewById(R.id.item_date);
			this.content = (TextView) root.findViewById(R.id.item_content);
			this.auditHistoryFlag = (ImageView) root.findViewById(R.id.iv_auditHistoryFlag);
			this.topFlag = (ImageView) root.findViewById(R.id.img_history_flg_top);
			this.bottomFlag = (ImageView) root.findViewById(R.id.img_history_flg_bottom);
		}
	}

}
