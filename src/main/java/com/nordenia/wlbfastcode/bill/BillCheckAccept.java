/*
 * Runs the quality check-acceptance bill screen (vchtype 174). It fills a form from a loaded
 * source bill and lets the user split the quantity into good, defective and waste amounts. Each of
 * the good and defective sides has its own batch number, production date, custom fields and serial
 * numbers, and the user-defined fields are shared. displayBillData stores the source ids in static
 * fields on WlbMiddlewareApplication and resets all per-bill lists. Every click handler does
 * nothing until those ids are non-zero. Picker activities return through onActivityResult and
 * replace those lists. checkSubmitData and packgeBillData then read the same lists to validate and
 * build the submitted JSON.
 */
package com.nordenia.wlbfastcode.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbfastcode.baseinfo.CustomActivity;
import com.nordenia.wlbfastcode.baseinfo.SerialNoActivity;
import com.nordenia.wlbfastcode.stock.StockOnlineActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：质检验收单
 */

public class BillCheckAccept extends FastCodeBillParent implements View.OnClickListener {
    /**
     * Controls with a "2" suffix belong to the defective side. For example, edtBlockNo2 is
     * validated as the defective batch number and edtProDate2 is sent as prodatebad.
     */
    private Button btnKtype, btnProDate, btnProDate2, btnUserDefine, btnCustom, btnCustom2, btnSerialNo, btnSerialNo2;
    private EditText edtKtype, edtUserDefine, edtSummary, edtBlockNo, edtProDate, edtBlockNo2, edtProDate2, edtCustom, edtCustom2, edtSerialNo, edtSerialNo2;
    private TextView txt_PFullName, txt_PStandard, txt_PType, txt_SCNumber, txt_SumQty, txt_WorkShop;
    private TextView txt_Userdefine, txt_BlockNo, txt_Prodate, txt_BlockNo2, txt_Prodate2, txt_Custom, txt_Custom2, txt_SerialNo, txt_SerialNo2;

    /**
     * Read from the loaded bill and sent back unchanged in packgeBillData. Nothing else in this
     * class changes them.
     */
    private int sourceVchtype2 = 0, sourceVchcode2 = 0;
    /**
     * Set from the bill's bblockno and bserialno values, where 1 means true. bBlockNo gates batch
     * number editing and both date dialogs, and bSerialNo gates both serial number pickers.
     */
    private boolean bBlockNo = false, bSerialNo = false;
    /**
     * Holds 16 entries after displayBillData, with index i carrying order i+1. packgeBillData
     * reads indexes 0 to 15 directly, so the list must keep exactly that size, including when a
     * picker result replaces it.
     */
    private ArrayList<UserDefineInfo> userdefineInfos = new ArrayList<>();
    /**
     * Both lists hold four entries built from the same JSON keys but as separate objects, so
     * editing the defective side never changes the good side. packgeBillData reads indexes 0 to 3
     * of each.
     */
    private ArrayList<CustomFieldInfo> customFieldInfos = new ArrayList<>(), customFieldBadInfos = new ArrayList<>();
    /**
     * Mirrors the bakserialno table and holds the rows for both sides. Each entry's type is "zp"
     * for good or "cp" for defective.
     */
    private ArrayList<SerialNoInfo> serialNoInfos = new ArrayList<>();

    /**
     * The dates the two dialogs open on. They start at the current time and keep the last value
     * the picker reported, even when that dialog was cancelled.
     */
    private Date mDateGood = new Date(), mDateBad = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the bill type is already set while the parent's
        // onCreate runs.
        mVchtype = 174;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        getActionBar().setTitle(R.string.bill_checkaccept);

        // The layout must be in place before any of the findViewById calls below, which would
        // otherwise return null.
        setContentView(R.layout.activity_bill_checkaccept);

        // Inherited quantity widgets, where Qty1 is the good quantity and Qty2 is the defective
        // quantity.
        editText_Qty1 = (EditText) findViewById(R.id.edtGoodQty);
        editText_Qty2 = (EditText) findViewById(R.id.edtBadQty);
        edtWasteQty = (EditText) findViewById(R.id.edtWasteQty);
        button_Minus1 = (Button) findViewById(R.id.btnMinus);
        button_Minus2 = (Button) findViewById(R.id.btnMinus2);
        button_Plus1 = (Button) findViewById(R.id.btnPlus);
        button_Plus2 = (Button) findViewById(R.id.btnPlus2);
        btnMinusWaste = (Button) findViewById(R.id.btnMinusWaste);
        btnPlusWaste = (Button) findViewById(R.id.btnPlusWaste);

