/*
 * Shows a bill list as ticket text and prints it through the printer path that the device model
 * selects. onCreate reads the voucher type and rows from the intent, sizes the text to the paper
 * width, renders a preview and restores a saved remark. On the ww808_emmc model it also opens a
 * serial-port printer whose handler reports connection and printer status. printContent builds the
 * full ticket with resultFormated and sends it to the PrinterManager page printer on i9000s, to
 * the serial port on ww808_emmc when isPDA is true, and to the ESC printer otherwise.
 */
package com.nordenia.wlbcommon.bills;

import android.device.PrinterManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.synelia.PrinterEscCmd;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.pda3505.helper.printer.PrintService;
import com.pda3505.printer.PrinterClassSerialPort;

import java.util.ArrayList;
import java.util.Date;

public class BillListPrint extends ABillPrint {
	/**
	 * Static, so every instance shares it; it is assigned and used only on the ww808_emmc model,
	 * and onDestroy closes it there.
	 */
	public static PrinterClassSerialPort printerClass  = null;
	/**
	 * Rows of column strings from the intent; both the on-screen preview and the printed ticket
	 * are built from them.
	 */
	ArrayList<ArrayList<String>> billlist;
	/**
	 * Defaults to 0 when the intent has no vchtype, and 0 turns off saving and restoring the
	 * remark.
	 */
	Integer vchtype;
	PrinterEscCmd printer = new PrinterEscCmd();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vchtype = getIntent().getIntExtra("vchtype", 0);
		billlist = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("billlist");
		initConfigArgsFromDB();
		// setCharPerLine must run before displayBillData so that contentFormated wraps the preview
		// at the current charPerLine.
		setCharPerLine();
		displayBillData();
		loadCacheMsg();
		ww808_emmcInit();
	}
	
	/**
	 * Only on ww808_emmc does this build a handler for the serial printer's callbacks and open the
	 * port; on other models printerClass stays null.
	 */
	private void ww808_emmcInit(){
		if(android.os.Build.MODEL.equals("ww808_emmc")){
			Handler mhandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 1:
						// connection state change
						switch (msg.arg1)
						{
						case 4:
							ShowMsg("LOSE_CONNECT");
							break;
						case 2:
							ShowMsg("STATE_CONNECTING");
							break;
						case 5:
							ShowMsg("FAILED_CONNECT");
							break;
						case 6:
						{
							//打印设备初始化
							byte[] data = {0x1b, 0x2b};
							// The printer gets its init bytes as soon as the connection succeeds,
							// before any ticket can be sent to it.
							printerClass.write(data);
							ShowMsg("SUCCESS_CONNECT");
							break;
						}
						}
						break;
					case 2:
						// data read from the printer
						byte[] readBuf = (byte[]) msg.obj;
						// Only the first byte is tested against single status codes; any other
						// reply is decoded as text over its first arg1 bytes to find the paper
						// width.
						if(readBuf[0] == 0x13) {
							// flow control byte, ignored
						}
						else if(readBuf[0] == 0x11) {
							// flow control byte, ignored
						}
						else if(readBuf[0] == 0x08)
							ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_nopaper));
						else if(readBuf[0] == 0x01) {
							// ignored
						}
						else if(readBuf[0] == 0x04)
							ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_hightemperature));
						else if(readBuf[0] == 0x02)
							ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_lowpower));
						else
						{
							String readMessage = new String(readBuf, 0, msg.arg1);
							// "800" is tested before "580", so a reply containing both selects 72,
							// and a reply containing neither leaves imageWidth unchanged.
							if(readMessage.contains("800"))//80mm
							{
								PrintService.imageWidth = 72;
								Toast.makeText(getApplicationContext(), "80mm",
                                         Toast.LENGTH_SHORT).show();
							}
							else if(readMessage.contains("580"))//58mm
							{
								PrintService.imageWidth = 48;
								Toast.makeText(getApplicationContext(), "58mm",
                                         Toast.LENGTH_SHORT).show();
							}
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
			printerClass = new PrinterClassSerialPort(mhandler);
			printerClass.open(BillListPrint.this);
		}
		
	}
	private void ShowMsg(String msg) {
		Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded by the same model check that opened the port, because printerClass stays null on
		// other models.
		if(android.os.Build.MODEL.equals("ww808_emmc"))
			printerClass.close(BillListPrint.this);
	}

	@Override
	protected void setCharPerLine() {
		// Example: papersize 0 gives 30 characters per line; a screen width of 720 at density 2
		// gives fontSize 720 / 30 = 24, reduced to 22 below on models other than ww808_emmc.
		if (papersize == 0) {
			charPerLine = 30;
			spaceSize = 0.4;
		} else if (papersize == 1) {
			charPerLine = 46;
			spaceSize = 0.4;
		} else {
			charPerLine = 80;
			spaceSize = 0.8;
		}

		double density = mContext.getResources().getDisplayMetrics().density;

		fontSize = DisPlayUtil.getScreenWidth(mContext) / charPerLine;
		// Above density 2 the width is scaled by 2 / density, e.g. 1080 px at density 3 with 46
		// characters gives 1080 * 2 / 3 / 46 ≈ 15.65.
		if(density > 2){
			fontSize = (float) (DisPlayUtil.getScreenWidth(mContext) * 2.0 / mContext.getResources().getDisplayMetrics().density / charPerLine);
		}

		if (papersize == 0 && !android.os.Build.MODEL.equals("ww808_emmc")) {
			fontSize -= 2;
		}
		// ww808_emmc skips the papersize-0 reduction and gets 8 added instead, whatever the paper
		// size.
		if(android.os.Build.MODEL.equals("ww808_emmc"))
			fontSize += 8;
		billcontext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		billcomment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
	}

	@Override
	protected void saveInputMsg() {
		super.saveInputMsg();
		// The remark is stored under a key such as "billlist_5", so each voucher type keeps its
		// own remark.
		if (vchtype != 0)
			shareUtil.save("billlist_" + vchtype, billcomment.getText().toString());
	}

	@Override
	protected void loadCacheMsg() {
		super.loadCacheMsg();
		if (vchtype != 0)
			billcomment.setText(shareUtil.get("billlist_" + vchtype));
	}

	@Override
	protected void displayBillData() {
		super.displayBillData();
		billcontext.setText(contentFormated());
	}

	/**
	 * Builds the ticket that is actually printed: it starts with a blank line on i9000s, adds the
	 * remark only when it is non-empty, and ends with four line breaks.
	 */
	private String resultFormated() {
		TicketFormater formater = new TicketFormater(this);

		formater.setTicketWidth(charPerLine);
		if (android.os.Build.MODEL.equals("i9000s"))
			formater.returnToNextLine();
		formater.addNormal(getRString(R.string.BillPrint_sub_operator) + WlbMiddlewareApplication.LOGINNAME);
		formater.addNormal(getRString(R.string.BillPrint_sub_printtime) + ComFunc.DateTimeToString(new Date()));
		// Ratios passed to addBillList to place the bill list columns across the ticket width.
		double[] colposratio = { 0.5, 0.2, 0.1 };
		formater.addBillList(billlist, colposratio);

		if (billcomment.getText().toString().compareTo("") != 0) {
			formater.addNormal(getResources().getString(R.string.buluetoothprintremark) + billcomment.getText().toString());
		}

		formater.returnToNextLine();
		formater.returnToNextLine();
		formater.returnToNextLine();
		formater.returnToNextLine();
		return formater.getResult();
	}

	/**
	 * Preview text for billcontext, with the same header and bill list as resultFormated but no
	 * remark and no extra line breaks.
	 */
	private String contentFormated() {
		TicketFormater formater = new TicketFormater(this);

		formater.setTicketWidth(charPerLine);
		formater.addNormal(getRString(R.string.BillPrint_sub_operator) + WlbMiddlewareApplication.LOGINNAME);
		formater.addNormal(getRString(R.string.BillPrint_sub_printtime) + ComFunc.DateTimeToString(new Date()));
		double[] colposratio = { 0.5, 0.2, 0.1 };
		formater.addBillList(billlist, colposratio);
		return formater.getResult();
	}

	@Override
	protected void printContent(boolean isPDA) {
		super.printContent(isPDA);

		if (android.os.Build.MODEL.equals("i9000s")) {
			doprintwork(resultFormated());
		}else if(android.os.Build.MODEL.equals("ww808_emmc")){
			// isPDA chooses the built-in serial printer; otherwise this branch and the default
			// branch use the ESC printer, and a false return shows a toast asking for a Bluetooth
			// printer to be connected.
			if(isPDA){
				printerClass.printText(resultFormated());
			}else if (!printer.escPrintText(resultFormated())) {
				Toast.makeText(getApplicationContext(), "请先连接蓝牙打印设备", Toast.LENGTH_SHORT).show();
			}
		}else {
			if (!printer.escPrintText(resultFormated())) {
				Toast.makeText(getApplicationContext(), "请先连接蓝牙打印设备", Toast.LENGTH_SHORT).show();
			}
		}
	}

	//获取行数
	private int linecount(String text) {
		// split drops trailing empty strings, so the four closing line breaks from resultFormated
		// add nothing to the count.
		String[] arrays = text.split("\n");
		return arrays.length;
	}

	private void doprintwork(String msg) {
		PrinterManager printer = new PrinterManager();
		int count = linecount(msg);
		int lineHeight = 36;
		// count / 10 is integer division, so Math.round has nothing to round. Examples: 25 lines
		// give e = 2 and a line height of 34; 15 lines give e = 1, reset to 44, then 43; 100 lines
		// give 26, which is raised to 30.
		int e = (int) Math.round((double) (count / 10));
		if (e <= 1)
			lineHeight = 44;

		lineHeight -= e;
		if (lineHeight < 30)
			lineHeight = 30;
		int height = count * lineHeight;
		// The page is 384 wide and exactly count * lineHeight tall, e.g. 25 * 34 = 850, with the
		// text drawn from the top-left corner at size 24.
		printer.setupPage(384, height);
		printer.drawTextEx(msg, 0, 0, height, -1, "黑体", 24, 0, 0, 0);
		printer.printPage(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics start and end under the same page name in onResume and onPause.
		StatService.onPageStart(this, "BillListPrintp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BillListPrintp");
	}
}
