/*
 * Shows an Android screen that lists the batches in stock for one product, optionally limited to
 * one warehouse, and returns the chosen batch to the screen that started it. onCreate reads the
 * ktypeid and ptypeid extras and two server settings, then builds the views. The list fills page
 * by page: the load-more callback calls buildBaseData with the count already loaded as the offset.
 * The search button rebuilds the LIKE pattern in SearchStr and refreshes, and a row tap sends that
 * row's batch fields back through the launching intent and closes the screen.
 */
package com.nordenia.wlbcommon.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 批次选择窗口
 * 
 */
public class BlockNoSelecter extends ActivitySupportParent {

	private EditText mtxtSearch;
	private LoadMoreListView mListView;
	private Button mbtnDel, mbtnSearch;
	private List<BlockNo> mList = new ArrayList<BlockNo>();
	private CustomListAdapter mAdapter;
	private Intent lastIntent;
	/**
	 * Page size for each query; with 20, a callback reporting 40 loaded rows asks for rows 41 to
	 * 60.
	 */
	private int countPerPage = 20;
	/**
	 * LIKE pattern bound into both queries. The initial "%%" matches every non-empty blockno, so
	 * the first load lists all batches before any search.
	 */
	private String SearchStr = "%%";

	private boolean controlLimit = false; //是否使用权限制仓库
	/**
	 * The default of 12 holds only until onCreate replaces it with the server setting; getView
	 * compares against the same threshold.
	 */
	private double cmgmVersion = 12; //服务器版本，低于12时不显示自定义名称
	private String ktypeid = ""; // 传过来的仓库id
	private String ptypeid = ""; // 传过来的产品id。根据产品来筛选批次

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.blocknoselecter);
		getActionBar().setTitle(R.string.title_blockno);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mContext = this;
		// Either extra may be absent; a missing ktypeid is bound as '', so it triggers the
		// all-warehouses branch.
		ktypeid = getIntent().getStringExtra("ktypeid");
		if (ktypeid == null) {
			ktypeid = "";
		}
		ptypeid = getIntent().getStringExtra("ptypeid");
		// Both settings are read before setupViews, so the query choice in buildBaseData and the
		// column hiding in getView see the server values.
		controlLimit = getServerConfigByBoolean(getRString(R.string.basic_cangku)); // 是否启动仓库权限制
		cmgmVersion = getServerConfigByFloat("CMGMVersion");// 服务器版本
		setupViews();
		// The launching intent is kept and reused as the result intent in DoOkClick, so the caller
		// gets its own extras back along with the batch fields.
		lastIntent = getIntent();
	}

	/**
	 * 设置控件
	 */
	private void setupViews() {
		mbtnDel = (Button) findViewById(R.id.baseinfo_button_delete);
		mtxtSearch = (EditText) findViewById(R.id.baseinfo_edittext_key);
		mbtnDel.setOnClickListener(new DelButtonOnClick());
		mbtnSearch = (Button) findViewById(R.id.baseinfo_button_search);
		mbtnSearch.setOnClickListener(new SearchButtonOnClick());
		setupListView();
	}

	/**
	 * 绑定库存数据
	 */
	private void setupListView() {
		mAdapter = new CustomListAdapter(this);
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		mListView.setListItem(mList);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The result is read back from the tapped row's text views, not from
						// mList. goodsorder was written there with String.valueOf, so parseInt
						// recovers the same int. custom1 and custom2 come from the views that hold
						// the typeid columns, not the names.
						ViewHolder hold = (ViewHolder) view.getTag();
						DoOkClick(hold.tvBlockNo.getText().toString(),
								hold.tvProDate.getText().toString(),
								Integer.parseInt(hold.tvGoodsOrder.getText()
										.toString()),
								hold.tvCustom1.getText().toString(),
								hold.tvCustom2.getText().toString());
					}
				});
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int countSize) {
				// countSize is the number of rows already in mList and becomes the query offset.
				buildBaseData(countSize);
			}
		});
		refreshListView();
	}

	/**
	 * 刷新Listview
	 */
	private void refreshListView() {
		mListView.refresh();
	}

	/**
	 * 分页查询批次数据
	 * 
	 * @param countSize
	 *            已加载的条数，作为查询的起始位置
	 */
	private void buildBaseData(int countSize) {
		String sql = "";
		String[] strarg = null;
		// Without the warehouse permission setting, rows are filtered only by product, optional
		// warehouse and batch pattern. The ('' = ? or g.ktypeid = ?) test binds ktypeid twice, so
		// an empty ktypeid turns off the warehouse filter.
		if (!controlLimit) {
			sql = "select  s.fullname, s.usercode, g.blockno, g.prodate, g.custom1,g.custom2,g.custom1typeid,g.custom2typeid,g.qty,g.goodsorder from goodsstocks g inner join t_base_ptype p on g.ptypeid = p.typeid inner join t_base_stock s on g.ktypeid = s.typeid where g.ptypeid=? and ('' = ? or g.ktypeid = ?) and g.blockno like ? escape '/' and g.blockno <> ''";
			strarg = new String[] { ptypeid, ktypeid, ktypeid,
					SearchStr };
		} else {
			// With the permission setting on, a warehouse is kept only if some t_base_stocklimit
			// row for the current operator has a typeid that starts with the warehouse's typeid.
			// For s.typeid 0001 and sl.typeid 00010002, substr gives 0001 and the join matches.
			// The argument array follows the placeholder order, with the operator id first.
			sql = "select  s.fullname, s.usercode, g.blockno, g.prodate, g.custom1,g.custom2,g.custom1typeid,g.custom2typeid,g.qty,g.goodsorder from goodsstocks g inner join t_base_ptype p on g.ptypeid = p.typeid inner join t_base_stock s on g.ktypeid = s.typeid inner join t_base_stocklimit sl on s.typeid = substr(sl.typeid,1,length(s.typeid)) where sl.loginid = ? and g.ptypeid=? and ('' = ? or g.ktypeid = ?) and g.blockno like ? escape '/' and g.blockno <> ''";
			strarg = new String[] { WlbMiddlewareApplication.OPERATORID,
					ptypeid, ktypeid, ktypeid, SearchStr };
		}
		// Rows are appended to mList, the same list handed to the list view, so the adapter sees
		// each new page. countSize and countPerPage are passed as the offset and the page size.
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BlockNo>() {
			@Override
			public BlockNo mapRow(Cursor c, int i) {
				BlockNo info = new BlockNo();
				info.setBlockNo(c.getString(c.getColumnIndex("blockno")));
				info.setProDate(c.getString(c.getColumnIndex("prodate")));
				info.setkFullName(c.getString(c.getColumnIndex("fullname")));
				info.setkUserCode(c.getString(c.getColumnIndex("usercode")));
				info.setCustom1Name(c.getString(c.getColumnIndex("custom1")));
				info.setCustom2Name(c.getString(c.getColumnIndex("custom2")));
				info.setCustom1(c.getString(c.getColumnIndex("custom1typeid")));
				info.setCustom2(c.getString(c.getColumnIndex("custom2typeid")));
				info.setQty(c.getDouble(c.getColumnIndex("qty")));
				info.setGoodsOrder(c.getInt(c.getColumnIndex("goodsorder")));
				return info;
			}
		}, sql, strarg, countSize, countPerPage));
		// The total row count of the same query and arguments, with no paging, is passed to
		// loadComplete after the page is appended.
		mListView.loadComplete(db.getCount(sql, strarg));
	}

	/**
	 * Puts the batch fields on the saved launching intent, sets RESULT_OK and finishes, so the
	 * caller receives them as its activity result.
	 */
	private void DoOkClick(String blockno, String prodate,
			int goodsorder, String custom1, String custom2) {
		// 返回当前批次
		lastIntent.putExtra("blockno", blockno);
		lastIntent.putExtra("prodate", prodate);
		lastIntent.putExtra("goodsorder", goodsorder);
		lastIntent.putExtra("custom1", custom1);
		lastIntent.putExtra("custom2", custom2);
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	/**
	 * 批次实体类
	 */
	public class BlockNo {
		// 商品对应的批次号
		private String blockNo;
		// 生产日期
		private String proDate;
		// 仓库全名
		private String kFullName;
		// 仓库编码
		private String kUserCode;
		// 自定义1-2
		private String custom1;
		private String custom2;

		// 自定义1-2的名称
		private String custom1Name;
		private String custom2Name;
		// 数量
		private double qty;
		/**
		 * Order number from the goodsorder column. It is shown in tvGoodsOrder and parsed back
		 * from there on a row tap.
		 */
		private int goodsorder;

		public String getBlockNo() {
			return blockNo;
		}

		public void setBlockNo(String blockNo) {
			this.blockNo = blockNo;
		}

		public String getProDate() {
			return proDate;
		}

		public void setProDate(String proDate) {
			this.proDate = proDate;
		}

		public String getkFullName() {
			return kFullName;
		}

		public void setkFullName(String kFullName) {
			this.kFullName = kFullName;
		}

		public String getkUserCode() {
			return kUserCode;
		}

		public void setkUserCode(String kUserCode) {
			this.kUserCode = kUserCode;
		}

		public String getCustom1() {
			return custom1;
		}

		public void setCustom1(String custom1) {
			this.custom1 = custom1;
		}

		public String getCustom2() {
			return custom2;
		}

		public void setCustom2(String custom2) {
			this.custom2 = custom2;
		}

		public String getCustom1Name() {
			return custom1Name;
		}

		public void setCustom1Name(String custom1Name) {
			this.custom1Name = custom1Name;
		}

		public String getCustom2Name() {
			return custom2Name;
		}

		public void setCustom2Name(String custom2Name) {
			this.custom2Name = custom2Name;
		}

		public double getQty() {
			return qty;
		}

		public void setQty(double qty) {
			this.qty = qty;
		}

		public int getGoodsOrder() {
			return goodsorder;
		}

		public void setGoodsOrder(int goodsorder) {
			this.goodsorder = goodsorder;
		}
	}

	/**
	 * Adapter over mList. getItemId returns the position, so an item's id changes whenever the
	 * list content shifts.
	 */
	public class CustomListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public BlockNo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BlockNo entity = getItem(position);
			ViewHolder holder = null;
			// A row view is inflated only when no recycled view is given. Its ViewHolder is stored
			// as the view's tag, which the item click handler also reads.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.blocknoinfolist, null);
				holder = new ViewHolder();
				holder.tvBlockNo = (TextView) convertView
						.findViewById(R.id.tvBlockNo);
				holder.tvProDate = (TextView) convertView
						.findViewById(R.id.tvProDate);
				holder.tvKFullName = (TextView) convertView
						.findViewById(R.id.tvKFullName);

				holder.tvCustom1Name = (TextView) convertView
						.findViewById(R.id.tvCustom1Name);
				holder.tvCustom2Name = (TextView) convertView
						.findViewById(R.id.tvCustom2Name);
				holder.tvCustom1 = (TextView) convertView
						.findViewById(R.id.tvCustom1);
				holder.tvCustom2 = (TextView) convertView
						.findViewById(R.id.tvCustom2);

				holder.tvQty = (TextView) convertView.findViewById(R.id.tvQty);
				holder.tvGoodsOrder = (TextView) convertView
						.findViewById(R.id.tvGoodsOrder);
				// The custom-name views are hidden only at inflation. That suffices because
				// cmgmVersion is set only in onCreate and every recycled view was inflated here.
				if (cmgmVersion < 12) {
					holder.tvCustom1Name.setVisibility(View.GONE);
					holder.tvCustom2Name.setVisibility(View.GONE);
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvBlockNo.setText(entity.getBlockNo());
			holder.tvProDate.setText(entity.getProDate());
			// Label strings from resources are prefixed to the values. Java string concatenation
			// turns a null name into the text "null".
			holder.tvKFullName.setText(getRString(R.string.tc_blockno_kfullname)
					+ entity.getkFullName());
			holder.tvCustom1Name.setText(getRString(R.string.tc_blockno_custom1)
					+ entity.getCustom1Name());
			holder.tvCustom2Name.setText(getRString(R.string.tc_blockno_custom2)
					+ entity.getCustom2Name());
			// String.valueOf on the double qty always shows a decimal part; for example, 5 becomes
			// 5.0.
			holder.tvQty.setText(getRString(R.string.tc_blockno_qty)
					+ String.valueOf(entity.getQty()));
			holder.tvCustom1.setText(entity.getCustom1());
			holder.tvCustom2.setText(entity.getCustom2());
			holder.tvGoodsOrder.setText(String.valueOf(entity.getGoodsOrder()));
			return convertView;
		}

	}

	/**
	 * Static, so it holds no outer instance. The outer class reads its private fields directly,
	 * which Java allows for nested classes.
	 */
	public static class ViewHolder {
		private TextView tvBlockNo;
		private TextView tvProDate;
		private TextView tvKFullName;
		private TextView tvCustom1Name;
		private TextView tvCustom2Name;
		private TextView tvCustom1;
		private TextView tvCustom2;
		private TextView tvQty;
		private TextView tvGoodsOrder;
	}

	/*********************************************监听事件 开始**************************************************/
	/**
	 * 搜索事件
	 */
	class SearchButtonOnClick implements View.OnClickListener {
		public void onClick(View v) {
			String str = mtxtSearch.getText().toString().trim();
			// The trimmed text is escaped and wrapped in %, so typing A1 searches for blockno
			// values containing A1. The escaping must use '/' as its escape character to match the
			// escape clause in both queries.
			SearchStr = "%" + ComFunc.sqliteEscapeOther(str) + "%";
			refreshListView();
		}
	}

	/**
	 * 清空事件
	 */
	class DelButtonOnClick implements View.OnClickListener {
		public void onClick(View v) {
			// Only the text box is emptied. SearchStr and the shown list keep the last search
			// until the search button is pressed again.
			mtxtSearch.setText("");
		}
	}

	/*********************************************监听事件 结束**************************************************/

	/*********************************************生命周期 开始**************************************************/
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same page name, so the two strings
		// must stay equal.
		StatService.onPageStart(this, "BlockNoSelecterp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BlockNoSelecterp");
	}
	/*********************************************生命周期 结束**************************************************/
}
