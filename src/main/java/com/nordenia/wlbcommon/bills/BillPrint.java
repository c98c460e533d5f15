/*
 * Builds a plain-text receipt for one saved bill (identified by the vchcode extra), shows it as a
 * preview and sends it to whichever printer path fits the device. onCreate reads the intent extras
 * and print options from the local database, then fills the preview through formatedString, which
 * runs formatHeader, formatContent and formatFooter in that order on one TicketFormater sized to
 * charPerLine. printContent later rebuilds the output from the on-screen title, company, preview
 * text and remark. It then picks one of three printer paths from Build.MODEL and, for the vchtypes
 * listed in isSpecifiedVchtype, may auto-submit the bill and mark it printed in dlyndx. The
 * company and remark inputs are cached as JSON in shareUtil so they reappear on the next visit.
 */
package com.nordenia.wlbcommon.bills;

import android.content.Intent;
import android.database.Cursor;
import android.device.PrinterManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.synelia.PrinterEscCmd;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.pda3505.helper.printer.PrintService;
import com.pda3505.printer.PrinterClassSerialPort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ABillPrint, which supplies vchtype, db, shareUtil, billcomment, billcontext, fontSize,
 * charPerLine, printed and the base lifecycle used here.
 */
public class BillPrint extends ABillPrint {

    /**
     * Static, so one serial-port printer object is shared by every instance; it is created and
     * opened in onCreate and closed in onDestroy, but only on the device model checked there, and
     * stays null on other devices.
     */
    public static PrinterClassSerialPort printerClass=null;
    private EditText billcompany;
    protected TextView billtitle;

    /**
     * Key of the dlyndx/bakdly rows that every query in this class filters on; it defaults to 0
     * when the intent has no "vchcode" extra.
     */
    protected long vchcode;
    /**
     * Set to -1 right after it is read in onCreate, and setCommited re-queries the submit count
     * from the database only while it is -1.
     */
    protected int iSubmitCount;
    protected String custom01;
    protected String custom02;
    protected String custom03;
    protected boolean isgather;

    /**
     * Hold string resource ids, not text; initFiledName picks them from vchtype and formatHeader
     * resolves them through getRString.
     */
    protected int bname;
    protected int kname;

    /**
     * Shared shareUtil key: when "savecompanymsg" is enabled, vchtypes 151, 11 and 45 all read and
     * write company and remark under this one key instead of under their own vchtype.
     */
    protected int saleVchtype = 1511145;

    /**
     * Print options for the product-name column, loaded in initConfigArgsFromDB; getPrintPtypeName
     * appends one piece of text for each flag that is set.
     */
    private boolean printcode = false;
    private boolean printname = true;
    private boolean printbarcode = false;
    private boolean printstandard = false;
    private boolean printblockno = false;
    private boolean printprodate = false;
    private boolean printunit = false;
    private boolean printptypecomment = false;
    private boolean printsn = false;
    /**
     * Starts from the intent ("iSubmitCount" > 0) and may later be replaced by the database submit
     * count or set true by auto-submit; it is sent back to the caller as the "isCommit" result
     * extra.
     */
    protected boolean isCommit = false;

    // 判断是否启用含税单价
    protected boolean includeTax = false;

    /**
     * ESC-command printer used by commonPrint on every device except the two model strings that
     * printContent handles separately.
     */
    PrinterEscCmd printer=new PrinterEscCmd();

