/*
 * Shows a searchable, tree-shaped list of BaseInfo records and hands the chosen record back to the
 * caller as an activity result. onCreate reads parid, select, isMulSelect and isSelectClass from
 * the launching intent before setupViews, which wires the buttons and the LoadMoreListView over
 * the shared mList. The list's load-more callback passes an offset to buildBaseData, an empty hook
 * here that subclasses fill. Tapping a row with a non-"0" child count descends into it by making
 * its typeid the new parid. Leaf rows are toggled, returned as a class or returned as a single
 * pick. Search text switches into fuzzy mode (isList), and returnPre walks back up through
 * returnPreParid.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.view.AutoSplitTextView;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 通用搜索页面
 ******************************************************************************/
public class BaseInfoActivity extends ActivitySupportParent {

	protected Button mbtnDel;

	protected EditText mtxtSearch;

	protected Button mbtnSearch;

	protected Button mbtnOk;

	protected LoadMoreListView mListView;

	protected CustomListAdapter mAdapter;

	/**
	 * Backs both the adapter and the LoadMoreListView through setListItem. Click positions index
	 * it directly, and multi-select state is kept on each BaseInfo through setChecking.
	 */
	protected List<BaseInfo> mList = new ArrayList<BaseInfo>();

	/**
	 * The launching intent is reused as the result intent, so any extras the caller sent come back
	 * along with name, typeid and the other extras added here.
	 */
	protected Intent lastIntent;

	protected int countPerPage = 20;


	/** 当前选中商品的typeid */
	protected String select = "";
	
	/**
	 * Compared with each row's typeid in getView, only while isAddFromBtype is true, to pick the
	 * row that gets the highlight background.
	 */
	protected String typeidAddFromBtype = "";

	/** 是否进行多选 */
	protected Boolean isMulSelect = false;

	/** 是否多选 选择分类 */
	protected Boolean isSelectClass = false;

	/***** 列表父ID,当前selectid,是否是条件模糊搜索*********************/
	/**
	 * 所在父ID
	 */
	protected String parid;
	/**
	 * 判断是否搜索是用来判断是否列出所有子项
	 */
	protected boolean isList = false;
	/**
	 * 是否来自搜索,是则隐藏自定义字段1
	 */
	public boolean isFromSearch = false;
	/** 判断标准区域 是否 隐藏 */
	protected boolean shouldHideStandardAndType = true;

	/**
	 * 判断 ptype货品是否 要 取得图片
	 */
	protected boolean getpicture = false;

	/**
	 * 货品的该字段是否需要显示价格
	 */
	protected boolean displayPrice = false;

	/**
	 * 货品的该字段是否需要显示数量
	 */
	protected boolean displayQty = false;

	protected boolean isAddFromBtype = false;

