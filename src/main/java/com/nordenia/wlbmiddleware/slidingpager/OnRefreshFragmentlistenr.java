/*
 * Callback contract for click events on a fragment's view, either plain or with an item position.
 */
package com.nordenia.wlbmiddleware.slidingpager;

import android.view.View;

public interface OnRefreshFragmentlistenr {
    void onClickFragmentView(View view);
    void onClickFragmentViewItem(View view,int position);
}
