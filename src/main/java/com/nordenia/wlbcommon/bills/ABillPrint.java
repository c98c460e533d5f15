/*
 * Bluetooth print screen for a bill. It sizes the preview text to the chosen paper width and lets
 * the user enable Bluetooth, pick a device and connect through a shared BluetoothService. It calls
 * printContent when a print button is tapped. Subclasses fill in displayBillData, printContent,
 * loadCacheMsg and saveInputMsg; this class calls saveInputMsg and MyBluetoothManager.toogleTag on
 * every back path. Connecting runs in steps: Connect first asks to enable Bluetooth if needed,
 * then opens DeviceListActivity, and onActivityResult connects to the returned address.
 */
package com.nordenia.wlbcommon.bills;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synelia.BluetoothService;
import com.synelia.DeviceListActivity;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

public class ABillPrint extends ActivitySupport implements OnClickListener {

	protected Button btnPrint;

	protected Button btnConnect;

	protected Button btnDisconnect;

	protected Button btnConfig;

	protected TextView billcontext, billcomment;

	protected SharePreferenceUtil shareUtil;

	protected int vchtype;

	protected boolean printed = false;

	protected String connectedDevice = "";

	// 纸张大小
	protected int papersize;

	/**
	 * Labels for the paper-size dialog; the chosen index is stored as papersize, so 0, 1 and 2
	 * mean 58, 80 and 114 mm.
	 */
	protected static final String[] paperSize = {
	"58mm", "80mm","114mm" };

	/**
	 * Set by setCharPerLine from papersize: 30, 48 or 80 characters per line.
	 */
	protected int charPerLine;

	protected float fontSize;