        txt_PFullName = (TextView) findViewById(R.id.edtPFullName);
        txt_PStandard = (TextView) findViewById(R.id.edtPStandard);
        txt_PType = (TextView) findViewById(R.id.edtPType);
        txt_SCNumber = (TextView) findViewById(R.id.edtSCNumber);
        txt_SumQty = (TextView) findViewById(R.id.edtTotalQty);
        txt_WorkShop = (TextView) findViewById(R.id.edtWorkshop);

        txt_Userdefine = (TextView) findViewById(R.id.txtUserdefine);
        txt_BlockNo = (TextView) findViewById(R.id.txtBlockNo);
        txt_Prodate = (TextView) findViewById(R.id.txtProdate);
        txt_BlockNo2 = (TextView) findViewById(R.id.txtBlockNo2);
        txt_Prodate2 = (TextView) findViewById(R.id.txtProdate2);
        txt_Custom = (TextView) findViewById(R.id.txtCustom);
        txt_Custom2 = (TextView) findViewById(R.id.txtCustom2);
        txt_SerialNo = (TextView) findViewById(R.id.txtSerialNo);
        txt_SerialNo2 = (TextView) findViewById(R.id.txtSerialNo2);

        edtKtype = (EditText) findViewById(R.id.edtStock);
        edtSummary = (EditText) findViewById(R.id.edtSummary);
        // Only the free-text fields (summary and both batch numbers) get an InputTextWatcher,
        // because the other text fields are read-only.
        edtSummary.addTextChangedListener(new InputTextWatcher(edtSummary));
        edtUserDefine = (EditText) findViewById(R.id.edtUserdefine);
        edtBlockNo = (EditText) findViewById(R.id.edtBlockNo);
        edtBlockNo.addTextChangedListener(new InputTextWatcher(edtBlockNo));
        edtProDate = (EditText) findViewById(R.id.edtProdate);
        edtBlockNo2 = (EditText) findViewById(R.id.edtBlockNo2);
        edtBlockNo2.addTextChangedListener(new InputTextWatcher(edtBlockNo2));
        edtProDate2 = (EditText) findViewById(R.id.edtProdate2);
        edtCustom = (EditText) findViewById(R.id.edtCustom);
        edtCustom2 = (EditText) findViewById(R.id.edtCustom2);
        edtSerialNo = (EditText) findViewById(R.id.edtSerialNo);
        edtSerialNo2 = (EditText) findViewById(R.id.edtSerialNo2);

        btnKtype = (Button) findViewById(R.id.btnStock);
        btnUserDefine = (Button) findViewById(R.id.btnUserdefine);
        btnProDate = (Button) findViewById(R.id.btnDate);
        btnProDate2 = (Button) findViewById(R.id.btnDate2);
        btnCustom = (Button) findViewById(R.id.btnCustom);
        btnCustom2 = (Button) findViewById(R.id.btnCustom2);
        btnSerialNo = (Button) findViewById(R.id.btnSerialNo);
        btnSerialNo2 = (Button) findViewById(R.id.btnSerialNo2);

        initCheckAcceptView();

        // These fields can't be typed into. Their values come only from picker activities or date
        // dialogs, which open when the field or its button is clicked.
        setEditReadonly(edtKtype);
        setEditReadonly(edtUserDefine);
        setEditReadonly(edtProDate);
        setEditReadonly(edtProDate2);
        setEditReadonly(edtCustom);
        setEditReadonly(edtCustom2);
        setEditReadonly(edtSerialNo);
        setEditReadonly(edtSerialNo2);

        edtKtype.setOnClickListener(this);
        edtUserDefine.setOnClickListener(this);
        edtCustom.setOnClickListener(this);
        edtCustom2.setOnClickListener(this);
        edtSerialNo.setOnClickListener(this);
        edtSerialNo2.setOnClickListener(this);
        btnKtype.setOnClickListener(this);
        btnUserDefine.setOnClickListener(this);
        btnCustom.setOnClickListener(this);
        btnCustom2.setOnClickListener(this);
        btnSerialNo.setOnClickListener(this);
        btnSerialNo2.setOnClickListener(this);