    /**
     * Chooses the captions for the bfullname and kfullname header lines. For example, vchtype 34
     * gets the "v" and "kfullname2" captions, 45 keeps the "b" caption but gets "kfullname2", and
     * 11 gets the default pair.
     */
    protected void initFiledName() {
        if (vchtype == 150 || vchtype == 34 || vchtype == 6) {
            bname = R.string.BillPrint_sub_fieldvfullname;
        } else {
            bname = R.string.BillPrint_sub_fieldbfullname;
        }
        if (vchtype == 150 || vchtype == 34 || vchtype == 45) {
            kname = R.string.BillPrint_sub_fieldkfullname2;
        } else {
            kname = R.string.BillPrint_sub_fieldkfullname;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billtitle = (TextView) findViewById(R.id.billtitle);
        billcompany = (EditText) findViewById(R.id.billcompany);
        billcontext = (TextView) findViewById(R.id.billcontext);
        billtitle.setVisibility(View.VISIBLE);
        billcompany.setVisibility(View.VISIBLE);

        // Missing extras fall back to 0, 0, null and false; a null custom caption is later passed
        // to addField as the label for the userdefined header fields.
        vchcode = getIntent().getLongExtra("vchcode", 0);
        iSubmitCount = getIntent().getIntExtra("iSubmitCount", 0);
        // The commit state is taken from the intent before iSubmitCount is overwritten, so the
        // caller's count is used only for this initial value.
        isCommit = iSubmitCount > 0;
        iSubmitCount = -1;
        custom01 = getIntent().getStringExtra("custom01");
        custom02 = getIntent().getStringExtra("custom02");
        custom03 = getIntent().getStringExtra("custom03");
        isgather = getIntent().getBooleanExtra("isgather", false);
        // The order matters: options and field captions must be loaded before setCharPerLine and
        // displayBillData, because formatedString reads the print flags, bname/kname, includeTax
        // and charPerLine. loadCacheMsg runs last so the cached company and remark fill views that
        // already exist.
        initConfigArgsFromDB();
        initFiledName();
        setCharPerLine();
        displayBillData();
        loadCacheMsg();

        ww808_emmcInit();
    }

    /**
     * Only on the serial-port model: creates a Handler that turns printer callbacks into toasts or
     * width changes, and then opens printerClass with that handler.
     */
    private void ww808_emmcInit() {

        if(android.os.Build.MODEL.equals("ww808_emmc"))
        {
            // msg.what 1 carries a connection state in arg1; msg.what 2 carries bytes read from
            // the printer in obj, with their length in arg1.
            Handler mhandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case 1:
                            switch (msg.arg1) {
                                case 2:
                                    Toast.makeText(getApplicationContext(), "STATE_CONNECTING", Toast.LENGTH_SHORT).show();
                                    break;
                                case 4:
                                    Toast.makeText(getApplicationContext(), "LOSE_CONNECT", Toast.LENGTH_SHORT).show();
                                    break;
                                case 5:
                                    Toast.makeText(getApplicationContext(), "FAILED_CONNECT", Toast.LENGTH_SHORT).show();

                                    break;
                                // On a successful connection, a fixed two-byte command is written
                                // to the printer before the toast is shown.
                                case 6:
                                    byte[] cmd = new byte[2];
                                    cmd[0] = 0x1b;
                                    cmd[1] = 0x2b;
                                    printerClass.write(cmd);
                                    Toast.makeText(getApplicationContext(), "SUCCESS_CONNECT", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                        // The first byte is checked against a set of status values. Some show a
                        // printer-state message built from string resources and the others are
                        // silently ignored. Any other reply is read as text.
                        case 2:
                            byte[] readBuf = (byte[]) msg.obj;
                            // 构造一个String通过这个readBuf;
                            if (readBuf[0] == 0x13) {
                                // 不提示
                            } else if (readBuf[0] == 0x11) {
                                // 不提示
                            } else if (readBuf[0] == 0x08) {
                                ShowMsg(getResources().getString(R.string.str_printer_state) + ":"
                                        + getResources().getString(R.string.str_printer_nopaper));
                            } else if (readBuf[0] == 0x01) {
                                // 不提示
                            } else if (readBuf[0] == 0x04) {
                                ShowMsg(getResources().getString(R.string.str_printer_state) + ":"
                                        + getResources().getString(R.string.str_printer_hightemperature));
                            } else if (readBuf[0] == 0x02) {
                                ShowMsg(getResources().getString(R.string.str_printer_state) + ":"
                                        + getResources().getString(R.string.str_printer_lowpower));
                            } else {
                                // Only the first arg1 bytes are valid. The reply text decides
                                // PrintService.imageWidth, which is left unchanged when neither
                                // marker is found.
                                String readMessage = new String(readBuf, 0, msg.arg1);
                                if (readMessage.contains("800")) {
                                    PrintService.imageWidth = 72;// 80mm打印机
                                    Toast.makeText(getApplicationContext(),"80mm",Toast.LENGTH_SHORT).show();
                                } else if (readMessage.contains("580")) {
                                    PrintService.imageWidth = 48;// 58mm打印机
                                    Toast.makeText(getApplicationContext(),"58mm",Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }
            };

            // The handler must exist before the port is opened so that the callbacks raised during
            // connection are delivered.
            printerClass = new PrinterClassSerialPort(mhandler);
            printerClass.open(this);
        }
    }

    private void ShowMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the model check in ww808_emmcInit, so close is only called on the device where
        // printerClass was opened.
        if(android.os.Build.MODEL.equals("ww808_emmc"))
        {
            printerClass.close(this);
        }
    }

    /**
     * Reads each print flag from the local config after the base class has loaded its own
     * settings.
     */
    @Override
    protected void initConfigArgsFromDB() {
        super.initConfigArgsFromDB();

        printcode = getConfigByBoolean("printcode");
        printname = getConfigByBoolean("printname");
        printbarcode = getConfigByBoolean("printbarcode");
        printstandard = getConfigByBoolean("printstandard");
        printblockno = getConfigByBoolean("printblockno");
        printprodate = getConfigByBoolean("printprodate");
        printptypecomment = getConfigByBoolean("printptypecomment");
        // The serial-number option is honoured only when the server reports CMGMVersion 15.8 or
        // higher; otherwise printsn keeps its default of false and no serial numbers are printed.
        if (getServerConfigByFloat("CMGMVersion") >= 15.8) {
            printsn = getConfigByBoolean("printsn");
        }
        // The unit is always appended to quantities, whatever the stored setting, so
        // getPrintQtyWithUnit depends only on its showUnit argument.
        printunit = true;

        // includeTax decides, across the whole class, whether prices and totals come from
        // taxprice/tax_total or from price/total.
        includeTax = checkedInBillConfig("价税合计");
    }

    /**
     * True only when t_base_vchconfigdetail has a row for this vchtype and title whose visible
     * column reads exactly "1".
     */
    protected boolean checkedInBillConfig(String string) {
        return db.getStringFromSQL(
                "select [visible] from t_base_vchconfigdetail where vchtype=? and [titlename] = ?",
                new String[] { String.valueOf(vchtype), string }).equals("1");
    }

    @Override
    protected void loadCacheMsg() {
        super.loadCacheMsg();
        try {
            // The key chosen here must match the one saveInputMsg writes under. With
            // savecompanymsg on, a company typed on a 151 bill appears on the next 11 or 45 bill
            // too. A cached entry missing "company" or "remark" throws JSONException, which is
            // only logged, so the views keep their current text.
            if (vchtype == 151 || vchtype == 11
                    || vchtype == 45) {
                if (getConfigByBoolean("savecompanymsg")) {
                    if (shareUtil.contains(saleVchtype + "")) {
                        JSONObject jObj = new JSONObject(shareUtil.get(saleVchtype +
                                ""));

                        billcompany.setText(jObj.getString("company"));
                        billcomment.setText(jObj.getString("remark"));
                    }
                } else {

                    if (shareUtil.contains(vchtype + "")) {
                        JSONObject jObj = new JSONObject(shareUtil.get(vchtype + ""));

                        billcompany.setText(jObj.getString("company"));
                        billcomment.setText(jObj.getString("remark"));
                    }
                }
            } else {
                if (shareUtil.contains(vchtype + "")) {
                    JSONObject jObj = new JSONObject(shareUtil.get(vchtype + ""));

                    billcompany.setText(jObj.getString("company"));
                    billcomment.setText(jObj.getString("remark"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the trimmed company and remark as a JSON object {"company":…, "remark":…}, using the
     * same key rules as loadCacheMsg.
     */
    @Override
    protected void saveInputMsg() {
        try {
            if (vchtype == 151 || vchtype == 11
                    || vchtype == 45) {
                if (getConfigByBoolean("savecompanymsg")) {
                    JSONObject obj = new JSONObject();
                    obj.put("company", billcompany.getText().toString().trim());
                    obj.put("remark", billcomment.getText().toString().trim());
                    shareUtil.save(saleVchtype + "", obj.toString());

                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("company", billcompany.getText().toString().trim());
                    obj.put("remark", billcomment.getText().toString().trim());
                    shareUtil.save(vchtype + "", obj.toString());
                }
            } else {
                JSONObject obj = new JSONObject();
                obj.put("company", billcompany.getText().toString().trim());
                obj.put("remark", billcomment.getText().toString().trim());
                shareUtil.save(vchtype + "", obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("isCommit", isCommit);
            intent.putExtra("printed", printed);
            // Result code TO_BILL_PRINT tells the caller whether the bill was submitted and whether
            // it was printed; the same result is set on the Back key below.
            setResult(TO_BILL_PRINT, intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * setResult runs before the super call, so the result extras are already in place if the base
     * handling finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isCommit", isCommit);
            intent.putExtra("printed", printed);
            setResult(TO_BILL_PRINT, intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The base class computes fontSize and charPerLine; this override applies the same size to the
     * title and company views it owns.
     */
    @Override
    protected void setCharPerLine() {
        super.setCharPerLine();

        billtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        billcompany.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

    }

    /**
     * The title is wrapped in 【】 brackets, and the preview text comes from formatedString.
     * printContent later reads both back from these views.
     */
    @Override
    protected void displayBillData() {
        super.displayBillData();

        billtitle.setText(String.format("【%s】", getVchName(vchtype)));
        billcontext.setText(formatedString());
    }

    /**
     * True only when the t_base_vchconfig row for this vchtype and datatype has visible equal to
     * 1; addMoneyPrint uses datatypes 14, 15 and 16 to gate the money lines.
     */
    protected boolean visible(int vchtype, int datatype) {
        return db.getIntFromSQL(
                "select visible from t_base_vchconfig where vchtype = ? and datatype=?",
                new String[]{vchtype + "", datatype + ""}).intValue() == 1;
    }

    protected String titleName(int vchtype, int datatype) {
        return db.getStringFromSQL(
                "select titlename from t_base_vchconfig where vchtype = ? and datatype=?",
                new String[]{vchtype + "", datatype + ""});
    }

    /**
     * Adds money lines to the header for vchtypes 11, 34, 6 and 45 only. Type 11 can show up to
     * three lines, each gated by its own config row, and the others at most the account total with
     * a receivable or payable caption. The index parameter is not read.
     */
    protected void addMoneyPrint(final Cursor cursor, int index, final TicketFormater formater) {
        switch (vchtype) {
            case 11:
                if (visible(vchtype, 14)) {
                    addMonneyField("accounttotal", getRString(R.string.recaccounttotal),
                            cursor, formater);
                }

                if (visible(vchtype, 15)) {
                    addMonneyField("wipezerototal", getRString(R.string.wipezerototal),
                            cursor, formater);
                }

                if (visible(vchtype, 16)) {
                    addMonneyField("realtotal", getRString(R.string.realtotal),
                            cursor, formater);
                }
                break;
            case 34:
                if (visible(vchtype, 14)) {
                    addMonneyField("accounttotal", getRString(R.string.payaccounttotal),
                            cursor, formater);
                }
                break;
            case 6:
                if (visible(vchtype, 14)) {
                    addMonneyField("accounttotal", getRString(R.string.recaccounttotal),
                            cursor, formater);
                }
                break;
            case 45:
                if (visible(vchtype, 14)) {
                    addMonneyField("accounttotal", getRString(R.string.payaccounttotal),
                            cursor, formater);
                }
                break;


        }
    }

    /**
     * Column name of the line total under the current tax setting.
     */
    protected String totalName() {
        return includeTax ? "tax_total" : "total";
    }

    /**
     * Column name of the unit price under the current tax setting; sqlForContent splices it into
     * the GROUP BY clause.
     */
    protected String priceName() {
        return includeTax ? "taxprice" : "price";
    }

    /**
     * Left joins keep the header row even when the partner, stock, department or employee id has
     * no match; the names then come back null and addField skips them.
     */
    protected String sqlForHeader() {
        return "select a.date,a.arrivedate,b.fullname as bfullname,c.fullname as kfullname,a.accounttotal,a.wipezerototal,a.realtotal,a.userdefined01,a.userdefined02,a.userdefined03,a.summary,e.fullname as dfullname,f.fullname as efullname from dlyndx a left join t_base_btype b on a.btypeid=b.typeid left join t_base_stock c on c.typeid=a.ktypeid left join t_base_department e on e.typeid=a.dtypeid left join t_base_employee f on f.typeid=a.etypeid where a.vchcode = ?";
    }

    /**
     * By default one row is returned per detail line of the bill. Aliases such as pcomment, total
     * and qty must stay in step with the column names that getPrintPtypeName, formatContent and
     * the unit and barcode helpers look up.
     */
    protected String sqlForContent() {
        totalName();
        String price = priceName();
        String sql = "select a.gift,b.comment as pcomment,b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.standard,a.blockno,a.prodate,a.total,a.tax_total,a.price,a.taxprice,a.discounttotal,a.discountprice,a.qty,a.unit,b.unit1,b.unit2,b.unit3 from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid where a.vchcode = ?";
        // Only vchtype 11 joins dlybillsn, so an "sn" column exists only for that type;
        // getPrintPtypeName reads it only when vchtype is 11.
        if (vchtype == 11) {
            sql = "select sn.sn, b.comment as pcomment,b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.standard,a.gift,a.blockno,a.prodate,a.total,a.tax_total,a.price,a.taxprice,a.discounttotal,a.discountprice,a.qty,a.unit,b.unit1,b.unit2,b.unit3 from ( bakdly a left join dlybillsn sn on a.snRelationDlyorder = sn.snRelationDlyorder and a.vchcode= sn.vchcode and a.ptypeid = sn.ptypeid ) left join t_base_ptype b on a.ptypeid=b.typeid where a.vchcode = ?";
        }
        // The gathered form merges detail lines that share product, batch, date, unit, gift flag
        // and unit price, summing qty, total, tax_total and discounttotal. For example, two lines
        // of the same product at price 5 with qty 2 and 3 print as one row with qty 5. Lines at
        // different prices stay separate because the price column is part of the grouping.
        if (isgather) {
            if (vchtype == 11) {
                sql = "select sn.sn,b.comment as pcomment,b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.standard,a.gift,a.blockno,a.prodate,sum(a.total) as total,sum(a.tax_total) as tax_total,a.price,a.taxprice,sum(a.discounttotal) as discounttotal,a.discountprice,sum(a.qty) as qty,a.unit,b.unit1,b.unit2,b.unit3 from (bakdly a left join dlybillsn sn on a.snRelationDlyorder = sn.snRelationDlyorder and a.vchcode= sn.vchcode and a.ptypeid = sn.ptypeid  ) left join t_base_ptype b on a.ptypeid=b.typeid where a.vchcode = ?"
                        + "group by b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.standard,a.gift,a.blockno,a.prodate,a."
                        + price
                        + ",a.discountprice,a.unit,b.unit1,b.unit2,b.unit3,sn.sn order by dlyorder";
            } else {
                sql = "select b.comment as pcomment,b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.standard,a.gift,a.blockno,a.prodate,sum(a.total) as total,sum(a.tax_total) as tax_total,a.price,a.taxprice,sum(a.discounttotal) as discounttotal,a.discountprice,sum(a.qty) as qty,a.unit,b.unit1,b.unit2,b.unit3 from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid  where a.vchcode = ? "
                        + " group by b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.standard,a.blockno,a.prodate,a."
                        + price
                        + ",a.discountprice,a.unit,b.unit1,b.unit2,b.unit3,a.gift order by dlyorder";
            }

        }
        return sql;
    }

    /**
     * Emits one "caption:value" line per non-empty header field, in a fixed order, with the money
     * lines between the employee and the summary. The custom01-03 captions label the three
     * user-defined fields.
     */
    protected void formatHeader(final TicketFormater formater) {
        db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {

            @Override
            public Cursor mapRow(Cursor cursor, int index) {
                addField("date", getRString(R.string.BillPrint_sub_fielddate), cursor, formater);
                addField("arrivedate", getRString(R.string.BillPrint_sub_fieldarrivedate), cursor, formater);
                addField("bfullname", getRString(bname), cursor, formater);
                addField("kfullname", getRString(kname), cursor, formater);
                addField("dfullname", getRString(R.string.BillPrint_sub_fielddfullname), cursor, formater);
                addField("efullname", getRString(R.string.BillPrint_sub_fieldefullname), cursor, formater);

                addMoneyPrint(cursor, index, formater);
                addField("summary", getRString(R.string.BillPrint_sub_fieldsummary), cursor, formater);
                addField("userdefined01",custom01, cursor, formater);
                addField("userdefined02",custom02, cursor, formater);
                addField("userdefined03",custom03, cursor, formater);

                // Drops the trailing blank row so the header is not followed by an empty line.
                formater.deleteLastEmptyRow();
                return cursor;
            }
        }, sqlForHeader(), new String[] { String.valueOf(vchcode) });
    }

    /**
     * Builds a four-column table of name, quantity, unit price and line total. Each product row
     * can be followed by a discount row whose first two cells are blank.
     */
    protected void formatContent(final TicketFormater formater) {
        final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        ArrayList<String> title = new ArrayList<String>();
        title.add(getRString(R.string.BillPrint_sub_name));
        title.add(getRString(R.string.BillPrint_sub_quantity));

        // The caption pair must match the value columns chosen in the row mapper below. Both
        // switch on includeTax.
        if (includeTax) {
            title.add(getRString(R.string.BillPrint_sub_unitpricetax));
            title.add(getRString(R.string.BillPrint_sub_totaltax));
        } else {
            title.add(getRString(R.string.BillPrint_sub_unitprice));
            title.add(getRString(R.string.BillPrint_sub_total));
        }

        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

            @Override
            public Cursor mapRow(Cursor cursor, int index) {
                ArrayList<String> row = new ArrayList<String>();
                ArrayList<String> row2 = new ArrayList<String>();

                row.add(getPrintPtypeName(cursor, true));

                row.add(getPrintQtyWithUnit(cursor, true));
                // The discount amount is total minus discounttotal. For example, total 100 and
                // discounttotal 90 give 10, which adds a discount row ("", "", favourable label,
                // "10") under the product. When TotalZeroToEmpty yields an empty string, no extra
                // row is added.
                String zkje = ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("total")) - cursor.getDouble(cursor.getColumnIndex("discounttotal")));
                if (!TextUtils.isEmpty(zkje)) {
                    if (includeTax) {
                        row.add(ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("taxprice"))));
                        row.add(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("tax_total"))));
                    } else {
                        row.add(ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("price"))));
                        row.add(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("total"))));
                    }

                    row2.add("");
                    row2.add("");
                    row2.add(getResources().getString(R.string.buluetoothprintfavorable));
                    row2.add(zkje);
                } else {

                    if (includeTax) {
                        row.add(ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("taxprice"))));
                        row.add(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("tax_total"))));
                    } else {
                        row.add(ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("price"))));
                        row.add(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor
                                .getColumnIndex("total"))));
                    }
                }

                list.add(row);
                // The discount row is added right after its product row, which keeps the pair
                // together in the printed table.
                if (!TextUtils.isEmpty(zkje)) {
                    list.add(row2);
                }

                return cursor;
            }
        }, sqlForContent(), new String[] { String.valueOf(vchcode) });

        // Column width fractions add up to 1.0 in both layouts. The tax layout gives price and
        // total 30% each, and the plain layout gives the name 40%.
        if (includeTax) {
            formater.addBillDetailNew(list, title, new double[] { 0.2, 0.2, 0.3, 0.3},
                    new double[] { 0.2, 0.2, 0.3, 0.3});
        } else {
            formater.addBillDetailNew(list, title, new double[] { 0.4, 0.2, 0.2, 0.2 },
                    new double[] { 0.4, 0.2, 0.2, 0.2 });
        }
    }

    /**
     * The totals come from one aggregate over all bakdly lines of the bill, not from the rows
     * printed above, so a gathered table still shows the same grand totals. The amount line reads
     * tax_total when includeTax is set and discounttotal otherwise.
     */
    protected void formatFooter(final TicketFormater formater) {
        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

            @Override
            public Cursor mapRow(Cursor cursor, int index) {
                formater.addNormal(getRString(R.string.BillPrint_sub_quantityAll)
                        + ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor
                        .getColumnIndex("qty"))));

                if (includeTax) {
                    formater.addNormal(getRString(R.string.BillPrint_sub_totalAll)
                            + ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor
                            .getColumnIndex("tax_total"))));
                } else {
                    formater.addNormal(getRString(R.string.BillPrint_sub_totalAll)
                            + ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor
                            .getColumnIndex("discounttotal"))));
                }
                return cursor;
            }
        },
                "select sum(qty) as qty, sum(total) as total, sum(discounttotal) as discounttotal,sum(tax_total) as tax_total from bakdly where vchcode = ?",
                new String[] { String.valueOf(vchcode) });
        // Trims the trailing blank row before the separator line and the operator and print-time
        // lines.
        formater.deleteLastEmptyRow();

        formater.CreateLine();
        formater.addNormal(getRString(R.string.BillPrint_sub_operator) + WlbMiddlewareApplication.LOGINNAME);
        formater.addOneLine(getRString(R.string.BillPrint_sub_printtime)
                + ComFunc.DateTimeToString(new Date()));


    }

    /**
     * The header, content and footer must share one formatter in this order, because each appends
     * to the same result. The width is taken from charPerLine, so setCharPerLine must run first.
     */
    protected String formatedString() {
        TicketFormater formater = new TicketFormater(this);
        formater.setTicketWidth(charPerLine);

        formatHeader(formater);
        formatContent(formater);
        formatFooter(formater);

        return formater.getResult();
    }

    /**
     * Builds the name cell from the enabled options in a fixed order, each piece followed by a
     * space. For example, with the code and name options on, usercode "A01" and fullname "Tea"
     * give "A01 Tea ". The showUnit parameter is not read.
     */
    protected String getPrintPtypeName(Cursor cursor, boolean showUnit) {
        String panme = "";
        if (printcode) {
            panme = cursor.getString(cursor.getColumnIndex("usercode")) + " ";
        }
        if (printname) {
            panme += cursor.getString(cursor.getColumnIndex("fullname")) + " ";
        }
        if (printbarcode) {
            panme += barcodeOfProduct(cursor) + " ";
        }
        if (printstandard) {
            panme += cursor.getString(cursor.getColumnIndex("standard")) + " ";
        }
        if (printblockno) {
            panme += cursor.getString(cursor.getColumnIndex("blockno")) + " ";
        }
        if (printprodate) {
            panme += cursor.getString(cursor.getColumnIndex("prodate")) + " ";
        }

        if (printptypecomment) {
            panme += cursor.getString(cursor.getColumnIndex("pcomment")) + " ";
        }
        if (printsn) {
            if (vchtype == 11 && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sn")))) {
                panme += cursor.getString(cursor.getColumnIndex("sn")) + " ";
            }
        }

        // The gift check runs only when the query has a gift column. A gift value of 1 prefixes
        // the whole cell, so the example above becomes "【赠】A01 Tea ".
        if(cursor.getColumnIndex("gift")>=0)
        {
            if( String.valueOf(cursor.getInt(cursor.getColumnIndex("gift"))).equals("1"))
            {
                panme="【赠】"+panme;
            }
        }
        return panme;
    }

    /**
     * The line's unit number 1, 2 or 3 selects barcode, barcode1 or barcode2; any other unit value
     * gives an empty string.
     */
    protected String barcodeOfProduct(Cursor cursor) {
        String barcode = "";
        switch (cursor.getInt(cursor.getColumnIndex("unit"))) {
            case 1:
                barcode = cursor.getString(cursor.getColumnIndex("barcode"));
                break;
            case 2:
                barcode = cursor.getString(cursor.getColumnIndex("barcode1"));
                break;
            case 3:
                barcode = cursor.getString(cursor.getColumnIndex("barcode2"));
                break;
        }
        return barcode;
    }

    /**
     * Uses the same unit number to pick unit1, unit2 or unit3, and returns "" for other values.
     */
    protected String unitOfProduct(Cursor cursor) {
        String unit = "";
        switch (cursor.getInt(cursor.getColumnIndex("unit"))) {
            case 1:
                unit = cursor.getString(cursor.getColumnIndex("unit1"));
                break;
            case 2:
                unit = cursor.getString(cursor.getColumnIndex("unit2"));
                break;
            case 3:
                unit = cursor.getString(cursor.getColumnIndex("unit3"));
                break;
        }
        return unit;
    }

    /**
     * Appends the unit name directly after the formatted quantity with no separator, e.g. qty 5
     * and unit "box" give "5box".
     */
    protected String getPrintQtyWithUnit(Cursor cursor, boolean showUnit) {
        StringBuilder qtywithUnit = new StringBuilder();

        qtywithUnit
                .append(ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));
        if (printunit && showUnit) {

            String unit = unitOfProduct(cursor);
            qtywithUnit.append(unit);
        }

        return qtywithUnit.toString();
    }

    /**
     * Zero amounts produce no line, so a bill with no rounding-off amount shows no rounding line.
     */
    protected void addMonneyField(String field, String caption, Cursor cursor, TicketFormater formater) {
        double value = cursor.getDouble(cursor.getColumnIndex(field));
        if (value != 0.00f && value != 0) {
            String doubleValue = ComFunc.TotalZeroToEmpty(value);
            formater.addNormal(caption + ":" + doubleValue);
        }
    }

    /**
     * Null and empty values produce no line; other values print as "caption:value".
     */
    protected void addField(String field, String caption, Cursor cursor,
                            TicketFormater formater) {
        String value = cursor.getString(cursor.getColumnIndex(field));
        if (value != null && value.compareTo("") != 0) {
            formater.addNormal(caption + ":" + value);
        }
    }

    /**
     * Submits this bill through BillFactory using the "SubmitBill" action; vchcode is narrowed to
     * int to fit the list.
     */
    protected void commit() {
        List<Integer> list = new ArrayList<Integer>();
        list.add((int) vchcode);

        BillFactory factory = new BillFactory(mContext, db);
        factory.submitBill(list, "SubmitBill", false, null);
    }

    /**
     * Sets the in-memory flag returned to the caller and also records printed = 'true' on the
     * dlyndx row for this vchcode and vchtype.
     */
    protected void setPrinted() {
        printed = true;
        db.execSQL("update dlyndx set printed = 'true' where vchcode=" + vchcode
                + " and vchtype="+vchtype);
    }

    /**
     * The vchtypes for which printing may trigger auto-submit and is recorded in dlyndx.
     */
    private boolean isSpecifiedVchtype() {
        return vchtype == 151
                || vchtype == 150
                || vchtype == 11
                || vchtype == 45
                || vchtype == 6
                || vchtype == 34
                || vchtype == 4
                || vchtype == 21;
    }

    /**
     * While iSubmitCount is -1 (as it is after onCreate), the submitted state is read again from
     * dlyndx, so a submit made after the screen opened is seen. With the server's AutoSubmitBill
     * set to "1", an unsubmitted bill is submitted once and isCommit is set to avoid a second
     * submit on a later print.
     */
    private void setCommited() {
        if(iSubmitCount == -1) {
            isCommit = db.getIntFromSQL("select submitcount from dlyndx where vchcode = ?", new String[]{String.valueOf(vchcode)}) > 0;
        }

        // 启用服务器设置的自动提交
        boolean autoSubmitBill = db.getStringFromSQL(
                "select [value] from t_sys_serverconfig where [name] = ?",
                new String[]{"AutoSubmitBill"}).equals("1");

        if (autoSubmitBill && !isCommit) {
            commit();
            isCommit = true;
        }
    }

    /**
     * The base class runs first, then auto-submit is checked before any output is built, so the
     * bill is submitted even if the printer call later fails.
     */
    @Override
    protected void printContent(boolean isPDA) {
        super.printContent(isPDA);
        if (isSpecifiedVchtype()) {
            setCommited();
        }
        // The output is rebuilt from what is on screen: the centred title, the company if any, the
        // preview text and the remark if any. Edits to the company or remark fields after opening
        // are therefore printed.
        final TicketFormater formater = new TicketFormater(this);
        formater.returnToNextLine();
        formater.addMiddle(billtitle.getText().toString());
        Paint paint = new Paint();
        paint.setTextSize(fontSize);

        if (billcompany.getText().toString().compareTo("") != 0) {
            formater.addMiddle(billcompany.getText().toString());
        }
        String context = billcontext.getText().toString();

        formater.addFormated(context);
        if (billcomment.getText().toString().compareTo("") != 0) {
            formater.addNormal(getResources().getString(R.string.buluetoothprintremark)
                    + billcomment.getText().toString());
        }
        // On this model the text is drawn by PrinterManager, and the bill is marked printed before
        // printing starts.
        if(android.os.Build.MODEL.equals("i9000s"))
        {
            if (isSpecifiedVchtype()) {
                setPrinted();
            }

            doprintwork(formater.getResult());
        }
        else
        {
            // On the serial-port model the caller's isPDA flag chooses between printerClass and
            // the ESC printer; every other model uses the ESC printer.
            if(android.os.Build.MODEL.equals("ww808_emmc"))
            {
                if(isPDA)
                {
                    pdaPrint(formater,printerClass);
                }
                else
                {
                    commonPrint(formater,printer);
                }
            }
            else
            {
                commonPrint(formater,printer);
            }
        }


    }


    /**
     * Adds four line feeds so the paper can be torn off, marks the bill printed, and then sends
     * the text to the serial port without checking the outcome.
     */
    private void pdaPrint(TicketFormater formater,PrinterClassSerialPort printerClass) {
        formater.returnToNextLine();
        formater.returnToNextLine();
        formater.returnToNextLine();
        formater.returnToNextLine();

        if (isSpecifiedVchtype()) {
            setPrinted();
        }
        printerClass.printText(formater.getResult());

    }

    /**
     * Unlike pdaPrint, the bill is marked printed only when escPrintText reports success; on
     * failure a toast asks the user to connect a Bluetooth printer.
     */
    private void commonPrint(TicketFormater formater, PrinterEscCmd printer) {
        formater.returnToNextLine();
        formater.returnToNextLine();
        formater.returnToNextLine();
        formater.returnToNextLine();

        if (printer.escPrintText(formater.getResult())) {
            if (isSpecifiedVchtype()) {
                setPrinted();
            }
        } else {
            Toast.makeText(getApplicationContext(), "请先连接蓝牙打印设备", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts lines by splitting on "\n"; an empty string still counts as one line.
     */
    private int  linecount(String string){
        String[] split = string.split("\n");

        return split.length;

    }


    /**
     * Renders the whole ticket as one page 384 pixels wide at font size 24, so the page height
     * must be computed from the number of lines.
     */
    private void doprintwork(String string) {
        int res = 24;
        int lineheight = 36;

        PrinterManager pm = new PrinterManager();

        int linecount = linecount(string);
        // The line height shrinks by one pixel for every ten lines and never goes below 30. For
        // example, 25 lines give 36 - 2 = 34 and a height of 850, while 80 lines give 28, raised
        // to 30, for a height of 2400.
        lineheight-=Math.floor(linecount/10);
        if(lineheight<30){
            lineheight=30;
        }
        int height = lineheight*linecount;
        if(height==0){
            height=-1;
        }

        pm.setupPage(384,height);
        pm.drawTextEx(string, 0, 0, height, -1,
                "黑体", res, 0, 0, 0);
        pm.printPage(0);
    }

    /**
     * Page statistics: onPageStart here and onPageEnd in onPause use the same page name, so each
     * visit is timed from resume to pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 百度数据统计
        StatService.onPageStart(this,"BillPrintp");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 百度数据统计
        StatService.onPageEnd(this,"BillPrintp");
    }
}
