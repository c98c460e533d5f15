/*
 * Builds Android dialogs from plain strings or resource ids: a styled waiting dialog, one-button
 * notices, confirm prompts, item pickers and quit prompts that end the process. Every AlertDialog
 * here is built and shown inside its method. creatRequestDialog instead returns its dialog
 * unshown, so the caller decides when to show and dismiss it.
 */
package com.nordenia.wlbmiddleware.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;

import java.util.List;

/**
 * 
 * 
 * @description	对话框工厂
 */
public class DialogFactory {

	/**
	 * 等待对话框
	 * @param context 上下文
	 * @param TipSource 等待对话框要显示的提示资源
	 * @return 创建好的等待对话框
	 */
	public static Dialog creatRequestDialog(Context context,int TipSource) {
		// getString throws if TipSource is not a valid string id; an empty resource string falls
		// through to the default sending_request text below.
		String tip =context.getResources().getString(TipSource).toString();
		Dialog customProgressDialog = new Dialog(context,
				R.style.dialog);
		// The layout must be set before findViewById, or tvLoad is not found and tvTip is null.
		customProgressDialog.setContentView(R.layout.dialog_layout);
		TextView tvTip = (TextView) customProgressDialog.findViewById(R.id.tvLoad);
		if(tip==null||tip.length()==0){
			tvTip.setText(R.string.sending_request);
		}else{
			tvTip.setText(tip);
		}
		return customProgressDialog;
	}
	
	/**
	 * 一个按钮的对话框
	 * @param context 上下文
	 * @param TitleSource 标题资源
	 * @param TipSource 消息资源
	 */
	public static void ToastDialog(Context context,int TitleSource,int TipSource){
		String title =context.getResources().getString(TitleSource).toString();
		String tip =context.getResources().getString(TipSource).toString();

		// A null listener on the positive button means tapping it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(tip)
				.setPositiveButton(R.string.determine,null).create().show();
	}

	
	/**
	 * 一个按钮的对话框
	 * @param context 上下文
	 * @param TitleSource 标题资源
	 * @param Tip 消息
	 */
	public static void ToastDialog(Context context,int TitleSource,String Tip){
		String title =context.getResources().getString(TitleSource).toString();

		new AlertDialog.Builder(context).setTitle(title).setMessage(Tip)
				.setPositiveButton(R.string.determine,null).create().show();
	}
	
	
	/**
	 * 一个按钮的对话框
	 * @param context 上下文
	 * @param Tip 消息
	 */
	public static void ToastDialog(Context context,String Tip){
	
		// Same one-button notice without a title, for a ready-made message string.
		new AlertDialog.Builder(context).setMessage(Tip)
				.setPositiveButton(R.string.determine,null).create().show();
	}
	

	public static void confirm(Context context,String message,DialogInterface.OnClickListener onOk)
	{
		
		// onOk runs only for the confirm button; cancel just closes the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.prompt)//设置对话框标题  
	    	
		 .setIcon(android.R.drawable.ic_dialog_alert)//设置对话框图标
		 .setPositiveButton(R.string.confirm, onOk).setNegativeButton(R.string.cancel, null)
		 .setMessage(message)
		 .show();
	}
	
	
	/**
	 * 示简单信息提示框。参数为普通的字符串。
	 * @param ctx
	 * 			调用当前方法的Activity
	 * 
	 * @param msg
	 * 			弹出框显示的信息				
	 */
	public static void showSimpleMessageDialog( Context ctx,String msg ){
		// With no buttons, this dialog can be closed only by back or by tapping outside it.
		new AlertDialog.Builder(ctx)
		.setMessage(msg).create().show();
	}	
	
	
	public static void showSimpleMessageDialog( Context ctx, int rId ){
		new AlertDialog.Builder(ctx).
			setMessage(rId).create().show();
	}
	
	/**
	 * 弹出列表选择菜单dialog
	 * @param ctx 当前context
	 * @param items 选项
	 * @param title 标题
	 * @param listener 事件
	 */
	public static void showItemDialog(Context ctx,CharSequence[] items,String title,DialogInterface.OnClickListener listener )
	{
		// listener gets the tapped item's index in items as which; tapping an item also closes the
		// dialog.
		new AlertDialog.Builder(ctx).setTitle(title).setItems(items, listener).create().show();
	}
	
	/**
	 * 弹出列表选择菜单dialog
	 * @param ctx 当前context
	 * @param items 选项
	 * @param title 标题
	 * @param listener 事件
	 */
	public static void showItemDialog(Context ctx,String[] items,String title,DialogInterface.OnClickListener listener )
	{
		new AlertDialog.Builder(ctx).setTitle(title).setItems(items, listener).create().show();
	}
	
	/**
	 * 弹出列表选择菜单dialog
	 * @param ctx 当前context
	 * @param arrayid 选项数组资源
	 * @param title 标题
	 * @param listener 事件
	 */
	public static void showItemDialog(Context ctx,int arrayid,String title,DialogInterface.OnClickListener listener )
	{
		new AlertDialog.Builder(ctx).setTitle(title).setItems(arrayid, listener).create().show();
	}
	
	/**
	 * 弹出列表选择菜单dialog
	 * @param ctx 当前context
	 * @param items 选项
	 * @param title 标题
	 * @param listener 事件
	 */
	public static void showItemDialog(Context ctx,List<String> items,String title,DialogInterface.OnClickListener listener )
	{
		// A null or empty list leaves mitems null, and that null is passed on to the String[]
		// overload.
		String[] mitems=null;
		if(items!=null&&!items.isEmpty()){
			mitems=new String[items.size()];
			for(int i=0;i<items.size();i++){
				mitems[i]=items.get(i);
			}
		}
		
		showItemDialog(ctx,mitems,title,listener);
	}
	
	
	public static void showOneButtonMessageDialog( Context ctx, String msg, String rId,DialogInterface.OnClickListener listener ){
		// The single button is the negative one, labelled with the rId text.
		new AlertDialog.Builder(ctx)
		.setMessage(msg).setNegativeButton(rId, listener)
		.create().show();
	}	
	
	/**
	 * Resource-id variant: msgid and rId are string ids resolved by the builder.
	 */
	public static void showOneButtonMessageDialog( Context ctx, int msgid, int rId,DialogInterface.OnClickListener listener ){
		new AlertDialog.Builder(ctx).
			setMessage(msgid).setNegativeButton(rId, listener)
		.create().show();
	}
	
	/**
	 * Cancel only closes the prompt; OK ends the whole process.
	 */
	public static void showQuitDialog( Context ctx, String msg ) {
		new AlertDialog.Builder(ctx)
		.setMessage(msg)
		.setNegativeButton(R.string.label_cancel,null)
		.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Killing the app's own process ends it at once, without normal Activity teardown.
				Process.killProcess(Process.myPid());
			}
		})
		.create().show();
	}
	
	public static void showQuitDialog( Context ctx, String msg,DialogInterface.OnClickListener listener ) {
		new AlertDialog.Builder(ctx)
		.setMessage(msg)
		.setNegativeButton(R.string.label_cancel, null)
		.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// listener runs first so its work is done before the process is killed; listener
				// must not be null.
				listener.onClick(dialog, which);
				Process.killProcess(Process.myPid());
			}
		})
		.create().show();
	}
}
