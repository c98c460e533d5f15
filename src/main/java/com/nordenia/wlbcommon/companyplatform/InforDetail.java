/*
 * Detail screen for one list entry: it takes the caption, title, body text and image url from the
 * launching intent, as InformationParent supplies them, fills the layout's views and loads the
 * image asynchronously. StatService brackets each visible period with matching start and end page
 * names.
 */
package com.nordenia.wlbcommon.companyplatform;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;

/**
 * 详情页面
 */
@SuppressLint("NewApi")
public class InforDetail extends ActivitySupportParent {

	private TextView txtTitle;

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
		setContentView(R.layout.activity_infodetail);
		// DEFINED_ACTIONBAR selects the app's own title bar through Title(); otherwise the
		// platform action bar shows the caption and an Up button.
		if (WlbMiddlewareApplication.DEFINED_ACTIONBAR) {
			Title(getIntent().getStringExtra("caption"));
		} else {
			getActionBar().setTitle(getIntent().getStringExtra("caption"));
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		txtTitle = (TextView) findViewById(R.id.notice_txttitle);
		txtContext = (TextView) findViewById(R.id.notice_txtcontext);
		imageView = (ImageView) findViewById(R.id.noticeinfo_image);

		txtTitle.setText(getIntent().getStringExtra("title"));
		txtContext.setText(getIntent().getStringExtra("context"));

		String imgurl = getIntent().getStringExtra("url");

		// The image view is made visible only when a url is given, so entries without a picture
		// show just the text; a drawable returned at once is set directly, and a later one arrives
		// through the callback.
		if (!imgurl.equals("")) {
			imageView.setVisibility(View.VISIBLE);
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(true);
			Drawable icon = asyncImageLoader.loadDrawable(imgurl, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					imageView.setImageDrawable(imageDrawable);
				}
			});
			if (icon != null) {
				imageView.setImageDrawable(icon);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "InforDetailp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "InforDetailp");
	}
}
