/*
 * Builds a fixed-width text ticket in one StringBuffer: each public add or line method appends
 * formatted text in call order, and getResult returns everything appended so far. Widths are
 * counted in columns where a double-byte character takes two, measured either by GB2312 byte count
 * or by a per-character range check. Text is wrapped against ticketWidth, a static field shared by
 * every instance. Table methods give each column (int)(ticketWidth × fraction) columns and pad
 * cells with spaces. The index-based arrangeArgPosition records the padded first caption in
 * nameString, which the addBillDetail row loops later compare row names against.
 */
package com.nordenia.wlbmiddleware.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class TicketFormater {

	/**
	 * 每一行的最大字节数
	 */
	private static int ticketWidth = 30;

	/**
	 * Output buffer written by every append method; no method resets it, so one instance builds
	 * one ticket.
	 */
	private StringBuffer sb = new StringBuffer();
	private Context mContext;
	private String signWeight = "-";
	private String blankString = " ";
	/**
	 * Set only when the index-based arrangeArgPosition handles column 0, and null until then; the
	 * row loops of both addBillDetail overloads read it.
	 */
	private StringBuilder nameString;

	public TicketFormater(Context context) {
		mContext = context;
	}

	/**
	 * 设置小票行宽.
	 * 
	 * @param value
	 *            - 每一行的最大字节数
	 */
	public void setTicketWidth(int value) {
		// ticketWidth is static, so this changes the width for every TicketFormater instance,
		// including ones already partly filled. Above 2 is needed: otherwise cutStringPosition
		// returns 0 for a leading double-width character and the wrapping loops make no progress.
		ticketWidth = value;
	}

	/**
	 * 换行.
	 */
	public void returnToNextLine() {
		sb.append("\n");
	}

	/**
	 * 删除最后一个字符.
	 */
	public void deleteLastEmptyRow() {
		// Removes the last character whatever it is, normally a trailing newline; on an empty
		// buffer the index is -1 and deleteCharAt throws StringIndexOutOfBoundsException.
		int position = sb.length() - 1;
		sb.deleteCharAt(position);
	}

	/**
	 * 在小票数据列表附近加上统计字段.
	 * 
	 * @param list
	 *            - 数据列表
	 * @param titleCaption
	 *            - 统计字段列表
	 */
	public void addBillDetail(ArrayList<ArrayList<String>> list,
			ArrayList<String> titleCaption, double[] colWidthPer) {
		// Layout is separator, caption row, separator, data rows, closing dashes; colWidthPer
		// needs an entry for every caption and every cell of each row.
		CreateLine();
		for (int i = 0; i < titleCaption.size(); i++) {
			// Index 0 also stores the padded first caption in nameString, the threshold used in
			// the row loop.
			arrangeArgPosition(i, titleCaption.get(i), colWidthPer[i]);
		}
		CreateLine();
		for (int i = 0; i < list.size(); i++) {

			ArrayList<String> templist = list.get(i);

			for (int j = 0; j < templist.size(); j++) {
				// A first cell wider in GB2312 bytes than the padded name caption prints alone on
				// its own line, and the row continues under a blank padded to the first column so
				// later cells stay aligned. Example: width 30 and colWidthPer[0] 0.4 give a
				// 12-column caption, so a 14-byte name goes on its own line.
				if (j == 0
						&& getBytesLength(templist.get(0)) > getBytesLength(nameString.toString())) {
					sb.append(templist.get(0));
					returnToNextLine();
					arrangeArgPosition(blankString, colWidthPer[0], false);
				} else {
					// Other cells, including a short first cell, get one trailing space and are
					// padded to their column; a cell whose text is "null" prints as empty.
					ArrangeArgPosition(
							new StringBuilder(String.valueOf(templist.get(j)))
									.append(blankString).toString(),
							colWidthPer[j]);
				}
			}
			returnToNextLine();
		}
		// signWeight is one GB2312 byte, so this is ticketWidth dashes, e.g. 30.
		sb.append(dumpString(signWeight, ticketWidth
				/ getBytesLength(signWeight)));
		returnToNextLine();
	}

	/**
	 * 在小票数据列表附近加上统计字段.
	 * 
	 * @param list
	 *            - 数据列表
	 * @param titleCaption
	 *            - 统计字段列表
	 */
	@Deprecated
	public void addBillDetail(ArrayList<ArrayList<String>> list,
			ArrayList<String> titleCaption, double[] captionWidthPer,
			double[] colWidthPer) {
		// Captions here are padded through ArrangeArgPosition, which does not set nameString; the
		// row loop still compares against nameString, so an earlier index-based caption call must
		// have set it.
		CreateLine();
		for (int i = 0; i < titleCaption.size(); i++) {
			ArrangeArgPosition(titleCaption.get(i), captionWidthPer[i]);
		}
		CreateLine();
		for (int i = 0; i < list.size(); i++) {

			ArrayList<String> templist = list.get(i);

			for (int j = 0; j < templist.size(); j++) {
				if (j == 0
						&& getBytesLength(templist.get(0)) > getBytesLength(nameString.toString())) {
					sb.append(templist.get(0));
					returnToNextLine();
					// The blank under a long name is sized by captionWidthPer[0], while the other
					// cells use colWidthPer.
					arrangeArgPosition(blankString, captionWidthPer[0], false);
				} else {
					ArrangeArgPosition(
							new StringBuilder(String.valueOf(templist.get(j)))
									.append(blankString).toString(),
							colWidthPer[j]);
				}
			}
			returnToNextLine();
		}
		sb.append(dumpString(signWeight, ticketWidth
				/ getBytesLength(signWeight)));
		returnToNextLine();
	}

	public void addBillDetailNew(ArrayList<ArrayList<String>> list,
			ArrayList<String> titleCaption, double[] captionWidthPer,
			double[] colWidthPer) {
		// Captions use captionWidthPer; each data row is built whole by StitingLine, whose name
		// column also uses captionWidthPer[0].
		CreateLine();
		for (int i = 0; i < titleCaption.size(); i++) {
			arrangeArgPosition(i, titleCaption.get(i), captionWidthPer[i]);
		}
		CreateLine();
		for (int i = 0; i < list.size(); i++) {
			ArrayList<String> templist = list.get(i);
			String tempString = StitingLine(templist, colWidthPer,
					captionWidthPer);
			sb.append(tempString);
			returnToNextLine();
		}
		sb.append(dumpString(signWeight, ticketWidth
				/ getBytesLength(signWeight)));
		returnToNextLine();
	}

	/**
	 * 按列打印单据列表，每4行加一条分割线.
	 * 
	 * @param list
	 *            - 数据列表
	 * @param colWidthPer
	 *            - 每列占比例
	 */
	public void addBillList(ArrayList<ArrayList<String>> list,
			double[] colWidthPer) {

		for (int i = 0; i < list.size(); i++) {
			// A separator goes before rows 0, 4, 8 and so on; the check runs before the empty-row
			// skip, so skipped rows still count toward the four. Example: 6 rows give separators
			// before rows 0 and 4 plus the closing one.
			if (i % 4 == 0) {
				sb.append(dumpString(signWeight, ticketWidth
						/ getBytesLength(signWeight)));
				returnToNextLine();
			}
			ArrayList<String> templist = list.get(i);
			// A row whose first cell is null or empty is dropped; every row needs at least one
			// cell or get(0) throws.
			if (TextUtils.isEmpty(templist.get(0)))
				continue;

			if (templist.size() == 1 && templist.get(0).equals(""))
				continue;

			String lineString = StitingLineForBillList(templist, colWidthPer);
			sb.append(lineString);
			returnToNextLine();

		}
		sb.append(dumpString(signWeight, ticketWidth
				/ getBytesLength(signWeight)));
		returnToNextLine();
	}

	/**
	 * 计算在打印宽度内可截取的字符位置.
	 * 
	 * @param bytes
	 *            - 字符串的unicode字节
	 */
	private int realCutPos(byte[] bytes) {
		// Walks the encoded bytes in pairs: each even index adds one column, and an odd index adds
		// another only when that byte is positive; the walk stops once the count reaches
		// ticketWidth.
		int intCountB = 0;
		int intCutPos = 0;
		for (intCutPos = 0; intCutPos < bytes.length && intCountB < ticketWidth; intCutPos++) {
			if (intCutPos % 2 == 0) {
				intCountB++;
			} else {
				if (bytes[intCutPos] > 0) {
					intCountB++;
				}
			}
		}
		// Stopping on an odd index splits a pair, so the index steps back when that byte is
		// positive and forward otherwise, making it even so that halving yields a character count.
		if (intCutPos % 2 == 1) {
			if (bytes[intCutPos] > 0) {
				intCutPos--;
			} else {
				intCutPos++;
			}
		}
		intCutPos = intCutPos / 2;
		return intCutPos;
	}

	/**
	 * 多次的对一个字符串进行追加操作.
	 * 
	 * @param strTobeAppand
	 *            - 要追加的字符
	 * @param count
	 *            - 追加的次数
	 */
	private String dumpString(String strTobeAppand, int count) {
		// A count of zero or less returns an empty string, which is why over-wide cells get no
		// padding instead of failing.
		StringBuilder sb1 = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb1.append(strTobeAppand);
		}
		return sb1.toString();
	}

	/**
	 * 将参数中的字符逐个和缺省的打印宽度比对，如果参数长度小于宽度，则添加相应数量的空格，即保证打印的时候居中.
	 * 
	 * @param arg
	 *            - 字符串，以"\n"分隔多行，逐行进行居中格式化
	 */
	public void addMiddle(String arg) {
		// String.split drops trailing empty pieces, so a trailing newline in arg adds no extra
		// line; every kept piece is centered and ends with a newline.
		String[] list = arg.split("\n");
		for (int i = 0; i < list.length; i++) {
			String temp = list[i];
			sb.append(cutStringInMiddleWithLetterCount(temp));
			sb.append("\n");
		}

	}

	/**
	 * 逐个和缺省的打印宽度比对，如果字符串长度小于宽度，则添加相应数量的空格，即保证打印的时候居中.
	 * 
	 * @param str
	 *            - 要打印的字符串
	 */
	private void cutStringMiddle2(String str) {

		// Wraps using the byte-based realCutPos, then centers only the leftover piece with leading
		// spaces; nothing follows it, not even a newline.
		int length = getBytesLength(str);
		while (length > ticketWidth) {
			try {
				byte[] bytes = str.getBytes("unicode");
				int intCutPos = realCutPos(bytes);
				byte[] temp = new byte[intCutPos * 2];
				System.arraycopy(bytes, 0, temp, 0, intCutPos * 2);
				sb.append(IOUtils.toString(temp, "unicode"));
				returnToNextLine();
				str = str.substring(intCutPos - 1);
				length = getBytesLength(str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		int argnum = getBytesLength(str);
		if (argnum > 0) {
			// Example: width 30 and a 10-byte remainder give 10 leading spaces; an odd gap loses
			// its half column.
			sb.append(dumpString(blankString, (ticketWidth - argnum) / 2));
			sb.append(str);
		}
	}

	/**
	 * 横向分割线.
	 */
	public void CreateLine() {
		// The leading newline ends any open line first; if the buffer already ends in a newline,
		// this leaves a blank line.
		returnToNextLine();
		sb.append(dumpString(signWeight, ticketWidth
				/ getBytesLength(signWeight)));
		returnToNextLine();
	}

	/**
	 * 按照打印宽度分行，并在最后一行尾部补齐空格，然后换行.
	 * 
	 * @param str
	 *            - 要打印的字符串
	 */
	public void addNormal(String str) {
		// -1 pads the last wrapped line with spaces to exactly ticketWidth columns.
		sb.append(cutStringWithLetterCount(str, -1));
		returnToNextLine();
	}

	/**
	 * 按照打印宽度分行，并在最后一行尾部补齐空格.
	 * 不换行。
	 * 
	 * @param str
	 *            - 要打印的字符串
	 */
	public void addOneLine(String str) {
		sb.append(cutStringWithLetterCount(str, -1));
	}

	/**
	 * 添加一行格式化好的字符串.
	 * 
	 * @param str
	 *            - 要打印的字符串
	 */
	public void addFormated(String str) {
		sb.append(str);
		returnToNextLine();
	}

	/**
	 * 按照打印宽度的要求把字符串中超出宽度的部分分行写入，返回剩余不足一行的部分.
	 * 
	 * @param str
	 *            - 要打印的字符串
	 */
	private String cutString(String str) {

		// Writes every full-width chunk straight into sb and returns only the remainder, so the
		// caller must append that remainder itself.
		int length = getBytesLength(str);

		while (length > ticketWidth) {
			try {
				byte[] bytes = str.getBytes("unicode");
				int intCutPos = realCutPos(bytes);
				byte[] temp = new byte[intCutPos * 2];
				System.arraycopy(bytes, 0, temp, 0, intCutPos * 2);
				sb.append(IOUtils.toString(temp, "unicode"));
				returnToNextLine();
				str = str.substring(intCutPos - 1);
				length = getBytesLength(str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}

		return str;
	}

	/**
	 * 按照打印宽度的要求把汉字字符串分成n行.这个方法适用于居中打印的情况
	 * 
	 * @param str
	 *            - 要打印的字符
	 */
	public String cutStringInMiddleWithLetterCount(String str) {
		StringBuilder sb1 = new StringBuilder();

		// Width here is counted with lettercount, not GB2312 bytes.
		int lettercount = lettercount(str);
		while (lettercount > ticketWidth) {
			int cutPosition = cutStringPosition(str);
			sb1.append(str.substring(0, cutPosition));
			// This check always holds inside the loop, so each full chunk ends with a newline.
			if (lettercount > ticketWidth) {
				sb1.append("\n");
			}
			str = str.substring(cutPosition);
			lettercount = lettercount(str);
		}
		lettercount = lettercount(str);
		// The gap is split evenly on both sides by integer division: width 30 and "Total" (5) give
		// 12 spaces each side, 29 columns in all.
		String blankStringTemp = dumpString(blankString,
				(ticketWidth - lettercount) / 2);
		sb1.append(blankStringTemp);
		sb1.append(str);
		sb1.append(blankStringTemp);

		return sb1.toString();
	}

	/**
	 * 按照打印宽度的要求把汉字字符串分成n行.
	 * 
	 * @param str
	 *            - 要打印的汉字字符串
	 * @param colCaption
	 *            - 尾部追加的空格数，为-1时补齐到整行宽度
	 */
	private String cutStringWithLetterCount(String str, int colCaption) {
		StringBuilder sb1 = new StringBuilder();

		// Same wrapping as the centered variant; only the padding of the last piece differs.
		int lettercount = lettercount(str);
		while (lettercount > ticketWidth) {
			int cutPosition = cutStringPosition(str);
			sb1.append(str.substring(0, cutPosition));
			if (lettercount > ticketWidth) {
				sb1.append("\n");
			}
			str = str.substring(cutPosition);
			lettercount = lettercount(str);
		}
		lettercount = lettercount(str);
		sb1.append(str);
		// A non-negative colCaption appends that many spaces; -1 pads to the full width, e.g. 30 −
		// 7 = 23 spaces after a 7-column tail.
		if (colCaption != -1) {
			sb1.append(dumpString(blankString, colCaption));
		} else {
			sb1.append(dumpString(blankString, ticketWidth - lettercount));
		}

		return sb1.toString();
	}

	/**
	 * 计算字符串的打印宽度，双字节字符计2，单字节字符计1.
	 * 
	 * @param str
	 *            - 要打印的汉字字符串
	 */
	private int lettercount(String str) {
		int position = 0;
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char tempChar = chars[i];
			// 判断是否为双字节字符
			Pattern p = Pattern.compile("[^\\x00-\\xff]");
			Matcher m = p.matcher(new StringBuilder(String.valueOf(tempChar))
					.toString());

			// Any char above \xff counts 2 and everything else 1, so "A中" measures 3.
			if (m.matches()) {
				position += 2;
			} else {
				position += 1;
			}
		}
		return position;
	}

	/**
	 * 计算在打印宽度内可截取的字符位置.
	 * 
	 * @param str
	 *            - 要打印的汉字字符串
	 */
	private int cutStringPosition(String str) {
		int position = 0;
		int cutPosition = 0;
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char tempChar = chars[i];
			// 判断是否为双字节字符
			Pattern p = Pattern.compile("[^\\x00-\\xff]");
			Matcher m = p.matcher(new StringBuilder(String.valueOf(tempChar))
					.toString());

			if (m.matches()) {
				position += 2;
			} else {
				position += 1;
			}

			// The break comes before cutPosition grows, so the returned prefix stays strictly
			// under ticketWidth: width 30 gives 14 characters (28 columns) of double-width text,
			// or 29 of single-width text.
			if (position >= ticketWidth)
				break;
			cutPosition += 1;
		}

		return cutPosition;
	}

	/**
	 * 逐个和缺省的打印宽度比对，并添加相应的空白字符串.
	 * 
	 * @param arg
	 *            - 要打印的字符串
	 * @param colPer
	 *            - 当前字符串所占列宽度百分比
	 * @param lastone
	 *            - 是否是一行中的最后一列
	 */
	private void arrangeArgPosition(String arg, double colPer, boolean lastone) {
		// 取该列在每一行中占用的字符数

		int charNum = (int) (ticketWidth * colPer);
		// The (int) cast truncates: width 30 and 0.25 give 7 columns, and a column that rounds to
		// 0 is skipped entirely, text included.
		if (charNum != 0) {

			sb.append(arg);
			// The last column gets no padding, so the line can end short of the width.
			if (!lastone) {
				String intervalString = dumpString(blankString, charNum
						- getBytesLength(arg));
				sb.append(intervalString);
			}
		}
	}

	/**
	 * 逐个和缺省的打印宽度比对，并添加相应的空白字符串.
	 * 
	 * @param index
	 *            - 列序号，为0时记录名称列
	 * @param arg
	 *            - 要打印的字符串
	 * @param colPer
	 *            - 当前字符串所占列宽度百分比
	 * 
	 */
	private void arrangeArgPosition(int index, String arg, double colPer) {
		// 取该列在每一行中占用的字符数
		int charNum = (int) (ticketWidth * colPer);
		if (charNum != 0) {
			String dumpString = dumpString(blankString, charNum - getBytesLength(arg));
			// Only column 0 saves its padded caption, and each later call with index 0 replaces
			// it.
			if (index == 0) {
				nameString = new StringBuilder();
				nameString.append(arg);
				nameString.append(dumpString);
			}
			sb.append(arg);
			sb.append(dumpString);
		}
	}

	/**
	 * 字符串按照当前宽度生成各个列.
	 * 
	 * @param args
	 *            - 要打印的字符串列表
	 * @param colWidthPer
	 *            - 每列占比例
	 * @param captionWidthPer
	 *            - 统计字段占比例
	 */
	private String StitingLine(ArrayList<String> args, double[] colWidthPer,
			double[] captionWidthPer) {

		// temp gathers the aligned cells; line collects the wrapped name lines that print above
		// them.
		StringBuilder temp = new StringBuilder();
		StringBuilder line = new StringBuilder();
		// 获取列宽度
		int charNum = (int) (ticketWidth * captionWidthPer[0]);
		// 得到第一列的内容
		String nameCol = args.get(0);
		// Only the part before the first comma is split on CRLF; the single-line branch below uses
		// the whole nameCol, comma part included.
		String[] values = nameCol.split(",")[0].split("\r\n");
		// 如果为多行
		if (values != null && values.length > 1) {
			// 除最后行单独处理外
			for (int i = 0; i < values.length - 1; i++) {
				String value = values[i];
				// 往第一列添加值
				if (lettercount(value) > charNum) {
					// A name line wider than its column is wrapped and padded to the full ticket
					// width instead.
					line.append(cutStringWithLetterCount(value, -1));
				} else {
					line.append(value);
				}
				line.append("\n");
			}
			// 对最后一行做处理：添加空格
			String valueLast = values[values.length - 1];
			// If the last name line is too wide, it prints on its own and the cells start under
			// charNum blanks; otherwise it opens the cell row padded to charNum.
			if (lettercount(valueLast) > charNum) {
				line.append(cutStringWithLetterCount(valueLast, -1));
				line.append("\n");
				// 添加空格
				temp.append(dumpString(blankString,
						(charNum)));

			} else {
				// 添加列内容
				temp.append(valueLast);
				// 添加空格
				temp.append(dumpString(blankString,
						(charNum - lettercount(valueLast))));
			}

		} else {
			if (lettercount(nameCol) > charNum) {
				line.append(cutStringWithLetterCount(nameCol, -1));
				line.append("\n");
				// 添加空格
				temp.append(dumpString(blankString,
						(charNum)));

			} else {
				// 添加列内容
				temp.append(nameCol);
				// 添加空格
				temp.append(dumpString(blankString,
						(charNum - lettercount(nameCol))));
			}

		}

		for (int i = 1; i < args.size(); i++) {
			String iStr = args.get(i);
			// Empty cells and the text "null" print as empty; non-last cells get one trailing
			// space as a separator.
			if (TextUtils.isEmpty(iStr) || iStr.trim().equals("null")) {
				iStr = "";
			} else if (i == args.size() - 1) {

				// 最后一列不追加空格
			} else {
				iStr = new StringBuilder(String.valueOf(iStr))
						.append(blankString).toString();
			}

			charNum = (int) (ticketWidth * colWidthPer[i]);

			// The literal label 优惠: in column 2 is right-aligned by putting the padding before it.
			if (i == 2 && iStr.trim().equals("优惠:")) {
				// 添加空格
				temp.append(dumpString(blankString,
						(charNum - lettercount(iStr))));
				// 添加列内容
				temp.append(iStr);
			} else {
				// 添加列内容
				temp.append(iStr);
				// 添加空格
				if (i != args.size() - 1) {
					temp.append(dumpString(blankString,
							(charNum - lettercount(iStr))));
				}
			}

		}

		// The cell row is wrapped and padded to the full width, then placed after any name lines.
		line.append(cutStringWithLetterCount(temp.toString(), -1));
		return line.toString();
	}

	/**
	 * 字符串按照当前宽度生成各个列.
	 * 
	 * @param args
	 *            - 要打印的字符串列表
	 * @param colWidthPer
	 *            - 每列占比例
	 */
	private String StitingLineForBillList(ArrayList<String> args,
			double[] colWidthPer) {

		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < args.size(); i++) {
			String iStr = args.get(i);

			// colWidthPer needs at least as many entries as the row has cells.
			double colPer = colWidthPer[i];

			if (TextUtils.isEmpty(iStr) || iStr.trim().equals("null")) {
				iStr = "";
			}
			else {
				iStr = new StringBuilder(String.valueOf(iStr))
						.append(blankString).toString();
			}

			// 取该列在每一行中占用的字符数
			int charNum = (int) (ticketWidth * colPer);

			// A zero-width column is dropped even if it has text; the last cell is left unpadded.
			if (charNum != 0) {
				// 添加列内容
				temp.append(iStr);
				// 添加空格，最后一列不添加
				if (i != args.size() - 1) {
					temp.append(dumpString(blankString,
							(charNum - lettercount(iStr))));
				}
			}

		}

		return cutStringWithLetterCount(temp.toString(), -1);
	}

	/**
	 * 逐个和缺省的打印宽度比对，并添加相应的空白字符串.
	 * 
	 * @param arg
	 *            - 要打印的字符串
	 * @param colPer
	 *            - 当前字符串所占列宽度百分比
	 */
	private void ArrangeArgPosition(String arg, double colPer) {
		// Empty input and the text "null" (after trim) print as blanks of the column width.
		if (TextUtils.isEmpty(arg) || arg.trim().equals("null")) {
			arg = "";
		}
		// 取该列在每一行中占用的字符数
		int charNum = (int) (ticketWidth * colPer);

		if (charNum != 0) {
			sb.append(arg);
			String intervalString = dumpString(blankString, charNum
					- getBytesLength(arg));
			sb.append(intervalString);
		}
	}

	/**
	 * 获得字符串的长度，一个中文两个字节，英文和数字一个字节.
	 * 
	 * @param msg
	 *            - 要打印的字符串
	 * @return 字符串的长度
	 */
	private int getBytesLength(String msg) {
		int bytesLength = 0;
		try {
			// GB2312 encodes Chinese characters as two bytes and ASCII as one, which gives the
			// column width; if the charset is unavailable the length stays 0.
			bytesLength = msg.getBytes("GB2312").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytesLength;
	}

	/**
	 * 获取设置好格式的字符序列并返回.
	 */
	public String getResult() {
		// toString returns a new String, so later appends do not change a result already taken.
		return sb.toString();
	}

}
