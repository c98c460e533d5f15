/*
 * Lists the optional properties a bill detail row can carry: batch number, date, discount, unit,
 * remark and three custom fields.
 */
package com.nordenia.wlbcommon.bills;

public enum BillDetailProperty {
	/**
	 * 批号：表示该商品的批次
	 */
	BdpBlockno,
	/**
	 * 生效日期：该商品的生成日期。
	 */
	BdpProdate,
	/**
	 * 折扣：商品的折扣率
	 */
	Bdpdiscount,
	/**
	 * 单位：操作的商品单位
	 */
	Bdpunit,
	/**
	 * 备注：该明细数据的备注信息。
	 */
	Bdpcomment,
	/**
	 * 自定义01：商品自定义01
	 */
	Bdpfreedom01,
	/**
	 * 自定义02：商品自定义02
	 */
	Bdpfreedom02,
	/**
	 * 自定义03:商品自定义03
	 */
	Bdpfreedom03;

}
