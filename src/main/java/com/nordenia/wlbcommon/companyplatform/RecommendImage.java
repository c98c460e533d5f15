/*
 * Detail screen for one recommended product: it reads title, product full name, price, description
 * and image url from the launching intent, as RecommendInfo's showItemDetailInfo sets them, fills
 * the layout and, when a url is given, shows the image view and loads the picture through
 * CommonUtil.loadImage. The action bar always shows the recommended goods title with an Up button,
 * and StatService records each visible period.
 */
package com.nordenia.wlbcommon.companyplatform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * 详情页面
 */

@SuppressLint("NewApi")
public class RecommendImage extends ActivitySupportParent {

	private TextView txtTitle;
	private TextView txtFullName;
	private TextView txtPrice;
	private TextView txtContext;
	private ImageView imageView;

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_recomendimage);
		// Show the Up button in the action bar.
		getActionBar().setTitle(R.string.information_recommendgoods);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		txtTitle = (TextView) findViewById(R.id.recommendinfo_txttitle);
		imageView = (ImageView) findViewById(R.id.recommendinfo_image);
		txtFullName = (TextView) findViewById(R.id.recommendinfo_pfullname);
		txtPrice = (TextView) findViewById(R.id.recommendinfo_price);
		txtContext = (TextView) findViewById(R.id.recommendinfo_context);

		txtTitle.setText(getIntent().getStringExtra("title"));
		txtFullName.setText(getIntent().getStringExtra("pfullname"));
		txtPrice.setText(getIntent().getStringExtra("price"));
		txtContext.setText(getIntent().getStringExtra("context"));

		String imgurl = getIntent().getStringExtra("url");

		// An empty url skips both showing and loading, leaving the image view as the layout set
		// it.
		if (!imgurl.equals("")) {
			imageView.setVisibility(View.VISIBLE);
			CommonUtil.loadImage(mContext, imageView, imgurl);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name must be passed to onPageEnd so the statistics pair up.
		StatService.onPageStart(this, "RecommendImagep");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "RecommendImagep");
	}
}
