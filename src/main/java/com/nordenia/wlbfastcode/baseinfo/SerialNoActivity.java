/*
 * Lets the user enter, or generate by rule, serial numbers with remarks for a quantity passed in
 * the intent, then replaces the stored rows of one type in the bakserialno table.
 * getArgsFromIntent sizes the work; iniSerialNoControl builds one row of views per index in the
 * current page; then either iniSerialNo fills those rows from the database or getSerialNo fills
 * them from the rule. On submit, addSerialNoToData collects the entries into serialNoInfos,
 * checkData reports blanks and duplicates, and saveData/insertData write the rows. The page
 * counters, the isresume flag and the view id scheme are shared by all of these steps.
 */
package com.nordenia.wlbfastcode.baseinfo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbfastcode.bill.SerialNoInfo;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SerialNoActivity extends ActivitySupportParent implements
		View.OnClickListener {

	/**
	 * Row counters are kept as doubles. allcount is the total number of rows, nocount is the
	 * exclusive end of the rows built so far, startcount is the first index of the latest page,
	 * pagecount is the page size, and number counts the entries collected for saveData's
	 * comparison with qty.
	 */
	private double qty = 0, allcount = 0, startcount = 0, nocount = 0,
			pagecount = 20, serialnocount = 0, number = 0;
	EditText edittext_firstword, edittext_lastword,
			edittext_startnumber;
	EditText edittext_length;
	Button button_startminus, button_startplus, button_lengthminus,
			button_lengthplus, button_sure;
	private String firstword, lastword, startnumber, length;
	private LinearLayout ll_edittext;
	Button button_loadmore;
	private ArrayList<SerialNoInfo> serialNoInfos = new ArrayList<SerialNoInfo>();
	/**
	 * Set to true once a rule has been applied. From then on, load-more and submit generate serial
	 * numbers instead of reading stored rows.
	 */
	private Boolean isresume = false;
	private String type = "";
	/**
	 * Running row id for iniSerialNo's row mapper. getSerialNo and iniSerialNoControl use locals
	 * of the same name instead.
	 */
	int startcount1;

	private ProgressDialog progressDialog;

	Context mContext = this;

	/**
	 * Sizes the work. allcount is the larger of qty and the stored row count, and the first page
	 * ends at min(allcount, 20). For example, qty 5 with 30 stored rows gives allcount 30 and
	 * nocount 20.
	 */
	protected void getArgsFromIntent() {

		this.qty = getIntent().getDoubleExtra("qty", 0);
		this.type = getIntent().getStringExtra("type");

		this.serialnocount = db.getCount("select * from bakserialno where type="
				+ sqlQuote(type), null).intValue();

		if (this.qty > this.serialnocount) {
			allcount = this.qty;
		} else {
			allcount = this.serialnocount;
		}

		if (this.allcount <= this.pagecount) {
			this.nocount = this.allcount;
		} else {
			this.nocount = this.pagecount;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(R.string.title_activity_serialno);
		setContentView(R.layout.activity_serialno);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before the views are built, because the row loops read the counters it sets.
		getArgsFromIntent();

		ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
		button_loadmore = (Button) findViewById(R.id.button_loadmore);
		// Advances one page. With allcount 45: first nocount goes 20 to 40 with startcount 20,
		// then 40 to 45 with startcount 40. After that the toast says there is no more data.
		button_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nocount >= allcount) {
					ToastUtil.showMessage(mContext, R.string.notmoredata);
				} else {
					startcount = nocount;
					if (allcount > nocount + pagecount) {
						nocount += pagecount;
					} else {
						nocount = allcount;
					}
					iniSerialNoControl();
					if (isresume) {
						getSerialNo();
					} else {
						iniSerialNo();
					}
				}
			}
		});

		// Hidden when a single page already holds every row.
		if (this.allcount <= this.pagecount) {
			button_loadmore.setVisibility(View.INVISIBLE);
		}

		iniSerialNoControl();
		iniSerialNo();

	}

	/**
	 * Appends one horizontal row for each index i in [startcount, nocount) to ll_edittext. The
	 * serial field gets view id i+1 and the remark field gets i+1+100000000. Every findViewById
	 * lookup in this class depends on that id scheme.
	 */
	private void iniSerialNoControl() {

		// Rounds the double counter up to an int. For example, 20.0 becomes "20.0" and then 20.
		int startcount1 = stringToInt(Double.toString(this.startcount));

		for (int i = startcount1; i < this.nocount; i++) {

			LinearLayout ll_serialno = new LinearLayout(this);
			ll_serialno.setOrientation(LinearLayout.HORIZONTAL);
			ll_serialno.setBackgroundResource(R.drawable.serialno);
			ll_serialno.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisPlayUtil.dip2px(this, 60)));
			ll_edittext.addView(ll_serialno);

			Integer id = i + 1;

			TextView tv_serialno = new TextView(this);
			tv_serialno.setBackgroundResource(R.drawable.serialno);
			tv_serialno.setHeight(30);
			tv_serialno.setWidth(30);
			tv_serialno.setTextSize(14f);
			// A weight of 1 against the remark column's weight of 5 gives the row-number label one
			// sixth of the row width.
			LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			tv_serialno.setText(id.toString());
			tv_serialno.setGravity(Gravity.CENTER);
			tv_serialno.setLayoutParams(layoutParams0);
			ll_serialno.addView(tv_serialno);

			LinearLayout ll_serialno_comment = new LinearLayout(this);
			ll_serialno_comment.setOrientation(LinearLayout.VERTICAL);
			ll_serialno_comment.setLayoutParams(new LinearLayout.LayoutParams(0,
					DisPlayUtil.dip2px(this, 60), 5));
			ll_serialno.addView(ll_serialno_comment);

			EditText et_serialno = new EditText(this);
			et_serialno.addTextChangedListener(new InputTextWatcher(
					et_serialno));
			et_serialno.setId(id);
			et_serialno.setHeight(30);
			et_serialno.setWidth(30);
			et_serialno.setTextSize(14f);
			et_serialno
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							100) });
			et_serialno.setSingleLine();
			et_serialno.setBackgroundResource(android.R.color.transparent);
			et_serialno.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisPlayUtil.dip2px(this, 30)));

			et_serialno.setHint("序列号");
			ll_serialno_comment.addView(et_serialno);

			EditText et_serialno_comment = new EditText(this);
			et_serialno_comment.addTextChangedListener(new InputTextWatcher(
					et_serialno_comment));
			et_serialno_comment.setId(id + 100000000);
			et_serialno_comment.setHeight(30);
			et_serialno_comment.setWidth(30);
			et_serialno_comment.setTextSize(14f);
			et_serialno_comment
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							255) });
			et_serialno_comment.setSingleLine();
			et_serialno_comment.setBackgroundResource(android.R.color.transparent);
			et_serialno_comment.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisPlayUtil.dip2px(this, 30)));
			et_serialno_comment.setHint("备注");
			ll_serialno_comment.addView(et_serialno_comment);

		}

	}

	/**
	 * Fills the rows of the current page from stored rows whose id lies in (startcount, nocount].
	 * Each cursor row goes to the next view id after startcount, in cursor order, and not to the
	 * view matching the row's own id.
	 */
	private void iniSerialNo() {

		startcount1 = stringToInt(Double.toString(this.startcount));

		SQLiteTemplate.RowMapper<Cursor> rowmapper = new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				startcount1++;
				EditText et_serialno = (EditText) ll_edittext
						.findViewById(startcount1);
				et_serialno.setText(cursor.getString(cursor
						.getColumnIndex("serialno")));
				et_serialno.setSelection(cursor.getString(
						cursor.getColumnIndex("serialno")).length());

				EditText et_serialno_comment = (EditText) ll_edittext
						.findViewById(startcount1 + 100000000);
				et_serialno_comment.setText(cursor.getString(cursor
						.getColumnIndex("sncomment")));
				return cursor;
			}

		};

		db.queryForList(
				rowmapper,
				"select id, serialno, sncomment,type from bakserialno where  id > ? and id <= ? and  type=?  ",
				new String[] { String.valueOf(this.startcount),
						String.valueOf(this.nocount), this.type });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.serial, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		if (menuItem.getItemId() == R.id.action_createrule) {

			LayoutInflater inflater_dl = LayoutInflater.from(mContext);
			RelativeLayout layout = (RelativeLayout) inflater_dl.inflate(
					R.layout.dialog_serialno, null);

			// The dialog is shown before its content is set, and iniControl must run before
			// button_sure is read, because iniControl assigns it.
			final Dialog dialog = new Dialog(mContext, R.style.dialog);
			dialog.show();
			dialog.getWindow().setContentView(layout);

			iniControl(layout);

			button_sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					progressDialog = ProgressDialog.show(
							SerialNoActivity.this, "", "数据加载中...");
					// The 100 ms delay gives the progress dialog a chance to appear before the
					// work blocks the main thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							firstword = edittext_firstword.getText().toString()
									.trim();
							lastword = edittext_lastword.getText().toString()
									.trim();
							startnumber = edittext_startnumber.getText()
									.toString().trim();
							length = edittext_length.getText().toString()
									.trim();

							// Rebuilds from page one, sized by qty alone, so stored rows no longer
							// count toward allcount.
							ll_edittext.removeAllViews();
							startcount = 0;
							allcount = qty;

							if (allcount <= pagecount) {
								nocount = allcount;
							} else {
								nocount = pagecount;
							}

							iniSerialNoControl();
							getSerialNo();

							// Set only after the first page is generated, so later load-more and
							// submit calls follow the rule.
							isresume = true;
							hideDialog();// 无论如何都要隐藏
						}
					}, 100);
				}
			});

		} else if (menuItem.getItemId() == R.id.action_sumbit) {
			progressDialog = ProgressDialog.show(SerialNoActivity.this, "",
					"数据加载中...");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// If checkData returns any text, the problem report opens and nothing is
					// saved. Otherwise saving goes ahead.
					addSerialNoToData();
					String repeatStr = checkData();
					if (!repeatStr.equals("")) {
						hideDialog();
						Intent i = new Intent();
						i.setClass(mContext, SerialNoMessage.class);
						i.putExtra("msg", repeatStr);
						startActivity(i);
					} else {
						saveData();
						hideDialog();// 无论如何都要隐藏
					}
				}
			}, 100);
		}

		return super.onOptionsItemSelected(menuItem);

	}

	/**
	 * Gathers entries into serialNoInfos in row order. Built rows are read from their views, rows
	 * beyond nocount and below qty are generated from the rule, and without a rule the stored rows
	 * past nocount are read from the database.
	 */
	private void addSerialNoToData() {

		this.serialNoInfos.clear();
		number = 0;
		for (int i = 0; i < this.allcount; i++) {
			if (i < this.nocount) {
				EditText editText = (EditText) ll_edittext.findViewById(i + 1);
				EditText editTextComment = (EditText) ll_edittext
						.findViewById(i + 1 + 100000000);
				String serialno = editText.getText().toString().trim();
				String comment = editTextComment.getText().toString().trim();
				// A row is kept when either field is filled, so a remark with a blank serial
				// reaches checkData as an empty-serial error.
				if (!serialno.equals("") || !comment.equals("")) {
					addSerialNo(serialno, comment, i + 1);
				}
			} else {
				if (i < this.qty) {
					if (isresume) {
						String serialno = new StringBuilder(String
								.valueOf(this.firstword)).append(
								buildNumber(Integer.valueOf(i))).append(
								this.lastword).toString();
						addSerialNo(serialno, "", i + 1);
					}
				}
			}
		}

		// Without a rule, rows beyond the shown pages come from the database, starting after
		// nocount.
		if (isresume == false && this.nocount < this.allcount) {
			// Converts nocount to an integer so the query string is a plain number such as "20"
			// and not "20.0".
			int mincount = stringToInt(Double.toString(this.nocount));

			SQLiteTemplate.RowMapper<Cursor> rowmapper = new SQLiteTemplate.RowMapper<Cursor>() {
				@Override
				public Cursor mapRow(Cursor cursor, int index) {
					// Stored rows keep their stored id as the row number.
					addSerialNo(
							cursor.getString(cursor.getColumnIndex("serialno")),
							cursor.getString(cursor
									.getColumnIndex("sncomment")),
							cursor.getInt(cursor.getColumnIndex("id")));
					return cursor;
				}

			};

			db.queryForList(
					rowmapper,
					"select id, serialno, sncomment from bakserialno where  type= ? and id > ? ",
					new String[] { this.type, String.valueOf(mincount) });
		}
	}

	/**
	 * The comment field carries the 1-based row number as text. checkData uses it both in messages
	 * and as the duplicate key.
	 */
	private void addSerialNo(String serialNo, String sncomment, Integer i) {
		SerialNoInfo serialNoInfo = new SerialNoInfo();
		serialNoInfo.serialNo = serialNo;
		serialNoInfo.sncomment = sncomment;
		serialNoInfo.comment = i.toString();
		this.serialNoInfos.add(serialNoInfo);
		number++;
	}

	/**
	 * Returns one message line per problem, or an empty string when there are none. A blank serial
	 * with a filled remark is reported as empty. Any other entry is compared with every later
	 * entry. Rows 1, 3 and 5 all holding "A" report 1&3 and 1&5; row 5 is then in existcount, so
	 * row 3 does not report it again.
	 */
	private String checkData() {
		String msg = "";
		ArrayList<String> existcount = new ArrayList<String>();
		int count = this.serialNoInfos.size();
		for (int i = 0; i < count; i++) {
			String oldno = this.serialNoInfos.get(i).serialNo.toString();
			if (this.serialNoInfos.get(i).sncomment.toString().equals("")
					|| !oldno.equals("")) {
				for (int j = i; j < count; j++) {
					String newno = this.serialNoInfos.get(j).serialNo
							.toString();
					String newcomment = this.serialNoInfos.get(j).comment
							.toString();
					if (i != j && !existcount.contains(newcomment)) {
						if (oldno.equals(newno)) {
							existcount.add(newcomment);
							msg = String.format("%s第%s行和第%s行序列号重复。\n", msg,
									this.serialNoInfos.get(i).comment
											.toString(), newcomment);
						}
					}
				}
			} else {
				msg = String.format("%s第%s行序列号为空。\n", msg,
						this.serialNoInfos.get(i).comment.toString());
			}
		}
		return msg;
	}

	private void saveData() {
		// When the collected count differs from qty, rows are written only after the user
		// confirms.
		if (this.number != this.qty) {
			DialogFactory.confirm(mContext,
					getRString(R.string.checkserialnoqty),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							insertData();
						}
					});
		} else {
			insertData();
		}
	}

	/**
	 * Deletes every row of this type, then inserts each non-blank serial with id equal to its
	 * position in serialNoInfos plus one. The result returns the incoming intent with RESULT_OK.
	 */
	private void insertData() {
		db.execSQL("delete from bakserialno where type=" + sqlQuote(type));

		for (int i = 0; i < this.serialNoInfos.size(); i++) {
			String serialno = this.serialNoInfos.get(i).serialNo.toString();
			if (!serialno.equals("")) {
				db.execSQL(String
						.format("insert into [bakserialno](id,serialno,sncomment,type) select '%s', %s, %s,%s ",
								i + 1, sqlQuote(serialno),
								sqlQuote(this.serialNoInfos.get(i).sncomment),
								sqlQuote(this.type)));
			}
		}

		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Wraps the text form of the value in single quotes and doubles any embedded single quotes.
	 */
	private static String sqlQuote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Callers assign progressDialog just before calling this, so it is never read before it is
	 * set.
	 */
	private void hideDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Binds the rule dialog's widgets with defaults of start 0 and length 1. The four step buttons
	 * route to this activity's onClick.
	 */
	private void iniControl(RelativeLayout layout) {
		edittext_firstword = (EditText) layout
				.findViewById(R.id.edittext_firstword);
		edittext_firstword
				.addTextChangedListener(new InputTextWatcher1(
						edittext_firstword));
		edittext_lastword = (EditText) layout
				.findViewById(R.id.edittext_lastword);
		edittext_lastword.addTextChangedListener(new InputTextWatcher1(
				edittext_lastword));
		edittext_startnumber = (EditText) layout
				.findViewById(R.id.edittext_startnumber);
		edittext_length = (EditText) layout.findViewById(R.id.edittext_length);
		edittext_length.setOnFocusChangeListener(new LengthFocusChange());
		edittext_startnumber.setText("0");
		edittext_length.setText("1");
		button_startminus = (Button) layout
				.findViewById(R.id.button_startminus);
		button_startplus = (Button) layout.findViewById(R.id.button_startplus);
		button_lengthminus = (Button) layout
				.findViewById(R.id.button_lengthminus);
		button_lengthplus = (Button) layout.findViewById(R.id.button_lengthplus);
		button_sure = (Button) layout.findViewById(R.id.button_sure);
		button_startminus.setOnClickListener(this);
		button_startplus.setOnClickListener(this);
		button_lengthminus.setOnClickListener(this);
		button_lengthplus.setOnClickListener(this);

	}

	/**
	 * Strips the characters removed by stringSerialno on every change to the prefix and suffix
	 * fields.
	 */
	private class InputTextWatcher1 implements TextWatcher {

		private EditText mEditText;

		public InputTextWatcher1(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String editable = mEditText.getText().toString();
			String str = stringSerialno(editable);
			// setText fires onTextChanged again. That second pass finds nothing to strip, so the
			// recursion stops after one level.
			if (!editable.equals(str)) {
				mEditText.setText(str);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Removes ampersands, single and double quotes, and every character in the listed surrogate
	 * and symbol ranges.
	 */
	public static String stringSerialno(String str)
			throws PatternSyntaxException {
		// 清除掉所有特殊字符

		String regEx = "[&'\"]|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");

	}

	class LengthFocusChange implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs when focus leaves the length field and resets a value of zero or less to 1.
			if (!hasFocus) {
				Integer length = ComFunc.StringToInt(edittext_length.getText()
						.toString());
				if (length <= 0) {
					edittext_length.setText("1");
				}
			}
		}
	};

	/**
	 * Rounds a decimal string up to an int. "20.0" gives 20, because 20 is not less than 20.0,
	 * while "20.5" gives 21. A string whose dot is at index 0 goes straight to parseInt.
	 */
	public int stringToInt(String string) {
		int intgeo;

		if (string.indexOf(".") > 0) {
			String lastStr = string.substring(0, string.indexOf("."));
			if (Double.parseDouble(lastStr) < Double.parseDouble(string)) {
				intgeo = Integer.parseInt(lastStr) + 1;
			} else {
				intgeo = Integer.parseInt(lastStr);
			}

		} else {
			intgeo = Integer.parseInt(string);
		}
		return intgeo;
	}

	/**
	 * Writes firstword + buildNumber(i) + lastword into the serial field of each row in the
	 * current page and leaves remarks as they are. i is zero-based, so row 1 gets the start number
	 * itself.
	 */
	private void getSerialNo() {

		int startcount1 = stringToInt(Double.toString(this.startcount));
		for (int i = startcount1; i < this.nocount; i++) {
			String str = new StringBuilder(String.valueOf(this.firstword))
					.append(buildNumber(Integer.valueOf(i))).append(
							this.lastword).toString();
			EditText editText = (EditText) ll_edittext.findViewById(i + 1);
			editText.setText(str);
			editText.setSelection(str.length());
		}

	}

	/**
	 * Adds the offset to the start number and left-pads with zeros to the chosen length. For start
	 * 7, offset 3 and length 4, "10" becomes "100000", then "10000010", and its last four
	 * characters give "0010". Values longer than the length are returned unpadded, so length 1
	 * with value 10 gives "10".
	 */
	private String buildNumber(Integer Int) {

		Integer startvalue = ComFunc.StringToInt(this.startnumber)+ Int;
		int textlength = startvalue.toString().length();
		int alllength = ComFunc.StringToInt(this.length);
		String textsn = startvalue.toString();

		if (textlength < alllength) {
			for (int i = 0; i < alllength; i++) {
				textsn = new StringBuilder(String.valueOf(String.valueOf(textsn)))
						.append("0").toString();
			}
			textsn += startvalue.toString();
			textsn = textsn.substring(textsn.length() - alllength);

			return textsn;
		} else {
			return textsn;
		}

	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_startminus) {
			// The start number is stepped within 0..99999999 and the length within 1..9. The
			// cursor is put at the end of the new value.
			if (ComFunc.StringToInt(edittext_startnumber.getText().toString()) > 0) {
				Integer number = ComFunc
						.StringToInt(edittext_startnumber.getText().toString()) - 1;
				edittext_startnumber.setText(number.toString());
				edittext_startnumber.requestFocus();
				edittext_startnumber.setSelection(number.toString().length());
			}

		} else if (id == R.id.button_startplus) {
			if (ComFunc.StringToInt(edittext_startnumber.getText().toString()) < 99999999) {
				Integer number = ComFunc
						.StringToInt(edittext_startnumber.getText().toString()) + 1;
				edittext_startnumber.setText(number.toString());
				edittext_startnumber.requestFocus();
				edittext_startnumber.setSelection(number.toString().length());
			}
		} else if (id == R.id.button_lengthminus) {
			if (ComFunc.StringToInt(edittext_length.getText().toString()) > 1) {
				Integer number = ComFunc
						.StringToInt(edittext_length.getText().toString()) - 1;
				edittext_length.setText(number.toString());
				edittext_length.requestFocus();
				edittext_length.setSelection(number.toString().length());
			}

		} else if (id == R.id.button_lengthplus) {
			if (ComFunc.StringToInt(edittext_length.getText().toString()) < 9) {
				Integer number = ComFunc
						.StringToInt(edittext_length.getText().toString()) + 1;
				edittext_length.setText(number.toString());
				edittext_length.requestFocus();
				edittext_length.setSelection(number.toString().length());
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same name, so the pair must stay in sync with
		// onPause.
		StatService.onPageStart(this, "SerialNoActivityp");

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "SerialNoActivityp");
	}

}
