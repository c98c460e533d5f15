/*
 * User settings screen: it shows the login name, fetches a QR code payload and draws it, opens
 * ChangePassword unless ComFunc.isDemoServer holds, and logs out through a confirm dialog that
 * ends by starting LoginActivity with isReload set. The QR request is started in onCreate before
 * the image view is looked up, so its success listener relies on running after onCreate has
 * assigned imgTwoDimensionCode.
 */
package com.nordenia.wlbfastcode.userconfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.zxing.WriterException;
import com.nordenia.wlbfastcode.LoginActivity;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserConfigActivity extends ActivitySupportParent {
	private TextView currentLoginName;
	/**
	 * Clickable rows for changing the password and for logging out; their listeners are set in
	 * onCreate.
	 */
	LinearLayout ll_updatePwd,ll_loginOut;
	private ImageView imgTwoDimensionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_userconfig);

		currentLoginName = (TextView)findViewById(R.id.currentLoginName);
		currentLoginName.setText(WlbMiddlewareApplication.LOGINNAME);
		// 显示二维码
		HttpUtils.httpGetObject(
				mContext,
				new String[] { "FuncType" },
				new String[] { "GetQRCode" },
				R.string.load_more,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// The whole response object, serialized as JSON text, becomes the QR
							// content rather than one field of it.
							String contentString = result.toString();// 二维码内容
							if (!contentString.equals("")) {
								Bitmap qrCodeBitmap = EncodingHandler
										.createQRCode(contentString, 450);// 450是二维码大小
								imgTwoDimensionCode.setImageBitmap(qrCodeBitmap);
							} else {
								Toast.makeText(UserConfigActivity.this, "没有用户信息",
										Toast.LENGTH_SHORT).show();
							}
						} catch (WriterException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// The request carries a json parameter with an empty value; the query
						// itself is chosen by FuncType GetQRCode.
						nameValuePairs.add(new BasicNameValuePair("json", ""));
						return true;
					}
				},new HttpAsyncTaskBase.OnHttpErroListener(){
					
					public void doHttpError() {
						ToastUtil.showMessage(mContext,
								R.string.connect_error);
					}
				}, false);

		imgTwoDimensionCode = (ImageView)findViewById(R.id.imgTwoDimensionCode);
		
		ll_updatePwd =(LinearLayout)findViewById(R.id.ll_updatePwd);
		ll_updatePwd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// On the demo server a notice is shown and the ChangePassword screen is
						// not opened.
						if(ComFunc.isDemoServer()){
							ToastUtil.showMessage(mContext,
									R.string.testserver_changepassword_info);
						}else{
							Intent mIntent = new Intent(UserConfigActivity.this,ChangePassword.class);
							startActivity(mIntent);
						}
					}
				});
		ll_loginOut = (LinearLayout) findViewById(R.id.ll_loginOut);
		ll_loginOut.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showLogoutDialog();
				
			}
			
		});
	}

	public void showLogoutDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.menu_detail_logout)
				.setPositiveButton(getRString(R.string.determine),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// changeUser and then doLogOut run before LoginActivity starts,
								// with isReload=true passed to it; finish then removes this
								// screen.
								changeUser();
								doLogOut();
								Intent intent = new Intent();
								intent.setClass(mContext
										.getApplicationContext(),
										LoginActivity.class);
								intent.putExtra("isReload", true);
								mContext.startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(getRString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Closes the screen; overridePendingTransition called right after finish applies the slide
	 * animations to this exit.
	 */
	public void closeButtonClick(View v) {
		finish();
		overridePendingTransition(R.anim.slide_left_in,
				 R.anim.slide_left_out);
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this,"UserConfigActivityp");  
	}
 
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"UserConfigActivityp");    
	}
}
