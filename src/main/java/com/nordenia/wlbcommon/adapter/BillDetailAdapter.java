/*
 * Fills each bill row from one map through SimpleAdapter's key-to-view binding. It then sets the
 * price and total captions from two flags fixed at construction. Each row's delete button is
 * routed to a single caller-supplied listener, which tells rows apart by the position stored in
 * the button's tag.
 */
package com.nordenia.wlbcommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;

import java.util.List;
import java.util.Map;

public class BillDetailAdapter extends SimpleAdapter {

	private boolean mdiscountVisible = false;
	private boolean mtaxVisible;
	private OnClickListener mLlickListner;

	public BillDetailAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, boolean discountVisible, boolean taxVisible, OnClickListener LlickListner) {
		super(context, data, resource, from, to);
		this.mLlickListner = LlickListner;
		this.mdiscountVisible = discountVisible;
		this.mtaxVisible = taxVisible;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View view = super.getView(position, convertView, parent);

		if (view != null) {
			TextView title_price = (TextView) view.findViewById(R.id.title_price);
			TextView title_total = (TextView) view.findViewById(R.id.title_total);
			// Caption views are optional in the row layout; when either is missing the captions
			// are left as inflated.
			if (title_price != null && title_total != null) {
				if (mdiscountVisible) {
					title_price.setText("折后单价:");
					title_total.setText("折后金额:");
				} else {
					title_price.setText("单价:");
					title_total.setText("金额:");
				}
				// Checked after the discount branch, so the tax captions override it; with
				// discount=true and tax=true the row shows the tax-inclusive labels.
				if (mtaxVisible) {
					title_price.setText("含税单价:");
					title_total.setText("价税合计:");
				}
			}

			
			ImageButton btn = (ImageButton) view.findViewById(R.id.btn_delete);
			// The position is stored on the button so the shared listener can find which row was
			// pressed.
			btn.setTag(position);
			// A focusable button in a list row would take clicks away from the row itself.
			btn.setFocusable(false);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLlickListner != null)
						mLlickListner.onClick(v);
				}
			});
		}
		return view;
	}
}
