/*
 * Transfer bill screen on top of AllBillParent. Goods move from an outgoing to an incoming
 * warehouse, so lines carry only quantities, and the price, discount and amount fields are set to
 * blanks or zeros. Default warehouses are checked against the operator's warehouse limits and are
 * dropped when not allowed. Before saving or printing, checkTitleData requires each visible
 * warehouse and two different ones, then calls checkDetailData for the lines. The list shows only
 * name and quantity, the total shows only quantity, and printing opens TransferringBillPrint.
 */
package com.nordenia.wlbcommon.bills;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;

import java.util.HashMap;

/**
 * 调拨单据
 * 
 */
public class TransferringBill extends AllBillParent {

    @Override
    protected int getResource() {
        return R.layout.bill_detail_pqty;
    }

    @Override
    protected String[] getFrom() {
        return new String[] {
            "namedisp", "qtydisp"
        };
    }

    @Override
    protected int[] getTo() {
        // The keys from getFrom and these view ids pair by position: namedisp fills the product
        // name view and qtydisp fills the quantity view.
        return new int[] {
            R.id.textview_pfullname, R.id.textview_qty
        };
    }

    @Override
    public void RefreshTotal() {
        // 数量合计
        double sumqty = 0;
        // 计算数量总计
        for (HashMap<String, Object> lItem : listItem) {
            // Each line's qty is stored as an object and parsed from its string form. Example:
            // lines of 2 and 3.5 give 5.5.
            sumqty = sumqty + ComFunc.StringToDouble(lItem.get("qty").toString());
        }

        String strQty = ComFunc.QtyZeroToEmpty(sumqty);
        // When the formatted total is empty, the caption is cleared too, so neither label shows
        // text.
        if (!strQty.equals("")) {
            textview_qtyallshow.setText(getRString(R.string.BillParent_sub_qtyall));
        } else {
            textview_qtyallshow.setText("");
        }

        textview_qtyall.setText(strQty);
    }

    @Override
    protected void selectPtype() {
        // 若是收款则不能选商品
        if (this.checkIsGathering()) {
            return;
        }
        // Stock is shown for the outgoing warehouse, the one the goods leave. Several products may
        // be picked at once, and the choice returns as TO_SELECT_PTYPE.
        Intent i = new Intent(mContext, PtypeInfoActivity.class);
        i.putExtra("btypeid", btypeid);
        i.putExtra("ktypeid", outktypeid);
        i.putExtra("isMulSelect", true);
        i.putExtra("displayQty", true);// 显示库存
        startActivityForResult(i, TO_SELECT_PTYPE);
    }

    @Override
    protected void addSelfMutilPtype(HashMap<String, Double> ptypeInfo,
            HashMap<String, Double> ptypeNormTotal, HashMap<String, Object> map, String nrate,
            double unitrate, double unitrate2) {
        // Transfers carry no prices. Amounts stay blank or zero and only the tax rate comes from
        // the allrate server setting, the same values that addSelfOnePtypeByPrice sets for a
        // single product.
        map.put("discount", 0.0);
        map.put("price", "");
        map.put("total", "");
        map.put("discountprice", "");
        map.put("discounttotal", 0.0);
        map.put("tax", this.getServerConfigByFloat("allrate"));
        map.put("tax_total", 0);
        map.put("taxprice", 0);
        map.put("taxtotal", 0);
    }

    @Override
    protected double getPrePrice(String ptypeid, String nunit) {
        // Any product gets a preset price of 0, which matches the blank price fields set when
        // lines are added.
        return 0;
    }

    @Override
    protected boolean needGetPriceFromServer(String ptypeid) {
        return false;
    }

    @Override
    protected void addSelfOnePtypeByPrice(double inputvalue, double ptypePrice,
            HashMap<String, Object> detailItem, double unitrate, double price2, int tag,
            String optflag) {
        detailItem.put("discount", 0.0);
        detailItem.put("price", "");
        detailItem.put("total", "");
        detailItem.put("discountprice", "");
        detailItem.put("discounttotal", 0.0);
        detailItem.put("taxprice", 0);
        detailItem.put("tax_total", 0);
        detailItem.put("taxtotal", 0);
        detailItem.put("tax", this.getServerConfigByFloat("allrate"));
    }

