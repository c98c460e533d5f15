/*
 * Builds the printable text of a transfer bill and shows it in billcontext. The first query reads
 * the header from dlyndx, joining warehouse names for ktypeid and ktypeid2 and the department and
 * employee names, and writes each field through addField. The second reads the detail lines,
 * merged when isgather is set, into name and quantity rows. The third sums the quantity. All three
 * write in order into one TicketFormater set to charPerLine, which ends with the operator and
 * print time before its text is taken.
 */
package com.nordenia.wlbcommon.bills;

import android.database.Cursor;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.Date;

/**
 * 调拨单打印
 * 
 */
public class TransferringBillPrint extends BillPrint {
    @Override
    protected void displayBillData() {
        // 设定单据名称
        billtitle.setText(String.format("【%s】", getVchName(vchtype)));

        // The width is set before any row is added, and every query below writes into this one
        // formatter in order.
        TicketFormater formater = new TicketFormater(this);
        formater.setTicketWidth(charPerLine);

        // 获取主数据
        db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {

            @Override
            public Cursor mapRow(Cursor cursor, int index) {

                // 单据日期
                addField("date", getRString(R.string.BillPrint_sub_fielddate), cursor, formater);

                addField("kfullname",
                        getRString(R.string.BillPrint_sub_fieldkfullname), cursor, formater);

                addField("kfullname2",
                        getRString(R.string.BillPrint_sub_fieldkfullname2), cursor, formater);

                addField("dfullname",
                        getRString(R.string.BillPrint_sub_fielddfullname), cursor, formater);

                addField("efullname",
                        getRString(R.string.BillPrint_sub_fieldefullname), cursor, formater);


                // 摘要
                addField("summary", getRString(R.string.BillPrint_sub_fieldsummary), cursor,
                        formater);

                // The three user-defined columns are printed with the captions held in custom01 to
                // custom03.
                addField("userdefined01", custom01, cursor, formater);
                addField("userdefined02", custom02, cursor, formater);
                addField("userdefined03", custom03, cursor, formater);

                formater.deleteLastEmptyRow();
                return cursor;
            }

        }, "select a.date,c1.fullname as kfullname,c2.fullname as kfullname2,"
                + "a.userdefined01,a.userdefined02,a.userdefined03," + "a.summary,"
                + "e.fullname as dfullname,"
                + "f.fullname as efullname from dlyndx a left join t_base_stock c1 "
                + "on a.ktypeid=c1.typeid left join t_base_stock c2 on c2.typeid=a.ktypeid2 "
                + "left join t_base_department e on e.typeid=a.dtypeid "
                + "left join t_base_employee f on f.typeid=a.etypeid "
                + "where a.vchcode = ?", new String[] {
            vchcode + ""
        });

        // 添加头信息
        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        final ArrayList<String> title = new ArrayList<String>();
        title.add(getRString(R.string.BillPrint_sub_name));
        title.add(getRString(R.string.BillPrint_sub_quantity));

        // Without grouping, each bakdly row of the bill becomes one printed line.
        String detailSql =
                "select b.fullname,b.usercode,b.barcode,b.comment as pcomment,b.barcode1,b.barcode2,b.standard,"
                        + "a.blockno,"
                        + "a.prodate,a.qty,a.unit,b.unit1,b.unit2,b.unit3,"
                        + "a.gift "
                        + "from bakdly a left join t_base_ptype b on "
                        + "a.ptypeid=b.typeid "
                        + "where a.vchcode = ?";
        // With isgather set, rows that share product, batch number, production date and unit are
        // merged and their quantities summed. Example: two lines of the same product, batch and
        // unit with qty 2 and 3 print as one line of 5.
        if (isgather) {
            detailSql =
                    "select b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.comment as pcomment,"
                            + "b.standard,a.blockno,a.prodate,sum(a.qty) as qty,a.unit,b.unit1,b.unit2,"
                            + "b.unit3,a.gift "
                            + "from bakdly a  left join t_base_ptype b "
                            + "on a.ptypeid=b.typeid  "
                            + "where a.vchcode = ?  "
                            + "group by b.fullname,b.usercode,b.barcode,b.barcode1,b.barcode2,b.standard,"
                            + "a.blockno,a.prodate,"
                            + "a.unit,b.unit1,b.unit2,b.unit3 ";
        }

        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

            @Override
            public Cursor mapRow(Cursor cursor, int index) {

                ArrayList<String> item = new ArrayList<String>();
                // Each row holds the print name of the product, then the quantity formatted by
                // QtyZeroToEmpty with the unit text from unitOfProduct appended.
                String ptypename = getPrintPtypeName(cursor, false);
                item.add(ptypename);
                String unit = unitOfProduct(cursor);
                item.add(ComFunc.QtyZeroToEmpty(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("qty")))) + unit);
                list.add(item);

                return cursor;
            }



        }, detailSql, new String[] {
            vchcode + ""
        });

        // The rows are handed over only after the query has filled list, so the detail table is
        // written after the header fields and under the name and quantity captions.
        formater.addBillDetailNew(list, title, new double[] {
                spaceSize, 0.2, 0.2
        }, new double[] {
                0.4, 0.2, 0.2
        });

        // 获取汇总数据
        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

            // The total sums qty over all bakdly rows of the bill, so it is the same whether or
            // not the lines were merged.
            @Override
            public Cursor mapRow(Cursor cursor, int index) {
                // 显示数量
                formater.addNormal(getRString(R.string.BillPrint_sub_quantityAll)
                        + ComFunc.QtyZeroToEmpty(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("qty")))));
                return cursor;
            }

        }, "select sum(qty) as qty from bakdly where vchcode = ?", new String[] {
                vchcode + ""
        });

        formater.deleteLastEmptyRow();

        // 画分隔线
        formater.CreateLine();
        // 显示操作员
        formater.addNormal(getRString(R.string.BillPrint_sub_operator)
                + WlbMiddlewareApplication.LOGINNAME);

        // 显示打印时间
        formater.addNormal(getRString(R.string.BillPrint_sub_printtime)
                + ComFunc.DateTimeToString(new Date()));

        formater.deleteLastEmptyRow();

        // getResult turns everything added to the formatter into the text shown on screen.
        billcontext.setText(formater.getResult());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statistics page start and end are paired under this name in onResume and onPause.
        StatService.onPageStart(this, "TransferringBillPrintp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "TransferringBillPrintp");
    }
}
