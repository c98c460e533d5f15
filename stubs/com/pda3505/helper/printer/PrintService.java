/*
 * Stand-in for the PDA-3505 printer helper (com.pda3505.helper.printer.PrintService): only the
 * image width setting the code writes (72 for 80 mm paper, 48 for 58 mm paper).
 */
package com.pda3505.helper.printer;

public class PrintService {
	public static int imageWidth = 48;
}
