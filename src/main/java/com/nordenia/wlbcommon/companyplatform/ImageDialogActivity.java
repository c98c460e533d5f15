/*
 * Shows a single image in a bare ImageView that fills the whole content view, loading it from the
 * "url" extra with AsyncImageLoader, and reports the page's start and end to StatService while it
 * is in the foreground.
 */
package com.nordenia.wlbcommon.companyplatform;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;

public class ImageDialogActivity extends Activity {
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = new ImageView(this);
		image.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(image);

		String imgurl = getIntent().getStringExtra("url");

		// An empty url leaves the view blank; otherwise a drawable returned directly by
		// loadDrawable is shown at once, and the callback sets the image whenever loading
		// completes.
		if (!imgurl.equals("")) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(true);
			Drawable icon = asyncImageLoader.loadDrawable(imgurl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					image.setImageDrawable(imageDrawable);
				}
			});
			if (icon != null) {
				image.setImageDrawable(icon);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "ImageDialogActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "ImageDialogActivityp");
	}

}
