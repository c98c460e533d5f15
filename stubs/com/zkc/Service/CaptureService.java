/*
 * Stand-in for the ZKC scanner service (com.zkc.Service.CaptureService). On the device it reads the
 * built-in scanner and broadcasts each code with the action "com.zkc.scancode22"; without that
 * scanner the stand-in service starts and runs but never broadcasts a code.
 */
package com.zkc.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CaptureService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
