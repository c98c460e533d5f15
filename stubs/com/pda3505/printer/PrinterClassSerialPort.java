/*
 * Stand-in for the PDA-3505 serial-port printer (com.pda3505.printer.PrinterClassSerialPort). There
 * is no serial port: open() reports a successful connection to the handler (what 1, arg1 6, as the
 * device does), and writing or printing succeeds while it is open.
 */
package com.pda3505.printer;

import android.content.Context;
import android.os.Handler;

import java.nio.charset.Charset;

public class PrinterClassSerialPort {

	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int STATE_CONNECTED = 6;

	private final Handler handler;
	private boolean open;

	public PrinterClassSerialPort(Handler handler) {
		this.handler = handler;
	}

	public boolean open(Context context) {
		open = true;
		if (handler != null)
			handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();
		return true;
	}

	public boolean close(Context context) {
		open = false;
		return true;
	}

	public boolean write(byte[] data) {
		return open;
	}

	/** the printer takes GBK text */
	public boolean printText(String text) {
		return write(text.getBytes(Charset.forName("GBK")));
	}
}