        // The date fields get their own listeners instead of this class's onClick, because they
        // open an in-place dialog rather than an activity.
        edtProDate.setOnClickListener(new ProDateGoodOnClick());
        edtProDate2.setOnClickListener(new ProDateBadOnClick());
        btnProDate.setOnClickListener(new ProDateGoodOnClick());
        btnProDate2.setOnClickListener(new ProDateBadOnClick());

        bControlTwoQtyPlusMax = true;
    }

    @Override
    protected void displayBillData(JSONObject joData) throws JSONException {
        // The static source ids set here are what onClick and both date listeners test, so pickers
        // stay inert until a bill with non-zero ids has been shown. Any missing key throws a
        // JSONException out of this method.
        WlbMiddlewareApplication.sourceVchtype = joData.getInt("sourcevchtype");
        WlbMiddlewareApplication.sourceVchcode = joData.getInt("sourcevchcode");
        WlbMiddlewareApplication.sourceDlyorder = joData.getInt("sourcedlyorder");
        // Ids are kept as view tags and read back with getTag().toString() in packgeBillData and
        // checkSubmitData.
        txt_PFullName.setTag(joData.getString("ptypeid"));
        edtKtype.setTag(joData.getString("ktypeid"));
        txt_WorkShop.setTag(joData.getString("workshopid"));

        sourceVchtype2 = joData.getInt("sourcevchtype2");
        sourceVchcode2 = joData.getInt("sourcevchcode2");
        bBlockNo = joData.getInt("bblockno") == 1;
        bSerialNo = joData.getInt("bserialno") == 1;

        // Batch number fields become read-only when the product has no batch tracking.
        setEditReadonly(edtBlockNo, !bBlockNo);
        setEditReadonly(edtBlockNo2, !bBlockNo);

        // The whole source quantity goes to the good side first, with the defective field left
        // empty, so the user only enters what differs.
        mMaxQty = joData.getDouble("qty");

        editText_Qty1.setText(ComFunc.QtyZeroToEmpty(mMaxQty));
        editText_Qty1.setSelection(editText_Qty1.getText().toString().length());
        editText_Qty2.setText("");
        edtWasteQty.setText(ComFunc.QtyZeroToEmpty(joData.getDouble("wasteqty")));
        txt_PFullName.setText(joData.getString("pfullname"));
        txt_PStandard.setText(joData.getString("pstandard"));
        txt_PType.setText(joData.getString("ptype"));
        // A standard or type equal to the empty string hides its row instead of showing a blank
        // line.
        txt_PStandard.setVisibility(joData.getString("pstandard").compareTo("") == 0 ? View.GONE : View.VISIBLE);
        txt_PType.setVisibility(joData.getString("ptype").compareTo("") == 0 ? View.GONE : View.VISIBLE);

        String billNo = joData.getString("taskbillno");
        // Builds the header text as the bill number followed by the quantity and unit in brackets.
        // For example, bill number "SC001", a formatted quantity of "10" and unit "pcs" give
        // "SC001(10pcs)".
        String qtyText = String.format("(%s%s)", ComFunc.QtyZeroToEmpty(mMaxQty), joData.getString("unit1"));

        int txtcolor = Color.parseColor("#ffffff");
        int qtycolor = Color.parseColor("#ff6c00");
        SpannableStringBuilder builder = new SpannableStringBuilder(billNo + qtyText);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(qtycolor);
        ForegroundColorSpan normalSpan = new ForegroundColorSpan(txtcolor);
        // Continuing the example, characters 0 to 5 ("SC001") are white and characters 5 to 12
        // ("(10pcs)") are orange. With EXCLUSIVE_INCLUSIVE, any text appended at the end would
        // also turn orange.
        builder.setSpan(normalSpan, 0, billNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan, billNo.length(), (billNo + qtyText).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt_SCNumber.setText(builder);

        txt_SumQty.setText("");
        txt_WorkShop.setText(joData.getString("workshopname"));
        edtKtype.setText(joData.getString("kfullname"));

        // Reads the keys userdefine01 through userdefine16, each an object with titlename, bshow
        // and bmustinput. Every value starts empty, and the user fills values in through
        // UserDefineActivity.
        userdefineInfos.clear();
        for (int i = 1; i <= 16; ++i) {
            JSONObject joUserdefine = joData.getJSONObject(String.format("userdefine%02d", i));
            UserDefineInfo userDefineInfo = new UserDefineInfo();
            userDefineInfo.order = i;
            userDefineInfo.name = joUserdefine.getString("titlename");
            userDefineInfo.visible = joUserdefine.getInt("bshow") == 1;
            userDefineInfo.mustInput = joUserdefine.getInt("bmustinput") == 1;
            userDefineInfo.value = "";
            userdefineInfos.add(userDefineInfo);
        }

        edtSummary.setText(joData.getString("summary"));

        // Clears the batch numbers and dates, including the date tags, so nothing from a
        // previously shown bill carries over.
        edtBlockNo.setText("");
        edtProDate.setText("");
        edtProDate.setTag(null);
        edtBlockNo2.setText("");
        edtProDate2.setText("");
        edtProDate2.setTag(null);

        // Only the in-memory list is cleared here; the bakserialno table is left as it is.
        serialNoInfos.clear();

        customFieldInfos.clear();
        customFieldBadInfos.clear();
        customFieldInfos.add(getCustomField(1, joData.getInt("bcustom1") == 1, joData.getString("custom1typeid"), joData.getString("custom1name"), joData.getString("custom1displayname")));
        customFieldInfos.add(getCustomField(2, joData.getInt("bcustom2") == 1, joData.getString("custom2typeid"), joData.getString("custom2name"), joData.getString("custom2displayname")));
        customFieldInfos.add(getCustomField(3, joData.getInt("bcustom3") == 1, joData.getString("custom3typeid"), joData.getString("custom3name"), joData.getString("custom3displayname")));
        customFieldInfos.add(getCustomField(4, joData.getInt("bcustom4") == 1, joData.getString("custom4typeid"), joData.getString("custom4name"), joData.getString("custom4displayname")));

        customFieldBadInfos.add(getCustomField(1, joData.getInt("bcustom1") == 1, joData.getString("custom1typeid"), joData.getString("custom1name"), joData.getString("custom1displayname")));
        customFieldBadInfos.add(getCustomField(2, joData.getInt("bcustom2") == 1, joData.getString("custom2typeid"), joData.getString("custom2name"), joData.getString("custom2displayname")));
        customFieldBadInfos.add(getCustomField(3, joData.getInt("bcustom3") == 1, joData.getString("custom3typeid"), joData.getString("custom3name"), joData.getString("custom3displayname")));
        customFieldBadInfos.add(getCustomField(4, joData.getInt("bcustom4") == 1, joData.getString("custom4typeid"), joData.getString("custom4name"), joData.getString("custom4displayname")));

        // Section labels turn black when there is something to edit and gray (#999999) otherwise.
        // This only changes colour; onClick applies the matching conditions separately.
        setTextViewEnable(txt_Userdefine, hasUserDefineFields());
        setTextViewEnable(txt_BlockNo, bBlockNo);
        setTextViewEnable(txt_Prodate, bBlockNo);
        setTextViewEnable(txt_BlockNo2, bBlockNo);
        setTextViewEnable(txt_Prodate2, bBlockNo);
        setTextViewEnable(txt_Custom, hasCustomFields());
        setTextViewEnable(txt_Custom2, hasBadCustomFields());
        setTextViewEnable(txt_SerialNo, bSerialNo);
        setTextViewEnable(txt_SerialNo2, bSerialNo);
    }

    /**
     * Changes only the text colour. The view stays clickable whichever value is passed.
     */
    private void setTextViewEnable(TextView textView, boolean isEnabled) {
        if (isEnabled) {
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Returns true as soon as one of the good-side custom fields is visible, and false for an
     * empty list. The result drives both the label colour and whether the custom picker opens.
     */
    private boolean hasCustomFields() {
        for (CustomFieldInfo customfield : customFieldInfos)
            if (customfield.visible)
                return true;
        return false;
    }

    /**
     * Same test as hasCustomFields, applied to the defective-side list.
     */
    private boolean hasBadCustomFields() {
        for (CustomFieldInfo customfield : customFieldBadInfos)
            if (customfield.visible)
                return true;
        return false;
    }

    /**
     * Returns true when at least one of the 16 user-defined fields is shown. It gates both the
     * label colour and the user-defined picker.
     */
    private boolean hasUserDefineFields() {
        for (UserDefineInfo userdefine : userdefineInfos)
            if (userdefine.visible)
                return true;
        return false;
    }

    /**
     * Builds one custom field descriptor; its typeId is what packgeBillData later submits as
     * c1typeid and the other slots.
     */
    private CustomFieldInfo getCustomField(int order, boolean visible, String typeid, String fullname, String displayname) {
        CustomFieldInfo customfield = new CustomFieldInfo();
        customfield.order = order;
        customfield.visible = visible;
        customfield.displayname = displayname;
        customfield.typeId = typeid;
        customfield.fullName = fullname;
        return customfield;
    }

    @Override
    protected boolean checkSourceVchtype(int vchtype) {
        // Accepts only source bills of vchtype 190 or 171. Any other type shows a toast and
        // returns false.
        if (vchtype == 190 || vchtype == 171) {
            return true;
        }
        ToastUtil.showMessage(mContext, R.string.scan_code_only_bill_work_order_or_role);
        return false;
    }

    @Override
    protected String makeBillFuncType() {
        return "MakeBillCheckAccept";
    }

    @Override
    protected String[] getBillDataParams() {
        // Parallel to getBillDataValues: each name at index i pairs with the value at the same
        // index.
        return new String[]{"FuncType", "vchtype", "vchcode"};
    }

    /**
     * Parses the scanned bill JSON and requests GetCheckAcceptData for its vchtype and vchcode. If
     * the JSON is malformed or a key is missing, the stack trace is printed and null is returned.
     */
    @Override
    protected String[] getBillDataValues(String billdata) {
        String[] values = null;
        try {
            JSONObject joBillData = new JSONObject(billdata);
            values = new String[]{"GetCheckAcceptData", joBillData.getString("vchtype"), joBillData.getString("vchcode")};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public void onClick(View v) {
        // Ignores every click until displayBillData has set non-zero source ids.
        if (WlbMiddlewareApplication.sourceVchtype == 0 || WlbMiddlewareApplication.sourceVchcode == 0) {
            return;
        }
        if (v == edtKtype || v == btnKtype) {
            Intent intent = new Intent();
            intent.setClass(mContext, StockOnlineActivity.class);
            startActivityForResult(intent, TO_SELECT_STOCK);
        } else if ((v == edtUserDefine || v == btnUserDefine) && hasUserDefineFields()) {
            Intent intent = new Intent();
            intent.setClass(mContext, UserDefineActivity.class);
            // The whole list goes out as a Serializable extra, and the edited copy comes back in
            // onActivityResult under the same "data" key.
            intent.putExtra("data", userdefineInfos);
            startActivityForResult(intent, TO_SELECT_USERDEFINE);
        } else if ((v == edtCustom || v == btnCustom) && hasCustomFields()) {
            Intent intent = new Intent();
            intent.setClass(mContext, CustomActivity.class);
            intent.putExtra("data", customFieldInfos);
            startActivityForResult(intent, TO_SELECT_CUSTOMFIELD);
        } else if ((v == edtCustom2 || v == btnCustom2) && hasBadCustomFields()) {
            Intent intent = new Intent();
            intent.setClass(mContext, CustomActivity.class);
            intent.putExtra("data", customFieldBadInfos);
            startActivityForResult(intent, TO_SELECT_CUSTOMFIELDBAD);
        } else if ((v == edtSerialNo || v == btnSerialNo) && bSerialNo) {
            Intent intent = new Intent();
            intent.setClass(mContext, SerialNoActivity.class);
            // Passes the good quantity currently typed, parsed to a double, together with type
            // "zp" so the serial screen records good-side rows.
            intent.putExtra("qty", ComFunc.StringToDouble(editText_Qty1.getText().toString()));
            intent.putExtra("type", "zp");
            startActivityForResult(intent, TO_SELECT_SERIALNO);
        } else if ((v == edtSerialNo2 || v == btnSerialNo2) && bSerialNo) {
            Intent intent = new Intent();
            intent.setClass(mContext, SerialNoActivity.class);
            // Mirrors the good-side branch using the defective quantity and type "cp".
            intent.putExtra("qty", ComFunc.StringToDouble(editText_Qty2.getText().toString()));
            intent.putExtra("type", "cp");
            startActivityForResult(intent, TO_SELECT_SERIALNOBAD);
        }
    }

    @Override
    protected void ShowErrorToast() {
        ToastUtil.showMessage(mContext, R.string.scan_code_failed_checkaccept);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change state, so a cancelled picker leaves the lists and fields
        // as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SELECT_STOCK) {
                // The stock id becomes the tag that checkSubmitData and packgeBillData read, and
                // the full name becomes the visible text.
                edtKtype.setTag(data.getStringExtra("typeid"));
                edtKtype.setText(data.getStringExtra("fullname"));
            } else if (requestCode == TO_SELECT_USERDEFINE) {
                // The returned list replaces the current one entirely rather than being merged
                // into it.
                userdefineInfos = (ArrayList<UserDefineInfo>) data.getSerializableExtra("data");
            } else if (requestCode == TO_SELECT_CUSTOMFIELD) {
                customFieldInfos = (ArrayList<CustomFieldInfo>) data.getSerializableExtra("data");
            } else if (requestCode == TO_SELECT_CUSTOMFIELDBAD) {
                customFieldBadInfos = (ArrayList<CustomFieldInfo>) data
                        .getSerializableExtra("data");
            } else if (requestCode == TO_SELECT_SERIALNO || requestCode == TO_SELECT_SERIALNOBAD) {
                // Both serial request codes reload the whole table, which holds good and defective
                // rows together, so serialNoInfos always matches the table after either picker
                // closes.
                serialNoInfos.clear();
                db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
                    @Override
                    public Cursor mapRow(Cursor cursor, int rowNum) {
                        SerialNoInfo serialnoinfo = new SerialNoInfo();
                        serialnoinfo.serialNo = cursor.getString(cursor.getColumnIndex("serialno"));
                        serialnoinfo.comment = cursor.getString(cursor.getColumnIndex("sncomment"));
                        serialnoinfo.type = cursor.getString(cursor.getColumnIndex("type"));
                        serialNoInfos.add(serialnoinfo);
                        return cursor;
                    }
                }, "select id, serialno, sncomment,type from bakserialno", null);
                // If the number of zp rows differs from the result's "qty" extra (0 when absent),
                // the good quantity is overwritten with the count. For example, a qty of 5 with 3
                // zp rows sets the field to 3.
                if (requestCode == TO_SELECT_SERIALNO) {
                    double goodqty = serialnoCount(serialNoInfos, "zp");
                    if (data.getDoubleExtra("qty", 0) != goodqty) {
                        editText_Qty1.setText(ComFunc.QtyZeroToEmpty(goodqty));
                        editText_Qty1.setSelection(editText_Qty1.getText().toString().length());
                    }
                } else if (requestCode == TO_SELECT_SERIALNOBAD) {
                    // Same adjustment for the defective quantity, counting cp rows.
                    double badqty = serialnoCount(serialNoInfos, "cp");
                    if (data.getDoubleExtra("qty", 0) != badqty) {
                        editText_Qty2.setText(ComFunc.QtyZeroToEmpty(badqty));
                        editText_Qty2.setSelection(editText_Qty2.getText().toString().length());
                    }
                }
            }
        }
        // Called for every result, whatever its code or status, so the parent still handles its
        // own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts the entries whose type equals the given type. Calling equals on the argument means an
     * entry with a null type is skipped without error, and returning a double lets the count be
     * compared directly with quantity extras.
     */
    private double serialnoCount(ArrayList<SerialNoInfo> serialNoInfos, String type) {
        double count = 0;
        for (int i = 0; i < serialNoInfos.size(); ++i) {
            if (type.equals(serialNoInfos.get(i).type))
                count += 1;
        }
        return count;
    }

    @Override
    protected void checkSubmitData(StringBuilder sBuilder) {
        // The parent's checks run first. Every failed rule here appends one line to the same
        // builder.
        super.checkSubmitData(sBuilder);

        // An empty-string stock tag means no stock was chosen.
        if (edtKtype.getTag().toString().compareTo("") == 0) {
            sBuilder.append("[仓库]不能为空，请重新输入。\n");
        }

        checkSpecialCharsAndLength(sBuilder, "摘要", edtSummary.getText().toString().trim(), 256);

        for (UserDefineInfo userdefine : userdefineInfos) {
            if (userdefine.mustInput) {
                // 第1到13项按文本校验，其余按数值校验
                if (userdefine.order >= 1 && userdefine.order <= 13) {
                    String content = userdefine.value.toString();
                    if (content.compareTo("") == 0) {
                        sBuilder.append(String.format("[%s]不能为空，请重新输入。", userdefine.name) + "\n");
                    } else {
                        checkSpecialCharsAndLength(sBuilder, userdefine.name, content, 60);
                    }
                } else {
                    if (ComFunc.StringToDouble(userdefine.value.toString()) == 0) {
                        sBuilder.append(String.format("[%s]不能为0，请重新输入。", userdefine.name) + "\n");
                    }
                }
            }
        }

        // The good batch number is always checked against a 20-character limit. The defective one
        // is checked only when the defective quantity text is non-empty and above 0, so "" or "0"
        // skips it and "2" checks it.
        checkSpecialCharsAndLength(sBuilder, "正品的批号", edtBlockNo.getText().toString().trim(), 20);
        String badqty = editText_Qty2.getText().toString();
        if (!TextUtils.isEmpty(badqty) && ComFunc.StringToDouble(badqty) > 0) {
            checkSpecialCharsAndLength(sBuilder, "次品的批号", edtBlockNo2.getText().toString().trim(), 20);
        }
    }

    @Override
    protected void packgeBillData(JSONObject billData) throws JSONException {
        // The parent fills the common keys first, and the keys below add the bill-specific fields.
        super.packgeBillData(billData);
        billData.put("ptypeid", txt_PFullName.getTag().toString());
        billData.put("workshopid", txt_WorkShop.getTag().toString());
        billData.put("ktypeid", edtKtype.getTag().toString());
        // Slots c1 to c4 map to list indexes 0 to 3, which depends on both lists keeping four
        // entries in order.
        billData.put("c1typeid", customFieldInfos.get(0).typeId);
        billData.put("c2typeid", customFieldInfos.get(1).typeId);
        billData.put("c3typeid", customFieldInfos.get(2).typeId);
        billData.put("c4typeid", customFieldInfos.get(3).typeId);
        billData.put("c1typeidbad", customFieldBadInfos.get(0).typeId);
        billData.put("c2typeidbad", customFieldBadInfos.get(1).typeId);
        billData.put("c3typeidbad", customFieldBadInfos.get(2).typeId);
        billData.put("c4typeidbad", customFieldBadInfos.get(3).typeId);
        // The submitted summary is the resource format filled with the login name, followed by the
        // trimmed text the user typed.
        billData.put("summary", String.format(getRString(R.string.checkaccept_summary), WlbMiddlewareApplication.LOGINNAME) + edtSummary.getText().toString().trim());
        billData.put("blockno", edtBlockNo.getText().toString().trim());
        billData.put("prodate", edtProDate.getText().toString());
        billData.put("blocknobad", edtBlockNo2.getText().toString().trim());
        billData.put("prodatebad", edtProDate2.getText().toString());
        // custom01 to custom16 take the values at indexes 0 to 15, matching orders 1 to 16.
        billData.put("custom01", userdefineInfos.get(0).value);
        billData.put("custom02", userdefineInfos.get(1).value);
        billData.put("custom03", userdefineInfos.get(2).value);
        billData.put("custom04", userdefineInfos.get(3).value);
        billData.put("custom05", userdefineInfos.get(4).value);
        billData.put("custom06", userdefineInfos.get(5).value);
        billData.put("custom07", userdefineInfos.get(6).value);
        billData.put("custom08", userdefineInfos.get(7).value);
        billData.put("custom09", userdefineInfos.get(8).value);
        billData.put("custom10", userdefineInfos.get(9).value);
        billData.put("custom11", userdefineInfos.get(10).value);
        billData.put("custom12", userdefineInfos.get(11).value);
        billData.put("custom13", userdefineInfos.get(12).value);
        billData.put("custom14", userdefineInfos.get(13).value);
        billData.put("custom15", userdefineInfos.get(14).value);
        billData.put("custom16", userdefineInfos.get(15).value);
        billData.put("sourcevchtype2", sourceVchtype2);
        billData.put("sourcevchcode2", sourceVchcode2);
        // Quantities are sent as doubles parsed from the current text fields, not from mMaxQty.
        billData.put("genuineqty", ComFunc.StringToDouble(editText_Qty1.getText().toString()));
        billData.put("wasteqty", ComFunc.StringToDouble(edtWasteQty.getText().toString()));
        billData.put("defectiveqty", ComFunc.StringToDouble(editText_Qty2.getText().toString()));

        // 正品与次品的序列号分别提交
        JSONArray serialnos1 = new JSONArray();
        JSONArray serialnos2 = new JSONArray();
        // Splits serial numbers by type into two arrays; rows whose type is neither "zp" nor "cp"
        // are left out of both.
        for (SerialNoInfo serialNoInfo : serialNoInfos) {
            JSONObject serialno1 = new JSONObject();
            serialno1.put("serialno", serialNoInfo.serialNo);
            serialno1.put("comment", serialNoInfo.comment);
            if (serialNoInfo.type.equals("zp")) {
                serialnos1.put(serialno1);
            } else if (serialNoInfo.type.equals("cp")) {
                serialnos2.put(serialno1);
            }
        }
        billData.put("serialno", serialnos1);
        billData.put("serialnobad", serialnos2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause; both calls must use the same page name
        // string to form a pair.
        StatService.onPageStart(this, "BillCheckAcceptp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "BillCheckAcceptp");
    }

    /**
     * Attached to the dialog's OK button. It copies mDateGood into both the tag and the visible
     * text of the good production date field.
     */
    class DialogGoodInterfaceOnLeftClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            if (mDateGood != null) {
                edtProDate.setTag(mDateGood);
                edtProDate.setText(ComFunc.DateToString(mDateGood));
            }
        }
    }

    /**
     * Defective-side counterpart that writes mDateBad into edtProDate2.
     */
    class DialogBadInterfaceOnLeftClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            if (mDateBad != null) {
                edtProDate2.setTag(mDateBad);
                edtProDate2.setText(ComFunc.DateToString(mDateBad));
            }
        }
    }

    /**
     * Opens the good-side production date dialog, but only once a source bill is shown and the
     * product has batch tracking.
     */
    class ProDateGoodOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (WlbMiddlewareApplication.sourceVchtype == 0 || WlbMiddlewareApplication.sourceVchcode == 0) {
                return;
            }
            if (bBlockNo) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                final View alertSetDialogView = factory.inflate(R.layout.date_select, null);
                DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);
                // Starting from mDateGood makes a reopened dialog show the last date the picker
                // reported.
                Date date = mDateGood;
                Calendar cd = Calendar.getInstance();
                cd.setTime(date);
                int year = cd.get(Calendar.YEAR);
                int month = cd.get(Calendar.MONTH);
                int day = cd.get(Calendar.DAY_OF_MONTH);
                datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        // Date takes years counted from 1900, hence the subtraction. Its
                        // zero-based month matches monthOfYear. This runs on every picker change,
                        // before OK or cancel is chosen.
                        mDateGood = new Date(year - 1900, monthOfYear, dayOfMonth);
                    }
                });
                // OK sits on the negative button slot and cancel on the positive one. Cancel has
                // no listener, so it only dismisses and leaves the edit text unchanged.
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.prodate)
                        .setView(alertSetDialogView)
                        .setNegativeButton(R.string.ok, new DialogGoodInterfaceOnLeftClick())
                        .setPositiveButton(R.string.cancel, null)
                        .create();
                dlg.show();
            }
        }
    }

    /**
     * Defective-side copy of ProDateGoodOnClick that works on mDateBad and edtProDate2 under the
     * same guards.
     */
    class ProDateBadOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (WlbMiddlewareApplication.sourceVchtype == 0 || WlbMiddlewareApplication.sourceVchcode == 0) {
                return;
            }
            if (bBlockNo) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                final View alertSetDialogView = factory.inflate(R.layout.date_select, null);
                DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);
                Date date = mDateBad;
                Calendar cd = Calendar.getInstance();
                cd.setTime(date);
                int year = cd.get(Calendar.YEAR);
                int month = cd.get(Calendar.MONTH);
                int day = cd.get(Calendar.DAY_OF_MONTH);
                datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same conversion as the good side: year minus 1900 and a zero-based
                        // month, stored on every change.
                        mDateBad = new Date(year - 1900, monthOfYear, dayOfMonth);
                    }
                });
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.prodate)
                        .setView(alertSetDialogView)
                        .setNegativeButton(R.string.ok, new DialogBadInterfaceOnLeftClick())
                        .setPositiveButton(R.string.cancel, null)
                        .create();
                dlg.show();
            }
        }
    }
}
