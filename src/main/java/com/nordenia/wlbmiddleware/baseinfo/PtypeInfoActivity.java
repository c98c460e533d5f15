/*
 * Lets the user pick products from the local SQLite product table, one page of rows at a time.
 * Rows come from browsing under a parent category or from a keyword search, can be limited to the
 * undownloaded detail lines of one document, and can be limited to the products the logged-in
 * operator may use. onCreate and setupViews read the intent extras and config into fields that
 * decide which query branch applies. buildBaseData then loads each page either locally or through
 * a server call that adds live stock, price and discount. getSQL, getCountSQL and getArg must
 * follow the same branch structure, because each query's placeholders are filled by the matching
 * argument array.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品选择Activity,
 * 多选则记录选好的商品,并传回父Activity
 *
 */
public class PtypeInfoActivity extends BaseInfoActivity {
	
	/**
	 * search is the raw search text from the intent; in multi-select mode it stays "", and
	 * ktypeid/btypeid are only read from the intent there, so single-select keeps the "" defaults.
	 */
	private String ktypeid="",btypeid="",search="";  //仓库和购货单位ID
    /**
     * Read from t_base_btype only when btypeid names a client row; values 2 to 7 pick the price
     * column names in setupViews.
     */
    int preprice=0;//客户的预设价格类型
	String priceField="",priceField1="";  //预设价格对应的字段名
    /**
     * Loaded from server config in setupViews; when true, every query joins t_base_ptypelimit on
     * the current operator id, and every argument array ends with that id.
     */
    private boolean controlLimit=false;	
    /**
     * A non-zero vchtype switches the queries to the inspectionbakdly detail lines of document
     * vchcode/vchtype; vchcode non-zero makes the row mapper show row number, unit and batch.
     */
    private int vchtype=0,vchcode=0,billvchtype=0;
    /**
     * When non-empty in document-browse mode, the detail query is limited to this single product
     * id as an extra placeholder.
     */
    private  String ptypeid="";
    /**
     * Unit number sent to the server as "nunit"; onCreate keeps it in the range 1 to 3.
     */
    private int defaultUnit = 0;

    /**
     * Function name sent as the FuncType request parameter when live stock and price are loaded.
     */
    protected String  FuncType;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The stored config value is shifted up by one, so config 0 gives unit 1 and config 2
        // gives unit 3.
        defaultUnit = getConfigByInteger("idefaultunit") + 1;
        // Anything outside 1 to 3 falls back to 1; for example config 5 gives 6, which is reset to
        // 1.
        if (defaultUnit != 1 && defaultUnit != 2 && defaultUnit != 3) defaultUnit = 1;
        // These extras are read before super.onCreate, so the fields already hold the intent
        // values when superclass creation runs.
        vchtype=getIntent().getIntExtra("vchtype", 0);
        billvchtype=getIntent().getIntExtra("billvchtype", 0);
        vchcode=getIntent().getIntExtra("vchcode", 0);
        displayPrice=getIntent().getBooleanExtra("displayPrice", false);
        displayQty=getIntent().getBooleanExtra("displayQty", false);

        // 请求的FuncType赋值
        if(billvchtype == 150 || billvchtype==34||billvchtype==6){
            // Bill types 150, 34 and 6 use the purchase variant of the request; every other bill
            // type, including the default 0, uses the general one.
            FuncType = "GetQtyAndPriceForBuy";
        }else{

            FuncType = "GetQtyAndPrice";
        }


