/*
 * Holds color ints that Color.parseColor builds once, when the class loads, for controls, daily
 * report items and tabs, detail screens and audit detail tabs.
 */
package com.nordenia.wlbcommon.util;

import android.graphics.Color;

public class ColorS {

	/**
	 * A malformed hex string in any of these fields would throw IllegalArgumentException during
	 * class initialisation, so the whole class would fail to load.
	 */
	public static final int RoyalBlue=Color.parseColor("#0075B5");//系统的颜色，移动端定义
	public static final int OrangeRed=Color.parseColor("#FF7139");//控件的颜色，移动端定义
	public static final int SeaBlue=Color.parseColor("#009583");//控件的颜色，移动端定义
	
	public static final int DoderBlue=Color.parseColor("#1E90FF");//控件的颜色，移动端定义
	public static final int LightGreen=Color.parseColor("#90EE90");//控件的颜色，移动端定义
	public static final int DarkKhaki=Color.parseColor("#BDB76B");//控件的颜色，移动端定义
	public static final int SandyBrown=Color.parseColor("#F4A460");//控件的颜色，移动端定义
	public static final int Gold=Color.parseColor("#FFD700");//控件的颜色，移动端定义
	public static final int Aqua=Color.parseColor("#00FFFF");//控件的颜色，移动端定义
	public static final int CadetBlue=Color.parseColor("#5F9EA0");//控件的颜色，移动端定义
	
	
	/**
	 * 工作台——日报颜色常量
	 * */
	public static final int DailyReportBG=Color.parseColor("#F0F0F0");
	
	/**
	 * The unselected and selected text colors form a pair for daily report items.
	 */
	public static final int DailyReportUnSelectedTextColor=Color.parseColor("#A4B9CA");
	public static final int DailyReportSelectedTextColor=Color.parseColor("#1F4E77");
	
	/**
	 * The selected tab text uses the platform's Color.WHITE constant rather than a parsed string.
	 */
	public static final int DailyReportSelectedTabTextColor=Color.WHITE;
	public static final int DailyReportUnSelectedTabTextColor=Color.parseColor("#2391de");
	
	/**
	 * Color.WHITE is the selected color here as well, paired with the unselected color on the next
	 * line.
	 */
	public static final int DetailReportSelectedTextColor=Color.WHITE;//适用于默认界面选定颜色
	public static final int DetailReportUnSelectedTextColor=Color.parseColor("#0077cc");
	
	/**
	 * 审核明细 的tab选中颜色
	 */
	public static final int AuditDetailSelectedTabTextColor=Color.parseColor("#EFF1F4");
	/**
	 * 审核明细 的tab未选中颜色
	 */
	public static final int AuditDetailUnSelectedTabTextColor=Color.parseColor("#97A2B0");
	
}
