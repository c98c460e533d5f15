/*
 * Shows the about screen: it registers itself with the application, sets its title through either
 * the custom title bar or the system action bar, and wires an update button that starts an update
 * check. Page-view statistics are reported between onResume and onPause under one fixed page name.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.update.DownloadManage;

public class AboutActivity extends ActivitySupportParent {
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_about);
        // When the custom action bar flag is set, Title() fills the custom bar; otherwise the
        // platform action bar gets the title and an up arrow.
        if (WlbMiddlewareApplication.DEFINED_ACTIONBAR) {
        	Title(R.string.menu_detail_about);
        	
        } else {
        	getActionBar().setTitle(R.string.menu_detail_about);
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        }


        Button update = (Button) findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadManage downManger=new DownloadManage(mContext,true);
				downManger.checkDownload();
			}
		});
	}

	@Override
    public void onResume() {
    	super.onResume();
    	StatService.onPageStart(this, "AboutActivityp");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// The name must match the one passed to onPageStart so the statistics can pair the start
    	// and the end.
    	StatService.onPageEnd(this, "AboutActivityp");
    }
}
