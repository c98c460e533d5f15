/*
 * Shows a plain AlertDialog that lists items under a title and reports the chosen index to
 * listener. The SubmenuModel overload copies each model's name into an array in order and
 * delegates. It passes a null array when the list is null or empty.
 */
package com.nordenia.wlbcommon.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nordenia.wlbmiddleware.model.SubmenuModel;

import java.util.List;

public class DialogUtil {
	public static void showItemDialog(Context context,String[] items,String title,DialogInterface.OnClickListener listener){
		AlertDialog aDialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setItems(items, listener)
		.create();
		aDialog.show();
	}
	public static void showItemDialog(Context context,List<SubmenuModel> items,String title,DialogInterface.OnClickListener listener){
		String[] mitems = null;
		if(items!=null&&!items.isEmpty()){
			mitems = new String[items.size()];
			for(int i =0;i<items.size();i++){
				mitems[i]=items.get(i).name;
			}
		}
		showItemDialog(context, mitems, title, listener);
	}
}
