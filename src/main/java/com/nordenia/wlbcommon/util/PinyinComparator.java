/*
 * Orders LoginUserInfo objects by String.compareTo on the text PinyinUtils.getPingYin returns for
 * each py value; any other type throws ClassCastException.
 */
package com.nordenia.wlbcommon.util;

import com.nordenia.wlbcommon.model.LoginUserInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		String s1 = PinyinUtils.getPingYin(((LoginUserInfo)lhs).getPy());
		String s2 =PinyinUtils.getPingYin(((LoginUserInfo)rhs).getPy());
		return s1.compareTo(s2);
	}

}
