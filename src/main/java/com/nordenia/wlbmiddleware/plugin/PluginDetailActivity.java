/*
 * Shows the details of one plugin app, passed in as a serialized AppListModel, with a button that
 * either downloads and installs the plugin or launches it. RefreshUI checks by package name
 * whether the app is installed and swaps the button label and click listener to match. It runs in
 * onCreate and again in onResume, so the button changes once an install finishes and the user
 * comes back. The icon comes from AsyncImageLoader: a cached drawable shows at once, otherwise a
 * placeholder stays until the loader's callback replaces it.
 */
package com.nordenia.wlbmiddleware.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.model.ApkInfo;
import com.nordenia.wlbmiddleware.model.AppListModel;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.update.DownloadAsyncTask;
import com.nordenia.wlbmiddleware.update.DownloadCallback;
import com.nordenia.wlbmiddleware.update.DownloadInstall;

import java.io.File;

public class PluginDetailActivity extends ActivitySupportParent 
{
	 private Button item_openapp;
	 private AppListModel appList;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_detail);
		getActionBar().setTitle(R.string.plugin);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The "appList" extra must be present, because its imageurl is dereferenced right below.
		appList = (AppListModel) getIntent().getSerializableExtra("appList");
		ImageView item_image = (ImageView)findViewById(R.id.item_image);
		TextView  item_appname = (TextView)findViewById(R.id.item_appname);
		TextView item_detail = (TextView)findViewById(R.id.item_detail);
		item_openapp = (Button)findViewById(R.id.item_openapp);
		
		// An empty image URL skips the loader and shows the placeholder directly.
		if (appList.imageurl.equals(""))
		{
			item_image.setImageResource(R.drawable.message_placeholder_picture);
		}
		else
		{
			boolean IsOnly = true;
	    	AsyncImageLoader  asyncImageLoader = new AsyncImageLoader(IsOnly);
			Drawable cachedImage = asyncImageLoader.loadDrawable(appList.imageurl, new AsyncImageLoader.ImageCallback() 
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl)
				{
					item_image.setImageDrawable(imageDrawable);
				}
			});
			
			// loadDrawable returns a cached drawable when it has one; null means the image is
			// still loading and imageLoaded will set it later.
			if (cachedImage == null)
			{
				item_image.setImageResource(R.drawable.message_placeholder_picture);
			}
			else
			{
				item_image.setImageDrawable(cachedImage);
			}
		}
			
		item_appname.setText(appList.appname);
		item_detail.setText(appList.discription);
		
		RefreshUI(item_openapp);
	}
	
	private void RefreshUI(Button item_openapp)
	{
		// Not installed gives the download label and DownAppClickListener; installed gives the
		// open label and OpenAppClickListener.
		if (!ComFunc.isAvilible(mContext, appList.pakagename))
		{
			item_openapp.setText("开通");
			item_openapp.setOnClickListener(new DownAppClickListener(appList));
		}
		else
		{
			item_openapp.setText("打开");
			item_openapp.setOnClickListener(new OpenAppClickListener(appList));
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Runs on every resume, so an install done in the meantime turns the button into an open
		// button.
		RefreshUI(item_openapp);
		super.onResume();
	}
	
	class DownAppClickListener implements View.OnClickListener
	{
		private AppListModel appList = null;
		
	    public DownAppClickListener(AppListModel appList)
	    {
	        this.appList = appList;
	    }

	    @Override
	    public void onClick(View v)
	    {
	    	// With no network only an error toast is shown and no download starts.
	    	if(!ComFunc.isNetworkAvailable(mContext))
			{
				ToastUtil.showMessage(mContext, R.string.netserverwork_error);
			}
			else
			{
				ApkInfo apkinfo = new ApkInfo(appList.downurl,appList.version,appList.apksize, appList.apkcode, appList.apkname, appList.apklog);
				// The APK is saved in the app's default directory under its apkname;
				// DownloadInstall gets that path plus the version and code for the install step.
				String apkPath = WlbMiddlewareApplication.getDefalutDir(mContext,File.separator + apkinfo.getApkName());
				DownloadCallback downCallback = new DownloadInstall(mContext, apkPath, apkinfo.getApkVersion(),apkinfo.getApkCode());
				DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
				request.execute(apkinfo.getDownloadUrl(),apkPath);
			}
	    }
	}
	
	class OpenAppClickListener implements View.OnClickListener
	{
		private AppListModel appList = null;
		
	    public OpenAppClickListener(AppListModel appList)
	    {
	        this.appList = appList;
	    }

	    @Override
	    public void onClick(View v)
	    {
	    	// An explicit component built from the plugin's package and start activity launches it
	    	// directly, carrying one string extra under "arge1".
	    	ComponentName componetName = new ComponentName(appList.pakagename, appList.startactivity);
	    	Intent intent =new Intent();
	    	Bundle bundle=new Bundle();
			bundle.putString("arge1", "这是跳转过来的！来自apk1");
			intent.putExtras(bundle);
			intent.setComponent(componetName); 
			mContext.startActivity(intent);
	    }
	}
}
