/*
 * Orders notices so those with priority "top" come first, and within each group newer createtime
 * comes first.
 */
package com.nordenia.wlbcommon.oa;

import com.nordenia.wlbcommon.model.NoticeModel;

import java.util.Comparator;

/**
 * 通知排序比较器：置顶在前，其余按创建时间倒序
 */
public class NoticeSortComparator implements Comparator<NoticeModel> {

    @Override
    public int compare(NoticeModel o1, NoticeModel o2) {
        // -1 is the default, so a larger o1.createtime sorts o1 first; equal times give 0.
        int i = -1;
        if (o1.prioritytype.equals("top") && !o2.prioritytype.equals("top")) {
            i = -1;
        } else if (!o1.prioritytype.equals("top") && o2.prioritytype.equals("top")) {
            i = 1;
        } else if (o1.createtime <= o2.createtime) {
            i = o1.createtime < o2.createtime ? 1 : 0;
        }

        return i;
    }
}
