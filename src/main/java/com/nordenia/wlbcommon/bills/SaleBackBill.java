/*
 * A sales-return screen built on AllBillParent that adds an account total field. The total is read
 * from a cursor or JSON title, shown only when its title index is enabled, capped in
 * checkTitleData, and written with the receive account into the stored parameters. New bills move
 * inktypeid into outktypeid and take the receive account that util remembers; SaveReceiveAccount
 * updates that stored account.
 */
package com.nordenia.wlbcommon.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售退货
 */
public class SaleBackBill extends AllBillParent {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void displaySelfBillTitle(Cursor title) {
        // TotalZeroToEmpty formats the stored total for the field.
        textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble(title.getColumnIndex("accounttotal"))));
    }

    @Override
    protected void displayDifferentNdxData(JSONObject title) {
        try {
            // A missing or non-numeric accounttotal is printed, and the field keeps whatever text
            // it had.
            textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("accounttotal")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setSelfVisible() {
        super.setSelfVisible();
        label_kfullname.setText(getRString(R.string.BillParent_sub_receipt));
    }

    @Override
    protected void setSelfDefaultData() {
        // These are set before super.setSelfDefaultData, so the parent's defaults run with them
        // already in place.
        outktypeid = inktypeid;
        inktypeid = "";
        receiveatypeid = util.getSaleBackReceiveAccount();
        super.setSelfDefaultData();
    }

    @Override
    protected void setBillTitleVisible(int index, boolean isching) {
        if (isching) {
            // Only index 14 with isching true shows the row; other indexes and a false isching
            // change nothing here.
            switch (index) {
                case 14:
                    ll_accounttotal.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected boolean checkTitleData() {
        boolean result = false;
        if (ll_customer.getVisibility() == View.VISIBLE && btypeid.compareTo("") == 0) {
            showToast(getRString(R.string.BillParent_msg_enterctype));
        } else if (ll_accounttotal.getVisibility() == View.VISIBLE
                && ComFunc.StringToDouble(textview_accounttotal.getText().toString()) > 1000000000) {
            showToast(getRString(R.string.BillParent_msg_artotalmaxerror));
        } else {
            result = super.checkTitleData();
        }
        return result;
    }

    @Override
    protected void insertDataBaseNdxData(ContentValues params) {
        // The account id is taken from the view's tag, not its text, while the total is stored as
        // the displayed text.
        params.put("account", textview_receiveaccount.getTag().toString());
        params.put("accountTotal", textview_accounttotal.getText().toString());
    }

    @Override
    protected void SaveReceiveAccount() {
        super.SaveReceiveAccount();
        // Stores the chosen account so that the next sales return starts with it through
        // getSaleBackReceiveAccount.
        util.setSaleBackReceiveAccount(receiveatypeid);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this, "SaleBackBillp");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "SaleBackBillp");
    }
}
