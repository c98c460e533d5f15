/*
 * A purchase-order screen built on AllBillParent. It labels the counterparty as a vendor, shows an
 * arrival date and hides the second stock row. A new bill defaults to today, the vendor configured
 * in t_sys_config, and the parent's inktypeid moved into outktypeid. Each default is kept only if
 * CommonUtil's limit checks accept it. checkTitleData requires a vendor and screens the arrival
 * date, then leaves the result to checkDetailData.
 */
package com.nordenia.wlbcommon.bills;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ComFunc;

import java.util.Date;

public class PurchasesOrderBill extends AllBillParent {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChanged = false;
    }

    @Override
    protected void displaySelfBillTitle(Cursor title) {
        // The tag holds the parsed Date and the text holds the string exactly as stored in the
        // arrivedate column.
        textview_arivedate.setTag(ComFunc.StringToDate(title.getString(title.getColumnIndex("arrivedate"))));
        textview_arivedate.setText(title.getString(title.getColumnIndex("arrivedate")));
    }

    @Override
    protected void selectBType() {
        Btype();
    }

    @Override
    protected void setSelfDefaultData() {
        mDate = new Date();
        SetAriveDate(mDate);
        // The default vendor comes from the 'btype' row of t_sys_config; an empty value skips the
        // limit check below.
        btypeid = db.getStringFromSQL("select value from t_sys_config where name = 'btype'", null);
        // Order matters here: outktypeid must take inktypeid's value before inktypeid is cleared.
        outktypeid = inktypeid;
        inktypeid = "";
        isContorlBtype = getServerConfigByBoolean(this.getString(R.string.basic_gongyingshang));
        if (btypeid.compareTo("") != 0){
            // A default that fails its limit check is reset to "", which leaves the field blank
            // instead of showing a name the user may not use.
            if (CommonUtil.hasCtypeLimit(db, btypeid, isContorlBtype)) {
                textview_bfullname.setText(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?", new String[]{btypeid}));
            } else {
                btypeid = "";
            }
        }
        if (outktypeid.compareTo("") != 0){
            if (CommonUtil.hasKtypeLimit(db, outktypeid, isContorlKtype)) {
                textview_kfullname.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?", new String[]{outktypeid}));
            } else {
                outktypeid = "";
            }
        }
    }

    @Override
    protected void setSelfVisible() {
        ll_kfullname2.setVisibility(View.GONE);
        label_bfullname.setText(getRString(R.string.vendorname));
        label_kfullname.setText(getRString(R.string.BillParent_sub_receipt));
    }

    @Override
    protected boolean checkTitleData() {
        boolean result = false;
        if (ll_customer.getVisibility() == View.VISIBLE && btypeid.compareTo("") == 0) {
            showToast(getRString(R.string.BillParent_msg_entervtype));
        } else {
            try {
                Date date1 = ComFunc.StringToDate("1989-12-30");
                Date date2 = ComFunc.StringToDate(textview_arivedate.getText().toString());
                // The date is rejected when daysBetween from 1989-12-30 to the arrival date is
                // negative. The test applies only while the date row is visible, and a parse
                // failure is printed and falls through to checkDetailData.
                if (ll_date.getVisibility() == View.VISIBLE && ComFunc.daysBetween(date1, date2) < 0) {
                    showToast(getRString(R.string.BillParent_msg_dateerror));
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = checkDetailData();
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics start and end under the same page name in onResume and onPause.
        StatService.onPageStart(this, "PurchasesOrderBillp");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "PurchasesOrderBillp");
    }
}
