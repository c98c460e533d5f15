/*
 * Stand-in for the Urovo device SDK scanner (android.device.ScanManager). There is no scan engine:
 * the scanner opens and takes the output mode (0 = broadcast), but no code is ever read.
 */
package android.device;

public class ScanManager {

	private boolean open;

	public ScanManager() {
	}

	public boolean openScanner() {
		open = true;
		return true;
	}

	public boolean switchOutputMode(int mode) {
		return open;
	}

	public boolean stopDecode() {
		return open;
	}

	public boolean closeScanner() {
		open = false;
		return true;
	}
}
