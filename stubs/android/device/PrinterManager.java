/*
 * Stand-in for the Urovo device SDK printer (android.device.PrinterManager). There is no printer:
 * setupPage starts a page, drawTextEx puts text on it and printPage ends the page.
 * Return values follow the SDK: 0 for success, -1 without a page.
 */
package android.device;

public class PrinterManager {

	private StringBuilder page;

	public PrinterManager() {
	}

	public int setupPage(int width, int height) {
		page = new StringBuilder();
		return 0;
	}

	public int drawTextEx(String text, int x, int y, int width, int height, String fontName, int fontSize,
			int rotate, int style, int format) {
		if (page == null)
			return -1;
		page.append(text);
		return 0;
	}

	public int printPage(int rotate) {
		if (page == null)
			return -1;
		page = null;
		return 0;
	}
}