	/**
	 * Set alongside charPerLine: 0.4 for papersize 0 or 1, 0.8 for any other value.
	 */
	protected double spaceSize;

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_Set = 3;
	// Name of the connected device
	private String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the services
	public static BluetoothService mService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_print);
		getActionBar().setTitle(R.string.bluetoothprint);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		btnPrint = (Button) findViewById(R.id.btnPrint);
		Button btnPrintpda = (Button) findViewById(R.id.btnPrintpda);
		// The PDA print button exists only on the ww808_emmc model; elsewhere it is hidden and
		// gets no listener.
		if (android.os.Build.MODEL.equals("ww808_emmc")) {
			btnPrintpda.setVisibility(View.VISIBLE);
			btnPrintpda.setOnClickListener(this);
		} else {
			btnPrintpda.setVisibility(View.GONE);
		}
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnDisconnect = (Button) findViewById(R.id.btnDisconnect);
		btnConfig = (Button) findViewById(R.id.btnConfig);
		billcontext = (TextView) findViewById(R.id.billcontext);
		// The comment view is cast to EditText so the user can type a note, while the field keeps
		// the TextView type.
		billcomment = (EditText) findViewById(R.id.billcomment);

		// On the i9000s model the connect and disconnect buttons are hidden and never wired, so no
		// connection is set up from this screen.
		if (android.os.Build.MODEL.equals("i9000s")) {
			btnConnect.setVisibility(View.GONE);
			btnDisconnect.setVisibility(View.GONE);
		} else {
			btnConnect.setOnClickListener(this);
			btnDisconnect.setOnClickListener(this);
		}
		btnPrint.setOnClickListener(this);
		btnConfig.setOnClickListener(this);
		shareUtil = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.BILL_LIST);
		// vchtype defaults to 0 when the caller passes no extra.
		vchtype = getIntent().getIntExtra("vchtype", 0);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter the screen shows a toast and closes.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙不能使用", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void BackTitleClick() {
		// Input is saved and the Bluetooth tag toggled the same way on the title back button, the
		// home button and the back key.
		saveInputMsg();
		MyBluetoothManager.toogleTag();
		super.BackTitleClick();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			saveInputMsg();
			MyBluetoothManager.toogleTag();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveInputMsg();
			MyBluetoothManager.toogleTag();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// mService stays null until Connect or the enable-Bluetooth result creates it, so nothing
		// is started before that.
		if (mService != null) {
			// Only start the service if it has not been started yet (state 0)
			if (mService.getState() == 0) {
				// Start the Bluetooth services
				mService.start();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only state-change, device-name and toast messages are handled; any other message from
			// the service is ignored.
			switch (msg.what) {
			case BluetoothService.MESSAGE_STATE_CHANGE:
				// connection state changed: nothing to do
				break;
			case BluetoothService.MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(
						"device_name");
				Toast.makeText(getApplicationContext(),
						"连接到" + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
			case BluetoothService.MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("toast"),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Handles both steps of the connect flow; results for REQUEST_Set or any other code fall
	 * through with no action.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				if (address != null) {
					BluetoothDevice device = mBluetoothAdapter
							.getRemoteDevice(address);
					// Attempt to connect to the device
					mService.connect(device);
				}
			}
			break;
		// After Bluetooth is enabled only the service is created; the user must tap Connect again
		// to pick a device.
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {

				// Initialize the BluetoothService to perform bluetooth
				// connections
				mService = new BluetoothService(this, mHandler);

			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * 配置打印数据
	 */
	protected void initConfigArgsFromDB() {
		// Reads the paper-size index that configPageSize stores under ipapersize.
		papersize = getConfigByInteger("ipapersize");
	}

	/**
	 * Derives charPerLine and the preview font size in dip from papersize and the screen. Example:
	 * papersize 0 on a 1080-pixel-wide screen with density 3 gives charPerLine 30 and fontSize
	 * 1080 * 2.0 / 3 / 30 = 24. That becomes 22 after the papersize-0 reduction; a ww808_emmc
	 * device skips the reduction and adds 8.
	 */
	protected void setCharPerLine() {
		if (papersize == 0) {
			charPerLine = 30;
			spaceSize = 0.4;
		} else if (papersize == 1) {
			charPerLine = 48;
			spaceSize = 0.4;
		} else {
			charPerLine = 80;
			spaceSize = 0.8;
		}
		double mDensity = mContext.getResources().getDisplayMetrics().density;
		fontSize = DisPlayUtil.getScreenWidth(mContext) / charPerLine;
		// Above density 2 the width is scaled by 2/density instead of being used as is.
		if (mDensity > 2) {
			fontSize = (float) ((DisPlayUtil.getScreenWidth(mContext) * 2.0 / (double) mContext
					.getResources().getDisplayMetrics().density) / (charPerLine));
		}
		if (papersize == 0 && !android.os.Build.MODEL.equals("ww808_emmc")) {
			fontSize -= 2;
		}
		if (android.os.Build.MODEL.equals("ww808_emmc")) {
			fontSize += 8;
		}
		billcontext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		billcomment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
	}

	protected void loadCacheMsg() {

	}

	protected void saveInputMsg() {

	}

	/**
	 * to config page size
	 */
	protected void configPageSize() {
		// The dialog preselects the current papersize. Picking an item stores it and recomputes
		// the sizes before redisplaying, so the preview uses the new font.
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.userconfig_printpapersize)
				.setSingleChoiceItems(paperSize, papersize,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								papersize = whichButton;
								setConfig("ipapersize", String.valueOf(whichButton));
								setCharPerLine();
								displayBillData();
							}
						}).create();
		dlg.show();
	}

	protected void displayBillData() {

	}

	protected void printContent(boolean pda) {

	}

	@Override
	public void onClick(View v) {
		// Any exception from a button action is caught below, printed, and followed by the same
		// toogleTag call used on exit.
		int viewid = v.getId();
		try {
			// Both branches print without PDA mode; only the PDA button passes true, and only on
			// ww808_emmc.
			if (viewid == R.id.btnPrint) {
				if (android.os.Build.MODEL.equals("i9000s")) {
					printContent(false);
				} else {
					printContent(false);
				}
			} else if (viewid == R.id.btnPrintpda) {
				if (android.os.Build.MODEL.equals("ww808_emmc")) {
					printContent(true);
				}
			} else if (viewid == R.id.btnConnect) {
				// Connect works in two steps. With Bluetooth off it requests enabling and stops;
				// with it on, it creates the service once and opens the device picker.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				} else {
					if (mService == null)
						mService = new BluetoothService(this, mHandler);
					Intent pintent = new Intent();
					pintent.setClass(this, DeviceListActivity.class);
					startActivityForResult(pintent, REQUEST_CONNECT_DEVICE);
				}
			} else if (viewid == R.id.btnDisconnect) {
				mService.stop();
			} else if (viewid == R.id.btnConfig) {
				configPageSize();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MyBluetoothManager.toogleTag();
		}
	}

}
