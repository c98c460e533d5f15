/*
 * Binds audit bill detail rows. Each item has left text of field labels and right text of values
 * shown side by side, plus a title, voucher code and voucher type. The left text is always grey.
 * The right text is either all grey, or, when special colouring is on, has the values that match
 * the unit price and amount labels highlighted through AuditBillUtil. hideTitle toggles the title
 * block and rebinds visible rows, while setShowSpecialColor only takes effect on the next bind.
 */
package com.nordenia.wlbcommon.auditbill.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.AuditBillUtil;
import com.nordenia.wlbcommon.auditbill.model.AuditBillListModel;
import com.nordenia.wlbmiddleware.adapter.ParentAdapter;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.util.List;

/**
 * 审核件明细List的适配器
 * @ClassName: AuditBillNdxListAdapter
 *
 */
public class AuditBillNdxListAdapter extends ParentAdapter<AuditBillListModel> {

	/**
	 * Base colour for all left text and for right text that is not highlighted.
	 */
	private int mTextColor = Color.parseColor("#BFC4CA");// #BFC4CA
	// 一些特殊字段的颜色，如：单价，金额
	private int mSpecialColor = Color.parseColor("#90BCE2");
	/**
	 * Read both when a ViewHolder is created and on every bind, so recycled rows follow the
	 * current setting.
	 */
	private boolean mHideTitle = false;

	private boolean mShowSpecialColor = true;

	public AuditBillNdxListAdapter(Context context, List<AuditBillListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuditBillListModel ndxList = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_auditbillndx_item, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		// 空行的处理
		String textLeft = ndxList.left.replace("\\n", WlbMiddlewareApplication.getInstance().getApplicationContext().getResources().getString(R.string.nextrow));
		String textRight = ndxList.right.replace("\\n", WlbMiddlewareApplication.getInstance().getApplicationContext().getResources().getString(R.string.nextrow));
		SpannableStringBuilder styleLeft = new SpannableStringBuilder(textLeft);
		SpannableStringBuilder styleRight = new SpannableStringBuilder(textRight);

		// SPAN_EXCLUSIVE_INCLUSIVE lets the colour extend over any text later appended at the end.
		styleLeft.setSpan(new ForegroundColorSpan(mTextColor), 0, styleLeft.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		if (mShowSpecialColor) {
			// 这里使用竖线的个数和位置判断那个字段进行高亮显示，所以左侧不能进行对齐操作
			styleRight = AuditBillUtil.directLineColorStringBuilder(new StringBuilder(textRight).append(" ")
					.toString(), AuditBillUtil.getWordLine(new StringBuilder(textLeft).append(" ").toString(),
					new String[] { "单价", "金额" }), mSpecialColor, mTextColor);
		} else {
			styleRight.setSpan(new ForegroundColorSpan(mTextColor), 0, styleRight.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.left.setText(styleLeft);
		viewHolder.right.setText(styleRight);
		viewHolder.title.setText(ndxList.title);
		// Hard-coded to the same value as mSpecialColor, but it does not follow later changes to
		// that field.
		viewHolder.title.setTextColor(Color.parseColor("#90BCE2"));
		viewHolder.vchcode.setText(ndxList.vchcode);
		viewHolder.vchtype.setText(ndxList.vchtype);
		// Applied again on every bind because a recycled view keeps the visibility from its
		// previous use.
		int titleVisibility = mHideTitle ? View.GONE : View.VISIBLE;
		convertView.findViewById(R.id.ll_title).setVisibility(titleVisibility);
		convertView.findViewById(R.id.v_linediver).setVisibility(titleVisibility);

		return convertView;
	}

	/**
	 * 设置是否强制显示高亮的特殊字符
	 * @param isShow
	 */
	public void setShowSpecialColor(boolean isShow) {
		// Unlike hideTitle, this does not call notifyDataSetChanged, so rows already shown keep
		// their colouring until they are rebound.
		mShowSpecialColor = isShow;

	}

	@Deprecated
	private int getNewPosition(int oldPosition, String str) {
		return oldPosition - getEnterNum(str, oldPosition) - 1;
	}

	@Deprecated
	private int getEnterNum(String str, int position) {
		if (str == null || "".equals(str))
			return 0;
		String[] subStr = str.split("\n");
		int tmp = 0;
		int num = 0;
		for (String xstr : subStr) {
			tmp = tmp + xstr.length() + 2;
			if (tmp >= position)
				break;
			num++;
		}
		return num;
	}

	/**
	 * 隐藏标题
	 * @param hide
	 */
	public void hideTitle(boolean hide) {
		mHideTitle = hide;
		// Rebinds the rows so the title block and divider on each one pick up the new visibility.
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView left;
		public TextView right;
		public TextView title;
		public TextView vchcode;
		public TextView vchtype;

		public ViewHolder(View root) {
			this.left = (TextView) root.findViewById(R.id.item_left);
			this.right = (TextView) root.findViewById(R.id.item_right);
			this.title = (TextView) root.findViewById(R.id.item_title);
			this.vchcode = (TextView)  root.findViewById(R.id.item_vchcode);
			this.vchtype = (TextView)  root.findViewById(R.id.item_vchtype);
			// Initial title visibility; getView applies it again on each bind.
			if (!mHideTitle) {
				root.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
				root.findViewById(R.id.v_linediver).setVisibility(View.VISIBLE);
			} else {
				root.findViewById(R.id.ll_title).setVisibility(View.GONE);
				root.findViewById(R.id.v_linediver).setVisibility(View.GONE);
			}
		}
	}

}
