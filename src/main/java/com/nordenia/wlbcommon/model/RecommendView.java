/*
 * Holds the views of one recommended-item row, matching RecommendModel's fields except context.
 * Each reference stays null until a caller assigns it.
 */
package com.nordenia.wlbcommon.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecommendView
{
	
	public View baseView=null;
	public TextView titleView=null;
	public TextView pfullnameView=null;
	public TextView priceView=null;
	public TextView urlView=null;
	public TextView idView=null;
	public ImageView imageView=null;
	
}
