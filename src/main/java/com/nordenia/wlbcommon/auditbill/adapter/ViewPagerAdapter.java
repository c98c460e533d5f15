package com.nordenia.wlbcommon.auditbill.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 审核明细的ViewPager适配器：固定的几页视图和各页标题
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;
	private ArrayList<String> mTitles;

	public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
		mViews = views;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
