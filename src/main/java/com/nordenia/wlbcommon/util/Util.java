/*
 * Static numeric helpers: counting the decimal digits of an int, finding the smallest or largest
 * value in a list of Double and numeric String elements or in an Integer array, and testing
 * whether a string is a plain decimal or integer. The methods are independent and share no state
 * apart from sizeTable.
 */
package com.nordenia.wlbcommon.util;

import android.text.TextUtils;

import java.util.List;

public class Util {

	/** 各位数整型数据的最大值 */
	static final int sizeTable[] = {9, 99, 999, 9999, 99999, 999999, 9999999,
		99999999, 999999999, Integer.MAX_VALUE};

	/**获取一个整型的长度
	 * @param x 一个整型数
	 * @return	返回该整型数的长度
	 */
	public static int sizeOfInt(int x) {
		if(x<0)
		{
			x = -x;//变正
		}
		int i=0;
		// The loop stops at the first bound that is not below x, so the index plus one is the
		// digit count; for -123, x becomes 123, which is above 9 and 99 but not 999, so i is 2 and
		// the result is 3.
		for (i=0; x>sizeTable[i]; i++)
			;
			return i+1;
	}
	
	/**
	 * @param list 数据源列表
	 * @return 返回列表中数据值的最小值
	 */
	public static double getMinValueOfList(List<Object> list) {
		// Each element may be a Double; any other element is cast to String and parsed.
		double min = 0;
		// An empty list returns 1, not 0; otherwise the first element sets min and each later
		// element is compared to it with Math.min.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					if (list.get(i) instanceof Double)
						min = (Double) list.get(i);
					else if (list.get(i) instanceof Object) {
						// Every element that is not a Double must be a String holding a number, or
						// the cast or Double.valueOf throws.
						min = Double.valueOf((String) list.get(i));
					}
				} else {
					min = Math.min(min, list.get(i) instanceof Double ? (Double) list.get(i) : Double.valueOf((String) list.get(i)));
				}
			}
			return min;
		} else {
			return 1;
		}
	}
	
	/**
	 * @param list 数据源列表
	 * @return 返回列表中数据值的最大值
	 */
	public static double getMaxValueOfList(List<Object> list) {
		double max = 0;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					if (list.get(i) instanceof Double)
						max = (Double) list.get(i);
					else if (list.get(i) instanceof Object) {
						max = Double.valueOf((String) list.get(i));
					}
				} else {
					max = Math.max(max, list.get(i) instanceof Double ? (Double) list.get(i) : Double.valueOf((String) list.get(i)));
				}
			}
			return max;
		} else {
			return 1;
		}
	}
	
	/**
	 * 判断字符串是否为小数
	 * 
	 * @param src
	 * @return
	 */
	public static boolean isDouble(String src) {
		if (TextUtils.isEmpty(src))
			return false;

		// Digits are required on both sides of the optional dot, so "+3.5" and "7" match while
		// ".5", "3." and "1e3" do not.
		return src.matches("^[+-]?\\d+(\\.\\d+)?$");
	}
	/**
	 * 判断字符串是否为整数
	 * 
	 * @param src
	 * @return
	 */
	public static boolean isInteger(String src) {
		if (TextUtils.isEmpty(src))
			return false;

		// Only a leading minus sign is accepted: "-12" matches and "+12" does not.
		return src.matches("^-?\\d+$");
	}
	
	/**
	 * 获取最大值
	 * @param arr
	 * @return
	 */
	public static int getMaxValue(Integer[] arr){
		if (arr == null || arr.length == 0) {
			// A null array and an empty array both raise NullPointerException, and a null element
			// fails when it is unboxed in the loop.
			throw new NullPointerException("arr is null,can't get max value");
		}
		int maxValue =  arr[0];
		for(int value:arr){
			if(maxValue < value){
				maxValue = value;
			}
		}
		return maxValue;
	}
	
	/**
	 * 获取最小值
	 * @param arr
	 * @return
	 */
	public static int getMinValue(Integer[] arr){
		if(arr == null || arr.length == 0){
			throw new NullPointerException("arr is null,can't get min value");
		}
		int minValue = arr[0];
		for(int value:arr){
			if(minValue > value){
				minValue = value;
			}
		}
		return minValue;
	}
	
}