	/**
	 * 是否需要加载查询 貨品 的SQL语句
	 */
	protected boolean loadQtyPrice = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_tc, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen with no result set here; action_up goes one level up through
		// returnPre.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_up:
				returnPre();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.baseinfo);
		getActionBar().setTitle(R.string.abtn_title_search);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mContext = this;

		// A missing or empty parid falls back to "00000", which returnPre and
		// ReturnPreButtonOnClick treat as the top level where going back is refused.
		if (getIntent().getStringExtra("parid") != null
				&& !getIntent().getStringExtra("parid").equals("")) {
			parid = getIntent().getStringExtra("parid");
		} else {
			parid = "00000";
		}

		if (getIntent().getStringExtra("select") != null
				&& !getIntent().getStringExtra("select").equals("")) {
			select = getIntent().getStringExtra("select");
		} else {
			select = "";
		}
		// These flags must be read before setupViews, because setupViews and getView use them to
		// choose between the OK button, checkboxes and class buttons.
		isMulSelect = getIntent().getBooleanExtra("isMulSelect", false);
		isSelectClass = getIntent().getBooleanExtra("isSelectClass", false);

		setupViews();

		lastIntent = getIntent();
	}

	protected void setupViews() {
		mbtnDel = (Button) findViewById(R.id.baseinfo_button_delete);
		mtxtSearch = (EditText) findViewById(R.id.baseinfo_edittext_key);

		mbtnDel.setOnClickListener(new DelButtonOnClick());

		mbtnSearch = (Button) findViewById(R.id.baseinfo_button_search);
		mbtnSearch.setOnClickListener(new SearchButtonOnClick());

		mbtnOk = (Button) findViewById(R.id.baseinfo_button_ok);

		mbtnOk.setOnClickListener(new OkButtonOnClick());

		// The OK button exists only in multi-select mode, where it calls the no-argument DoOkClick
		// hook.
		if (isMulSelect) {
			mbtnOk.setVisibility(View.VISIBLE);
		} else {
			mbtnOk.setVisibility(View.GONE);
		}

		setupListView();
	}

	private void setupListView() {

		mAdapter = new CustomListAdapter(this);
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		mListView.setListItem(mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {

				// The tag is the ViewHolder set in getView, so the row's values are read back from
				// its displayed text. Any child count other than exactly "0", including an empty
				// string, counts as a folder; for example, "3" sets parid to that row's typeid,
				// refreshes and scrolls to the top.
				ViewHolder vh = (ViewHolder) itemView.getTag();
				if (vh.tvSonnum.getText().toString().compareTo("0") != 0) {
					parid = vh.tvTypeid.getText().toString();
					refreshListView();
					mListView.setSelection(0);
				} else {
					if (isMulSelect) {
						boolean checked = !vh.tvCheck.isChecked();
						vh.tvCheck.setChecked(checked);
						// The view and the model are updated together, so a redrawn row keeps its
						// checkbox state.
						mList.get(position).setChecking(checked);
					} else if (isSelectClass) {
						DoClassOkClick(vh.tvTypeid.getText().toString(),
								vh.tvUserCode.getText().toString(), vh.tvFullName
										.getText().toString());
					} else {

						DoOkClick(vh.tvTypeid.getText().toString(),
								vh.tvFullName.getText().toString(), vh.tvUserDefined01
										.getText().toString());
					}
				}
			}
		});

		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(int offset) {
				buildBaseData(offset);
			}

		});
		refreshListView();
	}

	/**
	 * 刷新list数据源
	 */
	protected void refreshListView() {
		mListView.refresh();
	}

	/**
	 * Page loader hook that is empty here, so this class shows no rows unless a subclass overrides
	 * it to fill mList from the given offset.
	 */
	protected void buildBaseData(int offset) {

	};

	/**
	 * 点击确认
	 */
	protected void DoOkClick() {

	}

	/**
	 * 选择 某一項
	 *
	 * @param typeid
	 * @param cname
	 * @param userdefined01
	 */
	protected void DoOkClick(String typeid, String cname, String userdefined01) {
		// Puts the picked values into the reused intent, returns it with RESULT_OK and closes the
		// screen.
		lastIntent.putExtra("name", cname);
		lastIntent.putExtra("typeid", typeid);
		lastIntent.putExtra("userdefined01", userdefined01);
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	/**
	 * 确认选择 项目分类
	 *
	 * @param partypeid
	 * @param code
	 * @param name
	 */
	private void DoClassOkClick(String partypeid, String code, String name) {
		// The returned code extra comes from getAutoBaseUserCode and not from the row's code
		// argument; with the base implementation it equals partypeid.
		String newcode = getAutoBaseUserCode(partypeid);
		lastIntent.putExtra("code", newcode);
		lastIntent.putExtra("name", name);
		lastIntent.putExtra("partypeid", partypeid);
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	/**
	 * 根据父节点分类 取得 改分时自动流水号
	 *
	 * @param partypeid
	 */
	protected String getAutoBaseUserCode(String partypeid) {
		return partypeid;
	}

	/**
	 * 返回
	 *
	 */
	protected void returnPre() {

		// Ignored while a page is loading, so parid cannot change under a load that is still in
		// progress.
		if (!mListView.isLoading) {
			if (isList) {
				ToastUtil.showMessage(mContext,
						this.getRString(R.string.BaseInfoActivity_msg_fuzzy_noback));
			} else {

				// 当返回本级父目录时 ,提示
				if (parid.compareTo("00000") == 0) {
					ToastUtil.showMessage(mContext,
							this.getRString(R.string.BaseInfoActivity_msg_noback));
				} else {

					// The base returnPreParid gives "", not "00000", so without an override a
					// second back press does not hit the top-level check.
					parid = returnPreParid();
					refreshListView();
					mListView.setSelection(0);
				}
			}

		}
	}

	/**
	 *
	 * 得到 返回上一级的父 typeid
	 */
	protected String returnPreParid() {
		return "";
	}

	/**
	 * 跳转到图片页面
	 * @param ptypeid 商品的typeid
	 */
	protected void toPtypeImg(String ptypeid) {

		Intent intentToPic = new Intent(this, GoodsPictureActivity.class);
		intentToPic.putExtra("typeid", ptypeid);
		startActivity(intentToPic);
	}


	class DelButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only clears the text box; the list and fuzzy mode stay as they are until search is
			// tapped again.
			mtxtSearch.setText("");
		}
	}

	class OkButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			DoOkClick();
		}
	}

	class ReturnButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Stored as each row's tag, so the item click listener can read the row's typeid, child count
	 * and name back from its views.
	 */
	public static class ViewHolder {
		private TextView tvFullName;
		private TextView tvUserCode;
		private TextView tvCustom1;
		private TextView tvStandard;
		private TextView tvType;
		private TextView tvArea;
		private TextView tvSonnum;
		private TextView tvParid;
		private TextView tvTypeid;
		private CheckBox tvCheck;
		private Button btnSelectClass;
		private TextView tvUserDefined01;
		private ImageView img_ptypeimg;
	}

	public class CustomListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CustomListAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public BaseInfo getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final BaseInfo base = mList.get(position);

			// A new row view is inflated on every call, ignoring convertView, so every row gets a
			// fresh holder and fresh listeners. Names longer than 12 characters with displayPrice
			// on use baseinfoitem, so a 13-character name gives baseinfoitem and a 12-character
			// one gives baseinfolist. Both layouts need every id looked up below.
			if (base.getBaseFullName().length() > 12 && displayPrice) {
				convertView = mInflater.inflate(R.layout.baseinfoitem, null);
			} else {
				convertView = mInflater.inflate(R.layout.baseinfolist, null);
			}

			ViewHolder holder = new ViewHolder();
			holder.img_ptypeimg = (ImageView) convertView.findViewById(R.id.img_ptypeimg);
			holder.tvFullName = (TextView) convertView
					.findViewById(R.id.tvFullName);
			holder.tvUserCode = (TextView) convertView
					.findViewById(R.id.tvUserCode);
			holder.tvCustom1 = (TextView) convertView
					.findViewById(R.id.tvCustom1);
			holder.tvStandard = (AutoSplitTextView) convertView
					.findViewById(R.id.tvStandard);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvSonnum = (TextView) convertView.findViewById(R.id.tvSonnum);
			holder.tvParid = (TextView) convertView.findViewById(R.id.tvParid);
			holder.tvTypeid = (TextView) convertView.findViewById(R.id.tvTypeid);
			holder.tvUserDefined01 = (TextView) convertView
					.findViewById(R.id.tvUserDefined01);
			holder.tvCheck = (CheckBox) convertView.findViewById(R.id.tvCheck);
			holder.btnSelectClass = (Button) convertView
					.findViewById(R.id.btnSelectClass);
			holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);

			// The position comes from the checkbox tag, set further down, and is read at click
			// time.
			holder.tvCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					mList.get((Integer) view.getTag()).setChecking(
							((CheckBox) view).isChecked());
				}
			});

			holder.btnSelectClass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					BaseInfo bi = mList.get((Integer) v.getTag());
					String cname = bi.getBaseFullName();
					// The first character of the full name is dropped before it is returned, so
					// "#Tools" comes back as "Tools".
					DoClassOkClick(bi.getBaseTypeid(), bi.getBaseUserCode(), cname
							.substring(1, cname.length()));
				}
			});

			convertView.setTag(holder);

			holder.tvFullName.setText(base.getBaseFullName());
			holder.tvUserCode.setText(base.getBaseUserCode());
			holder.tvCustom1.setText(base.getBaseCustom1());
			holder.tvStandard.setText(base.getBaseStandard());
			holder.tvType.setText(base.getBaseType());
			holder.tvArea.setText(base.getBaseArea());
			holder.tvSonnum.setText(base.getBaseSonnum());
			holder.tvParid.setText(base.getBaseParid());
			holder.tvTypeid.setText(base.getBaseTypeid());
			holder.tvUserDefined01.setText(base.getuserDefined01());
			holder.tvCheck.setTag(position);
			holder.tvType.setVisibility(View.GONE);
			holder.tvArea.setVisibility(View.GONE);
			// A non-empty standard-area text replaces the standard text set above. Later checks
			// can still hide it.
			if (base.getTypeStandardArea().equals("")) {
				holder.tvStandard.setVisibility(View.GONE);
			} else {
				holder.tvStandard.setVisibility(View.VISIBLE);
				holder.tvStandard.setText(base.getTypeStandardArea());
			}

			// 非文件夹 显示多选框, 文件夹 显示选择按钮
			if (isMulSelect && base.getBaseSonnum().compareTo("0") == 0) {
				holder.tvCheck.setChecked(base.isChecking());
				holder.tvCheck.setVisibility(View.VISIBLE);
				holder.btnSelectClass.setVisibility(View.GONE);
			} else {
				holder.tvCheck.setVisibility(View.GONE);
			}
			holder.btnSelectClass.setTag(position);
			// The select-class button appears only on folder rows. Because this runs after the
			// checkbox block, it also hides the checkbox on those rows.
			if (isSelectClass && base.getBaseSonnum().compareTo("0") != 0) {
				holder.btnSelectClass.setVisibility(View.VISIBLE);
				holder.tvCheck.setVisibility(View.GONE);
			} else {
				holder.btnSelectClass.setVisibility(View.GONE);
			}

			if (isFromSearch) {
				holder.tvCustom1.setVisibility(View.GONE);
			}
			// Runs after the standard-area block, so this flag hides the standard text even when
			// it is non-empty.
			if (shouldHideStandardAndType) {
				holder.tvStandard.setVisibility(View.GONE);
				holder.tvType.setVisibility(View.GONE);
			}

			/**** begin 处理 图片 方法 **/
			if (getpicture) {
				dealwithImg(getpicture, holder.img_ptypeimg, base);
			} else {
				holder.img_ptypeimg.setVisibility(View.GONE);
			}

			/**** begin ***先判断 id 是否相等 **/
			if (select.length() > 0) {
				// The select field only switches this check on; the highlight compares the row's
				// own typeid with its own userDefined01.
				if (base.getBaseTypeid().equals(base.getuserDefined01())) {
					convertView.setBackgroundResource(R.drawable.lt_main_p);
				}
			}

			/**** begin *** 高亮 从往来单位添加的 货品 **/
			if (isAddFromBtype) {
				// Set after the selection background, so this highlight wins when a row matches
				// both.
				if (base.getBaseTypeid().equals(typeidAddFromBtype)){
					convertView.setBackgroundResource(R.drawable.bg_listitem_highlight);
				}
			}

			return convertView;
		}
	}

	/**
	 * NewApi lint is suppressed because of the setBackground call.
	 */
	@SuppressLint("NewApi")
	private void dealwithImg(boolean getpicture, ImageView img_ptypeimg,
							 final BaseInfo baseInfo) {

		if (getpicture) {
			img_ptypeimg.setVisibility(View.VISIBLE);
			// The image string is turned into a small bitmap through ImageTools. A null or empty
			// string, or a null result, shows the placeholder instead. Tapping the image opens the
			// picture page for that record.
			if (baseInfo.getImg() != null && !baseInfo.getImg().equals("")) {

				Bitmap bm = ImageTools.stringtoSmallBitmap(baseInfo
						.getImg());
				if (bm != null) {
					img_ptypeimg.setImageBitmap(bm);
					img_ptypeimg.setBackground(null);
				} else {
					img_ptypeimg
							.setBackgroundResource(R.drawable.message_placeholder_picture);
				}
			} else {
				img_ptypeimg
						.setBackgroundResource(R.drawable.message_placeholder_picture);
			}
			img_ptypeimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toPtypeImg(baseInfo.getBaseTypeid());
				}
			});
		} else {
			img_ptypeimg.setVisibility(View.GONE);
		}
	}

	/**
	 * Same back logic as returnPre, but without the loading check.
	 */
	class ReturnPreButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (isList) {
				ToastUtil.showMessage(mContext,
						getRString(R.string.BaseInfoActivity_msg_fuzzy_noback));
			} else {

				// 当返回本级父目录时 ,提示
				if (parid.compareTo("00000") == 0) {
					ToastUtil.showMessage(mContext,
							getRString(R.string.BaseInfoActivity_msg_noback));
				} else {
					parid = returnPreParid();
					refreshListView();
					mListView.setSelection(0);
				}
			}
		}
	}

	class SearchButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String txt = mtxtSearch.getText().toString().trim();

			// Runs when the text is non-empty, or when leaving fuzzy mode with empty text; empty
			// text outside fuzzy mode does nothing. For example, clearing the text while in fuzzy
			// mode resets parid to "00000" and SearchStr to "%%".
			if (isList || txt.compareTo("") != 0) {
				isList = (txt.compareTo("") != 0);

				if (!isList) {
					parid = "00000";
				}
				// The text is escaped with ComFunc.sqliteEscapeOther and then wrapped in %
				// wildcards so it matches anywhere in the field.
				SearchStr = "%" + ComFunc.sqliteEscapeOther(txt) + "%";
				refreshListView();
			}
		}
	}

	/**
	 * 查询条件
	 */
	protected String SearchStr = "%%";
}
