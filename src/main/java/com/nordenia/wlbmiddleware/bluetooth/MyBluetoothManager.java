/*
 * Lets the app pick a Bluetooth device through the system device picker, connect to it over an
 * RFCOMM socket on a background thread, and then either pass scanned text to a listener or send
 * print data. A caller gets the shared instance with a Context and calls getBluetoothDevice. If
 * the adapter is off, a state receiver is registered and the user is asked to enable Bluetooth;
 * otherwise a selection receiver is registered and the picker is launched. The selection receiver
 * hands the device to connectToDevice, which shows a progress dialog and starts ConnectThread.
 * Results reach the handler's thread through a static Handler, and the context, dialog, thread,
 * listener and both registration flags are static and shared by all callers.
 */
package com.nordenia.wlbmiddleware.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.DialogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class MyBluetoothManager {

	/**
	 * These action strings are used to launch the picker activity and to match its broadcast in
	 * the selection receiver.
	 */
	private final String ACTION_DEVICE_SELECTED = "android.bluetooth.devicepicker.action.DEVICE_SELECTED";
	private final String ACTION_LAUNCH = "android.bluetooth.devicepicker.action.LAUNCH";
	/**
	 * Passed to createInsecureRfcommSocketToServiceRecord in run to open the RFCOMM channel.
	 */
	private final String SerialPortServiceClass_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private BluetoothSelectedReceiver selectedReceiver;
	private BluetoothEnabledReceiver enabledReceiver;
	/**
	 * A weak reference does not keep the context from being collected; every use goes through
	 * get().
	 */
	private static WeakReference<Context> mContext;
	/**是否已经反注册了已选择设备的广播接收器*/
	private static boolean hasSelectedReceiverUnregister = true;
	/** 是否已经反注册了检测蓝牙是否已经开启的广播接收器 */
	private static boolean hasEnableReceiverUnregister = true;
	private static ProgressDialog mProgressDialog;
	/**
	 * The single live connection: connectToDevice releases the previous thread before replacing
	 * it, and isBluetoothConnected reads it.
	 */
	private static ConnectThread thread;
	/**
	 * 蓝牙设备类型
	 */
	public static enum BluetoothDeviceType {
		/**
		 * 扫描枪
		 */
		BAR_CODE_SCANNER,
		/**
		 * 打印机
		 */
		PRINTER;
	}

	/**
	 * Codes for mHandler: scanned text goes to the listener, and a failure text is shown as a
	 * dialog.
	 */
	private static final int MSG_RECEIVEDATA = 0;
	private static final int MSG_DIALOG = 1;
	/**
	 * 当前要获取的蓝牙设备类型
	 */
	private BluetoothDeviceType deviceType;
	/**
	 * 扫描成功的接口
	 */
	private static OnScanSucessListener mScanListener;
	/**
	 * 当前选择的蓝牙设备
	 */
	private BluetoothDevice selectedDevice;

	/**
	 * Created eagerly; getInstance only swaps its context, so all callers share the same receivers
	 * and selectedDevice.
	 */
	private static MyBluetoothManager instance = new MyBluetoothManager();

	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, so
	 * ConnectThread posts here to reach that thread's queue.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECEIVEDATA:
				try {
					if (mScanListener != null)
						mScanListener.onReceiveData(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_DIALOG:
				// The failure path closes the progress dialog here before showing the reason; the
				// success path closes it from the connecting thread.
				closeProgressDialog();
				DialogFactory.ToastDialog(mContext.get(), msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	public static MyBluetoothManager getInstance(Context context) {
		instance.setContext(context);
		return instance;
	}

	public MyBluetoothManager() {
		selectedReceiver = new BluetoothSelectedReceiver();
		enabledReceiver = new BluetoothEnabledReceiver();
	}

	private void setContext(Context context) {
		// Receivers registered on the previous context are unregistered before the context
		// changes; passing the same context keeps existing registrations.
		if (mContext == null || mContext.get() != context) {
			unRegister();
			mContext = new WeakReference<Context>(context);
		}
	}
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
	 * which is why each flag is kept in step with its registration.
	 */
	private void unRegister() throws IllegalArgumentException {
		if (!hasSelectedReceiverUnregister && mContext != null) {
			mContext.get().unregisterReceiver(selectedReceiver);
			hasSelectedReceiverUnregister = true;
		}
		if (!hasEnableReceiverUnregister && mContext != null) {
			mContext.get().unregisterReceiver(enabledReceiver);
			hasEnableReceiverUnregister = true;
		}
	}
	/**
	 * 将已选择设备的广播接收器标记为已反注册
	 */
	public static void toogleTag() {
		if (!hasSelectedReceiverUnregister)
			hasSelectedReceiverUnregister = true;
	}

	public static void destroy() {
		if(instance!=null){
			try {
				// Calling finalize directly unregisters both receivers and releases the
				// connection; the instance stays usable, and a later getBluetoothDevice registers
				// again as needed.
				instance.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		unRegister();
		realeaseConnection();
		super.finalize();
	}

	private void enableBlueTooth() {
		IntentFilter enableFileter = new IntentFilter();
		enableFileter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		// Registering only while the flag is true prevents registering the same receiver twice
		// when enabling is requested repeatedly.
		if (hasEnableReceiverUnregister && mContext != null) {
			mContext.get().registerReceiver(enabledReceiver, enableFileter);
			hasEnableReceiverUnregister = false;
		}
		Intent enableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The system prompt enables the adapter; the state receiver then continues to device
		// selection once STATE_ON arrives.
		mContext.get().startActivity(enableIntent);
	}

	/**
	 * 返回当前蓝牙是否已连接
	 */
	public static boolean isBluetoothConnected() {

		// isConnected disconnects the thread when its socket is gone, so this check can close
		// streams as a side effect.
		return thread != null && !thread.isInterrupted() && thread.isConnected();
	}

	/**
	 * 获取一个指定类型的蓝牙设备
	 * 
	 * @param type
	 *            要获取的设备类型
	 */
	public void getBluetoothDevice(BluetoothDeviceType type) {
		// Stored first because ConnectThread reads it after the socket connects, to choose between
		// reading and writing.
		deviceType = type;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (!adapter.isEnabled()) {// 如果当前蓝牙为未开启状态
				enableBlueTooth();
			} else {// 如果当前蓝牙为开启状态
				selecteDevice();
			}
		} else {
			ToastUtil.showMessage(mContext.get(),
					R.string.MyBluetoothManager_msg_nobluetooth);
		}
	}



	private void connectToDevice(BluetoothDevice selectedDevice) {
		// Closes any earlier connection so that at most one socket is open.
		realeaseConnection();
		this.selectedDevice = selectedDevice;

		// 创建连接线程
		thread = new ConnectThread(selectedDevice);
		// The dialog exists before the thread starts, so the thread's closeProgressDialog always
		// finds it.
		createProgressDialog(selectedDevice.getName());
		thread.start();
	}
	public void realeaseConnection(){
		if(thread!=null){
			thread.disconnect();
			thread = null;
		}
	}
	private void selecteDevice() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DEVICE_SELECTED);

		// The receiver unregisters itself on the first selection and resets the flag, so each
		// picker launch registers it at most once.
		if (hasSelectedReceiverUnregister) {
			mContext.get().registerReceiver(selectedReceiver, filter);
			hasSelectedReceiverUnregister = false;
		}

		// The picker reports its choice as an ACTION_DEVICE_SELECTED broadcast, which is why the
		// receiver is registered before launching it.
		Intent dialog = new Intent(ACTION_LAUNCH)
				.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		mContext.get().startActivity(dialog);
	}

	/**
	 * Holds a single listener: a new one replaces the previous one, and once it is removed the
	 * handler discards scanned data.
	 */
	public static void setOnScanSucessListener(OnScanSucessListener scanListener) {
		mScanListener = scanListener;
	}

	public static void removeScanSucessListener() {
		mScanListener = null;
	}

	public interface OnScanSucessListener {

		public void onReceiveData(String data);
	}

	private void afterEnableBluetooth() {
		// 蓝牙已开启，即可选择设备
		selecteDevice();
	}

	private void createProgressDialog(String deviceName) {
		// Reused while it is open; closeProgressDialog nulls it, so the next connection builds a
		// dialog on the current context.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext.get());
		}
		mProgressDialog
				.setMessage(String
						.format(WlbMiddlewareApplication
								.getInstance()
								.getString(
										R.string.MyBluetoothManager_sub_connecting)
								+ "...", deviceName));
		// Not cancelable, so it stays up until the connection succeeds or the handler reports
		// failure.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private static void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void print(String content) {
		if (isBluetoothConnected()) {
			try {
				// Text longer than 512 characters is sent in 512-character slices, each encoded
				// separately with a 200 ms pause after it; for example, 1100 characters go out as
				// 0–512, 512–1024 and 1024–1100.
				if (content.length() > 512) {
					int length = content.length();
					int index = 0;
					String tmp;
					do {
						if (index + 512 > length)
							tmp = content.substring(index, length);
						else
							tmp = content.substring(index, index + 512);
						thread.print(tmp.getBytes("GB2312"));
						// 打印一次后等待
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						index += 512;
					} while (index < length);
				} else {
					thread.print(content.getBytes("GB2312"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Any encoding or write error closes the connection.
				thread.disconnect();
			} catch (IOException e) {
				thread.disconnect();
				e.printStackTrace();
			}

		}
	}

	private class BluetoothEnabledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The receiver removes itself once the state reaches STATE_ON. The flag must be
				// set true here so that unRegister does not unregister it a second time.
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				// Other states are ignored, so the receiver stays registered through intermediate
				// states; a missing extra reads as STATE_OFF and keeps it waiting.
				if (state == BluetoothAdapter.STATE_ON) {
					context.unregisterReceiver(this);
					hasEnableReceiverUnregister = true;
					afterEnableBluetooth();
				}
			}
		}
	}

	private class BluetoothSelectedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_DEVICE_SELECTED.equals(action)) {
				// Unregisters on the first selection, so another pick needs another picker launch.
				context.unregisterReceiver(this);
				hasSelectedReceiverUnregister = true;
				// 得到蓝牙设备对象
				BluetoothDevice obj = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device whose name equals the current one gets an "already connected" toast
				// instead of a reconnect; matching is by name only, and a device with a null name
				// always connects.
				if (selectedDevice != null
						&& obj.getName() != null
						&& obj.getName().equals(selectedDevice.getName())) {
					ToastUtil
							.showMessage(
									context,
									R.string.MyBluetoothManager_msg_hasconnected);
				} else {
					selectedDevice = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					connectToDevice(selectedDevice);
				}
			}
		}
	}

	/**
	 * Owns one socket and its streams: run connects, then either reads in a loop for a scanner or
	 * opens the output stream and returns for a printer, leaving print to write from other
	 * threads.
	 */
	public class ConnectThread extends Thread {
		private BluetoothDevice mDevice;

		public BluetoothSocket mSocket;

		private OutputStream mOutStream;

		private InputStream mStream;

		public ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}


		/**
		 * Closes input, output and socket in that order; the disconnect toast appears only when a
		 * socket was open. On IOException every reference is dropped at once. Clearing the outer
		 * selectedDevice lets the same device be picked again.
		 */
		private void disconnect() {
			try {
				if (mStream != null) {
					mStream.close();
					mStream = null;
				}
				if (mOutStream != null) {
					mOutStream.close();
					mOutStream = null;
				}
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
					if (mContext != null) {
						ToastUtil
								.showMessage(
										mContext.get(),
										String.format(
												WlbMiddlewareApplication
														.getInstance()
														.getString(
																R.string.MyBluetoothManager_sub_disconnect),
												mDevice.getName()));
					}
				}
				mDevice = null;
				selectedDevice = null;
			} catch (IOException e) {
				mStream = null;
				mOutStream = null;
				mSocket = null;
				mDevice = null;
				selectedDevice = null;
				e.printStackTrace();
			}
		}

		@Override
		protected void finalize() throws Throwable {
			disconnect();
			super.finalize();
		}
		
		/**
		 * A missing or closed socket, or any exception during the check, disconnects before
		 * returning false, so a false result also clears selectedDevice.
		 */
		public boolean isConnected() {
			boolean result=false;
			try {
				result=mSocket!=null&&mSocket.isConnected();
				if(!result) {
					disconnect();
				}
			} catch (Exception e) {
				disconnect();
				e.printStackTrace();
				result=false;
			}
			return result;
		}

		@Override
		public void run() {
			try {
				// 这里创建BluetoothSocket
				mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID
						.fromString(SerialPortServiceClass_UUID));
				// 这里连接BluetoothSocket
				mSocket.connect();
				// 关闭连接对话框,并显示成功的Toast
				closeProgressDialog();
				ToastUtil
						.showMessage(
								mContext.get(),
								String.format(
										WlbMiddlewareApplication
												.getInstance()
												.getString(
														R.string.MyBluetoothManager_sub_connectsuccess),
										mDevice.getName()));
			} catch (IOException e) {
				e.printStackTrace();
				// Failure is reported through mHandler so the dialog is closed and the reason
				// shown on the handler's thread; the socket is closed and state cleared before
				// returning.
				Message msg = new Message();
				msg.what = MSG_DIALOG;
				msg.obj = String.format(
						WlbMiddlewareApplication.getInstance().getString(
								R.string.MyBluetoothManager_sub_failreason),
						mDevice.getName());
				mHandler.sendMessage(msg);
				// 如果连接失败,就将其设置为null
				if (mSocket != null) {
					try {
						mSocket.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
				}
				selectedDevice = null;
				mDevice = null;
				mSocket = null;
				return;
			}

			try {
				if (deviceType == BluetoothDeviceType.BAR_CODE_SCANNER) {// 扫描枪类型的蓝牙设备
					mStream = mSocket.getInputStream();
					// Each read yields up to 1024 bytes and one onReceiveData call, decoded with
					// the platform default charset, so a scan split across reads arrives as two
					// strings.
					byte[] byteBuffer = new byte[1024];
					int bytelen = 0;
					do {
						try {
							bytelen = mStream.read(byteBuffer);
							String data = new String(byteBuffer, 0, bytelen);// 获得扫描到的数据
							
							Message msg = new Message();
							msg.what = MSG_RECEIVEDATA;
							msg.obj = data;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// A read of 0 bytes, end of stream (where building the String with -1
							// throws) or any other exception ends the loop, and the connection is
							// then closed.
							bytelen = -1;
						}
					} while (bytelen > 0);
					disconnect();
				} else {
					// The thread ends here while the output stream stays open for print.
					mOutStream = mSocket.getOutputStream();
				}
			} catch (IOException e) {
				e.printStackTrace();
				disconnect();
			}
		}

		/**
		 * Synchronized on this thread object so concurrent calls do not interleave within one
		 * write; a call made before the output stream exists is skipped.
		 */
		private synchronized void print(byte[] content) throws IOException {
			if (mOutStream != null) {
				mOutStream.write(content);
				mOutStream.flush();
			}
		}
	}

	

}
