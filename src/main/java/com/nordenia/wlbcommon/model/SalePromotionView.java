/*
 * Bundles the child views of one promotion list row. Every reference starts null and must be
 * assigned before use.
 */
package com.nordenia.wlbcommon.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SalePromotionView
{
	
	public View baseView=null;
	public TextView titleView=null;
	public TextView dateView=null;
	public TextView contextView=null;
	public TextView idView=null;
	public ImageView imageView=null;
	
}
