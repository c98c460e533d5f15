/*
 * Colors chosen lines of multi-line text and finds which lines contain keywords. Line numbers are
 * 0-based indices into text.split("\n"). getStartAndEndPositionByLine turns an index into
 * character offsets, and getWordLine produces indices that can be passed to
 * directLineColorStringBuilder. Both builders check the indices against getLines before coloring,
 * apply ForegroundColorSpan ranges, and then delete the last character of the result.
 */
package com.nordenia.wlbcommon.auditbill;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.nordenia.wlbcommon.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuditBillUtil {

    /**
     * 给指定行数加上颜色
     *
     * @param text
     * @param lines
     */
    static public SpannableStringBuilder directLineColorStringBuilder(String text, Integer[] lines, int color) {
        // Returns null when text is null, empty or only whitespace.
        SpannableStringBuilder style = null;
        if (text != null && !TextUtils.isEmpty(text.trim())) {
            // With no lines, the whole text comes back uncolored and keeps its final character,
            // since the deletion below is skipped.
            if (lines == null || lines.length == 0) {
                return new SpannableStringBuilder(text);
            }

            // line parameter check
            if (getLines(text) < Util.getMaxValue(lines) + 1) {// The line number
                // specify the
                // number of lines
                // equal before to
                // subtract one
                throw new IllegalArgumentException("illegal line argument,check lines[], max problem");
            } else if (Util.getMinValue(lines) < 0) {
                throw new IllegalArgumentException("illegal line argument,check lines[], min problem ");
            }

            style = new SpannableStringBuilder(text);
            int[] startAndEndPosition;
            for (int i = 0; i < lines.length; i++) {
                startAndEndPosition = getStartAndEndPositionByLine(text, lines[i]);
                if (startAndEndPosition[0] == startAndEndPosition[1]) {// 空行，防止setSpan
                    // crash
                    continue;
                } else {
                    // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after the span end joins
                    // the span, while text inserted at its start does not.
                    style.setSpan(new ForegroundColorSpan(color), startAndEndPosition[0], startAndEndPosition[1],
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// start和end有区别
                }
            }
            // This drops the final character: every caller appends a padding space to the text,
            // and this removes it again.
            style.delete(text.length() - 1, text.length());
        }
        return style;
    }

    /**
     * 给指定行数加上颜色
     *
     * @param text
     * @param lines
     */
    static public SpannableStringBuilder directLineColorStringBuilder(String text, Integer[] lines, int specialColor,
                                                                      int otherColor) {
        // Unlike the other overload, whitespace-only text is colored here rather than returned as
        // null. Only null or empty text gives null.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        SpannableStringBuilder style;
        if (lines == null || lines.length == 0) {
            return new SpannableStringBuilder(text);
        }

        // line parameter check
        if (getLines(text) < Util.getMaxValue(lines) + 1) {// The line number
            // specify the number
            // of lines equal before
            // to subtract one
            throw new IllegalArgumentException("illegal line argument,check lines[], max problem");
        } else if (Util.getMinValue(lines) < 0) {
            throw new IllegalArgumentException("illegal line argument,check lines[], min problem ");
        }

        style = new SpannableStringBuilder(text);
        // Every character first gets otherColor, and the chosen lines then receive a second span
        // in specialColor.
        style.setSpan(new ForegroundColorSpan(otherColor), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// start和end有区别
        int[] startAndEndPosition;
        for (int i = 0; i < lines.length; i++) {
            startAndEndPosition = getStartAndEndPositionByLine(text, lines[i]);
            if (startAndEndPosition[0] == startAndEndPosition[1]) {// 空行，防止setSpan
                // crash
                continue;
            } else {
                style.setSpan(new ForegroundColorSpan(specialColor), startAndEndPosition[0], startAndEndPosition[1],
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// start和end有区别
            }
        }
        // The deletion runs after the spans are set, so the offsets computed from text still match
        // while spans are applied.
        style.delete(text.length() - 1, text.length());
        return style;
    }

    /**
     * text多少行
     *
     * @param text
     * @return
     */
    static public int getLines(String text) {
        // Trailing empty lines are not counted: "a\n\n" counts 1, while "\na" counts 2.
        return TextUtils.isEmpty(text) ? 0 : text.split("\n").length;
    }

    /**
     * 获取指定行的起始和终点位置
     *
     * @param text 含义"\n"字符串
     * @param line 指定行
     * @return
     */
    static public int[] getStartAndEndPositionByLine(String text, int line) {
        String[] splitStr = text.split("\n");
        int startPosition = 0, endPosition = 0;
        for (int i = 0; i <= line; i++) {
            if (i != 0) {
                startPosition = startPosition + splitStr[i - 1].length() + 1;
                endPosition = startPosition + splitStr[i].length();// 左闭右开原则,start和end区别
            } else {
                startPosition = 0;// 值多余
                endPosition = splitStr[0].length();
            }
        }
        return new int[]{startPosition, endPosition};

    }

    /**
     * 获取含有关键字的所有行
     *
     * @param text
     * @return
     */
    static public Integer[] getWordLine(String text, String keyword) {
        // Returns null when there is no match anywhere; otherwise the indices come in ascending
        // order. Example: "x\nkey\ny key" with "key" gives [1,2].
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
            return null;
        }
        String[] splitStr = text.split("\n");
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < splitStr.length; i++) {
            if (TextUtils.isEmpty(splitStr[i])) {
                continue;
            }
            if (splitStr[i].contains(keyword)) {
                positions.add(i);
            }
        }
        return positions.toArray(new Integer[0]);
    }

    /**
     * 所有关键字，text所有行
     * @param text
     * @param keywords
     * @return
     */
    static public Integer[] getWordLine(String text, String[] keywords) {
        // The HashSet merges duplicates, so a line that matches two keywords appears once. The
        // order of the returned indices is not defined.
        Set<Integer> lineSet = new HashSet<>();
        for (String str : keywords) {
            addData2Collection(getWordLine(text, str), lineSet);
        }
        return lineSet.toArray(new Integer[0]);
    }

    private static void addData2Collection(Integer[] arr, Collection<Integer> collection) {
        // A null from getWordLine means no matches and adds nothing.
        if (arr == null || arr.length == 0) {
            return;
        }
        for (int item : arr) {
            collection.add(item);
        }
    }

    private static String toArrString(Integer[] arr) {
        if (arr == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int item : arr) {
            sb.append(item + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }
}
