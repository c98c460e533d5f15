/*
 * Renders a list of row maps as a table inside a ListView, with a header strip that the caller
 * adds to a separate LinearLayout. The calls go in this order: a constructor, then addField for
 * each column, then initAdapter to build the header, then setTableData, after which the ListView
 * pulls rows through getView. When there is a CHECK column, each row's checked state lives in its
 * map under that column's field name. That name is also the tag of the header checkbox, so the
 * header and row boxes share the row maps as their state. The click handlers write into those maps
 * and keep the header box in step with how many rows are checked.
 */
package com.nordenia.wlbmiddleware.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.view.ListViewCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableAdapter extends BaseAdapter implements OnClickListener,
		OnItemClickListener {

	/**
	 * Passed straight to setMinimumHeight, so it is in pixels and is not scaled by screen density.
	 */
	private final int MINI_ROW_HEIGHT = 36;
	private final int TITLE_MARGIN = 4;
	private final int TITLE_PADDING = 8;
	private Columns mColumns = new Columns();
	private Context mContext;
	private ListView mListView;
	/**
	 * A value of -1 means no row is selected; onItemClick sets it, and every notifyDataSetChanged
	 * resets it.
	 */
	private int mSelectedIndex = -1;

	public enum ColType {
		STRING, IMAGE, CHECK
	}

	class Column {
		public ColType colType;
		public int titleWidth;
		public int colWidth;
		public String titleCaption;
		public String fieldName;
		public boolean visible;
	}

	class Columns extends ArrayList<Column> {
		private static final long serialVersionUID = -8464035781485269124L;

		/**
		 * Scans from the end and stops at the first visible column; if none is visible, the loop
		 * leaves col at index 0, and it returns null only when the list is empty.
		 */
		public Column getLastVisibleColumn() {
			Column col = null;
			for (int i = this.size() - 1; i >= 0; i--) {
				col = this.get(i);
				if (col.visible)
					break;
			}
			return col;
		}

		public int getVisibleColumnCount() {
			int result = 0;
			for (Column col : this) {
				if (col.visible)
					result++;
			}
			return result;
		}
	}

	class ViewHolder {
		int position;
		View view;
	}

	protected List<Map<String, Object>> mListItem;
	private CheckBox mTitleCheckBox = null;
	private boolean mCanRowSelected = false;

	private boolean mCanUnitSelected = false;
	private boolean mSelector = false;
	protected int currentPosition = 1;
	private boolean mDiscountVisible = false;
	int widthToRight = 0;

	/**
	 * Sets items-can-focus back to false after the main constructor set it to true; row selection
	 * stays off here.
	 */
	public TableAdapter(Context context, ListView listView) {
		this(context, listView, false, false, false);
		mSelector = true;
		mListView.setItemsCanFocus(false);
	}

	public TableAdapter(Context context, ListView listView, boolean canRowSelected) {
		this(context, listView, canRowSelected, false, false);
		mListView.setItemsCanFocus(false);
	}

	/**
	 * mListItem is not set here, so setTableData must run before the ListView asks for getCount.
	 */
	public TableAdapter(Context context, ListView listView,
			boolean canRowSelected, boolean CanUnitSelected,boolean discountVisible) {
		mContext = context;
		mListView = listView;
		mCanRowSelected = canRowSelected;
		mCanUnitSelected = CanUnitSelected;
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mContext.getResources().getDrawable(
				R.color.transparent));
		mListView.setDivider(mContext.getResources().getDrawable(
				R.color.wlb_table_divider_lightgray));
		mListView.setDividerHeight(1);

		mListView.setItemsCanFocus(true);

		this.mDiscountVisible = discountVisible;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The fallback map is not stored in mListItem, so values written into it are lost.
	 */
	@Override
	public Map<String, Object> getItem(int position) {
		// 如果position越界，就返回一个空的Map
		Map<String, Object> t = null;
		try {
			t = mListItem.get(position);
		} catch (Exception e) {
			System.out.println("index out of buounds  ");
			e.printStackTrace();
			t = new HashMap<String, Object>();
		}
		return t;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so a fresh row is built and filled on every call.
		ViewGroup rowView = createRowView(position, getItem(position));

		setRowData(rowView, position, getItem(position));

		rowView.setBackgroundResource(R.drawable.wlb_listview_item_fedback);
		return rowView;
	}

	/** checkbox 点击事件处理 */
	@Override
	public void onClick(View v) {
		// The header box writes its state into every row under its tag key, then
		// notifyDataSetChanged redraws the rows and re-syncs the header.
		if (v == mTitleCheckBox) {
			Iterator<Map<String, Object>> iter = mListItem.iterator();
			Map<String, Object> row = null;
			while (iter.hasNext()) {
				row = iter.next();
				row.put((String) mTitleCheckBox.getTag(), mTitleCheckBox
						.isChecked());
			}
			notifyDataSetChanged();
		} else if (v instanceof ListViewCheckBox) {// 给table里面checkbox添加事件

			// In summary mode, rows are grouped by their titlename: one of the first three
			// captions sets rows 2, 3 and 4 together, and one of the next four sets rows 5 to 8.
			// For example, checking the row at index 3 whose titlename matches the first group
			// sets rows 2, 3 and 4 all to true. The row index comes from the box's tag, which
			// setRowData sets.
			if (mDiscountVisible) { // 汇总 表格选择行：
				String titlename = mListItem.get((Integer) v.getTag()).get("titlename").toString();
				if (titlename.equals("折扣") ||  titlename.equals("折后单价") ||  titlename.equals("折后金额")) {
					
					mListItem.get(2).put((String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
					mListItem.get(3).put((String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
					mListItem.get(4).put((String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
				} else if (titlename.equals("含税单价") ||  titlename.equals("价税合计") ||  titlename.equals("税率") ||  titlename.equals("税额")) {
					mListItem.get(5).put((String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
					mListItem.get(6).put((String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
					mListItem.get(7).put((String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
					mListItem.get(8).put((String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
				} else {
					mListItem
					.get((Integer) v.getTag()).put(
							(String) mTitleCheckBox.getTag(),
							((ListViewCheckBox) v).isChecked());
				}
				notifyDataSetChanged();

			} else { // 非汇总
				// No redraw is needed here, because only the clicked row changes and its box
				// already shows the new state.
				mListItem
						.get((Integer) v.getTag()).put(
								(String) mTitleCheckBox.getTag(),
								((ListViewCheckBox) v).isChecked());
			}

			// The header is checked only when every row is checked: with 5 rows, 5 checked gives
			// checked and 4 gives unchecked; an empty list gives unchecked.
			int checkCount = this.getCheckedItemCount();
			if (checkCount == 0) {
				mTitleCheckBox.setChecked(false);
			} else if (mListItem.size() == checkCount) {
				mTitleCheckBox.setChecked(true);
			} else {
				mTitleCheckBox.setChecked(false);
			}
		}
	}

	/** table 选择事件处理 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// notifyDataSetInvalidated is used, not the notifyDataSetChanged override, which would
		// reset mSelectedIndex back to -1; tapping the already-selected row does nothing.
		if (mCanRowSelected && mSelectedIndex != position) {
			mSelectedIndex = position;
			notifyDataSetInvalidated();
		}
	}

	/** 清空表格列和数据 */
	public void clearForm() {
		if (mColumns != null && mColumns.size() > 0) {
			// Because setTableData keeps the caller's list reference, emptying mListItem also
			// empties the caller's list.
			mColumns.removeAll(mColumns);
		}
		if (mListItem != null && mListItem.size() > 0) {
			mListItem.removeAll(mListItem);
		}
	}

	/**
	 * 用户绑定表头字段，colType用什么类型，fieldName 字段名称，titleCaption 表头名称（中文），
	 * titleWidth表头宽度，visible是否显示
	 */
	public void addField(ColType colType, String fieldName,
			String titleCaption, int titleWidth, boolean visible) {
		Column col = new Column();
		col.colType = colType;
		col.fieldName = fieldName;
		col.titleCaption = titleCaption;
		// The width is scaled by half the density; for example, 180 at density 2.0 gives 180 px,
		// and at 3.0 gives 270 px.
		float density = mContext.getResources().getDisplayMetrics().density;
		col.titleWidth = (int) (titleWidth * density / 2);
		col.colWidth = (int) (titleWidth * density / 2);
		col.visible = visible;
		mColumns.add(col);
	}

	// 设置表头
	public void addField(String fieldName, String titleCaption) {
		// Defaults to a visible STRING column with width 180 before scaling.
		addField(ColType.STRING, fieldName, titleCaption, 180, true);
	}

	// 设置表头
	public void addField(String fieldName, String titleCaption, int width) {
		addField(ColType.STRING, fieldName, titleCaption, width, true);
	}

	// 清空标题栏
	public void clearTitleView(LinearLayout ll) {
		if (ll.getChildCount() > 0)
			ll.removeAllViews();
	}

	/**
	 * Header width is the sum of the visible title widths; call this after every addField, since
	 * the header is built from mColumns as they are now.
	 */
	public void initAdapter(LinearLayout ll) {
		int viewWidth = 0;
		for (Column col : mColumns) {
			if (col.visible) {
				viewWidth += col.titleWidth;
			}
		}
		Column col = mColumns.getLastVisibleColumn();

		int margin = TITLE_MARGIN * 2;

		// 列宽不足屏幕宽度时，补一个空白列填满
		if (viewWidth < DisPlayUtil.getScreenWidth(mContext)) {
			Column tempcol = new Column();
			tempcol.visible = true;
			tempcol.colType = ColType.STRING;
			tempcol.titleWidth = DisPlayUtil
					.getScreenWidth(mContext)
					- viewWidth;
			tempcol.colWidth = tempcol.titleWidth - margin;
			tempcol.fieldName = "temp";
			mColumns.add(tempcol);
		} else {
			// Only the header width of the last visible column grows, by 8 px; its row cell width
			// stays the same.
			col.titleWidth += margin;
		}
		// Stores the total before any filler column is added.
		this.viewWidth = viewWidth;
		LinearLayout headerview = createTitleView();
		ll.addView(headerview);
	}

	private int viewWidth;

	public int getViewWidth() {
		return viewWidth;
	}

	/** 表头布局 */
	private LinearLayout createTitleView() {
		LinearLayout titleView = new LinearLayout(mContext);
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		titleView.setMinimumHeight(MINI_ROW_HEIGHT);
		titleView.setPadding(0, 8, 0, 8);
		titleView.setGravity(Gravity.CENTER);
		for (Column col : mColumns) {
			if (col.visible) {
				LayoutParams p = new LayoutParams(col.titleWidth,
						LayoutParams.MATCH_PARENT);
				// The header box's tag is the key under which every row stores its checked state;
				// if there are several CHECK columns, the last one becomes mTitleCheckBox.
				if (col.colType == ColType.CHECK) {
					LinearLayout check = new LinearLayout(mContext);
					LayoutParams cp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT);
					CheckBox title = new CheckBox(mContext);
					title.setGravity(Gravity.CENTER_VERTICAL);
					title.setButtonDrawable(R.drawable.checkbox);// 设置复选框的样式；
					title.setOnClickListener(this);
					title.setTag(col.fieldName);
					check.addView(title, cp);
					titleView.addView(check, p);
					mTitleCheckBox = title;
				} else {
					TextView titleCell = new TextView(mContext);
					titleCell.setGravity(Gravity.CENTER);
					titleCell.setTextColor(Color.WHITE);// 文字颜色
					titleCell.setText(col.titleCaption);
					titleCell.setTextSize(16);
					titleCell.setLayoutParams(p);
					titleView.addView(titleCell, p);
				}
			}
		}
		titleView.setBackgroundResource(R.color.wlb_tableheader_lightshiningblue);// 表头颜色
		return titleView;
	}

	/**
	 * Hook called when a text cell is clicked while mCanUnitSelected is true; it does nothing
	 * here, so subclasses supply the action.
	 */
	public void onTextCellClickAction(View v, int position) {

	}

	/** 行数据布局 */
	private LinearLayout createRowView(final int position,
			Map<String, Object> dataRow) {
		LinearLayout rowView = new LinearLayout(mContext);
		rowView.setBackgroundResource(R.drawable.wlb_listview_item_fedback);// 设置行数据背景颜色；
		rowView.setOrientation(LinearLayout.HORIZONTAL);
		rowView.setMinimumHeight(MINI_ROW_HEIGHT);
		rowView.setPadding(0, 4, 0, 4);
		rowView.setGravity(Gravity.CENTER);
		for (Column col : mColumns) {
			if (col.visible) {
				LayoutParams p = new LayoutParams(col.colWidth, LayoutParams.MATCH_PARENT);
				if (col.colType == ColType.STRING) {
					TextView cell = new TextView(mContext);
					cell.setGravity(Gravity.CENTER);
					cell.setTextSize(16);
					cell.setTextColor(Color.BLACK);
					// Text and image cells are tagged with their field name so setRowData can look
					// up their values.
					cell.setTag(col.fieldName);
					rowView.addView(cell, p);
				} else if (col.colType == ColType.IMAGE) {
					ImageView cell = new ImageView(mContext);
					cell.setTag(col.fieldName);
					rowView.addView(cell, p);

				} else if (col.colType == ColType.CHECK) {
					LinearLayout check = new LinearLayout(mContext);
					LayoutParams cp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT);
					ListViewCheckBox sec = new ListViewCheckBox(mContext);
					sec.setButtonDrawable(R.drawable.checkbox);
					sec.setOnClickListener(this);
					sec.setTag(position);
					// Keeping the row box unfocusable lets the ListView still deliver onItemClick
					// for the row.
					sec.setFocusable(false);
					sec.setFocusableInTouchMode(false);// 设置不可获取焦点
					check.addView(sec, cp);
					rowView.addView(check, p);
				}
			}
		}
		return rowView;
	}

	/** 编辑行数据 */
	private void setRowData(ViewGroup row, final int position,
			Map<String, Object> dataRow) {
		// Cells are matched by their exact class, so a check cell is recognised by its
		// LinearLayout wrapper. An IMAGE value must be an Integer drawable id. A CHECK value is
		// read under mTitleCheckBox's key, so initAdapter must have built the header first.
		for (int i = 0; i < row.getChildCount(); i++) {
			View cell = row.getChildAt(i);
			if (cell.getClass() == TextView.class) {
				((TextView) cell).setText((dataRow.get(cell.getTag()) == null ? "": String.valueOf(dataRow.get(cell.getTag()))));
				if (mCanUnitSelected) {
					((TextView) cell).setBackgroundResource(R.drawable.wlb_listview_item_fedback);
					((TextView) cell).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onTextCellClickAction(v, position);
						}
					});
				}

			} else if (cell.getClass() == ImageView.class) {
				((ImageView) cell).setImageResource((Integer) dataRow.get(cell.getTag()));
			} else if (cell.getClass() == LinearLayout.class) {
				for (int j = 0; j < ((LinearLayout) cell).getChildCount(); j++) {
					if (((LinearLayout) cell).getChildAt(j).getClass() == ListViewCheckBox.class) {
						((ListViewCheckBox) ((LinearLayout) cell).getChildAt(j)).setChecked((Boolean) dataRow.get(mTitleCheckBox.getTag()));
						((ListViewCheckBox) ((LinearLayout) cell).getChildAt(j)).setTag(position);
					}
				}

			}
		}
	}

	/** 清除选中行并刷新 */
	@Override
	public void notifyDataSetChanged() {
		// Every data change clears the row selection before the list refreshes.
		mSelectedIndex = -1;
		setTitleChecked();
		super.notifyDataSetChanged();
	}

	/** 替换listview 中的数据 */
	public void setTableData(List<Map<String, Object>> data) {
		// The list is kept by reference, so later changes the caller makes to it appear in the
		// table.
		mListItem = data;
		setTitleChecked();
	}

	/** 根据选中行数同步表头复选框 */
	private void setTitleChecked() {
		if (mTitleCheckBox != null) {
			int checkCount = this.getCheckedItemCount();
			if (checkCount == 0) {
				mTitleCheckBox.setChecked(false);
			} else if (mListItem.size() == checkCount) {
				mTitleCheckBox.setChecked(true);
			} else {
				mTitleCheckBox.setChecked(false);
			}
		}
	}

	/** 获取指定行的单元格数据 */
	public Object getCellValue(String fieldName, int rowIndex) {
		return getItem(rowIndex).get(fieldName);
	}

	/** 获取指定行的单元格数据 */
	public String getCellValueByString(String fieldName, int rowIndex) {
		// The typed getters cast the stored object, so a value of another type throws
		// ClassCastException.
		return (String) getCellValue(fieldName, rowIndex);
	}

	/** 获取指定行的单元格数据 */
	public double getCellValueByFloat(String fieldName, int rowIndex) {
		return (Double) getCellValue(fieldName, rowIndex);
	}

	/** 获取指定行的单元格数据 */
	public int getCellValueByInt(String fieldName, int rowIndex) {
		return (Integer) getCellValue(fieldName, rowIndex);
	}

	/** 指定行是否选中 */
	public boolean getRowIsChecked(int rowIndex) {
		return (Boolean) getCellValue(
				(String) mTitleCheckBox.getTag(), rowIndex);
	}

	/** 获取到选中行的条数 */
	public int getCheckedItemCount() {
		// Needs mTitleCheckBox, and every row must hold a Boolean under its key, because the value
		// is unboxed directly.
		Map<String, Object> row = null;
		int count = 0;
		String tagName = (String) mTitleCheckBox.getTag();
		Iterator<Map<String, Object>> iter = mListItem.iterator();
		while (iter.hasNext()) {
			row = iter.next();
			if ((Boolean) row.get(tagName)) {
				count += 1;
			}
		}
		return count;
	}

	/** 选择行中是否有条是选中的 */
	public boolean getHasItemChecked() {
		int count = getCheckedItemCount();
		return (count > 0 ? true : false);
	}

	/** 查看选中行的数据 */
	public Map<String, Object> getSelectedRowData() {
		// Returns null when nothing is selected, including after any notifyDataSetChanged.
		return (mSelectedIndex < 0 ? null : getItem(mSelectedIndex));
	}

	/** 获取到表格中填充的数据(list类型) */
	public List<Map<String, Object>> getListItem() {
		// Returns the same list given to setTableData.
		return mListItem;
	}
}