        // Set before super.onCreate so the superclass sees that standard and type are to stay
        // visible.
        shouldHideStandardAndType=false;
		// The action bar title is set only after super.onCreate returns.
		super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.ptypetitle);

	}

	@Override
	protected void setupViews() {
        // Multi-select loads live stock and price, and images, only when the matching config flag
        // is on and the network is reachable at setup time.
        if(isMulSelect){  //多选:
			// 获取是否需要加载商品价格和库存
            loadQtyPrice=getConfigByBoolean("btimelyprice")&& ComFunc.isNetworkAvailable(mContext);
            // These two ids go into the upload JSON, and btypeid also picks the client price
            // fields below.
            ktypeid = getIntent().getStringExtra("ktypeid");  // 客户仓库ID
            btypeid = getIntent().getStringExtra("btypeid");
            // 获取是否需要加载图片
            getpicture=getConfigByBoolean("getpicture")&& ComFunc.isNetworkAvailable(mContext);

            // 非平板且需要加载图片时，每页只加载10行
           if((!DisPlayUtil.isTablet(this))&& getpicture)
               countPerPage=10;
        }else{  // 单选:

            // Without a "ptypeid" extra the id stays empty, which keeps the unfiltered
            // document-detail queries.
            ptypeid=getIntent().hasExtra("ptypeid") ? getIntent().getStringExtra("ptypeid") : "";
            search = getIntent().getStringExtra("searchtext");
            // A non-empty search text switches to search mode (isList) and builds the LIKE pattern
            // used by every search query.
            if (!search.equals("")){
				isList=search.compareTo("") != 0;
                // The escaped text is wrapped in % on both sides, so "ab" matches any field
                // containing ab; the queries declare '/' as the LIKE escape character.
                SearchStr = "%" + ComFunc.sqliteEscapeOther(search) + "%";
			}
            // Single-select loads only local data, unless the caller came from project search and
            // the realtime-price config and network both allow it.
            loadQtyPrice=false;


            String extra="";  //Intent跳转过来的

            if(getIntent().hasExtra("extra"))
                extra=getIntent().getStringExtra("extra");
            // Remembered because many display branches below only set the type and the plain
            // layout when the screen was not opened from search.
            isFromSearch="fromSearchProject".equals(extra);

            if ("fromSearchProject".equals(extra) && getConfigByBoolean("btimelyprice")&& ComFunc.isNetworkAvailable(mContext))
			loadQtyPrice=true;

        }

		// The server config key comes from a string resource, so the permission filter can be
		// toggled without changing the queries.
		controlLimit =getServerConfigByBoolean(getRString(R.string.basic_cunhuo));
		priceField = "";
		priceField1 = "";

		// No purchasing unit means no client price fields; a client's preprice maps to a column
		// pair in the switch below.
		if(btypeid.compareTo("") == 0){   //购货单位为空
			priceField = "";
			priceField1 = "";
		}
		else{			
			// Both lookups are parameterised on btypeid; isclient must be exactly 1 for the price
			// type to be read.
			int isclient = db.getIntFromSQL("select isclient from t_base_btype where typeid = ? ",new String[]{btypeid}); 
			if(isclient == 1){  //为客户
				preprice = db.getIntFromSQL("select preprice from t_base_btype where typeid = ? ",new String[]{btypeid});
				// For example preprice 3 selects preprice2 with tradeprice2, and preprice 7
				// selects preprice4 with retailprice; any other value leaves both names empty.
				switch(preprice){
					case 2:
						priceField = "preprice1";
						priceField1 = "tradeprice1";
						break;
					case 3:
						priceField = "preprice2";
						priceField1 = "tradeprice2";
						break;
					case 4:
						priceField = "preprice3";
						priceField1 = "tradeprice3";
						break;
					case 5:
						priceField = "preprice5";
						priceField1 = "tradeprice4";
						break;
					case 6:
						priceField = "preprice6";
						priceField1 = "tradeprice5";
						break;
					case 7:
						priceField = "preprice4";
						priceField1 = "retailprice";
						break;
                    default:
                        break;
				}
			}
		}
				
		// Runs after the mode fields and price fields above have been set.
		super.setupViews();

        // In multi-select the search box starts empty because search is still "".
        mtxtSearch.setText(search);
		mtxtSearch.setHint("条码||助记码||名称||编号||规格||型号");

	}
	
	/**
	 * offset is the index of the first row of the page; the remote path is taken only while
	 * loadQtyPrice is true.
	 */
	@Override
	public void buildBaseData(int offset){

		//假如需要加载库存或价格,就需要访问网络
        if(loadQtyPrice)  // 需要加载库存价格
            loadPtypeAndQtyPrice(offset);
		else
			loadPtypeLocal(offset);  //直接加载本地商品信息
	}
	
	//加载本地商品信息
	private void loadPtypeLocal(final int offset){
		// Maps one page of at most countPerPage rows from getSQL with the matching getArg values,
		// and appends them to mList.
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {
			public BaseInfo mapRow(Cursor cursor, int rowNum) {				
				BaseInfo ai = new BaseInfo();  //每一行对应一个
				// A row whose sonnum is non-zero has child rows, so its name is shown with a
				// leading "+" to mark it as expandable.
				if (cursor.getInt(cursor.getColumnIndex("sonnum")) == 0) {
					ai.setBaseFullName(cursor.getString(cursor.getColumnIndex("fullname")));
				}else {
					ai.setBaseFullName("+" + cursor.getString(cursor.getColumnIndex("fullname")));  //带有"+"
				}
				ai.setBaseUserCode(cursor.getString(cursor.getColumnIndex("usercode")));

                // The rownum, unitname, blockno and sourcedlyorder columns read here exist only in
                // the inspectionbakdly detail queries.
                if(vchcode!=0){ //按单据明细显示行号、单位和批号

                    ai.setBaseCustom1(getRString(R.string.tc_rownum)+cursor.getString(cursor.getColumnIndex("rownum"))+"\n"+getRString(R.string.tc_unitname)+cursor.getString(cursor.getColumnIndex("unitname"))+getRString(R.string.tc_blockno)+cursor.getString(cursor.getColumnIndex("blockno")));
                    ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                    ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));

                    // 非搜索进入的时候
                    if(!isFromSearch){
                        ai.setBaseCustom1(getRString(R.string.tc_rownum)+cursor.getString(cursor.getColumnIndex("rownum"))+"\n"+getRString(R.string.tc_unitname)+cursor.getString(cursor.getColumnIndex("unitname"))+getRString(R.string.tc_blockno)+cursor.getString(cursor.getColumnIndex("blockno")));
                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                        ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                    }

                    // Keeps the detail line's source order value on the item for later use by the
                    // caller.
                    ai.setuserDefined01(cursor.getString(cursor.getColumnIndex("sourcedlyorder")));

                }else{  // 普通模式下显示信息

                    // The text built for the item depends on which of quantity and price the
                    // caller asked to display.
                    if(displayQty&&displayPrice){
                        // 显示价格 + 库存信息
                        ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))+getRString(R.string.tc_pprice)+Double.toString(cursor.getDouble(cursor.getColumnIndex("price"))));
                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));

                        // 非搜索进入的时候
                        if(!isFromSearch){
                            ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))+getRString(R.string.tc_pprice)+Double.toString(cursor.getDouble(cursor.getColumnIndex("price"))));
                            ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                            ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                        }


                    }else if(displayQty){ //仅显示库存
                        ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))); //获取字段内容
                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                        // 非搜索进入的时候
                        if(!isFromSearch){
                            ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))); //获取字段内容
                            ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                            ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                        }
                    }else if(displayPrice){  //仅显示价格
                        ai.setBaseCustom1(getRString(R.string.tc_price)+Double.toString(cursor.getDouble(cursor.getColumnIndex("price"))));
                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                        // 非搜索进入的时候
                        if(!isFromSearch){
                            ai.setBaseCustom1(getRString(R.string.tc_price)+Double.toString(cursor.getDouble(cursor.getColumnIndex("price"))));
                            ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                            ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                        }
                    }else{
                        // Writes the shared field, so later rows, later pages and the remote path
                        // all act as if the screen was opened from search.
                        isFromSearch = true;
                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                        ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                    }
                }

                // 统一赋值
                ai.setBaseSonnum(cursor.getString(cursor.getColumnIndex("sonnum")));
                ai.setBaseParid(cursor.getString(cursor.getColumnIndex("parid")));
                ai.setBaseTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
                ai.setBaseArea(cursor.getString(cursor.getColumnIndex("area")));  // 添加地区区域
                ai.setChecking(false);
				// The local queries select price as the constant 0, so local rows start with price
				// 0 until the server supplies one.
				ai.price=cursor.getDouble(cursor.getColumnIndex("price"));
				// Discount starts at 1, the same value the remote path uses when the server sends
				// a zero discount.
				ai.discount=1;
				return ai;
			}
		}, getSQL(), getArg(), offset, countPerPage));
        // The total is taken from getCountSQL with the same arguments, so the list view can tell
        // whether more pages remain.
        mListView.loadComplete(db.getCount(getCountSQL(), getArg()));
	}
	
	/**
	 * The local rows are collected into list first; they reach mList only after the request
	 * succeeds or fails, so a page is not shown twice.
	 */
	private void loadPtypeAndQtyPrice(final int offset){
		final List<BaseInfo> list = new ArrayList<BaseInfo>();
		// The process listener builds the request from the current local page, the success
		// listener merges the server rows into it, and the error listener shows the local rows
		// unchanged.
		HttpUtils.httpGetArray(mContext,
				new String[]{"FuncType"},
				new String[]{FuncType},
				-1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>(){
					@Override
					public void doHttpSucess(JSONArray result) {
						// Each server element is matched to a local row by ptypeid; ids not on the
						// current page are skipped, and a malformed element only skips itself
						// because the JSONException is caught inside the loop.
						for(int i=0;i<result.length();i++){
							JSONObject obj;
							try {
								obj = result.getJSONObject(i);
								String ptypeid = obj.getString("ptypeid");
								// A linear search through the page, so a page of n rows with m
								// results costs up to n times m comparisons.
								BaseInfo bi = findPtype(list, ptypeid);
	                            if(bi!=null){
	                                bi.price=ComFunc.StringToDouble(obj.getString("price"));
									bi.discount=ComFunc.StringToDouble(obj.getString("discount"));
									// A discount of 0 is stored as 1, for example "0" becomes 1
									// while "0.9" stays 0.9.
									bi.discount=bi.discount==0?1:bi.discount;//折扣为0时置为1
	                                // bi.temp holds the standard text saved by the process
	                                // listener, so it can be appended to or restored into the
	                                // display fields here.
	                                if (displayQty&&displayPrice){
                                        bi.setBaseCustom1(getRString(R.string.PtypeInfoActivity_sub_kucun)+ obj.getString("qty") + getRString(R.string.PtypeInfoActivity_sub_price) + obj.getString("price") + getRString(R.string.PtypeInfoActivity_sub_format) + bi.temp);

                                        if(!isFromSearch){
											bi.setBaseCustom1(getRString(R.string.PtypeInfoActivity_sub_kucun) + obj.getString("qty") + getRString(R.string.PtypeInfoActivity_sub_price) + obj.getString("price"));
                                            bi.setBaseStandard(bi.temp);
											bi.setImg(obj.getString("img"));
                                        }


                                    }else if(displayQty){
										bi.setBaseCustom1(getRString(R.string.PtypeInfoActivity_sub_kucun) + obj.getString("qty") + getRString(R.string.PtypeInfoActivity_sub_format) + bi.temp);
                                        if(!isFromSearch){
											bi.setBaseCustom1(getRString(R.string.PtypeInfoActivity_sub_kucun) + obj.getString("qty"));
                                            bi.setBaseStandard(bi.temp);
											bi.setImg(obj.getString("img"));
                                        }

									}else if(displayPrice){
										bi.setBaseCustom1(getRString(R.string.tc_price)+obj.getString("price") + getRString(R.string.PtypeInfoActivity_sub_format) + bi.temp);
                                        if(!isFromSearch){
											bi.setBaseCustom1(getRString(R.string.tc_price)+ obj.getString("price"));
                                            bi.setBaseStandard(bi.temp);
                                        }


                                    }else{
										bi.setImg(obj.getString("img"));
										bi.setBaseCustom1(getRString(R.string.tc_format)+ bi.temp);
                                        if(!isFromSearch){
                                            bi.setBaseCustom1("");
                                            bi.setBaseStandard(bi.temp);
                                        }
                                    }
	                            }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Keeps later pages on the remote path too.
						loadQtyPrice=true;
						mList.addAll(list);
						// The count still comes from the local database, because the server only
						// enriches rows that already exist locally.
						mListView.loadComplete(db.getCount(getCountSQL(), getArg()));
					}

				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {   //本地读取数据并添加到数组中
						// Collects the typeid of every local row on this page, in query order, for
						// the request body.
						final JSONArray jsonUpload = new JSONArray();
						db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {
							public BaseInfo mapRow(Cursor cursor, int rowNum) {
								BaseInfo ai = new BaseInfo();
								if (cursor.getInt(cursor.getColumnIndex("sonnum")) == 0) {
									ai.setBaseFullName(cursor.getString(cursor.getColumnIndex("fullname")));
								}else {
									ai.setBaseFullName("+" + cursor.getString(cursor.getColumnIndex("fullname")));
								}
								ai.setBaseUserCode(cursor.getString(cursor.getColumnIndex("usercode")));

                                //假如合并数量和价格
                                if(displayQty&&displayPrice){

                                    ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))+getRString(R.string.tc_pprice)+cursor.getString(cursor.getColumnIndex("price")));
                                    ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                                    if(!isFromSearch){
                                        ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))+getRString(R.string.tc_pprice)+cursor.getString(cursor.getColumnIndex("price")));
                                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                                        ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                                    }

                                }else if(displayQty){ //仅显示库存
									ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))); //获取字段内容
                                    ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));

                                    if(!isFromSearch){
                                        ai.setBaseCustom1(getRString(R.string.tc_qty)+cursor.getString(cursor.getColumnIndex("qty"))); //获取字段内容
                                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                                        ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                                    }


                                }else if(displayPrice){  //仅显示价格
									ai.setBaseCustom1(getRString(R.string.tc_price)+cursor.getString(cursor.getColumnIndex("price")));

                                    if(!isFromSearch){
										ai.setBaseCustom1(getRString(R.string.tc_price)+cursor.getString(cursor.getColumnIndex("price")));
                                        ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                                        ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                                    }


                                }else{
                                    isFromSearch = true;
                                    ai.setBaseStandard(cursor.getString(cursor.getColumnIndex("standard")));
                                    ai.setBaseType(cursor.getString(cursor.getColumnIndex("type")));
                                }

                                ai.setBaseSonnum(cursor.getString(cursor.getColumnIndex("sonnum")));
								ai.setBaseParid(cursor.getString(cursor.getColumnIndex("parid")));
								ai.setBaseTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
                                ai.setChecking(false);
                                ai.price=cursor.getDouble(cursor.getColumnIndex("price"));
                                ai.temp=cursor.getString(cursor.getColumnIndex("standard"));
                                ai.setBaseArea(cursor.getString(cursor.getColumnIndex("area")));
								list.add(ai);

								// 更新上传的json数据
								jsonUpload.put(cursor.getString(cursor.getColumnIndex("typeid")));
								// The returned item is not used by this caller; the row has
								// already been added to list above.
								return ai;
							}
						}, getSQL(), getArg(), offset, countPerPage);

						// 假如页面不存在商品,直接返回不上传
						if(jsonUpload.length()==0){
							// Returning false here happens when the page is empty, for example
							// when offset is past the last row.
							return false;
						}

						// The request body carries the purchasing unit, warehouse, unit number,
						// product ids and image flag as one JSON string in the "json" parameter.
						JSONObject jo=new JSONObject();

						try {
							jo.put("btypeid", btypeid);
							jo.put("ktypeid", ktypeid);
                            // defaultUnit is always 1, 2 or 3 after onCreate.
                            jo.put("nunit", defaultUnit);  //默认单位
							jo.put("ptype", jsonUpload);
							jo.put("loadimg", getpicture);

							// If a put fails, the exception is only printed and the "json"
							// parameter is not added, but true is still returned.
							nameValuePairs.add(new BasicNameValuePair("json", jo.toString()));

						} catch (JSONException e) {
							e.printStackTrace();
						}


						// A true result lets the request go ahead with the parameters added above.
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						// On failure the local rows are shown with the values read from the
						// database, so the page still appears, just without live stock and price.
						mList.addAll(list);
						mListView.loadComplete(db.getCount(getCountSQL(), getArg()));
					}
				}, false);
	}

	/**
	 * 查找list中是否存在该商品，并返回，否则返回null
	 * @param list
	 * @param ptypeid
	 * @return
	 */
	private BaseInfo findPtype(List<BaseInfo> list,String ptypeid){
		// Returns the first row whose typeid equals ptypeid; later duplicates on the same page are
		// never matched.
		for(BaseInfo info:list){
			if(info.getBaseTypeid().equals(ptypeid)){
				return info;
			}
		}
		return null;
	}

	@Override
	public String returnPreParid() {
		// Looks up the parent of the category now being browsed, so moving up one level can reload
		// its siblings.
		return db.getStringFromSQL("select parid from t_base_ptype where typeid = ? ",new String[]{parid});
	}


	//多选确定按钮
	@Override
	public void DoOkClick(){
        // Stays true only if no row in mList is checked, which covers an empty list as well.
        Boolean isEmply = true;
		ArrayList<String> idList = new ArrayList<String>();  // 选中的商品ID
        HashMap<String, Double> price = new HashMap<String, Double>();  // 选中的商品的单价
		HashMap<String, Double> discount = new HashMap<String, Double>();

        // Scans every loaded row, including rows from earlier pages, since mList keeps growing as
        // pages load.
        for(int i = 0;i<mList.size();i++){   // 获取商品信息
            if(mList.get(i).isChecking()){
                idList.add(mList.get(i).getBaseTypeid());// 添加商品ID
				// Both maps are keyed by typeid, so if the same id is checked twice the last row's
				// price and discount win, while idList keeps both entries.
				price.put(mList.get(i).getBaseTypeid(), mList.get(i).price);// 在map里面添加数据
				discount.put(mList.get(i).getBaseTypeid(), mList.get(i).discount);// 在map里面添加数据
				isEmply=false;
            }
        }

		// With nothing checked a message is shown and the screen stays open.
		if (isEmply) {  // 没选数据

			showToast(getRString(R.string.PtypeInfoActivity_msg_choosecunhuo));
		} else {  // 选择了数据
			// The caller receives the ids as a list and the prices and discounts as serializable
			// HashMaps under these three keys.
			lastIntent.putStringArrayListExtra("ptypeidlis", idList);
			lastIntent.putExtra("ptypepricelis", price); // 添加商品价格信息
			lastIntent.putExtra("ptypediscountlis",discount);
			// The result is sent back to the caller that opened this screen for a result, and the
			// screen closes.
			setResult(RESULT_OK, lastIntent);  // 结束回调:
			finish();
		}
	}
	
	@Override
    public void  onActivityResult(int requestCode,int resultCode,Intent data){
    	  // Result codes other than RESULT_OK skip the barcode handling but still reach the
    	  // superclass.
    	  if (resultCode == RESULT_OK) {
    	    switch (requestCode) {
    	      // A scanned barcode becomes the search text and reloads the list.
    	      case TO_GET_BARCODE:    //通用条码
    	    	 mtxtSearch.setText(data.getStringExtra("barcode"));
    	    	 
    	    	 // Built the same way as in setupViews from the trimmed scanned text, so the
    	    	 // refreshed list searches for the barcode.
    	    	 SearchStr = "%" + ComFunc.sqliteEscapeOther(mtxtSearch.getText().toString().trim()) + "%";
    	         refreshListView();
    	        break;
    	    }
    	  }

    	    // Called for every request code so the superclass can handle its own results.
    	    super.onActivityResult(requestCode, resultCode, data);
        
    }


	//查询商品语句
	private String   getSQL(){

		// Selects one of eight queries from controlLimit, isList, vchtype and, for document
		// browsing, ptypeid. Search queries return only leaf rows (sonnum = 0). Permission
		// browsing matches by prefix: substr(b.typeid,1,length(a.typeid)) lets category A1 appear
		// when a permitted id A1B2 starts with it, and distinct removes the repeats. Permission
		// search requires exact typeid equality. Any change must keep the placeholder order in
		// step with getArg.
		return !controlLimit//不按存货权限过滤
				? 	!isList//按父类浏览
						?vchtype==0?
						"select a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type, 0 as price, 0 as qty from t_base_ptype a  where a.deleted = 0 and a.parid = ? order by a.usercode"
						:ptypeid.compareTo("") == 0?
						"select a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0 as price, 0 as qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a  on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=?  order by b.rownum,a.usercode"
						:"select a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0 as price,0 as qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a  on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.typeid = ? order by b.rownum,a.usercode"
						:vchtype==0?
						"select a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type, 0 as price, 0 as qty from t_base_ptype a  where a.deleted = 0 and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.barcode like ? escape '/' or a.barcode1 like ? escape '/' or a.barcode2 like ? escape '/' or a.namepy like ? escape '/' or a.standard like ? escape '/' or a.type like ? escape '/') order by a.usercode"
						:"select a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0 as price,0 as qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.barcode like ? escape '/' or a.barcode1 like ? escape '/' or a.barcode2 like ? escape '/'  or a.namepy like ? escape '/' or a.standard like ? escape '/' or a.type like ? escape '/') order by b.rownum,a.usercode"
						://按存货权限过滤
						!isList//按父类浏览
								?vchtype==0?
								"select distinct a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0 as price,0 as qty from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))  where a.deleted = 0 and a.parid = ? and b.loginid = ? order by a.usercode"
								:ptypeid.compareTo("") == 0?
								"select distinct a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0 as price,0 as qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))   where c.isdownload=0 and c.vchcode=? and c.vchtype=?  and b.loginid = ? order by c.rownum,a.usercode"
								:"select distinct a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0 as price,0 as qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))  where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.typeid = ? and b.loginid = ? order by c.rownum,a.usercode"
								:vchtype==0?
								"select a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type, 0 as price,0 as qty from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = b.typeid  where a.deleted = 0 and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.barcode like ? escape '/' or a.barcode1 like ? escape '/' or a.barcode2 like ? escape '/' or a.namepy like ? escape '/' or a.standard like ? escape '/' or a.type like ? escape '/') and b.loginid = ? order by a.usercode"
								:"select a.area,a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0 as price,0 as qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = b.typeid where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.barcode like ? escape '/' or a.barcode1 like ? escape '/' or a.barcode2 like ? escape '/' or a.namepy like ? escape '/' or a.standard like ? escape '/' or a.type like ? escape '/') and b.loginid = ? order by c.rownum,a.usercode";


	}

    /**
     * Returns one row per matching product using the same filters as getSQL but without ordering;
     * the number of rows is passed to loadComplete as the total.
     */
    private String   getCountSQL(){

        // Each branch must keep the same joins and conditions as its getSQL branch, or the total
        // would not match the paged rows.
        return !controlLimit//不按存货权限过滤
                ?   !isList//按父类浏览
                        ?vchtype==0?
                        "select 1 from t_base_ptype where deleted = 0 and parid = ?"
                        :ptypeid.compareTo("") == 0?
                        "select 1 from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? "
                        :"select 1 from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.typeid = ?"
                        :vchtype==0?
                        "select 1 from t_base_ptype where deleted = 0 and sonnum = 0 and (usercode like ? escape '/' or fullname like ? escape '/' or barcode like ? escape '/' or barcode1 like ? escape '/' or barcode2 like ? escape '/' or namepy like ? escape '/' or standard like ? escape '/' or type like ? escape '/')"
                        :"select 1 from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.barcode like ? escape '/' or a.barcode1 like ? escape '/' or a.barcode2 like ? escape '/' or a.namepy like ? escape '/' or a.standard like ? escape '/' or a.type like ? escape '/')"
                        ://按存货权限过滤
                        !isList//按父类浏览
                                ?vchtype==0?
                                "select distinct a.typeid from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.deleted = 0 and a.parid = ? and b.loginid = ?"
                                :ptypeid.compareTo("") == 0?
                                "select distinct a.typeid,c.sourcedlyorder from inspectionbakdly c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))   where c.isdownload=0 and c.vchcode=? and c.vchtype=?  and b.loginid = ?"
                                :"select distinct a.typeid,c.sourcedlyorder from inspectionbakdly c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))   where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.typeid = ? and b.loginid = ?"
                                :vchtype==0?
                                "select 1 from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = b.typeid where a.deleted = 0 and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.barcode like ? escape '/' or a.barcode1 like ? escape '/' or a.barcode2 like ? escape '/' or a.namepy like ? escape '/' or a.standard like ? escape '/' or a.type like ? escape '/') and b.loginid = ?"
                                :"select 1 from inspectionbakdly c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = b.typeid where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.barcode like ? escape '/' or a.barcode1 like ? escape '/' or a.barcode2 like ? escape '/' or a.namepy like ? escape '/' or a.standard like ? escape '/' or a.type like ? escape '/') and b.loginid = ?";


    }
	
	/**
	 * Argument order follows the placeholders: vchcode and vchtype first in document mode, then
	 * parid or eight copies of SearchStr (one per LIKE column), then the product id when set, and
	 * the operator id last when permissions apply.
	 */
	private String[]  getArg() {

		// For example a permission-filtered search without a document gives nine values: eight
		// SearchStr copies followed by OPERATORID.
		return !controlLimit//不按存货权限过滤
				?   !isList//按父类浏览
						?vchtype==0?
						new String[]{ parid }
						: ptypeid.compareTo("") == 0?
						new String[]{String.valueOf(vchcode), String.valueOf(vchtype)}
						:new String[]{String.valueOf(vchcode), String.valueOf(vchtype), ptypeid}
						:vchtype==0?
						new String[] { SearchStr,SearchStr,SearchStr,SearchStr, SearchStr,SearchStr, SearchStr, SearchStr }
						:new String[] {String.valueOf(vchcode), String.valueOf(vchtype), SearchStr,SearchStr,SearchStr,SearchStr, SearchStr,SearchStr,SearchStr, SearchStr }://按存货权限过滤
						!isList//按父类浏览
								?vchtype==0?
								new String[] { parid,WlbMiddlewareApplication.OPERATORID }
								: ptypeid.compareTo("") == 0?
								new String[] {String.valueOf(vchcode), String.valueOf(vchtype), WlbMiddlewareApplication.OPERATORID}
								:new String[] {String.valueOf(vchcode), String.valueOf(vchtype), ptypeid,WlbMiddlewareApplication.OPERATORID}
								:vchtype==0?
								new String[] { SearchStr,SearchStr,SearchStr,SearchStr, SearchStr,SearchStr, SearchStr, SearchStr,WlbMiddlewareApplication.OPERATORID }
								:new String[] {String.valueOf(vchcode), String.valueOf(vchtype), SearchStr,SearchStr,SearchStr,SearchStr, SearchStr,SearchStr,SearchStr, SearchStr,WlbMiddlewareApplication.OPERATORID };


	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page statistics under this page name; onPause ends it with the identical name so
		// each visit is paired.
		StatService.onPageStart(this, "PtypeInfoActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must use the same page name as onResume for the start and end calls to match.
		StatService.onPageEnd(this, "PtypeInfoActivityp");
	}


}
