/*
 * Shows a paged list of sales promotions read from the local table t_sys_promotion and keeps that
 * table up to date from the server. onCreate wires the LoadMoreListView, adapter and click
 * handlers, loads the first page from the table, then asks NewMessageHelper to fetch new rows,
 * whose count is passed to the inherited appendGridData. A broadcast receiver, registered in
 * onStart and released in onStop or onDestroy, starts the same fetch when a promotion message
 * arrives. The receiverRegisted flag keeps registration and unregistration paired across these
 * lifecycle calls.
 */
package com.nordenia.wlbcommon.companyplatform;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.messages.NewMessageHelper;
import com.nordenia.wlbcommon.model.SalePromotionModel;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.RemoteTableToLocalTableHelper;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

public class SalesPromotionInfo extends InformationParent{

	private PromotionReceiver receiver = new PromotionReceiver();
	/**
	 * True only between a registerReceiver and its matching unregisterReceiver. Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered, and onStart
	 * may run many times.
	 */
	private boolean receiverRegisted = false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_salespromotion);
		getActionBar().setTitle(R.string.information_salespromotioninfo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		listview = (LoadMoreListView)findViewById(R.id.promotioninfo_listview);
		listview.setListItem(listModel);
		listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore(int more) {
				GetGridData(more,"t_sys_promotion");
			}
		});
		caption = this.getResources().getString(R.string.information_salespromotioninfo);
		
		mAdapter = new SalePromotionAdapter(SalesPromotionInfo.this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new ListviewOnItemClick());
		listview.setOnItemLongClickListener(new ListviewOnLongClick());	
		
		// Shows what is already stored locally, from offset 0, before the network fetch. The false
		// marks this append as not triggered by a push message.
		GetGridData(0,"t_sys_promotion");
		refreshNewMessage(false);
	}
	
	@Override
	protected void deleteItemInfo(int position) {
		SalePromotionModel item = listModel.get(position);
		// position indexes listModel, and the model's id is matched against the table's rec
		// column, so only that one stored row is removed.
		db.execSQL(String.format("delete from t_sys_promotion where rec = %s",item.id));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!receiverRegisted){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.nordenia.wlb.service.MESSAGE_PROMOTION");
			// Priority orders this receiver among receivers of the same ordered broadcast.
			// Together with abortBroadcast in onReceive, receivers of lower priority never see the
			// message.
			filter.setPriority(20);
			// Passing the permission means only senders holding MESSAGE_PERMISSION can deliver
			// this action to the receiver.
			mContext.registerReceiver(receiver, filter, WlbMiddlewareApplication.MESSAGE_PERMISSION, null);
			receiverRegisted = true;
		}
	}  

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "SalesPromotionInfop");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "SalesPromotionInfop");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// stay registered while the screen is locked
		if(isLockScreen()||!receiverRegisted)
			return;
		mContext.unregisterReceiver(receiver);
		receiverRegisted = false;
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the case where onStop returned early while the screen was locked, leaving the
		// receiver registered.
		if(receiverRegisted){
			mContext.unregisterReceiver(receiver);
			receiverRegisted = false;
		}
	}
	
	/**
	 * Fetches new promotions with FuncType "GetPromotion" into t_sys_promotion under the tag
	 * "promotion", then appends the loaded rows. An HTTP error still reaches onLoaded, with a
	 * count of 0. comeFromPush is handed through unchanged to appendGridData.
	 */
	private void refreshNewMessage(final boolean comeFromPush) {
		new NewMessageHelper(mContext).refreshNewMessage("GetPromotion", "t_sys_promotion", "promotion",new RemoteTableToLocalTableHelper.OnLoadOver(){  
        	@Override  
            public void onLoaded(int count)  
            {  
        		appendGridData(count,"t_sys_promotion",comeFromPush);
            } 
		});
	}
	
	private class PromotionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nordenia.wlb.service.MESSAGE_PROMOTION")){
				refreshNewMessage(true);
				// Stops the ordered broadcast here, so it is handled once by this screen and not
				// passed on to lower-priority receivers.
				abortBroadcast();
			}
		}
	}
}
