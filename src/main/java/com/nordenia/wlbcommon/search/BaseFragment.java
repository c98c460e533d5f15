/*
 * Declares the base type for the search pager fragments, which hold their record in data and
 * refresh through updateView.
 */
package com.nordenia.wlbcommon.search;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public abstract class BaseFragment  extends Fragment {
	JSONObject data;
	abstract void updateView(Object obj);
}
