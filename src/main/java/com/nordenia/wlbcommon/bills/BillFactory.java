/*
 * Packages bills stored in a local SQLite database, submits them to a server, and opens bills
 * fetched from the server. Bills are keyed by voucher code (vchcode) and voucher type (vchtype).
 * submitBill checks the operator's resubmit permission and whether the bills were already
 * submitted. It then posts a compressed JSON array that getBillJSONString builds from
 * packageBillTitle, packageBillDetail and packagesnDetail; on reply code 0 it either deletes the
 * local rows or raises their submit counter. viewRemoteBill and makeBill check menu permission and
 * the supported-type table, request a bill from the server and start the activity class billMap
 * registers for that type.
 */
package com.nordenia.wlbcommon.bills;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillFactory {
	protected Context mContext;
	protected SQLiteTemplate db;
	/**
	 * Maps a voucher type to the activity class that viewRemoteBill and makeBill start; a type
	 * missing here makes those methods return silently after their permission and support checks.
	 */
	protected Map<Integer, Class<?>> billMap;
	/**
	 * Rebuilt on each checkBillDetail call; it gains one entry per detail row whose discounted
	 * total is zero, so a non-empty list means at least one such row exists.
	 */
	ArrayList<HashMap<String, Object>> listItemTemp;

	// 提交成功回调接口
	public static interface OnSumbitSuccsessListener {

		/**
		 * Called by submitBill only after a reply with code 0, once the local rows have already
		 * been deleted or their submit count raised.
		 */
		void OnSumbitSuccsess(); // 成功

	}

	/**
	 * Leaves mContext, db and billMap null, so anyone using this constructor must set them before
	 * calling the other methods.
	 */
	public BillFactory() {

	}

	public BillFactory(Context context, SQLiteTemplate db) {
		this.mContext = context;
		this.db = db;
		// Runs last, so the type dictionary is ready as soon as construction ends; it is
		// protected, so subclasses can override it to register other types.
		initBillDictionary();
	}

	@SuppressLint("UseSparseArrays")
	protected void initBillDictionary() {
		billMap = new HashMap<Integer, Class<?>>();
		// 151销售订单，11销售出库，45销售退货，21调拨，150采购订单
		billMap.put(151, SaleOrderBill.class);
		billMap.put(11, SaleBill.class);
		billMap.put(45, SaleBackBill.class);
		billMap.put(21, TransferringBill.class);
		billMap.put(150, PurchasesOrderBill.class);
	}

	/**
	 * Joins the codes into a comma-separated list for SQL IN clauses; the empty-string test
	 * detects the first item, e.g. [12, 7, 30] gives "12,7,30", and an empty list gives "".
	 */
	protected String getVchcodeConditionStr(List<Integer> vchcode) {
		String result = "";
		for (int i : vchcode) {
			if (result.compareTo("") == 0)
				result = String.valueOf(i);
			else
				result += "," + String.valueOf(i);
		}
		return result;
	}

	/**
	 * Removes each bill's header row, its detail rows and its serial-number rows, as three
	 * separate statements over the same code list.
	 */
	protected void deleteBill(List<Integer> vchcode) {
		db.execSQL(String.format("delete from dlyndx where vchcode in (%s)",
				this.getVchcodeConditionStr(vchcode)));

		db.execSQL(String.format("delete from bakdly where vchcode in (%s)",
				this.getVchcodeConditionStr(vchcode)));
		
		db.execSQL(String.format("delete from dlybillsn where vchcode in (%s)",
				this.getVchcodeConditionStr(vchcode)));
	}

	/**
	 * Counts one more submission; checkBillHasCommited later treats any submitcount above zero as
	 * already submitted.
	 */
	protected void incSubmitCount(List<Integer> vchcode) {
		db.execSQL(String.format(
				"update dlyndx set submitcount=submitcount+1 where vchcode in (%s)",
				this.getVchcodeConditionStr(vchcode)));
	}

	/**
	 * 提交订单成功后执行
	 * @param vchcode
	 */
	private void submitBillSucess(List<Integer> vchcode) {
		// Only the exact string "true" for this setting deletes the bills; any other stored value
		// keeps them and raises their submit count instead.
		String sql = "select [value] from t_sys_config where [name] = ?";
		String isDelete = db.getStringFromSQL(sql, new String[] { "bautodeletesumbitbill" });
		
		// 提交订单成功, 如果设置提交成功自动删除，则删除该订单，否则累加提交次数
		if (isDelete.equals("true")) {
			this.deleteBill(vchcode);
		} else {
			this.incSubmitCount(vchcode);
		}
	}
	/**
	 * 差异判断
	 * @param vchcode
	 * @return
	 */
	protected boolean diffJudge(List<Integer> vchcode) {
		// The base version never blocks submission; a subclass returning true makes submitBill
		// stop before the permission check and before any request.
		return false;
	}

	/**
	 * 
	 * @param vchcode		 订单号
	 * @param funcType	接口路径
	 * @param remotePrint 是否立即打印
	 * @param onSuccsess
	 */
	public void submitBill(final List<Integer> vchcode, String funcType, boolean remotePrint, final OnSumbitSuccsessListener onSuccsess) {
		//差异判断
		if (diffJudge(vchcode))
			return;

		// 是否有重复提交单据的权限
		boolean effictAllowRepeatSubmitBill = this.getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_permission_resubmit));

		// 无单据提交权限，且该单据已经提交过，不允许再重复提交
		if (!effictAllowRepeatSubmitBill && this.checkBillHasCommited(vchcode)) {
			// Reached when the operator lacks the resubmit permission and at least one of the
			// given bills already has a submitcount above zero.
			ToastUtil.showMessage(mContext, R.string.BillFactory_msg_no_resubmit);
			return;
		}

		// Final so the request callback below can read it; a remote-print request always prints,
		// otherwise the stored server setting decides.
		final boolean autoPrint;

		if (remotePrint) {
			autoPrint = true;
		} else {
			// 查询服务器设置中禁止提交后立即打印，如果禁止，就不允许提交后打印
			String sql = "select [value] from t_sys_config where [name] = ?";
			String printValue = db.getStringFromSQL(sql, new String[] { "prompteprintimmediately" });

			// Only the exact value "true" enables printing, so any other stored value sends
			// print=0.
			autoPrint = printValue.equals("true") ? true : false;
		}

		// The second listener adds the print flag and the compressed bill JSON to the posted
		// fields; the first handles the parsed reply.
		HttpUtils.httpPostObject(mContext, new String[] { "FuncType" }, new String[] { funcType }, R.string.submiting, 0, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

			@Override
			public void doHttpSucess(JSONObject result) {
				try {
					// Code 0 means success; in both branches the server's message is shown when it
					// is non-empty, otherwise a default text.
					if (result.getInt("code") == 0) {
						if (result.getString("message").compareTo("") != 0) {
							ToastUtil.showMessage(mContext, result.getString("message"));
						}else {
							ToastUtil.showMessage(mContext, R.string.submit_success);
						}
						
						// Local clean-up runs before the listener, so a listener that reloads a
						// bill list already sees the deleted or recounted bills.
						submitBillSucess(vchcode);

						if (onSuccsess != null) {

							onSuccsess.OnSumbitSuccsess();
						}
					} else {
						if (result.getString("message").compareTo("") != 0) {
							ToastUtil.showMessage(mContext, result.getString("message"));
						}else {
							ToastUtil.showMessage(mContext,  R.string.submit_fail);
						}
						

					}
				} catch (JSONException e) {
					// A reply without a code or message field ends here, which skips the toast,
					// the local update and the listener.
					e.printStackTrace();
				}
			}
		}, new HttpAsyncTaskBase.OnHttpProcessListener() {

			@Override
			public boolean doHttpProcess(List<NameValuePair> datas) {

				boolean result = false;
				try {
					datas.add(new BasicNameValuePair("print", autoPrint ? "1" : "0"));
					// The whole bill array for every code goes into a single json field,
					// compressed with CompressUtils before it is added.
					datas.add(new BasicNameValuePair("json", CompressUtils.compressString(getBillJSONString(vchcode))));
					result = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				// Stays false if building the json field threw and becomes true only after both
				// fields were added; IllegalStateException is what packageBillDetail throws for a
				// detail row that JSON rejects.
				return result;
			}
		}, false);
	}

	protected boolean checkBillHasCommited(List<Integer> vchcode) {
		return db.isExistsBySQL(
				String.format("select 1 from dlyndx where vchcode in (%s) and submitcount > 0",
						this.getVchcodeConditionStr(vchcode)), null);
	}

	/**
	 * Builds one object per voucher code, in list order, holding its header, detail rows and
	 * serial numbers; if a put throws JSONException, that code's object is left out of the array.
	 */
	private String getBillJSONString(List<Integer> vchcode) {
		JSONArray result = new JSONArray();

		for (int i : vchcode) {
			JSONObject object = new JSONObject();

			try {
				object.put("billtitle", this.packageBillTitle(i));
				object.put("billdetail", this.packageBillDetail(i));
				object.put("billsn", this.packagesnDetail(i));
				result.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result.toString();
	}

	/**
	 * Collects one bill's serial numbers from dlybillsn, only rows of vchtype 11. The mapper
	 * appends each row to sndetail itself, so the list that queryForList returns is not used.
	 */
	protected JSONArray packagesnDetail(int vchcode) {

		final JSONArray sndetail = new JSONArray();
		
		db.queryForList(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor rs, int rowNum) {
				JSONObject detail = new JSONObject();
				try {
					detail.put("vchtype", rs.getInt(rs.getColumnIndex("vchtype")));
					detail.put("ptypeid", rs.getString(rs.getColumnIndex("ptypeid")));
					detail.put("sn", rs.getString(rs.getColumnIndex("sn")));
					detail.put("comment", rs.getString(rs.getColumnIndex("comment")));
					detail.put("snRelationDlyorder", rs.getInt(rs.getColumnIndex("snRelationDlyorder")));
					sndetail.put(detail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return detail;
			}
		}, "select vchtype,ptypeid,sn,comment,snRelationDlyorder from dlybillsn where vchcode = ? and vchtype = 11", new String[] { String.valueOf(vchcode) });
		
		
		return sndetail;
	}

	/**
	 * Returns false if any detail row of the given bills, limited to headers of type 11 or 45, has
	 * a discounted total of effectively zero. It returns true otherwise, including when no row
	 * matches.
	 */
	protected boolean checkBillDetail(List<Integer> vchcode) {
		// 检查明细中是否存在折后金额为0的记录
		// 在bakdly查  

		listItemTemp = new ArrayList<HashMap<String, Object>>();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

			@Override
			public Cursor mapRow(Cursor rs, int rowNum) {
				// create the item mapping
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Tolerance test rather than == 0 because discounttotal is a double; e.g.
				// 0.000000004 counts as zero, while 0.01 does not.
				if (Math.abs(rs.getDouble(rs.getColumnIndex("discounttotal"))) < 0.00000001) {
					map.put("haszerototal", "true");
					listItemTemp.add(map);
				}
				return rs;
			}
		}, String.format(
				"select a.total,a.discounttotal from bakdly a inner join dlyndx b on a.vchcode=b.vchcode  where a.vchcode in (%s) and b.vchtype in (11,45) ", this.getVchcodeConditionStr(vchcode)),
				new String[] {});
		if (listItemTemp.size() > 0)
			return false;
		return true;
	}

	/**
	 * Reads every bakdly row of the bill with its product's two unit rates. When unit is 2 or 3 it
	 * converts quantity and prices with unitrate1 or unitrate2 respectively.
	 */
	protected JSONArray packageBillDetail(int vchcode) {
		final JSONArray billsdetail = new JSONArray();
		
		db.queryForList(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor rs, int rowNum) {
				JSONObject detail = new JSONObject();
				int unit;
				try {
					unit = rs.getInt(rs.getColumnIndex("unit"));
					detail.put("ptypeid", rs.getString(rs.getColumnIndex("ptypeid")));
					detail.put("atypeid", rs.getString(rs.getColumnIndex("atypeid")));

					// A zero or missing rate makes the divisions give Infinity or NaN, and
					// JSONObject.put rejects those with a JSONException. The request is then not
					// sent.
					if (unit == 2) {
						// Quantity is multiplied by the rate and prices divided by it, rounded to
						// 4 and 6 places. For example, qty 3 at rate 12 gives 36 and price 24
						// gives 2.0, so the line value stays 72.
						detail.put("qty", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("qty"))
								* rs.getDouble(rs.getColumnIndex("unitrate1")), 4));
						detail.put("price", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("price"))
								/ rs.getDouble(rs.getColumnIndex("unitrate1")), 6));
						detail.put("discountprice", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("discountprice"))
								/ rs.getDouble(rs.getColumnIndex("unitrate1")), 6));
						detail.put("taxprice", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("taxprice"))
								/ rs.getDouble(rs.getColumnIndex("unitrate1")), 6));
					} else if (unit == 3) {
						detail.put("qty", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("qty"))
								* rs.getDouble(rs.getColumnIndex("unitrate2")), 4));
						detail.put("price", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("price"))
								/ rs.getDouble(rs.getColumnIndex("unitrate2")), 6));

						detail.put("discountprice", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("discountprice"))
								/ rs.getDouble(rs.getColumnIndex("unitrate2")), 6));
						detail.put("taxprice", ComFunc.roundDouble(rs.getDouble(rs.getColumnIndex("taxprice"))
								/ rs.getDouble(rs.getColumnIndex("unitrate2")), 6));
					} else {
						// Any other unit value sends the stored quantity and prices unconverted
						// and unrounded.
						detail.put("qty", rs.getDouble(rs.getColumnIndex("qty")));
						detail.put("price", rs.getDouble(rs.getColumnIndex("price")));
						detail.put("discountprice", rs.getDouble(rs.getColumnIndex("discountprice")));
						detail.put("taxprice", rs.getDouble(rs.getColumnIndex("taxprice")));
					}
					detail.put("discount", rs.getDouble(rs.getColumnIndex("discount")));
					detail.put("total", rs.getDouble(rs.getColumnIndex("total")));
					detail.put("discounttotal", rs.getDouble(rs.getColumnIndex("discounttotal")));

					detail.put("tax", rs.getDouble(rs.getColumnIndex("tax")));
					detail.put("taxtotal", rs.getDouble(rs.getColumnIndex("taxtotal")));

					detail.put("tax_total", rs.getDouble(rs.getColumnIndex("tax_total")));

					// The unit code is sent as stored, next to the already converted quantity and
					// prices.
					detail.put("unit", unit);

					detail.put("comment", rs.getString(rs.getColumnIndex("comment")));
					detail.put("blockno", rs.getString(rs.getColumnIndex("blockno")));
					detail.put("prodate", rs.getString(rs.getColumnIndex("prodate")));
					detail.put("userdefined01", rs.getString(rs.getColumnIndex("userdefined01")));
					detail.put("userdefined02", rs.getString(rs.getColumnIndex("userdefined02")));
					detail.put("goodsno", rs.getInt(rs.getColumnIndex("goodsno")));
					detail.put("freedom01", rs.getString(rs.getColumnIndex("freedom01")));
					detail.put("freedom02", rs.getString(rs.getColumnIndex("freedom02")));
					detail.put("freedom03", rs.getString(rs.getColumnIndex("freedom03")));
					
					detail.put("snRelationDlyorder", rs.getInt(rs.getColumnIndex("snRelationDlyorder")));
					detail.put("gift", rs.getInt(rs.getColumnIndex("gift")));
					
					detail.put("sourcedlyorder", rs.getString(rs.getColumnIndex("sourcedlyorder")));
					detail.put("sourcevchtype", rs.getString(rs.getColumnIndex("sourcevchtype")));
					detail.put("sourcevchcode", rs.getString(rs.getColumnIndex("sourcevchcode")));
					detail.put("detailktypeid", rs.getString(rs.getColumnIndex("detailktypeid")));
					
					billsdetail.put(detail);
				} catch (JSONException e) {
					// Rethrown unchecked, unlike the other packaging methods, which only print the
					// stack trace and go on.
					throw new IllegalStateException(e);
				}
				return detail;
			}
		}, "select a.*,b.unitrate1,b.unitrate2 from bakdly a left join t_base_ptype b on a.ptypeid = b.typeid where a.vchcode = ?", new String[] { String.valueOf(vchcode) });
		
		return billsdetail;
	}

	/**
	 * 打包订单公共部分参数
	 * @param title	json字符串来源
	 * @param rs	数据库查询获取到的cursor
	 */
	protected void packageCommonBillTitle(JSONObject title, Cursor rs) {
		try {
			title.put("vchtype", rs.getInt(rs.getColumnIndex("vchtype")));
			title.put("date", rs.getString(rs.getColumnIndex("date")));
			title.put("arrivedate", rs.getString(rs.getColumnIndex("arrivedate")));

			title.put("loginid", rs.getString(rs.getColumnIndex("loginid")));
			title.put("btypeid", rs.getString(rs.getColumnIndex("btypeid")));
			title.put("dtypeid", rs.getString(rs.getColumnIndex("dtypeid")));
			title.put("etypeid", rs.getString(rs.getColumnIndex("etypeid")));

			title.put("ktypeid", rs.getString(rs.getColumnIndex("ktypeid")));
			title.put("ktypeid2", rs.getString(rs.getColumnIndex("ktypeid2")));

			title.put("userdefined01", rs.getString(rs.getColumnIndex("userdefined01")));
			title.put("userdefined02", rs.getString(rs.getColumnIndex("userdefined02")));
			title.put("userdefined03", rs.getString(rs.getColumnIndex("userdefined03")));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打包单据表头
	 * @param vchcode
	 * @return
	 */
	protected JSONObject packageBillTitle(int vchcode) {
		// Reads the header joined with its optional store sign-in row. ifnull turns missing
		// sign-in fields into empty strings, and signdatetime falls back to the bill date.
		JSONObject result = db
				.queryForObject(
						new SQLiteTemplate.RowMapper<JSONObject>() {
							@Override
							public JSONObject mapRow(Cursor rs,
									int rowNum) {
								JSONObject title = new JSONObject();
								packageCommonBillTitle(title, rs);

								try {
									title.put("summary", rs.getString(rs.getColumnIndex("summary")));
									title.put("account", rs.getString(rs.getColumnIndex("account")));
									title.put("accounttotal", rs.getDouble(rs.getColumnIndex("accounttotal")));
									title.put("wipezerototal", rs.getDouble(rs.getColumnIndex("wipezerototal")));
									title.put("realtotal", rs
									 .getDouble(rs.getColumnIndex("realtotal")));

									title.put("isar", rs.getInt(rs.getColumnIndex("isar")));
									title.put("system", rs.getString(rs.getColumnIndex("system")));

									title.put("signdatetime", rs.getString(rs.getColumnIndex("signdatetime")));
									title.put("address", rs.getString(rs.getColumnIndex("address")));
									title.put("details", rs.getString(rs.getColumnIndex("details")));
									title.put("mobileno", rs.getString(rs.getColumnIndex("mobileno")));
									title.put("baidux", rs.getString(rs.getColumnIndex("baidux")));
									title.put("baiduy", rs.getString(rs.getColumnIndex("baiduy")));
									title.put("signfrom", rs.getString(rs.getColumnIndex("signfrom")));

									title.put("submitcount", rs.getString(rs.getColumnIndex("submitcount")));

									title.put("guid", rs.getString(rs.getColumnIndex("guid")));

									title.put("sourcevchtype", rs.getString(rs.getColumnIndex("sourcevchtype")));
									title.put("sourcevchcode", rs.getString(rs.getColumnIndex("sourcevchcode")));

								} catch (JSONException e) {
									e.printStackTrace();
								}
								return title;
							}
						},
						"select a.*,ifnull(b.address,'') as address,ifnull(b.details,'') as details,ifnull(b.mobileno,'') as mobileno,ifnull(b.baidux,'') as baidux,ifnull(b.baiduy,'') as baiduy,ifnull(b.signfrom,'') as signfrom,ifnull(b.date,a.date) as signdatetime from dlyndx a left join t_store_signin b on a.vchcode=b.vchcode and a.vchtype=b.vchtype where a.vchcode = ?",
						new String[] { String.valueOf(vchcode) });

		// The header total is computed here as the sum of the bill's detail totals and added after
		// the row mapping.
		double total = db
				.getDoubleFromSQL("select sum(total) from bakdly where vchcode = ?",
				new String[] { String.valueOf(vchcode) });
		try {
			result.put("total", total);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据名称判断操作员是否有权限
	 * @param name  权限名称
	 * @return true-有权限  false-无权限
	 */
	private boolean getHasLimit(String name) {
		// Looks up the menu id by its display name, then looks for a t_base_menulimit row pairing
		// that id with the current operator; without that row the result stays false.
		boolean result = false;
		
		String menuid = db
				.getStringFromSQL("select menuid from t_base_menu where menuname = ?",
						new String[] { name });

		if (db.isExistsBySQL(
						"select 1 from t_base_menulimit where menuid = ? and loginid = ?",
						new String[] { menuid, WlbMiddlewareApplication.OPERATORID }))
			result = true;

		return result;
	}
	
	/**
	 * 检查操作员是否具有制单某种类型单据的权限
	 * @param vchtype 单据类型
	 * @return true-有权限   false-无权限
	 */
	public boolean menulimit(int vchtype) {
		// Types not listed keep menuid "0" and skip the lookup below, so they always return true.
		String menuid = "0";
		switch (vchtype) {
		case 150:
			menuid = "1";
			break;
		case 34:
			menuid = "2";
			break;
		case 6:
			menuid = "3";
			break;
		case 151:
			menuid = "4";
			break;
		case 11:
			menuid = "5";
			break;
		case 45:
			menuid = "6";
			break;
		case 4:
			menuid = "7";
			break;
		case 21:
			menuid = "8";
			break;
		default:
			break;
		}

		//0代表该单据无需验证权限
		if (!menuid.equals("0")) {
			if (!db.isExistsBySQL(
					"select 1 from t_base_menulimit where menuid = ? and loginid = ?",
					new String[] { menuid, WlbMiddlewareApplication.OPERATORID })) {
				// Shown before returning false, so callers such as viewRemoteBill and makeBill
				// need no message of their own.
				ToastUtil.showMessage(mContext, WlbMiddlewareApplication
						.getInstance().getString(R.string.BillFactory_msg_no_limit));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 
	 * @param vchtype
	 *            单据类型
	 * @param vchcode
	 *            单据账套ID
	 * @param isDraft
	 *            true --- 草稿 false --- 已生成单据
	 */
	public void viewRemoteBill(final int vchtype, final int vchcode, final boolean isDraft) {
		//检查是否有制单权限
		if (!menulimit(vchtype))
			return;

		// 判断是否支持
		if (db.getCount("select 1 from t_base_vchtype where vchtype = ?",
				new String[] { String.valueOf(vchtype) }) == 0) {
			ToastUtil.showMessage(mContext, WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_msg_no_supporttype));
			return;
		}

		// A type listed in t_base_vchtype but absent from billMap returns here without any
		// message.
		if (!this.billMap.containsKey(vchtype))
			return;

		// Asks for GetOneDraft or GetOneBill depending on isDraft, passing the type and code as
		// request parameters.
		HttpUtils.httpGetObject(mContext,
				new String[] { "FuncType", "vchtype", "vchcode" },
				new String[] { isDraft ? "GetOneDraft" : "GetOneBill", String.valueOf(vchtype), String.valueOf(vchcode) }, 0, 0,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							//检查是否具有基础资料权限
							if (result.getString("billtitle").equals("") || result.getString("billdetail").equals("")) {
								// An empty billtitle or billdetail in the reply is reported as
								// missing base-data permission, and no activity is started.
								ToastUtil.showMessage(mContext, WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_msg_no_baseinfolimit));
								return;
							}

							Intent intent = new Intent();
							intent.setClass(mContext, billMap.get(vchtype));
							// The raw reply goes to the activity as the data extra, with isView
							// true where makeBill passes false.
							intent.putExtra("isView", true);
							intent.putExtra("vchtype", vchtype);
							intent.putExtra("data", result.toString());
							mContext.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null, false);
	}

	/**
	 * 根据传入的数据生成单据
	 * @param vchtype
	 */
	public void makeBill(final int vchtype,String json) {
		//检查是否有权限
		if (!menulimit(vchtype))
			return;

		// 判断是否支持
		if (db.getCount("select 1 from t_base_vchtype where vchtype = ?",
				new String[] { String.valueOf(vchtype) }) == 0) {
			ToastUtil.showMessage(mContext, WlbMiddlewareApplication
					.getInstance().getString(R.string.BillFactory_msg_no_supporttype));
			return;
		}

		if (!this.billMap.containsKey(vchtype))
			return;

		// Sends the caller's JSON unchanged with FuncType makeBill; vchtype is used only locally
		// for the checks and to pick the activity.
		HttpUtils.httpGetObject(mContext,
				new String[] { "FuncType", "json" },
				new String[] { "makeBill", json }, 0, 0,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							if (result.getString("billtitle").equals("")
									|| result.getString("billdetail").equals(""))
							{
								ToastUtil.showMessage(mContext,WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_msg_no_baseinfolimit));
								return;
							}

							Intent intent = new Intent();
							intent.setClass(mContext, billMap.get(vchtype));
							intent.putExtra("isView", false);
							intent.putExtra("vchtype", vchtype);
							// Unlike viewRemoteBill, it sets isView false and adds the billfrom
							// and fromChooseBill extras.
							intent.putExtra("billfrom", "salebyorder");
							intent.putExtra("data", result.toString());
							intent.putExtra("fromChooseBill", true);
							mContext.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null, false);
	}
}
