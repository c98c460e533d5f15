/*
 * Holds fixed lists of bill type codes, one list per editing or display control, and answers
 * membership checks against them. The constructor fills every list once, and afterwards the lists
 * are only read by the six Is... methods, each of which consults exactly one list. A caller passes
 * a vchtype code and gets true only when the constructor added that code to the matching list.
 */
package com.nordenia.wlbcommon.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据通用信息类
 * 
 * 控制不同单据的不同事件
 * 
 */
public class BillCommonInf {
	/**
	 * Each list holds Integer codes. The int vchtype given to a check is boxed, so indexOf matches
	 * by value through Integer.equals.
	 */
	private List<Integer> controlChangeStockBill = new ArrayList<Integer>(); // 控制是否可以改仓库的单据
	private List<Integer> controlChangePriceBill;
	private List<Integer> controlChangeEtypeBill;
	private List<Integer> controlBlockNoBill;
	private List<Integer> controlChangeDiscountBill;
	private List<Integer> controlSaleLargessBill;

	/**
	 * Adding or removing a code here is the only way to change the answer of the matching check. A
	 * code may sit in several lists, and each list is checked on its own: for example, 151 is in
	 * the stock, price, unit and discount lists but not in the gift list.
	 */
	public BillCommonInf() {
		/** ** ** 用来控制是否仓库。可以手工录入的单据 ** ***/
		// 内部退货
		controlChangeStockBill.add(150);
		// 委托内部退货
		controlChangeStockBill.add(151);

		controlChangeStockBill.add(6);

		controlChangeStockBill.add(34);

		controlChangeStockBill.add(11);

		controlChangeStockBill.add(45);

		/** ** ** 控制是否可以改单价的 ** ***/
		controlChangePriceBill = new ArrayList<Integer>();
		controlChangePriceBill.add(150);
		controlChangePriceBill.add(151);
		controlChangePriceBill.add(6);
		controlChangePriceBill.add(34);
		controlChangePriceBill.add(11);
		controlChangePriceBill.add(45);

		/** ** ** 控制是否可以改往来单位的 ** ***/
		controlChangeEtypeBill = new ArrayList<Integer>();
		controlChangeEtypeBill.add(150);
		controlChangeEtypeBill.add(151);
		controlChangeEtypeBill.add(6);
		controlChangeEtypeBill.add(34);
		controlChangeEtypeBill.add(11);
		controlChangeEtypeBill.add(45);
		controlChangeEtypeBill.add(21);// 盘点单
		controlChangeEtypeBill.add(4);// 其他入库单
		controlChangeEtypeBill.add(10000);// 配送单
		controlChangeEtypeBill.add(10001);// 掩要单
		controlChangeEtypeBill.add(10002);// 掩要单
		controlChangeEtypeBill.add(10003);// 掩要单
		controlChangeEtypeBill.add(10004);// 掩要单
		controlChangeEtypeBill.add(10005);// 掩要单
		/** ** ** 控制显示批次控件的 ** ***/
		controlBlockNoBill = new ArrayList<Integer>();

		/** ** ** 控制显示折扣控件的 ** ***/
		controlChangeDiscountBill = new ArrayList<Integer>();
		// 委托内部退货
		controlChangeDiscountBill.add(151);
		// 零售
		controlChangeDiscountBill.add(11);
		// 批发
		controlChangeDiscountBill.add(45);

		/** ** ** 控制赠送的 ** ***/
		controlSaleLargessBill = new ArrayList<Integer>();
		// 零售
		controlSaleLargessBill.add(11);
		// 批发
		controlSaleLargessBill.add(45);
	}

	/**
	 * 判断是否可以改仓库
	 */
	public Boolean IsControlChangeStockBill(int vchtype) {
		// indexOf returns the first position or -1, so any position of 0 or more means the code is
		// present, and a duplicate entry would not change the result. The primitive answer is
		// boxed into a Boolean.
		if (controlChangeStockBill.indexOf(vchtype) > -1)
			return true;
		return false;
	}

	/**
	 * 判断是否可以改往来单位
	 */
	public Boolean IsControlChangeEtypeBill(int vchtype) {
		if (controlChangeEtypeBill.indexOf(vchtype) > -1)
			return true;
		return false;
	}

	/**
	 * 判断是否可以改单价
	 */
	public Boolean IsControlChangePriceBill(int vchtype) {
		if (controlChangePriceBill.indexOf(vchtype) > -1)
			return true;
		return false;
	}

	/**
	 * 判断是否是控制显示批次控件
	 */
	public Boolean IsControlBlockNoBill(int vchtype) {
		// No code is ever added to this list, so this check returns false for every vchtype.
		if (controlBlockNoBill.indexOf(vchtype) > -1)
			return true;
		return false;
	}

	/**
	 * 判断是否是控制显示折扣控件
	 */
	public Boolean IsControlChangeDiscountBill(int vchtype) {
		if (controlChangeDiscountBill.indexOf(vchtype) > -1)
			return true;
		return false;
	}

	/**
	 * 判断是否是控制显示赠送控件
	 */
	public Boolean IsControlSaleLargessBill(int vchtype) {
		if (controlSaleLargessBill.indexOf(vchtype) > -1)
			return true;
		return false;
	}
}