    // -----------------------------------------------------------------------------
    // 添加商品结束
    // -----------------------------------------------------------------------------

    // -----------------------------------------------------------------------------
    // 初始化数据
    // -----------------------------------------------------------------------------
    @Override
    protected void setSelfDefaultData() {
        // A transfer has no business unit, so the id is cleared, and setSelfVisible hides the
        // customer row.
        btypeid = "";

        // 入库仓库
        if (inktypeid.compareTo("") != 0) {
            // 判断仓库权限
            if (CommonUtil.hasKtypeLimit(db, inktypeid, isContorlKtype)) {
                String ktypefullname =
                        db.getStringFromSQL("select fullname from t_base_stock where typeid = ?",
                                new String[] {
                                    inktypeid
                                });
                textview_kfullname2.setText(ktypefullname);
            } else {
                inktypeid = "";
            }
        }

        // 出库仓库
        if (outktypeid.compareTo("") != 0) {
            // 判断仓库权限
            if (CommonUtil.hasKtypeLimit(db, outktypeid, isContorlKtype)) {
                String ktypefullname =
                        db.getStringFromSQL("select fullname from t_base_stock where typeid = ?",
                                new String[] {
                                    outktypeid
                                });
                textview_kfullname.setText(ktypefullname);
            } else {
                outktypeid = "";
            }
        }
    }

    // -----------------------------------------------------------------------------
    // 保存、打印前验证数据
    // -----------------------------------------------------------------------------
    @Override
    protected boolean checkTitleData() {
        // 判断出库仓库
        if (outktypeid.compareTo("") == 0 && ll_kfullname.getVisibility() == View.VISIBLE) {
            showToast(getRString(R.string.BillParent_msg_enteroutktype));
            return false;
        }

        // 判断入库仓库
        if (inktypeid.compareTo("") == 0 && ll_kfullname2.getVisibility() == View.VISIBLE) {
            showToast(getRString(R.string.BillParent_msg_enterinktype));
            return false;
        }

        // 当出入库仓库都显示的时候，出入库仓库不能相同
        if (outktypeid.compareTo("") != 0 && inktypeid.compareTo("") != 0
                && outktypeid.compareTo(inktypeid) == 0) {
            showToast(getRString(R.string.BillParent_msg_diffoutktype));
            return false;
        }

        return checkDetailData();
    }

    @Override
    protected boolean checkDetailData() {
        if (listItem.size() == 0) {
            ToastUtil.showMessage(mContext, getRString(R.string.pleasechooseptype));
            return false;
        }

        // 清单明细中关于启用批次号，是否有批次号输入
        if (billCommonInf.IsControlBlockNoBill(vchtype)) {
            // Rows are numbered from 1 for the message, and every line advances the count whether
            // or not it needs a batch. Example: if the third line has bblockno 1 and an empty
            // blockno, the message names row 3. bblockno is parsed from its string form as an
            // integer.
            int row = 1;
            for (HashMap<String, Object> lItem : listItem) {
                if (Integer.valueOf(lItem.get("bblockno").toString()) == 1) {
                    if (lItem.get("blockno").toString().compareTo("") == 0) {
                        showToast(String.format(getRString(R.string.Bill_msg_emptyblockno), row));
                        return false;
                    }
                }
                row++;
            }
        }

        return true;
    }

    @Override
    protected void loadPrint(Intent it) {
        // Print requests reuse the intent passed in, with TransferringBillPrint as the target.
        it.setClass(mContext, TransferringBillPrint.class);
    }

    @Override
    protected void setSelfVisible() {
        ll_date.setVisibility(View.GONE);

        ll_customer.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Statistics page start and end are paired under this name in onResume and onPause.
        StatService.onPageStart(this, "TransferringBillp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "TransferringBillp");
    }

}
